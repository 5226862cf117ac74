package com.garletia.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.mule.runtime.module.deployment.api.InMemoryDeploymentService;

public class StandInAgentTest
{
    private static final String FIVE_PARTS = "{\"muleCheck\":\"b3JnLTF8NDJ8N3xudWxsfEJMT0NLRUQ\"}";
    private static final String NINE_PARTS = "{\"muleCheck\":\"b3JnLTF8NDJ8N3xjbGllbnQtOXxQUk9DRVNTRUR8cC0zfFJhdGUgbGltaXRpbmd8UW9TfFZJT0xBVElPTg\"}";

    @Test
    public void servesTheHandlerOverHttp() throws Exception
    {
        int port;
        // Port 0 asks the system for any free port. The port number is read and the socket is
        // closed again, so the agent can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        // start hands the runtime to each service that accepts one and starts it, then deploys
        // orders, so any listener a service added is called for it. It returns the same runtime
        // whose queues the assertions below read.
        InMemoryDeploymentService runtime = StandInAgent.start(port, "orders");

        assertEquals(200, post(port, "orders", "[" + FIVE_PARTS + "," + NINE_PARTS + "]").getResponseCode());
        // remove throws NoSuchElementException if the POST put nothing in the queue, so an empty
        // queue fails the test here rather than giving null.
        assertEquals("org-1", runtime.analyticsQueue.remove().getOrgId());
        assertNotNull(runtime.policyViolationQueue.remove().getPolicyViolation());

        // nowhere was never passed to deploy, so findApplication on this runtime returns null for
        // it.
        HttpURLConnection conflict = post(port, "nowhere", "[" + FIVE_PARTS + "]");
        assertEquals(409, conflict.getResponseCode());
        // For a 4xx answer, HttpURLConnection puts the body on the error stream. The \A delimiter
        // makes Scanner return the whole body as one token.
        assertTrue(new Scanner(conflict.getErrorStream()).useDelimiter("\\A").next().startsWith("Error posting analytics events to nowhere."));
    }

    private static HttpURLConnection post(int port, String appName, String body) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/smanalytics/applications/" + appName).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(body.getBytes("UTF-8"));
        }
        return connection;
    }
}

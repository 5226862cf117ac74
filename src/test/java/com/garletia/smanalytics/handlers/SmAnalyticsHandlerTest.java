/*
 * Calls SmAnalyticsHandler directly, without HTTP, and takes it and SmAnalyticsService from an
 * injector built with the same Guice module the agent loads. Each test hands an in-memory runtime
 * to the service before deploying or stopping applications on it, then pushes events through the
 * handler. push URL-safe Base64-encodes a pipe-separated string into a one-event list. The
 * five-field string is expected to land in the analytics queue and the nine-field one only in the
 * policy violation queue. A push for an application that is missing, different or stopped is
 * expected to answer 409 with a message naming it.
 */
package com.garletia.smanalytics.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.garletia.mule.runtime.gw.api.analytics.AnalyticsHttpEvent;
import com.garletia.mule.runtime.gw.api.analytics.RequestDisposition;
import com.garletia.smanalytics.configuration.guice.SmAnalyticsModuleProvider;
import com.garletia.smanalytics.services.SmAnalyticsService;

import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.junit.Test;
import org.mule.runtime.module.deployment.api.InMemoryDeploymentService;

public class SmAnalyticsHandlerTest
{
    private final Injector injector = Guice.createInjector(new SmAnalyticsModuleProvider());
    private final SmAnalyticsHandler handler = injector.getInstance(SmAnalyticsHandler.class);
    private final SmAnalyticsService service = injector.getInstance(SmAnalyticsService.class);
    /**
     * JUnit 4 creates a new test instance per test method, so every test gets an empty runtime
     * with no listeners, statuses or queued events.
     */
    private final InMemoryDeploymentService runtime = new InMemoryDeploymentService();

    private Response push(String appName, String muleCheck)
    {
        Map<String, String> event = new HashMap<>();
        // getBytes uses the platform charset. The test strings are plain ASCII, so their encoded
        // bytes are the same under any usual charset.
        event.put("muleCheck", Base64.getUrlEncoder().encodeToString(muleCheck.getBytes()));
        return handler.push(appName, Collections.singletonList(event));
    }

    @Test
    public void decodesEventsIntoTheQueuesOfTheBoundService()
    {
        // deploy only calls the listeners already added when it runs. The service therefore
        // receives the runtime first, before any application is deployed.
        service.setDeploymentService(runtime);
        runtime.deploy("orders");

        assertEquals(200, push("orders", "org-1|42|7|null|BLOCKED").getStatus());
        AnalyticsHttpEvent event = runtime.analyticsQueue.remove();
        assertEquals("org-1", event.getOrgId());
        assertEquals(42, event.getApiId());
        assertEquals(7, event.getApiVersionId());
        // The literal text null in the fourth field is expected to come back as a Java null, not
        // as the four-letter string.
        assertNull(event.getClientId());
        assertEquals(RequestDisposition.BLOCKED, event.getRequestDisposition());

        assertEquals(200, push("orders", "org-1|42|7|app-9|PROCESSED|p-3|Rate limit|QoS|VIOLATION").getStatus());
        // This text comes from PolicyViolation.toString, which prints policyId, policyName,
        // category and outcome in that fixed order.
        assertEquals("{policyId=p-3, policyName=Rate limit, category=QoS, outcome=VIOLATION}",
                runtime.policyViolationQueue.remove().getPolicyViolation().toString());
        // The five-field event was already removed above. An empty queue therefore shows that the
        // nine-field event went only to the violation queue.
        assertTrue(runtime.analyticsQueue.isEmpty());
    }

    @Test
    public void answersConflictNamingTheApplication()
    {
        service.setDeploymentService(runtime);
        // Nothing has been deployed yet, so findApplication returns null for orders.
        assertConflict("orders");
        runtime.deploy("orders");
        // Only orders is known, so billing still has no entry.
        assertConflict("billing");
        // stop uses replace, which changes the status of orders to STOPPED and would add nothing
        // for an unknown name.
        runtime.stop("orders");
        assertConflict("orders");
    }

    private void assertConflict(String appName)
    {
        Response response = push(appName, "org-1|42|7|null|BLOCKED");
        assertEquals(409, response.getStatus());
        // The entity's text must begin with the exact application name followed by a period. Any
        // detail after that is not checked.
        assertTrue(response.getEntity().toString().startsWith("Error posting analytics events to " + appName + "."));
    }
}

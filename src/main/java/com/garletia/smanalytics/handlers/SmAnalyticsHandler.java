package com.garletia.smanalytics.handlers;

import com.google.inject.Inject;
import com.garletia.agent.exception.AgentEnableOperationException;
import com.garletia.agent.external.handlers.ConfigurableExternalHandler;
import com.garletia.smanalytics.services.SmAnalyticsService;

import java.util.List;
import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Named("smanalytics.handler")
@Path("smanalytics")
@Singleton
public class SmAnalyticsHandler extends ConfigurableExternalHandler
{
    @Inject
    private SmAnalyticsService smAnalyticsService;

    @Override
    public void enable(boolean state) throws AgentEnableOperationException
    {
        enabledSwitch.switchTo(state);
    }

    @Override
    public boolean isEnabled()
    {
        return enabledSwitch.isEnabled();
    }

    /**
     *
     * @param appName name of the application that will receive the analytics events callback
     * @param events list of key/value maps, requiring at the very minimum a "muleCheck" key value pair of strings
     * @return ok if the analytics events were stored, conflict otherwise
     */
    @POST
    @Path("applications/{appName}" )
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.TEXT_PLAIN)
    public Response push(@PathParam("appName") String appName, List<Map<String, String>> events)
    {
        if ( smAnalyticsService.push(appName, events) )
        {
            return Response.ok().build();
        }
        else
        {
            return Response.status(Response.Status.CONFLICT).entity("Error posting analytics events to " + appName + ". Events details: " + events).build();
        }
    }
}

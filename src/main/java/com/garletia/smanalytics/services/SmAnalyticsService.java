/*
 * Takes batches of key/value events for a named deployed application, decodes each event's
 * base64url "muleCheck" value into pipe-separated fields merged into the map, builds an
 * AnalyticsHttpEvent, and offers it to one of two queues. The queues are not created here: an
 * inner deployment listener, registered when the deployment service is set, takes each queue from
 * the registry of the first initialised artifact that holds it under a fixed name. So push needs
 * setDeploymentService and a matching artifact initialisation beforehand, and returns false until
 * both queues are found. The enabled flag is only stored and reported; push does not read it.
 */
package com.garletia.smanalytics.services;

import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.configuration.Type;
import com.garletia.agent.exception.AgentEnableOperationException;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.mule.runtime.gw.api.analytics.AnalyticsHttpEvent;
import com.garletia.mule.runtime.gw.api.analytics.DeploymentType;
import com.garletia.mule.runtime.gw.api.analytics.PolicyViolation;
import com.garletia.mule.runtime.gw.api.analytics.PolicyViolationOutcome;
import com.garletia.mule.runtime.gw.api.analytics.RequestDisposition;

import java.util.Base64;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.mule.runtime.api.artifact.Registry;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.application.ApplicationStatus;
import org.mule.runtime.module.deployment.api.DeploymentListener;
import org.mule.runtime.module.deployment.api.DeploymentService;
import org.mule.runtime.module.deployment.api.DeploymentServiceAware;

@Named("mule.agent.smanalytics.service")
@Singleton
public class SmAnalyticsService extends ConfigurableAgentService implements DeploymentServiceAware
{
    private static final Logger LOGGER = LogManager.getLogger(SmAnalyticsService.class);

    /**
     * Registry names the listener looks up in each initialised artifact.
     */
    private static final String ANALYTICS_QUEUE_NAME = "_analyticsQueue";
    private static final String ANALYTICS_POLICY_VIOLATION_QUEUE_NAME = "_analyticsPolicyViolationQueue";

    /**
     * Allowed segment counts of a decoded muleCheck value: five for a plain event, nine when four
     * policy fields follow.
     */
    public static final int NON_VIOLATION_FIELD_COUNT = 5;
    public static final int VIOLATION_FIELD_COUNT = 9;

    /**
     * Null until the listener finds them; push refuses every batch while either is still null.
     */
    Queue<AnalyticsHttpEvent> analyticsQueue;
    Queue<AnalyticsHttpEvent> policyViolationQueue;

    /**
     * Defaults to true through the agent configuration.
     */
    @Configurable(value = "true", type = Type.STATIC)
    private boolean enabled;

    DeploymentService deploymentService;
    /**
     * One listener per service instance, attached to the deployment service in
     * setDeploymentService.
     */
    private SmAnalyticsDeploymentListener deploymentListener = new SmAnalyticsDeploymentListener();

    @Override
    public void enable(boolean state) throws AgentEnableOperationException
    {
        this.enabled = state;
    }

    @Override
    public boolean isEnabled()
    {
        return this.enabled;
    }

    @Override
    public List<InternalMessageHandler> getInternalHandlers()
    {
        // A new empty list on each call, so this service exposes no internal handlers.
        return new LinkedList<>();
    }

    @Override
    public void setDeploymentService(DeploymentService deploymentService)
    {
        this.deploymentService = deploymentService;
        // A null service is stored but no listener is registered, so the queues can never be
        // filled.
        if (deploymentService != null)
        {
            this.deploymentService.addDeploymentListener(deploymentListener);
        }
    }

    @Override
    public void doStart()
    {
        LOGGER.info("Initializing SmAnalytics service");
    }

    @Override
    public void doStop()
    {
        LOGGER.info("Stopping SmAnalytics service");
    }

    public boolean push(String appName, List<Map<String, String>> events)
    {
        LOGGER.debug("Pushing analytics to app " + appName + ". Events: " + events);
        // Both queues are required because each event may be routed to either one.
        if (analyticsQueue != null && policyViolationQueue != null)
        {
            Application application = deploymentService.findApplication(appName);
            if (application == null)
            {
                LOGGER.info("Application NOT FOUND: " + appName);
                return false;
            }
            // Only a STARTED application takes events; an application that is deployed but stopped
            // makes the whole batch return false.
            if (application.getStatus() != ApplicationStatus.STARTED)
            {
                LOGGER.info("Application NOT STARTED (current status: " + application.getStatus() + ")");
                return false;
            }
            // One failed event turns the result false, but the remaining events are still decoded
            // and offered; an empty list returns true.
            boolean allOk = true;
            for (Map<String, String> event : events)
            {
                // A null result from decodeMuleCheck skips event creation, and that event then
                // counts as a failure.
                AnalyticsHttpEvent analyticsEvent = Optional.ofNullable(decodeMuleCheck(event)).map(this::createAnalyticsEvent).orElse(null);
                boolean ok = Optional.ofNullable(analyticsEvent) //
                        .map((e) -> {
                            // A violation is present when the map has a policyId key, whether from
                            // a nine-segment header or sent by the caller.
                            if (analyticsEvent.getPolicyViolation() != null)
                            {
                                // Queue.offer returns false when the queue cannot take the
                                // element, and that false feeds into allOk.
                                return policyViolationQueue.offer(analyticsEvent);
                            }
                            else
                            {
                                return analyticsQueue.offer(analyticsEvent);
                            }
                        }) //
                        .orElse(false);
                LOGGER.debug("SmAnalytics event pushed: " + ok + "\n" + (analyticsEvent == null ? null : logEvent(analyticsEvent)));
                // Non-short-circuit AND: the running result can only go from true to false.
                allOk &= ok;

            }
            return allOk;
        }
        else
        {
            LOGGER.warn("Analytics queues not initialized.");
            return false;
        }
    }

    /**
     * Mutates and returns the same map it is given, or returns null when the segment count is
     * wrong.
     */
    Map<String, String> decodeMuleCheck(Map<String, String> event)
    {
        String muleCheck = event.get("muleCheck");
        String decoded;
        try
        {
            // Uses the URL-safe base64 alphabet and turns the bytes into a String with the
            // platform default charset.
            decoded = new String(Base64.getUrlDecoder().decode(muleCheck));
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            // A missing key (NullPointerException) or bad base64 (IllegalArgumentException) is not
            // thrown on; the segment-count check below rejects it instead.
            decoded = "";
        }
        LOGGER.debug(String.format("decoded header: %s (%s)", muleCheck, decoded));

        // split drops trailing empty strings, so "a|b|c|d|" yields four parts and is rejected.
        String[] parts = decoded.split("\\|");
        if (parts.length != NON_VIOLATION_FIELD_COUNT && parts.length != VIOLATION_FIELD_COUNT)
        {
            LOGGER.warn("Invalid muleCheck header segment count: " + decoded);
            return null;
        }
        else
        {
            // Overwrites any same-named keys sent by the caller; for example,
            // "org1|42|7|null|BLOCKED" sets organizationId=org1, legacyApiId=42, apiVersionId=7,
            // clientId=null and requestDisposition=BLOCKED.
            event.put("organizationId", parts[0]);
            event.put("legacyApiId", parts[1]);
            event.put("apiVersionId", parts[2]);
            // The literal text "null" is stored as a real null value.
            event.put("clientId", "null".equals(parts[3]) ? null : parts[3]);
            event.put("requestDisposition", parts[4]);
            // These four keys make getPolicyViolation build a violation, which routes the event to
            // the violation queue.
            if (parts.length == VIOLATION_FIELD_COUNT)
            {
                event.put("policyId", parts[5]);
                event.put("policyName", parts[6]);
                event.put("category", parts[7]);
                event.put("outcome", parts[8]);
            }
        }
        return event;
    }

    private String logEvent(AnalyticsHttpEvent e)
    {
        // Multi-line dump used only in the debug log in push.
        return "{\n" //
                + "\tapiId=" + e.getApiId() + "\n" //
                + "\tapiVersionId=" + e.getApiVersionId() + "\n" //
                + "\torgId=" + e.getOrgId() + "\n" //
                + "\thostId=" + e.getHostId() + "\n" //
                + "\tclientId=" + e.getClientId() + "\n" //
                + "\ttransactionId=" + e.getTransactionId() + "\n" //
                + "\treceivedTs=" + e.getReceivedTs() + "\n" //
                + "\trepliedTs=" + e.getRepliedTs() + "\n" //
                + "\tclientIp=" + e.getClientIp() + "\n" //
                + "\tverb=" + e.getVerb() + "\n" //
                + "\tpath=" + e.getPath() + "\n" //
                + "\tstatusCode=" + e.getStatusCode() + "\n" //
                + "\tuserAgent=" + e.getUserAgent() + "\n" //
                + "\trequestBytes=" + e.getRequestBytes() + "\n" //
                + "\tresponseBytes=" + e.getResponseBytes() + "\n" //
                + "\trequestDisposition=" + e.getRequestDisposition() + "\n" //
                + "\tpolicyViolation=" + e.getPolicyViolation() + "\n" //
                + "\teventId=" + e.getEventId() + "\n" //
                + "\tdeploymentType=" + e.getDeploymentType() + "\n" //
                + "}\n";
    }

    /**
     * Reads the other fields straight from the caller's map; the transaction id is always null and
     * the deployment type is always SM.
     */
    private AnalyticsHttpEvent createAnalyticsEvent(Map<String, String> event)
    {
        AnalyticsHttpEvent.Builder builder = AnalyticsHttpEvent.builder();

        // Falls back to -1 when the value is missing or not numeric.
        builder.withApiId(parseInt(event.get("legacyApiId"), -1));
        builder.withApiVersionId(parseInt(event.get("apiVersionId"), -1));
        builder.withOrgId(event.get("organizationId"));
        builder.withHostId(event.get("hostId"));
        builder.withClientId(event.get("clientId"));
        builder.withTransactionId(null);
        builder.withReceivedTs(event.get("receivedTs"));
        builder.withRepliedTs(event.get("repliedTs"));
        builder.withClientIp(event.get("clientIp"));
        builder.withVerb(event.get("verb"));
        builder.withPath(event.get("path"));
        // A missing or unparsable status code is recorded as 200.
        builder.withStatusCode(parseInt(event.get("statusCode"), 200));
        builder.withUserAgent(event.get("userAgent"));
        builder.withRequestBytes(parseInt(event.get("requestBytes"), -1));
        builder.withResponseBytes(parseInt(event.get("responseBytes"), -1));
        builder.withRequestDisposition(getRequestDisposition(event));
        builder.withPolicyViolation(getPolicyViolation(event));
        builder.withEventId(event.get("eventId"));
        builder.withDeploymentType(DeploymentType.SM);

        return builder.build();
    }

    private RequestDisposition getRequestDisposition(Map<String, String> event)
    {
        // Case-insensitive, so "blocked" gives BLOCKED; anything else, including a missing value,
        // gives PROCESSED.
        if (RequestDisposition.BLOCKED.name().equalsIgnoreCase(event.get("requestDisposition")))
        {
            return RequestDisposition.BLOCKED;
        }
        return RequestDisposition.PROCESSED;
    }

    private PolicyViolation getPolicyViolation(Map<String, String> event)
    {
        // The key's presence decides this, even if its mapped value is null.
        if (event.containsKey("policyId"))
        {
            PolicyViolation.Builder builder = PolicyViolation.builder();

            // Only "violation" in any letter case gives VIOLATION; any other outcome, including
            // none, gives ERROR.
            builder.withOutcome(PolicyViolationOutcome.VIOLATION.name().equalsIgnoreCase(event.get("outcome")) ? PolicyViolationOutcome.VIOLATION : PolicyViolationOutcome.ERROR);
            builder.withCategory(event.get("category"));
            builder.withPolicyId(event.get("policyId"));
            builder.withPolicyName(event.get("policyName"));

            return builder.build();
        }
        return null;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, so null, "abc" or " 5" (not trimmed)
     * all return the default.
     */
    private int parseInt(String value, int defaultValue)
    {
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * Reacts to artifact initialisation by pulling the shared queues from that artifact's
     * registry.
     */
    private class SmAnalyticsDeploymentListener implements DeploymentListener
    {
        @Override
        public void onArtifactInitialised(String artifactName, Registry registry)
        {
            LOGGER.info("Initialising artifact " + artifactName + ". Obtaining analytics queue references from registry...");
            // A queue is looked up only while still unset, so once found it is never replaced, and
            // the two queues may come from different artifacts.
            if (analyticsQueue == null)
            {
                // When the name is absent, the callback logs and yields null, leaving the field
                // unset so the next initialised artifact is tried.
                analyticsQueue = registry.<Queue<AnalyticsHttpEvent>>lookupByName(ANALYTICS_QUEUE_NAME).orElseGet(() -> {
                    LOGGER.info("Analytics Queue null on artifact initialised notification for application " + artifactName);
                    return null;
                });
                if (analyticsQueue != null)
                {
                    LOGGER.info("> analyticsQueue reference obtained");
                }
            }
            if (policyViolationQueue == null)
            {
                policyViolationQueue = registry.<Queue<AnalyticsHttpEvent>>lookupByName(ANALYTICS_POLICY_VIOLATION_QUEUE_NAME).orElseGet(() -> {
                    LOGGER.info("Analytics Policy Violation Queue null on artifact initialised notification for application " + artifactName);
                    return null;
                });
                if (policyViolationQueue != null)
                {
                    LOGGER.info("> policyViolationQueue reference obtained");
                }
            }
        }
    }
}

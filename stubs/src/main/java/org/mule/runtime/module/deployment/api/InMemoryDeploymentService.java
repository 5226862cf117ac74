// Stand-in for the application runtime's deployment (host), in memory, with the gateway's analytics queues.
package org.mule.runtime.module.deployment.api;

import com.garletia.mule.runtime.gw.api.analytics.AnalyticsHttpEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.mule.runtime.api.artifact.Registry;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.application.ApplicationStatus;

public class InMemoryDeploymentService implements DeploymentService
{
    public final Queue<AnalyticsHttpEvent> analyticsQueue = new LinkedBlockingQueue<>();
    public final Queue<AnalyticsHttpEvent> policyViolationQueue = new LinkedBlockingQueue<>();

    private final List<DeploymentListener> listeners = new ArrayList<>();
    private final Map<String, ApplicationStatus> statuses = new ConcurrentHashMap<>();

    @Override
    public void addDeploymentListener(DeploymentListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public Application findApplication(String appName)
    {
        return statuses.containsKey(appName) ? () -> statuses.get(appName) : null;
    }

    public void deploy(String appName)
    {
        Map<String, Object> objects = new HashMap<>();
        objects.put("_analyticsQueue", analyticsQueue);
        objects.put("_analyticsPolicyViolationQueue", policyViolationQueue);
        Registry registry = new Registry()
        {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Optional<T> lookupByName(String name)
            {
                return Optional.ofNullable((T) objects.get(name));
            }
        };
        for (DeploymentListener listener : listeners)
        {
            listener.onArtifactInitialised(appName, registry);
        }
        statuses.put(appName, ApplicationStatus.STARTED);
    }

    public void stop(String appName)
    {
        statuses.replace(appName, ApplicationStatus.STOPPED);
    }
}

// Stand-in for the application runtime (host).
package org.mule.runtime.module.deployment.api;

import org.mule.runtime.deployment.model.api.application.Application;

public interface DeploymentService
{
    void addDeploymentListener(DeploymentListener listener);

    Application findApplication(String appName);
}

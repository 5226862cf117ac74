// Stand-in for the application runtime (host).
package org.mule.runtime.module.deployment.api;

public interface DeploymentServiceAware
{
    void setDeploymentService(DeploymentService deploymentService);
}

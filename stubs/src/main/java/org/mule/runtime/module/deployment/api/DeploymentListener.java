// Stand-in for the application runtime (host).
package org.mule.runtime.module.deployment.api;

import org.mule.runtime.api.artifact.Registry;

public interface DeploymentListener
{
    void onArtifactInitialised(String artifactName, Registry registry);
}

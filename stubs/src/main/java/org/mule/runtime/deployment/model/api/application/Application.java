// Stand-in for the application runtime (host).
package org.mule.runtime.deployment.model.api.application;

public interface Application
{
    ApplicationStatus getStatus();
}

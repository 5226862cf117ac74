// Stand-in for the application runtime (host).
package org.mule.runtime.api.artifact;

import java.util.Optional;

public interface Registry
{
    <T> Optional<T> lookupByName(String name);
}

// Stand-in for the management agent (host).
package com.garletia.agent.external.handlers;

import com.garletia.agent.exception.AgentEnableOperationException;

public abstract class ConfigurableExternalHandler
{
    protected final EnabledSwitch enabledSwitch = new EnabledSwitch();

    public abstract void enable(boolean state) throws AgentEnableOperationException;

    public abstract boolean isEnabled();

    public static class EnabledSwitch
    {
        private volatile boolean enabled = true;

        public void switchTo(boolean state)
        {
            enabled = state;
        }

        public boolean isEnabled()
        {
            return enabled;
        }
    }
}

// Stand-in for the management agent (host).
package com.garletia.agent.services;

import com.garletia.agent.exception.AgentEnableOperationException;
import com.garletia.agent.handlers.InternalMessageHandler;

import java.util.List;

public abstract class ConfigurableAgentService
{
    public abstract void enable(boolean state) throws AgentEnableOperationException;

    public abstract boolean isEnabled();

    public abstract List<InternalMessageHandler> getInternalHandlers();

    public abstract void doStart();

    public abstract void doStop();
}

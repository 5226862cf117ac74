// Stand-in for the management agent (host).
package com.garletia.agent.handlers;

public interface InternalMessageHandler
{
}

// Stand-in for the management agent (host).
package com.garletia.agent.exception;

public class AgentEnableOperationException extends Exception
{
}

// Stand-in for the management agent (host).
package com.garletia.agent.configuration;

public enum Type
{
    STATIC
}

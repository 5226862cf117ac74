// Stand-in for the gateway's analytics API (host).
package com.garletia.mule.runtime.gw.api.analytics;

public enum RequestDisposition
{
    PROCESSED, BLOCKED
}

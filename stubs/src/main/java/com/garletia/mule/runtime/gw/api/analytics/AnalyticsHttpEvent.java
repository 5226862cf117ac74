// Stand-in for the gateway's analytics API (host).
package com.garletia.mule.runtime.gw.api.analytics;

public final class AnalyticsHttpEvent
{
    private int apiId;
    private int apiVersionId;
    private String orgId;
    private String hostId;
    private String clientId;
    private String transactionId;
    private String receivedTs;
    private String repliedTs;
    private String clientIp;
    private String verb;
    private String path;
    private int statusCode;
    private String userAgent;
    private int requestBytes;
    private int responseBytes;
    private RequestDisposition requestDisposition;
    private PolicyViolation policyViolation;
    private String eventId;
    private DeploymentType deploymentType;

    public static Builder builder()
    {
        return new Builder();
    }

    public int getApiId()
    {
        return apiId;
    }

    public int getApiVersionId()
    {
        return apiVersionId;
    }

    public String getOrgId()
    {
        return orgId;
    }

    public String getHostId()
    {
        return hostId;
    }

    public String getClientId()
    {
        return clientId;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public String getReceivedTs()
    {
        return receivedTs;
    }

    public String getRepliedTs()
    {
        return repliedTs;
    }

    public String getClientIp()
    {
        return clientIp;
    }

    public String getVerb()
    {
        return verb;
    }

    public String getPath()
    {
        return path;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public String getUserAgent()
    {
        return userAgent;
    }

    public int getRequestBytes()
    {
        return requestBytes;
    }

    public int getResponseBytes()
    {
        return responseBytes;
    }

    public RequestDisposition getRequestDisposition()
    {
        return requestDisposition;
    }

    public PolicyViolation getPolicyViolation()
    {
        return policyViolation;
    }

    public String getEventId()
    {
        return eventId;
    }

    public DeploymentType getDeploymentType()
    {
        return deploymentType;
    }

    public static final class Builder
    {
        private final AnalyticsHttpEvent built = new AnalyticsHttpEvent();

        public Builder withApiId(int apiId)
        {
            built.apiId = apiId;
            return this;
        }

        public Builder withApiVersionId(int apiVersionId)
        {
            built.apiVersionId = apiVersionId;
            return this;
        }

        public Builder withOrgId(String orgId)
        {
            built.orgId = orgId;
            return this;
        }

        public Builder withHostId(String hostId)
        {
            built.hostId = hostId;
            return this;
        }

        public Builder withClientId(String clientId)
        {
            built.clientId = clientId;
            return this;
        }

        public Builder withTransactionId(String transactionId)
        {
            built.transactionId = transactionId;
            return this;
        }

        public Builder withReceivedTs(String receivedTs)
        {
            built.receivedTs = receivedTs;
            return this;
        }

        public Builder withRepliedTs(String repliedTs)
        {
            built.repliedTs = repliedTs;
            return this;
        }

        public Builder withClientIp(String clientIp)
        {
            built.clientIp = clientIp;
            return this;
        }

        public Builder withVerb(String verb)
        {
            built.verb = verb;
            return this;
        }

        public Builder withPath(String path)
        {
            built.path = path;
            return this;
        }

        public Builder withStatusCode(int statusCode)
        {
            built.statusCode = statusCode;
            return this;
        }

        public Builder withUserAgent(String userAgent)
        {
            built.userAgent = userAgent;
            return this;
        }

        public Builder withRequestBytes(int requestBytes)
        {
            built.requestBytes = requestBytes;
            return this;
        }

        public Builder withResponseBytes(int responseBytes)
        {
            built.responseBytes = responseBytes;
            return this;
        }

        public Builder withRequestDisposition(RequestDisposition requestDisposition)
        {
            built.requestDisposition = requestDisposition;
            return this;
        }

        public Builder withPolicyViolation(PolicyViolation policyViolation)
        {
            built.policyViolation = policyViolation;
            return this;
        }

        public Builder withEventId(String eventId)
        {
            built.eventId = eventId;
            return this;
        }

        public Builder withDeploymentType(DeploymentType deploymentType)
        {
            built.deploymentType = deploymentType;
            return this;
        }

        public AnalyticsHttpEvent build()
        {
            return built;
        }
    }
}

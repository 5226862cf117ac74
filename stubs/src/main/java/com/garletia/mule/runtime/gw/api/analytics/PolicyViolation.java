// Stand-in for the gateway's analytics API (host).
package com.garletia.mule.runtime.gw.api.analytics;

public final class PolicyViolation
{
    private String policyId;
    private String policyName;
    private String category;
    private PolicyViolationOutcome outcome;

    public static Builder builder()
    {
        return new Builder();
    }

    @Override
    public String toString()
    {
        return "{policyId=" + policyId + ", policyName=" + policyName + ", category=" + category + ", outcome=" + outcome + "}";
    }

    public static final class Builder
    {
        private final PolicyViolation built = new PolicyViolation();

        public Builder withPolicyId(String policyId)
        {
            built.policyId = policyId;
            return this;
        }

        public Builder withPolicyName(String policyName)
        {
            built.policyName = policyName;
            return this;
        }

        public Builder withCategory(String category)
        {
            built.category = category;
            return this;
        }

        public Builder withOutcome(PolicyViolationOutcome outcome)
        {
            built.outcome = outcome;
            return this;
        }

        public PolicyViolation build()
        {
            return built;
        }
    }
}

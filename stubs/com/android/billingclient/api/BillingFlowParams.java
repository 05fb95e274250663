// Stand-in for the Play billing purchase-flow parameters (part of the unpaid billing stand-in).
package com.android.billingclient.api;

public class BillingFlowParams {
    private final String sku;
    /**
     * Never read in this stub; Play billing sends the type with each purchase request.
     */
    private final String type;

    private BillingFlowParams(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getSku() {
        return sku;
    }

    public static class Builder {
        private String sku;
        private String type;

        private Builder() {
        }

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, type);
        }
    }
}

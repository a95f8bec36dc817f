// Stand-in for Google Play Billing: which SKUs of which type to query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private final String skuType;
    private final List<String> skusList;

    private SkuDetailsParams(String skuType, List<String> skusList) {
        this.skuType = skuType;
        this.skusList = skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSkuType() {
        return skuType;
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static class Builder {
        private String skuType;
        private List<String> skusList = new ArrayList<>();

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = new ArrayList<>(skusList);
            return this;
        }

        /**
         * A null SKU type passes here, where Play Billing's build() throws
         * IllegalArgumentException.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(skuType, skusList);
        }
    }
}

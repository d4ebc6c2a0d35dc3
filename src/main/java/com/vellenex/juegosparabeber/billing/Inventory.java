package com.vellenex.juegosparabeber.billing;

import java.util.HashMap;

/**
 * Products the store reported, by SKU.
 */
public class Inventory {
    private final HashMap<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

    public void addSkuDetails(String sku, SkuDetails details) {
        skuMap.put(sku, details);
    }

    /**
     * Null when the store did not report that SKU.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }
}

package com.vellenex.juegosparabeber.billing;

/**
 * Store details of one in-app product.
 */
public class SkuDetails {
    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}

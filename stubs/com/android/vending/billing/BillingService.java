// Stand-in for the Play Store in-app billing service: there is no store here. It lists the
// products asked for, with a price read from the SKU's name (remove_ads_2e -> "2 €"), but it
// owns nothing and every purchase answers unpaid (RESULT_BILLING_UNAVAILABLE).
package com.android.vending.billing;

public class BillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    public String getPrice(String sku) {
        return sku.substring(sku.lastIndexOf('_') + 1).replace("e", " €");
    }

    public int purchase(String sku) {
        return RESULT_BILLING_UNAVAILABLE;
    }
}

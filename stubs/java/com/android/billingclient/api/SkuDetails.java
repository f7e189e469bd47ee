// Stand-in for Google Play Billing: a product as listed by the billing stand-in, priced in USD from its
// id: a "month" product 4.99, a "half" (half-year) product 19.99, any other (yearly) 29.99.
package com.android.billingclient.api;

import java.util.Locale;

public final class SkuDetails {

    private final String sku;
    private final long priceAmountMicros;

    SkuDetails(String sku) {
        this.sku = sku;
        if (sku.contains("month")) priceAmountMicros = 4_990_000L;
        else if (sku.contains("half")) priceAmountMicros = 19_990_000L;
        else priceAmountMicros = 29_990_000L;
    }

    public String getSku() {
        return sku;
    }

    /** The formatted price, e.g. "$4.99". */
    public String getPrice() {
        return String.format(Locale.US, "$%.2f", priceAmountMicros / 1_000_000.0);
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return "USD";
    }
}

// Stand-in for Google Play Billing: the outcome of a billing call. Its public constructor, as the real
// library's, makes an OK result; only tests call it.
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;

    public BillingResult() {
        this(BillingClient.BillingResponseCode.OK);
    }

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}

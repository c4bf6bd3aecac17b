// Stand-in for Play Billing's BillingResult (com.android.billingclient.api): a response code.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "{BillingResult responseCode:" + responseCode + "}";
    }
}

// Stand-in for Play Billing's Purchase (com.android.billingclient.api): a purchase a test set (BillingClient.setTestPurchase).
// Its token is the originalJson's "purchaseToken" when there is one, else one the stand-in makes.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

public class Purchase {
    private final String sku;
    private final String originalJson;
    private final String signature;
    private final String purchaseToken;
    private final String obfuscatedAccountId;

    Purchase(String sku, String originalJson, String signature, String obfuscatedAccountId) {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
        this.obfuscatedAccountId = obfuscatedAccountId;
        // Invalid JSON is tolerated here, though Play Billing's constructor throws, and a missing
        // token becomes a random UUID, not an empty string.
        String token = "";
        try {
            token = new JSONObject(originalJson).optString("purchaseToken");
        } catch (JSONException e) {
            // not JSON: the stand-in makes a token
        }
        this.purchaseToken = token.isEmpty() ? UUID.randomUUID().toString() : token;
    }

    /**
     * Returned as passed in, not read from the JSON's productId as in Play Billing.
     */
    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return obfuscatedAccountId == null ? null : new AccountIdentifiers(obfuscatedAccountId);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}

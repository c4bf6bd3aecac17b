// Stand-in for Play Billing's BillingClient (com.android.billingclient.api). Answers arrive on the main thread:
// startConnection -> OK; querySkuDetailsAsync -> details for every asked sku; launchBillingFlow -> USER_CANCELED
// with no purchases (nothing is paid), unless a test set a purchase for that sku with setTestPurchase, then OK with
// that purchase, which stays owned (queryPurchases) until consumeAsync consumes its token.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final Map<String, String[]> testPurchases = new HashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<String> launchedSkus = new ArrayList<>();
    private static final List<String> consumedTokens = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: the next billing flow for sku is paid, answered OK with a Purchase of this json and signature. */
    public static void setTestPurchase(String sku, String originalJson, String signature) {
        testPurchases.put(sku, new String[] {originalJson, signature});
    }

    /** Test accessor: the skus of every billing flow launched, oldest first (the live list). */
    public static List<String> launchedSkus() {
        return launchedSkus;
    }

    /** Test accessor: the purchase tokens consumed, oldest first (the live list). */
    public static List<String> consumedTokens() {
        return consumedTokens;
    }

    /** Test hook: forgets test purchases, owned purchases and the recorded flows and tokens. */
    public static void reset() {
        testPurchases.clear();
        owned.clear();
        launchedSkus.clear();
        consumedTokens.clear();
    }

    /**
     * The context is ignored here, while the real client uses it to connect to Google Play.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub; the real build() refuses a client built without it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always connects with OK in this stub; the real client binds to the Play Store service and
     * can report errors.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    /**
     * The sku type is ignored and every owned purchase is returned, unlike the real call, which
     * returns only that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), new ArrayList<>(owned));
    }

    /**
     * Details are made for any sku asked, unlike the real call, which returns only products set up
     * in the Play Console.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        Log.d("BillingClient", "querySkuDetails " + params.skus + " " + params.type);
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    /**
     * No purchase screen is shown, unlike the real client.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails.getSku();
        launchedSkus.add(sku);
        String[] test = testPurchases.remove(sku);
        final int code;
        final List<Purchase> purchases;
        if (test != null) {
            Purchase purchase = new Purchase(sku, test[0], test[1], params.obfuscatedAccountId);
            owned.add(purchase);
            code = BillingResponseCode.OK;
            purchases = Collections.singletonList(purchase);
        } else {
            code = BillingResponseCode.USER_CANCELED;
            purchases = null;
        }
        Log.d("BillingClient", "billing flow " + sku + " -> " + code);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(code), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.purchaseToken;
        for (Purchase purchase : new ArrayList<>(owned)) {
            if (purchase.getPurchaseToken().equals(token)) {
                owned.remove(purchase);
            }
        }
        consumedTokens.add(token);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), token);
            }
        });
    }
}

package com.sdk.google;

import app.pop.PopApi;
import app.facebook.FacebookEventLogger;
import app.util.LoadingDialog;
import app.util.LogUtil;
import app.util.ToastUtil;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class GooglePayHelper {
    /**
     * Null until initGooglePay runs; googlePayShow calls initGooglePay again when it finds it
     * null.
     */
    private static BillingClient billingClient;
    /**
     * Overwritten by every public call; handlePurchase reports with whichever context was set
     * last.
     */
    private static Context context;
    /**
     * Set only by showGameCoin, yet reported with every handled purchase, including old ones
     * recovered by queryPurchases.
     */
    private static float price;
    /**
     * 初始化GooglePay
     *
     * @param context 上下文
     */
    public static void initGooglePay(Context context) {
        GooglePayHelper.context = context;
        LogUtil.showLog("googlePay-initGooglePay");
        // Results of launchBillingFlow arrive in purchaseListener. Play Billing requires the
        // enablePendingPurchases call before the client can be built.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();
        // Connection setup is asynchronous, so isReady stays false until onBillingSetupFinished
        // reports OK.
        startConnection();
    }
    /**
     * 适用于内购商品
     *
     * @param context   上下文
     * @param productId 商品ID
     * @param price     商品价格
     * @param currency  商品货币
     * @param payType  支付方式
     */
    public static void showGameCoin(Context context, String productId, float price,String currency,String payType) {
        GooglePayHelper.context = context;
        GooglePayHelper.price = price;
        LogUtil.showLog("googlePay-showGameCoin");
        // Settles earlier unconsumed in-app purchases before a new order is created.
        queryPurchases();
        int payMethod = 9;//普通内支付方式
        // Only the SUBS type string gives 124; INAPP or any other string gives 9. A null payType
        // throws here.
        if (payType.equals(BillingClient.SkuType.SUBS)){
            payMethod = 124;//自动续订
        }
        PopApi.getInstance().initPayOrder(context,payMethod,productId,price,currency,0, "", "",0f);
    }

    /**
     * GooglePay
     *
     * @param context 上下文
     */
    public static void googlePayShow(Context context, String skuId,String orderId, int payMethod) {
        GooglePayHelper.context = context;
        LogUtil.showLog("googlePay-googlePayShow-skuId:" + skuId + "--billingClient:" + billingClient+"----orderId:"+orderId);
        // A null client shows a toast and reinitialises. A client that is not ready only shows a
        // toast. Only a ready client goes on to query the product.
        if (billingClient != null) {
            LogUtil.showLog("googlePay-googlePayShow-isReady:" + billingClient.isReady());
            if (billingClient.isReady()) {
                queryPurchases();
                List<String> skuList = new ArrayList<>();
                skuList.add(skuId);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // Mirrors showGameCoin's mapping: method 124 queries subscriptions, and everything
                // else queries in-app products.
                if (payMethod == 124){
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                }else {
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                }
                // The dialog is dismissed in the callback for every response code.
                LoadingDialog.show(context);
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             @Nullable List<SkuDetails> skuDetailsList) {
                                LoadingDialog.dismiss();//移除提示框
                                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                    if (skuDetailsList != null) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            LogUtil.showLog("googlePay-googlePayShow-skuDetails.getSku():" + skuDetails.getSku());
                                            // Only the exact requested sku launches billing. An
                                            // empty or non-matching list ends silently once the
                                            // dialog is closed.
                                            if (skuId.equals(skuDetails.getSku())) {
                                                //拉起google支付
                                                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(orderId).build();
                                                // The context must be an Activity, otherwise the
                                                // cast throws ClassCastException.
                                                int responseCode = billingClient.launchBillingFlow((Activity) context, flowParams).getResponseCode();
                                                LogUtil.showLog("googlePay-googlePayShow-responseCode:" + responseCode);
                                            }
                                        }
                                    }
                                } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                                    LogUtil.showLog("googlePay-googlePayShow-usercancel");
                                } else {
                                    LogUtil.showLog("google product id not found");
                                    ToastUtil.show(context,"google product id:"+skuId+" not found");
                                }
                            }
                        });
            } else {
                ToastUtil.show(context,"Google Play failed to initialize and is currently unable to pay. Please make sure your region supports Google Play payments or restart the game..");
            }
        } else {
            ToastUtil.show(context,"Google Play failed to initialize and is currently unable to pay. Please make sure your region supports Google Play payments or restart the game.");
            // Only reconnects; this payment is not retried, so the user has to try again once the
            // connection is up.
            initGooglePay(context);//重新初始化并连接
        }
    }

    private static void handlePurchase(Purchase purchase) {
        // Stays empty when the purchase carries no account identifiers, for example one that was
        // not started by googlePayShow.
        String orderId = "";
        String purchaseInformationMessage = purchase.getOriginalJson();//凭证
        String signature = purchase.getSignature();
        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        if (identifiers != null) {
            orderId =  identifiers.getObfuscatedAccountId();
        }
        String productId = purchase.getSku();
        LogUtil.showLog("googlePay-orderId：" + orderId + "----productId:" + productId + "-----signature:" + signature + "----originalJson:" + purchaseInformationMessage);
        //facebook事件上报
        FacebookEventLogger.onEventWithParams(orderId,productId,"1");
        // The original JSON and signature serve as the receipt. The pay method is always 9 here,
        // and the price is whatever showGameCoin last stored.
        PopApi.getInstance().reportPaySuccess(context, 9, productId, "", purchaseInformationMessage,signature,price,"",orderId,0);




        // Consuming the token lets the same in-app product be bought again. A purchase whose
        // consume fails stays owned, so the next queryPurchases passes it through handlePurchase
        // and reports it again.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    LogUtil.showLog("googlePay-handlePurchase-onConsumeResponse-ok");
                }
            }
        };
        if (billingClient != null) {
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    private static void startConnection() {
        LogUtil.showLog("googlePay-googleConnetion");
        if (billingClient != null) {
            // Pending purchases are processed as soon as setup succeeds. A disconnect is only
            // logged, so isReady stays false until initGooglePay runs again.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    LogUtil.showLog("googlePay-googleConnetion-onBillingSetupFinished:" + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.
                        queryPurchases();
                    }
                }


                @Override
                public void onBillingServiceDisconnected() {
                    //与服务的连接已断开
                    LogUtil.showLog("googlePay-googleConnetion-onBillingServiceDisconnected");
                }
            });
        }
    }


    /**
     * Static fields initialise when the class loads, so the listener already exists when
     * initGooglePay passes it to the builder.
     */
    private static PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // An OK result with a null list is handled like an error and only logged.
            if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                LogUtil.showLog("googlePay-purchaseUpdateListener-purchases:" + purchases);
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                LogUtil.showLog("googlePay-purchaseUpdateListener-usercancel");
            } else {
                // Handle any other error codes.
                LogUtil.showLog("googlePay-purchaseUpdateListener-error");
            }
        }
    };

    /**
     * 查询历史购买未消耗商品.
     */
    private static void queryPurchases() {
        if (billingClient != null) {
            // Synchronous and limited to in-app products, so subscriptions are never recovered by
            // this query.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            LogUtil.showLog("googlePay-googleQueryPurchases-purchasesResult:" + purchasesResult);
            if (purchasesResult != null) {
                int responseCode = purchasesResult.getResponseCode();
                // Each unconsumed purchase is reported and consumed exactly as a fresh purchase
                // would be.
                if (responseCode == BillingResponseCode.OK) {
                    List<Purchase> purchases = purchasesResult.getPurchasesList();
                    LogUtil.showLog("googlePay-googleQueryPurchases-purchases:" + purchases);
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                } else if (responseCode == BillingResponseCode.USER_CANCELED) {
                    LogUtil.showLog("googlePay-googleQueryPurchases-usercancel");
                } else {
                    // Handle any other error codes.
                    LogUtil.showLog("googlePay-googleQueryPurchases-error");
                }
            }
        }

    }
}

/*
 * Launches a Paymentwall checkout screen for an order, then turns its activity result into a log
 * line and purchase-tracking events. startPayment and startTestPayment build the same
 * UnifiedRequest from their arguments and from keys and the account stored in preferences. They
 * differ only in test mode and a few widget parameters, and both start PaymentSelectionActivity
 * for result with request code 9477. Before launching, they save the order id and price to
 * preferences, because handleResult runs in a later onActivityResult callback and reads those
 * values back to report a successful purchase.
 */
package a.b.paymentwall;

import app.facebook.FacebookEventLogger;
import app.util.LogUtil;
import app.util.PrefsUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.paymentwall.pwunifiedsdk.core.PaymentSelectionActivity;
import com.paymentwall.pwunifiedsdk.core.UnifiedRequest;
import com.sdk.kochava.KochavaHelper;

public class PaymentWallHelper {
	
	
	/**
	 * Meant to be forwarded from the host activity's onActivityResult. Other request codes, and
	 * result codes other than 1, 2, 3 and 5, are ignored without logging. Only code 1 fires the
	 * tracking calls. Those calls use the order id and price saved by the most recent startPayment
	 * or startTestPayment, so a second payment started before the first returns overwrites them.
	 */
	public static void handleResult(Activity activity,int requestCode,int resultCode,Intent resultData) {
		if (9477 == requestCode) {
            String result;
            // result codes returned by PaymentSelectionActivity
            switch (resultCode) {
                case 2:
                    result = "There is an error with the payment";
                    break;
                case 3:
                    result = "The payment was failed";
                    break;
                case 5:
                    result = "User cancels the payment";
                    break;
                case 1:
                    result = "The payment is successful";
                    break;
                default:
                    return;
            }
            LogUtil.showLog(result);
            if(resultCode == 1) {
               String paymentWallOrderId = PrefsUtil.getString(activity, "paymentWallOrderId");
               String paymentWallPrice = PrefsUtil.getString(activity, "paymentWallPrice");
               FacebookEventLogger.logPurchase(paymentWallOrderId, paymentWallPrice,"1" ,"paymentwall purchase");
               // The stored price string must parse as a float, for example "4.99". Otherwise
               // parseFloat throws after the Facebook event has already been logged, and the
               // Kochava and LogUtil purchase events are not sent.
               KochavaHelper.trackPurchase(activity, "paymentwall purchase",Float.parseFloat(paymentWallPrice), paymentWallOrderId);
               LogUtil.logPurchaseEvent(activity, PrefsUtil.getString(activity, "productId"), paymentWallPrice);
            }
       }
	}
	
	/**
	 * The context must be an Activity because of the cast before startActivityForResult. The price
	 * must parse as a double, or the request is never built. The price is sent twice, as the
	 * numeric amount and as the text "amount" local parameter, always in USD.
	 */
	public static void startPayment(Context context, String orderId,String productId,String price,String description) {
		String registrationDate = PrefsUtil.getString(context, "PaymentWallRegistrationDate");
		LogUtil.showLog("PaymentWall-startPayment-orderId:"+orderId+"productId:"+productId+"-------price:"+price+"------description:"+description+"-------registrationDate:"+registrationDate);
		// Saved before launching so that handleResult can report this order once the payment
		// screen returns.
		PrefsUtil.put(context, "paymentWallOrderId", orderId);
		PrefsUtil.put(context, "paymentWallPrice", price);
		UnifiedRequest request = new UnifiedRequest();
        request.setPwProjectKey(PrefsUtil.getString(context, "paymentwallProjectKey"));
        request.setPwSecretKey(PrefsUtil.getString(context, "paymentwallSecretKey"));
        request.setAmount(Double.parseDouble(price));
        request.setCurrency("USD");
        request.setItemName(description);
        request.setItemId(orderId);
        request.setUserId(PrefsUtil.getString(context, "game_account"));
        request.setTimeout(30000);
        request.setSignVersion(3);
        request.setTestMode(false);
        request.addPwLocal();
        request.addPwlocalParams("product_id",productId);
        request.addPwlocalParams("lang","en");
        request.addPwlocalParams("product_name", description);
        request.addPwlocalParams("default_goodsid",orderId);
        request.addPwlocalParams("default_goodsid",orderId);
        request.addPwlocalParams("success_url","https://www.payments.example/confirm/paymentwall");
        request.addPwlocalParams("failure_url","https://www.payments.example/confirm/paymentwall");
        request.addPwlocalParams("uid", PrefsUtil.getString(context, "game_account"));
        request.addPwlocalParams("amount", price);
        request.addPwlocalParams("currency", "USD");
        request.addPwlocalParams("history[registration_date]", registrationDate);
        request.addPwlocalParams("widget", "p1");
        request.addPwlocalParams("evaluation", "1");
        request.addPwlocalParams("ps", "cc");
        Intent intent = new Intent(context,PaymentSelectionActivity.class);
		intent.putExtra("request_message", request);
		((Activity)context).startActivityForResult(intent, 9477);
        
	}
	
	/**
	 * Same flow as startPayment, but with test mode on, "ps" set to "test", widget "pw" and no
	 * "evaluation" parameter. It also overwrites the saved order id and price, so handleResult
	 * tracks a test success the same way as a real purchase.
	 */
	public static void startTestPayment(Context context, String orderId,String productId,String price,String description) {
		String registrationDate = PrefsUtil.getString(context, "PaymentWallRegistrationDate");
		LogUtil.showLog("PaymentWall-startPayment-orderId:"+orderId+"productId:"+productId+"-------price:"+price+"------description:"+description+"-------registrationDate:"+registrationDate);
		PrefsUtil.put(context, "paymentWallOrderId", orderId);
		PrefsUtil.put(context, "paymentWallPrice", price);
		UnifiedRequest request = new UnifiedRequest();
        request.setPwProjectKey(PrefsUtil.getString(context, "paymentwallProjectKey"));
        request.setPwSecretKey(PrefsUtil.getString(context, "paymentwallSecretKey"));
        request.setAmount(Double.parseDouble(price));
        request.setCurrency("USD");
        request.setItemName(description);
        request.setItemId(orderId);
        request.setUserId(PrefsUtil.getString(context, "game_account"));
        request.setTimeout(30000);
        request.setSignVersion(3);
        request.setTestMode(true);
        request.addPwLocal();
        request.addPwlocalParams("product_id",productId);
        request.addPwlocalParams("lang","en");
        request.addPwlocalParams("product_name", description);
        request.addPwlocalParams("default_goodsid",orderId);
        request.addPwlocalParams("default_goodsid",orderId);
        request.addPwlocalParams("success_url","https://www.payments.example/confirm/paymentwall");
        request.addPwlocalParams("failure_url","https://www.payments.example/confirm/paymentwall");
        request.addPwlocalParams("uid", PrefsUtil.getString(context, "game_account"));
        request.addPwlocalParams("amount", price);
        request.addPwlocalParams("currency", "USD");
        request.addPwlocalParams("history[registration_date]", registrationDate);
        request.addPwlocalParams("ps", "test");
        request.addPwlocalParams("widget", "pw");
        Intent intent = new Intent(context,PaymentSelectionActivity.class);
		intent.putExtra("request_message", request);
		((Activity)context).startActivityForResult(intent, 9477);
	}

	
}

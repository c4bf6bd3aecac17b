/*
 * Wraps a single static AppEventsLogger behind static methods that the host calls from lifecycle
 * hooks and game events. Event names are either passed through or built from fixed prefixes; for
 * example, onScreen("shop") logs "screen_shop".
 */
package app.facebook;

import app.util.LogUtil;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/**
 * Every hook but onStop logs its event through the AppEventsLogger that init made. Before init has run,
 * nothing is logged.
 */
public class FacebookEventLogger {
    private static AppEventsLogger logger = null;

    /**
     * Calling init again replaces the logger, so later events go to the logger built for the
     * newest activity.
     */
    public static void init(Activity activity) {
        logger = AppEventsLogger.newLogger(activity);
    }

    public static void onEvent(String eventName) {
        if (logger != null) logger.logEvent(eventName, null);
    }

    /**
     * The bundle carries exactly one key/value pair; with a null logger the event is dropped after
     * the bundle is built.
     */
    public static void onEventWithParams(String eventName, String k, String v) {
        Bundle params = new Bundle();
        params.putString(k, v);
        if (logger != null) logger.logEvent(eventName, params);
    }

    public static void onResume() {
        if (logger != null) logger.logEvent("fb_mobile_activate_app", null);
    }

    public static void onPause(Activity activity) {
        if (logger != null) logger.logEvent("fb_mobile_deactivate_app", null);
    }

    public static void onStop(Activity activity) {
    
    }

    public static void onScreen(String name) {
        if (logger != null) logger.logEvent("screen_" + name, null);
    }

    public static void onError(String eventName) {
        if (logger != null) logger.logEvent("error_" + eventName, null);
    }

    /**
     * Logs up to three events from string flags. With isPayed "1" and isGoogle "google", all three
     * are sent; with isPayed "0" and any other isGoogle, only the payment-info event is sent, with
     * fb_success "0".
     */
    public static void logPurchase(String productID, String price, String isPayed, String isGoogle) {

        if(logger == null)
            return;

        LogUtil.showLog("showPurchased-facebook-amount:" + productID
                +"   price:" + price
                + "  flag:" + isPayed
                +" googleFlag:" + isGoogle);

        if ("1".equals(isPayed)) {
            LogUtil.showLog("showPurchased-facebook-1");
            Bundle productParameters = new Bundle();
            productParameters.putString("fb_num_items", price);
            productParameters.putString("fb_content_type", "product");
            productParameters.putString("fb_content_id", productID);
            productParameters.putString("fb_currency", "USD");
            // price is parsed as the amount to sum, so it must be numeric text such as "4.99";
            // otherwise Double.parseDouble throws NumberFormatException before the later events
            // are logged. The currency is always USD.
            logger.logEvent("fb_mobile_purchase", Double.parseDouble(price), productParameters);
        }

        if ("google".equals(isGoogle)) {
            LogUtil.showLog("showPurchased-facebook-google");
            Bundle parameters = new Bundle();
            parameters.putString("fb_content_type", "product");
            parameters.putString("fb_content_id", productID);
            logger.logEvent("fb_mobile_spent_credits", parameters);
        }

        Bundle paymentParam = new Bundle();
        paymentParam.putString("fb_success", isPayed); // 1: success
        // Sent on every call that gets past the null check, whatever the flags are.
        logger.logEvent("fb_mobile_add_payment_info", paymentParam);
    }
}

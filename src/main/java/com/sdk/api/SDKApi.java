package com.sdk.api;

import app.pop.PopApi;
import app.pop.binder.ActivityBinder;
import app.disclaimer.DisclaimerNoticeDialog;
import app.disclaimer.FaqDialog;
import app.facebook.FacebookEventLogger;
import app.facebook.FacebookHelper;
import a.b.paymentwall.PaymentWallHelper;
import app.util.BitmapUtil;
import app.util.ClickThrottle;
import app.util.LogUtil;
import app.pop.util.PayUtil;
import app.util.PrefsUtil;
import app.util.SdkResources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.sdk.authorized.PopAuthorizedActivity;
import com.sdk.authorized.RuntimePermissionHelper;
import com.sdk.customservice.CustomServiceActivity;
import com.sdk.facebook.activity.FacebookTabActivity;
import com.sdk.google.GooglePayHelper;
import com.sdk.integratedinterface.FiveStarCommentDialog;
import com.sdk.integratedinterface.PopIntegratedInterfaceActivity;
import com.sdk.integratedinterface.PopVideoRewardInterfaceActivity;
import com.sdk.kochava.KochavaHelper;
import com.sdk.listener.AuthorizedActivityListener;
import com.sdk.listener.ChangeAccountListener;
import com.sdk.listener.FacebookListener;
import com.sdk.listener.LoginListener;
import com.sdk.listener.PopIntergratedListener;
import com.sdk.localPush.LocalPush;
import com.sdk.localPush.LocalPushReceiver;
import com.sdk.marquee.MarqueeDialog;
import com.sdk.popad.PopSdkAdActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK Api
 */
public class SDKApi {
    /**************************Initialization*********************************/

    /**
     * Initializes the SDK
     *
     * @param context     Context
     * @param fbappid     Facebook
     * @param gameId      game id
     * @param lang        language
     * @param appId       app id
     * @param facebookTab FacebookTAB
     * @param flurryKey   flurryKey
     * @param currency    Currency icon
     * @param currencyName currency name
     * @param gameSensor          game sensor
     * @param aiHelpAppkey      AiHelp APpkey
     * @param aiHelpDomain      AiHelp domain name
     * @param aiHelpAppId        AiHelp ID
     */
    public static void sdkInit(Context context, String fbappid, int gameId,
                               String lang, int appId, String facebookTab, String flurryKey, String currency,
                               String currencyName, int gameSensor, String aiHelpAppkey, String aiHelpDomain, String aiHelpAppId) {
        LogUtil.showLog("popapi sdkInit");
        // These keys are written before initSdk and the helpers below run, so any read of them
        // during initialization sees this call's values.
        PrefsUtil.put(context, "gamesensor", gameSensor);
        PrefsUtil.put(context, "fbapp_pack", fbappid);
        PrefsUtil.put(context, "gameCurrencyName", currencyName);
        PrefsUtil.put(context, "popgameId", gameId);
        PrefsUtil.put(context, "popsdklang", lang);
        PrefsUtil.put(context, "popappId", appId);

        PrefsUtil.put(context, "aiHelpAppkey", aiHelpAppkey);
        PrefsUtil.put(context, "aiHelpDomain", aiHelpDomain);
        PrefsUtil.put(context, "aiHelpAppId", aiHelpAppId);

        PrefsUtil.put(context, "currency",currency);

        //Initiation
        PopApi.getInstance().initSdk(context);
        //Google Payment
        GooglePayHelper.initGooglePay(context);
        SdkResources.setFontPath(facebookTab);
        //Kochava init
        KochavaHelper.configure(context, flurryKey);
        FacebookHelper.init(context);
        // The casts require context to be an Activity; any other Context throws ClassCastException
        // at the first one.
        FacebookEventLogger.init((Activity) context);
        ActivityBinder.bind((Activity) context);
        KochavaHelper.getDeviceId();

        //Set up local push service
        IntentFilter filter = new IntentFilter();
        // onDestroy unregisters this same receiver singleton, so both calls must pass that
        // instance.
        filter.addAction("ACMEDEV_ELITOR_CLOCK");
        // Android 14 refuses a receiver without an exported flag (flags exist from 13); the
        // alarm's broadcast comes from the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(LocalPushReceiver.getInstance(), filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(LocalPushReceiver.getInstance(), filter);
        }
        //Report online status
        PopApi.getInstance().appOnline(context);
    }

    /**************************Facebook Interface*********************************/

    /**
     * FBSDK Facebook Share Link
     *
     * @param activity Context
     * @param typeCode      share type code
     */
    public static void sdkFacebookShare(Activity activity, String typeCode) {
        FacebookHelper.init(activity);
        FacebookHelper.shareLink(activity, typeCode, null);
    }


    /**
     * Open FBsdk's Facebook Community
     *
     * @param activity     Context
     * @param facebookListener Facebook Listening Notice
     */
    public static void sdkFBSociety(Activity activity, FacebookListener facebookListener) {
        PopApi.getInstance();
        // The listener is set before the activity starts, so it is in place when the screen opens.
        PopApi.setFacebookListener(facebookListener);
        Intent intent = new Intent(activity, FacebookTabActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Sharing pictures
     *
     * @param bitmap        Picture
     * @param facebookListener Listening to results
     */
    public static void openFacebookSharePhoto(Bitmap bitmap,
                                              FacebookListener facebookListener) {
        FacebookHelper.sharePhoto(bitmap,facebookListener);
    }

    /**************************Customize Events*********************************/

    /**
     * Report events complete for new players
     *
     * @param eventName Event name
     */
    public static void sdkDataAnalysisCompletedTutorial(String eventName) {
        FacebookEventLogger.onScreen(eventName);
    }

    /**
     * Report completed events
     *
     * @param context Context
     * @param eventName Event name
     */
    public static void sdkDataAnalysisAchievement(Context context, String eventName) {
        KochavaHelper.trackAchievement(context, eventName);
        FacebookEventLogger.onError(eventName);
    }

    /**
     * Clear level report event
     *
     * @param context  Context
     * @param levelName Level name
     */
    public static void sdkDataAnalysisLevelComplete(Context context, String levelName) {

        KochavaHelper.trackLevelComplete(context, levelName);
        FacebookEventLogger.onEvent(levelName);
    }

    /**
     * Set Event View
     *
     * @param context  Context
     * @param viewName View name
     */
    public static void sdkDataAnalysisView(Context context, String viewName) {

        KochavaHelper.trackView(context, viewName);
        FacebookEventLogger.onResume();
    }

    /**
     * Custom events
     *
     * @param context Context
     * @param name      name
     * @param value     value
     */
    public static void sdkDataAnalysisCustomEvents(Context context, String name, String value) {
        KochavaHelper.trackCustomEvent(context, name, value);
    }

    /**************************Log-in Interface*********************************/

    /**
     * Account Login
     *
     * @param flag Login type
     *             =1 - show the login dialog
     *             =3 - after the disclaimer is accepted, log in automatically
     *             =4 - after the disclaimer is accepted, show the login dialog
     *             other - log in automatically
     */
    public static void sdkLogin(Context context, int flag, LoginListener listener) {
        // Only flags 3 and 4 check the disclaimer. If it has not been accepted, the flag is passed
        // to the dialog instead of logging in. Flags 1 and 4 show the login dialog with no
        // rapid-click check. Both auto-login paths are throttled, and a throttled call returns
        // without notifying the listener.
        boolean disclaimerAllFlag = PrefsUtil.getBoolean(context, "disclaimerAll");
        LogUtil.showLog("popapi sdkLogin-loginFlag:"+flag+"-----disclaimerAllFlag:"+disclaimerAllFlag);
        if (flag == 1) {
            PopApi.getInstance().showLoginDialog(context, listener);
        } else if (flag == 3) {
            if (disclaimerAllFlag) {
                if (ClickThrottle.isRapidClick()) {
                    return;
                }
                PopApi.getInstance().autoLogin(context, listener);
            } else {
                DisclaimerNoticeDialog dialog = new DisclaimerNoticeDialog(context, listener, flag);
                dialog.show();
            }
        } else if (flag == 4) {
            if (disclaimerAllFlag) {
                PopApi.getInstance().showLoginDialog(context, listener);
            } else {
                DisclaimerNoticeDialog dialog = new DisclaimerNoticeDialog(context, listener, flag);
                dialog.show();
            }
        } else {
            LogUtil.showLog("Build.VERSION.SDK_INT:"+Build.VERSION.SDK_INT);
            if (ClickThrottle.isRapidClick()) {
                return;
            }
            PopApi.getInstance().autoLogin(context, listener);
        }
    }

    /**
     * Google Play payment
     *
     * @param cpOrderId
     * @param productId
     * @param productPrice
     * @param description payment type
     */
    public static void sdkGooglePay(Context context, String cpOrderId,
                                    String productId, float productPrice, String description) {
        LogUtil.showLog("popapi  sdkGooglePay-cpOrderId:"+cpOrderId+"-----productId:"+productId+
                "-----productPrice:"+productPrice+"------type:"+description);
        // A call inside the rapid-click window is dropped without any callback.
        if (!ClickThrottle.isRapidClick()) {
            GooglePayHelper.showGameCoin(context, productId, productPrice,
                    cpOrderId, description);
        }
    }

    /**
     * PayPal Payment Method
     *
     * @param context   Context
     * @param productId productId
     */
    public static void sdkPayPalPay(Context context, String productId) {
        // Pay type "2" is the web payment id used for PayPal.
        sdkWebPay(context, productId, "2");
    }

    /**
     * Web payment (PayPal, MOL, Payssion, Paymentwall)
     *
     * @param context   Context
     * @param productId productId
     * @param payType   payment id
     */
    public static void sdkWebPay(Context context, String productId, String payType) {

        StringBuilder sb = new StringBuilder();
        // For pay id 2, game 7, app 3, server s1, account a1, role r9 and product p5, the query is
        // pay_id=2&game_id=7&app_id=3&server_id=s1&game_account=a1&role_id=r9&product_id=p5&platform=1.
        // server_id and role_id come from intoTheLoginService and sdkGetRoleInfo.
        sb.append("pay_id=").append(payType)
                .append("&game_id=").append(PrefsUtil.getInt(context, "popgameId"))
                .append("&app_id=").append(PrefsUtil.getInt(context, "popappId"))
                .append("&server_id=").append(PrefsUtil.getString(context, "userOnlineServerId"))
                .append("&game_account=").append(PrefsUtil.getString(context, "game_account"))
                .append("&role_id=").append(PrefsUtil.getString(context, "userOnlineRoleId"))
                .append("&product_id=").append(productId)
                .append("&platform=1");
        String postData = sb.toString();
        LogUtil.showLog("sdkWebPay-postData:" + postData);
        // The host follows the flag that sdkEnvironment set, read at the time of this call.
        if (PopApi.isSandbox()) {
            LogUtil.showLog("sdkWebPay-1:");
            BitmapUtil.openUrl(context, "https://sandbox-api.game-sdk.example/common/checkout?" + postData);
        } else {
            LogUtil.showLog("sdkWebPay-2:");
            BitmapUtil.openUrl(context, "https://api.game-sdk.example/common/checkout?" + postData);
        }
    }

    /**
     * Channel payment interface
     *
     * @param context
     * @param cpOrderId
     * @param productId
     * @param productPrice
     * @param description
     * @param serivceReplenishCoinType
     * @param needBuyMoneyType
     */
    public static void sdkShowPropPay(Context context, String cpOrderId,
                                      String productId, String productPrice, String description,
                                      String serivceReplenishCoinType, String needBuyMoneyType) {

        // On a throttled call nothing is stored and no channels load.
        if (!ClickThrottle.isRapidClick()) {

            // The order values are stored before loadOtherPayChannels is called and overwrite any
            // left by an earlier call.
            PrefsUtil.put(context, "sdkCpOrderId", cpOrderId);
            PrefsUtil.put(context, "productId", productId);
            PrefsUtil.put(context, "productPrice", productPrice);
            PrefsUtil.put(context, "description", description);
            PrefsUtil.put(context, "otherCurrency", serivceReplenishCoinType);
            PrefsUtil.put(context, "otherCurrrencyPrice", needBuyMoneyType);

            LogUtil.showLog("sdkShowPropPay:" + PrefsUtil.getString(context, "newpopcountryen"));
            // An empty newpopcountryen selects the popcountry value; otherwise newcountry is used.
            if ("".equals(PrefsUtil.getString(context, "newpopcountryen"))) {
                LogUtil.showLog("sdkShowPropPay1");
                PopApi.getInstance().loadOtherPayChannels(context, PrefsUtil.getString
                        (context, "popcountry"), productPrice);
            } else {
                LogUtil.showLog("sdkShowPropPay2");
                PopApi.getInstance().loadOtherPayChannels(context, PrefsUtil.getString
                        (context, "newcountry"), productPrice);
            }
        }
    }

    /**
     * Opens the other payment channels without a product
     *
     * @param context Context
     */
    public static void sdkShowOtherPay(Context context) {
        // This flag is written before the throttle check, so it is set even when the rest is
        // skipped. sdkShowInterface and sdkShowInterface2 reset it to false.
        PrefsUtil.put(context, "sdkShowOtherPayFlag", true);
        if (!ClickThrottle.isRapidClick()) {
            PayUtil.prepare(context);
            // Product fields are cleared so values from an earlier sdkShowPropPay are not left
            // behind. otherCurrrencyPrice resets to "0", not empty. The price passed on is "-2"
            // instead of a product price.
            PrefsUtil.put(context, "productId", "");
            PrefsUtil.put(context, "productPrice", "");
            PrefsUtil.put(context, "description", "");
            PrefsUtil.put(context, "otherCurrency", "");
            PrefsUtil.put(context, "otherCurrrencyPrice", "0");
            if ("".equals(PrefsUtil.getString(context, "newpopcountryen"))) {
                PopApi.getInstance().loadOtherPayChannels(context, PrefsUtil.getString
                        (context, "popcountry"), "-2");
            } else {
                PopApi.getInstance().loadOtherPayChannels(context, PrefsUtil.getString
                        (context, "newcountry"), "-2");
            }
        }
    }

    /**
     * Opens the integrated interface
     *
     * @param context  Context
     * @param vip      VIP level
     * @param listener LoginListener
     */
    public static void sdkShowInterface(Context context, int vip, LoginListener listener) {
        // Written before the throttle check, as in sdkShowOtherPay.
        PrefsUtil.put(context, "sdkShowOtherPayFlag", false);
        LogUtil.showLog("popapi sdkShowInterface-vip:" + vip);
        if (!ClickThrottle.isRapidClick()) {
            PrefsUtil.put(context, "roleVIP", vip);
            // Product fields are reset the same way as in sdkShowOtherPay.
            PrefsUtil.put(context, "productId", "");
            PrefsUtil.put(context, "productPrice", "");
            PrefsUtil.put(context, "description", "");
            PrefsUtil.put(context, "otherCurrency", "");
            PrefsUtil.put(context, "otherCurrrencyPrice", "0");
            // The listener is set on the activity class before the activity starts.
            PopIntegratedInterfaceActivity.setLoginListener(listener);
            context.startActivity(new Intent(context, PopIntegratedInterfaceActivity.class));
        }
    }

    /**
     * Opens the integrated interface with an order id
     *
     * @param context   Context
     * @param vip       VIP level
     * @param cpOrderId cpOrderId
     * @param listener  ChangeAccountListener
     */
    public static void sdkShowInterface2(Context context, int vip, String cpOrderId,
                                         ChangeAccountListener listener) {
        PrefsUtil.put(context, "sdkShowOtherPayFlag", false);
        LogUtil.showLog("popapi sdkShowInterface2-vip:" + vip + "--------cpOrderId:" + cpOrderId
                + "-------changeAccountListener:" + listener);
        if (!ClickThrottle.isRapidClick()) {
            // Unlike sdkShowInterface, this also stores the order id, under the same key
            // sdkShowPropPay uses.
            PrefsUtil.put(context, "sdkCpOrderId", cpOrderId);
            PrefsUtil.put(context, "roleVIP", vip);
            PrefsUtil.put(context, "productId", "");
            PrefsUtil.put(context, "productPrice", "");
            PrefsUtil.put(context, "description", "");
            PrefsUtil.put(context, "otherCurrency", "");
            PrefsUtil.put(context, "otherCurrrencyPrice", "0");
            PopIntegratedInterfaceActivity.setListeners(null, listener);
            context.startActivity(new Intent(context, PopIntegratedInterfaceActivity.class));
        }
    }

    /**
     * Get user ID information
     *
     * @param context       Context
     * @param roleId        Role ID
     * @param roleName      Character
     * @param intergratedListener Listening to user results
     * @param facebookListener  FacebookListening
     * @param vip           VIP level
     */
    public static void sdkGetRoleInfo(Context context, String roleId, String roleName,
                                      PopIntergratedListener intergratedListener, FacebookListener
                                              facebookListener, int vip) {
        LogUtil.showLog("popapi sdkGetRoleInfo-roleId："+roleId+"----------roleName："+roleName+
                "-------popIntergratedListener:"+intergratedListener+
                "-------facebookListener:"+facebookListener+
                "------vip:"+vip);

        // The vip argument is stored as roleVIP, the key the interface methods also write.
        PrefsUtil.put(context, "roleVIP", vip);
        PrefsUtil.put(context, "userOnlineRoleId", roleId);

        PrefsUtil.put(context, "userOnlineRoleName", roleName);

        PopApi.setFacebookListener(facebookListener);
        PopApi.setPopListener(intergratedListener);

        KochavaHelper.trackRegistration(context, roleName, "login");
        KochavaHelper.trackCustomEvent(context, "login", "");

        // The server id comes from the value intoTheLoginService stores. Call that first, or the
        // reported id is empty or left from an earlier session.
        LogUtil.reportRoleInfo(context, PrefsUtil.getString(context, "userOnlineServerId"),
                roleId, intergratedListener);
        // The cast requires context to be an Activity.
        LocalPush.scheduleAlarm((Activity) context);

    }
    /**************************Video*********************************/

    /**
     * Shows the reward video screen for the current video number
     *
     * @param activity Context
     */
    public static void sdkVideoShow(Activity activity) {
        // Entries are matched by id against the stored videoNum. Only the first match opens the
        // screen, and no match does nothing. Each entry needs id, logo, resource, content and url,
        // and a non-numeric id throws NumberFormatException.
        List<Map<String, Object>> videoAll = LogUtil.parseList(PrefsUtil.getString(activity, "videoAll"));
        if (videoAll != null && videoAll.size() > 0) {
            for (int i = 0; i < videoAll.size(); i++) {
                if (PrefsUtil.getInt(activity, "videoNum") ==
                        Integer.parseInt(videoAll.get(i).get("id").toString())) {
                    PrefsUtil.put(activity, "videoLogo", videoAll.get(i).get("logo").toString());
                    PrefsUtil.put(activity, "videoResource", videoAll.get(i).get("resource")
                            .toString());
                    PrefsUtil.put(activity, "videoContent", videoAll.get(i).get("content").toString());
                    PrefsUtil.put(activity, "videoContentUrl", videoAll.get(i).get("url").toString());
                    Intent intent = new Intent(activity, PopVideoRewardInterfaceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isshow", false);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    break;
                }
            }
        }
    }


    /**************************SDK Screens*********************************/

    /**
     * Shows the five-star review dialog
     *
     * @param activity Context
     */
    public static void fiveStarShow(Activity activity) {
        LogUtil.showLog("popapi  fiveStarShow");
        // Once fiveStartGet is true, this shows nothing. If the resource or URL is missing, the
        // comment data is requested instead of showing the dialog.
        boolean fiveStartget = PrefsUtil.getBoolean(activity, "fiveStartGet");
        if (!fiveStartget) {
            String fiveStartCommentResource = PrefsUtil.getString(activity, "fiveStartCommentResource");
            String fiveStartCommentURL = PrefsUtil.getString(activity, "fiveStartCommentURL");
            if (LogUtil.isEmpty(fiveStartCommentResource) || LogUtil.isEmpty(fiveStartCommentURL)) {
                PopApi.getInstance().loadActivities(activity, "comment");
            } else {
                FiveStarCommentDialog dialog = new FiveStarCommentDialog(activity);
                dialog.onStateChanged(false);
                dialog.show();
            }
        }
    }

    /**
     * FSDK Open Custom Service
     *
     * @param activity Context
     */
    public static void sdkOpenSDKKefu(Activity activity) {
        LogUtil.showLog("popapi  sdkOpenSDKKefu");
        CustomServiceActivity.openService(activity);
    }

    /**
     * FSDK Community iview
     *
     * @param activity Context
     * @param sdkflag   FSDK community category
     * 1 facebook Login Open FBSDK Facebook Community
     * 2 Live Chat
     * 3 Facebook Share Link
     * 4 Share to your own FaceBook Wall
     * 5 Offline inquiry interaction
     */
    public static void sdkOpenSDKSocail(Activity activity, int sdkflag) {
        LogUtil.showLog("popapi  sdkOpenSDKSocail-flag:"+sdkflag);
        // Flags 1 and 4 open the same screen, and 4 first sets fbsharetype to -1. Flags 2 and 5
        // differ only in the isNew extra. Any other flag does nothing.
        if (sdkflag == 1) {
            Intent intent = new Intent(activity, FacebookTabActivity.class);
            activity.startActivity(intent);
        } else if (sdkflag == 2) {
            Intent intent = new Intent(activity,
                    CustomServiceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isNew", false);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else if (sdkflag == 3) {
            FacebookHelper.init(activity);
            LogUtil.showLog("sdkOpenSDKSocail-3-facebookShareSocailGet:"+PrefsUtil.getBoolean(activity,
                    "facebookShareSocailGet"));
            // The share is skipped once facebookShareSocailGet is true.
            if (!PrefsUtil.getBoolean(activity, "facebookShareSocailGet")) {
                String url = PrefsUtil.getString(activity, "fbRelativeShareurl");
                LogUtil.showLog("sdkOpenSDKSocail-3-show:"+url);
                FacebookHelper.shareLink(activity, url, null);
            }
        } else if (sdkflag == 4) {
            PrefsUtil.put(activity, "fbsharetype", -1);
            Intent intent = new Intent(activity, FacebookTabActivity.class);
            activity.startActivity(intent);
        } else if (sdkflag == 5) {
            Intent intent = new Intent(activity, CustomServiceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isNew", true);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Sends a game log to the SDK service
     *
     * @param context  Context
     * @param roleInfo role information
     * @param sb       log content
     */
    public static void sendSDKServiceLog(Context context, String roleInfo, StringBuffer sb) {
        LogUtil.showLog("popapi sendSDKServiceLog-info"+roleInfo+"-------content"+sb);
        // Uses the same report path as crashes, tagged "game" instead of "crash".
        PopApi.getInstance().reportCrash(context, roleInfo, sb, "game");
    }

    /**************************Disclaimer*********************************/

    /**
     * Shows the disclaimer dialog
     *
     * @param context Context
     */
    public static void showDisclaimerDialog(Context context) {
        LogUtil.showLog("popapi showDisclaimerDialog");
        FaqDialog dialog = new FaqDialog(context);
        dialog.show();
    }

    /**
     * Shows the scrolling marquee notice
     *
     * @param context Context
     */
    public static void showMarquee(Context context) {
        String popGameCarousel = PrefsUtil.getString(context, "popGameCarousel");
        boolean isPopGameCarouselGap = PrefsUtil.getBoolean(context, "isPopGameCarouselGap");
        // In this file isPopGameCarouselGap is only ever set to true, so the marquee shows at most
        // once while that flag stays set. The stored string "fail" is handled the same as no data.
        if (!popGameCarousel.equals("fail") && !isPopGameCarouselGap && !LogUtil.isEmpty(popGameCarousel)) {
            try {
                JSONObject jobj = new JSONObject(popGameCarousel);
                // optInt yields 0 for a missing speed or gap.
                int speed = jobj.optInt("speed");
                int gap = jobj.optInt("gap");
                String content = jobj.optString("content");
                String textcolor = jobj.optString("textcolor");
                LogUtil.showLog("popapi  showMarquee-textcolor:"+textcolor);
                if (!LogUtil.isEmpty(content)) {
                    // The flag is set only after non-empty content is shown. Malformed JSON is
                    // logged and leaves the flag unset, so the next call tries again.
                    PrefsUtil.put(context, "popGameCarouselGap", gap);
                    MarqueeDialog marqueeDialog = new MarqueeDialog(context);
                    marqueeDialog.setup(speed, content, textcolor);
                    marqueeDialog.show();
                    PrefsUtil.put(context, "isPopGameCarouselGap", true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Announcements and activities
     *
     * @param context Context
     * @param vip value passed to the ad screen as "vip"
     */
    public static void intoServerInterface(Context context, int vip) {
        String data = PrefsUtil.getString(context, "adpopupList");
        // The open count is persisted and grows on every call, even with no data. So openNum
        // equals 1 only on the first call ever.
        int openNum = PrefsUtil.getInt(context, "openNum");
        ++openNum;
        PrefsUtil.put(context, "openNum", openNum);
        LogUtil.showLog("intoServerInterface-num:"+openNum+"-data:"+data);
        if (!LogUtil.isEmpty(data) && !"fail".equals(data)) {
            List<Map<String, Object>> datas = LogUtil.parseList(data);
            Intent intent = new Intent(context, PopSdkAdActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("vip", vip);
            intent.putExtras(bundle);
            if (datas != null && datas.size() > 0) {
                String lastNotice = PrefsUtil.getString(context, "lastNotice");
                // With no lastNotice, shouldShowNotice is still called, but its result is
                // discarded and the screen does not open on this call.
                if (!"".equals(lastNotice)) {
                    // show when the notice is due or on the first open
                    if (PopApi.getInstance().shouldShowNotice(context) || PrefsUtil.getInt(context, "openNum") == 1) {
                        context.startActivity(intent);
                    }
                } else {
                    PopApi.getInstance().shouldShowNotice(context);
                }
            }
        }
        // The marquee is tried on every call, whatever happened with the notice.
        showMarquee(context);
    }

    /**
     * Enters the login server
     *
     * @param serverId   server id
     */
    public static void intoTheLoginService(Context context, String serverId) {
        LogUtil.showLog("popapi intoTheLoginService-serverId："+serverId);
        // Stored first; sdkWebPay and sdkGetRoleInfo both read this server id.
        PrefsUtil.put(context, "userOnlineServerId", serverId);

        KochavaHelper.trackCustomEvent(context, "loginserver", "");
        PopApi.getInstance().enterLoginService(context);
        // Attribution is requested only while no attribution data is stored.
        if("".equals(PrefsUtil.getString(context,"kochavaAttributionData"))){
            KochavaHelper.handleAttribution(context);
        }

    }


    /**************************SDK Sandbox and formal environment switchover*********************************/

    /**
     * SDK Sandbox and formal environment switchover
     *
     * @param isSandbox
     */
    public static void sdkEnvironment(boolean isSandbox) {
        LogUtil.showLog("popapi sdkEnvironment:"+isSandbox);
        // sdkWebPay reads this flag on each call, so it affects only calls made after it is set.
        PopApi.setSandbox(isSandbox);
    }

    /**************************Payment keys*********************************/

    /**
     * Stores the MOL, Payssion and Paymentwall payment keys
     *
     * @param projectkey
     * @param secretkey
     * @param molSanboxApplicationCode
     * @param molSanboxSecretKey
     * @param molProductApplicationCode
     * @param molProductSecretKey
     * @param sanboxPayssionAPIKey
     * @param sanboxPayssionSecretKey
     * @param productPayssionAPIKey
     * @param productPayssionSecretKey
     */
    public static void sdkPayInit(Context context, String projectkey, String secretkey,
                                  String molSanboxApplicationCode,
                                  String molSanboxSecretKey,
                                  String molProductApplicationCode,
                                  String molProductSecretKey,
                                  String sanboxPayssionAPIKey,
                                  String sanboxPayssionSecretKey,
                                  String productPayssionAPIKey,
                                  String productPayssionSecretKey) {
        LogUtil.showLog("popapi sdkPayInit");
        PrefsUtil.put(context, "molSanboxSecretKey", projectkey);
        PrefsUtil.put(context, "molSanboxApplicationCode", secretkey);

        PrefsUtil.put(context, "molProductSecretKey", molSanboxApplicationCode);
        PrefsUtil.put(context, "molProductApplicationCode", molSanboxSecretKey);

        PrefsUtil.put(context, "sanboxPayssionAPIKey", molProductApplicationCode);
        PrefsUtil.put(context, "sanboxPayssionSecretKey", molProductSecretKey);

        PrefsUtil.put(context, "productPayssionAPIKey", sanboxPayssionAPIKey);
        PrefsUtil.put(context, "productPayssionSecretKey", sanboxPayssionSecretKey);

        PrefsUtil.put(context, "paymentwallProjectKey", productPayssionAPIKey);
        PrefsUtil.put(context, "paymentwallSecretKey", productPayssionSecretKey);


    }


    /**************************Dynamic Permission Authorization*********************************/

    /**
     * Opens the permission screen
     *
     * @param context Context
     * @param customSetting    Game Permission String
     * @param showIsExit       Whether the close button is shown
     * @param authorizedString Button describe String
     * @param listener            AuthorizedActivityListener
     */
    public static void onOpenAuthorizedActivity(Activity context, String customSetting,
                                                boolean showIsExit, String authorizedString, AuthorizedActivityListener listener) {
        LogUtil.showLog("popapi onOpenAuthorizedActivity");
        PrefsUtil.put(context, "isShowCloseButtonPermission", showIsExit);
        // The preference and the bundle flag both carry "game1001"; change them together.
        PrefsUtil.put(context, "ganepermissionflag", "game1001");
        PrefsUtil.put(context, "gamePermission", customSetting);
        PrefsUtil.put(context, "authorizedPortraitTextview1", authorizedString);
        // The listener is set before the activity starts.
        PopAuthorizedActivity.setListener(listener);
        Intent intent = new Intent(context, PopAuthorizedActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("flag", "game1001");
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    /**************************Activity Type Processing*********************************/

    /**
     * Unregisters the local push receiver and cancels the alarm
     *
     * @param context Context
     */
    public static void onDestroy(Activity context) {
        LogUtil.showLog("popapi onDestroy");
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        // Catching it lets cancelAlarm still run, for example when sdkInit never ran or onDestroy
        // is called twice.
        try {
            context.unregisterReceiver(LocalPushReceiver.getInstance());
        } catch (Exception e) {
            LogUtil.showLog("PopSDK-onDestory-unregisterReceiver-e:" + e.getMessage());
        }
        LocalPush.cancelAlarm();
    }

    /**
     * Activity pause handling
     *
     * @param activity Activity
     */
    public static void onPause(Activity activity) {
        FacebookEventLogger.onPause(activity);
    }

    /**
     * Activity resume handling
     *
     * @param activity Activity
     */
    public static void onResume(Activity activity) {
        FacebookEventLogger.onResume();
    }

    /**
     * Permission request result
     *
     * @param context           Activity
     * @param requestCode       requestCode
     * @param permissions       permissions
     * @param grantResults      grantResults
     */
    public static void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.showLog("popapi onRequestPermissionsResult");
        RuntimePermissionHelper.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }

    /**
     * Activity Returns Processing
     *
     * @param activity APP context
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.showLog("popapi  onActivityResult..>" + requestCode + "," + resultCode + "," + data);
        // Every result goes to both helpers, Facebook first.
        FacebookHelper.onActivityResult(requestCode, resultCode, data);
        PaymentWallHelper.handleResult(activity, requestCode, resultCode, data);
    }


    /**************************Google Play Games*********************************/

    /**
     * Leaderboard Score Submission
     *
     * @param context       Context
     * @param leaderboardId       leaderboardId String
     * @param score         score
     */
    public static void submitLeaderboardsScore(final Context context, final String leaderboardId, final long score) {
        String ggid = PrefsUtil.getString(context, "ggid");
        LogUtil.showLog("popapi submitLeaderboardsScore-leaderboardId:" + leaderboardId + "-----score:" + score+"---ggid:"+ggid);
        // Does nothing unless a ggid is stored and a Google account is signed in. The cast
        // requires an Activity context. The popup view is set before the score is submitted, so
        // the Games popups attach to the content view.
        if (ggid != null && !"".equals(ggid)) {
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
            if (googleSignInAccount != null) {
                Games.getGamesClient(context, googleSignInAccount)
                        .setViewForPopups(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content));
                Games.getLeaderboardsClient(context, googleSignInAccount)
                        .submitScore(leaderboardId, score);
            }
        }
    }

    /**
     * Unlocks an achievement
     *
     * @param context       Context
     * @param achId         achievementsId
     */
    public static void submitAchievementsUnlock(final Context context, final String achId) {
        String ggid = PrefsUtil.getString(context, "ggid");
        LogUtil.showLog("popapi submitAchievementsUnlock--achievementsId:" + achId+"---ggid:"+ggid);
        // Same checks and popup setup as submitLeaderboardsScore.
        if (ggid != null && !"".equals(ggid)) {
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
            if (googleSignInAccount != null) {
                Games.getGamesClient(context, googleSignInAccount)
                        .setViewForPopups(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content));
                Games.getAchievementsClient(context, googleSignInAccount)
                        .unlock(achId);
            }
        }
    }

    /**
     * Increments an achievement
     *
     * @param context       Context
     * @param achId         achievementsId
     * @param step          Number of steps to increment
     */
    public static void submitAchievementsIncrement(final Context context, final String achId, final int step) {
        String ggid = PrefsUtil.getString(context, "ggid");
        LogUtil.showLog("popapi submitAchievementsIncrement-achievementsId:" + achId+"----step:"+step+"---ggid:"+ggid);
        // Same checks and popup setup as submitLeaderboardsScore.
        if (ggid != null && !"".equals(ggid)) {
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
            if (googleSignInAccount != null) {
                Games.getGamesClient(context, googleSignInAccount)
                        .setViewForPopups(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content));
                Games.getAchievementsClient(context, googleSignInAccount)
                        .increment(achId, step);
            }
        }
    }
}

/*
 * Connects the game to the Facebook SDK for login, sharing and opening a page, keeping all SDK
 * state in static fields. init must run first with an Activity as context: it builds the
 * CallbackManager, registers the login callback on the LoginManager singleton, and creates the
 * ShareDialog with its own callback. The host activity must forward its results to
 * onActivityResult so that those callbacks receive SDK results. login and the share methods store
 * their listener in static fields that the callbacks read later, so the newest caller's listener
 * receives each result.
 */
package app.facebook;

import app.pop.PopApi;
import app.util.BitmapUtil;
import app.util.ClickThrottle;
import app.util.LogUtil;
import app.util.PrefsUtil;
import app.util.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.sdk.listener.FacebookListener;
import com.sdk.listener.LoginListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class FacebookHelper
{

    /**
     * Created in init, and both the login and share callbacks are registered on it, so results are
     * dropped until init has run.
     */
    private static CallbackManager callbackManager;
    private static LoginManager loginManager;
    /**
     * Overwritten by every shareLink and sharePhoto call, so only the latest listener hears about
     * a share result.
     */
    private static FacebookListener shareListener;
    /**
     * Set by login and read later by the login callback registered in init and by the Graph
     * request callbacks.
     */
    private static LoginListener loginListener;
    private static ShareDialog shareDialog;

    /**
     * Set by sharePhoto and cleared only when a success is reported to a listener; while it is
     * set, a share success is announced as "sharephoto".
     */
    private static boolean sharePhotoPending = false;


    /**
     * Must be called from the host activity's onActivityResult, which routes results through the
     * CallbackManager to the login and share callbacks set up in init.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.showLog("FaceBook-onActivityResult-requestCode:" + requestCode + "----resultCode:" + resultCode + "-----data:" + data);

        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void openFacebookPage(Activity activity, String url){

        PackageManager packageManager = activity.getPackageManager();
        // A null launch intent means the Facebook app package is not installed, so the URL goes to
        // the web path instead.
        if (packageManager.getLaunchIntentForPackage("com.facebook.katana") == null) {

            LogUtil.showLog("openFacebook-web:" + url);

            BitmapUtil.openUrl(activity, url);

        }else {

            try{

                LogUtil.showLog("openFacebook-app:"+url);

                Uri facebookUri = Uri.parse("fb://facewebmodal/f?href=" + url);

                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, facebookUri);
                activity.startActivity(facebookIntent);

            }catch (Exception e){
                LogUtil.showLog("openFacebook-web:" + url);
                BitmapUtil.openUrl(activity, url);
            }
        }
    }

    /**
     * facebook 分享链接
     */
    public static void shareLink(final Activity activity, final String contentUrl, FacebookListener listener) {
        LogUtil.showLog("fbShare-----contentUrl:" + contentUrl);

        shareListener = listener;

        // shareDialog must already exist from init; when canShow returns false nothing is shown
        // and the listener is never called.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (ShareDialog.canShow(ShareLinkContent.class)) {

                    LogUtil.showLog("fbShare-show:");

                    ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(contentUrl))
                            .build();

                    shareDialog.show(shareLinkContent);
                }
            }
        });
    }

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(final Context context) {
        LogUtil.showLog("Facebook");

        try {

            // The package name comes from the "fbapp_pack" preference, and each of its signing
            // certificates is hashed with SHA and logged in Base64. A missing package or digest
            // algorithm is reported through reportCrash with tag "FB", and init carries on.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    PrefsUtil.getString(context
                            ,"fbapp_pack")
                    ,PackageManager.GET_SIGNATURES);

            for (Signature signature : packageInfo.signatures) {

                MessageDigest messageDigest = MessageDigest.getInstance("SHA");

                messageDigest.update(signature.toByteArray());

                LogUtil.showLog("Facebook-KeyHash:" + Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));

            }

        } catch (NoSuchAlgorithmException e) {
            LogUtil.showLog("Facebook-init-NoSuchAlgorithmException:" + e.getMessage());

            PopApi.getInstance().reportCrash(context, LogUtil.getAppChannel(context)
                    , new StringBuffer("Facebook-init-NoSuchAlgorithmException:" + e.getMessage())
                    , "FB");

        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.showLog("Facebook-init-NameNotFoundException:" + e.getMessage());

            PopApi.getInstance().reportCrash(context, LogUtil.getAppChannel(context)
                    , new StringBuffer("Facebook-init-NameNotFoundException:" + e.getMessage())
                    ,"FB");
        }

        // This setup runs even when the key-hash step failed, since both catches fall through to
        // it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();

                LogUtil.showLog("facebook-LoginManager-onSuccess-uid:" + accessToken.getUserId());

                // The access token itself is not passed on: a Graph "me" request fetches id, name,
                // token_for_business and email, and the business token becomes the login id.
                com.facebook.GraphRequest request = com.facebook.GraphRequest.newMeRequest(accessToken,
                        new com.facebook.GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                                LogUtil.showLog("Facebook-GraphRequest-onCompleted-response:" + response);

                                JSONObject object = response.getJSONObject();
                                // A response without a JSON body counts as a failed login and is
                                // reported to the listener if one is set.
                                if (object == null) {
                                    if (null != loginListener) loginListener.onLoginFailed("facebook login fail:" + response);
                                    return;
                                }

                                String businessToken = object.optString("token_for_business");

                                String email = object.optString("email");

                                LogUtil.showLog("Facebook-GraphRequest-onCompleted-businessToken:" + businessToken);

                                if(null!=loginListener){
                                    // This path always passes 0 as the last argument to
                                    // loginOtherPlat, whereas login's cached-token path forwards
                                    // the caller's flag.
                                    PopApi.getInstance().loginOtherPlat(context,12,businessToken,email,0,loginListener);
                                }

                            }
                        });

                Bundle bundle = new Bundle();
                bundle.putString("fields", "id,name,token_for_business,email");
                request.setParameters(bundle);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                LogUtil.showLog("facebookLogin-onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                LogUtil.showLog("facebookLogin-onError-exception:" + exception);
                // A login error shows a toast, reports a crash with tag "FB" and resets
                // ClickThrottle; a cancel only logs.
                ToastUtil.show(context, "facebook login fail:" + exception);

                PopApi.getInstance().reportCrash(context, LogUtil.getAppChannel(context)
                        , new StringBuffer("Facebook-login-onError:" + exception)
                        ,"FB");

                ClickThrottle.reset();
            }
        });

        // The cast requires init to receive an Activity; any other Context throws
        // ClassCastException here.
        shareDialog = new ShareDialog((Activity) context);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtil.showLog("facebookShare-onSuccess-result:" + result.getPostId());

                // Only a photo share notifies the listener of success, while every successful
                // share, link or photo, then claims the "share" social reward.
                if(null!=shareListener && sharePhotoPending){

                    shareListener.onSuccess("sharephoto");

                    sharePhotoPending = false;

                }

                //领取分享奖励
                PopApi.getInstance().claimSocialReward(context, "share", null);

            }

            @Override
            public void onCancel() {
                LogUtil.showLog("facebookShare-onCancel");

                if(null!=shareListener){
                    shareListener.onFailed("share","facebook share cancel");
                }

            }

            @Override
            public void onError(FacebookException e) {
                LogUtil.showLog("facebookShare-onError-error:" + e.getMessage());

                // Errors are reported to PopApi.reportCrash only when a share listener is set.
                if(null!=shareListener){
                    shareListener.onFailed("share",e.getMessage());

                    PopApi.getInstance().reportCrash(context, LogUtil.getAppChannel(context)
                            , new StringBuffer("Facebook-share-error:" + e.getMessage())
                            ,"FB");
                }
            }
        });
    }//init

    /**
     * facebook 的login
     *
     * @param logout
     * @param loginListener
     */
    public static void login(final Context context, int logout, int flag, LoginListener loginListener) {

        LogUtil.showLog("FaceBook-login-LoginListener:" + loginListener);

        // Stored first so that the callback from init, which fires after logInWithReadPermissions
        // completes, reports to this listener.
        FacebookHelper.loginListener = loginListener;

        // A logout value of 1 clears the cached token and profile, forcing the full login flow
        // below; any other value reuses a cached token if one exists.
        if (logout == 1) {
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        LogUtil.showLog("FaceBook-login-accessToken:" + accessToken);

        if (accessToken == null) {
            LogUtil.showLog("FaceBook-login--accessToken == null");
            // getLoginManager caches LoginManager.getInstance, so the audience and behavior set
            // here apply to the same singleton used for the login call; its result arrives in
            // init's callback, not here.
            LoginManager manager = getLoginManager();
            manager.setDefaultAudience(LoginConfig.getDefaultAudience());
            manager.setLoginBehavior(LoginConfig.getLoginBehavior());
            // With a null context nothing starts and the listener is never called.
            if (context != null)
                LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("email"));
        } else {

            String uid = accessToken.getUserId();
            LogUtil.showLog("facebook-uid:" + uid);

            int popGameId = PrefsUtil
                    .getInt(context,"popgameId");

            // When the "popgameId" preference is 25, the Facebook user id is sent as the login id
            // with an empty email and no Graph request; any other value takes the business-token
            // path.
            if(popGameId == 25){
                if(null!=loginListener){
                    PopApi.getInstance().loginOtherPlat(context,12,uid,"",0,loginListener);
                }

            }else {

                com.facebook.GraphRequest request = com.facebook.GraphRequest.newMeRequest(accessToken,
                        new com.facebook.GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                                LogUtil.showLog("Facebook-GraphRequest-onCompleted-response:" + response);

                                JSONObject object = response.getJSONObject();
                                if (object == null) {
                                    if (null != loginListener) loginListener.onLoginFailed("facebook login fail:" + response);
                                    return;
                                }

                                String businessToken = object.optString("token_for_business");

                                LogUtil.showLog("Facebook-GraphRequest-onCompleted-businessToken:" + businessToken);

                                String email = object.optString("email");

                                // Unlike the callback in init, this call has no null check on
                                // loginListener and forwards the caller's flag.
                                PopApi.getInstance().loginOtherPlat(context, 12, businessToken, email, flag, loginListener);

                            }
                        });

                Bundle bundle = new Bundle();
                bundle.putString("fields", "id,name,token_for_business,email");
                request.setParameters(bundle);
                request.executeAsync();
            }

        }// else
    }

    /**
     * facebook 分享图片
     *
     */
    public static void sharePhoto(Bitmap image, FacebookListener listener) {
        LogUtil.showLog("openFacebookSharePhoto-----image:" + image);

        // The pending flag is set before canShow is checked, so it stays set even when no dialog
        // appears; this runs on the caller's thread, unlike shareLink.
        shareListener = listener;
        sharePhotoPending = true;

        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();

            SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            FacebookHelper.shareDialog.show(photoContent);
        }
    }

    /**
     * Lazily caches the LoginManager singleton, so configuring the returned object also configures
     * the instance that login uses directly.
     */
    static LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }

        return loginManager;
    }

    /**
     * Fixed defaults applied before each fresh login: FRIENDS as the default audience and
     * NATIVE_WITH_FALLBACK as the login behavior.
     */
    static class LoginConfig {
        private static List<String> readPermissions = Collections.emptyList();
        private static DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
        private static LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;


        public static DefaultAudience getDefaultAudience() {
            return defaultAudience;
        }

        public static LoginBehavior getLoginBehavior() {
            return loginBehavior;
        }

    }
}

package com.sdk.kochava;

import app.pop.PopApi;
import app.util.LogUtil;
import app.util.PrefsUtil;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;

import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class KochavaHelper {
	
	public static String getDeviceId() {
		String myKochavaDeviceId = Tracker.getDeviceId();
		LogUtil.showLog("Kochava-myKochavaDeviceId:" + myKochavaDeviceId);
		return myKochavaDeviceId;
	}

	/**
	 * Stores the tracker's current attribution only when it is non-empty. saveAttributionData
	 * applies the other rules.
	 */
	public static void handleAttribution(Context paramContext)
	{
		String attribution = Tracker.getAttribution();
		LogUtil.showLog("Kochava-attribution:" + attribution);

		if (!attribution.isEmpty()) {
			saveAttributionData(paramContext,attribution);
		}
	}

	public static void trackGooglePlayPurchase(Context paramContext, float price, String receipt, String signature) {
		LogUtil.showLog("Kochava-onGooglePlayPurchaseResult");
		// Currency is read from the stored preference rather than passed in, so whatever value was
		// last saved is sent.
		String currency = PrefsUtil.getString(paramContext, "currency");
		Tracker.sendEvent(new Tracker.Event(6).setGooglePlayReceipt(receipt, signature).setPrice(price).setCurrency(currency).setName("in app purchase"));
		PopApi.getInstance().reportSourceEvent(paramContext,"Purchase");
	}

	public static void trackAchievement(Context paramContext, String paramString){
		LogUtil.showLog("Kochava-achievement:" + paramString);
		String user_id = PrefsUtil.getString(paramContext, "game_account");
		Tracker.sendEvent(new Tracker.Event(1).setUserId(user_id).setDescription(paramString));
		PopApi.getInstance().reportSourceEvent(paramContext,"Achievement");
	}

	public static void trackPurchase(Context paramContext,String paramString1,float paramFloat,String paramString2) {
		LogUtil.showLog("Kochava-purchase");
		String user_id = PrefsUtil.getString(paramContext, "game_account");
		String currency = PrefsUtil.getString(paramContext, "currency");
		Tracker.sendEvent(new Tracker.Event(6).setName(paramString1).setUserId(user_id).setCurrency(currency).setPrice(paramFloat).setOrderId(paramString2));
		PopApi.getInstance().reportSourceEvent(paramContext,"Purchase");
	}

	public static void trackCustomEvent(Context paramContext, String paramString1,String paramString2) {
		LogUtil.showLog("Kochava-CustomEvents:" + paramString1);
		// The event name is also used as the custom key and as the source event reported to
		// PopApi.
		Tracker.sendEvent(new Tracker.Event(paramString1).addCustom(paramString1,paramString2).setName(paramString1));
		PopApi.getInstance().reportSourceEvent(paramContext,paramString1);
	}

	public static void configure(Context paramContext,String paramString) {
		final Context context = paramContext;
		// Every attribution update goes to saveAttributionData. Once a value other than empty or
		// "popsdkfail" is stored, that method ignores the update.
		Tracker.configure(new Tracker.Configuration(context).setAppGuid(paramString).setLogLevel(5).setAttributionUpdateListener(new AttributionUpdateListener() {

			@Override
			public void onAttributionUpdated(@NonNull String attribution) {
				LogUtil.showLog("Kochava-init-onAttributionReceived:" + attribution);
				saveAttributionData(context,attribution);
			}
		}));
	}

	public static void trackRegistration(Context paramContext,String paramString1,String paramString2) {
		LogUtil.showLog("Kochava-registrationComplete");
		String user_id = PrefsUtil.getString(paramContext, "game_account");
		Tracker.sendEvent(new Tracker.Event(8).setName(paramString1).setUserId(user_id).setRegistrationMethod(paramString2));
		PopApi.getInstance().reportSourceEvent(paramContext,"Registration Complete");
	}

	public static void trackLevelComplete(Context paramContext,String paramString){
		LogUtil.showLog("Kochava-levelComplete"+paramString);
		String user_id = PrefsUtil.getString(paramContext, "game_account");
		Tracker.sendEvent(new Tracker.Event(5).setUserId(user_id).setLevel(paramString));
		PopApi.getInstance().reportSourceEvent(paramContext,"Level Complete");
	}

	/**
	 * Returns true only when this call stores the attribution. Empty input, a payload whose
	 * "attribution" is "false", an already stored value, or any JSON error all return false.
	 */
	public static boolean saveAttributionData(Context context,String paramString) {
		try {
			if (!"".equals(paramString)) {
				

				JSONObject localJSONObject1 = new JSONObject(paramString);
				LogUtil.showLog("Kochava-putSDKServerData-onAttributionReceived2:" + paramString);
				if ((null != localJSONObject1.optString("attribution")) && ("false".equals(localJSONObject1.optString("attribution").toString()))) {
					LogUtil.showLog("Kochava-putSDKServerData-onAttributionReceived3:" + localJSONObject1.get("attribution").toString());
					return false;
				}
				String localString1 = PrefsUtil.getString(context,"kochavaAttributionData");
				LogUtil.showLog("Kochava-putSDKServerData-kochavaAttributionData:"+localString1);
				// Only an empty slot or the "popsdkfail" marker is overwritten, so install
				// reporting and the Activate and SessionBegin events run once per stored
				// attribution.
				if (("".equals(localString1)) || ("popsdkfail".equals(localString1))) {
					
					PrefsUtil.putString(context, "kochavaAttributionData", paramString);
					
					String localString2 = LogUtil.getDeviceInfo(context);
					PopApi.getInstance().reportCrash(context, localString2, new StringBuffer(paramString), "kochava");

					// install and its meta are parsed again from their string form. If either is
					// missing, origination_ip stays empty.
					String str1 = localJSONObject1.optString("install", "{}");
					String str2 = new JSONObject(str1).optString("meta", "{}");
					String originationIp = new JSONObject(str2).optString("origination_ip");
					// This is cleared first so an older user agent never survives when none can be
					// read below.
					PrefsUtil.putString(context,"kochava_device_ua","");
					// WebSettings.getDefaultUserAgent exists only from API 17.
					if(Build.VERSION.SDK_INT > 16){
						if (context != null) {
							PrefsUtil.putString(context,"kochava_device_ua",WebSettings.getDefaultUserAgent(context));
						}
					}
					PrefsUtil.putString(context, "kochava_ip_address", localJSONObject1.optString("ip_address"));
					PrefsUtil.putString(context, "kochava_network", localJSONObject1.optString("network"));
					PrefsUtil.putString(context, "kochava_campaign_id", localJSONObject1.optString("campaign_id"));
					PrefsUtil.putString(context, "kochava_campaign",localJSONObject1.optString("campaign"));
					PrefsUtil.putString(context,"kochava_tracker", localJSONObject1.optString("tracker"));
					PrefsUtil.putString(context,"kochava_tracker_id", localJSONObject1.optString("tracker_id"));
					PrefsUtil.putString(context,"kochava_site_id", localJSONObject1.optString("site_id"));
					PrefsUtil.putString(context, "kochava_creative_id", localJSONObject1.optString("creative_id"));
					PrefsUtil.putString(context, "kochava_country", localJSONObject1.optString("country"));
					PrefsUtil.putString(context, "kochava_device_ver", localJSONObject1.optString("device_ver"));
					PrefsUtil.putString(context, "kochava_origination_ip", originationIp);

					PopApi.getInstance().reportSourceEvent(context, "install");
					KochavaHelper.trackCustomEvent(context, "Activate", "");
					KochavaHelper.trackCustomEvent(context, "SessionBegin", "");
					return true;
				}
			}else{
				LogUtil.showLog("Kochava-putSDKServerData-other:" + paramString);
				return false;
			}
		} catch (JSONException localJSONException) {
			LogUtil.showLog("Kochava-putSDKServerData-exception:" + localJSONException.getMessage());
		}
		return false;
	}

	public static void trackView(Context paramContext, String paramString) {
		LogUtil.showLog("Kochava-view()");
		String user_id = PrefsUtil.getString(paramContext, "game_account");
		Tracker.sendEvent(new Tracker.Event(11).setName(paramString).setUserId(user_id));
		PopApi.getInstance().reportSourceEvent(paramContext,"View");
	}
	
}

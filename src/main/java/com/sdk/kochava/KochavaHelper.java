/*
 * Wraps the Kochava Tracker SDK for the game SDK: it configures the tracker, sends typed and
 * custom events, and stores install attribution. Each track method reads the user id or currency
 * from PrefsUtil, sends one Tracker event, then reports a matching source label through PopApi.
 * Attribution arrives either from the listener set in configure or from handleAttribution, and
 * both paths go through saveAttributionData. That method saves the JSON and its fields only while
 * the "kochavaAttributionData" preference is empty or "popsdkfail".
 */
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
	
	/**
	 * Returns the tracker's device id unchanged, logging it first.
	 */
	public static String getDeviceId() {
		String myKochavaDeviceId = Tracker.getDeviceId();
		LogUtil.showLog("Kochava-myKochavaDeviceId:" + myKochavaDeviceId);
		return myKochavaDeviceId;
	}

	/**
	 * Pulls the tracker's current attribution on demand. An empty string is skipped here, and
	 * saveAttributionData decides whether anything is kept.
	 */
	public static void handleAttribution(Context context)
	{
		String attribution = Tracker.getAttribution();
		LogUtil.showLog("Kochava-attribution:" + attribution);

		if (!attribution.isEmpty()) {
			saveAttributionData(context,attribution);
		}
	}

	/**
	 * Sends the purchase with the Play receipt and signature so the tracker can check it. Currency
	 * comes from the "currency" preference rather than from the caller.
	 */
	public static void trackGooglePlayPurchase(Context context, float price, String receipt, String signature) {
		LogUtil.showLog("Kochava-onGooglePlayPurchaseResult");
		String currency = PrefsUtil.getString(context, "currency");
		Tracker.sendEvent(new Tracker.Event(6).setGooglePlayReceipt(receipt, signature).setPrice(price).setCurrency(currency).setName("in app purchase"));
		PopApi.getInstance().reportSourceEvent(context,"Purchase");
	}

	public static void trackAchievement(Context context, String achievement){
		LogUtil.showLog("Kochava-achievement:" + achievement);
		String user_id = PrefsUtil.getString(context, "game_account");
		Tracker.sendEvent(new Tracker.Event(1).setUserId(user_id).setDescription(achievement));
		PopApi.getInstance().reportSourceEvent(context,"Achievement");
	}

	/**
	 * Same event type as trackGooglePlayPurchase but with no receipt; it adds the caller's name
	 * and order id plus the stored "game_account" user id.
	 */
	public static void trackPurchase(Context context,String name,float price,String orderId) {
		LogUtil.showLog("Kochava-purchase");
		String user_id = PrefsUtil.getString(context, "game_account");
		String currency = PrefsUtil.getString(context, "currency");
		Tracker.sendEvent(new Tracker.Event(6).setName(name).setUserId(user_id).setCurrency(currency).setPrice(price).setOrderId(orderId));
		PopApi.getInstance().reportSourceEvent(context,"Purchase");
	}

	/**
	 * The one eventName serves as the event's type, its name, the key of the single custom value
	 * and the PopApi source label. So trackCustomEvent(ctx, "Activate", "") sends an "Activate"
	 * event holding {Activate: ""}.
	 */
	public static void trackCustomEvent(Context context, String eventName,String value) {
		LogUtil.showLog("Kochava-CustomEvents:" + eventName);
		Tracker.sendEvent(new Tracker.Event(eventName).addCustom(eventName,value).setName(eventName));
		PopApi.getInstance().reportSourceEvent(context,eventName);
	}

	/**
	 * The listener keeps the passed context and hands every attribution update to
	 * saveAttributionData.
	 */
	public static void configure(final Context context,String appGuid) {
		Tracker.configure(new Tracker.Configuration(context).setAppGuid(appGuid).setLogLevel(5).setAttributionUpdateListener(new AttributionUpdateListener() {

			@Override
			public void onAttributionUpdated(@NonNull String attribution) {
				LogUtil.showLog("Kochava-init-onAttributionReceived:" + attribution);
				saveAttributionData(context,attribution);
			}
		}));
	}

	public static void trackRegistration(Context context,String name,String registrationMethod) {
		LogUtil.showLog("Kochava-registrationComplete");
		String user_id = PrefsUtil.getString(context, "game_account");
		Tracker.sendEvent(new Tracker.Event(8).setName(name).setUserId(user_id).setRegistrationMethod(registrationMethod));
		PopApi.getInstance().reportSourceEvent(context,"Registration Complete");
	}

	public static void trackLevelComplete(Context context,String level){
		LogUtil.showLog("Kochava-levelComplete"+level);
		String user_id = PrefsUtil.getString(context, "game_account");
		Tracker.sendEvent(new Tracker.Event(5).setUserId(user_id).setLevel(level));
		PopApi.getInstance().reportSourceEvent(context,"Level Complete");
	}

	/**
	 * Returns true only on the call that first stores attribution. For example, with the stored
	 * value "popsdkfail", the input {"network":"n1"} is saved, its fields are copied, install is
	 * reported and true is returned. A later call finds a stored value and returns false. Empty
	 * input, unparsable JSON and "attribution":"false" also return false and store nothing, which
	 * leaves a later retry possible.
	 */
	public static boolean saveAttributionData(Context context,String attribution) {
		try {
			if (!"".equals(attribution)) {
				

				JSONObject attributionJson = new JSONObject(attribution);
				LogUtil.showLog("Kochava-putSDKServerData-onAttributionReceived2:" + attribution);
				// optString yields a string for a missing key, so only an explicit
				// "attribution":"false" payload is rejected here.
				if ((null != attributionJson.optString("attribution")) && ("false".equals(attributionJson.optString("attribution")))) {
					LogUtil.showLog("Kochava-putSDKServerData-onAttributionReceived3:" + attributionJson.get("attribution").toString());
					return false;
				}
				String storedAttribution = PrefsUtil.getString(context,"kochavaAttributionData");
				LogUtil.showLog("Kochava-putSDKServerData-kochavaAttributionData:"+storedAttribution);
				// Attribution that is already stored blocks any overwrite. "popsdkfail" counts as
				// not stored.
				if (("".equals(storedAttribution)) || ("popsdkfail".equals(storedAttribution))) {
					
					PrefsUtil.putString(context, "kochavaAttributionData", attribution);
					
					String deviceInfo = LogUtil.getDeviceInfo(context);
					// The raw attribution JSON goes to the server through the crash-report call,
					// tagged "kochava", along with the device info.
					PopApi.getInstance().reportCrash(context, deviceInfo, new StringBuffer(attribution), "kochava");

					// install and its meta are parsed again from their string form. If either is
					// missing, origination_ip stays empty.
					String install = attributionJson.optString("install", "{}");
					String meta = new JSONObject(install).optString("meta", "{}");
					String originationIp = new JSONObject(meta).optString("origination_ip");
					// The user agent is cleared first so that no old value stays behind when the
					// API level check or the null context check skips the write below.
					PrefsUtil.putString(context,"kochava_device_ua","");
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
						if (context != null) {
							PrefsUtil.putString(context,"kochava_device_ua",WebSettings.getDefaultUserAgent(context));
						}
					}
					// optString writes an empty string for each key the payload lacks.
					PrefsUtil.putString(context, "kochava_ip_address", attributionJson.optString("ip_address"));
					PrefsUtil.putString(context, "kochava_network", attributionJson.optString("network"));
					PrefsUtil.putString(context, "kochava_campaign_id", attributionJson.optString("campaign_id"));
					PrefsUtil.putString(context, "kochava_campaign",attributionJson.optString("campaign"));
					PrefsUtil.putString(context,"kochava_tracker", attributionJson.optString("tracker"));
					PrefsUtil.putString(context,"kochava_tracker_id", attributionJson.optString("tracker_id"));
					PrefsUtil.putString(context,"kochava_site_id", attributionJson.optString("site_id"));
					PrefsUtil.putString(context, "kochava_creative_id", attributionJson.optString("creative_id"));
					PrefsUtil.putString(context, "kochava_country", attributionJson.optString("country"));
					PrefsUtil.putString(context, "kochava_device_ver", attributionJson.optString("device_ver"));
					PrefsUtil.putString(context, "kochava_origination_ip", originationIp);

					// These follow-up reports run only once, right after the first successful
					// store.
					PopApi.getInstance().reportSourceEvent(context, "install");
					KochavaHelper.trackCustomEvent(context, "Activate", "");
					KochavaHelper.trackCustomEvent(context, "SessionBegin", "");
					return true;
				}
			}else{
				LogUtil.showLog("Kochava-putSDKServerData-other:" + attribution);
				return false;
			}
		} catch (JSONException e) {
			LogUtil.showLog("Kochava-putSDKServerData-exception:" + e.getMessage());
		}
		// Reached after a JSONException or when attribution was already stored.
		return false;
	}

	public static void trackView(Context context, String name) {
		LogUtil.showLog("Kochava-view()");
		String user_id = PrefsUtil.getString(context, "game_account");
		Tracker.sendEvent(new Tracker.Event(11).setName(name).setUserId(user_id));
		PopApi.getInstance().reportSourceEvent(context,"View");
	}
	
}

/*
 * Collects small helpers: logging under one tag, string and email checks, JSON array parsing, a
 * query-style report string built from stored preferences, and forwarding of role, online and
 * purchase reports to PopApi. The report string reads ids, role and language that other SDK code
 * stored, so it holds zeros or empty values until those are written.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pop.PopApi;
import com.sdk.integratedinterface.PopIntegratedInterfaceActivity;
import com.sdk.listener.PopIntergratedListener;

public class LogUtil {

	private static final String TAG = "ACMEDEVSDK";

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static void showLog(String msg) {
		// Concatenating with "" turns a null message into the text null rather than passing null
		// to Log.
		Log.i(TAG, "" + msg);
	}

	public static boolean isEmpty(String str) {
		// A string of only whitespace counts as empty.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * A JSON array of objects as a list of maps; null when the text is not such an array.
	 */
	public static List<Map<String, Object>> parseList(String json) {
		if (isEmpty(json)) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(json);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < array.length(); i++) {
				// Any element that is not an object throws here and the whole result becomes null,
				// while "[]" gives an empty list.
				JSONObject obj = array.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				Iterator<String> keys = obj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Values stay as org.json types, so nested values remain JSONObject or
					// JSONArray.
					map.put(key, obj.get(key));
				}
				list.add(map);
			}
			return list;
		} catch (JSONException e) {
			showLog("parseList-e:" + e.getMessage());
			return null;
		}
	}

	/**
	 * The game, account, role and device a report comes from.
	 */
	public static String getReportInfo(Context context) {
		// With ids 11 and 22 stored the string starts game_id=11&app_id=22&, and a missing key
		// adds 0 or an empty value.
		return "game_id=" + PrefsUtil.getInt(context, "popgameId")
				+ "&app_id=" + PrefsUtil.getInt(context, "popappId")
				+ "&server_id=" + PrefsUtil.getString(context, "userOnlineServerId")
				+ "&role_id=" + PrefsUtil.getString(context, "userOnlineRoleId")
				+ "&game_account=" + PrefsUtil.getString(context, "game_account")
				+ "&lang=" + PrefsUtil.getString(context, "popsdklang")
				+ "&device=" + Build.MANUFACTURER + " " + Build.MODEL
				+ "&os=Android " + Build.VERSION.RELEASE;
	}

	public static String getAppChannel(Context context) {
		return getReportInfo(context);
	}

	public static String getSdkInfo(Context context) {
		return getReportInfo(context);
	}

	public static String getDeviceInfo(Context context) {
		return getReportInfo(context);
	}

	/**
	 * Reports the role, then reloads the news and tells the pop listener how many are unread.
	 */
	public static void reportRoleInfo(final Context context, String serverId, String roleId,
			PopIntergratedListener listener) {
		// The role report goes out first, and updateTipState is reached only through the callback
		// given to loadNews.
		PopApi.getInstance().reportRoleInfo(context, serverId, roleId);
		// sdkGetRoleInfo has just made this listener the pop listener, which updateTipState tells
		PopApi.getInstance().loadNews(context, new Runnable() {
			@Override
			public void run() {
				PopIntegratedInterfaceActivity.updateTipState(context);
			}
		});
	}

	public static void reportOnline(Context context, String serverId, String roleId, PopIntergratedListener listener) {
		PopApi.getInstance().reportUserOnline(context, serverId, roleId);
	}

	public static void logPurchaseEvent(Context context, String productId, String price) {
		PopApi.getInstance().reportPurchase(context, productId, price);
	}
}

/*
 * Each public method builds a form from baseParams (game, app, language, account, server, role,
 * device) plus its own fields and sends it through send, which always creates the HttpTask on the
 * main thread. It handles the JSON answer in a callback, mostly by storing fields in PrefsUtil for
 * other screens to read. A successful login stores the account and token and closes every dialog
 * and activity registered on the singleton. Purchases go into the SQLite tables initpay and pay
 * before being sent; a pay row is deleted only once pay/verify succeeds, so initSdk resends
 * unconfirmed ones.
 */
package app.pop;

import a.b.paymentwall.PaymentWallHelper;
import app.facebook.FacebookEventLogger;
import app.util.DatabaseHelper;
import app.util.HashUtils;
import app.util.HttpTask;
import app.util.LoadingDialog;
import app.util.LogUtil;
import app.util.PrefsUtil;
import app.util.SdkResources;
import app.util.ToastUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.sdk.api.SDKApi;
import com.sdk.bean.AccountSession;
import com.sdk.google.GoogleLoginActivityApi;
import com.sdk.google.GooglePayHelper;
import com.sdk.kochava.KochavaHelper;
import com.sdk.listener.FacebookListener;
import com.sdk.listener.LoginListener;
import com.sdk.listener.PopIntergratedListener;
import com.sdk.login.LoginDialogActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The platform client: every call to the game platform's server goes through here, over HttpTask.
 * Answers are JSON {"code":0,"msg":"..","data":{..}}; code 0 is success, 1 a bad account, 2 a bad
 * password, 3 a bad mail code, 4 not allowed, 5 already done. HttpTask answers "fail" on network
 * errors and delivers every answer on the main thread.
 */
public class PopApi {

	/**
	 * Created lazily by getInstance. The dialog and activity lists live on it, while sandbox and
	 * both listeners are static fields shared by every caller.
	 */
	private static PopApi instance;
	/**
	 * Read on every request to choose the base URL, and by payWith to choose Paymentwall's test
	 * flow. False until setSandbox changes it.
	 */
	private static boolean sandbox = false;
	private static FacebookListener facebookListener;
	private static PopIntergratedListener popListener;

	// The login screens and dialogs open now; a login success closes them all.
	private final List<Dialog> dialogs = new ArrayList<Dialog>();
	private final List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Called by createOrder only after the server returned a non-empty order id and its initpay
	 * row was inserted.
	 */
	private interface OrderCallback {
		void onOrder(String orderId);
	}

	/**
	 * synchronized so two threads asking at once get one instance, and therefore one pair of
	 * lists.
	 */
	public static synchronized PopApi getInstance() {
		if (instance == null) {
			instance = new PopApi();
		}
		return instance;
	}

	public static boolean isSandbox() {
		return sandbox;
	}

	public static void setSandbox(boolean isSandbox) {
		sandbox = isSandbox;
	}

	public static void setFacebookListener(FacebookListener listener) {
		facebookListener = listener;
	}

	public static void setPopListener(PopIntergratedListener listener) {
		popListener = listener;
	}

	public static PopIntergratedListener getPopListener() {
		return popListener;
	}

	/**
	 * Returns the live list, not a copy: callers add to it, and dismissDialogs empties it.
	 */
	public List<Dialog> getDialogs() {
		return dialogs;
	}

	public List<Activity> getActivities() {
		return activities;
	}

	/**
	 * Closes every dialog and login screen registered in getDialogs()/getActivities().
	 */
	public static void dismissDialogs() {
		PopApi api = getInstance();
		// Iterating over a copy keeps the loop valid even if a dismiss or finish changes the list
		// meanwhile.
		for (Dialog dialog : new ArrayList<Dialog>(api.dialogs)) {
			if (dialog.isShowing()) dialog.dismiss();
		}
		// The list is cleared after the loop, so entries that were already closed are dropped as
		// well.
		api.dialogs.clear();
		for (Activity activity : new ArrayList<Activity>(api.activities)) {
			if (!activity.isFinishing()) activity.finish();
		}
		api.activities.clear();
	}

	/**************************Transport*********************************/

	// The system properties point the client at a local stand-in (tests, the example).
	private static String baseUrl() {
		// The properties are read on each call, so a change to them or to sandbox applies from the
		// next request.
		if (sandbox) {
			return System.getProperty("popsdk.sandbox.api", "https://sandbox-api.game-sdk.example/");
		}
		return System.getProperty("popsdk.api", "https://api.game-sdk.example/");
	}

	// HttpTask answers through a Handler of the thread that creates it, so it is always created on
	// the main thread (crash reports and Kochava callbacks may come from other threads).
	private void send(final Context context, final int method, final String path,
					  final Map<String, Object> params, final HttpTask.HttpCallback callback) {
		// Off the main thread, the same call is reposted to the main looper and the second pass
		// takes the other branch. For example, a crash report from a worker thread reaches
		// HttpTask one main-loop turn later.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					send(context, method, path, params, callback);
				}
			});
			return;
		}
		new HttpTask().setup(context, method, baseUrl(), path, params, false, callback);
	}

	/**
	 * Every form request uses method code 1; get passes 0 with no params map.
	 */
	private void post(Context context, String path, Map<String, Object> params, HttpTask.HttpCallback callback) {
		send(context, 1, path, params, callback);
	}

	// GET: HttpTask sends no form, so the values go into the query.
	private void get(Context context, String path, HttpTask.HttpCallback callback, String... keyValues) {
		// Only game_id and lang from the stored settings are added, not the rest of baseParams.
		// With game id 7 and language en, get(ctx, "pay/channels", cb, "country", "US") builds
		// "pay/channels?game_id=7&lang=en&country=US".
		StringBuilder sb = new StringBuilder(path).append("?game_id=").append(PrefsUtil.getInt(context, "popgameId"))
				.append("&lang=").append(encode(PrefsUtil.getString(context, "popsdklang")));
		// Arguments are read as key/value pairs, and a trailing key without a value is skipped.
		// Values are URL-encoded, keys are not.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			sb.append('&').append(keyValues[i]).append('=').append(encode(keyValues[i + 1]));
		}
		send(context, 0, sb.toString(), null, callback);
	}

	private static String encode(String value) {
		try {
			// A null becomes the empty string, so a missing value is sent as "key=". UTF-8 is
			// always available in Java, so the empty-string fallback in the catch is not expected
			// to run.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	// The game, app, account, server, role and device every POST carries.
	private Map<String, Object> baseParams(Context context) {
		// A fresh map on each call lets callers add or override keys without affecting other
		// requests.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("game_id", PrefsUtil.getInt(context, "popgameId"));
		params.put("app_id", PrefsUtil.getInt(context, "popappId"));
		params.put("lang", PrefsUtil.getString(context, "popsdklang"));
		params.put("game_account", PrefsUtil.getString(context, "game_account"));
		params.put("server_id", PrefsUtil.getString(context, "userOnlineServerId"));
		params.put("role_id", PrefsUtil.getString(context, "userOnlineRoleId"));
		params.put("device_id", deviceId(context));
		return params;
	}

	private static String deviceId(Context context) {
		// The fallback order is ANDROID_ID, then the stored popDeviceId, then a new random UUID.
		// The UUID is saved, so later calls return the same id.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (LogUtil.isEmpty(id)) {
			id = PrefsUtil.getString(context, "popDeviceId");
			if (LogUtil.isEmpty(id)) {
				id = UUID.randomUUID().toString();
				PrefsUtil.put(context, "popDeviceId", id);
			}
		}
		return id;
	}

	private static JSONObject parse(String res) {
		// Text that is not a JSON object, such as HttpTask's "fail", yields null. okData and
		// failMessage treat that null as a network failure.
		try {
			return new JSONObject(res);
		} catch (Exception e) {
			return null;
		}
	}

	// The answer's data when the server said yes, else null.
	private static JSONObject okData(JSONObject answer) {
		// A missing code counts as -1, so only an explicit 0 passes. A success without data
		// returns an empty object, so callers tell success from failure by null alone.
		if (answer == null || answer.optInt("code", -1) != 0) return null;
		JSONObject data = answer.optJSONObject("data");
		return data == null ? new JSONObject() : data;
	}

	// The SDK's own message for a failed answer: network, email, password, mail code or request.
	private static String failMessage(Context context, JSONObject answer) {
		if (answer == null) return SdkResources.getMessage(context, 1, true);
		// Codes 1, 2 and 3 get their own messages; code 4, code 5 and anything else share message
		// 5. For example {"code":2} yields getMessage(context, 3, true).
		switch (answer.optInt("code")) {
			case 1:
				return SdkResources.getMessage(context, 2, true);
			case 2:
				return SdkResources.getMessage(context, 3, true);
			case 3:
				return SdkResources.getMessage(context, 12, true);
			default:
				return SdkResources.getMessage(context, 5, true);
		}
	}

	/**************************Session*********************************/

	/**
	 * Loads the platform's init data (country, ads, videos), the news and the carousel, and sends
	 * again the purchases the server has not confirmed yet.
	 */
	public void initSdk(final Context context) {
		// The init, news and carousel requests are independent and may be answered in any order.
		// resendPayments reads the pay table right away, on the calling thread, before any answer
		// arrives.
		Map<String, Object> params = baseParams(context);
		params.put("device_country", Locale.getDefault().getCountry());
		post(context, "sdk/init", params, new HttpTask.HttpCallback() {
			@Override
			public void onResponse(String res) {
				LogUtil.showLog("PopApi-initSdk:" + res);
				JSONObject data = okData(parse(res));
				// On failure nothing is written, so values stored by an earlier init stay in
				// place.
				if (data == null) return;
				PrefsUtil.put(context, "popcountry", data.optString("country"));
				PrefsUtil.put(context, "newcountry", data.optString("new_country"));
				PrefsUtil.put(context, "newpopcountryen", data.optString("new_country_en"));
				JSONArray ads = data.optJSONArray("ads");
				// A missing array is stored as an empty string, which replaces any earlier list.
				PrefsUtil.put(context, "adpopupList", ads == null ? "" : ads.toString());
				JSONArray videos = data.optJSONArray("videos");
				PrefsUtil.put(context, "videoAll", videos == null ? "" : videos.toString());
				PrefsUtil.put(context, "videoNum", data.optInt("video_num"));
			}
		});
		loadNews(context);
		loadCarousel(context);
		resendPayments(context);
	}

	public void showLoginDialog(Context context, LoginListener listener) {
		LoginDialogActivity.setLoginListener(listener);
		Intent intent = new Intent(context, LoginDialogActivity.class);
		intent.putExtra("bindPoPLogin", "0");
		// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
		// an Activity.
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Logs in with the stored account, or as the device's guest when none is stored.
	 */
	public void autoLogin(Context context, LoginListener listener) {
		String account = PrefsUtil.getString(context, "popusername");
		String password = PrefsUtil.getString(context, "popuserpwd");
		// Both stored values must be non-empty. Otherwise the guest login is used, which passes no
		// credentials to store.
		if (!LogUtil.isEmpty(account) && !LogUtil.isEmpty(password)) {
			Map<String, Object> params = baseParams(context);
			params.put("account", account);
			params.put("password", password);
			// type 1 and bind 0 are the same values loginWithAccount uses for a plain login.
			params.put("type", 1);
			params.put("bind", 0);
			login(context, "user/login", params, account, password, AccountSession.LoginType.AUTOLOGIN, listener);
		} else {
			login(context, "user/guest", baseParams(context), null, null, AccountSession.LoginType.AUTOLOGIN, listener);
		}
	}

	/**
	 * @param type 1 login, 2 register
	 * @param bind 1 binds the current (guest) account to this email and password
	 */
	public void loginWithAccount(Context context, String account, String password, int type, int bind, LoginListener listener) {
		Map<String, Object> params = baseParams(context);
		params.put("account", account);
		params.put("password", password);
		params.put("type", type);
		params.put("bind", bind);
		login(context, "user/login", params, account, password, AccountSession.LoginType.PLAT, listener);
	}

	/**
	 * @param platform 12 Facebook, 13 Google
	 * @param flag     1 binds the current account to this platform id
	 */
	public void loginOtherPlat(Context context, int platform, String uid, String email, int flag, LoginListener listener) {
		// The Google sign-in screen stays open until the platform answers; a success closes it with
		// the other login screens.
		if (context instanceof GoogleLoginActivityApi) activities.add((Activity) context);
		Map<String, Object> params = baseParams(context);
		params.put("platform", platform);
		params.put("uid", uid);
		params.put("email", email);
		params.put("bind", flag);
		login(context, "user/other", params, null, null,
				platform == 13 ? AccountSession.LoginType.GOOGLE : AccountSession.LoginType.FACEBOOK, listener);
	}

	private void login(final Context context, final String path, Map<String, Object> params, final String account,
					   final String password, final AccountSession.LoginType loginType, final LoginListener listener) {
		post(context, path, params, new HttpTask.HttpCallback() {
			@Override
			public void onResponse(String res) {
				LogUtil.showLog("PopApi-" + path + ":" + res);
				JSONObject answer = parse(res);
				JSONObject data = okData(answer);
				// On failure the player sees a toast, a Google sign-in screen is finished, and the
				// listener gets the same message. A finished screen stays in activities until the
				// next dismissDialogs, which skips it because it is finishing.
				if (data == null) {
					String message = failMessage(context, answer);
					ToastUtil.show(context, message);
					if (context instanceof GoogleLoginActivityApi) ((Activity) context).finish();
					if (listener != null) listener.onLoginFailed(message);
					return;
				}
				// Account and token are stored before the session is built, so requests the
				// listener makes already carry the new game_account.
				PrefsUtil.put(context, "game_account", data.optString("game_account"));
				PrefsUtil.put(context, "httpToken", data.optString("token"));
				PrefsUtil.put(context, "PaymentWallRegistrationDate", data.optString("registration_date"));
				// Only the email/password paths pass an account. Guest and other-platform logins
				// leave the stored popusername and popuserpwd untouched.
				if (account != null) {
					PrefsUtil.put(context, "popusername", account);
					PrefsUtil.put(context, "popuserpwd", password);
				}
				AccountSession session = new AccountSession();
				session.setGameAccount(data.optString("game_account"));
				session.setAccessToken(data.optString("token"));
				session.setExpiresIn(data.optInt("expires_in"));
				session.setStatus(data.optInt("status"));
				session.setIsBound(data.optInt("is_bound"));
				session.setArea(data.optString("area"));
				session.setUserChan(loginType.getValue());
				session.setAndroidId(deviceId(context));
				// Registered screens close before the listener runs. A null listener marks a bind,
				// which gets a toast instead.
				dismissDialogs();
				if (listener != null) {
					listener.onLoginSuccess(session);
				} else {
					// binding has no listener: the player sees that it worked
					ToastUtil.show(context, SdkResources.getMessage(context, 4, true));
				}
			}
		});
	}

	public void requestMailCode(final Context context, String email) {
		Map<String, Object> params = baseParams(context);
		params.put("email", email);
		post(context, "user/mailcode", params, new HttpTask.HttpCallback() {
			@Override
			public void onResponse(String res) {
				JSONObject answer = parse(res);
				// Success shows message 4; anything else shows failMessage's text.
				ToastUtil.show(context, okData(answer) != null ? SdkResources.getMessage(context, 4, true)
						: failMessage(context, answer));
			}
		});
	}

	/**
	 * Sets the new password with the mailed code, then logs in with it.
	 */
	public void resetPassword(final Context context, final String email, String mailCode, final String password,
							  String rePassword, final LoginListener listener) {
		Map<String, Object> params = baseParams(context);
		params.put("email", email);
		params.put("code", mailCode);
		params.put("password", password);
		params.put("repassword", rePassword);
		post(context, "user/resetpwd", params, new HttpTask.HttpCallback() {
			@Override
			public void onResponse(String res) {
				JSONObject answer = parse(res);
				if (okData(answer) == null) {
					ToastUtil.show(context, failMessage(context, answer));
					return;
				}
				// the password screen closes with the other login screens once the login succeeds
				if (context instanceof Activity) activities.add((Activity) context);
				// type 1 and bind 0 make this a plain login. On success, login stores the new
				// password as popuserpwd.
				loginWithAccount(context, email, password, 1, 0, listener);
			}
		});
	}

	public void refreshToken(final Context context) {
		// Nothing is sent without a stored token, and a failed refresh keeps the old token.
		if (LogUtil.isEmpty(PrefsUtil.getString(context, "httpToken"))) return;
		post(context, "user/refresh", baseParams(context), new HttpTask.HttpCallback() {
			@Override
			public void onResponse(String res) {
				JSONObject data = okData(parse(res));
				if (data != null) PrefsUtil.put(context, "httpToken", data.optString("token"));
			}
		});
	}

	/**************************Reports*********************************/

	private void report(Context context, String kind, Map<String, Object> extra) {
		Map<String, Object> params = baseParams(context);
		// putAll overwrites base keys. For example, reportUserOnline's server_id replaces the
		// stored one for that request only.
		if (extra != null) params.putAll(extra);
		// A null callback means report answers are not read.
		post(context, "report/" + kind, params, null);
	}

	public void appOnline(Context context) {
		report(context, "app_online", null);
	}

	public void reportUserOnline(Context context) {
		// Uses the stored ids, the same ones baseParams already carries.
		reportUserOnline(context, PrefsUtil.getString(context, "userOnlineServerId"),
				PrefsUtil.getString(context, "userOnlineRoleId"));
	}

	public void reportUserOnline(Context context, String serverId, String roleId) {
		Map<String, Object> extra = new HashMap<String, Object>();
		extra.put("server_id", serverId);
		extra.put("role_id", roleId);
		report(context, "user_online", extra);
	}

	public void reportRoleInfo(Context context, String serverId, String roleId) {
		Map<String, Object> extra = new HashMap<String, Object>();
		extra.put("server_id", serverId);
		extra.put("role_id", roleId);
		extra.put("role_name", PrefsUtil.getString(context, "userOnlineRoleName"));
		extra.put("vip", PrefsUtil.getInt(context, "roleVIP"));
		report(context, "role", extra);
	}

	public void enterLoginService(Context context) {
		report(context, "enter_server", null);
	}

	/**
	 * A game log, a crash or an outside SDK's error, tagged with its type.
	 */
	public void reportCrash(Context context, String info, StringBuffer content, String type) {
		Map<String, Object> extra = new HashMap<String, Object>();
		extra.put("type", type);
		extra.put("info", info);
		// A null content is sent as an empty string.
		extra.put("content", content == null ? "" : content.toString());
		report(context, "log", extra);
	}

	/**
	 * An attribution (source) event, with the attribution Kochava gave.
	 */
	public void reportSourceEvent(Context context, String event) {
		Map<String, Object> extra = new HashMap<String, Object>();
		extra.put("event", event);
		extra.put("network", PrefsUtil.getString(context, "kochava_network"));
		extra.put("campaign_id", PrefsUtil.getString(context, "kochava_campaign_id"));
		extra.put("tracker_id", PrefsUtil.getString(context, "kochava_tracker_id"));
		extra.put("site_id", PrefsUtil.getString(context, "kochava_site_id"));
		extra.put("creative_id", PrefsUtil.getString(context, "kochava_creative_id"));
		report(context, "event", extra);
	}

	public void reportPurchase(Context context, String productId, String price) {
		Map<String, Object> extra = new HashMap<String, Object>();
		extra.put("product_id", productId);
		extra.put("price", price);
		// The order id comes from the stored paymentWallOrderId, not from the arguments.
		extra.put("order_id", PrefsUtil.getString(context, "paymentWallOrderId"));
		report(context, "purchase", extra);
	}

	/**************************Content*********************************/

	public void loadNews(Context context) {
		loadNews(context, null);
	}

	/**
	 * Stores the customer-service list and the articles (news and FAQ tree); done runs after the
	 * answer, whatever it was.
	 */
	public void loadNews(final Context context, final Runnable done) {
		get(context, "content/news", new HttpTask.HttpCallback() {
			@Override
			public void onResponse(String res) {
				JSONObject data = okData(parse(res));
				if (data != null) {
					JSONArray news = data.optJSONArray("news");
					JSONArray articles = data.optJSONArray("articles");
					PrefsUtil.put(context, "pop_cumstomer_service_news", news == null ? "" : news.toString());
					PrefsUtil.put(context, "faq_cumstomer_service_articles", articles == null ? "" : articles.toString());
				}
				// done also runs after a failed or unparsable answer, so a caller waiting on it is
				// not left hanging by a failure.
				if (done != null) done.run();
			}
		});
	}

	// prefs keys per activity type: logo, url, reward flag
	private static String[] activityKeys(String type) {
		// Any other type yields null: loadActivities then sends nothing, and claimSocialReward
		// sets no flag, as for "video".
		if ("like".equals(type)) return new String[]{"likeLogo", "likeURL", "facebookLikeSocailGet"};
		if ("share".equals(type)) return new String[]{"shareLogo", "shareURL", "facebookShareSocailGet"};
		if ("invite".equals(type)) return new String[]{"inviteLogo", "inviteURL", "facebookInviteSocailGet"};
		if ("comment".equals(type)) return new String[]{"fiveStartCommentResource", "fiveStartCommentURL", "fiveStartGet"};
		return null;
	}

	/**
	 * One activity ("like", "share", "invite" or "comment"): its logo, URL and whether this
	 * account already got its reward.
	 */
	public void loadActivities(final Context context, final String type) {
		final String[] keys = activityKeys(type);
		if (keys == null) return;
		Map<String, Object> params = baseParams(context);
		params.put("type", type);
		post(context, "content/activity", params, new HttpTask.HttpCallback() {
			@Override
			public void onResponse(String res) {
				JSONObject data = okData(parse(res));
				if (data == null) return;
				PrefsUtil.put(context, keys[0], data.optString("logo"));
				PrefsUtil.put(context, keys[1], data.optString("url"));
				// The third key stores whether this account already claimed the reward.
				PrefsUtil.put(context, keys[2], data.optBoolean("claimed"));
				if ("share".equals(type)) PrefsUtil.put(context, "fbRelativeShareurl", data.optString("share_url"));
			}
		});
	}

	/**
	 * The marquee data; new content may show once more.
	 */
	public void loadCarousel(final Context context) {
		get(context, "content/carousel", new HttpTask.HttpCallback() {
			@Override
			public void onResponse(String res) {
				JSONObject data = okData(parse(res));
				if (data == null) return;
				String carousel = data.toString();
				// The whole data object, as text, is compared with the stored copy. Only a change
				// resets isPopGameCarouselGap, so unchanged content keeps its flag.
				if (!carousel.equals(PrefsUtil.getString(context, "popGameCarousel"))) {
					PrefsUtil.put(context, "popGameCarousel", carousel);
					PrefsUtil.put(context, "isPopGameCarouselGap", false);
				}
			}
		});
	}

	/**
	 * The notice is due once a day; a due check records today.
	 */
	public boolean shouldShowNotice(Context context) {
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		// The date uses the device's default time zone, so a second call on the same local day
		// returns false.
		boolean due = !today.equals(PrefsUtil.getString(context, "lastNotice"));
		if (due) PrefsUtil.put(context, "lastNotice", today);
		return due;
	}

	/**
	 * Claims the reward of a "like", "share", "invite", "comment" or "video" (the current
	 * videoNum). A grant sets the flag the screens read, tells the given listener (onReward) and,
	 * for the Facebook types, the Facebook listener.
	 */
	public void claimSocialReward(final Context context, final String type, final PopIntergratedListener listener) {
		// Only these three types report to facebookListener.
		final boolean facebookType = "like".equals(type) || "share".equals(type) || "invite".equals(type);
		Map<String, Object> params = baseParams(context);
		params.put("type", type);
		// A video claim sends the current videoNum as its id, and a success stores the server's
		// new video_num.
		if ("video".equals(type)) params.put("id", PrefsUtil.getInt(context, "videoNum"));
		post(context, "reward/claim", params, new HttpTask.HttpCallback() {
			@Override
			public void onResponse(String res) {
				LogUtil.showLog("PopApi-claimSocialReward-" + type + ":" + res);
				JSONObject answer = parse(res);
				int code = answer == null ? -1 : answer.optInt("code", -1);
				// Any code other than 0 or 5 is a failure, including -1 for an unparsable answer.
				if (code != 0 && code != 5) {
					if (facebookType && facebookListener != null) facebookListener.onFailed(type, failMessage(context, answer));
					return;
				}
				// granted now (0) or earlier (5): either way this account has it
				String[] keys = activityKeys(type);
				// Reaching here means answer parsed, so it is non-null below.
				if (keys != null) PrefsUtil.put(context, keys[2], true);
				JSONObject data = answer.optJSONObject("data");
				if ("video".equals(type) && data != null) PrefsUtil.put(context, "videoNum", data.optInt("video_num"));
				if (code == 0) {
					if (listener != null) listener.onReward(type);
					if (facebookType && facebookListener != null) facebookListener.onSuccess(type);
				} else if (facebookType && facebookListener != null) {
					facebookListener.onFailed(type, answer.optString("msg"));
				}
			}
		});
	}

	/**************************Payments*********************************/

	private SQLiteDatabase database(Context context) {
		// A new helper opens the database on each call, and each caller closes it right after use.
		return new DatabaseHelper(context, "popsdk.db", null, 1).getWritableDatabase();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	// A platform order; its row goes into initpay before the callback gets the order id.
	private void createOrder(final Context context, final String payId, final String productId, String price,
							 final String cpOrderId, final String otherParameters, Map<String, Object> extra,
							 final OrderCallback callback) {
		Map<String, Object> params = baseParams(context);
		params.put("pay_id", payId);
		params.put("product_id", productId);
		params.put("price", price);
		params.put("cp_order_id", cpOrderId);
		params.put("currency", PrefsUtil.getString(context, "currency"));
		if (extra != null) params.putAll(extra);
		post(context, "pay/order", params, new HttpTask.HttpCallback() {
			@Override
			public void onResponse(String res) {
				LogUtil.showLog("PopApi-createOrder:" + res);
				JSONObject answer = parse(res);
				JSONObject data = okData(answer);
				if (data == null || LogUtil.isEmpty(data.optString("order_id"))) {
					// On failure the shared LoadingDialog is dismissed and the callback is not
					// called, so no payment screen opens.
					LoadingDialog.dismiss();
					ToastUtil.show(context, failMessage(context, answer));
					return;
				}
				String orderId = data.optString("order_id");
				String account = PrefsUtil.getString(context, "game_account");
				String timeNum = String.valueOf(System.currentTimeMillis());
				ContentValues values = new ContentValues();
				values.put("pay_id", payId);
				values.put("game_id", String.valueOf(PrefsUtil.getInt(context, "popgameId")));
				values.put("server_id", PrefsUtil.getString(context, "userOnlineServerId"));
				values.put("game_account", account);
				values.put("productId", productId);
				values.put("roleId", PrefsUtil.getString(context, "userOnlineRoleId"));
				values.put("cpOrderId", cpOrderId);
				values.put("time", now());
				// The sign is the md5 of orderId, productId, account and timeNum joined with no
				// separator; timeNum is stored beside it.
				values.put("sign", HashUtils.md5(orderId + productId + account + timeNum));
				values.put("orderId", orderId);
				values.put("timeNum", timeNum);
				values.put("otherParameters", otherParameters);
				SQLiteDatabase db = database(context);
				// The row is inserted before the callback, so it exists before any payment screen
				// starts.
				db.insert("initpay", null, values);
				db.close();
				callback.onOrder(orderId);
			}
		});
	}

	/**
	 * A Google Play order: the platform order, then the billing flow for the sku.
	 */
	public void initPayOrder(final Context context, final int payMethod, final String productId, float price,
							 String cpOrderId, int coinType, String extra, String otherParameters, float otherPrice) {
		Map<String, Object> more = new HashMap<String, Object>();
		more.put("coin_type", coinType);
		more.put("extra", extra);
		more.put("other_price", otherPrice);
		// Price and method become strings, for example 4.99f becomes "4.99".
		createOrder(context, String.valueOf(payMethod), productId, String.valueOf(price), cpOrderId, otherParameters, more,
				new OrderCallback() {
					@Override
					public void onOrder(String orderId) {
						GooglePayHelper.googlePayShow(context, productId, orderId, payMethod);
					}
				});
	}

	/**
	 * A paid purchase: kept in the pay table (signed) until the server confirms it, then logged to
	 * Facebook and Kochava.
	 */
	public void reportPaySuccess(Context context, int payId, String productId, String cpOrderId, String receipt,
								 String signature, float price, String extra, String orderId, int retry) {
		String payload;
		try {
			// This JSON text is what the pay row stores and what sendPayment parses again. If
			// building it fails, nothing is stored or sent.
			payload = new JSONObject().put("product_id", productId).put("receipt", receipt)
					.put("signature", signature).put("price", String.valueOf(price)).put("extra", extra).toString();
		} catch (Exception e) {
			return;
		}
		String timeNum = String.valueOf(System.currentTimeMillis());
		// md5 of payload, orderId and timeNum in this order, the same concatenation resendPayments
		// recomputes.
		String sign = HashUtils.md5(payload + orderId + timeNum);
		ContentValues values = new ContentValues();
		values.put("cpOrderId", cpOrderId);
		values.put("extra", payload);
		values.put("payId", String.valueOf(payId));
		values.put("time", now());
		values.put("sign", sign);
		values.put("orderId", orderId);
		values.put("timeNum", timeNum);
		// The retry count is kept in the otherParameters column.
		values.put("otherParameters", String.valueOf(retry));
		SQLiteDatabase db = database(context);
		db.insert("pay", null, values);
		db.close();
		// Sent right after the insert; the row stays until pay/verify succeeds.
		sendPayment(context, orderId, String.valueOf(payId), payload, sign);
	}

	// Sends the pay rows the server has not confirmed; a row whose sign does not match is dropped.
	private void resendPayments(Context context) {
		SQLiteDatabase db = database(context);
		Cursor cursor = db.query("pay", new String[]{"orderId", "payId", "extra", "sign", "timeNum"},
				null, null, null, null, null);
		List<String[]> rows = new ArrayList<String[]>();
		List<String> badSigns = new ArrayList<String>();
		while (cursor.moveToNext()) {
			// The row holds orderId, payId, extra and sign; timeNum is read only for the check
			// below.
			String[] row = new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)};
			// Recomputes md5(extra + orderId + timeNum), matching how reportPaySuccess signed the
			// row.
			if (HashUtils.md5(row[2] + row[0] + cursor.getString(4)).equals(row[3])) {
				rows.add(row);
			} else {
				badSigns.add(row[3]);
			}
		}
		cursor.close();
		for (String sign : badSigns) {
			// Deleting happens after the cursor is closed and removes every row carrying that
			// sign.
			db.delete("pay", "sign=?", new String[]{sign});
		}
		db.close();
		// Sent after the database is closed; each verification runs and is answered independently.
		for (String[] row : rows) {
			sendPayment(context, row[0], row[1], row[2], row[3]);
		}
	}

	private void sendPayment(final Context context, final String orderId, String payId, String payload, String sign) {
		final JSONObject purchase = parse(payload);
		// An unparsable payload is skipped, and its row stays in the table.
		if (purchase == null) return;
		Map<String, Object> params = baseParams(context);
		params.put("order_id", orderId);
		params.put("pay_id", payId);
		params.put("product_id", purchase.optString("product_id"));
		params.put("receipt", purchase.optString("receipt"));
		params.put("signature", purchase.optString("signature"));
		params.put("price", purchase.optString("price"));
		params.put("sign", sign);
		post(context, "pay/verify", params, new HttpTask.HttpCallback() {
			@Override
			public void onResponse(String res) {
				LogUtil.showLog("PopApi-pay/verify:" + res);
				JSONObject data = okData(parse(res));
				if (data == null) return; // stays in the pay table for the next initSdk
				SQLiteDatabase db = database(context);
				// Both the pay row and the matching initpay row are removed by order id.
				db.delete("pay", "orderId=?", new String[]{orderId});
				db.delete("initpay", "orderId=?", new String[]{orderId});
				db.close();
				if (data.optBoolean("repeat")) return; // confirmed earlier, already logged
				String price = purchase.optString("price");
				FacebookEventLogger.logPurchase(purchase.optString("product_id"), price, "1", "google");
				// The price was written with String.valueOf(float), so it parses back to the paid
				// amount.
				KochavaHelper.trackGooglePlayPurchase(context, Float.parseFloat(price),
						purchase.optString("receipt"), purchase.optString("signature"));
			}
		});
	}

	/**
	 * The country's pay channels in a chooser. With a product price, Paymentwall gets a platform
	 * order and its payment screen (the test screen in sandbox); every other choice, and every
	 * choice without a product (price "-1" or "-2"), goes to the web checkout.
	 */
	public void loadOtherPayChannels(final Context context, String country, final String price) {
		get(context, "pay/channels", new HttpTask.HttpCallback() {
			@Override
			public void onResponse(String res) {
				// The loading dialog closes on every answer, including failures.
				LoadingDialog.dismiss();
				JSONObject data = okData(parse(res));
				final JSONArray channels = data == null ? null : data.optJSONArray("channels");
				if (channels == null || channels.length() == 0) {
					ToastUtil.show(context, SdkResources.getMessage(context, 5, true));
					return;
				}
				String[] names = new String[channels.length()];
				for (int i = 0; i < channels.length(); i++) {
					// names keeps the channels' order, so the tapped index selects the matching
					// channel object.
					names[i] = channels.optJSONObject(i).optString("name");
				}
				new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						payWith(context, channels.optJSONObject(which), price);
					}
				}).show();
			}
		}, "country", country, "price", price);
	}

	private void payWith(final Context context, JSONObject channel, final String price) {
		final String productId = PrefsUtil.getString(context, "productId");
		String payId = channel.optString("pay_id");
		boolean hasProduct;
		try {
			// "-1", "-2" and non-numeric prices give false; "4.99" gives true.
			hasProduct = Double.parseDouble(price) > 0;
		} catch (Exception e) {
			hasProduct = false;
		}
		// A non-Paymentwall channel, or no product price, goes to the web checkout with the stored
		// productId.
		if (!"paymentwall".equals(channel.optString("type")) || !hasProduct) {
			SDKApi.sdkWebPay(context, productId, payId);
			return;
		}
		final String description = PrefsUtil.getString(context, "description");
		Map<String, Object> more = new HashMap<String, Object>();
		more.put("description", description);
		more.put("other_currency", PrefsUtil.getString(context, "otherCurrency"));
		more.put("other_price", PrefsUtil.getString(context, "otherCurrrencyPrice"));
		// The order takes its cp order id from stored preferences and an empty otherParameters.
		createOrder(context, payId, productId, price, PrefsUtil.getString(context, "sdkCpOrderId"), "", more,
				new OrderCallback() {
					@Override
					public void onOrder(String orderId) {
						if (sandbox) {
							PaymentWallHelper.startTestPayment(context, orderId, productId, price, description);
						} else {
							PaymentWallHelper.startPayment(context, orderId, productId, price, description);
						}
					}
				});
	}
}

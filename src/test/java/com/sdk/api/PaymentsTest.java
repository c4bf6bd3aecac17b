/*
 * Covers the SDK's payment paths against the local server and billing, Facebook and Kochava
 * doubles: Google Play purchases, pending orders kept in the pay and initpay tables and sent again
 * at the next sdkInit, web checkout URLs, the pay-channel chooser leading to Paymentwall, and
 * sdkPayInit keys. Most tests start from game(), which returns an activity with the SDK started
 * and a guest logged in. Every test resets the API URL property, the sandbox flag and the recorded
 * billing and event lists, because these are static and some tests change them. Helpers read the
 * SDK's database and the server's reports and drain started intents to find the URL that was
 * opened.
 */
package com.sdk.api;

import static com.sdk.TestSupport.initSdk;
import static com.sdk.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.c.sdk.R;
import com.facebook.appevents.AppEventsLogger;
import com.kochava.base.Tracker;
import com.paymentwall.pwunifiedsdk.core.PaymentSelectionActivity;
import com.paymentwall.pwunifiedsdk.core.UnifiedRequest;
import com.sdk.TestSupport;
import com.sdk.integratedinterface.PopIntegratedInterfaceActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.pop.PopApi;
import app.util.ClickThrottle;
import app.util.DatabaseHelper;
import app.util.HashUtils;
import app.util.PrefsUtil;
import platform.PlatformServer;

/** Jobs 11-14: Google Play, web checkout, the pay-channel chooser with Paymentwall, and sdkPayInit. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

	/**
	 * Base URL of the running server; kept so the API property can be pointed back at it after a
	 * test moves it.
	 */
	private static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		url = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		PlatformServer.stop();
		// Clears the sandbox URL that one test sets, so it does not leak into other classes.
		System.clearProperty("popsdk.sandbox.api");
	}

	@Before
	public void reset() {
		// Points the SDK at the test server again before each test; one test points it at an
		// unreachable port partway through.
		System.setProperty("popsdk.api", url);
		PopApi.setSandbox(false);
		BillingClient.reset();
		AppEventsLogger.loggedEvents().clear();
		Tracker.sentEvents().clear();
	}

	// A game that has started the SDK and logged the player in as a guest.
	private static Activity game() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		initSdk(activity);
		ClickThrottle.reset();
		SDKApi.sdkLogin(activity, 0, null);
		// Login is asynchronous; a non-empty game_account pref is the sign that it has finished.
		waitUntil(() -> !PrefsUtil.getString(activity, "game_account").isEmpty());
		return activity;
	}

	private static SQLiteDatabase db(Context context) {
		// Opens the SDK's own database file by name at version 1; callers must close it.
		return new DatabaseHelper(context, "popsdk.db", null, 1).getWritableDatabase();
	}

	private static long rows(Context context, String table) {
		SQLiteDatabase db = db(context);
		long n = DatabaseUtils.queryNumEntries(db, table);
		db.close();
		return n;
	}

	private static long count(List<String> list, String item) {
		return list.stream().filter(item::equals).count();
	}

	private static List<String> fbEvents() {
		return AppEventsLogger.loggedEvents().stream().map(e -> e.name).collect(Collectors.toList());
	}

	private static List<Map<String, String>> reports(String kind) {
		return PlatformServer.reports().stream().filter(r -> kind.equals(r.get("kind"))).collect(Collectors.toList());
	}

	private static String lastUrl(Activity activity) {
		Intent intent, last = null;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) last = intent;
		assertEquals(Intent.ACTION_VIEW, last.getAction());
		return last.getDataString();
	}

	private static ShadowAlertDialog chooser(String... names) {
		// A ProgressDialog is also an AlertDialog, so it is excluded and the wait ends only when
		// the item list itself is showing.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Item labels must match in order, since tests click by index.
		assertArrayEquals(names, dialog.getItems());
		return dialog;
	}

	private static String checkout(String host, String payId, Activity a, String product) {
		// Expected URL built from the same prefs the SDK reads; for example, with game 7, app 3,
		// server s1 and role r9 it gives game_id=7&app_id=3&server_id=s1&...&role_id=r9, and an
		// empty product gives product_id= with nothing after it.
		return "https://" + host + "/common/checkout?pay_id=" + payId + "&game_id=" + PrefsUtil.getInt(a, "popgameId")
				+ "&app_id=" + PrefsUtil.getInt(a, "popappId") + "&server_id="
				+ PrefsUtil.getString(a, "userOnlineServerId") + "&game_account=" + PrefsUtil.getString(a, "game_account")
				+ "&role_id=" + PrefsUtil.getString(a, "userOnlineRoleId") + "&product_id=" + product + "&platform=1";
	}

	@Test
	public void googlePayReportsVerifiesAndConsumesTwoProducts() {
		Activity a = game();
		BillingClient.setTestPurchase("gem_100", "{\"purchaseToken\":\"t1\"}", "sig1");
		BillingClient.setTestPurchase("vip_month", "{\"purchaseToken\":\"t2\"}", "sig2");
		// Reset before each pay call so the second call is not held back by the throttle.
		ClickThrottle.reset();
		SDKApi.sdkGooglePay(a, "cp1", "gem_100", 0.99f, "inapp");
		// Each successful purchase ends with one fb_mobile_purchase event, so waiting on the count
		// orders the two flows.
		waitUntil(() -> count(fbEvents(), "fb_mobile_purchase") == 1);
		ClickThrottle.reset();
		SDKApi.sdkGooglePay(a, "cp2", "vip_month", 4.99f, "subs");
		waitUntil(() -> count(fbEvents(), "fb_mobile_purchase") == 2);

		assertEquals(Arrays.asList("gem_100", "vip_month"), BillingClient.launchedSkus());
		assertEquals(Arrays.asList("t1", "t2"), BillingClient.consumedTokens());
		assertEquals(2, count(fbEvents(), "fb_mobile_spent_credits"));
		// Both purchases also logged an event whose name is the order id and whose parameters are
		// keyed by the SKU.
		for (String sku : new String[]{"gem_100", "vip_month"}) {
			// the flow's order id comes back as the purchase's account id and is the server's paid order
			AppEventsLogger.LoggedEvent reported = AppEventsLogger.loggedEvents().stream()
					.filter(e -> e.parameters != null && e.parameters.containsKey(sku)).findFirst().get();
			assertTrue(PlatformServer.orderPaid(reported.name));
		}
		AppEventsLogger.LoggedEvent second = AppEventsLogger.loggedEvents().stream()
				.filter(e -> "fb_mobile_purchase".equals(e.name)).skip(1).findFirst().get();
		assertEquals("vip_month", second.parameters.getString("fb_content_id"));
		assertEquals(4.99, second.valueToSum, 0.001);
		// Kochava events of type 6 carry the receipt JSON and its signature, one per purchase in
		// order.
		List<Tracker.Event> kochava = Tracker.sentEvents().stream().filter(e -> e.type == 6).collect(Collectors.toList());
		assertEquals(2, kochava.size());
		assertEquals("{\"purchaseToken\":\"t1\"}", kochava.get(0).data.get("receipt"));
		assertEquals("sig2", kochava.get(1).data.get("receipt_signature"));
		// Both tables are empty once a purchase is verified and consumed.
		assertEquals(0, rows(a, "pay"));
		assertEquals(0, rows(a, "initpay"));
	}

	@Test
	public void googlePayOfUnknownSkuIsUnpaidAndNothingIsReported() {
		Activity a = game();
		// Baseline so the test can show that no verification request was sent.
		int verifies = (int) count(PlatformServer.requests(), "pay/verify");
		ClickThrottle.reset();
		SDKApi.sdkGooglePay(a, "cp3", "no_such_sku", 1.99f, "inapp");
		// With no test purchase set for this SKU, the billing flow starts but returns no purchase.
		waitUntil(() -> BillingClient.launchedSkus().contains("no_such_sku"));

		assertEquals(0, rows(a, "pay"));
		assertTrue(BillingClient.consumedTokens().isEmpty());
		assertFalse(fbEvents().contains("fb_mobile_purchase"));
		assertTrue(Tracker.sentEvents().stream().noneMatch(e -> e.type == 6));
		assertEquals(verifies, count(PlatformServer.requests(), "pay/verify"));
		// the server order stays recorded, signed
		SQLiteDatabase db = db(a);
		Cursor c = db.rawQuery("select orderId, productId, game_account, timeNum, sign, cpOrderId from initpay", null);
		assertTrue(c.moveToFirst());
		// Its sign is the MD5 of orderId, productId, game_account and timeNum joined in that
		// order.
		assertEquals(HashUtils.md5(c.getString(0) + c.getString(1) + c.getString(2) + c.getString(3)), c.getString(4));
		assertEquals("no_such_sku", c.getString(1));
		assertEquals("cp3", c.getString(5));
		assertFalse(PlatformServer.orderPaid(c.getString(0)));
		c.close();
		db.close();
	}

	@Test
	public void unconfirmedPurchaseIsSentAgainAtNextInit() throws Exception {
		Activity a = game();
		BillingClient.setTestPurchase("gem_300", "{\"purchaseToken\":\"t3\"}", "sig3");
		ClickThrottle.reset();
		SDKApi.sdkGooglePay(a, "cp4", "gem_300", 2.99f, "inapp");
		// run the main thread up to the billing flow, then cut the server off for the verification
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Twenty-second deadline so a flow that never starts fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 20000;
		while (BillingClient.launchedSkus().isEmpty() && System.currentTimeMillis() < end) {
			// Sleeps when idle because background work may still post tasks; otherwise runs one
			// task so the loop stops right after billing launches.
			if (looper.isIdle()) Thread.sleep(10);
			else looper.runOneTask();
		}
		// Port 1 on loopback refuses connections, so the verification after the purchase fails
		// while the purchase itself is still consumed.
		System.setProperty("popsdk.api", "https://127.0.0.1:1/");
		waitUntil(() -> BillingClient.consumedTokens().contains("t3"));
		System.setProperty("popsdk.api", url);

		SQLiteDatabase db = db(a);
		Cursor c = db.rawQuery("select extra, orderId, timeNum, sign, cpOrderId, payId, time from pay", null);
		assertTrue(c.moveToFirst());
		String orderId = c.getString(1);
		// A pay row's sign is the MD5 of extra, orderId and timeNum; changing any of them breaks
		// the match.
		assertEquals(HashUtils.md5(c.getString(0) + orderId + c.getString(2)), c.getString(3));
		// a row changed after signing (dearer price) is dropped, not sent
		ContentValues forged = new ContentValues();
		// The price in extra goes from 2.99 to 99.0 while the old sign is copied, so this row no
		// longer matches its sign.
		forged.put("extra", c.getString(0).replace("2.99", "99.0"));
		for (String key : new String[]{"orderId", "timeNum", "sign", "cpOrderId", "payId", "time"}) {
			forged.put(key, c.getString(c.getColumnIndex(key)));
		}
		db.insert("pay", null, forged);
		c.close();
		db.close();
		assertFalse(PlatformServer.orderPaid(orderId));
		assertFalse(fbEvents().contains("fb_mobile_purchase"));
		// Baseline of verification requests before the resend.
		int verifies = (int) count(PlatformServer.requests(), "pay/verify");

		// Running sdkInit again sends the stored rows: exactly one verification follows, for the
		// real row at 2.99, and both tables end empty, so the changed row was dropped.
		SDKApi.sdkInit(a, "1234567890", 7, "en", 3, "fonts/ITCAVANTGARDESTD-DEMI.OTF", "kochava-guid",
				"$", "Gems", 0, "chat-key", "chat.example", "chat-app");
		waitUntil(() -> fbEvents().contains("fb_mobile_purchase"));
		assertTrue(PlatformServer.orderPaid(orderId));
		assertEquals(verifies + 1, count(PlatformServer.requests(), "pay/verify"));
		assertEquals(2.99, AppEventsLogger.loggedEvents().stream().filter(e -> "fb_mobile_purchase".equals(e.name))
				.findFirst().get().valueToSum, 0.001);
		assertEquals(0, rows(a, "pay"));
		assertEquals(0, rows(a, "initpay"));
	}

	@Test
	public void webPayOpensCheckoutWithQueryFromPrefs() {
		Activity a = game();
		SDKApi.intoTheLoginService(a, "s1");
		// These calls store server s1 and role r9, which the checkout query reads from prefs.
		SDKApi.sdkGetRoleInfo(a, "r9", "Hero", null, null, 0);
		SDKApi.sdkPayPalPay(a, "gem_500");
		String paypal = lastUrl(a);
		// PayPal opens checkout with pay_id 2.
		assertEquals(checkout("api.game-sdk.example", "2", a, "gem_500"), paypal);
		// game_id 7 and app_id 3 come from initSdk, and the guest account begins with P.
		assertTrue(paypal.contains("game_id=7&app_id=3&server_id=s1&game_account=P"));
		assertTrue(paypal.contains("&role_id=r9&"));

		// In sandbox the same query goes to the sandbox host with the pay_id passed in.
		SDKApi.sdkEnvironment(true);
		SDKApi.sdkWebPay(a, "gem_50", "31");
		assertEquals(checkout("sandbox-api.game-sdk.example", "31", a, "gem_50"), lastUrl(a));
	}

	@Test
	public void propPayPaysThroughPaymentwallAndItsResultIsLogged() {
		Activity a = game();
		ClickThrottle.reset();
		SDKApi.sdkShowPropPay(a, "cp5", "gem_500", "4.99", "500 Gems", "Gems", "500");
		// Item 0 is Paymentwall.
		chooser("Paymentwall", "PayPal").clickOnItem(0);
		ShadowActivity game = shadowOf(a);
		waitUntil(() -> game.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = game.getNextStartedActivityForResult();
		// The request code the SDK uses for the Paymentwall screen; the same value is passed back
		// to onActivityResult.
		assertEquals(9477, started.requestCode);
		UnifiedRequest request = (UnifiedRequest) started.intent.getSerializableExtra("request_message");
		assertEquals(4.99, request.getAmount(), 0.001);
		assertEquals("500 Gems", request.getItemName());
		assertEquals(PrefsUtil.getString(a, "game_account"), request.getUserId());
		assertFalse(request.isTestMode());
		// Outside sandbox the request is not in test mode and carries ps=cc.
		assertEquals("cc", request.getPwlocalParams().get("ps"));
		// The item id is the server order id, which starts with O.
		String orderId = request.getItemId();
		assertTrue(orderId.startsWith("O"));

		// Makes the payment screen finish with success, so its result code tells the SDK the
		// payment went through.
		PaymentSelectionActivity.setTestSuccess();
		PaymentSelectionActivity screen = Robolectric.buildActivity(PaymentSelectionActivity.class, started.intent)
				.setup().get();
		// The screen's own result code is passed on, so the SDK sees what a real return would
		// give.
		SDKApi.onActivityResult(a, started.requestCode, shadowOf(screen).getResultCode(), null);
		// On success the purchase is reported to the server and logged to Facebook and Kochava
		// with the same price and order id.
		waitUntil(() -> !reports("purchase").isEmpty());
		Map<String, String> report = reports("purchase").get(0);
		assertEquals("gem_500", report.get("product_id"));
		assertEquals("4.99", report.get("price"));
		assertEquals(orderId, report.get("order_id"));
		AppEventsLogger.LoggedEvent fb = AppEventsLogger.loggedEvents().stream()
				.filter(e -> "fb_mobile_purchase".equals(e.name)).findFirst().get();
		assertEquals(4.99, fb.valueToSum, 0.001);
		assertEquals(orderId, Tracker.sentEvents().stream().filter(e -> e.type == 6).findFirst().get().data.get("order_id"));
	}

	@Test
	public void withoutProductEveryChannelOpensWebCheckout() {
		// before any init data, sdkShowOtherPay asks for the device country's channels
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ClickThrottle.reset();
		SDKApi.sdkShowOtherPay(a);
		chooser("Paymentwall", "PayPal").clickOnItem(0);
		// Paymentwall from this chooser opens checkout with pay_id 40 and no product.
		assertEquals(checkout("api.game-sdk.example", "40", a, ""), lastUrl(a));

		// the integrated menu's discounts button (VIP)
		Activity b = game();
		ClickThrottle.reset();
		SDKApi.sdkShowInterface(b, 2, null);
		// Starts the integrated menu from the intent the SDK launched, so its discounts button
		// runs inside that activity.
		Activity menu = Robolectric.buildActivity(PopIntegratedInterfaceActivity.class,
				shadowOf(b).getNextStartedActivity()).setup().get();
		menu.findViewById(R.id.pop_sdk_integrated_interface_discounts).performClick();
		// Item 1 is PayPal, which uses pay_id 2.
		chooser("Paymentwall", "PayPal").clickOnItem(1);
		// The URL is read from the menu activity because the menu, not the game, started it.
		assertEquals(checkout("api.game-sdk.example", "2", b, ""), lastUrl(menu));
	}

	@Test
	public void payInitKeysInWrittenOrderReachSandboxPaymentwall() {
		Activity a = game();
		SDKApi.sdkPayInit(a, "pk", "sk", "molSA", "molSS", "molPA", "molPS", "pySA", "pySS", "pyPA", "pyPS");
		// The keys are listed in the order sdkPayInit writes its arguments; the first argument
		// lands in the first key, and so on, which pins that order.
		String[] keys = {"molSanboxSecretKey", "molSanboxApplicationCode", "molProductSecretKey",
				"molProductApplicationCode", "sanboxPayssionAPIKey", "sanboxPayssionSecretKey", "productPayssionAPIKey",
				"productPayssionSecretKey", "paymentwallProjectKey", "paymentwallSecretKey"};
		String[] values = {"pk", "sk", "molSA", "molSS", "molPA", "molPS", "pySA", "pySS", "pyPA", "pyPS"};
		for (int i = 0; i < keys.length; i++) assertEquals(keys[i], values[i], PrefsUtil.getString(a, keys[i]));

		// Sandbox calls now go to the server's sandbox/ path, shown by the two sandbox requests
		// below.
		System.setProperty("popsdk.sandbox.api", url + "sandbox/");
		SDKApi.sdkEnvironment(true);
		ClickThrottle.reset();
		SDKApi.sdkShowPropPay(a, "cp6", "gem_50", "0.99", "50 Gems", "Gems", "50");
		chooser("Paymentwall", "PayPal").clickOnItem(0);
		waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		assertTrue(PlatformServer.requests().containsAll(Arrays.asList("sandbox/pay/channels", "sandbox/pay/order")));
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		UnifiedRequest request = (UnifiedRequest) intent.getSerializableExtra("request_message");
		// The Paymentwall keys come from the last two sdkPayInit arguments, stored under the
		// paymentwall keys.
		assertEquals("pyPA", request.getPwProjectKey());
		assertEquals("pyPS", request.getPwSecretKey());
		// In sandbox the request is in test mode with ps=test.
		assertTrue(request.isTestMode());
		assertEquals("test", request.getPwlocalParams().get("ps"));

		// cancelled on the payment screen: nothing is logged
		PaymentSelectionActivity screen = Robolectric.buildActivity(PaymentSelectionActivity.class, intent).setup().get();
		// With no success set, the payment screen finishes with RESULT_CANCEL.
		assertEquals(PaymentSelectionActivity.RESULT_CANCEL, shadowOf(screen).getResultCode());
		// A cancelled result logs no purchase to Facebook or Kochava.
		SDKApi.onActivityResult(a, 9477, shadowOf(screen).getResultCode(), null);
		assertFalse(fbEvents().contains("fb_mobile_purchase"));
		assertTrue(Tracker.sentEvents().stream().noneMatch(e -> e.type == 6));
	}
}

/*
 * Tests the session calls against the local server: sdkInit, the sandbox switch, sdkGetRoleInfo
 * with its tip callback, intoTheLoginService with tracker attribution, token refresh, and the
 * answer when the server can't be reached. A shared Rec collects login sessions and failure
 * messages, and tipListener records each onTip call as "hasNew:count". Server reports are searched
 * for the latest of a kind because they pile up over the class. tearDown puts the sandbox flag and
 * API properties back, since tests switch sandbox, move the API URL and may restart the server.
 */
package com.sdk.api;

import static com.sdk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.facebook.appevents.AppEventsLogger;
import com.kochava.base.Tracker;
import com.sdk.TestSupport;
import com.sdk.listener.PopIntergratedListener;
import com.sdk.login.LoginJobsTest.Rec;
import com.sdk.localPush.LocalPushReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.pop.PopApi;
import app.util.ClickThrottle;
import app.util.PrefsUtil;
import chat.ChatSupport;
import platform.PlatformServer;

/** Jobs 1, 2, 16 and 17: sdkInit, sdkEnvironment, sdkGetRoleInfo, intoTheLoginService; token refresh and "fail". */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

	/**
	 * Reassigned when a test restarts the server, so tearDown and later tests use the current
	 * address.
	 */
	private static String url;
	private Activity game;
	/**
	 * Collects sessions and failure messages from login calls made with it.
	 */
	private final Rec rec = new Rec();

	private final List<String> tips = new ArrayList<>();
	private final PopIntergratedListener tipListener = new PopIntergratedListener() {
		@Override
		public void onTip(boolean hasNew, int count) {
			// Records each callback as "hasNew:count", for example "true:5".
			tips.add(hasNew + ":" + count);
		}

		@Override
		public void onReward(String type) {
		}
	};

	@BeforeClass
	public static void startServer() throws Exception {
		url = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		PlatformServer.stop();
	}

	@Before
	public void setUp() {
		PopApi.setSandbox(false);
		Tracker.setTestAttribution(null);
		Tracker.sentEvents().clear();
		BillingClient.reset();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		PopApi.setSandbox(false);
		// Restores the API URL that unreachableServerAnswersFail moves to a dead port.
		System.setProperty("popsdk.api", url);
		System.clearProperty("popsdk.sandbox.api");
	}

	private String guestLogin() {
		SDKApi.sdkLogin(game, 0, rec);
		waitUntil(() -> rec.sessions.size() == 1);
		// Expects this to be the first session recorded in rec for the test.
		return rec.sessions.get(0).getGameAccount();
	}

	private String pref(String key) {
		return PrefsUtil.getString(game, key);
	}

	private static Map<String, String> lastReport(String kind) {
		// Keeps the last match, so the result is the latest report of that kind, or null if none
		// exists.
		Map<String, String> last = null;
		for (Map<String, String> report : PlatformServer.reports()) {
			if (kind.equals(report.get("kind"))) last = report;
		}
		return last;
	}

	private static boolean hasEvent(String event) {
		return PlatformServer.reports().stream().anyMatch(r -> "event".equals(r.get("kind")) && event.equals(r.get("event")));
	}

	@Test
	public void job1_sdkInit() {
		SDKApi.sdkInit(game, "fb-app-88", 12, "ru", 5, "fonts/ITCAVANTGARDESTD-DEMI.OTF", "kogame-guid-12",
				"€", "Crystals", 1, "help-key-12", "help.example", "help-app-12");
		// Waits for all the prefs that init's server calls fill and for the app_online report it
		// sends.
		waitUntil(() -> !pref("pop_cumstomer_service_news").isEmpty() && !pref("adpopupList").isEmpty()
				&& !pref("popGameCarousel").isEmpty() && lastReport("app_online") != null);
		assertEquals("ru|Crystals|US", pref("popsdklang") + "|" + pref("gameCurrencyName") + "|" + pref("popcountry"));
		assertEquals("12", lastReport("app_online").get("game_id"));
		assertEquals("kogame-guid-12", Tracker.getConfiguration().getAppGuid());
		assertEquals("help-key-12", ChatSupport.getAppKey());
		// sdkInit registers the local-push receiver for the clock broadcast.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("ACMEDEV_ELITOR_CLOCK")).contains(LocalPushReceiver.getInstance()));
		// Facebook's share dialog and event logger, and billing, are ready for the game's calls
		SDKApi.openFacebookSharePhoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null);
		// One 4x4 bitmap shared gives a share screen started with photo_count 1.
		assertEquals(1, shadowOf(game).getNextStartedActivityForResult().intent.getIntExtra("photo_count", 0));
		AppEventsLogger.loggedEvents().clear();
		SDKApi.onResume(game);
		// Cleared first so the event logged by onResume is the first one.
		assertEquals("fb_mobile_activate_app", AppEventsLogger.loggedEvents().get(0).name);
		com.sdk.google.GooglePayHelper.googlePayShow(game, "crystals_50", "O-1", 9);
		waitUntil(() -> BillingClient.launchedSkus().contains("crystals_50"));
	}

	@Test
	public void job2_sandboxSwitchesApiAndCheckoutHost() {
		TestSupport.initSdk(game);
		// Points the sandbox API at the server's sandbox/ path so sandbox calls can be told apart
		// by path.
		System.setProperty("popsdk.sandbox.api", url + "sandbox/");
		SDKApi.sdkEnvironment(true);
		String guest = guestLogin();
		assertTrue(PlatformServer.requests().contains("sandbox/user/guest"));
		SDKApi.sdkWebPay(game, "gems_20", "31");
		Uri checkout = shadowOf(game).getNextStartedActivity().getData();
		assertEquals("sandbox-api.game-sdk.example", checkout.getHost());
		assertEquals("31", checkout.getQueryParameter("pay_id"));
		assertEquals(guest, checkout.getQueryParameter("game_account"));
		SDKApi.sdkEnvironment(false);
		SDKApi.sdkWebPay(game, "gems_20", "31");
		assertEquals("api.game-sdk.example", shadowOf(game).getNextStartedActivity().getData().getHost());
		int before = PlatformServer.requests().size();
		SDKApi.intoTheLoginService(game, "s-sand");
		// After switching back, the enter_server request uses the plain path, and it must be one
		// made after the baseline.
		waitUntil(() -> PlatformServer.requests().lastIndexOf("report/enter_server") >= before);
	}

	@Test
	public void job16_roleInfo() {
		TestSupport.initSdk(game);
		String guest = guestLogin();
		SDKApi.intoTheLoginService(game, "s-07");
		SDKApi.sdkGetRoleInfo(game, "r-3301", "Nadia", tipListener, null, 4);
		waitUntil(() -> !tips.isEmpty() && lastReport("role") != null && lastReport("user_online") != null);
		// With nothing in newReadList yet, the server's articles give five unread, reported once
		// as true:5.
		assertEquals("[true:5]", tips.toString());
		assertEquals("r-3301", pref("userOnlineRoleId"));
		Map<String, String> role = lastReport("role");
		assertEquals("s-07|Nadia|4|" + guest,
				role.get("server_id") + "|" + role.get("role_name") + "|" + role.get("vip") + "|" + role.get("game_account"));
		// Kochava gets a type 8 event carrying the role name.
		assertTrue(Tracker.sentEvents().stream().anyMatch(e -> e.type == 8 && "Nadia".equals(e.data.get("name"))));
		assertTrue(Tracker.sentEvents().stream().anyMatch(e -> "login".equals(e.eventName)));
		waitUntil(() -> hasEvent("Registration Complete") && hasEvent("login"));
		// the local push: an immediate tick (reports the role online) and a repeating alarm every 10 minutes
		assertEquals("r-3301", lastReport("user_online").get("role_id"));
		// The role call also schedules the local push: an immediate tick whose user_online report
		// has the role id, and an alarm repeating every 600000 ms.
		assertEquals(600000, shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void tipCountsOnlyUnreadArticles() {
		TestSupport.initSdk(game);
		// Articles 1 and 3 are read, so the count drops from five to three; with 1 to 5 read it is
		// zero and hasNew is false.
		PrefsUtil.put(game, "newReadList", "1,3");
		SDKApi.sdkGetRoleInfo(game, "r-1", "Ivo", tipListener, null, 0);
		waitUntil(() -> tips.size() == 1);
		PrefsUtil.put(game, "newReadList", "1,2,3,4,5");
		SDKApi.sdkGetRoleInfo(game, "r-1", "Ivo", tipListener, null, 0);
		waitUntil(() -> tips.size() == 2);
		assertEquals("[true:3, false:0]", tips.toString());
	}

	@Test
	public void job17_intoTheLoginService() {
		TestSupport.initSdk(game);
		// The network field of this attribution is later stored in kochava_network.
		String attribution = "{\"network\":\"adnet-4\",\"campaign_id\":\"cmp-9\",\"install\":{\"meta\":{\"origination_ip\":\"10.1.2.3\"}}}";
		Tracker.setTestAttribution(attribution);
		SDKApi.intoTheLoginService(game, "s-42");
		// asked at once, before the tracker's own update arrives on the main thread
		assertEquals(attribution, pref("kochavaAttributionData"));
		assertEquals("s-42", pref("userOnlineServerId"));
		// The first Kochava event sent is loginserver.
		assertEquals("loginserver", Tracker.sentEvents().get(0).eventName);
		waitUntil(() -> lastReport("enter_server") != null && "s-42".equals(lastReport("enter_server").get("server_id")) && hasEvent("install"));
		assertEquals("adnet-4", pref("kochava_network"));
	}

	@Test
	public void tokenRefreshReplacesTheSessionToken() {
		TestSupport.initSdk(game);
		String guest = guestLogin();
		String first = pref("httpToken");
		// The httpToken stored after refresh must differ from the login token.
		PopApi.getInstance().refreshToken(game);
		waitUntil(() -> !first.equals(pref("httpToken")));
		// the stored new token is the session's: binding with it works
		PopApi.getInstance().loginWithAccount(game, "kai@mail.example", "willow19", 1, 1, rec);
		waitUntil(() -> rec.sessions.size() == 2);
		assertEquals(guest, PlatformServer.accountForEmail("kai@mail.example"));
	}

	@Test
	public void unreachableServerAnswersFail() throws Exception {
		// Port 1 on loopback refuses connections, so init and login both fail.
		System.setProperty("popsdk.api", "https://127.0.0.1:1/");
		SDKApi.sdkInit(game, "1234567890", 7, "en", 3, "fonts/ITCAVANTGARDESTD-DEMI.OTF", "kochava-guid",
				"$", "Gems", 0, "chat-key", "chat.example", "chat-app");
		ClickThrottle.reset();
		guestLoginFails();
		// The failure shows as a toast and reaches the listener with the same message.
		assertEquals("network anomaly", ShadowToast.getTextOfLatestToast());
		// Nothing from the failed calls is stored; both prefs concatenate to an empty string.
		assertEquals("", pref("adpopupList") + pref("game_account"));
		// a stopped server answers the same way
		PlatformServer.stop();
		try {
			ClickThrottle.reset();
			System.setProperty("popsdk.api", url);
			// Cleared so guestLoginFails finds exactly one failure from this attempt.
			rec.failures.clear();
			guestLoginFails();
		} finally {
			// Always restarts the server and stores its new URL so later tests, and tearDown, have
			// a live server.
			url = TestSupport.startServer();
		}
	}

	private void guestLoginFails() {
		SDKApi.sdkLogin(game, 0, rec);
		// Waits for exactly one failure, then checks its message and that no session was made.
		waitUntil(() -> rec.failures.size() == 1);
		assertEquals("network anomaly", rec.failures.get(0));
		assertTrue(rec.sessions.isEmpty());
	}
}

/*
 * Drives SDKApi and related classes under Robolectric against a local platform server. Each test
 * checks what reaches the Kochava Tracker event list, the Facebook AppEventsLogger list, the
 * referral receiver and the server's report list. The server starts once per class, and each test
 * builds a fresh Activity after clearing the recorded events, so one test's results never count in
 * another. Server reports come from background threads and are checked through waitUntil; the
 * Tracker and logger lists are checked straight after the call.
 */
package com.sdk.api;

import static com.sdk.TestSupport.initSdk;
import static com.sdk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.appevents.AppEventsLogger;
import com.kochava.base.ReferralReceiver;
import com.kochava.base.Tracker;
import com.sdk.TestSupport;
import com.sdk.listener.FacebookListener;
import com.sdk.localPush.LocalPush;
import com.sdk.localPush.LocalPushReceiver;

import java.util.ArrayList;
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
import org.robolectric.RuntimeEnvironment;

import app.pop.PopApi;
import app.util.ClickThrottle;
import app.util.PrefsUtil;
import platform.PlatformServer;

/** Jobs 23, 24, 28 and 31: events, logs and crashes, lifecycle forwarding, install referrer. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	private Activity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		PlatformServer.stop();
	}

	@Before
	public void setUp() {
		ClickThrottle.reset();
		PopApi.setSandbox(false);
		// Clears attribution left by an earlier test, so only what this test sets is seen.
		Tracker.setTestAttribution(null);
		Tracker.sentEvents().clear();
		AppEventsLogger.loggedEvents().clear();
		ReferralReceiver.receivedReferrers().clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Returns the reports whose kind matches and whose key field equals value.
	 */
	private static List<Map<String, String>> reports(String kind, String key, String value) {
		return PlatformServer.reports().stream()
				.filter(r -> kind.equals(r.get("kind")) && value.equals(r.get(key))).collect(Collectors.toList());
	}

	private static Map<String, String> crash(String text) {
		// Returns the first crash log whose content contains text, or null while none has arrived.
		return reports("log", "type", "crash").stream().filter(r -> r.get("content").contains(text)).findFirst().orElse(null);
	}

	private static List<String> fbEvents() {
		return AppEventsLogger.loggedEvents().stream().map(e -> e.name).collect(Collectors.toList());
	}

	private static Tracker.Event kochava(int type) {
		// Returns the first Kochava event of that numeric type, or null.
		return Tracker.sentEvents().stream().filter(e -> e.type == type).findFirst().orElse(null);
	}

	@Test
	public void dataAnalysisReachesKochavaFacebookAndServer() {
		initSdk(activity);
		// Set after init and before the events, so every event below carries this account.
		PrefsUtil.put(activity, "game_account", "P777");
		SDKApi.sdkDataAnalysisCompletedTutorial("tut_done");
		SDKApi.sdkDataAnalysisAchievement(activity, "first_blood");
		SDKApi.sdkDataAnalysisLevelComplete(activity, "level_9");
		SDKApi.sdkDataAnalysisView(activity, "shop_view");
		SDKApi.sdkDataAnalysisCustomEvents(activity, "boss_kill", "dragon");

		// As these checks assert, the achievement, level and view calls arrive as Kochava types 1,
		// 5 and 11. The custom event is found by name instead.
		assertEquals("first_blood", kochava(1).data.get("description"));
		assertEquals("P777", kochava(1).data.get("user_id"));
		assertEquals("level_9", kochava(5).data.get("level"));
		assertEquals("shop_view", kochava(11).data.get("name"));
		Tracker.Event custom = Tracker.sentEvents().stream().filter(e -> "boss_kill".equals(e.eventName)).findFirst().get();
		assertEquals("dragon", custom.data.get("boss_kill"));
		// Exact list equality: the view and custom events log nothing to Facebook, and the
		// tutorial and achievement names arrive with screen_ and error_ prefixes.
		assertEquals(List.of("screen_tut_done", "error_first_blood", "level_9", "fb_mobile_activate_app"), fbEvents());
		for (String event : new String[]{"Achievement", "Level Complete", "View", "boss_kill"}) {
			// Each server event is awaited on its own, since they are sent from background work.
			waitUntil(() -> !reports("event", "event", event).isEmpty());
			assertEquals("P777", reports("event", "event", event).get(0).get("game_account"));
		}
	}

	@Test
	public void serviceLogAndCrashReachServer() throws Exception {
		// Sent before the crash handler is set up; both reports arrive asynchronously and are
		// awaited together below.
		SDKApi.sendSDKServiceLog(activity, "role=r42", new StringBuffer("gold went negative"));
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<>();
		try {
			// A recording handler is installed first, so the crash handler has a previous handler
			// to pass the crash on to.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
			// init makes CrashCatchHandler the default handler, so the thread's uncaught exception
			// goes through it.
			CrashCatchHandler.getInstance().init(activity, 11, 22);
			Thread thread = new Thread(() -> {
				throw new IllegalStateException("boss fight exploded");
			});
			thread.start();
			thread.join();
		} finally {
			// Restored so that crashes in later tests do not reach these handlers.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		waitUntil(() -> !reports("log", "info", "role=r42").isEmpty() && crash("boss fight exploded") != null);
		Map<String, String> log = reports("log", "info", "role=r42").get(0);
		assertEquals("game", log.get("type"));
		assertEquals("gold went negative", log.get("content"));
		Map<String, String> crash = crash("boss fight exploded");
		// The ids given to init open the info string, in getReportInfo's format.
		assertTrue(crash.get("info"), crash.get("info").startsWith("game_id=11&app_id=22&"));
		assertEquals("22", crash.get("app_id"));
		// after the report the previous handler still gets the crash
		assertEquals("boss fight exploded", handedOn.get(0).getMessage());
	}

	@Test
	public void crashTraceIsCutFrom2000Chars() throws Exception {
		CrashCatchHandler handler = CrashCatchHandler.getInstance();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		try {
			// The previous handler is restored at once, so below the crash handler is called
			// directly instead of being installed.
			handler.init(activity, 5, 6);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		String version = String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
		// Without frames the trace is "java.lang.RuntimeException: " + message + line end.
		for (String message : new String[]{"L".repeat(5000), "M".repeat(2100), "short"}) {
			RuntimeException ex = new RuntimeException(message);
			// With no frames, the trace is a single line.
			ex.setStackTrace(new StackTraceElement[0]);
			handler.uncaughtException(Thread.currentThread(), ex);
		}
		String head = version + "java.lang.RuntimeException: ";
		String sep = System.lineSeparator();
		// Content is the versionCode followed by the trace. The 5000-char message makes a trace of
		// 5028 characters plus a line end, which is cut to its first 2201 characters with no line
		// end. The 2128-character M trace and the short trace arrive whole, line end included.
		List<String> expected = List.of(head + "L".repeat(2201 - head.length() + version.length()),
				head + "M".repeat(2100) + sep, head + "short" + sep);
		// Waits for all three contents, in whatever order they arrive.
		waitUntil(() -> PlatformServer.reports().stream().filter(r -> expected.contains(String.valueOf(r.get("content")))).count() == 3);
	}

	@Test
	public void attributionIsSavedOnceAndFalseIsIgnored() {
		// A stored value that the false attribution below must leave untouched.
		PrefsUtil.putString(activity, "kochavaAttributionData", "popsdkfail");
		initSdk(activity);
		Tracker.setTestAttribution("{\"attribution\":\"false\"}");
		// Idling runs the main-looper work from the new attribution before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("popsdkfail", PrefsUtil.getString(activity, "kochavaAttributionData"));

		String first = "{\"network\":\"adnet\",\"campaign_id\":\"c1\",\"install\":{\"meta\":{\"origination_ip\":\"10.1.2.3\"}}}";
		Tracker.setTestAttribution(first);
		shadowOf(Looper.getMainLooper()).idle();
		// A second attribution must not replace the first.
		Tracker.setTestAttribution("{\"network\":\"other\",\"campaign_id\":\"c2\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first, PrefsUtil.getString(activity, "kochavaAttributionData"));
		// network and install.meta.origination_ip are copied out of the saved attribution into
		// keys of their own.
		assertEquals("adnet", PrefsUtil.getString(activity, "kochava_network"));
		assertEquals("10.1.2.3", PrefsUtil.getString(activity, "kochava_origination_ip"));
		waitUntil(() -> !reports("event", "event", "SessionBegin").isEmpty() && !reports("event", "event", "install").isEmpty()
				&& !reports("log", "type", "kochava").isEmpty());
		assertEquals("c1", reports("event", "event", "install").get(0).get("campaign_id"));
		// install is reported once, and Activate is sent to Kochava once, even though two
		// attributions arrived.
		assertEquals(1, reports("event", "event", "install").size());
		assertEquals(1, Tracker.sentEvents().stream().filter(e -> "Activate".equals(e.eventName)).count());
	}

	@Test
	public void lifecycleCallsForwardAsWritten() {
		initSdk(activity);
		LocalPush.scheduleAlarm(activity);
		AlarmManager alarms = activity.getSystemService(AlarmManager.class);
		// scheduleAlarm sets exactly one alarm and registers the shared LocalPushReceiver instance
		// for the clock action.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		Intent tick = new Intent("ACMEDEV_ELITOR_CLOCK");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(tick).contains(LocalPushReceiver.getInstance()));

		SDKApi.onPause(activity);
		SDKApi.onResume(activity);
		// onPause and onResume each log one Facebook event, in call order.
		assertEquals(List.of("fb_mobile_deactivate_app", "fb_mobile_activate_app"), fbEvents());
		// as written the permission result changes nothing the game can see
		SDKApi.onRequestPermissionsResult(activity, 10000002, new String[]{"a", "b"}, new int[]{0, 0});
		assertNull(shadowOf(activity).getNextStartedActivity());

		List<String> failed = new ArrayList<>();
		SDKApi.openFacebookSharePhoto(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), new FacebookListener() {
			public void onSuccess(String type) {
			}

			public void onFailed(String type, String message) {
				failed.add(type + ":" + message);
			}
		});
		// A canceled result with this request code makes the pending photo share fail with type
		// share.
		SDKApi.onActivityResult(activity, 64207, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("share:facebook share cancel"), failed);
		PrefsUtil.put(activity, "paymentWallOrderId", "O99");
		PrefsUtil.put(activity, "paymentWallPrice", "4.99");
		// With an order id and price stored, this result logs a Facebook purchase rather than
		// spent credits, and sends Kochava type 6 with the order id.
		SDKApi.onActivityResult(activity, 9477, 1, null);
		assertTrue(fbEvents().contains("fb_mobile_purchase"));
		assertFalse(fbEvents().contains("fb_mobile_spent_credits"));
		assertEquals("O99", kochava(6).data.get("order_id"));

		// onDestroy unregisters the receiver and cancels the alarm set above.
		SDKApi.onDestroy(activity);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(tick).contains(LocalPushReceiver.getInstance()));
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void installReferrerReachesKochava() {
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads&utm_campaign=spring");
		activity.sendBroadcast(referrer);
		// The broadcast is delivered only once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		// The referrer string reaches Kochava's receiver unchanged.
		assertEquals(List.of("utm_source=ads&utm_campaign=spring"), ReferralReceiver.receivedReferrers());
	}
}

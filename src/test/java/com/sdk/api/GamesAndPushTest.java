/*
 * Checks that Play Games leaderboard and achievement calls reach their test doubles only under set
 * conditions, and how the local-push tick behaves with the app in front or behind. The doubles
 * keep static collections, and the signed-in account and the server's reports also outlive a
 * single test, so setUp clears them before a fresh activity is built. The tick tests first build a
 * process list through setForeground, then send the clock broadcast. They take baselines with
 * count before each tick, because reports from earlier steps are still in the server's lists.
 */
package com.sdk.api;

import static com.sdk.TestSupport.initSdk;
import static com.sdk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.kochava.base.Tracker;
import com.sdk.TestSupport;
import com.sdk.bean.AccountSession;
import com.sdk.listener.LoginListener;
import com.sdk.marquee.MarqueeDialog;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.pop.PopApi;
import app.util.ClickThrottle;
import app.util.PrefsUtil;
import platform.PlatformServer;

/** Jobs 29 and 30: Play Games with a signed-in account, the local-push tick in front and behind. */
@RunWith(RobolectricTestRunner.class)
public class GamesAndPushTest {

	/**
	 * Rebuilt for every test in setUp, so no test sees another's prefs-owning activity state.
	 */
	private Activity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		// One server serves the whole class; its reports and requests pile up across tests, which
		// is why tests compare against baselines.
		TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		PlatformServer.stop();
	}

	@Before
	public void setUp() {
		// These are static, so each one is cleared here; otherwise scores, unlocks or a signed-in
		// account from an earlier test would satisfy this test's assertions.
		ClickThrottle.reset();
		PopApi.setSandbox(false);
		Tracker.setTestAttribution(null);
		// Null id and email means no account is signed in unless a test sets one.
		GoogleSignIn.setTestAccount(null, null, true);
		LeaderboardsClient.bestScores().clear();
		AchievementsClient.unlockedAchievements().clear();
		AchievementsClient.achievementSteps().clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Two scores on one board and two increments on one achievement, so the doubles show merging:
	 * with both conditions met the best score is 500 (the later 320 does not replace it) and the
	 * steps add up to 3 + 4 = 7.
	 */
	private void submitAll() {
		SDKApi.submitLeaderboardsScore(activity, "lb_wins", 500);
		SDKApi.submitLeaderboardsScore(activity, "lb_wins", 320);
		SDKApi.submitAchievementsUnlock(activity, "ach_first");
		SDKApi.submitAchievementsIncrement(activity, "ach_grind", 3);
		SDKApi.submitAchievementsIncrement(activity, "ach_grind", 4);
	}

	@Test
	public void playGamesCallsReachTheSignedInAccount() {
		// Both the signed-in account and the stored ggid are set; the next test shows each alone
		// is not enough.
		GoogleSignIn.setTestAccount("g-1001", "player@mail.example", true);
		PrefsUtil.put(activity, "ggid", "g-1001");
		submitAll();
		assertEquals(Long.valueOf(500), LeaderboardsClient.bestScores().get("lb_wins"));
		assertTrue(AchievementsClient.unlockedAchievements().contains("ach_first"));
		assertEquals(Integer.valueOf(7), AchievementsClient.achievementSteps().get("ach_grind"));
		// Achievement popups must attach to this activity's content view.
		assertEquals(activity.findViewById(android.R.id.content), GamesClient.getViewForPopups());
	}

	@Test
	public void playGamesCallsNeedGgidAndAccount() {
		// First round: account present but no stored ggid; second round: ggid stored but no
		// account. Both rounds must leave every collection empty.
		GoogleSignIn.setTestAccount("g-1001", "player@mail.example", true);
		submitAll();
		GoogleSignIn.setTestAccount(null, null, true);
		PrefsUtil.put(activity, "ggid", "g-1001");
		submitAll();
		assertTrue(LeaderboardsClient.bestScores().isEmpty());
		assertTrue(AchievementsClient.unlockedAchievements().isEmpty());
		assertTrue(AchievementsClient.achievementSteps().isEmpty());
	}

	private void setForeground(boolean front) {
		// A single process entry for this package; only its importance differs, so the SDK's
		// foreground check sees either a foreground or a cached process.
		RunningAppProcessInfo info = new RunningAppProcessInfo(activity.getPackageName(), 1, new String[]{activity.getPackageName()});
		info.importance = front ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(List.of(info));
	}

	private static long count(String kind, String path) {
		// With a kind, counts server reports of that kind; with a null kind, counts requests whose
		// path equals the given one.
		return kind != null ? PlatformServer.reports().stream().filter(r -> kind.equals(r.get("kind"))).count()
				: PlatformServer.requests().stream().filter(path::equals).count();
	}

	@Test
	public void tickInFrontReportsRefreshesAndCounts() {
		initSdk(activity);
		// One-element array so the listener's inner class can store the token it receives.
		String[] token = new String[1];
		SDKApi.sdkLogin(activity, 0, new LoginListener() {
			public void onLoginSuccess(AccountSession session) {
				token[0] = session.getAccessToken();
			}

			public void onLoginFailed(String message) {
			}
		});
		// The tick refreshes the token, so the test needs the login token in hand to see it
		// replaced.
		waitUntil(() -> token[0] != null);
		PrefsUtil.put(activity, "userOnlineServerId", "s8");
		PrefsUtil.put(activity, "userOnlineRoleId", "r8");
		setForeground(true);
		// Baseline, since sdkInit and login may already have sent app_online reports.
		long online = count("app_online", null);

		activity.sendBroadcast(new Intent("ACMEDEV_ELITOR_CLOCK"));
		// One tick in front must do all three: store a new httpToken, add an app_online report and
		// send a user_online report.
		waitUntil(() -> !token[0].equals(PrefsUtil.getString(activity, "httpToken")) && count("app_online", null) > online
				&& count("user_online", null) > 0);
		Map<String, String> userOnline = PlatformServer.reports().stream().filter(r -> "user_online".equals(r.get("kind"))).findFirst().get();
		assertEquals("r8", userOnline.get("role_id"));
		// first tick: counter and gap are both 0, so the marquee shows and stores the gap
		assertTrue(ShadowDialog.getLatestDialog() instanceof MarqueeDialog);
		assertEquals(30, PrefsUtil.getInt(activity, "popGameCarouselGap"));

		// Baseline of carousel requests before the second tick.
		long carousels = count(null, "content/carousel");
		activity.sendBroadcast(new Intent("ACMEDEV_ELITOR_CLOCK"));
		waitUntil(() -> count(null, "content/carousel") > carousels);
		// The second tick fetches the carousel again and leaves the show gap at 10 and the online
		// counter at 0.
		assertEquals(10, PrefsUtil.getInt(activity, "popGameCarouselShowGap"));
		assertEquals(0, PrefsUtil.getInt(activity, "LPRGameUserOnline"));
	}

	@Test
	public void tickBehindStopsTheAlarmOnTheSecondTick() {
		initSdk(activity);
		setForeground(false);
		AlarmManager alarms = activity.getSystemService(AlarmManager.class);
		// Baseline taken before sdkGetRoleInfo: since the count is still equal at the end, neither
		// tick sent user_online while behind.
		long online = count("user_online", null);
		SDKApi.sdkGetRoleInfo(activity, "r5", "Hero", null, null, 0);
		// Runs the work posted to the main thread so the immediate tick and the alarm setup have
		// happened before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		// scheduling sends the first tick at once
		assertEquals(1, PrefsUtil.getInt(activity, "LPRGameUserOnline"));
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		// 600000 ms is a ten-minute repeat interval.
		assertEquals(600000, shadowOf(alarms).getScheduledAlarms().get(0).getIntervalMs());

		activity.sendBroadcast(new Intent("ACMEDEV_ELITOR_CLOCK"));
		shadowOf(Looper.getMainLooper()).idle();
		// Behind, the second tick sets the counter back to 0 and cancels the alarm.
		assertEquals(0, PrefsUtil.getInt(activity, "LPRGameUserOnline"));
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertEquals(online, count("user_online", null));
	}
}

/*
 * Tests the integrated menu and its tip, the video reward dialog and player, and the five-star
 * review dialog. setUp resets static state, installs a listener that logs tips and rewards, and
 * notes how many reward claims the shared server has seen so claims() counts only this test's.
 * Menu buttons each finish the menu and start their screen; click returns that screen's class name
 * plus its isNew extra, or null. Claims are checked by waiting for the expected count and then
 * pausing so a late extra one would show.
 */
package com.sdk.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.c.sdk.R;
import com.sdk.TestSupport;
import com.sdk.api.SDKApi;
import com.sdk.bean.AccountSession;
import com.sdk.customservice.CustomServiceActivity;
import com.sdk.facebook.activity.FacebookTabActivity;
import com.sdk.integratedinterface.*;
import com.sdk.listener.LoginListener;
import com.sdk.listener.PopIntergratedListener;
import com.sdk.login.LoginDialogActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.pop.PopApi;
import app.pop.video.VideoProxy;
import app.util.ClickThrottle;
import app.util.PrefsUtil;
import platform.PlatformServer;

/** Jobs 15, 18, 19: the integrated menu and its tip, the video reward, the five-star review. */
@RunWith(RobolectricTestRunner.class)
public class IntegratedScreensTest {

	/**
	 * Three articles, ids 7, 8 and 9, for the unread tip count.
	 */
	static final String ARTICLES = "[{id:7,sort:0},{id:8,sort:1},{id:9,sort:2}]";
	/**
	 * tips also takes "in" from the login listener and "switch" from the switch-account callback,
	 * since the assertions compare one list.
	 */
	final List<String> tips = new ArrayList<>(), rewards = new ArrayList<>();
	Activity game;
	long claimsBefore;

	@Before
	public void setUp() throws Exception {
		ClickThrottle.reset();
		PopApi.setSandbox(false);
		PopApi.setPopListener(new PopIntergratedListener() {
			public void onTip(boolean hasNew, int count) { tips.add(hasNew + ":" + count); }
			public void onReward(String type) { rewards.add(type); }
		});
		// Clears listeners a previous showInterface2 call may have left.
		PopIntegratedInterfaceActivity.setListeners(null, null);
		TestSupport.startServer();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// A baseline, since requests from earlier tests stay in the server's log.
		claimsBefore = claims();
	}

	@AfterClass
	public static void stopServer() {
		PlatformServer.stop();
	}

	void loggedIn() {
		TestSupport.initSdk(game);
		SDKApi.sdkLogin(game, 0, new LoginListener() {
			public void onLoginSuccess(AccountSession session) { tips.add("in"); }
			public void onLoginFailed(String message) { }
		});
		// remove returns true only once "in" is there, so the wait ends when login succeeds and
		// leaves tips without the marker.
		TestSupport.waitUntil(() -> tips.remove("in"));
	}

	long claims() {
		return PlatformServer.requests().stream().filter("reward/claim"::equals).count() - claimsBefore;
	}

	// a claim that should not be made would have arrived by the time the expected ones have
	void assertClaims(long expected) throws Exception {
		TestSupport.waitUntil(() -> claims() >= expected);
		// The pause lets any extra claim land before the exact count is checked.
		Thread.sleep(1500);
		assertEquals(expected, claims());
	}

	static Activity menu(Intent intent) {
		assertEquals(PopIntegratedInterfaceActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PopIntegratedInterfaceActivity.class, intent).setup().get();
	}

	static String click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		assertTrue(screen.isFinishing());
		Intent next = shadowOf(screen).getNextStartedActivity();
		// For example CustomServiceActivity's name plus "true" for the news button; null when the
		// click started nothing, as for close.
		return next == null ? null : next.getComponent().getClassName() + next.getBooleanExtra("isNew", false);
	}

	static VideoView player(Intent intent) {
		// A null intent still plays, as the later tests show: the player finds its source without
		// one.
		return Robolectric.buildActivity(PopVideoShowInterfaceActivity.class, intent).setup().get().findViewById(R.id.videoview_view);
	}

	static Activity screen(View view) {
		return (Activity) view.getContext();
	}

	@Test
	public void showInterfaceButtonsReachTheirScreensAndCloseReportsTheTip() {
		PrefsUtil.put(game, "faq_cumstomer_service_articles", ARTICLES);
		PrefsUtil.put(game, "newReadList", ",8");
		SDKApi.sdkShowInterface(game, 0, null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		SDKApi.sdkShowInterface(game, 0, null);
		// A second call inside the throttle window starts no screen.
		assertNull("a rapid repeat is ignored", shadowOf(game).getNextStartedActivity());

		Activity screen = menu(intent);
		assertNull("discounts are for VIP only", screen.findViewById(R.id.pop_sdk_integrated_interface_discounts));
		assertEquals(CustomServiceActivity.class.getName() + true, click(screen, R.id.pop_sdk_integrated_interface_new));
		assertEquals(CustomServiceActivity.class.getName() + false, click(menu(intent), R.id.pop_sdk_integrated_interface_service));
		assertEquals(FacebookTabActivity.class.getName() + false, click(menu(intent), R.id.pop_sdk_integrated_interface_facebook));
		assertEquals(LoginDialogActivity.class.getName() + false, click(menu(intent), R.id.pop_sdk_integrated_interface_switchacc));
		assertTrue("leaving through a button reports no tip", tips.isEmpty());
		assertNull(click(menu(intent), R.id.pop_sdk_integrated_interface_close));
		// Three articles minus the read id 8 leave two unread, reported once on close: "true:2".
		assertEquals("[true:2]", tips.toString());
	}

	@Test
	public void showInterface2SwitchCallsTheListenerAndVipGetsDiscounts() {
		PrefsUtil.put(game, "popcountry", "RU");
		SDKApi.sdkShowInterface2(game, 2, "cp-77", () -> tips.add("switch"));
		Intent intent = shadowOf(game).getNextStartedActivity();
		// The switch button calls the given callback and starts no screen.
		assertNull(click(menu(intent), R.id.pop_sdk_integrated_interface_switchacc));
		assertEquals("[switch]", tips.toString());

		menu(intent).findViewById(R.id.pop_sdk_integrated_interface_discounts).performClick();
		// The progress dialog stays the latest until the server replies and the choice list
		// replaces it.
		TestSupport.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		// These are the two payment choices the server returns in this case.
		assertEquals("Paymentwall,Payssion", items[0] + "," + items[1]);
	}

	// The tip counts articles whose id is not in the read list; the news badge is plain when there
	// are no articles or the read list is exactly the comma-prefixed ids the read-all button stores.
	@Test
	public void tipCountsUnreadArticlesAndBadgeFollowsTheReadList() {
		// For ",7,9" only 8 is unread, giving "true:1"; ",9,8,7" reads all three yet the badge
		// stays red since it differs from ",7,8,9"; no articles give "false:0" and a plain badge.
		String[][] cases = {{ARTICLES, "", "true:3", "red"}, {ARTICLES, ",7,9", "true:1", "red"},
				{ARTICLES, ",9,8,7", "false:0", "red"}, {ARTICLES, ",7,8,9", "false:0", ""}, {"", ",7", "false:0", ""}};
		for (String[] c : cases) {
			tips.clear();
			PrefsUtil.put(game, "faq_cumstomer_service_articles", c[0]);
			PrefsUtil.put(game, "newReadList", c[1]);
			for (int vip = 0; vip <= 1; vip++) {
				PrefsUtil.put(game, "roleVIP", vip);
				Activity screen = Robolectric.buildActivity(PopIntegratedInterfaceActivity.class).setup().get();
				View badge = screen.findViewById(R.id.pop_sdk_integrated_interface_new_imageview);
				// VIP and non-VIP use different badge drawables, so the expected ones depend on
				// vip.
				int red = vip == 1 ? R.drawable.btn_news_red : R.drawable.btn_news_4_red;
				int plain = vip == 1 ? R.drawable.btn_news : R.drawable.btn_news_4;
				assertEquals(c[1], c[3].isEmpty() ? plain : red, shadowOf(badge.getBackground()).getCreatedFromResId());
				screen.onBackPressed();
				assertTrue(screen.isFinishing());
			}
			// Each of the two vip passes reports the tip on back, so the same entry appears twice.
			assertEquals(c[1], "[" + c[2] + ", " + c[2] + "]", tips.toString());
		}
	}

	@Test
	public void videoShowPlaysThroughTheProxyAndRewardsOnFinish() {
		loggedIn();
		SDKApi.sdkVideoShow(game);
		Activity dialog = Robolectric.buildActivity(PopVideoRewardInterfaceActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// The reward text and video address come from the server after login.
		assertEquals("Watch the trailer and get 50 gems", ((TextView) dialog.findViewById(R.id.pop_video_textview)).getText().toString());
		dialog.findViewById(R.id.pop_video_yes_btn).performClick();
		assertTrue(dialog.isFinishing());
		VideoView video = player(shadowOf(dialog).getNextStartedActivity());
		assertEquals("https://cdn.game-sdk.example/video/1.mp4", shadowOf(video).getVideoPath());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		screen(video).onBackPressed();
		TestSupport.waitUntil(() -> !rewards.isEmpty());
		assertEquals("[video]", rewards.toString());
		// After the reward, videoNum reads 2.
		assertEquals(2, PrefsUtil.getInt(game, "videoNum"));
	}

	// Back rewards only a play that finished without an error; close always claims.
	@Test
	public void videoDialogLayoutsAndWhichExitsClaim() throws Exception {
		PrefsUtil.put(game, "videoAll", "[{id:3,logo:l,resource:r,content:Three,url:u},{id:4,logo:l,resource:'https://v.example/4.mp4',content:Four,url:u}]");
		PrefsUtil.put(game, "videoNum", 9);
		SDKApi.sdkVideoShow(game);
		// No entry has id 9, so nothing is started.
		assertNull("no video with that number", shadowOf(game).getNextStartedActivity());
		PrefsUtil.put(game, "videoNum", 4);
		for (int sensor = 0; sensor <= 1; sensor++) {
			PrefsUtil.put(game, "gamesensor", sensor);
			SDKApi.sdkVideoShow(game);
			Activity dialog = Robolectric.buildActivity(PopVideoRewardInterfaceActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
			assertEquals("Four", ((TextView) dialog.findViewById(R.id.pop_video_textview)).getText().toString());
			// The no button in one layout and close in the other both finish the dialog without
			// starting the player.
			assertNull(click(dialog, sensor == 0 ? R.id.pop_video_no_btn : R.id.pop_video_close));
		}
		VideoView video = player(null);
		assertEquals("https://v.example/4.mp4", shadowOf(video).getVideoPath());
		// Back before the video finished claims nothing.
		screen(video).onBackPressed();
		video = player(null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// An error callback marks this play as failed.
		shadowOf(video).getOnErrorListener().onError(null, 1, -1004);
		// a failed play closes the waiting dialog too
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		// Completion after an error hides the centre layout, and the back below claims nothing.
		assertEquals(View.GONE, screen(video).findViewById(R.id.video_xcenter_ll).getVisibility());
		screen(video).onBackPressed();
		// The close button claims even without a finished play, giving the single claim expected.
		assertNull(click(screen(player(null)), R.id.video_iv_close));
		assertClaims(1);
	}

	// Once its download is complete, the player gets the local copy.
	@Test
	public void videoProxyServesTheDownloadedCopy() throws Exception {
		// A loopback server on a free port answers every path with the five bytes "movie".
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 5);
			ex.getResponseBody().write("movie".getBytes());
			ex.close();
		});
		http.start();
		// A new file name each run keeps a copy from an earlier run from being found.
		String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/v" + System.nanoTime() + ".mp4";
		PrefsUtil.put(game, "videoResource", url);
		try {
			// Before the download ends the player gets the remote address.
			assertEquals(url, shadowOf(player(null)).getVideoPath());
			// The proxy hands back another address once its copy is complete; the next player then
			// plays that local file.
			TestSupport.waitUntil(() -> !url.equals(VideoProxy.get(game).getProxyUrl(url)));
			assertEquals("movie", new String(Files.readAllBytes(new File(shadowOf(player(null)).getVideoPath()).toPath())));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void fiveStarLoadsItsDataThenShowsAndRewards() {
		loggedIn();
		SDKApi.fiveStarShow(game);
		// The first call only starts loading the review data, so no dialog is shown.
		assertNull(ShadowDialog.getLatestDialog());
		TestSupport.waitUntil(() -> !PrefsUtil.getString(game, "fiveStartCommentURL").isEmpty());
		SDKApi.fiveStarShow(game);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.pop_fivestart_commtent_imageview).performClick();
		assertFalse(dialog.isShowing());
		// The image click dismisses the dialog, opens the store address and claims the comment
		// reward.
		assertEquals("https://play.google.com/store/apps/details?id=com.example.game", shadowOf(game).getNextStartedActivity().getDataString());
		TestSupport.waitUntil(() -> !rewards.isEmpty());
		assertEquals("[comment]", rewards.toString());
		SDKApi.fiveStarShow(game);
		// After the reward the call shows nothing, so the latest dialog is still the old one.
		assertEquals("rewarded: not shown again", dialog, ShadowDialog.getLatestDialog());
	}

	// Both layouts open; close claims nothing, the image claims.
	@Test
	public void fiveStarLayoutsCloseAndStoreApp() throws Exception {
		// With both values stored, the dialog shows at once without a server fetch.
		PrefsUtil.put(game, "fiveStartCommentResource", "https://cdn.example/star.png");
		PrefsUtil.put(game, "fiveStartCommentURL", "https://store.example/game");
		for (int sensor = 0; sensor <= 1; sensor++) {
			PrefsUtil.put(game, "gamesensor", sensor);
			SDKApi.fiveStarShow(game);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Close dismisses in both layouts and claims nothing; only the image click below
			// claims.
			dialog.findViewById(R.id.pop_fivestart_commtent_close).performClick();
			assertFalse(dialog.isShowing());
		}
		SDKApi.fiveStarShow(game);
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_fivestart_commtent_imageview).performClick();
		assertEquals("https://store.example/game", shadowOf(game).getNextStartedActivity().getDataString());
		assertClaims(1);
	}
}

/*
 * Robolectric tests that drive the SDK's Facebook tab and share screens, the ad popup and marquee,
 * the permission screens and the Play Games screen through SDKApi calls made from a bare Game
 * activity. Each test calls SDKApi and uses open() to take the intent the SDK started off the
 * Game's shadow and run that screen for real. For screens started for a result, answer() runs the
 * started screen and hands its result back, so the SDK's listeners fire. A server started once for
 * the class answers the SDK's requests and logs them. setUp clears the static state kept by
 * AccessToken, GoogleSignIn, the Play Games clients and ClickThrottle before each test, and most
 * data passes between SDK and test through PrefsUtil keys that tests seed and read back.
 */
package com.sdk.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.c.sdk.R;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.sdk.TestSupport;
import com.sdk.api.SDKApi;
import com.sdk.authorized.PopAuthorizedActivity;
import com.sdk.authorized.PopAuthorizedPortraitActivity;
import com.sdk.facebook.activity.FacebookInviteActivity;
import com.sdk.facebook.activity.FacebookLikeActivity;
import com.sdk.facebook.activity.FacebookShareActivity;
import com.sdk.facebook.activity.FacebookTabActivity;
import com.sdk.google.GoogleLoginActivityApi;
import com.sdk.listener.FacebookListener;
import com.sdk.marquee.MarqueeDialog;
import com.sdk.popad.PopSdkAdActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.pop.PopApi;
import app.util.ClickThrottle;
import app.util.PrefsUtil;
import chat.ChatSupport;
import platform.PlatformServer;

/** Jobs 21, 22, 26, 27 and 32: Facebook tabs and shares, ad popup and marquee, permission and Play Games screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

	/** A game's Activity: it forwards results to the SDK as SDKApi.onActivityResult asks. */
	public static class Game extends Activity {
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// answer() delivers a screen's result with receiveResult, which ends up in this
			// method; the share tests need this forward for the SDK to see the share outcome and
			// fire its listeners.
			SDKApi.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * Three popup ads; arrowsTurnThePages opens them with vip 3 and gets all three as pages, and
	 * the last entry carries a title only.
	 */
	private static final String ADS = "[{'title':'Spring','logo':'a.png','url':'https://game.test/a'},"
			+ "{'title':'vip','logo':'v.png','url':'https://game.test/v'},{'title':'Summer'}]";
	/**
	 * Events from listeners made by recorder(), as "ok <type>" or "failed <type>: <message>";
	 * JUnit makes a new test instance per test, so it starts empty each time.
	 */
	private final List<String> heard = new ArrayList<>();
	/**
	 * A fresh activity from setUp; SDK calls start their screens from it, so its shadow holds the
	 * intents that open() and answer() pop.
	 */
	private Game game;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class, so its request log spans all tests; claims() is therefore
		// only compared before and after within one test.
		TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		PlatformServer.stop();
	}

	@Before
	public void setUp() {
		// The following statics outlive a test, so each is reset before the next one runs.
		ClickThrottle.reset();
		PopApi.setSandbox(false);
		PopApi.setFacebookListener(null);
		AccessToken.setCurrentAccessToken(null);
		// No account: a Play Games sign-in then fails, as the score test shows with code 12501,
		// until a test sets an account.
		GoogleSignIn.setTestAccount(null, null, true);
		AchievementsClient.unlockedAchievements().clear();
		AchievementsClient.achievementSteps().clear();
		LeaderboardsClient.bestScores().clear();
		game = Robolectric.buildActivity(Game.class).setup().get();
		// assertOpensAppSettings expects package:com.example.game in the settings intent, the
		// value stored here.
		PrefsUtil.put(game, "fbapp_pack", "com.example.game");
	}

	private static FacebookListener recorder(List<String> into) {
		return new FacebookListener() {
			@Override
			public void onSuccess(String type) {
				into.add("ok " + type);
			}

			@Override
			public void onFailed(String type, String message) {
				into.add("failed " + type + ": " + message);
			}
		};
	}

	/** Opens the screen started last, checking its class. */
	private <T extends Activity> ActivityController<T> open(Class<T> type) {
		// Pops the most recent start the Game recorded, so each call consumes one; Robolectric
		// only records starts, so the screen is then built from that same intent to run it.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Runs the stand-in screen the launcher started for a result and hands its answer back; returns the request. */
	private static Intent answer(Activity launcher) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
		// A start for a result is recorded in the plain list too, so it is popped there as well;
		// otherwise a later getNextStartedActivity or assertNull on the launcher would see this
		// start.
		shadowOf(launcher).getNextStartedActivity();
		// Builds the screen named in the request from the same intent and runs it to resumed; its
		// result code and data are then handed to the launcher's onActivityResult.
		Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
				.asSubclass(Activity.class), started.intent).setup().get();
		shadowOf(launcher).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return started.intent;
	}

	private void login() {
		SDKApi.sdkLogin(game, 0, null);
		// Login answers asynchronously from the server; the stored httpToken marks that it is
		// done, and the tests that claim rewards call this first.
		TestSupport.waitUntil(() -> !PrefsUtil.getString(game, "httpToken").isEmpty());
	}

	// Robolectric's TabActivity.getTabHost() makes a new host; the layout's one holds the tabs.
	private TabHost tabs() {
		return open(FacebookTabActivity.class).get().findViewById(android.R.id.tabhost);
	}

	private static <T extends Activity> T tab(TabHost host, String tag, String label, Class<T> screen) {
		// Checks the tab's label, then runs the tab's content activity from the spec's intent so
		// its views can be clicked.
		TabHost.TabSpec spec = shadowOf(host).getSpecByTag(tag);
		assertEquals(label, shadowOf(spec).getIndicatorLabel());
		return Robolectric.buildActivity(screen, shadowOf(spec).getContentAsIntent()).setup().get();
	}

	private static long claims() {
		// Counts the reward claims the server has logged since the class started, across all
		// tests.
		return PlatformServer.requests().stream().filter("reward/claim"::equals).count();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	@Test
	public void fbSocietyShowsOneTabPerStoredLogo() {
		// Like and share logos stored, invite's not: tabs tab01 Like and tab02 Share, and no
		// tab03.
		PrefsUtil.put(game, "likeLogo", "https://cdn.test/like.png");
		PrefsUtil.put(game, "shareLogo", "https://cdn.test/share.png");
		SDKApi.sdkFBSociety(game, recorder(heard));
		TabHost host = tabs();
		tab(host, "tab01", "Like", FacebookLikeActivity.class);
		tab(host, "tab02", "Share", FacebookShareActivity.class);
		assertNull(shadowOf(host).getSpecByTag("tab03"));
		// one tab, in Chinese: the tab bar takes the banner colour, the button its Chinese picture
		PrefsUtil.put(game, "likeLogo", "");
		PrefsUtil.put(game, "popsdklang", "zh");
		SDKApi.sdkFBSociety(game, recorder(heard));
		host = tabs();
		assertEquals(game.getColor(R.color.fb_tab_banner_color), ((ColorDrawable) host.findViewById(android.R.id.tabs).getBackground()).getColor());
		// With the like logo empty the share tab moves up to tab01, so the tags follow the tabs
		// shown, not the kind.
		FacebookShareActivity share = tab(host, "tab01", "分享", FacebookShareActivity.class);
		assertEquals(R.drawable.share_2_cn, shadowOf(share.findViewById(R.id.facebook_invite_share_button).getBackground()).getCreatedFromResId());
	}

	@Test
	public void withNoLogoStoredTheTabsCloseAndLoadTheActivities() {
		// No logo stored: the tab screen finishes at once and the SDK fetches the logos and the
		// relative share URL into the prefs.
		SDKApi.sdkOpenSDKSocail(game, 1);
		assertTrue(open(FacebookTabActivity.class).get().isFinishing());
		TestSupport.waitUntil(() -> !PrefsUtil.getString(game, "inviteLogo").isEmpty()
				&& !PrefsUtil.getString(game, "likeLogo").isEmpty() && !PrefsUtil.getString(game, "shareLogo").isEmpty());
		// Even with this toast, the logos and the share URL were stored.
		assertEquals("request fail!", ShadowToast.getTextOfLatestToast());
		assertEquals("https://www.game-sdk.example/share?from=game", PrefsUtil.getString(game, "fbRelativeShareurl"));
	}

	@Test
	public void likeShareAndInviteEachClaimTheirRewardOnce() throws Exception {
		login();
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-21"));
		for (String type : Arrays.asList("like", "share", "invite")) {
			// Each kind needs a logo for its tab and a URL: like opens its URL, share sends it as
			// content_url, invite as applink_url.
			PrefsUtil.put(game, type + "Logo", "https://cdn.test/" + type);
			PrefsUtil.put(game, type + "URL", "https://fb.test/" + type);
		}
		SDKApi.sdkFBSociety(game, recorder(heard));
		TabHost host = tabs();
		FacebookLikeActivity like = tab(host, "tab01", "Like", FacebookLikeActivity.class);
		click(like, R.id.like_claim);
		// Like starts a plain view of its URL from the like screen; share and invite start a
		// screen for a result, run by answer().
		assertEquals("https://fb.test/like", shadowOf(like).getNextStartedActivity().getDataString());
		FacebookShareActivity share = tab(host, "tab02", "Share", FacebookShareActivity.class);
		click(share, R.id.facebook_invite_share_button);
		assertEquals("https://fb.test/share", answer(share).getStringExtra("content_url"));
		FacebookInviteActivity invite = tab(host, "tab03", "Invite", FacebookInviteActivity.class);
		click(invite, R.id.facebook_invite_share_button);
		assertEquals("https://fb.test/invite", answer(invite).getStringExtra("applink_url"));
		// The three rewards are claimed asynchronously, so the test waits for all three events and
		// checks them in any order.
		TestSupport.waitUntil(() -> heard.size() == 3);
		assertTrue(heard.containsAll(Arrays.asList("ok like", "ok share", "ok invite")));
		// claimed: the buttons do nothing more
		long claims = claims();
		click(like, R.id.like_claim);
		click(share, R.id.facebook_invite_share_button);
		click(invite, R.id.facebook_invite_share_button);
		assertNull(shadowOf(game).getNextStartedActivity());
		// Runs anything the clicks posted, so a late claim would still show in the count below.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(claims, claims());
	}

	@Test
	public void facebookSharesClaimTheShareRewardOnce() throws Exception {
		login();
		// The share results of sdkOpenSDKSocail and sdkFacebookShare reach this role-info
		// listener; neither call takes one.
		SDKApi.sdkGetRoleInfo(game, "r22", "Hero", null, recorder(heard), 0);
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-22"));
		PrefsUtil.put(game, "fbRelativeShareurl", "https://game.test/share?from=22");
		// Type 3 shares the stored fbRelativeShareurl as content_url.
		SDKApi.sdkOpenSDKSocail(game, 3);
		assertEquals("https://game.test/share?from=22", answer(game).getStringExtra("content_url"));
		TestSupport.waitUntil(() -> heard.contains("ok share"));
		// Once this flag is set, the second type-3 call starts nothing.
		assertTrue(PrefsUtil.getBoolean(game, "facebookShareSocailGet"));
		// claimed: the social share is skipped, a direct share is not rewarded again
		SDKApi.sdkOpenSDKSocail(game, 3);
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		SDKApi.sdkFacebookShare(game, "https://game.test/share22");
		assertEquals("https://game.test/share22", answer(game).getStringExtra("content_url"));
		TestSupport.waitUntil(() -> heard.size() == 2);
		// The direct share still ran; its reward is refused with this message on the same
		// listener.
		assertEquals("failed share: reward already claimed", heard.get(1));
	}

	@Test
	public void photoShareTellsItsListenerWhetherItWasShared() throws Exception {
		TestSupport.initSdk(game);
		login();
		SDKApi.sdkGetRoleInfo(game, "r22", "Hero", null, recorder(heard), 0);
		List<String> photo = new ArrayList<>();
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// One 4x4 bitmap gives photo_count 1 in the share request.
		SDKApi.openFacebookSharePhoto(bitmap, recorder(photo));
		assertEquals(1, answer(game).getIntExtra("photo_count", 0));
		// With no Facebook token the share screen answers as cancelled, and the photo listener
		// hears it as a failed share.
		assertEquals(Arrays.asList("failed share: facebook share cancel"), photo);
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-22"));
		SDKApi.openFacebookSharePhoto(bitmap, recorder(photo));
		answer(game);
		// With a token the share succeeds: the role listener hears ok share, and the photo
		// listener hears ok sharephoto at index 1, after the earlier cancel.
		TestSupport.waitUntil(() -> heard.contains("ok share"));
		assertEquals("ok sharephoto", photo.get(1));
	}

	private static int pages(Activity ad) {
		// Reads the page count from the pager's second child, whose children are taken as the
		// pages.
		return ((ViewGroup) ((ViewGroup) ad.findViewById(R.id.viewPager2)).getChildAt(1)).getChildCount();
	}

	private static boolean shown(Activity ad, int id) {
		return ad.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static TextView marqueeText() {
		// The latest dialog must be a showing MarqueeDialog; its text view is the first child of
		// the content view's first child.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MarqueeDialog && dialog.isShowing());
		return (TextView) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void intoServerInterfaceShowsTheDueAdPopupAndTheMarquee() {
		TestSupport.initSdk(game);
		// initSdk fetches the marquee settings from the server; the test waits until they are
		// stored before entering.
		TestSupport.waitUntil(() -> !PrefsUtil.getString(game, "popGameCarousel").isEmpty());
		// An old date makes the ad popup due.
		PrefsUtil.put(game, "lastNotice", "2020-01-01");
		SDKApi.intoServerInterface(game, 0);
		TextView text = marqueeText();
		assertEquals("Server maintenance tonight at 02:00 UTC", text.getText().toString());
		// The text and the yellow colour come from the server's marquee data.
		assertEquals(Color.YELLOW, text.getCurrentTextColor());
		// the "vip" ad is left out below VIP: one page, closed from the start
		PopSdkAdActivity ad = open(PopSdkAdActivity.class).get();
		assertEquals(1, pages(ad));
		// With one page the close button shows and the right arrow is hidden from the start.
		assertTrue(shown(ad, R.id.pop_ad_dialog_close) && !shown(ad, R.id.pop_ad_dialog_right));
		click(ad, R.id.pop_ad_dialog_close);
		assertTrue(ad.isFinishing());
	}

	@Test
	public void arrowsTurnThePagesAndOnlyTheLastPageCloses() {
		PrefsUtil.put(game, "adpopupList", ADS);
		// Started directly with vip 3, so all three ads become pages.
		game.startActivity(new Intent(game, PopSdkAdActivity.class).putExtra("vip", 3));
		PopSdkAdActivity ad = open(PopSdkAdActivity.class).get();
		assertEquals(3, pages(ad));
		// First page: right arrow only, with no left arrow and no close.
		assertTrue(shown(ad, R.id.pop_ad_dialog_right) && !shown(ad, R.id.pop_ad_dialog_left) && !shown(ad, R.id.pop_ad_dialog_close));
		click(ad, R.id.pop_ad_dialog_right);
		assertTrue(shown(ad, R.id.pop_ad_dialog_left) && shown(ad, R.id.pop_ad_dialog_right));
		// Back before the last page is ignored.
		ad.onBackPressed();
		assertFalse(ad.isFinishing());
		// Left returns to page one, which hides the left arrow again; two rights then reach page
		// three.
		click(ad, R.id.pop_ad_dialog_left);
		assertFalse(shown(ad, R.id.pop_ad_dialog_left));
		click(ad, R.id.pop_ad_dialog_right);
		click(ad, R.id.pop_ad_dialog_right);
		assertTrue(shown(ad, R.id.pop_ad_dialog_close) && !shown(ad, R.id.pop_ad_dialog_right));
		// On the last page back finishes.
		ad.onBackPressed();
		assertTrue(ad.isFinishing());
	}

	@Test
	public void theAdPopupShowsWhenADayHasPassed() {
		PrefsUtil.put(game, "adpopupList", ADS);
		// No lastNotice yet: neither call starts the popup, and the day is stored in lastNotice.
		SDKApi.intoServerInterface(game, 1);
		SDKApi.intoServerInterface(game, 1);
		assertNull(shadowOf(game).getNextStartedActivity());
		// Locale.US keeps ASCII digits, so the formatted day can match the stored string.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), PrefsUtil.getString(game, "lastNotice"));
		PrefsUtil.put(game, "lastNotice", "2020-01-01");
		// A due date but an unreadable list starts nothing.
		PrefsUtil.put(game, "adpopupList", "fail");
		SDKApi.intoServerInterface(game, 1);
		assertNull(shadowOf(game).getNextStartedActivity());
		PrefsUtil.put(game, "adpopupList", ADS);
		SDKApi.intoServerInterface(game, 2);
		// Due and readable: the popup starts with the VIP level given, here 2.
		assertEquals(2, shadowOf(game).getNextStartedActivity().getIntExtra("vip", 0));
	}

	@Test
	public void theMarqueeShowsItsContentOnceAndSkipsEmptyOrFailedData() {
		PrefsUtil.put(game, "popGameCarousel", "fail");
		// Neither unreadable data nor blank content shows a dialog.
		SDKApi.showMarquee(game);
		PrefsUtil.put(game, "popGameCarousel", "{\"speed\":20,\"gap\":60,\"content\":\" \"}");
		SDKApi.showMarquee(game);
		assertNull(ShadowDialog.getLatestDialog());
		// An unknown colour name falls back to white; the gap is stored on its own in
		// popGameCarouselGap.
		PrefsUtil.put(game, "popGameCarousel", "{\"speed\":20,\"gap\":60,\"content\":\"Double gems\",\"textcolor\":\"green?\"}");
		SDKApi.showMarquee(game);
		TextView text = marqueeText();
		assertEquals("Double gems", text.getText().toString());
		assertEquals(Color.WHITE, text.getCurrentTextColor());
		assertEquals(60, PrefsUtil.getInt(game, "popGameCarouselGap"));
		ShadowDialog.getLatestDialog().dismiss();
		// Shown once per content: after dismissing, the same data leaves no showing dialog.
		SDKApi.showMarquee(game);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static void grant(String... permissions) {
		// Grants on the application, so permission checks from every screen see them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
	}

	// the player goes to the settings and comes back
	private static boolean closesOnReturn(ActivityController<?> screen) {
		// Runs pause, stop, restart and resume; the tests show the screen finishing here only once
		// its permissions are granted.
		return screen.pause().stop().restart().resume().get().isFinishing();
	}

	private static void assertOpensAppSettings(Activity screen, int button) {
		click(screen, button);
		// The continue button opens this app's details page in the system settings, for the
		// package stored as fbapp_pack.
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:com.example.game", settings.getDataString());
	}

	@Test
	public void authorizedScreenContinuesToTheListenerAndClosesWhenGranted() {
		// With a listener, continue calls it instead of opening the settings.
		SDKApi.onOpenAuthorizedActivity(game, Manifest.permission.CAMERA, false, "Allow the camera", () -> heard.add("continue"));
		ActivityController<PopAuthorizedActivity> screen = open(PopAuthorizedActivity.class);
		assertEquals("Allow the camera", ((TextView) screen.get().findViewById(R.id.authorized_landscape_textview1)).getText().toString());
		click(screen.get(), R.id.authorized_landscape_continue);
		assertEquals(Arrays.asList("continue"), heard);
		assertNull(shadowOf(game).getNextStartedActivity());
		// Camera not granted: coming back leaves the screen open; once it is granted the screen
		// closes.
		assertFalse(closesOnReturn(screen));
		grant(Manifest.permission.CAMERA);
		assertTrue(closesOnReturn(screen));
	}

	@Test
	public void withoutListenerContinueOpensSettingsAndShowIsExitDecidesTheClose() {
		// Fourth argument false: the close button is INVISIBLE and back is ignored.
		SDKApi.onOpenAuthorizedActivity(game, Manifest.permission.CAMERA, false, "Allow the camera", null);
		PopAuthorizedActivity screen = open(PopAuthorizedActivity.class).get();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.authorized_landscape_close).getVisibility());
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		assertOpensAppSettings(screen, R.id.authorized_landscape_continue);
		// Fourth argument true: the close button shows and back finishes.
		SDKApi.onOpenAuthorizedActivity(game, Manifest.permission.CAMERA, true, "Allow the camera", null);
		screen = open(PopAuthorizedActivity.class).get();
		assertTrue(shown(screen, R.id.authorized_landscape_close));
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void flagOneBindsTheChatOnceStorageIsGranted() {
		PrefsUtil.put(game, "aiHelpAppkey", "chat-key-27");
		// Flag 1 asks for both storage permissions, and once they are granted the screen inits
		// ChatSupport with aiHelpAppkey.
		game.startActivity(new Intent(game, PopAuthorizedActivity.class).putExtra("flag", "1"));
		ActivityController<PopAuthorizedActivity> screen = open(PopAuthorizedActivity.class);
		assertOpensAppSettings(screen.get(), R.id.authorized_landscape_continue);
		grant(Manifest.permission.READ_EXTERNAL_STORAGE);
		assertFalse(closesOnReturn(screen));
		// ChatSupport's key is static and may be left over from another test, so this checks that
		// it is not this test's key, rather than checking for null.
		assertFalse("chat-key-27".equals(ChatSupport.getAppKey()));
		// Read alone is not enough; with write also granted the screen closes and the key is set.
		grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(closesOnReturn(screen));
		assertEquals("chat-key-27", ChatSupport.getAppKey());
	}

	@Test
	public void portraitPermissionScreenAsksForPhoneStateUntilGranted() {
		// The explanation text includes this currency name, as the expected string below shows.
		PrefsUtil.put(game, "gameCurrencyName", "Dragon Gems");
		ActivityController<PopAuthorizedPortraitActivity> screen = Robolectric.buildActivity(PopAuthorizedPortraitActivity.class).setup();
		assertEquals("Allow  Dragon Gems to make and manage phone calls to continue.",
				((TextView) screen.get().findViewById(R.id.authorized_portrait_textview1)).getText().toString());
		assertOpensAppSettings(screen.get(), R.id.authorized_portrait_continue);
		assertFalse(closesOnReturn(screen));
		// Only READ_PHONE_STATE is needed for the screen to close.
		grant(Manifest.permission.READ_PHONE_STATE);
		assertTrue(closesOnReturn(screen));
	}

	private GoogleLoginActivityApi playGames(int requestCode, String id, long score) throws Exception {
		// The screen reads the request code, an achievement or leaderboard id and a score from
		// these extras; answer() then runs the sign-in screen it starts.
		game.startActivity(new Intent(game, GoogleLoginActivityApi.class).putExtra("gooleLoginRequestCode", requestCode)
				.putExtra("id", id).putExtra("score", score));
		GoogleLoginActivityApi screen = open(GoogleLoginActivityApi.class).get();
		answer(screen);
		return screen;
	}

	@Test
	public void playGamesScreenSignsInThenUnlocksTheAchievement() throws Exception {
		GoogleSignIn.setTestAccount("g-32", "player32@game.test", false);
		// Request 1001 with score 0 unlocks the achievement and stores the account id as ggid.
		assertTrue(playGames(1001, "ach-first-win", 0).isFinishing());
		assertEquals(Arrays.asList("ach-first-win"), new ArrayList<>(AchievementsClient.unlockedAchievements()));
		assertEquals("g-32", PrefsUtil.getString(game, "ggid"));
	}

	@Test
	public void aScoreStepsTheAchievementAndRequest1002SubmitsItAfterSignIn() throws Exception {
		// No account: sign-in fails, a toast shows code 12501, the screen finishes and no score is
		// sent.
		GoogleLoginActivityApi cancelled = playGames(1002, "lb-season", 900);
		// Idling lets the posted failure toast appear before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("failed code=12501"));
		assertTrue(cancelled.isFinishing());
		assertTrue(LeaderboardsClient.bestScores().isEmpty());
		GoogleSignIn.setTestAccount("g-32", "player32@game.test", false);
		assertTrue(playGames(1002, "lb-season", 1200).isFinishing());
		// Request 1002 with an account submits the score under the leaderboard id.
		assertEquals(Long.valueOf(1200), LeaderboardsClient.bestScores().get("lb-season"));
		// signed in before (ggid kept): it still signs in and steps the achievement
		assertTrue(playGames(1001, "ach-ten-wins", 3).isFinishing());
		// A nonzero score on 1001 sets the steps to 3 instead of unlocking.
		assertEquals(Integer.valueOf(3), AchievementsClient.achievementSteps().get("ach-ten-wins"));
		assertTrue(AchievementsClient.unlockedAchievements().isEmpty());
	}
}

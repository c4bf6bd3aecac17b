/*
 * Drives the SDK login entry point and each login screen under Robolectric against a local
 * platform server, checking what the game's listener hears and what lands in preferences. One
 * server lives for the whole class, while setUp builds a fresh host activity and SDK init for
 * every test after clearing the Facebook and Google test accounts. Screens are chained by taking
 * the intent the host or previous screen started and building that activity from it; screens
 * started for a result are run and their result fed back. Server outcomes are awaited with
 * waitUntil, whereas local input checks are read right after a click because click idles the main
 * looper.
 */
package com.sdk.login;

import static com.sdk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.c.sdk.R;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.sdk.TestSupport;
import com.sdk.api.SDKApi;
import com.sdk.bean.AccountSession;
import com.sdk.google.GoogleLoginActivityApi;
import com.sdk.listener.LoginListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.disclaimer.DisclaimerNoticeDialog;
import app.facebook.FacebookHelper;
import app.pop.PopApi;
import app.util.ClickThrottle;
import app.util.PrefsUtil;
import platform.PlatformServer;

/** Jobs 3-10: sdkLogin 0-4 and the login screens (register, bind, forgot password, Facebook, Google). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * Both local checks and the server's refusals use these texts: the wrong password ends as
	 * BAD_PASSWORD and the unknown email as BAD_EMAIL, as the failure list in the input test
	 * shows.
	 */
	private static final String BAD_EMAIL = "please input right email address";
	private static final String BAD_PASSWORD = "please input right password";

	/** What the game's LoginListener heard. */
	public static class Rec implements LoginListener {
		/**
		 * Successes in arrival order; tests wait on the size and then read the newest entry.
		 */
		public final List<AccountSession> sessions = new ArrayList<>();
		/**
		 * Failure messages in arrival order; compared as one list string, so both order and count
		 * matter.
		 */
		public final List<String> failures = new ArrayList<>();

		@Override
		public void onLoginSuccess(AccountSession session) {
			sessions.add(session);
		}

		@Override
		public void onLoginFailed(String message) {
			failures.add(message);
		}
	}

	private Activity game;
	/**
	 * JUnit builds a new test object per method, so this recorder starts empty in every test.
	 */
	private final Rec rec = new Rec();

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for all tests, so accounts registered by one test stay on the server; each
		// test uses its own addresses so they do not meet.
		TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		PlatformServer.stop();
	}

	@Before
	public void setUp() {
		// The Facebook and Google test accounts are static and set by some tests; clearing them
		// here gives job9's cancelled first click and the Google failure test the signed-out state
		// they expect.
		LoginManager.setTestAccount(null, null, null);
		GoogleSignIn.setTestAccount(null, null, true);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		TestSupport.initSdk(game);
	}

	private static <T extends Activity> T show(Class<T> screen, Intent intent) {
		// Runs create, start and resume on the screen; a null intent is allowed and is used where
		// a screen is opened on its own after its static state is set.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private <T extends Activity> T next(Class<T> screen) {
		// Takes the oldest unread started intent off the given screen's record, so each call
		// consumes one start; with none started the next line throws.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return show(screen, intent);
	}

	/** Runs the screen `from` started for a result and hands its result back through onActivityResult. */
	private static void answer(Activity from, Class<? extends Activity> screen) {
		// Takes the start made for a result, builds that screen, then returns its result code and
		// data through receiveResult, which calls from's onActivityResult; idling runs whatever
		// that handler posted.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		Activity shown = show(screen, started.intent);
		shadowOf(from).receiveResult(started.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types each text into the field before it: (id, text, id, text, ...). */
	private static void type(Activity screen, Object... idsAndTexts) {
		// Steps by two over (id, text) pairs: type(s, A, "x", B, "y") sets A to "x" at i=0 and B
		// to "y" at i=2; an odd count throws on the missing text.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((TextView) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idling runs work the click posted to the main thread, so local toasts and finishes can
		// be asserted at once; server replies still need waitUntil.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toast() {
		// Null when no toast has been shown yet.
		return ShadowToast.getTextOfLatestToast();
	}

	private static void waitForToast(String text) {
		// Calls equals on the expected text so a null latest toast simply keeps the wait going.
		waitUntil(() -> text.equals(toast()));
	}

	private LoginDialogActivity loginDialog() {
		// Flag 1 goes straight to the login dialog, unlike 0 and 2 (auto-login) and 3 and 4
		// (disclaimer first), as the tests below show.
		SDKApi.sdkLogin(game, 1, rec);
		return next(LoginDialogActivity.class);
	}

	private void register(String email, String password) {
		Rec done = new Rec();
		// Registers through PopApi with its own recorder, so rec in the test stays empty and
		// session counts start from the screen under test.
		PopApi.getInstance().loginWithAccount(game, email, password, 2, 0, done);
		waitUntil(() -> done.sessions.size() == 1);
	}

	private void login(LoginDialogActivity dialog, String email, String password) {
		type(dialog, R.id.login_text_account, email, R.id.login_text_pw, password);
		click(dialog, R.id.loginInBtn);
	}

	private AccountSession session(int count) {
		// Waits for exactly count successes and returns the newest; an extra success would make
		// the wait run out instead of passing.
		waitUntil(() -> rec.sessions.size() == count);
		return rec.sessions.get(count - 1);
	}

	@Test
	public void job3_loginDialogLogsInWithAccount() {
		register("mara@mail.example", "harbor77");
		LoginDialogActivity dialog = loginDialog();
		login(dialog, "mara@mail.example", "harbor77");
		AccountSession session = session(1);
		assertEquals(PlatformServer.accountForEmail("mara@mail.example"), session.getGameAccount());
		assertEquals("plat", session.getUserChan());
		assertEquals(session.getAccessToken(), PrefsUtil.getString(game, "httpToken"));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void loginDialogRejectsEmptyAndBadInput() {
		register("olek@mail.example", "lantern5");
		LoginDialogActivity dialog = loginDialog();
		login(dialog, "", "lantern5");
		assertEquals(BAD_EMAIL, toast());
		login(dialog, "olek@mail.example", "");
		assertEquals(BAD_PASSWORD, toast());
		login(dialog, "olek@mail.example", "lantern6");
		waitUntil(() -> rec.failures.size() == 1);
		login(dialog, "nobody@mail.example", "lantern5");
		waitUntil(() -> rec.failures.size() == 2);
		assertEquals("[" + BAD_PASSWORD + ", " + BAD_EMAIL + "]", rec.failures.toString());
		// The notice box starts checked, so this one click clears it and the next login is refused
		// locally with no session.
		dialog.findViewById(R.id.login_user_notice_checkbox).performClick();
		login(dialog, "olek@mail.example", "lantern5");
		assertEquals("Please agree to the \"user notice\"", toast());
		assertTrue(rec.sessions.isEmpty() && !dialog.isFinishing());
	}

	@Test
	public void job4_autoLoginUsesStoredAccountElseGuestAndIgnoresRapidRepeat() {
		SDKApi.sdkLogin(game, 0, rec);
		SDKApi.sdkLogin(game, 2, rec);
		AccountSession guest = session(1);
		assertEquals("autoLogin|0", guest.getUserChan() + "|" + guest.getIsBound());
		register("ines@mail.example", "meadow42");
		// Clears the throttle so the next login call is not taken as a rapid repeat of the earlier
		// ones.
		ClickThrottle.reset();
		SDKApi.sdkLogin(game, 2, rec);
		// Waiting for at least two and then asserting exactly two also catches a late session from
		// the ignored repeat call.
		waitUntil(() -> rec.sessions.size() >= 2);
		assertEquals(2, rec.sessions.size());
		assertEquals(PlatformServer.accountForEmail("ines@mail.example"), rec.sessions.get(1).getGameAccount());
		assertNotEquals(guest.getGameAccount(), rec.sessions.get(1).getGameAccount());
	}

	@Test
	public void job5_disclaimerFirstThenAutoLoginOrDialog() {
		SDKApi.sdkLogin(game, 3, rec);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof DisclaimerNoticeDialog);
		notice.findViewById(R.id.disclaimer_agree_terms_jp_checkbox).performClick();
		notice.findViewById(R.id.disclaimer_notice_start_game_btn).performClick();
		assertFalse(PrefsUtil.getBoolean(game, "disclaimerAll"));
		notice.findViewById(R.id.disclaimer_agree_privacy_policy_jp_checkbox).performClick();
		notice.findViewById(R.id.disclaimer_notice_start_game_btn).performClick();
		assertEquals("autoLogin", session(1).getUserChan());
		assertFalse(notice.isShowing());
		// Once accepted, flag 4 opens the login dialog with no new notice, so the latest dialog is
		// still the old one.
		SDKApi.sdkLogin(game, 4, rec);
		next(LoginDialogActivity.class);
		assertTrue(ShadowDialog.getLatestDialog() == notice);
	}

	@Test
	public void disclaimerCheckAllOpensLoginDialogForFlag4() {
		SDKApi.sdkLogin(game, 4, rec);
		Dialog notice = ShadowDialog.getLatestDialog();
		// Before any choice, flag 4 has shown only the notice and started no screen.
		assertTrue(notice instanceof DisclaimerNoticeDialog && shadowOf(game).getNextStartedActivity() == null);
		notice.findViewById(R.id.disclaimer_notice_check_all_start_game_btn).performClick();
		assertTrue(PrefsUtil.getBoolean(game, "disclaimerAll") && !notice.isShowing());
		next(LoginDialogActivity.class);
	}

	@Test
	public void job6_registerFromLoginDialog() {
		click(loginDialog(), R.id.signUpBtn);
		RegisterDialogActivity register = next(RegisterDialogActivity.class);
		type(register, R.id.reg_account, "tova@mail.example", R.id.reg_passWord, "abc12");
		click(register, R.id.reg_page_btn);
		assertEquals(BAD_PASSWORD, toast());
		type(register, R.id.reg_passWord, "quarry31");
		click(register, R.id.reg_page_btn);
		AccountSession session = session(1);
		assertEquals(PlatformServer.accountForEmail("tova@mail.example") + "|1", session.getGameAccount() + "|" + session.getIsBound());
		assertEquals("tova@mail.example", PrefsUtil.getString(game, "popusername"));
		assertTrue(register.isFinishing());
	}

	@Test
	public void registerRejectsBadEmailAndTakenEmail() {
		register("taken@mail.example", "quarry31");
		// Sets the static state the register screen reads when it is opened without the login
		// dialog before it.
		RegisterDialogActivity.setBindParams(0, rec);
		RegisterDialogActivity register = show(RegisterDialogActivity.class, null);
		// An email without @ is refused locally with the BAD_EMAIL toast.
		type(register, R.id.reg_account, "taken.mail.example", R.id.reg_passWord, "quarry31");
		click(register, R.id.reg_page_btn);
		assertEquals(BAD_EMAIL, toast());
		type(register, R.id.reg_account, "taken@mail.example");
		// The taken email passes the local check, so the server refuses it and the refusal reaches
		// the listener while the screen stays open.
		click(register, R.id.reg_page_btn);
		waitUntil(() -> rec.failures.size() == 1);
		assertEquals(BAD_EMAIL, rec.failures.get(0));
		assertFalse(register.isFinishing());
	}

	@Test
	public void job7_bindGuestAccountToEmail() {
		SDKApi.sdkLogin(game, 0, rec);
		String guest = session(1).getGameAccount();
		Intent intent = new Intent(game, LoginDialogActivity.class).putExtra("bindPoPLogin", "1");
		LoginDialogActivity bind = show(LoginDialogActivity.class, intent);
		assertEquals("Bind account", ((TextView) bind.findViewById(R.id.loginInBtn)).getText().toString());
		assertEquals(View.GONE, bind.findViewById(R.id.pop_login_dialog_other).getVisibility());
		login(bind, "ruth@mail.example", "anchor88");
		waitForToast("success");
		// The new email account takes the guest's game account, which game_account keeps, and
		// binding reports no new session to rec.
		assertEquals(guest + "|" + guest, PlatformServer.accountForEmail("ruth@mail.example") + "|" + PrefsUtil.getString(game, "game_account"));
		assertTrue(bind.isFinishing() && rec.sessions.size() == 1);
		// the account is bound now: a second bind is refused
		login(show(LoginDialogActivity.class, intent), "ruth2@mail.example", "anchor88");
		waitForToast("request fail!");
		assertNull(PlatformServer.accountForEmail("ruth2@mail.example"));
	}

	@Test
	public void job8_forgotPasswordMailCodeResetLogin() {
		register("hugo@mail.example", "old-pass1");
		click(loginDialog(), R.id.forgot_password_text);
		ForgotPwDialogActivity forgot = next(ForgotPwDialogActivity.class);
		type(forgot, R.id.forgot_pw_email_txt, "hugo@mail.example");
		click(forgot, R.id.forgot_getmailcode_btn);
		waitForToast("success");
		type(forgot, R.id.forgot_mailcode_txt, PlatformServer.mailCode("hugo@mail.example"),
				R.id.forgot_newpwd_txt, "new-pass2", R.id.forgot_repwd_txt, "new-pass2");
		click(forgot, R.id.forgot_pw_btn);
		assertEquals(PlatformServer.accountForEmail("hugo@mail.example"), session(1).getGameAccount());
		assertEquals("new-pass2", PrefsUtil.getString(game, "popuserpwd"));
		assertTrue(forgot.isFinishing());
		// in Arabic the reset's login reaches the listener of the dialog that opened it
		PrefsUtil.put(game, "popsdklang", "ar");
		Rec ar = new Rec();
		SDKApi.sdkLogin(game, 1, ar);
		// The Arabic layout has its own forgot-password link.
		click(next(LoginDialogActivity.class), R.id.forgot_password_text_ar);
		forgot = next(ForgotPwDialogActivity.class);
		type(forgot, R.id.forgot_pw_email_txt, "hugo@mail.example");
		click(forgot, R.id.forgot_getmailcode_btn);
		// The first run's success toast is still the latest, so waiting for that text would pass
		// at once; this waits on the server's code instead.
		waitUntil(() -> PlatformServer.mailCode("hugo@mail.example") != null);
		type(forgot, R.id.forgot_mailcode_txt, PlatformServer.mailCode("hugo@mail.example"),
				R.id.forgot_newpwd_txt, "new-pass3", R.id.forgot_repwd_txt, "new-pass3");
		click(forgot, R.id.forgot_pw_btn);
		waitUntil(() -> ar.sessions.size() == 1);
		// rec still holds one session, so the second reset's login went only to ar.
		assertEquals(1, rec.sessions.size());
	}

	@Test
	public void forgotPasswordRejectsUnknownEmailMismatchAndWrongCode() {
		register("zoe@mail.example", "old-pass1");
		ForgotPwDialogActivity.setLoginListener(rec);
		ForgotPwDialogActivity forgot = show(ForgotPwDialogActivity.class, null);
		type(forgot, R.id.forgot_pw_email_txt, "unknown@mail.example");
		click(forgot, R.id.forgot_getmailcode_btn);
		waitForToast(BAD_EMAIL);
		type(forgot, R.id.forgot_pw_email_txt, "zoe@mail.example");
		click(forgot, R.id.forgot_getmailcode_btn);
		waitForToast("success");
		String code = PlatformServer.mailCode("zoe@mail.example");
		type(forgot, R.id.forgot_mailcode_txt, code, R.id.forgot_newpwd_txt, "new-pass2", R.id.forgot_repwd_txt, "new-pass3");
		click(forgot, R.id.forgot_pw_btn);
		assertEquals("The retyped password must match the one you typed above", toast());
		type(forgot, R.id.forgot_repwd_txt, "new-pass2", R.id.forgot_mailcode_txt, code + "1");
		click(forgot, R.id.forgot_pw_btn);
		waitForToast("please input right verification Code");
		// Russian has no text for that message: refused without a toast and without a crash
		PrefsUtil.put(game, "popsdklang", "ru");
		// With no toast text to wait for, the count of reset requests before the click lets the
		// wait see that this click's request reached the server.
		int resets = Collections.frequency(PlatformServer.requests(), "user/resetpwd");
		click(forgot, R.id.forgot_pw_btn);
		waitUntil(() -> Collections.frequency(PlatformServer.requests(), "user/resetpwd") > resets);
		assertTrue(rec.sessions.isEmpty());
		// the old password still logs in
		PopApi.getInstance().loginWithAccount(game, "zoe@mail.example", "old-pass1", 1, 0, rec);
		session(1);
	}

	@Test
	public void job9_facebookLoginFromDialog() {
		LoginDialogActivity dialog = loginDialog();
		click(dialog, R.id.btn_login_fb);
		answer(dialog, FacebookActivity.class);
		// no Facebook account signed in: cancelled, the dialog stays
		assertTrue(rec.sessions.isEmpty() && rec.failures.isEmpty() && !dialog.isFinishing());
		LoginManager.setTestAccount("fb-5521", "Ana", "ana@fb.example");
		// Without this reset the second click falls inside the throttle window and is ignored.
		ClickThrottle.reset();
		click(dialog, R.id.btn_login_fb);
		answer(dialog, FacebookActivity.class);
		assertEquals("facebook", session(1).getUserChan());
		// The Facebook login goes on to the server's user/other request before the session reaches
		// rec.
		assertTrue(PlatformServer.requests().contains("user/other"));
		assertTrue(dialog.isFinishing());
		// a kept token that Facebook no longer accepts: the listener hears the failure
		AccessToken.setCurrentAccessToken(new AccessToken("expired", "fb-0001"));
		// Called directly with rec; rec has no failure yet, so the first entry is this login's.
		FacebookHelper.login(game, 0, 0, rec);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rec.failures.get(0).startsWith("facebook login fail"));
	}

	@Test
	public void job10_googleLoginFromDialog() {
		GoogleSignIn.setTestAccount("g-7731", "lee@gmail.example", false);
		LoginDialogActivity dialog = loginDialog();
		click(dialog, R.id.btn_login_guest);
		GoogleLoginActivityApi google = next(GoogleLoginActivityApi.class);
		answer(google, SignInActivity.class);
		assertEquals("google", session(1).getUserChan());
		assertEquals("g-7731", PrefsUtil.getString(game, "ggid"));
		assertTrue(google.isFinishing() && dialog.isFinishing());
	}

	@Test
	public void googleLoginFailureGivesToastOrDialog() {
		click(loginDialog(), R.id.btn_login_guest);
		GoogleLoginActivityApi google = next(GoogleLoginActivityApi.class);
		answer(google, SignInActivity.class);
		assertTrue(toast().startsWith("failed code=12501"));
		assertTrue(google.isFinishing());
		// started by the game itself (failure mode 0): back to the login dialog
		GoogleLoginActivityApi.setLoginFailureMode(0);
		// Started with failure mode 0 and the gooleLoginRequestCode extra, a failed sign-in
		// returns to the login dialog and tells the listener nothing.
		Intent intent = new Intent(game, GoogleLoginActivityApi.class).putExtra("gooleLoginRequestCode", 1000);
		GoogleLoginActivityApi own = show(GoogleLoginActivityApi.class, intent);
		answer(own, SignInActivity.class);
		next(LoginDialogActivity.class);
		assertTrue(own.isFinishing() && rec.sessions.isEmpty() && rec.failures.isEmpty());
	}
}

/*
 * Shows a full-screen login dialog with account and password fields, register and forgot-password
 * buttons, a Facebook button and a button that opens GoogleLoginActivityApi. onCreate reads an
 * optional "bindPoPLogin" extra into bindPopLoginType, sizes the views in dp, picks text sizes
 * from the screen density, applies the language stored in preferences, and wires the click
 * handlers. The static listener must be set through setLoginListener before the activity starts,
 * because every login path passes it on. The user-notice checkbox gates every action except
 * forgot-password. When bindPopLoginType is "1" the dialog hides the social rows, relabels the
 * login button and closes on an outside touch.
 */
package com.sdk.login;

import app.pop.PopApi;
import app.facebook.FacebookHelper;
import app.util.ClickThrottle;
import app.util.BitmapUtil;
import app.util.DensityUtil;
import app.util.LogUtil;
import app.util.PrefsUtil;
import app.util.SdkResources;
import app.util.ToastUtil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.c.sdk.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sdk.customservice.ShowFAQActivity;
import com.sdk.google.GoogleLoginActivityApi;
import com.sdk.listener.LoginListener;

import java.util.List;
import java.util.Map;

public class LoginDialogActivity extends Activity {

	/**
	 * Starts true whatever state the layout gives the checkbox, and only the checkbox click
	 * handler changes it. The register, login, Facebook and guest handlers all read it before
	 * acting.
	 */
	private boolean userNoticeAgreed = true;
	private EditText accountEdit = null;
	private EditText passwordEdit = null;
	/**
	 * Static, so one listener is shared by every instance and outlives a finished activity. It is
	 * handed on to PopApi, FacebookHelper, GoogleLoginActivityApi, RegisterDialogActivity and
	 * ForgotPwDialogActivity.
	 */
	private static LoginListener listener = null;
	/**
	 * "0" is the plain login flow and "1" is the bind flow. onCreate replaces the value from the
	 * intent extras. It goes through Integer.parseInt when the register or forgot-password screens
	 * are opened, so it must hold a numeric string by then.
	 */
	private String bindPopLoginType="0";
	
	/**
	 * Stores the callback in the static field; call it before starting this activity so the
	 * handlers below have something to pass on.
	 */
	public static void setLoginListener(LoginListener loginlistener){
		listener=loginlistener;
	}
	
	/**
	 * Parses the article list stored under "faq_cumstomer_service_articles" with LogUtil.parseList
	 * and looks for entries whose "title" equals articleTitle. It hands each match's content and
	 * title to ShowFAQActivity through its static setter, then starts that activity. The loop does
	 * not stop at the first match, so every matching entry starts its own ShowFAQActivity. A null
	 * or empty list, or no match, opens nothing.
	 */
	private void showFaqArticle(String articleTitle){
		final List<Map<String, Object>> faqData = LogUtil.parseList(PrefsUtil.getString(this, "faq_cumstomer_service_articles"));
		if(faqData!=null && faqData.size()>0){
			for(int i=0;i<faqData.size();i++){
				Map<String, Object> faqMap = faqData.get(i);
				if(articleTitle.equals(faqMap.get("title").toString())){
					ShowFAQActivity.setTitleAndContent(faqMap.get("content").toString(), faqMap.get("title").toString());
					Intent intent = new Intent(this, ShowFAQActivity.class);
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Signs out of the Google client built with DEFAULT_GAMES_SIGN_IN, then starts
	 * GoogleLoginActivityApi from the completion callback. The start therefore waits for sign-out
	 * to finish, and it runs whether the sign-out task succeeded or failed. The listener is
	 * registered with this activity as scope, so Play Services drops it if the activity stops
	 * first.
	 */
	private void signOutAndLaunchGoogleLogin(){
		GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this,
				GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		googleSignInClient.signOut().addOnCompleteListener(this,
				new OnCompleteListener<Void>() {

					@Override
					public void onComplete(@NonNull Task<Void> task) {

						// Blanking "ggid" makes the next guest tap take the direct branch of the
						// guest handler instead of signing out again.
						PrefsUtil.putString(LoginDialogActivity.this, "ggid", "");
						PrefsUtil.putString(LoginDialogActivity.this, "ggemail", "");

						// The statics and extras are the same as in the else branch of the guest
						// handler, so both paths open the Google screen in the same state: failure
						// mode 1, this dialog's listener, request code 1000, id "0" and score 0.
						GoogleLoginActivityApi.setLoginFailureMode(1);
						GoogleLoginActivityApi.setLoginListener(listener);
						Intent intent = new Intent(LoginDialogActivity.this,
								GoogleLoginActivityApi.class);
						Bundle googleLoginBundle = new Bundle();
						googleLoginBundle.putInt("gooleLoginRequestCode", 1000);
						googleLoginBundle.putString("id","0");
						googleLoginBundle.putLong("score", 0);
						intent.putExtras(googleLoginBundle);
						startActivity(intent);

					}
				});
	}
	
	/**
	 * Sends every activity result to FacebookHelper, which is where the Facebook login started by
	 * the Facebook button reports back. super is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    FacebookHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Closes any PopApi dialogs along with this activity. super is not called, so the default back
	 * handling is replaced rather than extended.
	 */
	@Override
	public void onBackPressed() {
		LogUtil.showLog("onBackPressed");
		PopApi.dismissDialogs();
		finish();
	}
	
	/**
	 * The theme is applied before super.onCreate and setContentView, since a theme set after the
	 * views are inflated would not reach them. Only API 26 and 27 get MyDialogStyle2; other
	 * versions keep the manifest theme.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		LogUtil.showLog(" LoginDialogActivity-onCreate-sdk:" + android.os.Build.VERSION.SDK_INT);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
			LogUtil.showLog(" LoginDialogActivity-onCreate-sdk1");
			setTheme(R.style.MyDialogStyle2);
		}
        super.onCreate(savedInstanceState);
        // Resets ClickThrottle before the Facebook and guest handlers below consult isRapidClick.
        ClickThrottle.reset();
		// The fullscreen flag is set before the content view is attached.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pop_login_dialog);
        
        // FacebookHelper is initialised here, before the Facebook button can call login or
        // onActivityResult can forward a result.
        FacebookHelper.init(this);
        
        // Adds this instance to PopApi's activity list; nothing in this class removes it.
        PopApi.getInstance().getActivities().add(this);
        
        // With no extras the field keeps its default "0", so a plain launch opens the normal login
        // flow.
        Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			bindPopLoginType = bundle.getString("bindPoPLogin");
		}
        
		// login_dialog_layout
		LinearLayout pop_login_dialog_layout = (LinearLayout) findViewById(R.id.login_dialog_layout);

		// login_dialog_relativeLayout
		RelativeLayout pop_login_dialog_relativeLayout = (RelativeLayout) findViewById(R.id.login_dialog_relativeLayout1);

		// login_dialog_title
		TextView loginTitle = (TextView) findViewById(R.id.login_dialog_title);

		// accountText
		accountEdit = (EditText) findViewById(R.id.login_text_account);

		// Both buttons open the forgot-password screen. For the "ar" language the code hides
		// forgotPasswordText2, which sits inside the password field, and shows forgotPasswordText
		// with a drawable background instead.
		Button forgotPasswordText = (Button) findViewById(R.id.forgot_password_text_ar);
		Button forgotPasswordText2 = (Button) findViewById(R.id.forgot_password_text);

		// loginInBtn
		Button btn_login = (Button) findViewById(R.id.loginInBtn);

		Button btn_register = (Button) findViewById(R.id.signUpBtn);

		// pop_login_dialog_guest_layout
		RelativeLayout pop_login_dialog_guest_layout = (RelativeLayout) findViewById(R.id.pop_login_dialog_guest);

		View dividing_line = findViewById(R.id.pop_login_dialog_view);

		// Despite its id, this button opens GoogleLoginActivityApi; see its click handler at the
		// end of onCreate.
		Button btn_login_guest = (Button) findViewById(R.id.btn_login_guest);

		ImageView pop_login_dialog_guest_logo = (ImageView) findViewById(R.id.pop_login_dialog_guest_logo);

		ImageView pop_login_dialog_guest_fengexian = (ImageView) findViewById(R.id.pop_login_dialog_guest_fengexian);

		// pop_login_dialog_other_layout
		LinearLayout pop_login_dialog_other_layout = (LinearLayout) findViewById(R.id.pop_login_dialog_other);
		
		//facebook
		RelativeLayout pop_login_dialog_fb_layout = (RelativeLayout) findViewById(R.id.pop_login_dialog_fb);
		Button btn_login_fb = (Button) findViewById(R.id.btn_login_fb);
		ImageView pop_login_dialog_fb_logo = (ImageView) findViewById(R.id.pop_login_dialog_fb_logo);
		ImageView pop_login_dialog_fb_fengexian = (ImageView) findViewById(R.id.pop_login_dialog_fb_fengexian);

		//password
		passwordEdit = (EditText) findViewById(R.id.login_text_pw);
		
		//kongbai
		LinearLayout pop_login_dialog_kongbai = (LinearLayout) findViewById(R.id.pop_login_dialog_kongbai);

		// set login-dialog width
		pop_login_dialog_layout.getLayoutParams().width = DensityUtil.dpToPx(
				LoginDialogActivity.this, 360);

		// setLayoutParams below swaps in a new params object, so the width that takes effect for
		// this header is the 353 dp set there.
		pop_login_dialog_relativeLayout.getLayoutParams().width = DensityUtil
				.dpToPx(LoginDialogActivity.this, 70);

		// LayoutParams here resolves to LinearLayout.LayoutParams through the import, so the
		// header's parent must be a LinearLayout. The header is 353 by 70 dp, with 5 dp side
		// margins inside the 360 dp dialog.
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.width = DensityUtil.dpToPx(LoginDialogActivity.this, 353);
		layoutParams.height = DensityUtil.dpToPx(LoginDialogActivity.this, 70);
		layoutParams.setMargins(DensityUtil.dpToPx(LoginDialogActivity.this, 5),
				DensityUtil.dpToPx(LoginDialogActivity.this, 4),
				DensityUtil.dpToPx(LoginDialogActivity.this, 5), 0);
		pop_login_dialog_relativeLayout
				.setLayoutParams(layoutParams);

		// Centres a 150 by 30 dp title in the header and draws it with fake bold through its
		// TextPaint.
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.width = DensityUtil.dpToPx(LoginDialogActivity.this, 150);
		layoutParams1.height = DensityUtil.dpToPx(LoginDialogActivity.this, 30);
		layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
		loginTitle.setLayoutParams(layoutParams1);
		TextPaint titlePaint = loginTitle.getPaint();
		titlePaint.setFakeBoldText(true);

		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The account field is 340 dp wide, the same width as the divider and the Facebook row
		// below, so these rows line up inside the 360 dp dialog.
		layoutParams2.width = DensityUtil.dpToPx(LoginDialogActivity.this, 340);
		layoutParams2.height = DensityUtil.dpToPx(LoginDialogActivity.this, 40);
		layoutParams2.setMargins(0, DensityUtil.dpToPx(LoginDialogActivity.this, 5),
				0, 0);
		accountEdit.setLayoutParams(layoutParams2);
		accountEdit.setPadding(DensityUtil.dpToPx(LoginDialogActivity.this, 4),
				DensityUtil.dpToPx(LoginDialogActivity.this, 4),
				DensityUtil.dpToPx(LoginDialogActivity.this, 4),
				DensityUtil.dpToPx(LoginDialogActivity.this, 4));

		RelativeLayout.LayoutParams layoutParams_fpq = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The button gets a width but no alignment rules, so it sits at the top-left of its
		// RelativeLayout, offset only by these margins.
		layoutParams_fpq.width = DensityUtil.dpToPx(LoginDialogActivity.this, 24);
		layoutParams_fpq.setMargins(0,
				DensityUtil.dpToPx(LoginDialogActivity.this, 5),
				DensityUtil.dpToPx(LoginDialogActivity.this, 8),
				DensityUtil.dpToPx(LoginDialogActivity.this, 8));
		forgotPasswordText.setLayoutParams(layoutParams_fpq);

		RelativeLayout.LayoutParams layoutParams_fpq2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams_fpq2.width = DensityUtil.dpToPx(LoginDialogActivity.this, 24);
		layoutParams_fpq2.setMargins(0,
				DensityUtil.dpToPx(LoginDialogActivity.this, 8),
				DensityUtil.dpToPx(LoginDialogActivity.this, 8),
				DensityUtil.dpToPx(LoginDialogActivity.this, 8));
		// Aligning top, bottom and right to login_text_pw puts the 24 dp button inside the right
		// end of the password field, 8 dp in from its edge. This only works while the two views
		// are siblings in the same RelativeLayout.
		layoutParams_fpq2.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.login_text_pw);
		layoutParams_fpq2.addRule(RelativeLayout.ALIGN_RIGHT,R.id.login_text_pw);
		layoutParams_fpq2.addRule(RelativeLayout.ALIGN_TOP, R.id.login_text_pw);
		forgotPasswordText2.setLayoutParams(layoutParams_fpq2);

		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Login and register buttons are each 165 by 30 dp, with left margins of 10 and 5 dp.
		// Together that is 10 + 165 + 5 + 165 = 345 dp, which fits the 360 dp dialog with 15 dp to
		// spare.
		layoutParams3.width = DensityUtil.dpToPx(LoginDialogActivity.this, 165);
		layoutParams3.height = DensityUtil.dpToPx(LoginDialogActivity.this, 30);
		layoutParams3.setMargins(DensityUtil.dpToPx(LoginDialogActivity.this, 10),
				DensityUtil.dpToPx(LoginDialogActivity.this, 5), 0, 0);
		btn_login.setLayoutParams(layoutParams3);

		LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams4.width = DensityUtil.dpToPx(LoginDialogActivity.this, 165);
		layoutParams4.height = DensityUtil.dpToPx(LoginDialogActivity.this, 30);
		layoutParams4.setMargins(DensityUtil.dpToPx(LoginDialogActivity.this, 5),
				DensityUtil.dpToPx(LoginDialogActivity.this, 5), 0, 0);
		btn_register.setLayoutParams(layoutParams4);

		// diving line
		LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The divider is 340 by 1 dp with an 8 dp gap above it; bind mode hides it.
		layoutParams5.width = DensityUtil.dpToPx(LoginDialogActivity.this, 340);
		layoutParams5.height = DensityUtil.dpToPx(LoginDialogActivity.this, 1);
		layoutParams5.setMargins(0, DensityUtil.dpToPx(LoginDialogActivity.this, 8),
				0, 0);
		dividing_line.setLayoutParams(layoutParams5);

		RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The guest logo is 30 by 30 dp with 2 dp margins, so it takes 2 + 30 + 2 = 34 dp. The 39
		// dp left margin on pop_login_dialog_guest_fengexian below therefore starts that 8 dp view
		// 5 dp past the logo.
		layoutParams6.width = DensityUtil.dpToPx(LoginDialogActivity.this, 30);
		layoutParams6.height = DensityUtil.dpToPx(LoginDialogActivity.this, 30);
		layoutParams6.setMargins(DensityUtil.dpToPx(LoginDialogActivity.this, 2),
				DensityUtil.dpToPx(LoginDialogActivity.this, 2),
				DensityUtil.dpToPx(LoginDialogActivity.this, 2),
				DensityUtil.dpToPx(LoginDialogActivity.this, 2));
		pop_login_dialog_guest_logo.setLayoutParams(layoutParams6);

		RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams7.width = DensityUtil.dpToPx(LoginDialogActivity.this, 8);
		layoutParams7.setMargins(DensityUtil.dpToPx(LoginDialogActivity.this, 39), 0,
				0, 0);
		pop_login_dialog_guest_fengexian.setLayoutParams(layoutParams7);

		// Only an 8 dp top margin is set for the social row container; its size still comes from
		// its content.
		LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams8.setMargins(0, DensityUtil.dpToPx(LoginDialogActivity.this, 8),
				0, DensityUtil.dpToPx(LoginDialogActivity.this, 0));
		pop_login_dialog_other_layout.setLayoutParams(layoutParams8);
		
		LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The Facebook row is 340 by 35 dp with no margins.
		layoutParams9.width = DensityUtil.dpToPx(LoginDialogActivity.this, 340);
		layoutParams9.height = DensityUtil.dpToPx(LoginDialogActivity.this, 35);
		layoutParams9.setMargins(0, 0, 0, 0);
		pop_login_dialog_fb_layout.setLayoutParams(layoutParams9);
		
		RelativeLayout.LayoutParams layoutParams10 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The Facebook logo and pop_login_dialog_fb_fengexian repeat the guest row's 30 dp logo
		// and 39 dp offset, so the two rows match.
		layoutParams10.width = DensityUtil.dpToPx(LoginDialogActivity.this, 30);
		layoutParams10.height = DensityUtil.dpToPx(LoginDialogActivity.this, 30);
		layoutParams10.setMargins(DensityUtil.dpToPx(LoginDialogActivity.this, 2),
				DensityUtil.dpToPx(LoginDialogActivity.this, 2),
				DensityUtil.dpToPx(LoginDialogActivity.this, 2),
				DensityUtil.dpToPx(LoginDialogActivity.this, 2));
		pop_login_dialog_fb_logo.setLayoutParams(layoutParams10);
		
		RelativeLayout.LayoutParams layoutParams11 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams11.width = DensityUtil.dpToPx(LoginDialogActivity.this, 8);
		layoutParams11.setMargins(DensityUtil.dpToPx(LoginDialogActivity.this, 39), 0,
				0, 0);
		pop_login_dialog_fb_fengexian.setLayoutParams(layoutParams11);

		// dm is screen parameter
		DisplayMetrics dm = new DisplayMetrics();

		// calculate the resolution of the screen
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The smallest screen width in dp is only read in the 240–320 dpi branch below.
		int width_dps = getResources().getConfiguration().smallestScreenWidthDp;
		LogUtil.showLog("smallest width : " + width_dps);

		int densityDPI = getResources().getDisplayMetrics().densityDpi;
		LogUtil.showLog(" densityDPI=" + densityDPI);

		// Text sizes are chosen by density band. Each number goes through DensityUtil.dpToPx and
		// then to setTextSize(float), which reads its argument in sp. The bands are 120–160 dpi
		// (title 22, fields 10, buttons 14), 161–240 dpi (20, 8, 12), 241–320 dpi (split by
		// smallest width) and anything above 320 dpi. A density below 120 matches no branch and
		// keeps the layout's sizes.
		if (densityDPI >= DisplayMetrics.DENSITY_LOW && densityDPI <= DisplayMetrics.DENSITY_MEDIUM) {
			loginTitle.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 22));
			accountEdit.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 10));
			passwordEdit.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 10));
			btn_login.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 14));
			btn_register.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 14));
			btn_login_fb.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 14));
			
			btn_login_guest.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this,
					14));
		} else if (densityDPI > DisplayMetrics.DENSITY_MEDIUM && densityDPI <= DisplayMetrics.DENSITY_HIGH) {
			loginTitle.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 20));
			accountEdit.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 8));
			passwordEdit.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 8));
			btn_login.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 12));
			btn_register.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 12));
			btn_login_fb.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 12));
			
			btn_login_guest.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this,
					12));
		} else if (densityDPI > DisplayMetrics.DENSITY_HIGH && densityDPI <= DisplayMetrics.DENSITY_XHIGH) {
			// Within 241–320 dpi, a smallest width of 540 dp or less uses title 15, fields 6 and
			// buttons 9. A wider screen, for example 600 dp, drops the title to 9 and everything
			// else to 6.
			if (width_dps <= 540) {
				loginTitle
						.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 15));
				accountEdit.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this,
						6));
				passwordEdit.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this,
						6));
				btn_login.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this,
						9));
				btn_register
						.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 9));
				btn_login_fb
						.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 9));
				
				btn_login_guest.setTextSize(DensityUtil.dpToPx(
						LoginDialogActivity.this, 9));
			} else if (width_dps > 540) {
				loginTitle
						.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 9));
				accountEdit.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this,
						6));
				passwordEdit.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this,
						6));
				btn_login.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this,
						6));
				btn_register
						.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 6));
				btn_login_fb
						.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 6));
				
				btn_login_guest.setTextSize(DensityUtil.dpToPx(
						LoginDialogActivity.this, 6));
			}

		} else if ((densityDPI > DisplayMetrics.DENSITY_XHIGH && densityDPI <= DisplayMetrics.DENSITY_XXHIGH)
				|| (densityDPI > DisplayMetrics.DENSITY_XXHIGH && densityDPI <= DisplayMetrics.DENSITY_XXXHIGH) || densityDPI > DisplayMetrics.DENSITY_XXXHIGH) {
			// The three alternatives together cover every density above 320 dpi, so a 480 dpi
			// device lands here: title 8 and every other view 5.
			loginTitle.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 8));
			accountEdit.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 5));
			passwordEdit.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 5));
			btn_login.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 5));
			btn_register.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 5));
			btn_login_fb.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this, 5));
			
			btn_login_guest.setTextSize(DensityUtil.dpToPx(LoginDialogActivity.this,
					5));
		}

		// Only "ru" and "ar" change text; any other stored value, including null, keeps the
		// layout's strings.
		String locale = PrefsUtil.getString(this, "popsdklang");
		if ("ru".equals(locale)) {
			accountEdit.setHint(R.string.login_bind_hint_email_ru);
			passwordEdit.setHint(R.string.login_bind_hint_pwd_ru);
			btn_login.setText(R.string.login_ru);
			btn_register.setText(R.string.login_bind_sing_up_ru);
			btn_login_guest.setText(R.string.login_guest_ru);
		} else if ("ar".equals(locale)) {
			// Arabic also right-aligns the text in both input fields.
			accountEdit.setHint(R.string.login_bind_hint_email_ar);
			passwordEdit.setHint(R.string.login_bind_hint_pwd_ar);
			accountEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			passwordEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			btn_login.setText(R.string.login_ar);
			btn_register.setText(R.string.login_bind_sing_up_ar);
			btn_login_guest.setText(R.string.login_guest_ar);
			
			forgotPasswordText2.setVisibility(View.GONE);
			forgotPasswordText.setVisibility(View.VISIBLE);
			// The decoded "wenhao" bitmap is passed through BitmapUtil.transform with argument 0
			// and set as the visible button's background.
			forgotPasswordText.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.transform(BitmapFactory.decodeResource(getResources(), R.drawable.wenhao), 0)));
		} 
		
		// This runs after the language block, so in bind mode its login-button label replaces the
		// one set there. It then hides the social row, the guest row and the divider, and shows
		// pop_login_dialog_kongbai.
		if("1".equals(bindPopLoginType)){
			if("ru".equals(locale)){
				btn_login.setText(R.string.login_bind_ru);
			}else if("ar".equals(locale)){
				btn_login.setText(R.string.login_bind_ar);
			}else{
				btn_login.setText(R.string.login_bind);
			}
			pop_login_dialog_other_layout.setVisibility(View.GONE);
			pop_login_dialog_guest_layout.setVisibility(View.GONE);
			dividing_line.setVisibility(View.GONE);
			pop_login_dialog_kongbai.setVisibility(View.VISIBLE);
		}

        // The font comes from the asset path given by SdkResources. The two input fields are not
        // given this typeface.
        Typeface typeFace =Typeface.createFromAsset(getAssets(), SdkResources.getFontPath());
        btn_register.setTypeface(typeFace);
        btn_login.setTypeface(typeFace);
        btn_login_guest.setTypeface(typeFace);
        loginTitle.setTypeface(typeFace);
        btn_login_fb.setTypeface(typeFace);
        
		// The fields are filled only when both stored values are non-null. This class reads these
		// keys but never writes them.
		String userName = PrefsUtil.getString(this, "popusername");
		String password = PrefsUtil.getString(this, "popuserpwd");
		if (password != null && userName != null) {
			accountEdit.setText(userName);
			passwordEdit.setText(password);
		}
		
		
		final CheckBox userNoticeCheckBox = (CheckBox)findViewById(R.id.login_user_notice_checkbox);
		userNoticeCheckBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies the checkbox state into userNoticeAgreed on every tap, so the gated
				// handlers see the latest choice.
				if(userNoticeCheckBox.isChecked()){
					userNoticeAgreed = true;
				}else{
					userNoticeAgreed = false;
				}
			}
		});
		TextView userNotice2 = (TextView)findViewById(R.id.login_user_notice2);
		userNotice2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Looks up the stored FAQ entry titled exactly "user notice"; if none exists, the
			    // tap does nothing.
			    showFaqArticle("user notice");
			}
		});
		
		// register
		btn_register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses this activity's own intent, keeping its extras such as "bindPoPLogin",
				// and re-targets it at RegisterDialogActivity with CLEAR_TOP. The bind type and
				// listener go over through RegisterDialogActivity's static setter before this
				// dialog finishes.
				if (userNoticeAgreed) {
					Intent intent = getIntent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					RegisterDialogActivity.setBindParams(Integer.parseInt(bindPopLoginType), listener);
					intent.setClass(LoginDialogActivity.this,RegisterDialogActivity.class);
					startActivity(intent);
					finish();
				} else {
					ToastUtil.show(LoginDialogActivity.this,
							"Please agree to the \"user notice\"");
				}
			}
		});

		btn_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userNoticeAgreed) {
					String userName = accountEdit.getText().toString();
					String password = passwordEdit.getText().toString();
					// The account is checked before the password, so with both empty only message
					// 2 shows.
					if(LogUtil.isEmpty(userName)){
						ToastUtil
						.show(LoginDialogActivity.this,
								SdkResources.getMessage(LoginDialogActivity.this, 2, true));
					}else if(LogUtil.isEmpty(password)){
						ToastUtil
						.show(LoginDialogActivity.this,
								SdkResources.getMessage(LoginDialogActivity.this, 3, true));
					}else{
						// Mode "0" passes this dialog's listener with arguments 1 and 0. Mode "1"
						// passes 1 and 1 with a null listener. Any other value passes validation
						// and starts no login.
						if("0".equals(bindPopLoginType)){
							PopApi.getInstance().loginWithAccount(LoginDialogActivity.this, userName, password, 1, 0, listener);
						}else if("1".equals(bindPopLoginType)){
							PopApi.getInstance().loginWithAccount(LoginDialogActivity.this, userName, password, 1, 1, null);
						}
					}
				} else {
					ToastUtil.show(LoginDialogActivity.this,
							"Please agree to the \"user notice\"");
				}
			}
		});
		
		//fb login
		btn_login_fb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.showLog("XXXXLOGIN-2");
				// The Facebook login is gated by the notice flag and then by ClickThrottle; its
				// result comes back through onActivityResult.
				if (userNoticeAgreed) {
					if (!ClickThrottle.isRapidClick()) {
						FacebookHelper.login(LoginDialogActivity.this, 1, 0, listener);
					}
				} else {
					ToastUtil.show(LoginDialogActivity.this,
							"Please agree to the \"user notice\"");
				}
			}
		});
		
		forgotPasswordText2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forgot-password is not gated by the user-notice flag. It reuses the incoming
				// intent with CLEAR_TOP the same way the register button does, after handing over
				// the bind type and listener.
				ForgotPwDialogActivity.setBindType(Integer.parseInt(bindPopLoginType));
				ForgotPwDialogActivity
						.setLoginListener(LoginDialogActivity.listener);
				Intent intent = getIntent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(LoginDialogActivity.this,
						ForgotPwDialogActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		forgotPasswordText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same steps as the handler above, for the "ar" variant of the button.
				ForgotPwDialogActivity.setBindType(Integer.parseInt(bindPopLoginType));
				ForgotPwDialogActivity
						.setLoginListener(LoginDialogActivity.listener);
				Intent intent = getIntent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(LoginDialogActivity.this,
						ForgotPwDialogActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btn_login_guest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userNoticeAgreed) {
					if (!ClickThrottle.isRapidClick()) {
						// Any stored "ggid" other than the empty string takes the sign-out path,
						// and so does a null: "".equals(null) is false, and its negation is true.
						// Only an empty id launches GoogleLoginActivityApi directly.
						if (!"".equals(PrefsUtil.getString(LoginDialogActivity.this, "ggid"))) {
							signOutAndLaunchGoogleLogin();
						} else {
							GoogleLoginActivityApi.setLoginFailureMode(1);
							GoogleLoginActivityApi
									.setLoginListener(LoginDialogActivity.listener);
							Intent intent = new Intent(
									LoginDialogActivity.this,
									GoogleLoginActivityApi.class);
							Bundle googleLoginBundle = new Bundle();
							googleLoginBundle.putInt("gooleLoginRequestCode",
									1000);
							googleLoginBundle.putString("id", "0");
							googleLoginBundle.putLong("score", 0);
							intent.putExtras(googleLoginBundle);
							startActivity(intent);
						}
					}
				} else {
					ToastUtil.show(LoginDialogActivity.this,
							"Please agree to the \"user notice\"");
				}
			}
		});
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only bind mode closes on an outside touch, dismissing PopApi dialogs first. Every other
		// event, and every event in other modes, goes to the default handling.
		if("1".equals(bindPopLoginType)){
			if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
				PopApi.dismissDialogs();
				finish();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}

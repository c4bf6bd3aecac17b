/*
 * Shows a sign-up dialog that collects an email and a password and passes them to
 * PopApi.loginWithAccount, using a mode taken from the static bindMode. Callers must call
 * setBindParams before starting this activity, because onCreate, the button handler and
 * onBackPressed all read bindMode and loginListener. onCreate sizes views in code and picks text
 * sizes from the screen density. It also swaps strings and alignment when the language stored
 * under "popsdklang" is "ru" or "ar". Back reopens LoginDialogActivity with the mode, while a
 * touch outside the window simply closes the dialog.
 */
package com.sdk.login;

import app.pop.PopApi;
import app.util.DensityUtil;
import app.util.LogUtil;
import app.util.PrefsUtil;
import app.util.SdkResources;
import app.util.ToastUtil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c.sdk.R;
import com.sdk.listener.LoginListener;

public class RegisterDialogActivity extends Activity {
    /**
     * Assigned in onCreate and read later by the click listeners, so these stay null until
     * onCreate has run.
     */
    private EditText accountEdit = null;
    private EditText passwordEdit = null;
    private CheckBox seePasswordBox = null;
    /**
     * Only 0 and 1 are handled; any other value makes the confirm button do nothing and leaves
     * bindPoPLogin unset on back. Being static, it defaults to 0 if setBindParams was never
     * called, and it outlives this activity.
     */
    private static int bindMode ;
    /**
     * Only used in mode 0; mode 1 passes null to loginWithAccount instead.
     */
    private static LoginListener loginListener;

    /**
     * Stores both values in static fields, so a later call also changes what an already running
     * dialog does on its next click or back press.
     */
    public static void setBindParams(int mode, LoginListener listener) {
        bindMode = mode;
        loginListener = listener;
    }

    @Override
    public void onBackPressed() {
        LogUtil.showLog("onBackPressed");
        // Reuses the launching intent, so its original extras travel back to the login screen;
        // putExtras merges in the bundle, and setFlags replaces any flags it had with CLEAR_TOP
        // only.
        Intent intent = getIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        // For a mode other than 0 or 1 the bundle stays empty, so any bindPoPLogin extra already
        // on the reused intent is left as it was.
        if(bindMode == 0) {
            bundle.putString("bindPoPLogin", "0");
        }else if(bindMode == 1){
            bundle.putString("bindPoPLogin", "1");
        }

        intent.putExtras(bundle);
        intent.setClass(RegisterDialogActivity.this, LoginDialogActivity.class);
        startActivity(intent);
        // Finishing here keeps the register dialog from staying on the stack under the login
        // screen it just opened.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView for it to apply to the
        // window; it is used only on API 26 and 27.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) //8.0以上，9.0以下
            setTheme(R.style.MyDialogStyle2 );
        super.onCreate(savedInstanceState);
        // NOT_TOUCH_MODAL lets touches outside the dialog reach windows behind it, and
        // WATCH_OUTSIDE_TOUCH is what makes onTouchEvent receive ACTION_OUTSIDE for them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.pop_register_dialog);

        // Adds this activity to PopApi's shared list; nothing in this class removes it again.
        PopApi.getInstance().getActivities().add(this);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.register_dialog_layout);
        Button sureBtn = (Button) findViewById(R.id.reg_page_btn);
        TextView tv1 = (TextView) findViewById(R.id.register_email_prompt_text1);
        TextView tv1_ar = (TextView) findViewById(R.id.register_email_prompt_text1_ar);
        TextView tv2_ar = (TextView) findViewById(R.id.register_email_prompt_text2_ar);
        TextView tv2 = (TextView) findViewById(R.id.register_email_prompt_text2);
        TextView tv3 = (TextView) findViewById(R.id.register_email_prompt_text3);
        TextView title = (TextView) findViewById(R.id.register_title);
        accountEdit = (EditText) findViewById(R.id.reg_account);
        passwordEdit = (EditText) findViewById(R.id.reg_passWord);
        seePasswordBox = (CheckBox) findViewById(R.id.seePassword);
        final CheckBox seePasswordBox_ar = (CheckBox) findViewById(R.id.seePassword_ar);
        TextView dian_tv = (TextView) findViewById(R.id.register_email_prompt_dian);
        RelativeLayout register_prompt = (RelativeLayout) findViewById(R.id.register_email_prompt_relayout);
        LinearLayout seePassword_ll = (LinearLayout) findViewById(R.id.seePassword_linear_layout);

        // These three views are forced visible in code whatever visibility the layout gives them.
        seePassword_ll.setVisibility(View.VISIBLE);

        tv2.setVisibility(View.VISIBLE);

        passwordEdit.setVisibility(View.VISIBLE);
        linearLayout.setPadding(0, 0, 0, DensityUtil.dpToPx(this, 4));

        // Every layout size below is set in code with dpToPx, so these values win over the ones in
        // pop_register_dialog.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.height = DensityUtil.dpToPx(this, 36) ;
        titleParams.setMargins(0,  DensityUtil.dpToPx(this, 7), 0, DensityUtil.dpToPx(this, 7));
        title.setLayoutParams(titleParams);
        title.setGravity(Gravity.CENTER);
        //注册布局布局
        LinearLayout.LayoutParams edParams1 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,  RelativeLayout.LayoutParams.WRAP_CONTENT);
        edParams1.height = DensityUtil.dpToPx(this, 40);
        edParams1.setMargins(DensityUtil.dpToPx(this, 8),  DensityUtil.dpToPx(this, 10), DensityUtil.dpToPx(this, 8), 0);
        accountEdit.setLayoutParams(edParams1);
        accountEdit.setPadding(  DensityUtil.dpToPx(this, 4),  DensityUtil.dpToPx(this, 4), DensityUtil.dpToPx(this, 4), DensityUtil.dpToPx(this, 4));

        LinearLayout.LayoutParams promptParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,  RelativeLayout.LayoutParams.WRAP_CONTENT);
        promptParams.setMargins(DensityUtil.dpToPx(this, 8),  DensityUtil.dpToPx(this, 8), DensityUtil.dpToPx(this, 10), 0);
        register_prompt.setLayoutParams(promptParams);

        LinearLayout.LayoutParams prompt2 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT ,  RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The width of 340 replaces WRAP_CONTENT, giving tv2 a fixed width instead of sizing to
        // its text.
        prompt2.width = DensityUtil.dpToPx(this, 340);
        prompt2.setMargins(DensityUtil.dpToPx(this, 10),  DensityUtil.dpToPx(this, 8), DensityUtil.dpToPx(this, 10), 0);
        tv2.setLayoutParams(prompt2);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,  RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.height = DensityUtil.dpToPx(this, 30);
        linearLayoutParams.setMargins(DensityUtil.dpToPx(this, 8),  DensityUtil.dpToPx(this, 5), DensityUtil.dpToPx(this, 8), 0);
        seePassword_ll.setLayoutParams(linearLayoutParams);

        LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT ,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Explicit height and width replace the MATCH_PARENT and WRAP_CONTENT passed to the
        // constructor, so the checkbox ends up 28 by 28.
        cbParams.height = DensityUtil.dpToPx(this, 28);
        cbParams.width = DensityUtil.dpToPx(this, 28);
        seePasswordBox.setLayoutParams(cbParams);


        LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT ,  RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnparams.height = DensityUtil.dpToPx(this, 35);
        btnparams.setMargins(0,  DensityUtil.dpToPx(this, 10), 0, DensityUtil.dpToPx(this, 10));
        sureBtn.setLayoutParams(btnparams);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Only the xhdpi branch below reads this, to choose smaller text on screens whose smallest
        // width is over 540.
        int smallestWidth = getResources().getConfiguration().smallestScreenWidthDp;
        LogUtil.showLog("smallest width : " + smallestWidth);
        // Values below 120 match no branch, so the text
        // sizes from the layout stay in place.
        int densityDpi =  this.getResources().getDisplayMetrics().densityDpi;//手机像素密度
        // The branches cover 120 to 160, 161 to 240, 241 to 320, 321 to 480, 481 to 640 and above
        // 640 dpi. For example, a densityDpi of 420 takes the 321 to 480 branch, and 213 takes the
        // 161 to 240 branch. The Arabic views tv1_ar and tv2_ar and the password field are not
        // resized, so they keep their layout sizes.
        if (densityDpi >= DisplayMetrics.DENSITY_LOW && densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {//160 mdpi
            title.setTextSize(DensityUtil.dpToPx(this, 20));
            accountEdit.setTextSize(DensityUtil.dpToPx(this, 12));
            tv1.setTextSize(DensityUtil.dpToPx(this, 10));
            tv2.setTextSize(DensityUtil.dpToPx(this, 10));
            tv3.setTextSize(DensityUtil.dpToPx(this, 10));
            sureBtn.setTextSize(DensityUtil.dpToPx(this, 10));
        } else if (densityDpi > DisplayMetrics.DENSITY_MEDIUM && densityDpi <= DisplayMetrics.DENSITY_HIGH) {	//240 hdip
            title.setTextSize(DensityUtil.dpToPx(this, 18));
            accountEdit.setTextSize(DensityUtil.dpToPx(this, 10));
            tv1.setTextSize(DensityUtil.dpToPx(this, 9));
            tv2.setTextSize(DensityUtil.dpToPx(this, 9));
            tv3.setTextSize(DensityUtil.dpToPx(this, 9));
            sureBtn.setTextSize(DensityUtil.dpToPx(this, 9));
        } else if (densityDpi > DisplayMetrics.DENSITY_HIGH && densityDpi <= DisplayMetrics.DENSITY_XHIGH) {	//320 xhdip
            // At xhdpi, a smallestWidth of 600 takes these smaller sizes (7 and 6), while 360
            // takes the 14, 8 and 7 set below.
            if (smallestWidth > 540) {
                title.setTextSize(DensityUtil.dpToPx(this, 7));
                accountEdit.setTextSize(DensityUtil.dpToPx(this, 7));
                tv1.setTextSize(DensityUtil.dpToPx(this, 6));
                tv2.setTextSize(DensityUtil.dpToPx(this, 6));
                tv3.setTextSize(DensityUtil.dpToPx(this, 6));
                sureBtn.setTextSize(DensityUtil.dpToPx(this, 6));
            } else {
                title.setTextSize(DensityUtil.dpToPx(this, 14));
                accountEdit.setTextSize(DensityUtil.dpToPx(this, 8));
                tv1.setTextSize(DensityUtil.dpToPx(this, 7));
                tv2.setTextSize(DensityUtil.dpToPx(this, 7));
                tv3.setTextSize(DensityUtil.dpToPx(this, 7));
                sureBtn.setTextSize(DensityUtil.dpToPx(this, 7));
            }
        } else if (densityDpi > DisplayMetrics.DENSITY_XHIGH && densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {	//480 xxhdip
            title.setTextSize(DensityUtil.dpToPx(this, 6));
            accountEdit.setTextSize(DensityUtil.dpToPx(this, 6));
            tv1.setTextSize(DensityUtil.dpToPx(this, 5));
            tv2.setTextSize(DensityUtil.dpToPx(this, 5));
            tv3.setTextSize(DensityUtil.dpToPx(this, 5));
            sureBtn.setTextSize(DensityUtil.dpToPx(this, 5));
        } else if (densityDpi > DisplayMetrics.DENSITY_XXHIGH && densityDpi <= DisplayMetrics.DENSITY_XXXHIGH) {	//xxxhdpi 640
            title.setTextSize(DensityUtil.dpToPx(this, 6));
            accountEdit.setTextSize(DensityUtil.dpToPx(this, 5));
            tv1.setTextSize(DensityUtil.dpToPx(this, 5));
            tv2.setTextSize(DensityUtil.dpToPx(this, 5));
            tv3.setTextSize(DensityUtil.dpToPx(this, 5));
            sureBtn.setTextSize(DensityUtil.dpToPx(this, 5));
        } else if (densityDpi > DisplayMetrics.DENSITY_XXXHIGH) {//高于 xxxhdpi

            title.setTextSize(DensityUtil.dpToPx(this, 6));
            accountEdit.setTextSize(DensityUtil.dpToPx(this, 6));
            tv1.setTextSize(DensityUtil.dpToPx(this, 5));
            tv2.setTextSize(DensityUtil.dpToPx(this, 5));
            tv3.setTextSize(DensityUtil.dpToPx(this, 5));
            sureBtn.setTextSize(DensityUtil.dpToPx(this, 5));
        }
        // "ru".equals(...) also copes with a null preference; any other value, null included,
        // falls to the last branch and keeps the layout's English texts.
        String sdklang = PrefsUtil.getString(this,"popsdklang");
        if("ru".equals(sdklang)){
            title.setText(R.string.login_bind_sing_up_ru);
            accountEdit.setHint(R.string.login_bind_hint_email_ru);
            passwordEdit.setHint(R.string.login_bind_hint_pwd_ru);
            tv1.setText(R.string.register_email_prompt_text1_ru);
            tv2.setText(R.string.register_email_prompt_text2_ru);
            tv3.setText(R.string.register_email_prompt_text3_ru);
            // Mode 1 shows the bind label; every other mode shows the play-game label.
            sureBtn.setText(bindMode==1?R.string.login_bind_ru:R.string.register_email_prompt_playgame_ru);
        }else if("ar".equals(sdklang)){
            // For Arabic the mirrored checkbox replaces the normal one, fields and rows are
            // right-aligned, and tv1 and tv2 are hidden in favour of their _ar twins. Only one of
            // the two checkboxes is ever visible, so only one password toggle can be used.
            seePasswordBox_ar.setVisibility(View.VISIBLE);
            seePasswordBox.setVisibility(View.GONE);
            dian_tv.setVisibility(View.GONE);
            register_prompt.setGravity(Gravity.RIGHT);
            seePassword_ll.setGravity(Gravity.RIGHT);

            title.setText(R.string.login_bind_sing_up_ar);
            accountEdit.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            passwordEdit.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            accountEdit.setHint(R.string.login_bind_hint_email_ar);
            passwordEdit.setHint(R.string.login_bind_hint_pwd_ar);
            tv1.setVisibility(View.GONE);
            tv1_ar.setVisibility(View.VISIBLE);
            tv1_ar.setText(R.string.register_email_prompt_text1_ar);

            tv2_ar.setText(R.string.register_email_prompt_text2_ar);
            tv2_ar.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.GONE);
            tv3.setText(R.string.register_email_prompt_text3_ar);
            sureBtn.setText(bindMode==1?R.string.login_bind_ar:R.string.register_email_prompt_playgame_ar);
        }else{
            if(bindMode==1){
                // For the default language only mode 1 changes the button text; in mode 0 the text
                // stays as the layout gave it.
                sureBtn.setText("Update");
            }
        }
        // The same typeface is applied to the button and the prompt texts, but not to tv2_ar or
        // the input fields.
        Typeface fontFace = Typeface.createFromAsset(getAssets(), SdkResources.getFontPath());
        LogUtil.showLog("得到字体"+fontFace);
        sureBtn.setTypeface(fontFace);
        tv1.setTypeface(fontFace);
        tv2.setTypeface(fontFace);
        tv3.setTypeface(fontFace);
        tv1_ar.setTypeface(fontFace);

        sureBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Both values are read at click time, so the latest edits are always the ones
                // checked.
                String account = accountEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                // The account is checked first, so when both fields are wrong only the email
                // message (id 2) is shown. Each failed check shows a toast and returns without
                // calling PopApi.
                if (LogUtil.isEmpty(account)||!LogUtil.isValidEmail(account)) {
                    ToastUtil.show(RegisterDialogActivity.this, SdkResources.getMessage(RegisterDialogActivity.this, 2, true));
                    return;
                }
                // A length of 5, such as "12345", is rejected with message 3, while "123456"
                // passes. Spaces count toward the length.
                if (LogUtil.isEmpty(password) || password.length()<6) {
                    ToastUtil.show(RegisterDialogActivity.this, SdkResources.getMessage(RegisterDialogActivity.this, 3, true));
                    return;
                }
                // Both calls pass 2 as the fourth argument and the mode as the fifth. A listener
                // is passed only in mode 0. Other modes make no call and show no feedback.
                if(bindMode == 0) {
                    PopApi.getInstance().loginWithAccount(RegisterDialogActivity.this, account, password,2,0,loginListener);
                }else if(bindMode == 1){
                    PopApi.getInstance().loginWithAccount(RegisterDialogActivity.this, account, password,2,1,null);
                }
            }
        });
        seePasswordBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // CheckBox flips its checked state before onClick runs, so isChecked already gives
                // the new state: checked shows the password, unchecked masks it.
                if(seePasswordBox.isChecked()){
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        // Same toggle for the right-aligned Arabic checkbox; both change the one shared
        // passwordEdit.
        seePasswordBox_ar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(seePasswordBox_ar.isChecked()){
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    /**
     * Only ACTION_OUTSIDE is handled here; other events go to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // Because FLAG_WATCH_OUTSIDE_TOUCH is set in
        // onCreate, a touch outside the dialog window arrives here, and it closes the dialog
        // without returning to the login screen the way back does.
        if(MotionEvent.ACTION_OUTSIDE == event.getAction()){
            finish();
           return true;
        }

        // Non-outside events get Activity's default result.
        return super.onTouchEvent(event);
    }
}

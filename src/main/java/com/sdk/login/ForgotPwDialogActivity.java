/*
 * Shows the reset-password dialog. The user requests a mail code for an email, then submits the
 * code with a new password twice. Both buttons check the input locally and show a toast message on
 * the first failing check before any PopApi call. bindType and loginListener are static, so
 * callers set them before launching, and they stay shared across instances. Back returns to
 * LoginDialogActivity and carries the bind mode, while a touch outside the window closes the
 * dialog.
 */
package com.sdk.login;

import app.pop.PopApi;
import app.util.LogUtil;
import app.util.PrefsUtil;
import app.util.SdkResources;
import app.util.ToastUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.c.sdk.R;
import com.sdk.listener.LoginListener;

public class ForgotPwDialogActivity extends Activity {
	private EditText emailField;
	private EditText mailCodeField;
	private EditText newPwdField;
	private EditText rePwdField;
	private static int bindType;
	private static LoginListener loginListener;

	public static void setBindType(int type) {
		ForgotPwDialogActivity.bindType = type;
	}

	public static void setLoginListener(LoginListener listener) {
		ForgotPwDialogActivity.loginListener = listener;
	}

	/**
	 * Reuses the incoming intent and so keeps its extras. A bindType other than 0 or 1 adds no
	 * "bindPoPLogin" value.
	 */
	@Override
	public void onBackPressed() {
		LogUtil.showLog("onBackPressed");
		Intent intent = getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, LoginDialogActivity.class);
		Bundle bundle = new Bundle();
		if (ForgotPwDialogActivity.bindType == 0) {
			bundle.putString("bindPoPLogin", "0");
		} else if (ForgotPwDialogActivity.bindType == 1) {
			bundle.putString("bindPoPLogin", "1");
		}
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme has to run before super.onCreate and setContentView for the style to apply.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P){//Android 8.0、8.1检查系统是否为透明主题
			setTheme(R.style.MyDialogStyle2);//设置不透明主题
		}
		super.onCreate(savedInstanceState);
		//设置全屏模式
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//窗口外的触摸事件传给后面的窗口
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		//接收窗口外的触摸事件
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		// A "gamesensor" value of 1 picks the vertical layout, and any other value picks the
		// default one.
		int layoutScreen = PrefsUtil.getInt(this,"gamesensor");
		/**
		 * 如果需要根据手机旋转角度调整layout
		 */
		int layoutId;
		if(layoutScreen == 1){
			layoutId = R.layout.pop_forget_password_vertical_screen;
		}else{
			layoutId = R.layout.pop_forget_password;
		}

		setContentView(layoutId);
		emailField = (EditText) findViewById(R.id.forgot_pw_email_txt);
		Button getMailCodeBtn = (Button) findViewById(R.id.forgot_getmailcode_btn);
		getMailCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String emailStr = emailField.getText().toString();
				// Empty and malformed addresses both show message 2 and send no request.
				if (LogUtil.isEmpty(emailStr) || !LogUtil.isValidEmail(emailStr)) {
					ToastUtil.show(ForgotPwDialogActivity.this, SdkResources.getMessage(ForgotPwDialogActivity.this, 2, true));
					return;
				}

				PopApi.getInstance().requestMailCode(ForgotPwDialogActivity.this, emailStr);
				
			}
		});
		mailCodeField = (EditText) findViewById(R.id.forgot_mailcode_txt);
		newPwdField = (EditText) findViewById(R.id.forgot_newpwd_txt);
		rePwdField = (EditText) findViewById(R.id.forgot_repwd_txt);
		Button confirmBtn = (Button) findViewById(R.id.forgot_pw_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String emailStr = emailField.getText().toString();
				String mailCodeStr = mailCodeField.getText().toString();
				String newPwdStr = newPwdField.getText().toString();
				String rePwdStr = rePwdField.getText().toString();
				// The checks run in order and stop at the first failure: email, then code, then
				// password presence and length, then match. For example, a new password of "abc12"
				// has only five characters and shows message 3.
				if (LogUtil.isEmpty(emailStr)) {
					ToastUtil.show(ForgotPwDialogActivity.this, SdkResources.getMessage(ForgotPwDialogActivity.this, 2, true));
					return;
				}
				if (!LogUtil.isValidEmail(emailStr)) {
					ToastUtil.show(ForgotPwDialogActivity.this, SdkResources.getMessage(ForgotPwDialogActivity.this, 2, true));
					return;
				}
				if (LogUtil.isEmpty(mailCodeStr)) {
					ToastUtil.show(ForgotPwDialogActivity.this, SdkResources.getMessage(ForgotPwDialogActivity.this, 12, true));
					return;
				}
				if (LogUtil.isEmpty(newPwdStr)) {
					ToastUtil.show(ForgotPwDialogActivity.this, SdkResources.getMessage(ForgotPwDialogActivity.this, 3, true));
					return;
				}
				if (newPwdStr.length() < 6) {
					ToastUtil.show(ForgotPwDialogActivity.this, SdkResources.getMessage(ForgotPwDialogActivity.this, 3, true));
					return;
				}
				if (!rePwdStr.equals(newPwdStr)) {
					ToastUtil.show(ForgotPwDialogActivity.this, SdkResources.getMessage(ForgotPwDialogActivity.this, 10, true));
					return;
				}
				// Both password fields are sent, and the result goes to the static loginListener,
				// which may be null if setLoginListener was never called.
				PopApi.getInstance().resetPassword(ForgotPwDialogActivity.this, emailStr, mailCodeStr, newPwdStr, rePwdStr,
						ForgotPwDialogActivity.loginListener);
				
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch outside the window closes the dialog without going back to the login screen.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

}

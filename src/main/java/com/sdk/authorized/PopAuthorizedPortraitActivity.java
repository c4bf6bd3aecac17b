/*
 * Shows a full-screen portrait dialog saying that the phone-state permission is needed. The
 * continue button opens the system app details page for the package stored under "fbapp_pack", and
 * the close button or back finishes the dialog. Each onResume and onRestart checks
 * READ_PHONE_STATE again on API 23+: if it is granted the dialog closes, otherwise the message is
 * rewritten with the "gameCurrencyName" preference. Below API 23 the check does nothing, so the
 * dialog stays until the user closes it.
 */
package com.sdk.authorized;

import app.util.LogUtil;
import app.util.PrefsUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.c.sdk.R;

/**
 * 没有相应权限时提示用户的窗口<br>
 *     继续时跳转到应用详情页开启权限
 */
public class PopAuthorizedPortraitActivity extends Activity {
	/**
	 * Set in onCreate and looked up again in each check.
	 */
	private EditText textView;

	/**
	 * 判断权限
	 */
	private void checkPhonePermission() {
		// 大于6.0时需判断权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 读取电话状态权限
			boolean isPhonePermission = (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
			textView = (EditText) findViewById(R.id.authorized_portrait_textview1);
			if (!isPhonePermission) {
				LogUtil.showLog(" PopAuthorizedActivity-back:1");
				// Because onResume runs right after onCreate, on API 23+ with the permission
				// denied this text replaces the preference text set in onCreate at once.
				textView.setText("Allow  "+PrefsUtil.getString(this, "gameCurrencyName")+" to make and manage phone calls to continue.");
			} else {
				// A granted permission closes the dialog on the next resume, for example after the
				// user returns from the settings page.
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back always closes the dialog, with no mode check.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Not-touch-modal lets touches outside the dialog reach the windows behind it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// Watch-outside-touch makes the window receive ACTION_OUTSIDE events for those touches.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.pop_authorized_dialog_portrait);
		textView = (EditText) findViewById(R.id.authorized_portrait_textview1);
		// On API 23+ this initial text stays only while the permission is granted, and in that
		// case the dialog finishes on resume anyway.
		textView.setText(PrefsUtil.getString(this, "authorizedPortraitTextview1"));
		textView.setCursorVisible(false);
		ImageButton close = (ImageButton) findViewById(R.id.authorized_portrait_close);
		Button continueBtn = (Button) findViewById(R.id.authorized_portrait_continue);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		continueBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// 包名
				intent.setData(Uri.fromParts("package", PrefsUtil.getString(PopAuthorizedPortraitActivity.this, "fbapp_pack"), null));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onRestart() {
		LogUtil.showLog(" PopAuthorizedPortraitActivity-onRestart:");
		super.onRestart();
		// Coming back from settings runs onRestart and then onResume, so the check runs twice.
		checkPhonePermission();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.showLog(" PopAuthorizedPortraitActivity-onResume:");
		checkPhonePermission();
	}
}

/*
 * Shows a full-screen dialog asking the user to grant a permission, and closes itself once that
 * permission is granted, checking again on every onResume and onRestart. Which permission is
 * awaited depends on the shared preference "ganepermissionflag": when it equals "game1001" the
 * permission named by the "gamePermission" preference is checked, otherwise both external storage
 * permissions are. The continue button either hands control to the static listener (only when the
 * "flag" intent extra is "game1001" and a listener is set) or opens the system app details page
 * for the package stored under "fbapp_pack". The "isShowCloseButtonPermission" preference, set
 * once the game permission is granted, decides whether the close button is hidden and whether back
 * closes the window.
 */
package com.sdk.authorized;

import app.pop.binder.ActivityBinder;
import app.util.ClickThrottle;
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
import com.sdk.listener.AuthorizedActivityListener;

/**
 * 权限提示窗口，提示用户开启权限<br>
 * 继续时回调监听或跳转到应用详情页开启权限
 */
public class PopAuthorizedActivity extends Activity {
	// 启动时传入的标志
	private String flag = "0";
	/**
	 * Static, so it is shared by every instance and stays set until replaced; setting null
	 * restores the settings-page behaviour of the continue button.
	 */
	private static AuthorizedActivityListener listener;

	// 设置监听
	public static void setListener(AuthorizedActivityListener activityListener) {
		listener = activityListener;
	}

	/**
	 * 检查权限，已授予时关闭窗口
	 */
	private void checkPermission() {
		// 大于6.0时需判断权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The mode comes from the stored preference, not from the flag extra, so it can differ
			// from the branch chosen in the continue handler.
			if ("game1001".equals(PrefsUtil.getString(this, "ganepermissionflag"))) {
				String gamePermission = PrefsUtil.getString(this, "gamePermission");
				boolean isPermission = checkSelfPermission(gamePermission) == PackageManager.PERMISSION_GRANTED;
				LogUtil.showLog(" PopAuthorizedActivity-onRestart-permission_gamePermission:"
						+ isPermission + "-----gamePermission:" + gamePermission);
				if (isPermission) {
					// Clearing the mode lets later checks use the storage branch and lets back
					// close the window even without the close-button preference.
					PrefsUtil.putString(this, "ganepermissionflag", "");
					// 允许显示关闭按钮
					PrefsUtil.putBoolean(this, "isShowCloseButtonPermission", true);
				} else {
					// While the permission is denied the dialog stays open and is checked again on
					// the next resume.
					return;
				}
			} else {
				// sd卡读写权限
				boolean hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
				boolean hasReadPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
				// Both storage permissions must be granted; if either one is missing the dialog
				// stays open.
				if (!hasWritePermission || !hasReadPermission)
					return;
				if ("1".equals(flag)) {
					// With flag "1" the dialog only finishes when isRapidClick() returns true;
					// otherwise it stays open until a later resume passes.
					if (!ClickThrottle.isRapidClick()) {
						return;
					}
					ActivityBinder.bind(this);
				}
			}
			// Reached only on API 23+ with the awaited permission granted; below API 23 nothing
			// here closes the dialog.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// 允许显示关闭按钮时可直接关闭
		if (PrefsUtil.getBoolean(this, "isShowCloseButtonPermission")) {
			// Once the game permission has been granted, back always closes the window, whatever
			// the current mode.
			finish();
			return;
		}
		// In "game1001" mode without the close-button preference, back is ignored so the user
		// cannot dismiss the prompt.
		if ("game1001".equals(PrefsUtil.getString(this, "ganepermissionflag"))) {
			LogUtil.showLog(" GuestLoginAuthorizedActivity-not close");
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			// The theme is applied only on API 26 and 27, and before super.onCreate so that it
			// takes effect.
			setTheme(R.style.MyDialogStyle2);
		}
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.pop_authorized_dialog);
		EditText textView1 = (EditText) findViewById(R.id.authorized_landscape_textview1);
		textView1.setText(PrefsUtil.getString(this, "authorizedPortraitTextview1"));
		textView1.setCursorVisible(false);
		ImageButton close = (ImageButton) findViewById(R.id.authorized_landscape_close);
		Button continueBtn = (Button) findViewById(R.id.authorized_landscape_continue);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, flag keeps "0". A missing key yields null, which the constant-first
			// equals() calls below compare safely.
			flag = extras.getString("flag");
		}
		// The close button is hidden only in "game1001" mode and only before the permission has
		// been granted.
		if (!PrefsUtil.getBoolean(this, "isShowCloseButtonPermission") && "game1001".equals(PrefsUtil.getString(this, "ganepermissionflag"))) {
			close.setVisibility(View.INVISIBLE);
		}
		continueBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// This tests the intent extra, not the preference checked in checkPermission.
				if ("game1001".equals(flag)) {
					// 有监听时交由调用方处理
					if (listener != null) {
						listener.onContinue();
						return;
					}
					intent = new Intent();
				} else {
					intent = new Intent();//跳转到应用详情，由用户手动开启权限
				}
				// Both branches end here, building the same details-settings intent.
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// 包名
				intent.setData(Uri.fromParts("package", PrefsUtil.getString(PopAuthorizedActivity.this, "fbapp_pack"), null));
				startActivity(intent);
			}
		});
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onRestart() {
		LogUtil.showLog(" PopAuthorizedActivity-onRestart:flag:" + flag + "-ganepermissionflag:" +
				PrefsUtil.getString(this, "ganepermissionflag"));
		super.onRestart();
		// Returning from the settings page runs both onRestart and onResume, so the check runs
		// twice in a row.
		checkPermission();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.showLog(" PopAuthorizedActivity-onResume:flag:" + flag + "--ganepermissionflag:" +
				PrefsUtil.getString(this, "ganepermissionflag"));
		checkPermission();
	}

}

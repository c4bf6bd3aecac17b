/*
 * Handles a forwarded permission-request result: it logs the request code and array sizes, then
 * acts only for request code 10000002.
 */
package com.sdk.authorized;

import app.util.LogUtil;
import app.util.PrefsUtil;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 运行时权限的帮助类
 */
public class RuntimePermissionHelper {

	@TargetApi(Build.VERSION_CODES.M)
	public static void onRequestPermissionsResult(Activity context, int requestCode,
			String[] permissions, int[] grantResults) {
		LogUtil.showLog("RuntimeAuthority-onRequestPermissionsResult-requestCode:"+requestCode
				+"---------permissions"+permissions.length
				+"---------grantResults:"+grantResults.length+"----------"+grantResults);
		if (requestCode == 10000002) {
			// The branch needs at least two results with the first granted; a result holding a
			// single permission never enters it.
			if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				"".equals(PrefsUtil.getString(context, "productPrice"));
			}
		}
	}
}

/*
 * Starts and shows the support chat, taking its three settings from the shared preferences that
 * SDK init wrote.
 */
package app.pop.binder;

import app.util.LogUtil;
import app.util.PrefsUtil;

import android.app.Activity;

import chat.ChatSupport;

/**
 * The customer-service chat: bind initializes it with the aiHelp keys sdkInit stored, open shows it.
 */
public class ActivityBinder {

	public static void bind(Activity activity) {
		LogUtil.showLog("ActivityBinder-bind");
		// A key that was never written arrives as an empty string, because PrefsUtil.getString
		// falls back to "".
		ChatSupport.init(activity, PrefsUtil.getString(activity, "aiHelpAppkey"),
				PrefsUtil.getString(activity, "aiHelpDomain"), PrefsUtil.getString(activity, "aiHelpAppId"));
	}

	public static void open(Activity activity) {
		LogUtil.showLog("ActivityBinder-open");
		ChatSupport.show(activity);
	}
}

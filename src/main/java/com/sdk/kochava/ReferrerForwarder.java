/*
 * Passes every broadcast it receives, unchanged, to Kochava's ReferralReceiver, logging the call
 * first.
 */
package com.sdk.kochava;

import app.util.LogUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerForwarder extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.showLog("MasterReferrerReceiver-onReceive");
		new com.kochava.base.ReferralReceiver().onReceive(context, intent);
	}

}

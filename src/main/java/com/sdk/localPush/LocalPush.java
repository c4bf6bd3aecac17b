/*
 * Schedules and cancels a repeating broadcast of the "ACMEDEV_ELITOR_CLOCK" action through
 * AlarmManager. The two static fields link the calls: scheduleAlarm fills them, and cancelAlarm
 * uses them to cancel the same PendingIntent. The class is never instantiated in the code shown.
 */
package com.sdk.localPush;

import app.util.LogUtil;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class LocalPush extends Activity {
	// 定时器
	private static AlarmManager alarmManager;

	private static PendingIntent pendingIntent;

	/**
	 * Does nothing until scheduleAlarm has obtained the AlarmManager.
	 */
	public static void cancelAlarm() {
		if (null != alarmManager) {
			LogUtil.showLog("LocalPush-cancelAlarm");
			alarmManager.cancel(pendingIntent);
		}
	}

	/**
	 * The broadcast is sent once at once. The alarm then repeats it every 600000 ms, with the
	 * first firing 10 minutes from now. RTC alarms do not wake a sleeping device. Any exception is
	 * logged and swallowed.
	 */
	public static void scheduleAlarm(Activity activity) {
		LogUtil.showLog("LocalPush-PULL");
		try {
			long firstTime = System.currentTimeMillis();

			Intent intent = new Intent();
			intent.setAction("ACMEDEV_ELITOR_CLOCK");

			activity.sendBroadcast(intent);
			// Request code 1 with this intent identifies the PendingIntent that cancelAlarm later
			// cancels.
			pendingIntent = PendingIntent.getBroadcast(activity, 1, intent, PendingIntent.FLAG_IMMUTABLE);
			int intervalMs = 10 * 60 * 1000;// 10分钟
			firstTime += intervalMs;

			alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			if (null != alarmManager) {
				alarmManager.setRepeating(AlarmManager.RTC, firstTime, intervalMs, pendingIntent);
			}

		} catch (Exception e) {
			LogUtil.showLog("LocalPush-PULL-e:" + e.getMessage());
		}
	}
	
	
}

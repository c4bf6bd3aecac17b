/*
 * Handles each received broadcast by checking whether this app's process is in the foreground. In
 * the foreground, it resets the "LPRGameUserOnline" counter, reports the user online, retries
 * Kochava attribution if none is stored, and advances the carousel gap. In the background, the
 * counter goes 0 to 1 on one broadcast and back to 0 on the next, and that second step cancels
 * LocalPush's alarm. So two background broadcasts in a row stop the alarm.
 */
package com.sdk.localPush;

import app.pop.PopApi;
import app.util.LogUtil;
import app.util.PrefsUtil;

import com.sdk.kochava.KochavaHelper;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.sdk.api.SDKApi;

import java.util.List;

public class LocalPushReceiver extends BroadcastReceiver {

	private LocalPushReceiver() {
	}
	private static LocalPushReceiver instance;

	/**
	 * Lazily creates one shared instance on first request.
	 */
	public static LocalPushReceiver getInstance() {
		if(instance == null) {
			Log.i("ACMEDEVSDK","LocalPushReceiver instance is null ");
			instance = new LocalPushReceiver();
		}
		return instance;
	}
	
	// 应用在前台时返回 false
	private boolean isAppInBackground(Context context) {
		boolean inBackground = true;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

			if (activityManager != null) {
				// 获取运行中进程的信息
				List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
				if (appProcesses != null && !"".equals(appProcesses)) {
					for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
						if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

							for (String activeProcess : appProcess.pkgList) {

								if (activeProcess.equals(context.getPackageName())) {
									inBackground = false;
									LogUtil.showLog("前台");
								}
							}
						}
					}
				}
			}
		} else {
			if (activityManager != null) {
				List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
				if (null != taskList && taskList.size() > 0) {
					if (taskList.get(0) != null && taskList.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
						inBackground = false;
						LogUtil.showLog("前台");
					}
				}
			}
		}
		return inBackground;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("ACMEDEVSDK","LocalPushReceiver");
		boolean inBackground = isAppInBackground(context);
		if(inBackground){
			int i = PrefsUtil.getInt(context,"LPRGameUserOnline");
			Log.i("ACMEDEVSDK","MyIntentService-LocalPush-i="+i);
			// Counter values other than 0, 1 and -1 are left unchanged and do not cancel the
			// alarm.
			if(i == 0){
				PrefsUtil.putInt(context,"LPRGameUserOnline",1);
			}else if(i == 1||i==-1){
				PrefsUtil.putInt(context,"LPRGameUserOnline",0);
				LocalPush.cancelAlarm();
			}
		}else{
			Log.i("ACMEDEVSDK","MyIntentService-LocalPush-qiantai");
			PrefsUtil.putInt(context,"LPRGameUserOnline",0);	
			PopApi.getInstance().reportUserOnline(context);	
			PopApi.getInstance().appOnline(context);
			PopApi.getInstance().refreshToken(context);

			// Attribution is fetched again only while nothing usable is stored, which matches the
			// guard inside saveAttributionData.
			String kochavaAttr = PrefsUtil.getString(context,"kochavaAttributionData");
			if(("".equals(kochavaAttr))||("popsdkfail".equals(kochavaAttr))){
				KochavaHelper.handleAttribution(context);
			}

			// Stored -1 starts the count at 10. Otherwise, each broadcast adds 10 and loads the
			// carousel until the count equals "popGameCarouselGap", and then the marquee shows.
			// With a gap of 30, the count goes 10, 20, 30, and after that every broadcast shows
			// the marquee, because the count is no longer raised.
			int popGameCarouselShowGap = PrefsUtil.getInt(context,"popGameCarouselShowGap");
			if(popGameCarouselShowGap == -1){
				PrefsUtil.putInt(context,"popGameCarouselShowGap",10);	
			}else{
				int popGameCarouselGap = PrefsUtil.getInt(context,"popGameCarouselGap");
				if(popGameCarouselShowGap==popGameCarouselGap){
					SDKApi.showMarquee(context);
				}else{
					PrefsUtil.putInt(context,"popGameCarouselShowGap",popGameCarouselShowGap+10);	
					PopApi.getInstance().loadCarousel(context);
				}
			}
		}
	}
}

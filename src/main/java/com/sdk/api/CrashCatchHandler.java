/*
 * Catches any uncaught exception in the process and reports it before the app dies. init installs
 * this singleton as the default handler and keeps the one it replaces. On a crash, handleException
 * builds a report from the app version code and the stack traces of the exception and its causes,
 * and sends it with SDK info through PopApi.reportCrash tagged "crash". The saved handler is then
 * called. init must run first, because handleException reads mContext.
 */
package com.sdk.api;

import app.pop.PopApi;
import app.util.LogUtil;
import app.util.PrefsUtil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash handler that reports uncaught exceptions.
 */
public class CrashCatchHandler implements Thread.UncaughtExceptionHandler {
    private String versionCode = "";
    /**
     * Null when no default handler existed; uncaughtException then reports and returns without the
     * pause.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    private static CrashCatchHandler INSTANCE = new CrashCatchHandler();

    private CrashCatchHandler() {
    }

    public static CrashCatchHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the same popgameId and popappId keys that sdkInit writes, so crash reports carry the
     * ids even if this runs first.
     */
    public void init(Context context, int gameId, int appId) {
        PrefsUtil.put(context, "popgameId", gameId);
        PrefsUtil.put(context, "popappId", appId);
        mContext = context;
        // Must be read before the next line replaces it, or this instance would be saved and call
        // itself forever.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report gets two seconds to reach the server, then the previous handler ends the app.
        handleException(ex);
        if (mDefaultHandler != null) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                LogUtil.showLog("CrashCatchHandler-sleep:" + e.getMessage());
            }
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }


    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // versionCode is a field, so if the lookup fails it keeps the last value, which is
                // empty on the first crash.
                versionCode = pi.versionCode + "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.showLog("an error occured when collect package info"
                    + e.getMessage());
        }

        StringBuffer sb = new StringBuffer();
        sb.append(versionCode);

        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        Throwable cause = ex;
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();

        String errormsg = result.toString();
        String info = LogUtil.getSdkInfo(mContext);
        LogUtil.showLog("SSSSSSSSSSSS-info:" + info);
        if (null != errormsg) {
            LogUtil.showLog("SSSSSSSSSSSS-result.length:" + errormsg.length());
            // Traces of 2000 characters or more are cut to at most 2201. For example, 5000
            // characters keep the first 2201, 2100 keep all 2100, and 1999 pass unchanged.
            sb.append(
                    errormsg.length() >= 2000 ? errormsg.substring(0, Math.min(2201, errormsg.length())) : errormsg);

            LogUtil.showLog("SSSSSSSSSSSS-sb.length:" + sb.length());

            PopApi.getInstance().reportCrash(mContext, info, sb, "crash");
        }

        return true;
    }
}

/*
 * Test helpers for starting the platform server and for waiting on background work under
 * Robolectric, where main-looper tasks run only when a test idles the looper.
 */
package com.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sdk.api.SDKApi;

import java.util.function.BooleanSupplier;

import app.util.ClickThrottle;
import app.util.PrefsUtil;
import platform.PlatformServer;

/**
 * What the job tests share: the platform stand-in, a wait that runs the main looper, and the
 * game's sdkInit call.
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static String startServer() throws Exception {
		return PlatformServer.start();
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitUntil(BooleanSupplier condition) {
		// The 20 s limit is wall-clock time and is checked between rounds.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Idling runs posted main-thread work, and the short sleep gives worker threads time
			// to progress.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle runs whatever was posted after the last check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The game's sdkInit, waited for until the init data is stored. */
	public static void initSdk(Activity activity) {
		ClickThrottle.reset();
		SDKApi.sdkInit(activity, "1234567890", 7, "en", 3, "fonts/ITCAVANTGARDESTD-DEMI.OTF", "kochava-guid",
				"$", "Gems", 0, "chat-key", "chat.example", "chat-app");
		// A non-empty adpopupList is taken as the sign that the init data has arrived.
		waitUntil(() -> !PrefsUtil.getString(activity, "adpopupList").isEmpty());
	}
}

/*
 * Starts PlatformServer and prints what start() returns, then gives Robolectric's package manager
 * one signature for the app's own package. It builds and sets up GameActivity and pumps the main
 * looper until the login listener has written a result or 20 seconds pass. Finally it prints that
 * result and stops the server.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

/**
 * Runs the example: the platform stand-in on a loopback port, then the game Activity under
 * Robolectric; prints what the LoginListener receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		System.out.println("platform stand-in at " + PlatformServer.start());
		// A device's package manager knows the game's signing certificate; Robolectric's holds none.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[]{new Signature(new byte[]{0x30, 0x01})};
		Robolectric.buildActivity(GameActivity.class).setup();
		long end = System.currentTimeMillis() + 20000;
		// HttpTask delivers answers on the main looper, and Robolectric runs them only when idle()
		// is called. The loop therefore idles every 20 ms until received is non-empty or the 20000
		// ms deadline passes.
		while (GameActivity.received.length() == 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("LoginListener received: " + GameActivity.received);
		PlatformServer.stop();
	}
}

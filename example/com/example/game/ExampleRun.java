package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		Robolectric.buildActivity(GameActivity.class).setup();
		long end = System.currentTimeMillis() + 20000;
		while (GameActivity.received.length() == 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("LoginListener received: " + GameActivity.received);
		PlatformServer.stop();
	}
}

/*
 * Tells whether a call came within five seconds of the previous call, using one timestamp shared
 * by the whole process.
 */
package app.util;

public class ClickThrottle {

	private static long lastClickTime;

	public static void reset() {
		lastClickTime = 0;
	}
	public static synchronized boolean isRapidClick() {
		long currentClickTime = System.currentTimeMillis();
		long timeInterval = (currentClickTime - lastClickTime);
		boolean isRapidClick =  (timeInterval <= 5000);
		// Updated even on a rapid click, so taps every 4 seconds stay rapid indefinitely. After
		// reset the stored time is 0, so the next call returns false.
		lastClickTime = currentClickTime;
		return isRapidClick;
	}

}

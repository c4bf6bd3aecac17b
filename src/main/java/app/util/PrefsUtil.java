/*
 * Reads and writes typed values in the private "popsdk" preferences file that the whole SDK
 * shares.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("popsdk", Context.MODE_PRIVATE);
	}

	/**
	 * The put overloads choose the typed writer by the type of the value.
	 */
	public static void put(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static void put(Context context, String key, int value) {
		putInt(context, key, value);
	}

	public static void put(Context context, String key, boolean value) {
		putBoolean(context, key, value);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously, so the calling thread waits until the file is saved.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static String getString(Context context, String key) {
		// An absent key reads as "", 0 or false, so callers cannot tell a missing key from a
		// stored empty or zero value.
		String value = prefs(context).getString(key, "");
		// Callers never receive null from this method.
		return value == null ? "" : value;
	}

	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}
}

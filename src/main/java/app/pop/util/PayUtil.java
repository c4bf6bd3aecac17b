/*
 * Makes sure a country code is in preferences before payment channels are loaded.
 */
package app.pop.util;

import app.util.PrefsUtil;

import android.content.Context;

import java.util.Locale;

public class PayUtil {

	/**
	 * The channels load for the country in "popcountry" (or "newcountry"). Before the platform's
	 * init data has arrived no country is stored, so the device's country stands in.
	 */
	public static void prepare(Context context) {
		// Acts only when both keys are empty. On an en_US device "US" is written, and a locale
		// without a country writes "" again.
		if ("".equals(PrefsUtil.getString(context, "popcountry"))
				&& "".equals(PrefsUtil.getString(context, "newpopcountryen"))) {
			PrefsUtil.put(context, "popcountry", Locale.getDefault().getCountry());
		}
	}
}

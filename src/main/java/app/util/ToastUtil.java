/*
 * Shows a short toast from any thread by posting it to the main looper.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	// HttpTask calls this from its worker thread, so the toast is posted to the main thread.
	// A message that SdkResources has no text for (null) shows no toast.
	public static void show(final Context context, final String msg) {
		if (msg == null) {
			return;
		}
		// The posted Runnable holds the context until it runs on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

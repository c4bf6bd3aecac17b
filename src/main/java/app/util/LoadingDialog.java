/*
 * Keeps at most one blocking progress dialog open, shared through a static field.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {

	private static ProgressDialog dialog;

	public static void show(Context context) {
		// Closing any earlier dialog first keeps only one on screen.
		dismiss();
		dialog = new ProgressDialog(context);
		dialog.setMessage(SdkResources.getMessage(context, 9, true));
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when not showing, so the old dialog and its context are not kept.
		dialog = null;
	}
}

/*
 * Opens a link in whichever app handles it, and rotates and mirrors bitmaps.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

public class BitmapUtil {

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets a context that is not an activity start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no app can open the link, SdkResources message 6 is shown as a toast instead of
			// the exception propagating.
			ToastUtil.show(context, SdkResources.getMessage(context, 6, true));
		}
	}

	// Mirrors the bitmap horizontally (for right-to-left layouts) after rotating it by degrees.
	public static Bitmap transform(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The flip is applied after the rotation, so it mirrors the already rotated image.
		matrix.postScale(-1, 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}

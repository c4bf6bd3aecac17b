/*
 * Builds a one-line text strip in a dialog that sits at the top, has no background or focus, and
 * animates the text across the screen at a set speed in dp per second. setup must run before show:
 * it creates the TextView and fixes its width to the measured text, and show reads both back to
 * work out distance and duration. When the animation ends the dialog dismisses itself.
 */
package com.sdk.marquee;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.DensityUtil;
import app.util.LogUtil;

/**
 * A strip at the top of the screen across which the content scrolls once, right to left, then the
 * dialog closes. Touches outside the strip go on to the game.
 */
public class MarqueeDialog extends Dialog {

	/** Used when the server gives no speed (0). */
	private static final int DEFAULT_SPEED = 100;

	private TextView textView;
	private int speed;

	public MarqueeDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * @param speed     scrolling speed in dp per second
	 * @param content   the text that scrolls
	 * @param textcolor the text colour as Color.parseColor reads it; white when it can't be read
	 */
	public void setup(int speed, String content, String textcolor) {
		// Zero and negative speeds both fall back to the default.
		this.speed = speed > 0 ? speed : DEFAULT_SPEED;
		int color = Color.WHITE;
		try {
			// Any string that parseColor rejects leaves the text white.
			color = Color.parseColor(textcolor);
		} catch (RuntimeException e) {
			LogUtil.showLog("MarqueeDialog-bad-textcolor:" + textcolor);
		}
		textView = new TextView(getContext());
		textView.setSingleLine(true);
		textView.setText(content);
		textView.setTextColor(color);
		textView.setTextSize(16);
		int padding = DensityUtil.dpToPx(getContext(), 6f);
		textView.setPadding(0, padding, 0, padding);
		// As wide as the whole text, so none of it is cut off while it moves across.
		int textWidth = (int) Math.ceil(textView.getPaint().measureText(content));
		FrameLayout layout = new FrameLayout(getContext());
		layout.setBackgroundColor(0x88000000);
		layout.addView(textView, new FrameLayout.LayoutParams(textWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.TOP);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// NOT_FOCUSABLE leaves key input and focus with the game.
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	}

	/**
	 * Shows the strip and scrolls the text from the right edge until it has left on the left.
	 */
	@Override
	public void show() {
		super.show();
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int textWidth = textView.getLayoutParams().width;
		float pxPerSecond = DensityUtil.dpToPx(getContext(), speed);
		// The distance is screen width plus text width. A 1080 px screen, 920 px of text and 100
		// dp/s at density 3 (300 px/s) give 2,000,000 / 300 = 6666 ms, and the max with 1 keeps
		// the divisor above zero.
		long duration = (long) ((screenWidth + textWidth) * 1000L / Math.max(pxPerSecond, 1f));
		LogUtil.showLog("MarqueeDialog-show-speed:" + speed + " duration:" + duration);
		// The text starts just off the right edge and ends with its right end at the left edge.
		ObjectAnimator animator = ObjectAnimator.ofFloat(textView, View.TRANSLATION_X, screenWidth, -textWidth);
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(duration);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Skips dismiss when the dialog was already closed before the animation finished.
				if (isShowing()) {
					dismiss();
				}
			}
		});
		animator.start();
	}
}

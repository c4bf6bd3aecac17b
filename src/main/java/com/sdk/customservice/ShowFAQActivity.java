/*
 * Shows one FAQ entry as a title bar with a back button above a WebView that renders an HTML
 * string. The title and HTML sit in static fields that a caller fills through setTitleAndContent
 * before starting the activity. onCreate reads them once, so setting them later affects only the
 * next launch.
 */
package com.sdk.customservice;

import app.util.LogUtil;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.c.sdk.R;

public class ShowFAQActivity extends Activity {

	private static String title = "";
	private static String htmlContent = "";
	private WebView webView;

	/**
	 * Both values are shared by every instance and stay set after the activity closes.
	 */
	public static void setTitleAndContent(String content, String faqTitle) {
		htmlContent = content;
		title = faqTitle;
	}

	public void finish() {
		// Clears every view under the window's decor before the normal finish runs.
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		decorView.removeAllViews();
		super.finish();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_custom_show_faq);
		ImageButton back = (ImageButton) findViewById(R.id.onshow_faq_back_btn);
		back.setBackgroundColor(Color.TRANSPARENT);

		TextView faqtitle = (TextView) findViewById(R.id.faq_title);
		faqtitle.setTextColor(Color.WHITE);
		faqtitle.setText(title);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = ((WebView) findViewById(R.id.show_faq));
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		//下面是控制手动放大缩小
		setting.setBuiltInZoomControls(true);
		setting.setSupportZoom(true);
		//设置为这个才能变成自适应屏幕
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int densityDpi = metrics.densityDpi;
		LogUtil.showLog("densityDpi = " + densityDpi);
		// Picks the first zoom from screen density. For example, a 320 dpi screen (XHIGH) gets FAR
		// and a 120 dpi screen (LOW) gets CLOSE. Any value not listed, such as 480, falls to
		// MEDIUM.
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			break;
		case DisplayMetrics.DENSITY_LOW:
			setting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			break;
		case DisplayMetrics.DENSITY_TV:
			setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			break;
		default:
			setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			break;
		}
		setting.setDefaultFontSize(25);
		// The base and history URLs are empty, and the HTML string is read as UTF-8 text.
		webView.loadDataWithBaseURL("", htmlContent, "text/html", "utf-8", "");

	}

	protected void onDestroy() {
		
		// Empties and destroys the WebView before the superclass teardown, so it keeps no page
		// once the activity is gone.
		webView.removeAllViews();
		webView.destroy();
		super.onDestroy();
	}

}

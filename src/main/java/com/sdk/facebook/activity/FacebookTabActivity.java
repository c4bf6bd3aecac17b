/*
 * Builds a tabbed dialog with up to three tabs (like, share, invite), each hosting an embedded
 * activity, choosing the tabs from which of three stored logo strings are non-empty. onCreate
 * first sets the flags through loadLogoFlags, sets up the image loader, and reads the language and
 * orientation preferences. With no flag set it shows a message, calls loadActivities for each of
 * the three kinds and finishes. Otherwise it picks a portrait or landscape layout, fills the
 * labels, inflates one content view per tab, adds the tabs in like, share, invite order, and
 * styles them through updateTabs. The flags and orientation set in onCreate are the shared state
 * that updateTabs reads on creation and on every tab change.
 */
package com.sdk.facebook.activity;

import app.pop.PopApi;
import app.util.ClickThrottle;
import app.util.DensityUtil;
import app.util.LogUtil;
import app.util.PrefsUtil;
import app.util.SdkResources;
import app.util.ToastUtil;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.c.sdk.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint({"NewApi", "ResourceAsColor"})
public class FacebookTabActivity extends TabActivity {

	// Assigned only when at least one tab is enabled; the tab-change listener reads it afterwards.
	private TabHost tabHost;

	// Indicator text by position: the enabled tabs fill slots from 0 in like, share, invite order,
	// so slot n always labels the tab added n-th; slots past the enabled count stay null and index
	// 3 is never written.
	private String[] tabLabels = new String[4];
	// The three flags start false and only loadLogoFlags sets them true; their combination decides
	// which tabs exist, their labels and their sizes.
	private boolean likeEnabled = false;
	private boolean shareEnabled = false;
	private boolean inviteEnabled = false;
	// Value 1 selects the portrait layouts, strip and tab sizes; every other value takes the
	// landscape path.
	private int orientation;

	@Override
	public void finish() {
		super.finish();
		LogUtil.showLog("facebookTab-finish");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before any other setup in onCreate.
		ClickThrottle.reset();
		LogUtil.showLog("FacebookTabActivity-onCreate");
		// The dialog theme is applied only on API 26 and 27, and before super.onCreate so the
		// window is created with it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
			this.setTheme(R.style.MyDialogStyle2);//Dialog样式
		super.onCreate(savedInstanceState);
		// Both window changes come before setContentView in the else branch, because a window
		// feature cannot be requested once content is set.
		this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Has to run before the check below, since all three flags default to false and would
		// otherwise always end the activity.
		loadLogoFlags();

		// Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), newest requests are handled
		// first and disk files are named by MD5 of the URI; the singleton is re-initialised every
		// time this activity is created.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);

		// A null or unrecognised language falls through to the English labels.
		String lang = PrefsUtil.getString(this, "popsdklang");
		orientation = PrefsUtil.getInt(this, "gamesensor");

		// Nothing to show: no content view is set; after the message, each kind is passed to
		// loadActivities and the activity finishes.
		if (!likeEnabled && !shareEnabled && !inviteEnabled) {
			ToastUtil.show(
					this,
					SdkResources.getMessage(this,
							5, true));

			PopApi.getInstance().loadActivities(this,
					"like");
			PopApi.getInstance().loadActivities(this,
					"share");
			PopApi.getInstance().loadActivities(this,
					"invite");
			finish();
		} else {
            if(orientation == 1)
            {
                setContentView(R.layout.pop_fb_tab_dialog_portrait);

            }else
            {
                setContentView(R.layout.pop_fb_tab_dialog);
            }

			// Example: with like and invite enabled and language "ru", the like-and-invite branch
			// sets slot 0 to "Мне нравится" and slot 1 to "Пригласить"; share gets no slot.
			if (likeEnabled && shareEnabled && inviteEnabled) {
				if ("zh".equals(lang)) {
					tabLabels[0] = "赞";
					tabLabels[1] = "分享";
					tabLabels[2] = "邀请";
				} else if ("ru".equals(lang)) {
					tabLabels[0] = "Мне нравится";
					tabLabels[1] = "Поделиться";
					tabLabels[2] = "Пригласить";
				} else {
					if ("ar".equals(lang)) {
						tabLabels[0] = "اعجاب";
						tabLabels[1] = "شارك";
						tabLabels[2] = "دعوة";
					} else {
						tabLabels[0] = "Like";
						tabLabels[1] = "Share";
						tabLabels[2] = "Invite";
					}
				}
			} else if (likeEnabled && shareEnabled) {
				if ("zh".equals(lang)) {
					tabLabels[0] = "赞";
					tabLabels[1] = "分享";
				} else if ("ru".equals(lang)) {
					tabLabels[0] = "Мне нравится";
					tabLabels[1] = "Поделиться";
				} else {
					if ("ar".equals(lang)) {
						tabLabels[0] = "اعجاب";
						tabLabels[1] = "شارك";
					} else {
						tabLabels[0] = "Like";
						tabLabels[1] = "Share";
					}
				}
			} else if (likeEnabled && inviteEnabled) {
				if ("zh".equals(lang)) {
					tabLabels[0] = "赞";
					tabLabels[1] = "邀请";
				} else if ("ru".equals(lang)) {
					tabLabels[0] = "Мне нравится";
					tabLabels[1] = "Пригласить";
				} else {
					if ("ar".equals(lang)) {
						tabLabels[0] = "اعجاب";
						tabLabels[1] = "دعوة";
					} else {
						tabLabels[0] = "Like";
						tabLabels[1] = "Invite";
					}
				}
			} else if (shareEnabled && inviteEnabled) {
				if ("zh".equals(lang)) {
					tabLabels[0] = "分享";
					tabLabels[1] = "邀请";
				} else if ("ru".equals(lang)) {
					tabLabels[0] = "Поделиться";
					tabLabels[1] = "Пригласить";
				} else {
					if ("ar".equals(lang)) {
						tabLabels[0] = "شارك";
						tabLabels[1] = "دعوة";
					} else {
						tabLabels[0] = "Share";
						tabLabels[1] = "Invite";
					}
				}
			} else if (likeEnabled) {
				if ("zh".equals(lang)) {
					tabLabels[0] = "赞";
				} else if ("ru".equals(lang)) {
					tabLabels[0] = "Мне нравится";
				} else {
					if ("ar".equals(lang)) {
						tabLabels[0] = "اعجاب";
					} else {
						tabLabels[0] = "Like";
					}
				}
			} else if (shareEnabled) {
				if ("zh".equals(lang)) {
					tabLabels[0] = "分享";
				} else if ("ru".equals(lang)) {
					tabLabels[0] = "Поделиться";
				} else {
					if ("ar".equals(lang)) {
						tabLabels[0] = "شارك";
					} else {
						tabLabels[0] = "Share";
					}
				}
			} else if (inviteEnabled) {
				if ("zh".equals(lang)) {
					tabLabels[0] = "邀请";
				} else if ("ru".equals(lang)) {
					tabLabels[0] = "Пригласить";
				} else {
					if ("ar".equals(lang)) {
						tabLabels[0] = "دعوة";
					} else {
						tabLabels[0] = "Invite";
					}
				}
			}

			// The plain setup is needed before inflating into getTabContentView; the later setup
			// with the local activity manager is what lets tabs take Intents as content.
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			tabHost.setup();

			LayoutInflater inflater = LayoutInflater.from(this);

			// One content layout is inflated per enabled tab, so the number of inflated views
			// matches the number of tabs added below.
			if (likeEnabled && shareEnabled && inviteEnabled) {
				if(orientation != 1)
				{
					inflater.inflate(R.layout.pop_fblike_dialog,
							tabHost.getTabContentView());
					inflater.inflate(R.layout.pop_fblike_dialog,
							tabHost.getTabContentView());
					inflater.inflate(R.layout.pop_fblike_dialog,
							tabHost.getTabContentView());
				}else
                {
                    inflater.inflate(R.layout.pop_fblike_dialog_portrait,
                            tabHost.getTabContentView());
                    inflater.inflate(R.layout.pop_fblike_dialog_portrait,
                            tabHost.getTabContentView());
                    inflater.inflate(R.layout.pop_fblike_dialog_portrait,
                            tabHost.getTabContentView());
                }

			} else if ((likeEnabled && shareEnabled)
					|| (likeEnabled && inviteEnabled)
					|| (shareEnabled && inviteEnabled)) {
				if(orientation != 1)
				{
					inflater.inflate(R.layout.pop_fblike_dialog,
							tabHost.getTabContentView());
					inflater.inflate(R.layout.pop_fblike_dialog,
							tabHost.getTabContentView());
				}else
				{
					inflater.inflate(R.layout.pop_fblike_dialog_portrait,
							tabHost.getTabContentView());
					inflater.inflate(R.layout.pop_fblike_dialog_portrait,
							tabHost.getTabContentView());
				}

            } else if (likeEnabled || shareEnabled || inviteEnabled) {
                if(orientation != 1)
                {
                    inflater.inflate(R.layout.pop_fblike_dialog,
                            tabHost.getTabContentView());
                }else
                {
                    inflater.inflate(R.layout.pop_fblike_dialog_portrait,
                            tabHost.getTabContentView());
                }

                // Only the single-tab case colours the tab widget background.
                TabWidget tabWidget = (TabWidget)findViewById(android.R.id.tabs);
                tabWidget.setBackgroundResource(R.color.fb_tab_banner_color);
            }


			tabHost.setup(getLocalActivityManager());

			// The strip under the tabs is enabled and coloured only in portrait.
			if (orientation == 1) {
				tabHost.getTabWidget().setStripEnabled(true);
				tabHost.getTabWidget().setLeftStripDrawable(R.color.fb_tab_color);
				tabHost.getTabWidget()
						.setRightStripDrawable(R.color.fb_tab_color);
			}

			// Every later tab gets a fresh Intent so setting a class does not change the Intent
			// already handed to the previous tab.
			Intent intent = new Intent();

			if (likeEnabled && shareEnabled && inviteEnabled) {
				LogUtil.showLog("FacebookTabActivity-addTab-1");

				intent.setClass(FacebookTabActivity.this,
						FacebookLikeActivity.class);
				// Tags run tab01, tab02, tab03 by position regardless of which activity a tab
				// holds.
				tabHost.addTab(tabHost.newTabSpec("tab01")
						.setIndicator(tabLabels[0]).setContent(intent));

				intent = new Intent();
				intent.setClass(FacebookTabActivity.this,
						FacebookShareActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab02")
						.setIndicator(tabLabels[1]).setContent(intent));

				intent = new Intent();
				intent.setClass(FacebookTabActivity.this,
						FacebookInviteActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab03")
						.setIndicator(tabLabels[2]).setContent(intent));
			} else if (likeEnabled && shareEnabled) {
				LogUtil.showLog("FacebookTabActivity-addTab-2");

				intent.setClass(FacebookTabActivity.this,
						FacebookLikeActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab01")
						.setIndicator(tabLabels[0]).setContent(intent));

				intent = new Intent();
				intent.setClass(FacebookTabActivity.this,
						FacebookShareActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab02")
						.setIndicator(tabLabels[1]).setContent(intent));

			} else if (likeEnabled && inviteEnabled) {
				LogUtil.showLog("FacebookTabActivity-addTab-3");

				intent.setClass(FacebookTabActivity.this,
						FacebookLikeActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab01")
						.setIndicator(tabLabels[0]).setContent(intent));

				intent = new Intent();
				intent.setClass(FacebookTabActivity.this,
						FacebookInviteActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab02")
						.setIndicator(tabLabels[1]).setContent(intent));
			} else if (shareEnabled && inviteEnabled) {
				LogUtil.showLog("FacebookTabActivity-addTab-4");

				intent.setClass(FacebookTabActivity.this,
						FacebookShareActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab01")
						.setIndicator(tabLabels[0]).setContent(intent));

				intent = new Intent();
				intent.setClass(FacebookTabActivity.this,
						FacebookInviteActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab02")
						.setIndicator(tabLabels[1]).setContent(intent));

			} else if (likeEnabled) {
				LogUtil.showLog("FacebookTabActivity-addTab-5");

				intent.setClass(FacebookTabActivity.this,
						FacebookLikeActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab01")
						.setIndicator(tabLabels[0]).setContent(intent));
			} else if (shareEnabled) {
				LogUtil.showLog("FacebookTabActivity-addTab-6");

				intent.setClass(FacebookTabActivity.this,
						FacebookShareActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab01")
						.setIndicator(tabLabels[0]).setContent(intent));

			} else if (inviteEnabled) {
				LogUtil.showLog("FacebookTabActivity-addTab-7");

				intent.setClass(FacebookTabActivity.this,
						FacebookInviteActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab01")
						.setIndicator(tabLabels[0]).setContent(intent));
			}

			tabHost.setCurrentTabByTag(tabLabels[0]);
			// Applies sizes, font and selected or unselected colours for the starting tab state.
			updateTabs(tabHost);

			// Selection changes do not restyle the tabs by themselves, so the styling is reapplied
			// here on every change.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					tabHost.setCurrentTabByTag(tabId);
					updateTabs(tabHost);

				}

			});

			// The close button only finishes the activity; onDestroy then does the reporting.
			ImageButton closeButton = (ImageButton) findViewById(R.id.fb_tab_close);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	// Each flag becomes true when its stored string is not empty by LogUtil.isEmpty; nothing here
	// sets a flag back to false.
	private void loadLogoFlags() {
		LogUtil.showLog("--------------shareLogo:"+PrefsUtil.getString(this,
				"shareLogo"));
		
		if (!LogUtil.isEmpty(PrefsUtil.getString(this,
				"likeLogo"))) {
			likeEnabled = true;
		}

		if (!LogUtil.isEmpty(PrefsUtil.getString(this,
				"shareLogo"))) {
			shareEnabled = true;
		}

		if (!LogUtil.isEmpty(PrefsUtil.getString(this,
				"inviteLogo"))) {
			inviteEnabled = true;
		}
	}

	// Size depends on how many flags are set and on orientation: three tabs are resized only in
	// portrait (120dp by 38dp); two tabs get 180dp by 38dp in portrait or 290dp width in
	// landscape; one tab gets 360dp by 38dp or 585dp width. In landscape the height is left as the
	// layout gives it. Example: share and invite in portrait give each tab 180dp wide.
	private void updateTabs(TabHost tabHost) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			if (likeEnabled && shareEnabled && inviteEnabled) {
				LogUtil.showLog("FacebookTabActivity-updateTab-3");

				// only the portrait layout resizes three tabs
				if (orientation == 1) {
					int width = DensityUtil.dpToPx(this, 120f);
					int height = DensityUtil.dpToPx(this, 38f);
					view.getLayoutParams().width = width;
					view.getLayoutParams().height = height;
				}
			} else if ((likeEnabled && shareEnabled)
					|| (likeEnabled && inviteEnabled)
					|| (shareEnabled && inviteEnabled)) {
				if (orientation == 1) {
					int width = DensityUtil.dpToPx(this, 180f);
					int height = DensityUtil.dpToPx(this, 38f);
					view.getLayoutParams().width = width;
					view.getLayoutParams().height = height;
				} else {
					view.getLayoutParams().width = DensityUtil.dpToPx(this, 290f);
				}
			} else if (likeEnabled || shareEnabled || inviteEnabled) {
				if (orientation == 1) {
					int width = DensityUtil.dpToPx(this, 360f);
					int height = DensityUtil.dpToPx(this, 38f);
					view.getLayoutParams().width = width;
					view.getLayoutParams().height = height;
				} else {
					view.getLayoutParams().width = DensityUtil.dpToPx(this, 585f);
				}
			}
			// Each title is set to 16 scaled pixels in bold with the SDK asset font, and the null
			// transformation method shows labels exactly as stored instead of transformed.
			TextView textView = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			textView.setTextSize(16);
			textView.setTypeface(Typeface.createFromAsset(this.getAssets(), SdkResources.getFontPath()), Typeface.BOLD);
			textView.setTransformationMethod(null);
			// The selected first tab uses its own background; a selected later tab uses another;
			// unselected tabs share a third background and get white text.
			if (tabHost.getCurrentTab() == i) {

				if (i == 0) {
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.title_bg_on_new)); // selected
				} else {
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.title_bg_on)); // selected
				}

				textView.setTextColor(this.getResources().getColorStateList(
						R.color.fb_tab_color));

			} else {
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.title_bg)); // unselected
				textView.setTextColor(this.getResources().getColorStateList(
						android.R.color.white));

			}

		}
	}

	// Fades an image in over 500 ms only the first time its URI finishes loading; the static list
	// is shared by every listener instance, gains one entry per new URI and is not cleared here.
	public static class FadeInDisplayListener extends SimpleImageLoadingListener {

		static final List<String> loadedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedBitmap) {
			// A null bitmap is ignored; otherwise the view is cast to ImageView, so the listener
			// should only be used with image views.
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.showLog("FacebookTabActivity-onDestroy");
		// Reports with the stored server and role ids and a null last argument, before the
		// superclass teardown runs.
		LogUtil.reportOnline(this, PrefsUtil.getString(this, "userOnlineServerId"), PrefsUtil.getString(this, "userOnlineRoleId"), null);

		super.onDestroy();
	}
}

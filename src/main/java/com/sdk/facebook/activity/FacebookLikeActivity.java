/*
 * Shows the like-reward screen in the layout shared with invite and share, with only the like
 * section visible and the stored like logo loaded. A click on the claim button while
 * facebookLikeSocailGet is unset opens the stored Facebook page. It then claims the "like" reward
 * and marks the button claimed at once, with no check that a like happened.
 */
package com.sdk.facebook.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.facebook.FacebookHelper;
import app.pop.PopApi;
import app.util.LogUtil;
import app.util.PrefsUtil;
import app.util.SdkResources;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.c.sdk.R;

public class FacebookLikeActivity extends Activity {

	private Button likeButton;
	private ImageLoadingListener loadingListener = new FacebookTabActivity.FadeInDisplayListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Same theme rule as the other reward screens: it applies on API 26 and 27 only and is set
		// before super.onCreate.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
			setTheme(R.style.MyDialogStyle2);
		}

		super.onCreate(savedInstanceState);
		// A stored value of 1 picks the portrait layout, and anything else picks the default one.
		if(PrefsUtil.getInt(this,"gamesensor") == 1){
			setContentView(R.layout.pop_fblike_dialog_portrait);
		}else{
			setContentView(R.layout.pop_fblike_dialog);
		}

		ImageView image = (ImageView) findViewById(R.id.like_share_invite_layout_imageview);
		LinearLayout like = (LinearLayout) findViewById(R.id.facebook_like_linearLayout);
		LinearLayout invite = (LinearLayout) findViewById(R.id.facebook_invite_share_linearLayout);
		like.setVisibility(View.VISIBLE);
		invite.setVisibility(View.GONE);
		
		// The stub shows while loading, for an empty URL or on failure. A radius of 0 keeps the
		// corners square.
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.stub).showImageForEmptyUri(R.drawable.stub)
		.showImageOnFail(R.drawable.stub).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
		
		ImageLoader.getInstance().displayImage(PrefsUtil.getString(this,"likeLogo"),
				image, displayOptions, loadingListener);

		likeButton = (Button) findViewById(R.id.like_claim);
		likeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 if(!PrefsUtil.getBoolean(FacebookLikeActivity.this, "facebookLikeSocailGet")){
					 FacebookHelper.openFacebookPage(FacebookLikeActivity.this, PrefsUtil.getString(FacebookLikeActivity.this, "likeURL"));
					 PopApi.getInstance().claimSocialReward(FacebookLikeActivity.this,"like",null);
					 // The button is marked claimed right away. Later clicks are still gated only
					 // by the stored flag, which this class never writes.
					 SdkResources.updateRewardButton(FacebookLikeActivity.this, likeButton, true, 1);
				 }
			}
		});

		LogUtil.showLog("like-init------RewardToReceiveSuccessFlag:"+PrefsUtil.getBoolean(this, "facebookLikeSocailGet"));

        // Restores the claimed look on reopen when the flag is already set.
        if(PrefsUtil.getBoolean(this, "facebookLikeSocailGet")){
			SdkResources.updateRewardButton(this, likeButton, true, 1);
        }
	}
}

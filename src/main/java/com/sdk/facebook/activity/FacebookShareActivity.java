/*
 * Shows the share-reward screen: the shared layout with only the invite/share section visible, the
 * stored share logo, and a button styled from facebookShareSocailGet. A click opens the Facebook
 * share dialog for the stored share URL, but only if that flag is unset, the dialog can show link
 * content and a URL is stored. The result comes back through onActivityResult into
 * callbackManager, which calls the callback registered in onCreate. Success claims the "share"
 * reward and marks the button, cancel only logs, and an error is logged and sent to
 * PopApi.reportCrash.
 */
package com.sdk.facebook.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.pop.PopApi;
import app.util.LogUtil;
import app.util.PrefsUtil;
import app.util.SdkResources;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.c.sdk.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class FacebookShareActivity extends Activity {

	/**
	 * One manager per activity instance. The share dialog registers with it, and onActivityResult
	 * feeds it.
	 */
	private CallbackManager callbackManager = CallbackManager.Factory.create();
	/**
	 * Built in onCreate. The click listener reuses this instance, so its registered callback gets
	 * the result.
	 */
	private ShareDialog shareDialog;
	private Button shareButton;
	private ImageLoadingListener loadingListener = new FacebookTabActivity.FadeInDisplayListener();
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		
        super.onActivityResult( requestCode, resultCode, data );
		LogUtil.showLog("FacebookShareActivity-onActivityResult-requestCode:"+requestCode+"----resultCode:"+resultCode+"-----data:"+data);

		if ( callbackManager != null ) {
			// handled is only logged. The result reaches the share callback only through this
			// call.
			boolean handled = callbackManager.onActivityResult(requestCode, resultCode, data);
			LogUtil.showLog("FacebookShareActivity-onActivityResult-handled:"+handled);
        }
    }
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		
		LogUtil.showLog("FacebookShareActivity-onCreate");

		// The theme applies to API 26 and 27 only and is set before super.onCreate so the window
		// picks it up.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
			setTheme(R.style.MyDialogStyle2);
		}

		super.onCreate( savedInstanceState );
		// 1 selects the portrait layout, and every other stored value selects the default one.
		if(PrefsUtil.getInt(this,"gamesensor") == 1){
			setContentView(R.layout.pop_fblike_dialog_portrait);
		}else{
			setContentView(R.layout.pop_fblike_dialog);
		}

		ImageView image = (ImageView) findViewById(R.id.like_share_invite_layout_imageview);
		// The share button reuses the invite button's id, because both sit in the same section of
		// the shared layout.
		shareButton = (Button) findViewById(R.id.facebook_invite_share_button);
		LinearLayout like = (LinearLayout) findViewById(R.id.facebook_like_linearLayout);
		LinearLayout invite = (LinearLayout) findViewById(R.id.facebook_invite_share_linearLayout);
		like.setVisibility(View.GONE);
		invite.setVisibility(View.VISIBLE);
		
		// The stub drawable covers loading, an empty URL and failure. Images are cached in memory
		// and on disk, and a radius of 0 gives square corners.
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.stub).showImageForEmptyUri(R.drawable.stub)
		.showImageOnFail(R.drawable.stub).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
				
		ImageLoader.getInstance().displayImage(PrefsUtil.getString(this,"shareLogo"),
				image, displayOptions, loadingListener);

		LogUtil.showLog("invite-init-RewardToReceiveSuccessFlag:"+PrefsUtil.getBoolean(this, "facebookShareSocailGet"));

        // Sets the button state both ways from the stored flag, so at open it always matches the
        // flag.
        if(PrefsUtil.getBoolean(this, "facebookShareSocailGet")){
        	SdkResources.updateRewardButton(this, shareButton, true, 2);
        }else{
        	SdkResources.updateRewardButton(this, shareButton, false, 2);
        }
		
		shareDialog = new ShareDialog( FacebookShareActivity.this );
		shareDialog.registerCallback(callbackManager,
	            new FacebookCallback<Sharer.Result>() {
		            @Override
		            public void onSuccess(Sharer.Result result) {
			            LogUtil.showLog("FacebookShareActivity-onSuccess-result:"+result.getPostId());

			            SdkResources.updateRewardButton(FacebookShareActivity.this, shareButton, true, 2);
						// Any success result claims the reward, and the post id is only logged.
						PopApi.getInstance().claimSocialReward(FacebookShareActivity.this,"share",null);
						SdkResources.updateRewardButton(FacebookShareActivity.this, shareButton, true, 2);
                    }

		            @Override
		            public void onCancel() {
			            LogUtil.showLog("FacebookShareActivity-onCancel");
		            }

		            @Override
		            public void onError(FacebookException ex) {			        
			            LogUtil.showLog("FacebookShareActivity-onError-error:"+ex.getMessage());
				            
				        // Sends the error message with the prefix Facebook-share-error: and the
				        // tag FB, along with LogUtil's report info.
				        PopApi.getInstance().reportCrash(FacebookShareActivity.this,
				        		LogUtil.getReportInfo(FacebookShareActivity.this),
				        		new StringBuffer("Facebook-share-error:"+ex.getMessage()),
				        		"FB");
		            }
	    		});

		
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View anchorView) {	
					
				LogUtil.showLog("share------RewardToReceiveSuccessFlag:"+PrefsUtil.getBoolean(FacebookShareActivity.this, "facebookShareSocailGet"));

		        // Once the flag is stored as true, a click only logs.
		        if( !PrefsUtil.getBoolean(FacebookShareActivity.this, "facebookShareSocailGet" ) ) {
		        	 		        				        	
		            if ( ShareDialog.canShow( ShareLinkContent.class ) ) {
		            	
						LogUtil.showLog("FacebookShareActivity-show:");
						
		            	String shareURL = PrefsUtil.getString( FacebookShareActivity.this, "shareURL" );
						// A share URL that LogUtil.isEmpty rejects leaves the click without
						// effect. So does a device where the dialog cannot show link content.
						if(!LogUtil.isEmpty(shareURL)){
							ShareLinkContent content = new ShareLinkContent.Builder()
							        .setContentUrl(Uri.parse( shareURL )).build();
							shareDialog.show(content);
						}					
		            }
		        }	
			}
		});
	}
}

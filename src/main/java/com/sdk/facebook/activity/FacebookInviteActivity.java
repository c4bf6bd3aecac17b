/*
 * Shows a dialog-style screen that rewards inviting Facebook friends. onCreate picks a layout from
 * a stored flag, shows only the invite section, loads its logo, and styles the button as claimed
 * or unclaimed from the stored flag facebookInviteSocailGet. While that flag is unset, a click
 * opens the Facebook app-invite dialog with the stored invite URL and logo. The outcome returns
 * through onActivityResult, which passes it to callbackManager and on to the callback registered
 * in onCreate. A completed invite claims the reward and marks the button.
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
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

public class FacebookInviteActivity extends Activity {

	/**
	 * One manager per activity instance. onActivityResult hands every result to it, and it routes
	 * them to the registered callback.
	 */
	private CallbackManager callbackManager = CallbackManager.Factory.create();
	private Button inviteButton;
	private ImageLoadingListener loadingListener = new FacebookTabActivity.FadeInDisplayListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.showLog("FacebookInviteActivity");
		// The alternate theme applies only on API 26 and 27. It is set before super.onCreate so it
		// is in place when the window is built.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
			setTheme(R.style.MyDialogStyle2);
		}
		
		super.onCreate(savedInstanceState);
		// A stored value of 1 selects the portrait layout, and any other value selects
		// pop_fblike_dialog.
		if(PrefsUtil.getInt(this,"gamesensor") == 1){
			setContentView(R.layout.pop_fblike_dialog_portrait);
		}else{
			setContentView(R.layout.pop_fblike_dialog);
		}


		ImageView image = (ImageView) findViewById(R.id.like_share_invite_layout_imageview);
		inviteButton = (Button) findViewById(R.id.facebook_invite_share_button);
		LinearLayout like = (LinearLayout) findViewById(R.id.facebook_like_linearLayout);
		LinearLayout invite = (LinearLayout) findViewById(R.id.facebook_invite_share_linearLayout);
		// Like and invite/share live in one layout, and this screen hides the like part.
		like.setVisibility(View.GONE);
		invite.setVisibility(View.VISIBLE);
		
		// The stub drawable stands in while loading, for an empty URL and on failure. Images are
		// cached in memory and on disk, and a corner radius of 0 leaves them square.
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.stub).showImageForEmptyUri(R.drawable.stub)
		.showImageOnFail(R.drawable.stub).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
		
		ImageLoader.getInstance().displayImage(PrefsUtil.getString(this,"inviteLogo"),
				image, displayOptions, loadingListener);

        // Starts the button unclaimed. The check at the end of onCreate switches it to claimed
        // when the stored flag is set.
        SdkResources.updateRewardButton(this, inviteButton, false, 3);
		
		inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once the reward flag is stored as true, clicks do nothing.
				if(!PrefsUtil.getBoolean(FacebookInviteActivity.this, "facebookInviteSocailGet")){
					showInviteDialog(PrefsUtil.getString(FacebookInviteActivity.this, "inviteURL"), PrefsUtil.getString(FacebookInviteActivity.this,"inviteLogo"));
				}
			}
		});
		
	    AppInviteDialog appInviteDialog = new AppInviteDialog( FacebookInviteActivity.this );
	    appInviteDialog.registerCallback(callbackManager,
	            new FacebookCallback<AppInviteDialog.Result>() {
		            @Override
		            public void onSuccess(AppInviteDialog.Result result) {
			            LogUtil.showLog("facebookInvite-onSuccess-result:"+result.getData());

			            // didComplete arrives as a string and is parsed. "1" or more claims the
			            // reward and marks the button, while "0" or no data leaves both untouched.
			            if(result.getData() != null){
				            String didCompleteNumber = result.getData().getString(  "didComplete" );

				            LogUtil.showLog("facebookInvite-onSuccess-result-didCompleteNumber:"+didCompleteNumber);

				            if(Integer.parseInt(didCompleteNumber)>=1){
					            PopApi.getInstance().claimSocialReward(FacebookInviteActivity.this,"invite",null);
					            SdkResources.updateRewardButton(FacebookInviteActivity.this, inviteButton, true, 3);
				            }
			            }
		            }

		            @Override
		            public void onCancel() {
			            LogUtil.showLog("facebookInvite-onCancel");
		            }

		            @Override
		            public void onError(FacebookException ex) {
			            LogUtil.showLog("facebookInvite-onError-error:"+ex.getMessage());
		            }
	    		});

		LogUtil.showLog("invite-init-RewardToReceiveSuccessFlag:"+PrefsUtil.getBoolean(this, "facebookInviteSocailGet"));

		if(PrefsUtil.getBoolean(this, "facebookInviteSocailGet")){
            SdkResources.updateRewardButton(this, inviteButton, true, 3);
        }
	}

	/**
	 * Does nothing when AppInviteDialog.canShow() is false, so on such a device a click has no
	 * visible effect.
	 */
	private void showInviteDialog( String fbInviteLink, String fbInviteImageLink )
    {
		LogUtil.showLog("FacebookInviteActivity-fbInvite");

        if ( AppInviteDialog.canShow() ) {
			LogUtil.showLog("fbInvite2");

            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl( fbInviteLink )
                    .setPreviewImageUrl( fbInviteImageLink )
                    .build();
            
            AppInviteDialog.show(FacebookInviteActivity.this, content);
        }
    }

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		LogUtil.showLog("FacebookInviteActivity-onActivityResult-requestCode:"+requestCode+"----resultCode:"+resultCode+"-----data:"+data);

		// Without this forwarding, the callback registered in onCreate would never run.
		if ( callbackManager != null ) {
			boolean handled = callbackManager.onActivityResult(requestCode, resultCode, data);
			LogUtil.showLog("FacebookInviteActivity-onActivityResult-handled:"+handled);
        }
    }

}

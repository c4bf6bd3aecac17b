// Stand-in for the Facebook SDK's AppInviteDialog (com.facebook.share.widget). show starts the stand-in screen
// (FacebookActivity) for result 64213; the answer reaches the callback registered here through
// CallbackManager.onActivityResult: success (data "didComplete" = "1") only while a Facebook account is
// signed in, else cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final int REQUEST_CODE = 64213;

    public static class Result {
        private final Bundle data;

        public Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        // Always true here; the SDK checks whether the invite dialog can be shown on the device.
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    callback.onSuccess(new Result(data.getExtras()));
                } else {
                    // Every failure ends in onCancel; nothing reaches onError, unlike the SDK.
                    callback.onCancel();
                }
            }
        });
    }

    /** Starts the invite screen; the intent carries "applink_url" and "preview_image_url" for tests. */
    public static void show(Activity activity, AppInviteContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_INVITE);
        intent.putExtra("applink_url", content.getApplinkUrl());
        intent.putExtra("preview_image_url", content.getPreviewImageUrl());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}

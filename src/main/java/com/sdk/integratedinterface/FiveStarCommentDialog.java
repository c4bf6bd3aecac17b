/*
 * Shows a transparent dialog with one image, loaded from a URL kept in preferences, that sends the
 * user to a rating link and then claims a comment reward. onCreate picks a vertical or default
 * layout from a stored flag, sets up the shared image loader and wires two clicks. A click on the
 * image opens the stored link in the store app when that app can be launched, falls back to a
 * browser otherwise, then claims the reward and dismisses. The close button and back only dismiss,
 * and claim no reward.
 */
package com.sdk.integratedinterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.pop.PopApi;
import app.util.BitmapUtil;
import app.util.ClickThrottle;
import app.util.LogUtil;
import app.util.PrefsUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.c.sdk.R;
import com.sdk.facebook.activity.FacebookTabActivity;

public class FiveStarCommentDialog extends Dialog {

    private Context context;
    /**
     * Passed with the single displayImage call this dialog makes.
     */
    private ImageLoadingListener imageLoadingListener = new FacebookTabActivity.FadeInDisplayListener();

    public FiveStarCommentDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    private void closeDialog() {
        dismiss();
    }

    public void onStateChanged(boolean inPictureInPictureMode) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout draw its own shape in place of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ClickThrottle.reset();

        int gameSensor = PrefsUtil.getInt(context, "gamesensor");
        // A stored gamesensor of 1 selects the vertical-screen layout. Any other value, including
        // what getInt returns for a missing key, selects the default layout.
        setContentView(gameSensor == 1? R.layout.pop_fivestart_comment_dialog_vertical_screen : R.layout.pop_fivestart_comment_dialog);

        ImageView imageView = (ImageView) findViewById(R.id.pop_fivestart_commtent_imageview);
        ImageButton popFiveStartCommentClose = findViewById(R.id.pop_fivestart_commtent_close);

        String fiveStartCommentResource = PrefsUtil.getString(context, "fiveStartCommentResource");

        // This runs on every onCreate. The ImageLoader singleton keeps the first configuration
        // passed to init in the process and ignores later ones. LIFO makes the newest requests
        // load first, and MD5 names the disk-cache files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
        // The stub drawable appears while loading, for an empty URL and on failure. Results are
        // cached in memory and on disk, and a rounding radius of 0 keeps square corners.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.stub)
                .showImageForEmptyUri(R.drawable.stub)
                .showImageOnFail(R.drawable.stub)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
        ImageLoader.getInstance().displayImage(fiveStartCommentResource, imageView, options, imageLoadingListener);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String openUrl = PrefsUtil.getString(context, "fiveStartCommentURL");
                // A null launch intent means the store package has no launchable entry, so the
                // link goes straight to the browser helper.
                if (context.getPackageManager().getLaunchIntentForPackage("com.android.vending") == null) {
                    LogUtil.showLog("openGoogle-web:" + openUrl);
                    BitmapUtil.openUrl(context, openUrl);
                } else {
                    // Setting the package routes the view intent to the store app. If
                    // startActivity throws, for example because nothing there handles the URL, the
                    // browser helper opens the same link.
                    try {
                        LogUtil.showLog("openGoogle-app:" + openUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(openUrl));
                        intent.setPackage("com.android.vending");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        LogUtil.showLog("openGoogle-web:" + openUrl);
                        BitmapUtil.openUrl(context, openUrl);
                    }
                }
                // The reward is claimed whichever way the link was opened, and before the dialog
                // closes.
                PopApi.getInstance().claimSocialReward(context, "comment",PopApi.getPopListener());
                dismiss();
            }
        });

        popFiveStartCommentClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

    }
}

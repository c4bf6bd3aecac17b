/*
 * Full-screen prompt that offers a reward video, showing a stored logo image and stored text.
 * onCreate reads an optional isshow extra, picks a vertical or default layout from the gamesensor
 * flag, and loads the logo through the shared image loader. The yes button opens
 * PopVideoShowInterfaceActivity and finishes. The no button, the close button and back go through
 * closeDialog, which first reopens PopIntegratedInterfaceActivity when isshow was true.
 */
package com.sdk.integratedinterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.util.ClickThrottle;
import app.util.PrefsUtil;

import com.sdk.facebook.activity.FacebookTabActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.c.sdk.R;

public class PopVideoRewardInterfaceActivity extends Activity {

    /**
     * Decides whether declining returns to the hub. It stays false unless the starting intent
     * carried isshow set to true.
     */
    private boolean showIntegratedInterface = false;
    private ImageLoadingListener imageLoadingListener = new FacebookTabActivity.FadeInDisplayListener();

    private void closeDialog() {
        // Starting the hub before finish makes it replace this prompt, so the user lands back on
        // the hub.
        if (showIntegratedInterface) {
            startActivity(new Intent(this, PopIntegratedInterfaceActivity.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        closeDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialog theme applies only on API 26 and 27. It is set before super.onCreate so the
        // window is created with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setTheme(R.style.MyDialogStyle2);
        }
        super.onCreate(savedInstanceState);
        ClickThrottle.reset();
        Window window = getWindow();
        // With no window nothing can be displayed, so the activity ends before reading extras or
        // inflating a layout.
        if (window == null) { finish(); return; }
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getBoolean yields false when the key is missing.
            showIntegratedInterface = extras.getBoolean("isshow");
        }

        int gameSensor = PrefsUtil.getInt(this, "gamesensor");
        // A gamesensor of 1 picks the vertical-screen layout, and every other value picks the
        // default one.
        setContentView(gameSensor == 1? R.layout.pop_video_reward_dialog_vertical_screen : R.layout.pop_video_reward_dialog);

        ImageView imageView = (ImageView) findViewById(R.id.pop_video_reward_image);
        ImageButton popVideoClose = findViewById(R.id.pop_video_close);
        Button noButton = findViewById(R.id.pop_video_no_btn);
        Button yesButton = findViewById(R.id.pop_video_yes_btn);
        EditText textView = (EditText) findViewById(R.id.pop_video_textview);
        String videoContent = PrefsUtil.getString(PopVideoRewardInterfaceActivity.this, "videoContent");
        String videoLogo = PrefsUtil.getString(PopVideoRewardInterfaceActivity.this, "videoLogo");

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(PopVideoRewardInterfaceActivity.this)
                .threadPriority(ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // The loader is a singleton, and init keeps the first configuration it received in the
        // process.
        ImageLoader.getInstance().init(config);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.stub)
                .showImageForEmptyUri(R.drawable.stub)
                .showImageOnFail(R.drawable.stub)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
        ImageLoader.getInstance().displayImage(videoLogo, imageView, options, imageLoadingListener);

        // The stored videoContent text is placed into the EditText.
        textView.setText(videoContent);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PopVideoRewardInterfaceActivity.this, PopVideoShowInterfaceActivity.class);
                startActivity(intent);
                // The yes path finishes without returning to the hub, whatever isshow says.
                PopVideoRewardInterfaceActivity.this.finish();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        popVideoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }
}

package com.sdk.integratedinterface;

import a.a.a.a.a.c.c;
import a.a.a.b.d;
import a.a.a.b.e;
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
     * Set from the "isshow" extra. It stays false when there are no extras or the key is absent.
     */
    private boolean showIntegratedInterface = false;
    private a.a.a.b.o.a_2 imageLoadingListener = new FacebookTabActivity.FadeInDisplayListener();

    /**
     * When launched with "isshow", dismissing reopens the integrated interface so the user returns
     * to it. The yes path skips this.
     */
    private void closeDialog() {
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
        // Applied only on API 26 and 27 (O up to, not including, P). The theme must be set before
        // super.onCreate to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setTheme(R.style.MyDialogStyle2);
        }
        super.onCreate(savedInstanceState);
        ClickThrottle.reset();
        Window window = getWindow();
        if (window == null) { finish(); return; }
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            showIntegratedInterface = extras.getBoolean("isshow");
        }

        // Only the value 1 selects the vertical-screen layout; any other value, including an unset
        // one, uses the default layout.
        int isLanscape = PrefsUtil.getInt(this, "gamesensor");
        setContentView(isLanscape == 1? R.layout.pop_video_reward_dialog_vertical_screen : R.layout.pop_video_reward_dialog);

        ImageView imageView = (ImageView) findViewById(R.id.pop_video_reward_image);
        ImageButton popVideoClose = findViewById(R.id.pop_video_close);
        Button noButton = findViewById(R.id.pop_video_no_btn);
        Button yesButton = findViewById(R.id.pop_video_yes_btn);
        EditText textView = (EditText) findViewById(R.id.pop_video_textview);
        String videoContent = PrefsUtil.getString(PopVideoRewardInterfaceActivity.this, "videoContent");
        String videoLogo = PrefsUtil.getString(PopVideoRewardInterfaceActivity.this, "videoLogo");

        e _config = new e.b(PopVideoRewardInterfaceActivity.this)
                .a(3)
                .b()
                .a(new c())
                .a(a.a.a.b.j.g.LIFO)
                .c()
                .a();
        // The configuration is passed in before the image request below, which relies on it.
        d.b().a(_config);
        a.a.a.b.c options = new a.a.a.b.c.b()
                .c(R.drawable.stub)
                .a(R.drawable.stub)
                .b(R.drawable.stub)
                .a(true)
                .b(true)
                .c(true)
                .a(new a.a.a.b.l.c(0))
                .a();
        d.b().a(videoLogo, imageView, options, imageLoadingListener);

        textView.setText(videoContent);
        // Moves on to playback and finishes this screen, so back from the video does not return
        // here.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PopVideoRewardInterfaceActivity.this, PopVideoShowInterfaceActivity.class);
                startActivity(intent);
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

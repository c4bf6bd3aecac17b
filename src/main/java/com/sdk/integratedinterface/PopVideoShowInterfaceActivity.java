/*
 * Plays the reward video from a stored source through a VideoProxy URL. The video reward is
 * claimed when the viewer taps close or download, or goes back after playback has completed.
 * onCreate shows a loading dialog, binds views, starts playback and then attaches listeners; the
 * dialog is dismissed on prepare, on the first rendered frame or on error. A completion with no
 * prior error sets isPlayFinished and swaps the player for the centre panel, and some unknown
 * errors do the same swap and also open the source in a browser. finish stops playback, so each
 * exit this class makes releases the player.
 */
package com.sdk.integratedinterface;

import app.pop.PopApi;
import app.pop.video.VideoProxy;
import app.util.BitmapUtil;
import app.util.LoadingDialog;
import app.util.LogUtil;
import app.util.PrefsUtil;
import app.util.ToastUtil;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.c.sdk.R;

public class PopVideoShowInterfaceActivity extends Activity implements View.OnClickListener {

    private LinearLayout centerLayout;
    private LinearLayout bottomLayout;
    private ImageView stateButton;
    private ImageView playButton;

    private VideoView videoView;
    /**
     * Set only by CompletionListener, and only when no error came first. Back claims the reward
     * only when it is true.
     */
    private boolean isPlayFinished = false;
    /**
     * Once an error sets it, it stays set, so a later completion does not replace the error
     * layout.
     */
    private boolean hasError = false;

    /** 加载视频 */
    private void loadVideo() {
        LogUtil.showLog("PopVideoShowInterfaceActivity-onInfo:" + PrefsUtil.getString(this, "videoResource"));
        // The proxy is initialised before it is asked for a URL for the stored videoResource.
        VideoProxy.init();
        // 视频代理地址
        String proxyUrl = VideoProxy.get(PopVideoShowInterfaceActivity.this).getProxyUrl(PrefsUtil.getString(this, "videoResource"));
        videoView.setVideoPath(proxyUrl);

        MediaController mediaController = new MediaController(PopVideoShowInterfaceActivity.this);
        // The controller attached to the view is a second instance, not mediaController.
        videoView.setMediaController(new MediaController(PopVideoShowInterfaceActivity.this));
        mediaController.setMediaPlayer(videoView);

        // 视频框获取焦点
        videoView.requestFocus();
        // 播放开始
        videoView.start();
    }

    /** 设置视频监听器 */
    private void setupPlayerListeners() {

        // VideoView prepares asynchronously, and its callbacks run later on the main thread, so
        // these listeners are in place even though start was already called in loadVideo.
        videoView.setOnPreparedListener(new PreparedListener());
        videoView.setOnCompletionListener(new CompletionListener());
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                //设置解码监听回调
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        //开始缓冲数据
                        break;

                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        //缓冲结束
                        break;

                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        //渲染开始
                        LoadingDialog.dismiss();
                        break;

                    default:
                        break;
                }
                // Returning true marks every info event as handled.
                return true;
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(final MediaPlayer player, final int whatCode,
                                   final int extraCode) {
                hasError = true;
                LoadingDialog.dismiss();

                LogUtil.showLog("error-whatCode:" + whatCode + "-----extraCode:" + extraCode + "系统的API级别:" + Build.VERSION.SDK_INT);

                // The platform's I/O and timeout extras only show a toast.
                // Any other unknown error hides the player, shows the end panel and opens the
                // video source in a browser.
                if (whatCode == MediaPlayer.MEDIA_ERROR_UNKNOWN) {

                    // These two extras only show a toast, so the player stays visible.
                    if (extraCode == MediaPlayer.MEDIA_ERROR_IO) {

                        ToastUtil.show(PopVideoShowInterfaceActivity.this, "network file error");

                    } else if (extraCode == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {

                        ToastUtil.show(PopVideoShowInterfaceActivity.this, "network time out");
                    }else{
                        // Same end layout as a normal completion, but isPlayFinished stays false,
                        // so back claims no reward.
                        centerLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                        stateButton.setVisibility(View.GONE);
                        videoView.setVisibility(View.GONE);
                        BitmapUtil.openUrl(PopVideoShowInterfaceActivity.this, PrefsUtil.getString(PopVideoShowInterfaceActivity.this, "videoResource"));
                        return false;
                    }

                } else {
                    ToastUtil.show(PopVideoShowInterfaceActivity.this, "error-whatCode:" + whatCode + "-----extraCode:" + extraCode);
                }


                // Returning false lets VideoView run its default error handling, which can end in
                // the completion callback. hasError keeps that callback from marking the video
                // finished.
                return false;
            }
        });

    }

    private void bindViews() {
        videoView = this.findViewById(R.id.videoview_view);
        centerLayout = findViewById(R.id.video_xcenter_ll);
        bottomLayout = findViewById(R.id.video_bottom_ll);
        SeekBar videoLoadProgress = findViewById(R.id.video_seekbar);

        Button videoDownload = (Button) findViewById(R.id.video_iv_download);
        videoDownload.setOnClickListener(this);

        Button videoClose = (Button) findViewById(R.id.video_iv_close);
        videoClose.setOnClickListener(this);

        playButton = (ImageView) findViewById(R.id.video_iv_play);
        playButton.setOnClickListener(this);

        ImageView fullScreenButton = (ImageView) findViewById(R.id.video_iv_full);
        fullScreenButton.setOnClickListener(this);

        stateButton = (ImageView) findViewById(R.id.video_iv_state);
        stateButton.setOnClickListener(this);
    }

    //切换播放/暂停
    public void togglePlayPause() {
        // paused is true only when playback was just paused. The bottom bar is then shown; it is
        // hidden again on resume.
        boolean paused = false;
        if (videoView.isPlaying()) {
            videoView.pause();
            paused = true;
        } else {
            videoView.start();
        }
        updateControls(paused);
    }

    public void updateControls(boolean paused) {
        if (paused) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        // The state button is shown whether playback is paused or running.
        stateButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        // Stopping here means back and the button clicks, which all call finish, release playback
        // before the activity closes.
        videoView.stopPlayback();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        LogUtil.showLog("PopVideoShowInterfaceActivity-onBackPressed-isPlayFinish:" + isPlayFinished);
        // Going back before playback has completed closes the screen with no reward.
        if (isPlayFinished) PopApi.getInstance().claimSocialReward(PopVideoShowInterfaceActivity.this, "video", PopApi.getPopListener());
        finish();
    }

    @Override
    public void onClick(View view) {
        if (R.id.video_iv_play == view.getId()) {
            togglePlayPause();
        } else if (R.id.video_iv_close == view.getId() || R.id.video_iv_download == view.getId()) {
            if (R.id.video_iv_download == view.getId()) {
                String openUrl = PrefsUtil.getString(PopVideoShowInterfaceActivity.this, "videoContentUrl");
                if (getPackageManager().getLaunchIntentForPackage("com.android.vending") == null) {
                    LogUtil.showLog("video-openGoogle-web:" + openUrl);
                    BitmapUtil.openUrl(PopVideoShowInterfaceActivity.this, openUrl);
                } else {
                    // If the store app cannot take the intent, the browser helper opens the same
                    // URL.
                    try {
                        LogUtil.showLog("openGoogle-app:" + openUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(openUrl));
                        intent.setPackage("com.android.vending");
                        startActivity(intent);
                    } catch (Exception e) {
                        LogUtil.showLog("video-openGoogle-web:" + openUrl);
                        BitmapUtil.openUrl(PopVideoShowInterfaceActivity.this, openUrl);
                    }
                }
            }
            PopApi.getInstance().claimSocialReward(PopVideoShowInterfaceActivity.this, "video", PopApi.getPopListener());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_video_play_dialog);
        // The loading dialog stays up until prepare, the first rendered frame or an error
        // dismisses it.
        LoadingDialog.show(this);
        bindViews();

        // Playback starts before the listeners are attached. This works because preparation
        // finishes only after onCreate returns.
        loadVideo();
        setupPlayerListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming starts playback again, including right after onCreate on first launch and after
        // a pause made before leaving. It also marks both buttons selected.
        videoView.start();
        stateButton.setSelected(true);
        playButton.setSelected(true);
    }

    //播放准备
    final class PreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            LoadingDialog.dismiss();
        }

    }

    //播放完成
    final class CompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // A completion that follows an error leaves the layout set by the error handler alone
            // and gives no reward on back.
            if (!hasError) {
                isPlayFinished = true;
                centerLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                stateButton.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
            }
        }
    }

}

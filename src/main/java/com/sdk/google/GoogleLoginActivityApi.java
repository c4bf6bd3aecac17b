/*
 * Runs Google sign-in and then acts on the result according to the request code in the launch
 * extras: 1000 logs in to the platform through PopApi, 1001 unlocks or increments an achievement,
 * and 1002 submits a leaderboard score. onCreate reads the extras and picks the sign-in options.
 * It then either logs in at once with a stored ggid (request 1000 only) or launches the sign-in
 * intent. onActivityResult turns the returned intent into a Task that handleSignInResult acts on.
 * The listener and failure mode are static, so callers set them before starting the activity, and
 * they carry over to later instances.
 */
package com.sdk.google;

import app.pop.PopApi;
import app.util.ClickThrottle;
import app.util.LoadingDialog;
import app.util.LogUtil;
import app.util.PrefsUtil;
import app.util.ToastUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.c.sdk.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Task;
import com.sdk.listener.LoginListener;

public class GoogleLoginActivityApi extends Activity {
    /**
     * Stays 1000 only when the activity starts with no extras at all, because Bundle.getInt
     * returns 0 for a missing key.
     */
    private int loginRequestCode = 1000;
    /**
     * Shared by every instance and passed unchanged to PopApi for both platform login and the
     * fallback login dialog.
     */
    private static LoginListener loginListener;
    private String achievementOrLeaderboardId = "";//成就或排行榜ID
    private long score = 0;//积分
    /**
     * Only consulted when a request-1000 sign-in throws; nonzero values reset ClickThrottle and
     * show the error as a toast.
     */
    private static int loginFailureMode = 0;//默认0：弹出登录框，否则弹出提示

    public static void setLoginFailureMode(int mode){
        loginFailureMode = mode;
    }
    /**
     * 处理google登录结果
     *
     * @param completedTask google登录数据
     * @param requestCode   请求登录过程标记。
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask, int requestCode) {
        // Closes the dialog that onCreate showed before launching sign-in, whatever the outcome.
        LoadingDialog.dismiss();//关闭提示
        try {
            // getResult rethrows the sign-in failure as ApiException, so every failure path runs
            // through the catch block below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                LogUtil.showLog("GoogleLoginApi-" + "account:" + account.getId() + "-------ggemail:" + account.getEmail()+"-----loginListener:"+loginListener);
                // Caching id and email lets the next request-1000 start skip the sign-in UI and
                // log in directly with these values.
                PrefsUtil.putString(this, "ggid", account.getId());
                PrefsUtil.putString(this, "ggemail", account.getEmail());

                // These codes are the ones onCreate passed to startActivityForResult. Unlike 1001
                // and 1002, the login branch does not finish the activity here.
                if (requestCode == 1000) {
                    LogUtil.showLog("GoogleLoginApi-requestCode:" + requestCode);
                    //使用google账号登录平台
                    PopApi.getInstance().loginOtherPlat(GoogleLoginActivityApi.this, 13, String.valueOf(account.getId()), account.getEmail(), 0, loginListener);
                } else if (requestCode == 1001) {
                    LogUtil.showLog("GoogleLoginApi1-requestCode:" + requestCode);
                    //成就解锁
                    Games.getGamesClient(this, account).setViewForPopups(getWindow().getDecorView().findViewById(android.R.id.content));
                    // A score of 0 means a one-shot unlock. Any other score is a step count, so
                    // score 5 increments the achievement by 5; the int cast truncates values
                    // beyond int range.
                    if (score == 0) {
                        LogUtil.showLog("GoogleLoginApi1-playgameNum:" + score);
                        Games.getAchievementsClient(this, account).unlock(achievementOrLeaderboardId);
                    } else {
                        LogUtil.showLog("GoogleLoginApi2-playgameNum:" + score);
                        Games.getAchievementsClient(this, account).increment(achievementOrLeaderboardId, (int) score);
                    }
                    finish();
                } else if (requestCode == 1002) {
                    LogUtil.showLog("GoogleLoginApi2-requestCode:" + requestCode);
                    //排行榜
                    Games.getGamesClient(this, account).setViewForPopups(getWindow().getDecorView().findViewById(android.R.id.content));
                    // Unlike the achievement path, the full long score is sent.
                    Games.getLeaderboardsClient(this, account).submitScore(achievementOrLeaderboardId, score);
                    finish();
                }
            } else {
                // No finish here, so the activity stays open with nothing further to do.
                LogUtil.showLog("GoogleLoginApi2-" + "account is null");
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            LogUtil.showLog("GoogleLoginApi-" + "signInResult:failed code=" + e.getStatusCode() + "--message:" + e.getMessage());
            // A failed login either reopens the platform login dialog or shows a toast, depending
            // on loginFailureMode. A failed achievement or leaderboard call always shows a toast.
            // Both paths close the activity.
            if (requestCode == 1000){
                if (loginFailureMode == 0){
                    PopApi.getInstance().showLoginDialog(this, loginListener);
                }else {
                    ClickThrottle.reset();
                    ToastUtil.show(this, "failed code=" + e.getStatusCode() + "--message:" + e.getMessage());
                }
                finish();
            }else {

                ToastUtil.show(this, "failed code=" + e.getStatusCode() + "--message:" + e.getMessage());
                finish();
            }
        }
    }


    public static void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.showLog("GoogleLoginApi-onActivityResult");
        // Both branches do the same work. Any other request code, including 0 from an empty extra,
        // is ignored.
        if (requestCode == 1000) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            LogUtil.showLog("GoogleLoginApi-task:" + task.isSuccessful());
            handleSignInResult(task, requestCode);
        } else if (requestCode == 1001 || requestCode == 1002) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            LogUtil.showLog("GoogleLoginApi-task:" + task.isSuccessful());
            handleSignInResult(task, requestCode);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        LoadingDialog.dismiss();//关闭提示
        // Backing out of a login reopens the platform login dialog so another method can be
        // chosen; achievement and leaderboard requests just close.
        if (loginRequestCode == 1000){
            PopApi.getInstance().showLoginDialog(GoogleLoginActivityApi.this, loginListener);
        }
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtil.showLog(" GoogleLoginActivityApi-onCreate-sdk:"+ Build.VERSION.SDK_INT);
        // Applies only on API 26 and 27. It must run before super.onCreate for the theme to take
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {//8 =<android <9
            LogUtil.showLog(" GoogleLoginActivityApi-sdk1");

            setTheme(R.style.MyDialogStyle2);
        }
        super.onCreate(savedInstanceState);
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .build();
        // A popgameId of 1 switches to games sign-in, which Play Games needs for the achievement
        // and leaderboard clients used in handleSignInResult.
        if (PrefsUtil.getInt(GoogleLoginActivityApi.this, "popgameId") == 1) {//游戏登录
            LogUtil.showLog(" GoogleLoginActivityApi-DEFAULT_GAMES_SIGN_IN");
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestEmail()
                    .requestId()
                    .build();
        }
        // Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);
        String ggId = PrefsUtil.getString(GoogleLoginActivityApi.this, "ggid");
        // Extras carry gooleLoginRequestCode, id (an achievement or leaderboard id) and score.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
           loginRequestCode = bundle.getInt("gooleLoginRequestCode");
            achievementOrLeaderboardId = bundle.getString("id");
            score = bundle.getLong("score");
        }
        // Only a login can reuse the cached ggid. Achievement and leaderboard requests always go
        // through sign-in because they need a live GoogleSignInAccount.
        if (loginRequestCode == 1000 && ggId != null && !"".equals(ggId)) {
            LogUtil.showLog("GoogleLoginApi-" + "XXXXX:" + ggId);
            PopApi.getInstance().loginOtherPlat(GoogleLoginActivityApi.this, 13, ggId, PrefsUtil.getString(GoogleLoginActivityApi.this, "ggemail"), 0, loginListener);
        } else {
            LoadingDialog.show(this);//栈顶弹出提示框,等待取消
            LogUtil.showLog("GoogleLoginApi-login");
            // Passing loginRequestCode lets onActivityResult and handleSignInResult tell which of
            // the three purposes started sign-in.
            startActivityForResult(googleSignInClient.getSignInIntent(), loginRequestCode);
        }
    }
}

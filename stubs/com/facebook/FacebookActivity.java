// Stand-in for the Facebook SDK's login/share/invite screen (com.facebook). It answers at once:
// login signs in LoginManager's test account (else RESULT_CANCELED); share and invite complete only
// while an AccessToken is current (else RESULT_CANCELED).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ACTION = "action";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_SHARE = "share";
    public static final String ACTION_INVITE = "invite";

    private static int postCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK's activity shows the Facebook dialog and waits for the user; this one picks the
        // result and finishes at once, with no screen.
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra(EXTRA_ACTION);
        Intent result = new Intent();
        boolean ok;
        if (ACTION_LOGIN.equals(action)) {
            JSONObject account = LoginManager.getTestAccount();
            ok = account != null;
            if (ok) {
                result.putExtra("id", account.optString("id"));
                result.putExtra("name", account.optString("name"));
            }
        } else {
            AccessToken token = AccessToken.getCurrentAccessToken();
            ok = token != null;
            if (ok && ACTION_SHARE.equals(action)) {
                result.putExtra("postId", token.getUserId() + "_" + (++postCount));
            } else if (ok) {
                result.putExtra("didComplete", "1");
            }
        }
        Log.d("FacebookActivity", action + (ok ? ": completed" : ": cancelled"));
        if (ok) {
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

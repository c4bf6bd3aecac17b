// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms.auth.api.signin). The sign-in screen
// (SignInActivity) signs in only the account a test or the example sets with setTestAccount; without one
// the result is an ApiException with status 12501 (cancelled).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount testAccount;
    static GoogleSignInAccount signedIn;

    /**
     * Test hook: the Google account the sign-in screen signs in (a null id: none, sign-ins are cancelled).
     * signedIn true also makes it the last signed-in account now, as on a device where the player signed in before;
     * false leaves the last signed-in account unchanged.
     */
    public static void setTestAccount(String id, String email, boolean signedIn) {
        testAccount = id == null ? null : new GoogleSignInAccount(id, email);
        if (signedIn) {
            GoogleSignIn.signedIn = testAccount;
        }
    }

    /**
     * The options are ignored in this stub; in Google Sign-In they decide what the client asks
     * for.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.getStringExtra("id") != null) {
            return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email")));
        }
        return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
    }
}

// Stand-in for Google Sign-In's sign-in screen (com.google.android.gms.auth.api.signin). It answers at once:
// RESULT_OK with the test account (now the last signed-in account), or RESULT_CANCELED when no test account is set.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignIn.testAccount;
        Log.d("SignInActivity", "sign in: " + account);
        if (account != null) {
            GoogleSignIn.signedIn = account;
            Intent result = new Intent();
            result.putExtra("id", account.getId());
            result.putExtra("email", account.getEmail());
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

// Stand-in for the Facebook SDK's LoginManager (com.facebook.login). logInWithReadPermissions starts the
// stand-in screen (FacebookActivity) for result 64206; the answer reaches the callback registered here
// through CallbackManager.onActivityResult. Only the account a test or the example sets with
// setTestAccount signs in; without one the login is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;
    private static JSONObject testAccount;

    private DefaultAudience defaultAudience;
    private LoginBehavior loginBehavior;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Test hook: the Facebook account the sign-in screen signs in; a null id leaves none (logins are cancelled). */
    public static void setTestAccount(String id, String name, String email) {
        if (id == null) {
            testAccount = null;
            return;
        }
        try {
            testAccount = new JSONObject().put("id", id).put("name", name).put("email", email);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A copy of the test account ({id, name, email}), or null when none is set. */
    public static JSONObject getTestAccount() {
        try {
            return testAccount == null ? null : new JSONObject(testAccount.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
        return this;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("id") != null) {
                    // The token is a random UUID and records no permissions; the SDK's token
                    // carries the granted and declined ones.
                    AccessToken token = new AccessToken(UUID.randomUUID().toString(), data.getStringExtra("id"));
                    AccessToken.setCurrentAccessToken(token);
                    Profile.setCurrentProfile(new Profile(data.getStringExtra("id"), data.getStringExtra("name")));
                    callback.onSuccess(new LoginResult(token));
                } else {
                    // A failed or absent login always ends in onCancel here; onError is never
                    // called, though the SDK reports failures there.
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Audience and behavior are only logged; in the SDK they shape the login flow.
        Log.d("LoginManager", "logIn permissions:" + permissions + " audience:" + defaultAudience + " behavior:" + loginBehavior);
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}

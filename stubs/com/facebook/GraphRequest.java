// Stand-in for the Facebook SDK's GraphRequest (com.facebook): the "me" request. It answers, on the main thread,
// the requested fields ("fields" parameter, default "id,name") of the signed-in test account
// (LoginManager.setTestAccount; token_for_business is the account id); any other token is refused, as an expired
// one is: the response carries no JSON object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // Answers from LoginManager's test account, with no network call as in the SDK; a refused
        // token gives a null object and a response with no error, where the SDK reports a request
        // error.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                try {
                    JSONObject account = LoginManager.getTestAccount();
                    if (account != null && account.optString("id").equals(accessToken.getUserId())) {
                        account.put("token_for_business", account.optString("id"));
                        me = new JSONObject();
                        String fields = parameters.getString("fields", "id,name");
                        for (String field : fields.split(",")) {
                            if (account.has(field.trim())) {
                                me.put(field.trim(), account.get(field.trim()));
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.w("GraphRequest", "me: " + e.getMessage());
                }
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me));
                }
            }
        });
    }
}

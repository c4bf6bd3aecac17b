/*
 * Initialises the SDK and starts a login in onCreate, with a listener that appends a one-line
 * outcome to the static received buffer. Each lifecycle, activity-result and permission callback
 * is passed on to SDKApi with this activity.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sdk.api.SDKApi;
import com.sdk.bean.AccountSession;
import com.sdk.listener.LoginListener;

/**
 * A game's part: it starts the SDK, forwards its lifecycle and logs the player in.
 */
public class GameActivity extends Activity {

	/**
	 * Static so code outside the activity can poll it. It is never cleared, so outcomes from
	 * several creations pile up in one string.
	 */
	public static final StringBuilder received = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKApi.sdkInit(this, getPackageName(), 7, "en", 3, "fonts/ITCAVANTGARDESTD-DEMI.OTF", "kochava-guid",
				"$", "Gems", 0, "chat-key", "chat.example", "chat-app");
		SDKApi.sdkLogin(this, 0, new LoginListener() {
			@Override
			public void onLoginSuccess(AccountSession session) {
				received.append("login success: account=").append(session.getGameAccount())
						.append(" token=").append(session.getAccessToken());
			}

			@Override
			public void onLoginFailed(String message) {
				received.append("login failed: ").append(message);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKApi.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKApi.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// SDKApi sees the activity before super.onDestroy runs.
		SDKApi.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDKApi.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// super is not called here, so only SDKApi receives the permission result.
		SDKApi.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}

/*
 * Receives the session on a successful login, or a message on failure.
 */
package com.sdk.listener;

import com.sdk.bean.AccountSession;

public interface LoginListener {

	void onLoginSuccess(AccountSession session);

	void onLoginFailed(String message);
}

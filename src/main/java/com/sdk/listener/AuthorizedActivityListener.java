/*
 * One-method callback; implementers react to onContinue, which takes no arguments.
 */
package com.sdk.listener;

public interface AuthorizedActivityListener {

	void onContinue();
}

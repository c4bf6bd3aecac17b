/*
 * Reports the outcome of a Facebook action, such as type share with the message facebook share
 * cancel.
 */
package com.sdk.listener;

public interface FacebookListener {

	void onSuccess(String type);

	void onFailed(String type, String message);
}

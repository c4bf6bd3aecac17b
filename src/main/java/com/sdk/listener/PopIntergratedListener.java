/*
 * Receives unread-news tip updates and reward grants from the integrated interface.
 */
package com.sdk.listener;

public interface PopIntergratedListener {

	/**
	 * Whether there are unread customer-service news, and how many.
	 */
	void onTip(boolean hasNew, int count);

	/**
	 * A reward ("like", "share", "invite", "comment" or "video") was granted.
	 */
	void onReward(String type);
}

/*
 * One-method callback with no arguments, fired through onClick.
 */
package com.sdk.listener;

public interface ChangeAccountListener {

	void onClick();
}

/*
 * Single-method listener notified through onExit, carrying no arguments or result.
 */
package com.evsavo.sdk.callback;

public interface IFloatCallback {

	void onExit();
}

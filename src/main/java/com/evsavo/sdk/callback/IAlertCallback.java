/*
 * Listener for a two-button alert: onSuccess on confirm, onCancel on cancel.
 */
package com.evsavo.sdk.callback;

/**
 * 提示框回调
 * 
 */
public interface IAlertCallback {

	public void onSuccess();

	public void onCancel();
}

/*
 * Logout result listener with success, failure with code and message, and cancel.
 */
package com.evsavo.sdk.callback;

/**
 * 注销回调
 * 
 */
public interface ILogoutCallback {

	public void onSuccess();

	public void onFail(int code,String msg);

	public void onCancel();
}

/*
 * Two-outcome listener with no arguments, split into success and cancel paths.
 */
package com.evsavo.sdk.callback;

/**
 * 退出游戏回调
 * 
 */
public interface IExitCallBack {

	public void onSuccess();

	public void onCancel();
}

/*
 * Reports initialization as success, or as failure with an integer code and message.
 */
package com.evsavo.sdk.callback;

/**
 * 游戏初始化回调
 * 
 */
public interface IInitCallback {

	public void onSuccess();

	public void onFail(int code,String msg);
}

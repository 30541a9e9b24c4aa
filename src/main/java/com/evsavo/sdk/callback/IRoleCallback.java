/*
 * Reports role submission as success, or as failure with a code and message.
 */
package com.evsavo.sdk.callback;

/**
 * 角色提交回调
 * 
 */
public interface IRoleCallback {

	public void onSuccess();

	public void onFail(int code,String msg);
}

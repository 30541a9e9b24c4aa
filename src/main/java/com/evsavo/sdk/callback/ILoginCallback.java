/*
 * Login result listener: success carries platform, access token and message; failure carries code
 * and text; or cancel.
 */
package com.evsavo.sdk.callback;

/**
 * 登录回调
 * 
 */
public interface ILoginCallback {

	public void onSuccess(String platform, String accessToken, String message);

	public void onFail(int errCode,String errStr);

	public void onCancel();

}

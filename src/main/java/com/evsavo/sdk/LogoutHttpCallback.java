/*
 * Handles the reply to the logout request and reports each outcome to EvsaVo.mLogoutCallback when
 * one is set. On failure or transport error it shows a toast first. A server-side failure uses the
 * fixed code 110 and the response's "msg" text, while a transport error passes its own code and
 * message. Exceptions, including ones thrown by the listener, are printed and swallowed.
 */
package com.evsavo.sdk;

import com.evsavo.sdk.callback.IHttpCallback;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.utils.ResultCodes;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;

/**
 * 注销游戏回调
 */
class LogoutHttpCallback implements IHttpCallback{
	final EvsaVo evsaVo;
	
	LogoutHttpCallback(EvsaVo evsaVo){
		this.evsaVo = evsaVo;
	}

	/**
	 *  注销成功
	 * @param json
	 */
	@Override
	public void onSuccess(Json json) {
		try {
			// The local session is cleared before the listener runs, so the game already sees a
			// logged-out SDK state inside its onSuccess.
			SdkConstants.isLoggedIn = false;
			Util.showToast(EvsaVo.mActivity, "注销成功");
			Util.clear_shared();
			if(EvsaVo.mLogoutCallback!=null){
				EvsaVo.mLogoutCallback.onSuccess();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 注销失败
	 * @param json
	 */
	@Override
	public void onFail(Json json) {
		try {
			Util.showToast(EvsaVo.mActivity, "注销失败");
			if(EvsaVo.mLogoutCallback!=null){
				EvsaVo.mLogoutCallback.onFail(ResultCodes.CODE_LOGOUT_FAILED, json.getStr("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求错误
	 * @param responseCode
	 * @param error
	 */
	@Override
	public void onError(int responseCode, String error) {
		try {
			Util.showToast(EvsaVo.mActivity, error);
			if(EvsaVo.mLogoutCallback!=null){
				EvsaVo.mLogoutCallback.onFail(responseCode, error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

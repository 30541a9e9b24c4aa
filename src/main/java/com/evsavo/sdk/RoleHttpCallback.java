/*
 * Forwards the result of a role report request to the static EvsaVo.mRoleCallback listener, and
 * does nothing when no listener is set. A server-side failure reaches the listener as onFail with
 * the fixed code 109 and the response's "msg" text. A transport error passes its own response code
 * and message through. Any exception is printed and swallowed.
 */
package com.evsavo.sdk;

import com.evsavo.sdk.callback.IHttpCallback;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.utils.ResultCodes;

/**
 * 上报角色信息回调
 */
class RoleHttpCallback implements IHttpCallback{
	final EvsaVo evsaVo;
	
	RoleHttpCallback(EvsaVo evsaVo){
		this.evsaVo = evsaVo;
	}

	/**
	 *  成功
	 * @param json
	 */
	@Override
	public void onSuccess(Json json) {
		try {
			if(EvsaVo.mRoleCallback!=null){
				EvsaVo.mRoleCallback.onSuccess();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 失败
	 * @param json
	 */
	@Override
	public void onFail(Json json) {
		try {
			if(EvsaVo.mRoleCallback!=null){
				EvsaVo.mRoleCallback.onFail(ResultCodes.CODE_UPLOAD_FAILED, json.getStr("msg"));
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
			if(EvsaVo.mRoleCallback!=null){
				EvsaVo.mRoleCallback.onFail(responseCode, error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Receives the startup response. Success fills mInitBean and the shared user token, offers an
 * update if one applies, and reports success. Error and failure replies each show a toast and
 * report onFail.
 */
package com.evsavo.sdk;

import com.evsavo.sdk.bean.InitBean;
import com.evsavo.sdk.callback.IHttpCallback;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.utils.ResultCodes;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;

final class InitHttpCallback implements IHttpCallback {
	public void onError(int code, String msg) {
		try {
			Util.showToast(EvsaVo.mActivity, msg);
			if (EvsaVo.mInitCallback != null)
				EvsaVo.mInitCallback.onFail(code, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failure reply reaches the game as CODE_INIT_FAILED together with the server's msg field.
	 */
	public void onFail(Json json) {
		try {
			Util.showToast(EvsaVo.mActivity, "初始化失败");
			if (EvsaVo.mInitCallback != null)
				EvsaVo.mInitCallback.onFail(ResultCodes.CODE_INIT_FAILED, json.getStr("msg"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isInitialized is set first and reset to false if any later step throws; onError then reports
	 * CODE_INIT_FAILED. By then updateDown may already have shown its dialog.
	 */
	public void onSuccess(Json json) {
		try {
			SdkConstants.isInitialized = true;
			EvsaVo.mInitBean = new InitBean();
			EvsaVo.mInitBean.setCheck(json.getStr("check"));
			EvsaVo.mInitBean.setAgentgame(json.getStr("agentgame"));
			EvsaVo.mInitBean.setUp_status(json.getInt("up_status"));
			EvsaVo.mInitBean.setUp_url(json.getStr("up_url"));
			EvsaVo.mInitBean.setVersion(json.getStr("version"));
			EvsaVo.mInitBean.setIp(json.getStr("ip"));
			EvsaVo.mInitBean.setUser_token(json.getStr("user_token"));
			EvsaVo.mInitBean.setTimestamp(json.getLong("timestamp"));
			SdkConstants.userToken = json.getStr("user_token");
			SdkConstants.initStatus = "2";
			EvsaVo.updateDown();
			Util.showToast(EvsaVo.mActivity, "初始化成功");
			if (EvsaVo.mInitCallback != null) {
				EvsaVo.mInitCallback.onSuccess();
			}
		} catch (Exception e) {
			e.printStackTrace();
			SdkConstants.isInitialized = false;
			onError(ResultCodes.CODE_INIT_FAILED, "初始化失败");
		}
	}
}

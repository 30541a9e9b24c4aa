/*
 * Receives the login response. Success records the session in mLoginBean and SdkConstants, stamps
 * the login time in the local database, shows a welcome toast and passes nickname, mem_id and
 * cp_user_token to the game. Error and failure replies reopen the login screen with the code, the
 * message and the stored username so the user can retry.
 */
package com.evsavo.sdk;

import android.content.Intent;
import android.view.Gravity;

import com.evsavo.sdk.bean.LoginBean;
import com.evsavo.sdk.callback.IHttpCallback;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.utils.ResultCodes;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;
import com.evsavo.sdk.view.FlyLoginActivity;

class LoginHttpCallback implements IHttpCallback {
	LoginHttpCallback(EvsaVo evsaVo) {
		this.evsaVo = evsaVo;
	}

	/**
	 * Uses the same intentFrom value as onFail and passes the error code through unchanged. In
	 * this class, the game's listener is told only of success, never of errors.
	 */
	public void onError(int code, String msg) {
		try {
			Util.showToast(EvsaVo.mActivity, msg);
			Intent intent = new Intent(EvsaVo.mActivity,
					FlyLoginActivity.class);
			intent.putExtra("intentFrom", "init");
			intent.putExtra("error_code", code);
			intent.putExtra("error_msg", msg);
			intent.putExtra("login_account",
					Util.getString(EvsaVo.mActivity, "username"));
			EvsaVo.mActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onFail(Json json) {
		try {
			Util.showToast(EvsaVo.mActivity, json.getStr("msg"));
			Intent intent = new Intent(EvsaVo.mActivity,
					FlyLoginActivity.class);
			intent.putExtra("intentFrom", "init");
			intent.putExtra("error_code", ResultCodes.CODE_LOGIN_FAILED);
			intent.putExtra("error_msg", json.getStr("msg"));
			intent.putExtra("login_account",
					Util.getString(EvsaVo.mActivity, "username"));
			EvsaVo.mActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If any field read or the database update throws, isLoggedIn is reset and onError reopens the
	 * login screen with CODE_LOGIN_FAILED.
	 */
	public void onSuccess(Json json) {
		try {
			SdkConstants.isLoggedIn = true;
			EvsaVo.mLoginBean = new LoginBean();
			EvsaVo.mLoginBean.setUser_token(json.getStr("user_token"));
			EvsaVo.mLoginBean.setMem_id(json.getStr("mem_id"));
			EvsaVo.mLoginBean.setCp_user_token(json.getStr("cp_user_token"));
			EvsaVo.mLoginBean.setAgentgame(json.getStr("agentgame"));
			EvsaVo.mLoginBean.setNickname(json.getStr("nickname"));
			EvsaVo.mLoginBean.setPortrait(json.getStr("portrait"));
			SdkConstants.nickname = json.getStr("nickname");
			SdkConstants.loginUsername = Util.getString(EvsaVo.mActivity,
					"username");
			String date_time = Util.getUnixTime();
			evsaVo.updateUser(json.getStr("mem_id"), date_time);
			String msg = "欢迎您 " + SdkConstants.loginUsername + " ，祝您游戏愉快";
			// Shown at the top of the screen, offset 50 down.
			Util.showGravityToast(EvsaVo.mActivity, msg, Gravity.TOP, 0, 50);
			if (EvsaVo.mLoginCallback != null)
				EvsaVo.mLoginCallback.onSuccess(EvsaVo.mLoginBean.getNickname(),
						EvsaVo.mLoginBean.getMem_id(), EvsaVo.mLoginBean.getCp_user_token());
		} catch (Exception e) {
			e.printStackTrace();
			SdkConstants.isLoggedIn = false;
			onError(ResultCodes.CODE_LOGIN_FAILED, "登录失败");
		}
	}

	final EvsaVo evsaVo;
}

/*
 * Completes the quick-register flow once the server accepts the account. It marks the SDK as
 * logged in, builds a LoginBean from the reply, and records the account name and password shown on
 * screen as the current credentials. It then shows a welcome toast at the top and returns the
 * login data to the calling activity before finishing. Errors and failures only show the server
 * message and leave the screen open. An exception in any handler is printed and swallowed.
 */
package com.evsavo.sdk.view;

import android.content.Intent;
import android.view.Gravity;

import com.evsavo.sdk.bean.LoginBean;
import com.evsavo.sdk.callback.IHttpCallback;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.utils.ResultCodes;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;

class RegisterFastSuccessCallback implements IHttpCallback {

    final FlyRegisterFastActivity activity;

    RegisterFastSuccessCallback(FlyRegisterFastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int error_code, String error_msg) {
        try {
            Util.showToast(activity, error_msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Json json) {
        try {
            Util.showToast(activity, json.getStr("msg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(Json json) {
        try {
            SdkConstants.isLoggedIn = true;
            activity.mLoginBean = new LoginBean();
            activity.mLoginBean.setUser_token(json.getStr("user_token"));
            activity.mLoginBean.setMem_id(json.getStr("mem_id"));
            activity.mLoginBean.setCp_user_token(json.getStr("cp_user_token"));
            activity.mLoginBean.setNickname(json.getStr("nickname"));
            activity.mLoginBean.setPortrait(json.getStr("portrait"));

            SdkConstants.NICKNAME = json.getStr("nickname");
            // The credentials come from the views that RegisterFastCallback filled, not from this
            // reply. That reply must therefore already be on screen, or the welcome text and
            // globals pick up whatever the views hold.
            SdkConstants.USERNAME = Util.getTextData(activity.fastAccountText);
            SdkConstants.PASSWORD = Util.getEditData(activity.fastPasswordEdit);
            activity.date_time = Util.getUnixTime();

            activity.resultCode = ResultCodes.CODE_OK;
            activity.resultMsg = "欢迎您 " + SdkConstants.USERNAME + " ，祝您游戏愉快";
            Util.showGravityToast(activity, activity.resultMsg, Gravity.TOP, 0, 50);

            // setResult is called before finish so the caller receives result code 1 with these
            // extras. date_time is the Unix time string read a few lines above, and errorCode
            // carries CODE_OK.
            Intent resultDataIntent = new Intent();
            resultDataIntent.putExtra("errorCode", activity.resultCode);
            resultDataIntent.putExtra("errorMsg", activity.resultMsg);
            resultDataIntent.putExtra("mem_id", activity.mLoginBean.getMem_id());
            resultDataIntent.putExtra("nickname", activity.mLoginBean.getNickname());
            resultDataIntent.putExtra("cp_user_token", activity.mLoginBean.getCp_user_token());
            resultDataIntent.putExtra("date_time", activity.date_time);
            activity.setResult(1, resultDataIntent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Handles the login request for FlyLoginActivity. On success it marks the SDK logged in, fills the
 * activity's LoginBean from the response, and copies the typed username and password into
 * SdkConstants. It then saves them with the current time through saveLogin and Util.saveString,
 * shows a welcome toast and closes the activity. Before closing, it sets result 1 when the screen
 * was opened from account switching. A failure while doing so resets isLoggedIn and goes through
 * onError. onFail and onError only set the result and show a toast, leaving the screen open.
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

class LoginHttpCallback implements IHttpCallback {

    final FlyLoginActivity activity;

    LoginHttpCallback(FlyLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Json loginJson) {
        // 请求成功
        try {

            // Set before the response is read. The catch block sets it back to false if anything
            // below throws.
            SdkConstants.isLoggedIn = true;

            // 将返回的json的key_value保存在activity中
            activity.mLoginBean = new LoginBean();
            activity.mLoginBean.setUser_token(loginJson.getStr("user_token"));
            activity.mLoginBean.setMem_id(loginJson.getStr("mem_id"));
            activity.mLoginBean.setCp_user_token(loginJson.getStr("cp_user_token"));
            activity.mLoginBean.setAgentgame(loginJson.getStr("agentgame"));
            activity.mLoginBean.setNickname(loginJson.getStr("nickname"));
            activity.mLoginBean.setPortrait(loginJson.getStr("portrait"));

            // 保存昵称
            SdkConstants.nickname = loginJson.getStr("nickname");

            // 保存输入的账号和密码
            SdkConstants.username = Util.getEditData(activity.accountEdit);
            // The credentials come from the input fields, not from the response.
            SdkConstants.PASSWORD = Util.getEditData(activity.passwordEdit);

            // 记录最新数据
            String unixTime = Util.getUnixTime();
            // The login is saved with the current unix time as its timestamp.
            activity.saveLogin(loginJson.getStr("mem_id"), SdkConstants.username, SdkConstants.PASSWORD, unixTime);

            Util.saveString(activity, "username", SdkConstants.username);
            Util.saveString(activity, "password", SdkConstants.PASSWORD);
            Util.saveString(activity, "mem_id", activity.mLoginBean.getMem_id());

            // 登录成功
            activity.resultCode = ResultCodes.CODE_OK;
            activity.resultMsg = "欢迎您 " + SdkConstants.username + " ，祝您游戏愉快";
            Util.showGravityToast(activity, activity.resultMsg, Gravity.TOP, 0, 50);

            // 从切换账号页面进入时，返回登录结果
            if (!Util.isNull(activity.intentFrom) && "switch".equals(activity.intentFrom)) {
                // These extra names and the result code 1 match what
                // FlySwitchActivity.onActivityResult reads.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("errorCode", activity.resultCode);
                resultIntent.putExtra("errorMsg", activity.resultMsg);
                resultIntent.putExtra("mem_id", activity.mLoginBean.getMem_id());
                resultIntent.putExtra("nickname", activity.mLoginBean.getNickname());
                resultIntent.putExtra("cp_user_token", activity.mLoginBean.getCp_user_token());
                activity.setResult(1, resultIntent);
            }

            activity.finish();

        } catch (Exception e) {
            e.printStackTrace();
            SdkConstants.isLoggedIn = false;
            // Sends the failure through onError, so it is stored and shown with CODE_LOGIN_FAILED
            // like any other error.
            onError(ResultCodes.CODE_LOGIN_FAILED, "登录失败");
        }

    }

    @Override
    public void onFail(Json loginJson) {
        // 请求失败
        try {
            activity.resultCode = ResultCodes.CODE_LOGIN_FAILED;
            // The server's msg becomes both the stored result message and the toast text.
            activity.resultMsg = loginJson.getStr("msg");
            Util.showToast(activity, activity.resultMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // 请求网络异常
        try {
            activity.resultCode = errorCode;
            activity.resultMsg = errorMsg;
            Util.showToast(activity, activity.resultMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

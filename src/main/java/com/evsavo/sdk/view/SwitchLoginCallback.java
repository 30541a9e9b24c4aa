/*
 * Handles the reply to logging in as an account picked in the switch list. Every path reads the
 * row chosen through selectedIndex. On success it marks the SDK as logged in, builds a LoginBean,
 * and refreshes the account's time through updateUser. It also saves the account's username,
 * password and mem_id, highlights the row, shows a welcome toast and finishes. On error or failure
 * it records a code and message, shows a toast, and opens FlyLoginActivity for a result under
 * REQUEST_LOGIN. That intent is marked as coming from "switch" and carries the error and the
 * selected username.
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

class SwitchLoginCallback implements IHttpCallback {

    final FlySwitchActivity activity;

    SwitchLoginCallback(FlySwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int error_code, String error_msg) {
        try {
            // The transport error code is kept unchanged here. onFail instead substitutes
            // CODE_SWITCH_ACCOUNT_FAILED.
            activity.errorCode = error_code;
            activity.errorMsg = error_msg;
            Util.showToast(activity, activity.errorMsg);

            Intent intent = new Intent(activity, FlyLoginActivity.class);
            intent.putExtra("intentFrom", "switch");
            intent.putExtra("error_code", activity.errorCode);
            intent.putExtra("error_msg", activity.errorMsg);
            // selectedIndex must still point into accountList. If this lookup throws, the
            // exception is printed and the login screen is not opened.
            intent.putExtra("login_account", activity.accountList.get(activity.selectedIndex).getUsername());
            activity.startActivityForResult(intent, FlySwitchActivity.REQUEST_LOGIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Json json) {
        try {
            activity.errorCode = ResultCodes.CODE_SWITCH_ACCOUNT_FAILED;
            activity.errorMsg = json.getStr("msg");
            Util.showToast(activity, activity.errorMsg);

            Intent intent = new Intent(activity, FlyLoginActivity.class);
            intent.putExtra("intentFrom", "switch");
            intent.putExtra("error_code", activity.errorCode);
            intent.putExtra("error_msg", activity.errorMsg);
            intent.putExtra("login_account", activity.accountList.get(activity.selectedIndex).getUsername());
            activity.startActivityForResult(intent, FlySwitchActivity.REQUEST_LOGIN);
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
            activity.mLoginBean.setAgentgame(json.getStr("agentgame"));
            activity.mLoginBean.setNickname(json.getStr("nickname"));
            activity.mLoginBean.setPortrait(json.getStr("portrait"));

            // The username comes from the stored list entry rather than the reply. The same
            // applies to the password and mem_id saved below.
            SdkConstants.USERNAME = activity.accountList.get(activity.selectedIndex).getUsername();
            SdkConstants.NICKNAME = json.getStr("nickname");
            String newDateTime = Util.getUnixTime();

            // The reply's mem_id and a fresh Unix time string are passed to the activity.
            activity.updateUser(json.getStr("mem_id"), newDateTime);

            // Saving mem_id under the same key that SwitchItemClickListener compares against means
            // a later tap on this row no longer prompts.
            Util.saveString(activity, "username", SdkConstants.USERNAME);
            Util.saveString(activity, "password", activity.accountList.get(activity.selectedIndex).getPassword());
            Util.saveString(activity, "mem_id", activity.accountList.get(activity.selectedIndex).getMem_id());

            activity.accountAdapter.setSelection(activity.selectedIndex);

            activity.errorCode = ResultCodes.CODE_OK;
            activity.errorMsg = "欢迎您 " + SdkConstants.USERNAME + " ，祝您游戏愉快";
            Util.showGravityToast(activity, activity.errorMsg, Gravity.TOP, 0, 50);

            activity.finish();
        } catch (Exception e) {
            // Any exception while handling success clears the logged-in flag. It then reroutes
            // through onError with CODE_SWITCH_ACCOUNT_FAILED, so the user reaches the login
            // screen as on a server failure.
            e.printStackTrace();
            SdkConstants.isLoggedIn = false;
            onError(ResultCodes.CODE_SWITCH_ACCOUNT_FAILED, "登录失败");
        }
    }

}

/*
 * Handles the server reply to a verification-code request on the register screen. Errors and
 * failures show the message in a toast. Success shows a toast and starts a countdown that blocks
 * further sends until it ends.
 */
package com.evsavo.sdk.view;

import com.evsavo.sdk.callback.IHttpCallback;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.utils.Util;

class RegisterCodeCallback implements IHttpCallback {

    final FlyRegisterActivity activity;

    RegisterCodeCallback(FlyRegisterActivity activity) {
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
            Util.showToast(activity, "发送成功");

            // 60000 ms with a 1000 ms interval makes the button label count down once per second
            // for one minute. The new timer is stored in activity.smsTimer in place of any earlier
            // reference.
            activity.smsTimer = new SmsCountDownTimer(activity, 60000, 1000);
            activity.smsTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Receives the outcome of a pay plugin started from the web screen. Each outcome records a result
 * code and message on the activity and then finishes it. Cancel and success use fixed messages,
 * while failure keeps the plugin's msg. The detail and amount arguments are not read.
 */
package com.evsavo.sdk.view;

import com.evsavo.sdk.callback.IPayCallback;
import com.evsavo.sdk.utils.ResultCodes;

class WebPayCallback implements IPayCallback {

    final FlyWebActivity activity;

    WebPayCallback(FlyWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.payResultCode = ResultCodes.CODE_PAY_CANCELLED;
        activity.payResultMsg = "支付取消";
        activity.finish();
    }

    @Override
    public void onFail(int code, String msg, String detail, double amount) {
        activity.payResultCode = ResultCodes.CODE_PAY_FAILED;
        activity.payResultMsg = msg;
        activity.finish();
    }

    @Override
    public void onSuccess(String successMsg, double amount) {
        activity.payResultCode = ResultCodes.CODE_OK;
        activity.payResultMsg = "支付成功";
        activity.finish();
    }

}

/*
 * Receives the order status query for FlyH5PayActivity and stores the outcome in the activity's
 * resultCode and resultMsg. Each handler first closes the progress dialog. finish sits in a
 * finally block, so even a parsing exception still ends the page.
 */
package com.evsavo.sdk.view;

import com.evsavo.sdk.callback.IHttpCallback;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.utils.ResultCodes;
import com.evsavo.sdk.utils.Util;

class H5PayHttpCallback implements IHttpCallback {

    final FlyH5PayActivity activity;

    H5PayHttpCallback(FlyH5PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Json responseJson) {
        // 请求成功
        Util.closeProgressDialog();
        try {
            String status = responseJson.getStr("status");
            // Status 1 is unpaid and reported as cancelled, 2 as success, and 3 as failed. Any
            // other value leaves the previous result unchanged.
            if ("1".equals(status)) {
                // 1未支付
                activity.resultCode = ResultCodes.CODE_PAY_CANCELLED;
                activity.resultMsg = "支付取消";
            } else if ("2".equals(status)) {
                // 2已支付
                activity.resultCode = ResultCodes.CODE_OK;
                activity.resultMsg = "支付成功";
            } else if ("3".equals(status)) {
                // 3支付失败
                activity.resultCode = ResultCodes.CODE_PAY_FAILED;
                activity.resultMsg = "支付失败";
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            activity.finish();
        }
    }

    @Override
    public void onFail(Json responseJson) {
        // 请求失败
        Util.closeProgressDialog();
        try {
            // 返回112 支付失败，msg 返回服务器具体错误信息描述
            activity.resultCode = ResultCodes.CODE_PAY_FAILED;
            activity.resultMsg = responseJson.getStr("msg");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            activity.finish();
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // 请求网络异常
        Util.closeProgressDialog();
        try {
            // Network errors pass their own code and message through unchanged.
            activity.resultCode = errorCode;
            activity.resultMsg = errorMsg;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            activity.finish();
        }
    }
}

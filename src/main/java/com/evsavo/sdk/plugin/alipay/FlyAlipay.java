/*
 * Pays through the Alipay SDK. pay records the order, then AlipayTask runs the blocking SDK call
 * off the main thread and calls parseResult with its output, which turns the result status into
 * one IPayCallback call.
 */
package com.evsavo.sdk.plugin.alipay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evsavo.sdk.bean.PayBean;
import com.evsavo.sdk.callback.IPayCallback;
import com.evsavo.sdk.plugin.FlyPay;
import com.evsavo.sdk.utils.ResultCodes;

public class FlyAlipay extends FlyPay {
    Activity mActivity;
    private AsyncTask<String, Integer, String> asyncTask;
    private String orderId;
    private double amount;
    private IPayCallback mPayCallback = null;

    /**
     * Maps status 9000 to onSuccess, 8000 to a pending failure, 6001 to onCancel and anything
     * else, null included, to a plain failure; with no callback set, nothing is reported.
     */
    final void parseResult(String resultStr) {
        AlipayResult alipayResult = new AlipayResult(resultStr);
        alipayResult.parse();
        String resultStatus = alipayResult.getResultStatus();
        if (mPayCallback != null) {
            if (TextUtils.equals(resultStatus, "9000")) {
                mPayCallback.onSuccess(orderId, amount);
            } else if (TextUtils.equals(resultStatus, "8000")) {
                mPayCallback.onFail(ResultCodes.CODE_PAY_PENDING, "支付结果确认中", orderId, amount);
            } else if (TextUtils.equals(resultStatus, "6001")) {
                mPayCallback.onCancel();
            } else {
                mPayCallback.onFail(ResultCodes.CODE_PAY_FAILED, "支付失败", orderId, amount);
            }
        }
    }

    @Override
    public void pay(Activity activity, PayBean payBean, IPayCallback callback) {
        mActivity = activity;
        amount = payBean.getReal_amount();
        orderId = payBean.getOrder_id();
        // Each pay call overwrites these fields, so a result arriving after a newer pay is
        // reported with the newer order.
        mPayCallback = callback;
        asyncTask = new AlipayTask(this);
        asyncTask.execute(payBean.getToken());
    }

}

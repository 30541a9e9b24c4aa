/*
 * Stand-in for the ipaynow payment plug-in, which is not available here. It has only the members
 * that FlyNowpay calls. It takes no money: pay hands the receiver the result of a person who
 * cancels the payment (respCode 02), or a failure (respCode 03) when the plug-in was not
 * initialised with an activity or the order is empty.
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.text.TextUtils;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {

    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();

    private Activity activity;
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    public IpaynowPlugin init(Activity activity) {
        this.activity = activity;
        return this;
    }

    public IpaynowPlugin unCkeckEnvironment() {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String preSignStr) {
        ResponseParams result = new ResponseParams();
        if (activity == null || TextUtils.isEmpty(preSignStr)) {
            result.respCode = "03";
            result.errorCode = "PE001";
            result.respMsg = "支付参数错误";
        } else {
            result.respCode = "02";
            result.respMsg = "用户取消支付";
        }
        if (receiver != null) {
            receiver.onIpaynowTransResult(result);
        }
    }
}

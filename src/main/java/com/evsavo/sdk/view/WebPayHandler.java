/*
 * Starts a pay plugin when message 111 arrives. The no-argument Handler constructor binds to the
 * looper of the creating thread, so the message is handled there.
 */
package com.evsavo.sdk.view;

import android.os.Handler;
import android.os.Message;

import com.evsavo.sdk.utils.ResultCodes;
import com.evsavo.sdk.utils.Util;

class WebPayHandler extends Handler {

    final FlyWebActivity activity;

    WebPayHandler(FlyWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 111:
                // errorCode and payBean must be set before 111 is sent. On CODE_OK the paytype
                // picks a plugin from the activity's map. Both "heepay" and "heepayali" use the
                // "heepay" entry, and an unknown paytype starts nothing. Any other code only
                // toasts errorMsg.
                if (activity.errorCode == ResultCodes.CODE_OK) {
                    if ("alipay".equals(activity.payBean.getPaytype())) { // 支付宝
                        activity.startPayPlugin(activity.getPayPluginMap().get("alipay"));
                    } else if ("nowpay".equals(activity.payBean.getPaytype())) { // 现在支付
                        activity.startPayPlugin(activity.getPayPluginMap().get("nowpay"));
                    } else if ("heepay".equals(activity.payBean.getPaytype()) || "heepayali".equals(activity.payBean.getPaytype())) {
                        activity.startPayPlugin(activity.getPayPluginMap().get("heepay"));
                    }
                } else {
                    Util.showToast(activity, activity.errorMsg);
                }
                break;
            default:
                break;
        }
    }

}

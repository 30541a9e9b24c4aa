/*
 * Pays through the Ipaynow plugin, with this object registered as the receiver of its result. pay
 * stores the order, checks that WeChat is installed and starts the plugin with the token;
 * onIpaynowTransResult later turns the response code into one IPayCallback call.
 */
package com.evsavo.sdk.plugin.nowpay;

import android.app.Activity;

import com.evsavo.sdk.bean.PayBean;
import com.evsavo.sdk.callback.IPayCallback;
import com.evsavo.sdk.plugin.FlyPay;
import com.evsavo.sdk.utils.DeviceUtil;
import com.evsavo.sdk.utils.ResultCodes;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class FlyNowpay extends FlyPay implements ReceivePayResult {
    private Activity mActivity;
    private String orderId;
    private double amount;
    private IPayCallback mPayCallback = null;
    private IpaynowPlugin mIpaynowplugin = null;

    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        // Code "00" reports success, "02" a cancel, and any other code a failure carrying respMsg;
        // with no callback set, the result is dropped.
        String respCode = responseParams.respCode;
        String respMsg = responseParams.respMsg;

        if (mPayCallback != null) {
            if (respCode.equals("00")) {
                //支付成功时
                mPayCallback.onSuccess(orderId, amount);
            } else if (respCode.equals("02")) {
                //支付被取消
                mPayCallback.onCancel();
            } else {
                //支付过程中出现错误时
                mPayCallback.onFail(ResultCodes.CODE_PAY_FAILED, respMsg, orderId, amount);
            }
        }
    }

    @Override
    public void pay(Activity activity, PayBean payBean, IPayCallback callback) {
        mActivity = activity;
        amount = payBean.getReal_amount();
        orderId = payBean.getOrder_id();
        mPayCallback = callback;
        // Without WeChat only a toast is shown and the callback is never invoked.
        if (DeviceUtil.isPackageInstalled(mActivity, SdkConstants.WECHAT_APP_PACKAGE)) {
            mIpaynowplugin = IpaynowPlugin.getInstance().init(activity);
            mIpaynowplugin.unCkeckEnvironment();
            // The receiver is set before pay so the result has somewhere to go.
            mIpaynowplugin.setCallResultReceiver(this).pay(payBean.getToken());
        } else {
            Util.showToast(mActivity, "请安装微信客户端");
        }
    }
}

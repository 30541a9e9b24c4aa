/*
 * Opens a Heepay web payment in FlyH5PayActivity after checking that the app the chosen pay type
 * needs is installed. The token is used as the page URL and travels with the order id and amount
 * as intent extras; this class never calls the callback itself.
 */
package com.evsavo.sdk.plugin.heepay;

import android.app.Activity;
import android.content.Intent;

import com.evsavo.sdk.bean.PayBean;
import com.evsavo.sdk.callback.IPayCallback;
import com.evsavo.sdk.plugin.FlyPay;
import com.evsavo.sdk.utils.DeviceUtil;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;
import com.evsavo.sdk.view.FlyH5PayActivity;

public class FlyHeepay extends FlyPay {
    private String orderId;
    private double amount;
    /**
     * Static and public, so it is reachable without an instance; each pay call replaces it.
     */
    public static IPayCallback mPayCallback = null;
    private Activity mActivity;

    private void heepay_pay(String payUrl) {
        Intent intent = new Intent(mActivity, FlyH5PayActivity.class);
        intent.putExtra("payUrl", payUrl);
        intent.putExtra("order_id", orderId);
        intent.putExtra("amount", amount);
        mActivity.startActivity(intent);
    }

    @Override
    public void pay(Activity activity, PayBean payBean, IPayCallback callback) {
        mActivity = activity;
        amount = payBean.getReal_amount();
        orderId = payBean.getOrder_id();
        mPayCallback = callback;
        // "heepay" needs WeChat and "heepayali" needs Alipay; a missing app only shows a toast,
        // and any other pay type does nothing.
        if ("heepay".equals(payBean.getPaytype())) {
            if (DeviceUtil.isPackageInstalled(mActivity, SdkConstants.WECHAT_APP_PACKAGE)) {
                heepay_pay(payBean.getToken());
            } else {
                Util.showToast(mActivity, "请安装微信客户端");
            }
        } else if ("heepayali".equals(payBean.getPaytype())) {
            if (DeviceUtil.isPackageInstalled(mActivity, SdkConstants.ALIPAY_APP_PACKAGE)) {
                heepay_pay(payBean.getToken());
            } else {
                Util.showToast(mActivity, "请安装支付宝客户端");
            }
        }
    }
}

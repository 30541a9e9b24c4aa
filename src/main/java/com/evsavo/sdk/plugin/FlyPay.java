/*
 * Base type for payment channels: pay takes an activity, order details and a result callback.
 */
package com.evsavo.sdk.plugin;

import android.app.Activity;

import com.evsavo.sdk.bean.PayBean;
import com.evsavo.sdk.callback.IPayCallback;

public abstract class FlyPay {
    public abstract void pay(Activity activity, PayBean payBean, IPayCallback callback);

}

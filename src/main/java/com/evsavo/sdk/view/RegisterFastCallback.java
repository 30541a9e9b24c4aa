/*
 * Fills the quick-register screen with an account issued by the server. On success it builds a
 * RegisterFastBean from the reply, copies the username and password into the global SdkConstants
 * fields, and shows them in the account text and the password field. Errors and failures only show
 * a toast. None of these methods catch exceptions, so a throw reaches whatever invoked the
 * callback.
 */
package com.evsavo.sdk.view;

import com.evsavo.sdk.bean.RegisterFastBean;
import com.evsavo.sdk.callback.IHttpCallback;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;

class RegisterFastCallback implements IHttpCallback {

    final FlyRegisterFastActivity activity;

    RegisterFastCallback(FlyRegisterFastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int error_code, String error_msg) {
        Util.showToast(activity, error_msg);
    }

    @Override
    public void onFail(Json json) {
        Util.showToast(activity, json.getStr("msg"));
    }

    @Override
    public void onSuccess(Json json) {
        activity.registerFastBean = new RegisterFastBean();
        activity.registerFastBean.setUsername(json.getStr("username"));
        activity.registerFastBean.setPassword(json.getStr("password"));
        activity.registerFastBean.setAgentgame(json.getStr("agentgame"));
        // The globals take the reply values before the checks below. If the username or password
        // comes back empty, SdkConstants still holds that value while the matching view keeps its
        // old text.
        SdkConstants.USERNAME = json.getStr("username");
        SdkConstants.PASSWORD = json.getStr("password");

        if (!Util.isNull(SdkConstants.USERNAME)) {
            activity.fastAccountText.setText(activity.registerFastBean.getUsername());
        }
        if (!Util.isNull(SdkConstants.PASSWORD)) {
            activity.fastPasswordEdit.setText(activity.registerFastBean.getPassword());
        }
    }

}

/*
 * Builds the SDK's server endpoint strings once, at class initialization, from a base obtained
 * through NativeUtil.getRequestURL(2), so first access also loads the native library. Each
 * endpoint appends a fixed path to apiBase or webBase: with base B, loginUrl is B +
 * "/api/v7/user/login" and userAgreementUrl is B + "/api/v7/web/user/xieyi".
 */
package com.evsavo.sdk.http;

import com.evsavo.sdk.jni.NativeUtil;

public class ApiEndpoints {
    public static final String URL = NativeUtil.getRequestURL(2);

    public static final String apiBase = URL + "/api/v7";
    public static final String startupUrl = apiBase + "/system/startup";
    public static final String sendSmsUrl = apiBase + "/sms/send";
    public static final String registerMobileUrl = apiBase + "/user/registermobile";
    public static final String registerUrl = apiBase + "/user/register";
    public static final String registerOneUrl = apiBase + "/user/registerone";
    public static final String loginUrl = apiBase + "/user/login";
    public static final String upRoleInfoUrl = apiBase + "/user/uproleinfo";
    public static final String logoutUrl = apiBase + "/user/logout";
    public static final String sdkPayUrl = apiBase + "/pay/sdkpay";
    public static final String queryOrderUrl = apiBase + "/pay/queryorder";
    /**
     * Page endpoints nest one level deeper, under apiBase + "/web".
     */
    public static final String webBase = apiBase + "/web";
    public static final String userIndexUrl = webBase + "/user/index";
    public static final String identifyIndexUrl = webBase + "/indentify/index";


    public static final String forgetPwdUrl = webBase + "/forgetpwd/index";
    public static final String userAgreementUrl = webBase + "/user/xieyi";
}

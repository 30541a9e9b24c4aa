/*
 * Shows a web page chosen by the caller's intent extras and reports its outcome to the SDK
 * callbacks when closed. onCreate reads title, web_url, params, authKey and type. It then loads
 * web_url?params in a WebView with JavaScript on, DOM storage on and no cache, exposing
 * WebJsBridge to the page as huosdk. handlePayResult decrypts and RSA-checks an order payload into
 * payBean and signals WebPayHandler with message 111, and startPayPlugin runs a FlyPay class
 * loaded by name. onDestroy reads payResultCode or needExitCallback to call EvsaVo.mPayCallback
 * for pay pages or mFloatCallback for userCenter pages.
 */
package com.evsavo.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsavo.sdk.EvsaVo;
import com.evsavo.sdk.bean.PayBean;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.plugin.FlyPay;
import com.evsavo.sdk.utils.ApiRequest;
import com.evsavo.sdk.utils.FlyMResource;
import com.evsavo.sdk.utils.ResultCodes;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;
import com.evsavo.sdk.utils.encrypt.RSAUtils;

import java.util.HashMap;

public class FlyWebActivity extends Activity implements View.OnClickListener {

    private WebView webView;
    private WebSettings webSettings;

    /**
     * Outcome of the last handlePayResult call, written before message 111 is sent.
     */
    String errorMsg;
    int errorCode;

    ProgressBar progressBar;
    private String webUrl;
    private String params;
    private String fullUrl;
    private ImageView closeButton;
    private String authKey;
    private String type;

    /**
     * Stays null until an order passes signature checking in handlePayResult.
     */
    PayBean payBean = null;

    /**
     * Defaults to cancelled, so closing the page without a payment result reports onCancel.
     */
    int payResultCode = ResultCodes.CODE_PAY_CANCELLED;
    String payResultMsg = "支付取消";

    /**
     * Read only for userCenter pages. When true, onDestroy calls the float callback's onExit.
     */
    boolean needExitCallback = false;

    /**
     * Handler bound to this activity, to which handlePayResult sends message 111.
     */
    private Handler mHandler = new WebPayHandler(this);

    private LinearLayout titleBackLayout;
    TextView titleText;
    private String pageTitle;

    private void initTitleBar() {
        titleBackLayout = (LinearLayout) findViewById(FlyMResource.id("fly_layout_title_back"));
        titleText = (TextView) findViewById(FlyMResource.id("fly_tv_title"));
        closeButton = (ImageView) findViewById(FlyMResource.id("fly_img_title_close"));

        closeButton.setVisibility(View.VISIBLE);
        // 重新设置标题题目
        titleText.setText(pageTitle);
        titleBackLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Builds a new map on each call, from pay type key to a plugin class name that startPayPlugin
     * can load.
     */
    final HashMap<String, String> getPayPluginMap() {
        HashMap<String, String> pluginMap = new HashMap<>();
        pluginMap.put("alipay", SdkConstants.ALIPAY_PLUGIN_CLASS);
        pluginMap.put("nowpay", SdkConstants.NOWPAY_PLUGIN_CLASS);
        pluginMap.put("heepay", SdkConstants.HEEPAY_PLUGIN_CLASS);
        return pluginMap;
    }

    /**
     * Applies the settings and registers the huosdk bridge before loadUrl, so the first page
     * already runs with them.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        // 获取WebSetting对象
        webSettings = webView.getSettings();
        // 不使用缓存，只从网络加载数据
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置默认编码 utf-8，避免中文乱码
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 不支持缩放
        webSettings.setSupportZoom(false);
        // 去掉缩放按钮
        webSettings.setBuiltInZoomControls(false);
        // 关闭密码保存
        webSettings.setSavePassword(false);
        // 关闭表单数据保存
        webSettings.setSaveFormData(false);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // 当HTML中存在window.open时，多页面通过此属性的设置来实现
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置webView排版算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // DOM存储 开启localStorage
        webSettings.setDomStorageEnabled(true);
        // 设置js可用
        webSettings.setJavaScriptEnabled(true);

        // 添加JS通道
        webView.addJavascriptInterface(new WebJsBridge(this), "huosdk");
        // WebView加载请求的URL
        webView.loadUrl(fullUrl);
    }

    /**
     * Installs WebProgressClient for progress and WebViewClientImpl for navigation. initView calls
     * this right after initWebView.
     */
    private void setWebClients() {
        webView.setWebChromeClient(new WebProgressClient(this));
        webView.setWebViewClient(new WebViewClientImpl(this));
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(FlyMResource.id("fly_webView_progressBar"));
        // Both progress bars start hidden.
        progressBar.setVisibility(View.GONE);

        ProgressBar payProgressBar = (ProgressBar) findViewById(FlyMResource.id("fly_webView_pay_progressBar"));
        payProgressBar.setVisibility(View.GONE);

        webView = (WebView) findViewById(FlyMResource.id("fly_webView"));
        initWebView();
        setWebClients();
    }

    /**
     * Does nothing for a null or empty payload. Otherwise it decrypts with authKey, reads
     * responcedata and sign, and verifies the signature over the bytes of responcedata exactly as
     * received. Success, a bad signature and a parse failure each set errorCode and errorMsg, then
     * send message 111 once.
     */
    final void handlePayResult(String payData) {
        if (!Util.isNull(payData)) {
            try {
                String responseText = ApiRequest.decrypt(payData, authKey);
                Json responseJson = Json.parse(responseText);

                String responseData = responseJson.getStr("responcedata");
                Json dataJson = Json.parse(responseData);

                String sign = responseJson.getStr("sign");
                // 服务器发送报文和RSA签名
                // 源字符串
                byte[] srcBuf = Util.stringToBytes(responseData);
                // Verification uses the public key held in SdkConstants, and payBean is built only
                // after it passes.
                boolean verifyStatus = RSAUtils.verify(srcBuf, SdkConstants.RSA_PUBLIC_KEY, sign);

                // 验签
                if (verifyStatus) {
                    // 下单成功
                    payBean = new PayBean();
                    payBean.setPaytype(dataJson.getStr("paytype"));
                    payBean.setOrder_id(dataJson.getStr("order_id"));
                    payBean.setReal_amount(dataJson.getDouble("real_amount"));
                    payBean.setToken(dataJson.getStr("token"));
                    payBean.setStatus(dataJson.getInt("status"));

                    errorCode = ResultCodes.CODE_OK;
                    errorMsg = "下单成功";
                    // The result fields are written before the message goes out, so the handler
                    // reads the current outcome.
                    mHandler.sendEmptyMessage(111);

                } else {
                    errorCode = ResultCodes.CODE_ERROR_VERIFY;
                    errorMsg = "验签失败";
                    mHandler.sendEmptyMessage(111);
                }

            } catch (Exception e) {
                // Any failure in decrypting, parsing or verifying lands here and is reported as a
                // parse error.
                errorCode = ResultCodes.CODE_ERROR_PARSE;
                errorMsg = "解析失败";
                mHandler.sendEmptyMessage(111);
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the class by name, creates it with its no-argument constructor, and passes payBean
     * along with a WebPayCallback. Any failure is reported as CODE_PAY_FAILED through the same
     * callback type. payBean must already be set, since both paths read it.
     */
    final void startPayPlugin(String className) {
        try {
            @SuppressWarnings("unchecked")
            Class<FlyPay> pay = (Class<FlyPay>) Class.forName(className);
            FlyPay plugin = pay.newInstance();
            plugin.pay(this, payBean, new WebPayCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
            new WebPayCallback(this).onFail(ResultCodes.CODE_PAY_FAILED, "支付失败", payBean.getOrder_id(), payBean.getReal_amount());
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlyMResource.initInstance(this);
        setContentView(FlyMResource.layout("fly_sdk_web"));

        // 持有Intent的引用
        Intent intent = getIntent();

        // 标题页面
        pageTitle = intent.getStringExtra("title");
        // 网络页面
        webUrl = intent.getStringExtra("web_url");
        // 网页参数 Query String
        params = intent.getStringExtra("params");
        // 支付RSA解密 验签
        authKey = intent.getStringExtra("authKey");
        // type ： pay userCenter
        type = intent.getStringExtra("type");

        // For web_url /pay/index and params a=1&b=2, this gives /pay/index?a=1&b=2.
        fullUrl = webUrl + "?" + params;

        // The title bar is set up first, then initView builds the WebView and loads the page.
        initTitleBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With no type extra, no callback is made.
        if (!Util.isNull(type)) {
            // 支付回调
            if ("pay".equals(type)) {
                if (null != EvsaVo.mPayCallback) {
                    // 支付成功
                    if (payResultCode == ResultCodes.CODE_OK) {
                        Util.showToast(FlyWebActivity.this, "支付成功");
                        EvsaVo.mPayCallback.onSuccess(payBean.getOrder_id(), payBean.getReal_amount());
                    }
                    // 支付失败
                    else if (payResultCode == ResultCodes.CODE_PAY_FAILED) {
                        Util.showToast(FlyWebActivity.this, payResultMsg);
                        EvsaVo.mPayCallback.onFail(ResultCodes.CODE_PAY_FAILED, payResultMsg, payBean.getOrder_id(), payBean.getReal_amount());
                    }
                    // 支付取消
                    else if (payResultCode == ResultCodes.CODE_PAY_CANCELLED) {
                        Util.showToast(FlyWebActivity.this, "支付取消");
                        EvsaVo.mPayCallback.onCancel();
                    }

                }

            } else if ("userCenter".equals(type)) {
                // Needs both needExitCallback set to true and a registered float callback.
                if (needExitCallback && null != EvsaVo.mFloatCallback) {
                    EvsaVo.mFloatCallback.onExit();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == FlyMResource.id("fly_layout_title_back")) {
            // The title back button steps back through page history and closes the activity only
            // from the first page.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else if (v.getId() == FlyMResource.id("fly_img_title_close")) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 当用户按下返回键且webView可以回退时
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // 执行后退操作
            webView.goBack();// 返回上一层
            return true;
        } else {
            // Other keys, and back on the first page, get the default Activity handling.
            return super.onKeyDown(keyCode, event);
        }
    }


}

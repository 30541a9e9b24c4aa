/*
 * Runs a checkout page in a WebView and reports the payment outcome to FlyHeepay.mPayCallback.
 * onCreate reads the URL, order id and amount from the launching intent before initView, because
 * setupWebSettings loads payUrl right away. Page and chrome events go to H5PayWebViewClient and
 * H5PayChromeClient, which both get this activity. While waitingForResult is set, onResume
 * schedules H5PayPollTask after a short delay, and queryOrder asks the server for the order's
 * state through H5PayHttpCallback. resultCode and resultMsg hold the outcome until onDestroy turns
 * them into a success, cancel or fail callback.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evsavo.sdk.http.ApiEndpoints;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.plugin.heepay.FlyHeepay;
import com.evsavo.sdk.utils.ApiRequest;
import com.evsavo.sdk.utils.DeviceUtil;
import com.evsavo.sdk.utils.FlyMResource;
import com.evsavo.sdk.utils.ResultCodes;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;

import java.util.HashMap;

public class FlyH5PayActivity extends Activity {
	private WebView webView;
	private String payUrl;
	private RelativeLayout titleLayout;
	private ProgressBar loadProgressBar;
	private ProgressBar payProgressBar;
	private WebSettings webSettings;
	private String orderId; // 服务器端订单ID
	private double amount; // 订单金额

	/**
	 * Starts as cancelled, so closing the page with no later update reports onCancel from
	 * onDestroy; package-private, so classes in this package can write it.
	 */
	int resultCode = ResultCodes.CODE_PAY_CANCELLED;
	String resultMsg = "支付取消";
	String payType;
	boolean waitingForResult = false; // 是否等待客户端结果返回
	/**
	 * Counts resumes only while waitingForResult is true. For "weixin" every such resume polls;
	 * for "alipay" only the second one does. Resumes 1, 3 and 4 skip, because the test is == 2.
	 */
	private int resumeCount = 0; // onResume()被调用的次数，支付宝支付在第二次返回时才查单

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void setupWebSettings() {

		webSettings = webView.getSettings();
		// 缓存相关设置
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		webSettings.setDefaultTextEncodingName("UTF-8");
		// 缩放相关设置
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		// 密码不自动保存
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		// 页面加载完成自适应屏幕大小
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		webSettings.setDomStorageEnabled(true);// 本地存储
		webSettings.setJavaScriptEnabled(true); // 支持JS
		webView.loadUrl(payUrl);// 支付
	}

	private void setupWebClients() {
		webView.setWebChromeClient(new H5PayChromeClient(this));
		webView.setWebViewClient(new H5PayWebViewClient(this));
	}

	/**
	 * Builds the query from getOrderParam, nests the device parameters under "device", and posts
	 * it to queryOrderUrl; H5PayHttpCallback handles the reply.
	 */
	final void queryOrder() {

		Json jsonObject = Util.mapToJson(getOrderParam());
		// 添加设备信息
		jsonObject.put("device", Util.mapToJson(ApiRequest.getDeviceParams(this)));

		ApiRequest.sendRequest(this, ApiEndpoints.queryOrderUrl, jsonObject, "正在查询订单...", false,
				new H5PayHttpCallback(this));
	}

	/**
	 * 服务器端查单请求参数
	 * 
	 * @return 参数数组
	 */
	private HashMap<String, String> getOrderParam() {
		// Starts from the shared init parameters and adds the order fields, so the query carries
		// the same base keys as other SDK requests.
		HashMap<String, String> paramMap = ApiRequest.getInitParams(this);
		paramMap.put("order_id", orderId);
		paramMap.put("user_token", SdkConstants.userToken);
		paramMap.put("packagename", DeviceUtil.getPackageName(this));
		paramMap.put("agentgame", SdkConstants.agentGame);
		paramMap.put("timestamp", Util.getUnixTime());
		return paramMap;
	}

	private void initView() {

		titleLayout = (RelativeLayout) findViewById(FlyMResource.id("fly_layout_web_title"));
		titleLayout.setVisibility(View.GONE);
		loadProgressBar = (ProgressBar) findViewById(FlyMResource.id("fly_webView_progressBar"));
		loadProgressBar.setVisibility(View.GONE);
		payProgressBar = (ProgressBar) findViewById(FlyMResource.id("fly_webView_pay_progressBar"));
		payProgressBar.setVisibility(View.GONE); // 初始不显示loading
		webView = (WebView) findViewById(FlyMResource.id("fly_webView"));
		webView.setVisibility(View.GONE); // 初始隐藏webView
		// The dialog stays up while the page loads, since the WebView and both progress bars start
		// hidden.
		Util.showProgressDialog(this, "正在支付...");
		setupWebSettings();
		setupWebClients();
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

		Intent intent = getIntent();
		payUrl = intent.getStringExtra("payUrl");
		orderId = intent.getStringExtra("order_id");
		// Falls back to 0.00 when the launcher passed no amount; this value is handed back in
		// onSuccess and onFail.
		amount = intent.getDoubleExtra("amount", 0.00);

		initView();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Maps the stored outcome to a callback: CODE_OK gives onSuccess, the cancelled code gives
		// onCancel, and any other code gives onFail with resultMsg.
		if (FlyHeepay.mPayCallback != null) { // 已设置支付回调，则返回支付结果
			if (resultCode == ResultCodes.CODE_OK) {
				FlyHeepay.mPayCallback.onSuccess(orderId, amount);
			} else if (resultCode == ResultCodes.CODE_PAY_CANCELLED) {
				FlyHeepay.mPayCallback.onCancel();
			} else {
				FlyHeepay.mPayCallback.onFail(resultCode, resultMsg, orderId, amount);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first steps through the page history; only when no history is left does the default
		// handling close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (waitingForResult) {
			resumeCount++;
			if (payType.equals("weixin") || (payType.equals("alipay") && resumeCount == 2)) {
				Util.showProgressDialog(this, "正在查询订单...");
				// Waits 3000 ms on the main thread before polling, so the server has time to
				// record the payment after the user returns.
				new Handler().postDelayed(new H5PayPollTask(this), 3000);
			}
		}
	}
}

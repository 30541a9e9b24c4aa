/*
 * Builds encrypted API requests, runs them on a background task and routes the outcome back to the
 * caller through static shared state. getKey builds a one-time key from the client id, a timestamp
 * and a random nonce, RSA-encrypts it, and derives the symmetric authKey from the nonce.
 * encodeParams encrypts the JSON body with that authKey, and sendRequest posts the result through
 * ApiResponseHandler, which decrypts the reply with the same authKey. Results and errors are
 * written to static fields and delivered through mHandler, so only one caller's callback is held
 * at any time.
 */
package com.evsavo.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.evsavo.sdk.callback.IHttpCallback;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.utils.encrypt.AuthCodeUtil;
import com.evsavo.sdk.utils.encrypt.RSAUtils;
import com.evsavo.sdk.view.FlyWebActivity;

import java.security.SecureRandom;
import java.util.HashMap;

public class ApiRequest {

	/**
	 * errorCode, errorMessage and result are written just before a message is posted to mHandler,
	 * and CallbackHandler reads them when that message runs.
	 */
	static int errorCode;
	static String errorMessage;
	private static String RANDOM_CHARS  = "abcdefghijklmnopqrstuvwxyz1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	public static IHttpCallback callback = null;
	static Json result = null;
	/**
	 * Created when the class loads; a Handler built with no arguments binds to the looper of the
	 * thread that loads the class, so every callback runs on that thread.
	 */
	static Handler mHandler = new CallbackHandler();

	/**
	 * 获取key
	 */
	public static String getKey() {
		// Example: clientId "1001" and seconds value 1234 give "1001_1234_<nonce>" before RSA
		// encryption; the same nonce, placed after authKeyPrefix, becomes the symmetric key.
		String nonce = randomString(16);
		String authKey = null;
		String encrypted = null;
		long seconds = System.currentTimeMillis() / 1000;
		StringBuffer keyBuf = new StringBuffer(SdkConstants.clientId).append("_")
				.append(seconds).append("_").append(nonce);
		String plainKey = keyBuf.toString();
		try {
			byte[] encodedData = RSAUtils.encryptByPublicKey(
					Util.stringToBytes(plainKey), SdkConstants.RSA_PUBLIC_KEY);
			encrypted = new String(encodedData, "utf-8");
			StringBuffer buf = new StringBuffer(SdkConstants.authKeyPrefix).append(nonce);
			authKey = buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The two results are joined with "####"; encodeParams splits on that marker and takes
		// index 0 as the encrypted key and index 1 as the authKey.
		return encrypted + "####" + authKey;
	}

	/**
	 * 发送请求
	 */
	public static void sendRequest(Activity activity, final String url,
			Json param, String progressMsg, boolean isShowProgress,
			IHttpCallback callback) {
		// The callback is stored first so that the offline branch below, which posts at once,
		// still reaches this caller.
		ApiRequest.callback = callback;
		if (Util.isNetworkAvailable(activity)) {
			if (isShowProgress) {
				Util.showProgressDialog(activity, progressMsg);
			}
			String data = encodeParams(param);
			// encodeParams returns "authKey####urlParams". Index 1 is therefore the form body that
			// is sent, and index 0 is the authKey that ApiResponseHandler needs to decrypt the
			// reply.
			String content = data.split("####")[1];
			String encryptKey = data.split("####")[0];
			byte[] postData = Util.stringToBytes(content);
			Util.addTask(new ApiResponseHandler(url, isShowProgress, encryptKey)
					.setPostMethod().setPostData(postData));
		} else {
			errorCode = ResultCodes.CODE_ERROR_NETWORK;
			errorMessage = ResultCodes.MSG_NETWORK_ERROR;
			// ERROR makes CallbackHandler call onError with the code and message set just above.
			mHandler.sendEmptyMessage(SdkConstants.ERROR);
		}
	}

	/**
	 * 加密参数
	 */
	public static String encodeParams(Json json) {
		String keys = getKey();
		String key = keys.split("####")[0];
		String authKey = keys.split("####")[1];
		String data = encrypt(json.asObject().toString(), authKey);
		HashMap<String, String> params = new HashMap<String, String>();
		// Each '+' is replaced with %2B so that form decoding does not read it as a space; all
		// other escaping is left to Util.getUrlParams.
		params.put("key", key.replace("+", "%2B"));
		params.put("data", data.replace("+", "%2B"));
		StringBuffer buf = new StringBuffer(authKey).append("####").append(
				Util.getUrlParams(params, SdkConstants.PREFIX_NONE));
		return buf.toString();
	}

	/**
	 * 加密
	 */
	public static String encrypt(String content, String authKey) {
		return AuthCodeUtil.authcodeEncode(content, authKey);
	}

	/**
	 * 解密
	 */
	public static String decrypt(String content, String authKey) {
		return AuthCodeUtil.authcodeDecode(content, authKey);
	}

	/**
	 * 生成随机串
	 */
	public static String randomString(int length) {
		// Each character is drawn independently with SecureRandom from the 62-character alphabet.
		// A length of 16 gives 62^16 possible nonces, and a length of 0 returns "".
		int len = RANDOM_CHARS.length();
		SecureRandom random = new SecureRandom();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < length; i++) {
			buf.append(RANDOM_CHARS.charAt(random.nextInt(len)));
		}
		return buf.toString();
	}

	public static HashMap<String, String> getInitParams(Activity activity) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", SdkConstants.appId);
		params.put("client_id", SdkConstants.clientId);
		params.put("from", "3");
		// getImei may start a permission request, and it returns a fixed fallback id while the
		// permission is not granted.
		params.put("device_id", DeviceUtil.getImei(activity));
		params.put("userua", DeviceUtil.getUserAgent());
		params.put("open_cnt", SdkConstants.DEFAULT_FLAG_VALUE);
		return params;
	}
	
	public static HashMap<String, String> getDeviceParams(Activity activity) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_id", DeviceUtil.getImei(activity));
		params.put("userua", DeviceUtil.getUserAgent());
		params.put("deviceinfo", getDeviceInfo(activity));
		params.put("idfv", "");
		params.put("idfa", "");
		params.put("mac", DeviceUtil.getMacAddress(activity));
		params.put("local_ip", DeviceUtil.getIpAddress(activity));
		params.put("ipaddrid", "0");
		return params;
	}

	public static HashMap<String, String> getVerifyParams(Activity activity) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", SdkConstants.appId);
		params.put("client_id", SdkConstants.clientId);
		params.put("user_token", SdkConstants.userToken);
		params.put("packagename", DeviceUtil.getPackageName(activity));
		params.put("from", "1");
		params.put("agentgame", SdkConstants.agentGame);
		params.put("timestamp", Util.getUnixTime());
		return params;
	}

	/**
	 * Joins six fields with "||" in this fixed order: phone number, OS release, MAC, device id,
	 * URL-encoded model and operator. A null field appears as the text "null".
	 */
	public static String getDeviceInfo(Activity activity) {
		StringBuffer buf = new StringBuffer();
		buf.append(DeviceUtil.getPhoneNumber(activity)).append("||");
		buf.append(DeviceUtil.getSystemVersion()).append("||");
		buf.append(DeviceUtil.getMacAddress(activity)).append("||");
		buf.append(DeviceUtil.getImei(activity)).append("||");
		buf.append(DeviceUtil.getModel()).append("||");
		buf.append(DeviceUtil.getOperatorName(activity));
		return buf.toString();
	}
	
	public static HashMap<String, String> getRoleParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("role_type", SdkConstants.roleType);
		map.put("server_id", SdkConstants.serverId);
		map.put("server_name", SdkConstants.serverName);
		map.put("role_id", SdkConstants.roleId);
		map.put("role_name", SdkConstants.roleName);
		map.put("party_name", SdkConstants.partyName);
		map.put("role_level", SdkConstants.roleLevel);
		map.put("role_vip", SdkConstants.roleVip);
		map.put("role_balence", "" + SdkConstants.roleBalence);
		map.put("rolelevel_ctime", SdkConstants.roleLevelCtime);
		map.put("rolelevel_mtime", SdkConstants.roleLevelMtime);
		return map;
	}

	/**
	 * Starts FlyWebActivity with title, URL, params, authKey and type as string extras; the
	 * receiving screen must read the extras under these same key names.
	 */
	public static void startWebActivity(Activity activity, String title,
			String url, String param, String authKey, String type) {
		Intent intent = new Intent(activity, FlyWebActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("web_url", url);
		intent.putExtra("params", param);
		intent.putExtra("authKey", authKey);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

}

/*
 * Processes the reply to one encrypted request. It closes the progress dialog if one was shown,
 * then sorts the outcome into success, server-side failure or local error. It sets ApiRequest's
 * shared fields and then posts SUCCESS, FAIL or ERROR to ApiRequest.mHandler.
 */
package com.evsavo.sdk.utils;

import com.evsavo.sdk.http.HttpRequestTask;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.utils.encrypt.RSAUtils;

final class ApiResponseHandler extends HttpRequestTask {

	final boolean showProgress;
	/**
	 * This is the authKey from ApiRequest.encodeParams; it is the key used to decrypt the server's
	 * "data" field.
	 */
	final String encryptKey;

	ApiResponseHandler(String url, boolean showProgress, String encryptKey) {
		super(url);
		this.showProgress = showProgress;
		this.encryptKey = encryptKey;
	}

	@Override
	protected void onFailure(int statusCode, String content) {
		if (showProgress) {
			Util.closeProgressDialog();
		}
		ApiRequest.errorCode = ResultCodes.CODE_ERROR_REQUEST;
		ApiRequest.errorMessage = ResultCodes.MSG_REQUEST_FAILED;
		ApiRequest.mHandler.sendEmptyMessage(SdkConstants.ERROR);
	}

	@Override
	protected void onSuccess(byte[] responseBytes) {
		if (showProgress) {
			Util.closeProgressDialog();
		}
		try {
			String content = Util.bytesToString(responseBytes);
			Json json = Json.parse(content);
			// Only code 200 goes on to decryption; any other code passes the whole parsed reply to
			// onFail through message FAIL.
			if (json.getInt("code") == ResultCodes.CODE_OK) {
				String data = json.getStr("data");
				if (!Util.isNull(data)) {
					String decryptStr = ApiRequest.decrypt(data,
							encryptKey);
					Json decryptJson = Json.parse(decryptStr);
					String responcedata = decryptJson.getStr("responcedata");
					// Parsing responcedata before the signature check makes malformed inner JSON
					// end in the parse-error branch.
					Json validJson = Json.parse(responcedata);
					String sign = decryptJson.getStr("sign");
					// The signature is checked over the raw responcedata string, not over the
					// re-parsed JSON, so its bytes must match exactly what the server signed.
					if (RSAUtils.verify(Util.stringToBytes(responcedata),
							SdkConstants.RSA_PUBLIC_KEY, sign)) {
						ApiRequest.result = validJson;
						ApiRequest.mHandler.sendEmptyMessage(SdkConstants.SUCCESS);
					} else {
						ApiRequest.errorCode = ResultCodes.CODE_ERROR_VERIFY;
						ApiRequest.errorMessage = ResultCodes.MSG_VERIFY_FAILED;
						ApiRequest.mHandler.sendEmptyMessage(SdkConstants.ERROR);
					}
				} else {
					// An empty "data" field still counts as success and delivers a null result.
					ApiRequest.result = null;
					ApiRequest.mHandler.sendEmptyMessage(SdkConstants.SUCCESS);
				}
			} else {
				ApiRequest.result = json;
				ApiRequest.mHandler.sendEmptyMessage(SdkConstants.FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ApiRequest.errorCode = ResultCodes.CODE_ERROR_PARSE;
			ApiRequest.errorMessage = ResultCodes.MSG_PARSE_FAILED;
			ApiRequest.mHandler.sendEmptyMessage(SdkConstants.ERROR);
		}
	}

}

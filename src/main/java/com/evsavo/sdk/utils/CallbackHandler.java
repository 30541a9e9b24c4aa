/*
 * Runs on mHandler's thread and turns message codes into callback calls: SUCCESS calls onSuccess
 * with the result, FAIL calls onFail with the server reply, and ERROR calls onError with the
 * stored code and message.
 */
package com.evsavo.sdk.utils;

import android.os.Handler;
import android.os.Message;

final class CallbackHandler extends Handler {
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SdkConstants.SUCCESS:
			ApiRequest.callback.onSuccess(ApiRequest.result);
			break;
		case SdkConstants.FAIL:
			ApiRequest.callback.onFail(ApiRequest.result);
			break;
		case SdkConstants.ERROR:
			ApiRequest.callback.onError(ApiRequest.errorCode,
					ApiRequest.errorMessage);
			break;
		default:
			break;
		}
	}
}

/*
 * Runs on mHandler's thread and turns message codes into callback calls: 0 calls onSuccess with
 * the result, -1 calls onFail with the server reply, and -2 calls onError with the stored code and
 * message.
 */
package com.evsavo.sdk.utils;

import android.os.Handler;
import android.os.Message;

final class CallbackHandler extends Handler {
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			ApiRequest.callback.onSuccess(ApiRequest.result);
			break;
		case -1:
			ApiRequest.callback.onFail(ApiRequest.result);
			break;
		case -2:
			ApiRequest.callback.onError(ApiRequest.errorCode,
					ApiRequest.errorMessage);
			break;
		default:
			break;
		}
	}
}

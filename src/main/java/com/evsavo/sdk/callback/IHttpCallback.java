/*
 * Splits an HTTP result three ways: a Json success, a Json failure, or an error code with message.
 */
package com.evsavo.sdk.callback;

import com.evsavo.sdk.http.Json;

public interface IHttpCallback {

	void onSuccess(Json json);
	void onFail(Json json);
	void onError(int errCode, String errMsg);
}

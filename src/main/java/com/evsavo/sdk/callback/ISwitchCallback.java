/*
 * Account switch result: success carries platform, memid and username; there are also fail, cancel
 * and exit paths.
 */
package com.evsavo.sdk.callback;

public interface ISwitchCallback {

	public void onSuccess(String platform, String memid, String username);

	public void onFail(int code, String msg);

	public void onCancel();

	public void onExit();
}

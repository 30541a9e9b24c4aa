/*
 * Handles the logout confirmation dialog. Cancel closes it and reports onCancel. Confirm closes it
 * and sends the logout request through the EvsaVo it was created with.
 */
package com.evsavo.sdk;

import com.evsavo.sdk.callback.IAlertCallback;
import com.evsavo.sdk.utils.Util;

class LogoutAlertCallback implements IAlertCallback {
	final EvsaVo evsaVo;

	LogoutAlertCallback(EvsaVo evsaVo) {
		this.evsaVo = evsaVo;
	}

	public void onCancel() {
		Util.closeAlertDialog();
		if (EvsaVo.mLogoutCallback != null) {
			EvsaVo.mLogoutCallback.onCancel();
		}
	}

	public void onSuccess() {
		Util.closeAlertDialog();
		evsaVo.logoutReq();
	}
}

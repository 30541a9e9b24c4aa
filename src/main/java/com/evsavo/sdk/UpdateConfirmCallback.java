/*
 * Second prompt, shown on non-Wi-Fi networks: confirming closes the dialog and starts the update
 * service without checking the network again, and cancelling only closes it.
 */
package com.evsavo.sdk;

import com.evsavo.sdk.callback.IAlertCallback;
import com.evsavo.sdk.utils.Util;

class UpdateConfirmCallback implements IAlertCallback {
	final UpdateCheckCallback parent;
	
	UpdateConfirmCallback(UpdateCheckCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onCancel() {
		Util.closeAlertDialog();
	}

	@Override
	public void onSuccess() {
		Util.closeAlertDialog();
		EvsaVo.startUpdateService();
	}
}

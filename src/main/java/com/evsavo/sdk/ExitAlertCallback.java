/*
 * Handles the exit confirmation dialog. Cancel closes it and reports onCancel. Confirm closes it,
 * stops any update service started by startUpdateService, and reports onSuccess to the listener
 * stored by exitGame.
 */
package com.evsavo.sdk;

import com.evsavo.sdk.callback.IAlertCallback;
import com.evsavo.sdk.utils.Util;

class ExitAlertCallback implements IAlertCallback {

	ExitAlertCallback(EvsaVo evsaVo) {
		this.evsaVo = evsaVo;
	}

	public void onCancel() {
		Util.closeAlertDialog();
		if (EvsaVo.mExitCallback != null)
			EvsaVo.mExitCallback.onCancel();
	}

	public void onSuccess() {
		Util.closeAlertDialog();
		if (EvsaVo.intent_update != null) {
			EvsaVo.mActivity.stopService(EvsaVo.intent_update);
			EvsaVo.intent_update = null;
		}
		if (EvsaVo.mExitCallback != null)
			EvsaVo.mExitCallback.onSuccess();
	}

	final EvsaVo evsaVo;
}

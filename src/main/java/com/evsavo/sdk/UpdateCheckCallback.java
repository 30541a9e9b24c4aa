/*
 * Handles the answer to the update prompt. Accepting closes the dialog and needs a network; on
 * Wi-Fi it starts the update service at once, and on any other network type it asks again through
 * UpdateConfirmCallback. Cancelling only closes the dialog.
 */
package com.evsavo.sdk;

import com.evsavo.sdk.callback.IAlertCallback;
import com.evsavo.sdk.utils.Util;

final class UpdateCheckCallback implements IAlertCallback {
	
	UpdateCheckCallback() {
	}

	@Override
	public void onCancel() {
		Util.closeAlertDialog();
	}

	@Override
	public void onSuccess() {
		Util.closeAlertDialog();
		if (Util.isNetworkAvailable(EvsaVo.mActivity)) {
			// Only the exact string "WIFI" from Util.getNetType skips the second prompt.
			if ("WIFI".equals(Util.getNetType(EvsaVo.mActivity))) {
				EvsaVo.startUpdateService();
			} else {
				Util.showAlertDialog(EvsaVo.mActivity,
						"检测到您使用的是" + Util.getNetType(EvsaVo.mActivity)
						+ "网络，\n是否继续更新？", "继续更新", "暂不更新",
						new UpdateConfirmCallback(this));
			}
		} else {
			Util.showToast(EvsaVo.mActivity, "网络异常");
		}
	}
}

/*
 * Counterpart of AlertClickListener for the cancel button: every click on the attached view calls
 * the callback's onCancel.
 */
package com.evsavo.sdk.utils;

import android.view.View;

import com.evsavo.sdk.callback.IAlertCallback;

final class AlertCancelListener implements View.OnClickListener {

	final IAlertCallback callback;

	AlertCancelListener(IAlertCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		callback.onCancel();
	}

}

/*
 * Adapts an IAlertCallback to a view click listener: every click on the attached view calls the
 * callback's onSuccess.
 */
package com.evsavo.sdk.utils;

import android.view.View;

import com.evsavo.sdk.callback.IAlertCallback;

final class AlertClickListener implements View.OnClickListener {
	
	final IAlertCallback callback;
	
	AlertClickListener(IAlertCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		callback.onSuccess();
	}

}

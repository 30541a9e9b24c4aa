/*
 * A dialog that cannot be cancelled, whose layout and text view are looked up by name through
 * FlyMResource. setMessage must run before the dialog is first shown, because onCreate copies the
 * message into the view only once.
 */
package com.evsavo.sdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
	private Context context;
	private String message;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		FlyMResource.initInstance(context);

		setContentView(FlyMResource.layout("fly_sdk_loading_dialog"));

		TextView messageText = (TextView) findViewById(FlyMResource.id("fly_tv_loading_dialog_message"));

		messageText.setText(message);
	}

	public void setMessage(String msg) {
		this.message = msg;
	}

}

/*
 * Opens a confirmation dialog for deleting the account at its row position. When that account's
 * mem_id equals the stored "mem_id", it warns that a new login will be needed. The
 * DeleteConfirmCallback it passes reaches the adapter and position through this listener.
 */
package com.evsavo.sdk.adapter;

import android.view.View;

import com.evsavo.sdk.utils.Util;

class DeleteClickListener implements View.OnClickListener {
	final SwitchAdapter adapter;
	final int position;
	
	DeleteClickListener(SwitchAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		String msg;
		String mem_id = this.adapter.items.get(this.position).getMem_id();
		if (mem_id.equals(Util.getString(this.adapter.mContext, "mem_id"))) {
			msg = "删除当前登录账号，将重新登录，\n是否删除？";
		} else {
			msg = "是否删除该账号？";
		}
		Util.showAlertDialog(this.adapter.mActivity, msg, "确定", "取消",
				new DeleteConfirmCallback(this));
	}
}

/*
 * On confirmation, removes the account at the listener's position from both the adapter's list and
 * the "login" table, matched by mem_id, and then refreshes the list. Cancelling only closes the
 * dialog.
 */
package com.evsavo.sdk.adapter;

import com.evsavo.sdk.callback.IAlertCallback;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;

class DeleteConfirmCallback implements IAlertCallback {
	final DeleteClickListener parent;
	
	DeleteConfirmCallback(DeleteClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onCancel() {
		Util.closeAlertDialog();
	}

	@Override
	public void onSuccess() {
		Util.closeAlertDialog();
		// mem_id is read first because the row is removed from items by index in the next step.
		String mem_id = this.parent.adapter.items
				.get(this.parent.position).getMem_id();
		// Deleting the signed-in account also clears shared data and the logged-in flag, finishes
		// the hosting activity and sets needRelogin. Any other account is only removed, followed
		// by a toast.
		if (mem_id.equals(Util.getString(this.parent.adapter.mContext, "mem_id"))) {
			this.parent.adapter.items.remove(this.parent.position);
			this.parent.adapter.database.delete("login", "mem_id=?",
					new String[] { mem_id });
			Util.clear_shared();
			SdkConstants.isLoggedIn = false;
			Util.showToast(this.parent.adapter.mContext, "删除成功");
			this.parent.adapter.mActivity.finish();
			SdkConstants.needRelogin = true;
		} else {
			this.parent.adapter.items.remove(this.parent.position);
			this.parent.adapter.database.delete("login", "mem_id=?", new String[] { mem_id });
			Util.showToast(this.parent.adapter.mContext, "删除成功");
		}
		this.parent.adapter.notifyDataSetChanged();
	}
}

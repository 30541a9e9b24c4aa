/*
 * Reacts to a tap on an account row in the switch list. It records the row index and, if the row
 * is a different account, asks the user to confirm through SwitchConfirmCallback.
 */
package com.evsavo.sdk.view;

import android.view.View;
import android.widget.AdapterView;

import com.evsavo.sdk.utils.Util;

class SwitchItemClickListener implements AdapterView.OnItemClickListener {

    final FlySwitchActivity activity;

    SwitchItemClickListener(FlySwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index is stored before the check, even when no prompt follows. SwitchLoginCallback
        // later reads this index to find the chosen account.
        activity.selectedIndex = position;
        try {
            // The prompt appears only in normal mode, and only when the row's mem_id differs from
            // the one saved under "mem_id". Tapping the current account does nothing. Any
            // exception from the lookup is printed and the tap is ignored.
            if (activity.normalMode && !Util.getString(activity, "mem_id").equals(activity.accountList.get(position).getMem_id())) {
                Util.showAlertDialog(activity, "是否切换该账号？", "确定", "取消", new SwitchConfirmCallback(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

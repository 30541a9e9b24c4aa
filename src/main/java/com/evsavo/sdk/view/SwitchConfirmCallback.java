/*
 * Answers the confirm dialog shown when a different account is tapped in the switch list. Both
 * buttons close the dialog. Only confirm goes on to call switchAccount on the activity, which it
 * reaches through the item listener.
 */
package com.evsavo.sdk.view;

import com.evsavo.sdk.callback.IAlertCallback;
import com.evsavo.sdk.utils.Util;

class SwitchConfirmCallback implements IAlertCallback {

    final SwitchItemClickListener listener;

    SwitchConfirmCallback(SwitchItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel() {
        Util.closeAlertDialog();
    }

    @Override
    public void onSuccess() {
        Util.closeAlertDialog();
        listener.activity.switchAccount();
    }

}

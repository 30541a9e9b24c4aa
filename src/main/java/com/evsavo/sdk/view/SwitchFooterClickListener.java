/*
 * Handles a tap on the load-more footer. It removes the footer, has the activity append more
 * accounts, and then notifies the adapter so the list redraws with the new rows.
 */
package com.evsavo.sdk.view;

import android.view.View;

class SwitchFooterClickListener implements View.OnClickListener {

    final FlySwitchActivity activity;

    SwitchFooterClickListener(FlySwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.accountListView.removeFooterView(activity.loadMoreFooter);
        activity.loadMoreAccounts();
        activity.accountAdapter.notifyDataSetChanged();
    }

}

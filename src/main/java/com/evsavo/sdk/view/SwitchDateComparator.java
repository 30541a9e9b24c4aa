/*
 * Orders saved accounts for the switch list by parsing each date_time string as an int. A value
 * that is not numeric throws NumberFormatException out of the sort.
 */
package com.evsavo.sdk.view;

import com.evsavo.sdk.bean.SwitchBean;

import java.util.Comparator;

class SwitchDateComparator implements Comparator<SwitchBean> {

    final FlySwitchActivity activity;

    SwitchDateComparator(FlySwitchActivity activity) {
        this.activity = activity;
    }

    // Sorts by date_time, newest first
    public int compareByDateTime(SwitchBean t1, SwitchBean t2) {
        // Subtracting the first value from the second reverses natural order. For example,
        // comparing 100 with 200 returns 100, so the 100 entry sorts after the 200 entry.
        return Integer.parseInt(t2.getDate_time()) - Integer.parseInt(t1.getDate_time());
    }

    @Override
    public int compare(SwitchBean p1, SwitchBean p2) {
        return compareByDateTime(p1, p2);
    }

}

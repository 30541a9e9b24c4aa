package com.evsavo.sdk.view;

import com.evsavo.sdk.bean.SwitchBean;

import java.util.Comparator;

class SwitchDateComparator implements Comparator {

    final FlySwitchActivity activity;

    SwitchDateComparator(FlySwitchActivity activity) {
        this.activity = activity;
    }

    // Sorts by date_time, newest first
    public int compareByDateTime(SwitchBean t1, SwitchBean t2) {
        return Integer.valueOf(t2.getDate_time()).intValue() - Integer.valueOf(t1.getDate_time()).intValue();
    }

    @Override
    public int compare(Object p1, Object p2) {
        return compareByDateTime((SwitchBean) p1, (SwitchBean) p2);
    }

}

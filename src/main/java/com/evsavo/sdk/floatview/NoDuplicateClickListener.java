/*
 * Drops clicks that come within 1000 ms of the last accepted one and passes the rest to
 * onNoDuplicateClick.
 */
package com.evsavo.sdk.floatview;

import android.view.View;

import java.util.Calendar;

/*    在onClick()中将点击事件分发到重载的onNoDuplicateClick()中。
    */
public abstract class NoDuplicateClickListener implements View.OnClickListener{

    public static final int MIN_CLICK_DELAY_TIME=1000;

    private long lastClickTime=0;

    @Override

    public void onClick(View v) {

        long currentTime = Calendar.getInstance().getTimeInMillis();

        // Only accepted clicks update lastClickTime, so fast repeated taps cannot extend the
        // window; the first click always passes.
        if(currentTime - lastClickTime > MIN_CLICK_DELAY_TIME){

            lastClickTime = currentTime;

            onNoDuplicateClick(v);

        }

    }

    public abstract void onNoDuplicateClick(View v);

}

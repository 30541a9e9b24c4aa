/*
 * Runnable that, whenever run, asks FlyH5PayActivity to query the order status.
 */
package com.evsavo.sdk.view;

class H5PayPollTask implements Runnable {

    final FlyH5PayActivity activity;

    H5PayPollTask(FlyH5PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 查询订单状态
        activity.queryOrder();

    }

}

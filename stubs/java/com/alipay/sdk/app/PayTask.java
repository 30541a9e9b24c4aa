/*
 * Stand-in for the Alipay SDK's PayTask, which is not available here. It has only the members that
 * FlyAlipay calls. It opens no cashier and takes no money: pay answers as a person who leaves the
 * cashier without paying (resultStatus 6001). The answer comes from the cashier field, so a test
 * can put its own cashier there.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public interface Cashier {
        String pay(String orderInfo);
    }

    public static final Cashier LEAVES_UNPAID = new Cashier() {
        @Override
        public String pay(String orderInfo) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
    };

    public static Cashier cashier = LEAVES_UNPAID;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return cashier.pay(orderInfo);
    }
}

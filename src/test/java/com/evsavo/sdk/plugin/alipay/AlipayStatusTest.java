package com.evsavo.sdk.plugin.alipay;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;
import com.evsavo.sdk.SdkTestCase;
import com.evsavo.sdk.bean.PayBean;
import com.evsavo.sdk.callback.IPayCallback;

import org.junit.After;
import org.junit.Test;

/** The status in the cashier's result string decides FlyAlipay's callback. */
public class AlipayStatusTest extends SdkTestCase {

    @After
    public void leaveTheCashierUnpaid() {
        PayTask.cashier = PayTask.LEAVES_UNPAID;
    }

    private String payWithStatus(String result) {
        PayTask.cashier = orderInfo -> result;
        PayBean bean = new PayBean();
        bean.setOrder_id("EV9");
        bean.setReal_amount(6.0);
        bean.setToken("out_trade_no=EV9");
        events.clear();
        new FlyAlipay().pay(game, bean, new IPayCallback() {
            @Override
            public void onSuccess(String orderId, double amount) {
                events.add("success " + orderId + " " + amount);
            }

            @Override
            public void onFail(int code, String msg, String orderId, double amount) {
                events.add("fail " + code + " " + msg);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        waitFor("the cashier's answer", () -> !events.isEmpty());
        return events.get(0);
    }

    @Test
    public void statusDecidesTheCallback() {
        assertEquals("success EV9 6.0", payWithStatus("resultStatus={9000};memo={};result={ok}"));
        assertEquals("fail 114 支付结果确认中", payWithStatus("resultStatus={8000};memo={};result={}"));
        assertEquals("cancel", payWithStatus("resultStatus={6001};memo={用户中途取消};result={}"));
        assertEquals("fail 112 支付失败", payWithStatus("resultStatus={4000};memo={系统异常};result={}"));
        assertEquals("fail 112 支付失败", payWithStatus("nothing"));
    }
}

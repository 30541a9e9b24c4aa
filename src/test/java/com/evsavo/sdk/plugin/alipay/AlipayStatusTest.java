/*
 * Swaps the PayTask cashier for a lambda that returns a fixed result string, pays through
 * FlyAlipay, and reads the first callback event that the payment records.
 */
package com.evsavo.sdk.plugin.alipay;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;
import com.evsavo.sdk.SdkTestCase;
import com.evsavo.sdk.bean.PayBean;

import org.junit.After;
import org.junit.Test;

/** The status in the cashier's result string decides FlyAlipay's callback. */
public class AlipayStatusTest extends SdkTestCase {

    @After
    public void leaveTheCashierUnpaid() {
        // Restores the default cashier so later tests are not handed this test's result string.
        PayTask.cashier = PayTask.LEAVES_UNPAID;
    }

    private String payWithStatus(String result) {
        PayTask.cashier = orderInfo -> result;
        PayBean bean = new PayBean();
        bean.setOrder_id("EV9");
        bean.setReal_amount(6.0);
        bean.setToken("out_trade_no=EV9");
        // Cleared so that events.get(0) is this payment's answer.
        events.clear();
        new FlyAlipay().pay(game, bean, payCallback());
        waitFor("the cashier's answer", () -> !events.isEmpty());
        return events.get(0);
    }

    @Test
    public void statusDecidesTheCallback() {
        // Only 9000 pays; 8000 fails with 114, 6001 cancels, and 4000 or a string with no status
        // falls to fail 112.
        assertEquals("pay EV9 6.0", payWithStatus("resultStatus={9000};memo={};result={ok}"));
        assertEquals("pay fail 114 支付结果确认中", payWithStatus("resultStatus={8000};memo={};result={}"));
        assertEquals("pay cancel", payWithStatus("resultStatus={6001};memo={用户中途取消};result={}"));
        assertEquals("pay fail 112 支付失败", payWithStatus("resultStatus={4000};memo={系统异常};result={}"));
        assertEquals("pay fail 112 支付失败", payWithStatus("nothing"));
    }
}

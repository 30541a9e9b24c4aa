/*
 * Drives the send-code label on the register screen while the user waits. Each tick keeps
 * canSendSms false and shows the seconds left. The finish restores the label and allows sending
 * again.
 */
package com.evsavo.sdk.view;

import android.os.CountDownTimer;

class SmsCountDownTimer extends CountDownTimer {

    final FlyRegisterActivity activity;

    public SmsCountDownTimer(FlyRegisterActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.canSendSms = true;
        activity.sendVerifyText.setText("发送验证码");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.canSendSms = false;
        // Integer division truncates. For example, 59400 ms left shows "59s".
        activity.sendVerifyText.setText("还剩" + millisUntilFinished / 1000 + "s");
    }

}

/*
 * Runs the Alipay PayTask call on a background thread and hands its result string back to
 * FlyAlipay on the main thread.
 */
package com.evsavo.sdk.plugin.alipay;

import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;

class AlipayTask extends AsyncTask<String, Integer, String> {
    final FlyAlipay alipay;

    AlipayTask(final FlyAlipay alipay) {
        this.alipay = alipay;
    }

    @Override
    protected String doInBackground(String... params) {
        PayTask payTask = new PayTask(alipay.mActivity);
        // Only params[0] is read, so execute needs at least one argument, the order string.
        return payTask.pay(params[0], true);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    //传递结果
    protected void deliverResult(String result) {
        alipay.parseResult(result);
    }
}

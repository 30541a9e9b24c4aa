package com.evsavo.sdk.plugin.alipay;

import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;

class AlipayTask extends AsyncTask<String, Integer, String> {
    final FlyAlipay alipay;

    AlipayTask(final FlyAlipay alipay) {
        this.alipay = alipay;
    }

    @Override
    protected String doInBackground(String... strs) {
        PayTask alipay = new PayTask(this.alipay.mActivity);
        return alipay.pay(strs[0], true);
    }

    @Override
    protected void onPostExecute(String s) {
        deliverResult(s);
    }

    //传递结果
    protected void deliverResult(String result) {
        alipay.parseResult(result);
    }
}

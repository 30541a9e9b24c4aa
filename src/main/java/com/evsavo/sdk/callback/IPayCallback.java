/*
 * Payment result listener; success and failure both carry the amount, and failure adds orderSN and
 * error text.
 */
package com.evsavo.sdk.callback;

/**
 * 游戏支付回调
 * 
 */
public interface IPayCallback {

	public void onSuccess(String message, double amount);

	public void onFail(int errCode,String orderSN,String errStr,double amount);

	public void onCancel();


}

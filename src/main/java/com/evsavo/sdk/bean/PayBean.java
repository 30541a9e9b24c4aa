/*
 * Holds the payment response fields named in the class comment, plus token and status, with plain
 * getters and setters. real_amount is a double, so amounts carry binary rounding; for example, 0.1
 * cannot be stored exactly. status defaults to 0 until set.
 */
package com.evsavo.sdk.bean;

/**
 * 充值接口返回数据。
 * order_id：订单号
 * real_amount：实际支付金额
 * paytype：支付方式
 */
public class PayBean {
	public String token;
	public String order_id;
	public double real_amount;
	public String paytype;
	public int status;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public double getReal_amount() {
		return real_amount;
	}

	public void setReal_amount(double real_amount) {
		this.real_amount = real_amount;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

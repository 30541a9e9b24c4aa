/*
 * One saved account in the switch-account list. SwitchAdapter shows its username and a formatted
 * date_time, and the delete flow compares its mem_id with the stored "mem_id" to find the
 * signed-in account. All fields are public strings with pass-through accessors.
 */
package com.evsavo.sdk.bean;

/**
 * 已登录账号记录
 */
public class SwitchBean {

	public String mem_id;
	public String username;
	public String password;
	public String date_time;

	public String getMem_id() {
		return mem_id;
	}

	public void setMem_id(String mem_id) {
		this.mem_id = mem_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

}

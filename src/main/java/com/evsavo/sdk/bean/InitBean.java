/*
 * Data holder for the SDK initialisation response. Every field is public and also reachable
 * through getters and setters that store and return values unchanged, with no checks. Strings stay
 * null and numbers stay 0 until set, so readers must handle a response that was never filled.
 */
package com.evsavo.sdk.bean;

/**
 * sdk初始化接口返回数据
 */
public class InitBean {

	public String agentgame;
	public int up_status;
	public String up_url;
	public String version;
	public String check;
	public String user_token;
	public String ip;
	/**
	 * Held as a long, so this field stores values beyond the int range without overflow.
	 */
	public long timestamp;

	public String getAgentgame() {
		return agentgame;
	}

	public void setAgentgame(String agentgame) {
		this.agentgame = agentgame;
	}

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getUp_status() {
		return up_status;
	}

	public void setUp_status(int up_status) {
		this.up_status = up_status;
	}

	public String getUp_url() {
		return up_url;
	}

	public void setUp_url(String up_url) {
		this.up_url = up_url;
	}

	public String getUser_token() {
		return user_token;
	}

	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}

/*
 * The trial account that the one-tap register screen is offered: name, password and agentgame,
 * with plain setters and the getters that the screen reads.
 */
package com.evsavo.sdk.bean;

/**
 * 一键注册返回数据
 */
public class RegisterFastBean {

	public String username;
	public String password;
	public String agentgame;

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

	public void setAgentgame(String agentgame) {
		this.agentgame = agentgame;
	}

}

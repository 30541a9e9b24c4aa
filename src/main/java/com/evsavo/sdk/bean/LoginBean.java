/*
 * Data holder for the login response: an account identifier, two separate tokens, a nickname, a
 * portrait and agentgame. All fields are public, and the getters and setters store and return
 * values unchanged with no validation. Any field left unset stays null.
 */
package com.evsavo.sdk.bean;

/**
 * 登录返回数据
 */
public class LoginBean {
	/**
	 * 渠道标识
	 */
	public String agentgame;
	/**
	 * 用户登录的凭证（令牌）
	 */
	public String user_token;
	/**
	 * cp生成的用户登录的凭证（令牌）
	 */
	public String cp_user_token;
	/**
	 * 用户的唯一标识
	 */
	public String mem_id;
	/**
	 * 用户昵称
	 */
	public String nickname;
	/**
	 * 头像
	 */
	public String portrait;

	public String getAgentgame() {
		return agentgame;
	}

	public void setAgentgame(String agentgame) {
		this.agentgame = agentgame;
	}

	/**
	 * Kept apart from user_token; neither accessor derives one token from the other.
	 */
	public String getCp_user_token() {
		return cp_user_token;
	}

	public void setCp_user_token(String cp_user_token) {
		this.cp_user_token = cp_user_token;
	}

	public String getMem_id() {
		return mem_id;
	}

	public void setMem_id(String mem_id) {
		this.mem_id = mem_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getUser_token() {
		return user_token;
	}

	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}
}

/*
 * Holds a user name and password as plain strings, with getters and setters and no checks.
 */
package com.seldelix.answer.entity;

/**
 * 登录用户
 * */
public class User {
	private String userName;
	private String userPwd;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

}

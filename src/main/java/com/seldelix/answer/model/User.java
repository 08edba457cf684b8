/*
 * Serializable bean for a user's account name, avatar and balance.
 */
package com.seldelix.answer.model;

import java.io.Serializable;

public class User implements Serializable {
	/**
	 * A fixed serialVersionUID lets Java deserialization accept streams written by earlier builds
	 * of this class.
	 */
	private static final long serialVersionUID = -7437713517242252324L;

	/**
	 * 用户的账号
	 * */
	private String u_name;

	/**
	 * 用户的头像
	 * */
	private String u_face;
	/**
	 * 用户的余额
	 * */
	private Double u_coin;

	public String getU_name() {
		return u_name;
	}

	public void setU_name(String u_name) {
		this.u_name = u_name;
	}

	public String getU_face() {
		return u_face;
	}

	public void setU_face(String u_face) {
		this.u_face = u_face;
	}

	/**
	 * u_coin is a boxed Double that stays null until set, so unboxing it into a double throws
	 * NullPointerException.
	 */
	public Double getU_coin() {
		return u_coin;
	}

	public void setU_coin(Double u_coin) {
		this.u_coin = u_coin;
	}

}

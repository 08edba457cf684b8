/*
 * Holds one home-list question row: id, title, answer count, price, fee type, author name, id and
 * photo, date and type, with plain accessors.
 */
package com.seldelix.answer.entity;

/**
 * 首页问题列表项
 * */
public class Index {
	private int id;
	private String title;
	/**
	 * A capitalised field, though its accessors still use the getAnswercounts and setAnswercounts
	 * form.
	 */
	private int Answercounts;
	private int price;
	private int feetype;
	private String username;
	private int userid;
	/**
	 * Stored as a String; no date parsing happens here.
	 */
	private String addDate;
	private String userphoto;
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAnswercounts() {
		return Answercounts;
	}

	public void setAnswercounts(int answercounts) {
		Answercounts = answercounts;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getFeetype() {
		return feetype;
	}

	public void setFeetype(int feetype) {
		this.feetype = feetype;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getUserphoto() {
		return userphoto;
	}

	public void setUserphoto(String userphoto) {
		this.userphoto = userphoto;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	// 列表项的id即问题id
	public int getAskid() {
		// Returns the id field, the same value getId returns.
		return id;
	}

}

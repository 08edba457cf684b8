/*
 * Holds one ranking-list row with every value kept as a String, including ids, counts and price,
 * so any numeric use needs parsing.
 */
package com.seldelix.answer.entity;

/**
 * 排行榜列表项
 * */
public class Ranklist {
	private String id;
	private String title;
	/**
	 * Kept as text, so an empty or non-numeric value passes through unchanged.
	 */
	private String Answercounts;
	/**
	 * Text here, unlike the int price in Index.
	 */
	private String price;
	private String feetype;
	private String username;
	/**
	 * userid, classid and subclassid have setters only and cannot be read back.
	 */
	private String userid;
	private String addDate;
	private String classid;
	/**
	 * CName and SCName hold the category names that go with classid and subclassid.
	 */
	private String CName;
	private String subclassid;
	private String SCName;
	private String userphoto;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAnswercounts() {
		return Answercounts;
	}

	public void setAnswercounts(String answercounts) {
		Answercounts = answercounts;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getFeetype() {
		return feetype;
	}

	public void setFeetype(String feetype) {
		this.feetype = feetype;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getCName() {
		return CName;
	}

	public void setCName(String cName) {
		CName = cName;
	}

	public void setSubclassid(String subclassid) {
		this.subclassid = subclassid;
	}

	public String getSCName() {
		return SCName;
	}

	public void setSCName(String sCName) {
		SCName = sCName;
	}

	public String getUserphoto() {
		return userphoto;
	}

	public void setUserphoto(String userphoto) {
		this.userphoto = userphoto;
	}

}

/*
 * Holds one row of the user's answer list. Only title, answer count, askid and answer date can be
 * read back; id, question status, userid, check flag, status and user name have setters only.
 */
package com.seldelix.answer.entity;

/**
 * 我的回答列表项
 * */
public class MyAnswer {
	private int id;
	private String title;
	private int Answercounts;
	/**
	 * A separate field from id: here getAskid returns askid, unlike Index, where it returns id.
	 */
	private int askid;
	private String AnsAddDate;
	private int askstatus;
	private int userid;
	private int ischeck;
	private int status;
	private String UserName;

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

	public int getAskid() {
		return askid;
	}

	public void setAskid(int askid) {
		this.askid = askid;
	}

	public String getAnsAddDate() {
		return AnsAddDate;
	}

	public void setAnsAddDate(String ansAddDate) {
		AnsAddDate = ansAddDate;
	}

	public void setAskstatus(int askstatus) {
		this.askstatus = askstatus;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public void setIscheck(int ischeck) {
		this.ischeck = ischeck;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

}

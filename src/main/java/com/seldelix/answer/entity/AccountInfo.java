/*
 * Holds one account's profile as a mutable bean: login and display names, counters, a price, total
 * income, a photo path and several C-prefixed id and name pairs. Each value is read and written
 * through a plain getter and setter, with no checks or conversion. Unset int fields read as 0,
 * AllMoney as 0.0 and String fields as null, so callers cannot tell an unset counter from a real
 * zero.
 */
package com.seldelix.answer.entity;

/**
 * 返回数据结构信息
 * 个人信息
 * */
public class AccountInfo {
	private String UserName;// 登录名
	private int UserId;// ID
	private String realname;// 大名
	private int AnswerCounts;// 回答数
	private int FinshPoint;// 完成率
	private int zjlv;// 中采率
	private int setAskPrice;// 单价
	private double AllMoney;// 总收入

	/**
	 * CID is an int while CID1, CID2 and CID3 are Strings, so comparing the unnumbered id with a
	 * numbered one needs a conversion first.
	 */
	private int CID;
	private String CName; 
	private String CID1; 
	private String CName1; 
	private String CID2; 
	private String CName2; 
	private String CID3; 
	private String CName3; 
	private String UserPhoto;//图片路径
	private String zjRank;//等级
	private String bilv;//比率

	public String getBilv() {
		return bilv;
	}

	public void setBilv(String bilv) {
		this.bilv = bilv;
	}

	public String getUserName() {
		return UserName;
	}

	/**
	 * The field is capitalised and the parameter is not, so this bare assignment reaches the
	 * field. If the parameter were given the field's exact name, the line would assign the
	 * parameter to itself and leave the field unchanged.
	 */
	public void setUserName(String userName) {
		UserName = userName;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public int getAnswerCounts() {
		return AnswerCounts;
	}

	public void setAnswerCounts(int answerCounts) {
		AnswerCounts = answerCounts;
	}

	public int getFinshPoint() {
		return FinshPoint;
	}

	public void setFinshPoint(int finshPoint) {
		FinshPoint = finshPoint;
	}

	public int getZjlv() {
		return zjlv;
	}

	public void setZjlv(int zjlv) {
		this.zjlv = zjlv;
	}

	public int getSetAskPrice() {
		return setAskPrice;
	}

	public void setSetAskPrice(int setAskPrice) {
		this.setAskPrice = setAskPrice;
	}

	public double getAllMoney() {
		return AllMoney;
	}

	public void setAllMoney(double allMoney) {
		AllMoney = allMoney;
	}

	public int getCID() {
		return CID;
	}

	public void setCID(int cID) {
		CID = cID;
	}

	public String getCName() {
		return CName;
	}

	public void setCName(String cName) {
		CName = cName;
	}

	public String getCID1() {
		return CID1;
	}

	public void setCID1(String cID1) {
		CID1 = cID1;
	}

	public String getCName1() {
		return CName1;
	}

	public void setCName1(String cName1) {
		CName1 = cName1;
	}

	public String getCID2() {
		return CID2;
	}

	public void setCID2(String cID2) {
		CID2 = cID2;
	}

	public String getCName2() {
		return CName2;
	}

	public void setCName2(String cName2) {
		CName2 = cName2;
	}

	public String getCID3() {
		return CID3;
	}

	public void setCID3(String cID3) {
		CID3 = cID3;
	}

	public String getCName3() {
		return CName3;
	}

	public void setCName3(String cName3) {
		CName3 = cName3;
	}

	public String getUserPhoto() {
		return UserPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		UserPhoto = userPhoto;
	}

	public String getZjRank() {
		return zjRank;
	}

	public void setZjRank(String zjRank) {
		this.zjRank = zjRank;
	}

}

/*
 * Carries one task's details as a mutable bean: the poster's id, name and photo, title, text,
 * start and end dates, a price, several int status and type codes, counters and one set of
 * supplement fields. Each value is stored and returned unchanged, and dates stay as Strings. Unset
 * ints read as 0, so a zero status or count may be either a real value or a field never set.
 */
package com.seldelix.answer.entity;

/**
 * 返回数据结构信息 任务详情信息
 * */
public class TaskInfo {
	private int id;

	private String username;
	private int userid;
	private String UserPhoto;

	private String title;
	private String AddDate;
	private String EndDate;
	private int prive;
	/**
	 * Status, AskType, FeeType and IsExamine are raw ints with no constants or range checks here;
	 * whatever code the caller stores is returned unchanged.
	 */
	private int Status;
	private int AskType;
	private int ZjUserID;

	private int Answercounts;
	private int buycounts;
	private int readcounts;
	private int FeeType;
	private int IsExamine;

	private String context;

	private int bcCount;

	private int fjCount;// 附件

	/**
	 * The three buchong_ fields hold a single id, text and date, while bcCount above is a separate
	 * int that none of their setters update.
	 */
	private int buchong_id;// id
	private String buchong_Context;// 补充内容
	private String buchong_AddDate;// 日期

	 /**
	  * ZjUserID and Zjusername are set independently, so nothing keeps the id and the name
	  * referring to the same user.
	  */
	 private String Zjusername;//任务专家
	
	
	public String getZjusername() {
		return Zjusername;
	}

	public void setZjusername(String zjusername) {
		Zjusername = zjusername;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getUserPhoto() {
		return UserPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		UserPhoto = userPhoto;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddDate() {
		return AddDate;
	}

	/**
	 * AddDate and EndDate are kept as Strings without parsing, so any ordering or format check
	 * must be done by the caller.
	 */
	public void setAddDate(String addDate) {
		AddDate = addDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public int getPrive() {
		return prive;
	}

	public void setPrive(int prive) {
		this.prive = prive;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getAskType() {
		return AskType;
	}

	public void setAskType(int askType) {
		AskType = askType;
	}

	public int getZjUserID() {
		return ZjUserID;
	}

	public void setZjUserID(int zjUserID) {
		ZjUserID = zjUserID;
	}

	public int getAnswercounts() {
		return Answercounts;
	}

	public void setAnswercounts(int answercounts) {
		Answercounts = answercounts;
	}

	public int getBuycounts() {
		return buycounts;
	}

	public void setBuycounts(int buycounts) {
		this.buycounts = buycounts;
	}

	public int getReadcounts() {
		return readcounts;
	}

	public void setReadcounts(int readcounts) {
		this.readcounts = readcounts;
	}

	public int getFeeType() {
		return FeeType;
	}

	public void setFeeType(int feeType) {
		FeeType = feeType;
	}

	public int getIsExamine() {
		return IsExamine;
	}

	public void setIsExamine(int isExamine) {
		IsExamine = isExamine;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public int getBcCount() {
		return bcCount;
	}

	public void setBcCount(int bcCount) {
		this.bcCount = bcCount;
	}

	public int getFjCount() {
		return fjCount;
	}

	public void setFjCount(int fjCount) {
		this.fjCount = fjCount;
	}

	public int getBuchong_id() {
		return buchong_id;
	}

	public void setBuchong_id(int buchong_id) {
		this.buchong_id = buchong_id;
	}

	public String getBuchong_Context() {
		return buchong_Context;
	}

	public void setBuchong_Context(String buchong_Context) {
		this.buchong_Context = buchong_Context;
	}

	public String getBuchong_AddDate() {
		return buchong_AddDate;
	}

	public void setBuchong_AddDate(String buchong_AddDate) {
		this.buchong_AddDate = buchong_AddDate;
	}

}

/*
 * Carries one answer record as a mutable Serializable bean: answerer and asker ids and names,
 * purchase flags, text content, counts, a recording path and an in-memory Bitmap. Getters return
 * exactly what setters stored. Nothing is validated, derived or kept in step between fields, so
 * thisid and id, or IsBuy and isLBuy, can hold unrelated values.
 */
package com.seldelix.answer.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 返回数据结构信息 答案信息
 * */
public class AnswerInfo implements Serializable {
	private int thisid;

	private int isTrue;

	public int getIsTrue() {
		return isTrue;
	}

	public void setIsTrue(int isTrue) {
		this.isTrue = isTrue;
	}

	/**
	 * The Bitmap can also be read and written directly through the public field image_net, so a
	 * change made either way is seen both by this getter and by any code reading the field.
	 */
	public Bitmap getImage_net() {
		return image_net;
	}

	public void setImage_net(Bitmap image_net) {
		this.image_net = image_net;
	}

	public int getThisid() {
		return thisid;
	}

	public void setThisid(int thisid) {
		this.thisid = thisid;
	}

	private String UserPhoto;
	private int zjlv;
	private String username;
	private int userid;

	private int Askuserid;
	private String Askusername;

	public String getAskusername() {
		return Askusername;
	}

	public void setAskusername(String askusername) {
		Askusername = askusername;
	}

	public int getAskuserid() {
		return Askuserid;
	}

	public void setAskuserid(int askuserid) {
		Askuserid = askuserid;
	}

	/**
	 * This buy flag is a String while IsBuy below is an int; the two are set separately and
	 * neither setter touches the other.
	 */
	private String isLBuy;

	public String getIsLBuy() {
		return isLBuy;
	}

	public void setIsLBuy(String isLBuy) {
		this.isLBuy = isLBuy;
	}

	private int exp;
	private String AddDate;
	/**
	 * Context here is a plain String field; android.content.Context is not imported, so inside
	 * this class the name refers only to this field.
	 */
	private String Context;
	private int IsBuy;// 是否已购

	public String getRecrodPath() {
		return recrodPath;
	}

	public void setRecrodPath(String recrodPath) {
		this.recrodPath = recrodPath;
	}

	private String recrodPath;

	public Bitmap image_net;

	private String buchongContext;// 补充提问

	private String ZJAnswser;// 应用专家

	private String OtherAnswer;// 其他专家(串)

	/**
	 * A field may share its class's name; inside the setter, AnswerInfo = answerInfo assigns this
	 * String field, not anything about the type.
	 */
	private String AnswerInfo;

	private int bcCount;

	private int fjCount;

	private int id;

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

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserPhoto() {
		return UserPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		UserPhoto = userPhoto;
	}

	public int getZjlv() {
		return zjlv;
	}

	public void setZjlv(int zjlv) {
		this.zjlv = zjlv;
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

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public String getAddDate() {
		return AddDate;
	}

	public void setAddDate(String addDate) {
		AddDate = addDate;
	}

	public String getContext() {
		return Context;
	}

	public void setContext(String context) {
		Context = context;
	}

	public int getIsBuy() {
		return IsBuy;
	}

	public void setIsBuy(int isBuy) {
		IsBuy = isBuy;
	}

	public String getBuchongContext() {
		return buchongContext;
	}

	public void setBuchongContext(String buchongContext) {
		this.buchongContext = buchongContext;
	}

	public String getZJAnswser() {
		return ZJAnswser;
	}

	public void setZJAnswser(String zJAnswser) {
		ZJAnswser = zJAnswser;
	}

	public String getOtherAnswer() {
		return OtherAnswer;
	}

	public void setOtherAnswer(String otherAnswer) {
		OtherAnswer = otherAnswer;
	}

	public String getAnswerInfo() {
		return AnswerInfo;
	}

	public void setAnswerInfo(String answerInfo) {
		AnswerInfo = answerInfo;
	}

}

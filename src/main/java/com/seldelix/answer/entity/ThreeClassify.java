/*
 * Holds one third-level category, with its TID and name TCName, plus CID and SID fields, the ids
 * the first- and second-level types also carry.
 */
package com.seldelix.answer.entity;

/**
 * 三级分类
 * */
public class ThreeClassify {
	private int CID;
	private int SID;
	private int TID;
	private String TCName;

	public int getCID() {
		return CID;
	}

	public void setCID(int cID) {
		CID = cID;
	}

	public int getSID() {
		return SID;
	}

	public void setSID(int sID) {
		SID = sID;
	}

	public int getTID() {
		return TID;
	}

	public void setTID(int tID) {
		TID = tID;
	}

	public String getTCName() {
		return TCName;
	}

	public void setTCName(String tCName) {
		TCName = tCName;
	}

}

/*
 * Holds one second-level category, with its SID and name SCName, plus the CID field also used by
 * first-level records.
 */
package com.seldelix.answer.entity;

/**
 * 二级分类
 * */
public class TwoClassify {
	private int CID;
	private int SID;
	private String SCName;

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

	public String getSCName() {
		return SCName;
	}

	public void setSCName(String sCName) {
		SCName = sCName;
	}

}

/*
 * One row shape shared by all three category levels, with plain accessors and no checks.
 * ClassifySpinners reads CID and CName from first-level rows, CID, SID and SNAME from second-level
 * rows, and TID and TNAME from third-level rows.
 */
package com.seldelix.answer.entity;

/**
 * 分类（一、二、三级通用）
 * */
public class Classify {
	private int CID;
	private String CName;
	private int SID;
	private String SNAME;
	private int TID;
	private String TNAME;
	private int TCIDCOUNT;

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

	public int getSID() {
		return SID;
	}

	public void setSID(int sID) {
		SID = sID;
	}

	public String getSNAME() {
		return SNAME;
	}

	public void setSNAME(String sNAME) {
		SNAME = sNAME;
	}

	public int getTID() {
		return TID;
	}

	public void setTID(int tID) {
		TID = tID;
	}

	public String getTNAME() {
		return TNAME;
	}

	public void setTNAME(String tNAME) {
		TNAME = tNAME;
	}

	public int getTCIDCOUNT() {
		return TCIDCOUNT;
	}

	public void setTCIDCOUNT(int tCIDCOUNT) {
		TCIDCOUNT = tCIDCOUNT;
	}

}

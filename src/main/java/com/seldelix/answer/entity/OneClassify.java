package com.seldelix.answer.entity;

/**
 * 一级分类
 * */
public class OneClassify {
	private int CID;
	/**
	 * The field is named CNAME here, while Classify spells it CName.
	 */
	private String CNAME;

	public int getCID() {
		return CID;
	}

	public void setCID(int cID) {
		CID = cID;
	}

	public String getCNAME() {
		return CNAME;
	}

	public void setCNAME(String cNAME) {
		CNAME = cNAME;
	}

}

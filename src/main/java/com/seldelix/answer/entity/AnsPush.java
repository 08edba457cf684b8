/*
 * Holds one new-answer push record: the answer's id and the id of the question it belongs to.
 */
package com.seldelix.answer.entity;

/**
 * 新回答推送记录
 * */
public class AnsPush {
	private int ansid;
	private int askid;

	public int getAnsid() {
		return ansid;
	}

	public void setAnsid(int ansid) {
		this.ansid = ansid;
	}

	public int getAskid() {
		return askid;
	}

	public void setAskid(int askid) {
		this.askid = askid;
	}

}

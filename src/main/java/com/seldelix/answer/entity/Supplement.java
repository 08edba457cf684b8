/*
 * Holds one supplement entry's path, title and count as Strings. Here bcCount is a String, unlike
 * the int bcCount in AnswerInfo and TaskInfo.
 */
package com.seldelix.answer.entity;

public class Supplement {
	
	private String bcPath; //路径
	private String bcTitle; //描述
	private String bcCount; //数量
	
	public String getBcPath() {
		return bcPath;
	}

	public void setBcPath(String bcPath) {
		this.bcPath = bcPath;
	}

	public String getBcTitle() {
		return bcTitle;
	}

	public void setBcTitle(String bcTitle) {
		this.bcTitle = bcTitle;
	}

	public String getBcCount() {
		return bcCount;
	}

	public void setBcCount(String bcCount) {
		this.bcCount = bcCount;
	}

	

}

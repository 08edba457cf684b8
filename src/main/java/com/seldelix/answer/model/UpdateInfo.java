/*
 * Holds an update notice's download address, message, title, numeric version and state as a
 * mutable bean with unchecked getters and setters.
 */
package com.seldelix.answer.model;

/**
 * 更新信息
 * */
public class UpdateInfo {
	// 下载链接
	private String DownLoadURL;
	// 更新消息
	private String UpdateCOntext;
	// 标题
	private String Title;
	// 版本号
	private double VersionId;
	// 状态
	private int State;

	public String getDownLoadURL() {
		return DownLoadURL;
	}

	public void setDownLoadURL(String downLoadURL) {
		DownLoadURL = downLoadURL;
	}

	public String getUpdateCOntext() {
		return UpdateCOntext;
	}

	public void setUpdateCOntext(String updateCOntext) {
		UpdateCOntext = updateCOntext;
	}

	/**
	 * VersionId is a double, so 1.10 and 1.1 are the same value, and an unset version reads as
	 * 0.0.
	 */
	public double getVersionId() {
		return VersionId;
	}

	public void setVersionId(double versionId) {
		VersionId = versionId;
	}

	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

}

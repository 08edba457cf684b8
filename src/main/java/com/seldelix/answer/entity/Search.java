/*
 * Holds one search hit: the question id, its title, and biaoji, the keyword that SearchAapter
 * colors red within the title.
 */
package com.seldelix.answer.entity;

/**
 * 搜索结果
 * */
public class Search {
	private int id;
	private String title;
	private String biaoji;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBiaoji() {
		return biaoji;
	}

	public void setBiaoji(String biaoji) {
		this.biaoji = biaoji;
	}

}

/*
 * Holds a display name that can be read but has no setter.
 */
package com.seldelix.answer.entity;

/**
 * 分类显示项
 * */
public class ClassifyShow {
	private String name;

	public String getName() {
		return name;
	}

}

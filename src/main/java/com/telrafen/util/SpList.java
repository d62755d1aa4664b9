/*
 * Pairs an id with its display text for spinner items.
 */
package com.telrafen.util;

/**
 * 下拉框的一项：id 和显示的文字
 */
public class SpList {
	private String id;
	private String name;

	public SpList(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}

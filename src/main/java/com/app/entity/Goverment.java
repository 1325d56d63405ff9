/*
 * Organization entry that pairs a name with an int icon resource ID, which stays 0 until set.
 */
package com.app.entity;

/**
 * 组织机构
 */
public class Goverment {
	private String name;// 名称
	private int iconImageRcode;// 图标资源ID

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIconImageRcode() {
		return iconImageRcode;
	}

	public void setIconImageRcode(int iconImageRcode) {
		this.iconImageRcode = iconImageRcode;
	}
}

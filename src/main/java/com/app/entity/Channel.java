/*
 * Plain data holder for a channel: display and alias names, a code, a remote image path, a parent
 * channel id for nesting, and a type. All of these are strings, and none is checked.
 */
package com.app.entity;

/**
 * 栏目
 */
public class Channel {
	/**
	 * Both id and code are free strings, and nothing here enforces that either is unique.
	 */
	private String id;
	private String name;// 栏目名称
	private String aliasName;// 别名
	private String code;// 编码
	private String image;// 图片地址
	private String remark;// 备注
	private String desc;// 描述
	private String parentId;// 上级栏目ID
	private String channelType;// 栏目类型
	/**
	 * Unlike image, this is an int resource ID, so it reads 0 when never set, and 0 is not a valid
	 * resource.
	 */
	private int localImage;// 本地图片资源ID

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public int getLocalImage() {
		return localImage;
	}

	public void setLocalImage(int localImage) {
		this.localImage = localImage;
	}
}

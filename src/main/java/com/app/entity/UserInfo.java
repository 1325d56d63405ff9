/*
 * Plain user record holding an id, a display name, a login name, sex, age and state. The strings
 * default to null, while age is a primitive int, so an unset age reads 0 and cannot be told apart
 * from a stored zero.
 */
package com.app.entity;

/**
 * 用户信息
 */
public class UserInfo {
	private String id;
	private String userName;// 用户名
	private String loginName;// 登录名
	private String sex;// 性别
	private int age;// 年龄
	private String state;// 状态

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}

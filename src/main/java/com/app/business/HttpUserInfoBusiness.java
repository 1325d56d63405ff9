/*
 * Turns a login reply into a UserInfo when its success flag is true, reading the user fields from
 * the result object.
 */
package com.app.business;

import com.app.entity.UserInfo;
import com.app.http.HttpRequestService;

import org.json.JSONObject;

/**
 * 用户信息业务类
 * 
 * @ClassName: HttpUserInfoBusiness
 * 
 */
public class HttpUserInfoBusiness extends HttpRequestService {
	/**
	 * 
	 * 将字符串解析为登录用户信息
	 * 
	 * @Title: parseLoginUserInfo
	 * @param data
	 * @return UserInfo
	 * @throws Exception
	 */
	public UserInfo parseLoginUserInfo(String data) throws Exception {
		UserInfo tmp = null;
		JSONObject json = new JSONObject(data);
		boolean success = json.getBoolean("success");
		if (success) {
			// age is read as an int while the other fields are strings, and null is returned when
			// success is false.
			JSONObject jsonObject = json.getJSONObject("result");
			if (jsonObject != null) {
				tmp = new UserInfo();
				tmp.setId(jsonObject.getString("id"));
				tmp.setUserName(jsonObject.getString("userName"));
				tmp.setLoginName(jsonObject.getString("loginName"));
				tmp.setSex(jsonObject.getString("sex"));
				tmp.setAge(jsonObject.getInt("age"));
				tmp.setState(jsonObject.getString("state"));
			}
		}
		return tmp;
	}

 }

/*
 * Parses JSON responses for comments: a comment list, a comment count and the result of adding a
 * comment. Each method reads the success flag first and then takes its value from the result key.
 */
package com.app.business;

import com.app.http.HttpRequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpCommentBusiness extends HttpRequestService {
	/**
	 * 
	 * 将字符串解析为评论信息
	 * 
	 * @Title: parseCommentList
	 * @param data
	 * @return Map<String,String>
	 * @throws Exception
	 */
	public List<Map<String, String>> parseCommentList(String data)
			throws Exception {
		// Unlike the other list parsers, this one starts as an empty list. A successful reply with
		// no comments gives an empty list, and only a false success flag gives null.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		JSONObject json = new JSONObject(data);
		boolean success = json.getBoolean("success");
		if (success) {
			JSONArray jsonArray = json.getJSONArray("result");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each comment becomes a map with the keys userName, time and content.
					Map<String, String> m = new HashMap<String, String>();
					JSONObject jsons = jsonArray.getJSONObject(i);
					m.put("userName", jsons.getString("userName"));
					m.put("time", jsons.getString("time"));
					m.put("content", jsons.getString("content"));
					list.add(m);
				}
			}
		} else {
			list = null;
		}

		return list;
	}

	/**
	 * 
	 * 将字符串转换为评论数量
	 * 
	 * @Title: parseNumber
	 * @param data
	 * @return String
	 * @throws Exception
	 */
	public String parseNumber(String data) throws Exception {
		String num = null;
		JSONObject json = new JSONObject(data);
		boolean success = json.getBoolean("success");
		if (success) {
			num = json.getString("result");
			// An empty result string becomes 0, and a false success flag makes the method return
			// null.
			if (num.length() <= 0 || num == null) {
				num = "0";
			}
		}
		return num;
	}
	
	
	/**
	 * 
	 * 添加评论，返回是否成功
	 * 
	 * @Title: parseAdd
	 * @param data
	 * @return String
	 * @throws Exception
	 */
	public String parseAdd(String data) throws Exception {
		String isok = null;
		JSONObject json = new JSONObject(data);
		boolean success = json.getBoolean("success");
		if (success) {
			isok = json.getString("result");
			// An empty result is reported as 0, which marks failure, and a false success flag
			// returns null.
			if (isok.length() <= 0 || isok == null) {
				isok = "0";//表示失败
			}
		}
		return isok;
	}
	
	
}

/*
 * Parses a channel-list response into the IDs the user is subscribed to, using a class that also
 * carries the inherited HTTP posting helpers.
 */
package com.app.business;

import com.app.http.HttpRequestService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订阅业务类
 * 
 * @ClassName: HttpSubscribeBusiness
 * 
 */
public class HttpSubscribeBusiness extends HttpRequestService {

	/**
	 * 
	 * 从二级栏目列表应答中解析用户已订阅的栏目ID列表
	 * 
	 * @Title: parseSublist
	 * @param data
	 *            channel_2nd_list_do.jsp 的应答（传了userId时带有 subList 数组）
	 * @return List<String> 已订阅栏目ID，没有 subList 时为空列表
	 * @throws Exception
	 */
	public List<String> parseSublist(String data) throws Exception {
		List<String> list = new ArrayList<String>();
		JSONObject json = new JSONObject(data);
		// optJSONArray gives null when "subList" is missing or is not an array, so the result is
		// then empty rather than an error. Malformed JSON still throws from the constructor. For
		// example, {"subList":["3","7"]} returns ["3","7"].
		JSONArray jsonArray = json.optJSONArray("subList");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getString(i));
			}
		}
		return list;
	}
}

/*
 * Parses a JSON response into a list of Research objects, copying id, name and content from each
 * element of the result array.
 */
package com.app.business;

import com.app.entity.Research;
import com.app.http.HttpRequestService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调查问卷业务类
 * 
 * @ClassName: HttpResearchBusiness
 * 
 */
public class HttpResearchBusiness extends HttpRequestService {

	/**
	 * 
	 * 将字符串解析为调查问卷列表
	 * 
	 * @Title: parseResearchList
	 * @param data
	 * @return List<Research>
	 * @throws Exception
	 */
	public List<Research> parseResearchList(String data) throws Exception {
		// Stays null when success is false or the result array is empty, so callers must handle
		// null rather than an empty list.
		List<Research> list = null;
		JSONObject json = new JSONObject(data);
		boolean success = json.getBoolean("success");
		if (success) {
			JSONArray jsonArray = json.getJSONArray("result");
			if (jsonArray.length() > 0) {
				list = new ArrayList<Research>();
				for (int i = 0; i < jsonArray.length(); i++) {
					json = jsonArray.getJSONObject(i);
					Research c = new Research();
					c.setId(json.getString("id"));
					c.setName(json.getString("name"));
					c.setContent(json.getString("content"));
					list.add(c);
				}
			}
		}
		return list;
	}
}

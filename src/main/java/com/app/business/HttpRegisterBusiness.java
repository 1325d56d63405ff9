/*
 * Converts a JSON reply into a map that holds its message text and its success flag.
 */
package com.app.business;

import com.app.http.HttpRequestService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册业务类
 * 
 * @ClassName: HttpRegisterBusiness
 * 
 */
public class HttpRegisterBusiness extends HttpRequestService {

	/**
	 * 
	 * 将字符串解析成map对象
	 * 
	 * @Title: getMessage
	 * @param data
	 * @return Map<String,Object>
	 * @throws Exception
	 */
	public Map<String, Object> getMessage(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		boolean success = json.getBoolean("success");
		// Both keys are filled whatever the flag says, so callers read success from the map and
		// never get null.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("message", json.getString("message"));
		map.put("success", success);
		return map;
	}
	
}

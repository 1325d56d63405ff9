/*
 * Turns a JSON response string into a list of Channel objects. The response needs a boolean
 * success flag and a result array, and each array element becomes one Channel whose fields are
 * copied by key.
 */
package com.app.business;

import com.app.entity.Channel;
import com.app.http.HttpRequestService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 栏目业务类
 * 
 * @ClassName: HttpChannelBusiness
 * 
 */
public class HttpChannelBusiness extends HttpRequestService {

	/**
	 * 
	 * 将字符串解析为栏目列表
	 * 
	 * @Title: parseChannelList
	 * @param data
	 * @return List<Channel>
	 * @throws Exception
	 */
	public List<Channel> parseChannelList(String data) throws Exception {
		// Stays null when success is false or the result array is empty, so callers must check for
		// null rather than for an empty list.
		List<Channel> list = null;
		JSONObject json = new JSONObject(data);
		boolean success = json.getBoolean("success");
		if (success) {
			JSONArray jsonArray = json.getJSONArray("result");
			if (jsonArray.length() > 0) {
				list = new ArrayList<Channel>();
				for (int i = 0; i < jsonArray.length(); i++) {
					json = jsonArray.getJSONObject(i);
					Channel c = new Channel();
					c.setId(json.getString("id"));
					c.setName(json.getString("name"));
					c.setAliasName(json.getString("alias"));
					c.setCode(json.getString("code"));
					// An empty image path is kept as it is, and any other value is joined onto the
					// attachment server base URL, so a.png becomes that base followed by a.png.
					if(json.getString("imagePath") == null || "".equals(json.getString("imagePath"))){
						
						c.setImage(json.getString("imagePath"));
					}else{
						
						c.setImage("http://attach.example/synchronizationDataAttach/"
								+ json.getString("imagePath"));
					}
					c.setRemark(json.getString("remark"));
					// The description is filled from the same remark key as the remark.
					c.setDesc(json.getString("remark"));
					c.setParentId(json.getString("parentId"));
					c.setChannelType(json.getString("channelType"));
					list.add(c);
				}
			}
		}
		return list;
	}
}

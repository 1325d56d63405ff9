/*
 * Reads version information from a flat JSON object with no success envelope, copying title,
 * content, both download URLs and version into a SystemInfo.
 */
package com.app.business;

import com.app.entity.SystemInfo;
import com.app.http.HttpRequestService;

import org.json.JSONObject;

/**
 * 系统信息
 * 
 * @ClassName: HttpSystemInfoBusiness
 * 
 */
public class HttpSystemInfoBusiness extends HttpRequestService {
	/**
	 * 
	 * 获取版本信息
	 * 
	 * @Title: parseSystemInfo
	 * @param data
	 * @return SystemInfo
	 * @throws Exception
	 */
	public SystemInfo parseSystemInfo(String data) throws Exception {
		
		// Every key must be present, because a missing key makes getString throw.
		JSONObject json = new JSONObject(data);
		SystemInfo tmp = new SystemInfo();
		tmp.setTitle(json.getString("title"));
		tmp.setContent(json.getString("content"));
		tmp.setAndroidDownloadURL(json.getString("androidDownloadURL"));
		tmp.setIosDownloadURL(json.getString("iosDownloadURL"));
		tmp.setVersion(json.getString("version"));

		return tmp;
	}
}

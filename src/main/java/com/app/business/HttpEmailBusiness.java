/*
 * Parses JSON responses for mail: a list of mail types, a single message, a list of messages and a
 * pair of image path arrays. The first three read a success flag and a result value and return
 * null on failure. The image parser instead reads parallel path and smallPath arrays and catches
 * JSON errors.
 */
package com.app.business;

import android.util.Log;

import com.app.entity.EmailMessage;
import com.app.entity.EmailType;
import com.app.http.HttpRequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮件业务类
 * 
 * @ClassName: HttpEmailBusiness
 * 
 */
public class HttpEmailBusiness extends HttpRequestService {
	/**
	 * Builds an EmailType with id and name from each result element, and returns null when success
	 * is false or the array is empty.
	 */
	public List<EmailType> parseEmailTypeList(String data) throws Exception {
		List<EmailType> list = null;
		JSONObject json = new JSONObject(data);
		boolean success = json.getBoolean("success");
		if (success) {
			JSONArray jsonArray = json.getJSONArray("result");
			if (jsonArray.length() > 0) {
				list = new ArrayList<EmailType>();
				for (int i = 0; i < jsonArray.length(); i++) {
					json = jsonArray.getJSONObject(i);
					EmailType emailType = new EmailType();
					emailType.setId(json.getString("id"));
					emailType.setName(json.getString("name"));
					list.add(emailType);
				}
			}
		}
		return list;
	}

	/**
	 * Reads a single message from the result object, and returns null when success is false.
	 */
	public EmailMessage parseEmailMessage(String data) throws Exception {
		EmailMessage emailMessage = null;
		JSONObject json = new JSONObject(data);
		boolean success = json.getBoolean("success");
		if (success) {
			JSONObject jsonObject = json.getJSONObject("result");
			emailMessage = new EmailMessage();
			emailMessage.setId(jsonObject.getString("id"));
			emailMessage.setMessageName(jsonObject.getString("messageName"));
			emailMessage.setContent(jsonObject.getString("content"));
			emailMessage.setDisplayContent(jsonObject
					.getString("displayContent"));
			emailMessage.setCreateTime(jsonObject.getString("createTime"));
			emailMessage.setUserName(jsonObject.getString("userName"));

		}

		return emailMessage;
	}

	/**
	 * Uses the same keys as parseEmailMessage for each result element. It returns null when
	 * success is false or the array is empty.
	 */
	public List<EmailMessage> parseEmailList(String data) throws JSONException {
		List<EmailMessage> list = null;
		JSONObject json = new JSONObject(data);
		boolean success = json.getBoolean("success");
		if(success){
			JSONArray jsonArray = json.getJSONArray("result");
			if(jsonArray.length()>0){
				list = new ArrayList<EmailMessage>();
				for(int i = 0 ;i<jsonArray.length();i++){
					json = jsonArray.getJSONObject(i);
					EmailMessage emailMessage = new EmailMessage();
					emailMessage.setId(json.getString("id"));
					emailMessage.setMessageName(json.getString("messageName"));
					emailMessage.setContent(json.getString("content"));
					emailMessage.setDisplayContent(json.getString("displayContent"));
					emailMessage.setCreateTime(json.getString("createTime"));
					emailMessage.setUserName(json.getString("userName"));
					list.add(emailMessage);
				}
			}
		}
		return list;
	}

	/**
	 * Pairs entry i of path with entry i of smallPath in one map. Because of the catch below,
	 * malformed input never throws.
	 */
	public List<Map<String,String>> parseEmailImagePath(String data) {
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		try {
			JSONObject json = new JSONObject(data);
			boolean success = json.getBoolean("success");
			if (!success) {
				// A false success flag gives null, while a successful reply starts from an empty
				// list.
				list = null;
			} else {
				JSONArray path = json.getJSONArray("path");
				JSONArray smallPath = json.getJSONArray("smallPath");
				// If the arrays differ in length, nothing is paired and an empty list is returned,
				// so three paths with two small paths give an empty list.
				if(path.length() == smallPath.length()){
					for (int i = 0; i < path.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("smallPath", smallPath.getString(i));
						map.put("path",path.getString(i));
						list.add(map);
						Log.e("-------", smallPath.getString(i));
						Log.e("-------", path.getString(i));
					}
				}
				
			}
		} catch (JSONException e) {
			// keep whatever has been parsed so far
		}
		return list;
	}

}

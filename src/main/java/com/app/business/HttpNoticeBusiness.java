/*
 * Parses JSON responses for notices: notice categories, notice lists, a single notice and a notice
 * count. Each method checks the success flag and reads its data from the result key. The object
 * and list parsers return null when success is false.
 */
package com.app.business;

import com.app.entity.Notice;
import com.app.entity.NoticeType;
import com.app.http.HttpRequestService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告业务类
 * 
 * @ClassName: HttpNoticeBusiness
 * 
 */
public class HttpNoticeBusiness extends HttpRequestService {

	/**
	 * 
	 * 将字符串解析成通知公告类别对象
	 * 
	 * @Title: parseNoticeType
	 * @param data
	 * @return List<NoticeType>
	 * @throws JSONException
	 */
	public List<NoticeType> parseNoticeType(String data) throws JSONException {
		List<NoticeType> list = null;
		JSONObject json = new JSONObject(data);
		// allCount is read before the success flag is checked, so it must be present in every
		// response given to this method.
		String allCount = json.getString("allCount");
		boolean success = json.getBoolean("success");
		if (success) {
			JSONArray jsonArray = json.getJSONArray("result");
			if (jsonArray.length() > 0) {
				// The list is created only when at least one category comes back. With no
				// categories, even the all-notices entry is absent and null is returned.
				list = new ArrayList<NoticeType>();

				// A synthetic first entry with an empty id carries allCount, so a result of two
				// categories yields a list of three.
				NoticeType n1 = new NoticeType();
				n1.setTypeName("所有通知");
				n1.setCount(allCount);
				n1.setId("");
				list.add(n1);
				for (int i = 0; i < jsonArray.length(); i++) {
					json = jsonArray.getJSONObject(i);
					NoticeType n = new NoticeType();
					n.setId(json.getString("id"));
					n.setCode(json.getString("code"));
					n.setTypeName(json.getString("typeName"));
					n.setNoticeType(json.getString("noticeType"));
					n.setCount(json.getString("count"));
					list.add(n);
				}
			}
		}
		return list;
	}

	/**
	 * 
	 * 将字符串解析成通知公告对象列表
	 * 
	 * @Title: parseNoticeList
	 * @param data
	 * @return List<Notice>
	 * @throws Exception
	 */
	public List<Notice> parseNoticeList(String data) throws Exception {
		// Stays null when success is false or the result array is empty.
		List<Notice> list = null;
		JSONObject json = new JSONObject(data);
		boolean success = json.getBoolean("success");
		if (success) {
			JSONArray jsonArray = json.getJSONArray("result");
			if (jsonArray.length() > 0) {
				list = new ArrayList<Notice>();
				for (int i = 0; i < jsonArray.length(); i++) {
					json = jsonArray.getJSONObject(i);
					Notice n = new Notice();
					n.setId(json.getString("id"));
					n.setIssuer(json.getString("issuer"));
					n.setNoticeName(json.getString("noticeName"));
					n.setCreateTime(json.getString("createTime"));
					n.setFlag(json.getString("flag"));
					n.setNoticeContent(json.getString("noticeContent"));
					list.add(n);
				}
			}
		}
		return list;
	}

	/**
	 * 
	 * 将字符串解析成通知公告对象
	 * 
	 * @Title: parseNotice
	 * @param data
	 * @return Notice
	 * @throws Exception
	 */
	public Notice parseNotice(String data) throws Exception {
		Notice n = null;
		JSONObject json = new JSONObject(data);
		boolean success = json.getBoolean("success");
		if (success) {
			JSONObject jsonObject = json.getJSONObject("result");
			// Builds the notice only when a result object is present, and unlike the list items it
			// also reads noticeId.
			if (jsonObject != null) {
				n = new Notice();
				n.setId(jsonObject.getString("id"));
				n.setNoticeId(jsonObject.getString("noticeId"));
				n.setIssuer(jsonObject.getString("issuer"));
				n.setNoticeName(jsonObject.getString("noticeName"));
				n.setCreateTime(jsonObject.getString("createTime"));
				n.setFlag(jsonObject.getString("flag"));
				n.setNoticeContent(jsonObject.getString("noticeContent"));
			}
		}
		return n;
	}

	/**
	 * 
	 * 获得通知公告数目
	 * 
	 * @Title: parseNoticeCount
	 * @param data
	 * @return int
	 * @throws Exception
	 */
	public int parseNoticeCount(String data) throws Exception {
		// Defaults to 0 when success is false, and otherwise reads the result value as an int.
		int num = 0;
		JSONObject json = new JSONObject(data);
		boolean success = json.getBoolean("success");
		if (success) {
			num = json.getInt("result");
		}
		return num;
	}
}

/*
 * Parses two JSON payloads that, unlike the other parsers, have no success envelope: a flat object
 * of counts and a bare array of items.
 */
package com.app.business;

import com.app.entity.ServiceBJCX;
import com.app.entity.ServiceBJCXReport;
import com.app.http.HttpRequestService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成办结查询
 * 
 * @ClassName: HttpServiceBusiness
 * 
 */
public class HttpServiceBusiness extends HttpRequestService {
	
	/**
	 * 
	 * 成办结概览
	 * 
	 * @Title: parseServiceBJCXReport
	 * @param data
	 * @return ServiceBJCXReport
	 * @throws Exception
	 */
	public ServiceBJCXReport parseServiceBJCXReport(String data)
			throws Exception {
		
		// Copies the total, last-month and yesterday accept and finish counts as strings, so
		// totalAcceptNum goes to setLjsl and yesterdayFinishNum goes to setZrbj. A missing key
		// makes getString throw.
		JSONObject json = new JSONObject(data);
		ServiceBJCXReport tmp = new ServiceBJCXReport();
		tmp.setId(json.getString("id"));
		tmp.setLjsl(json.getString("totalAcceptNum"));
		tmp.setLjbj(json.getString("totalFinishNum"));
		tmp.setSysl(json.getString("lastMonthAcceptNum"));
		tmp.setSybj(json.getString("lastMonthFinishNum"));
		tmp.setZrsl(json.getString("yesterdayAcceptNum"));
		tmp.setZrbj(json.getString("yesterdayFinishNum"));

		return tmp;
	}

	/**
	 * 
	 * 成办结查询
	 * 
	 * @Title: parseServiceBJCXList
	 * @param data
	 * @return List<ServiceBJCX>
	 * @throws Exception
	 */
	public List<ServiceBJCX> parseServiceBJCXList(String data) throws Exception {
		List<ServiceBJCX> list = null;
		// The input must be a top-level JSON array. An empty array returns null, and otherwise
		// each element yields one ServiceBJCX built from three keys.
		JSONArray jsonArray = new JSONArray(data);
		if (jsonArray.length() > 0) {
			list = new ArrayList<ServiceBJCX>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				ServiceBJCX tmp = new ServiceBJCX();

				tmp.setOrgNameReceive(json.getString("GscOrganName_Receive"));
				tmp.setProjectCodeId(json.getString("GscProjectCodeId"));
				tmp.setProjectText(json.getString("GscProjectText"));
				list.add(tmp);
			}
		}
		return list;
	}

}

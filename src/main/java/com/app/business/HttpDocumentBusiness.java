/*
 * Builds Document objects and their attachments from JSON responses that carry a success flag and
 * a result value. parseDocumentList reads a result array, and parseDocument reads a single result
 * object. Both copy the same document keys, then turn each entry of the docAttach array into a
 * DocumentAttach that links back to its document. Attachments whose save type is 1 get every path
 * prefixed with the attachment server base URL, and other types keep their paths as sent.
 */
package com.app.business;

import com.app.entity.Document;
import com.app.entity.DocumentAttach;
import com.app.http.HttpRequestService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文档业务类
 * 
 * @ClassName: HttpDocumentBusiness
 * 
 */
public class HttpDocumentBusiness extends HttpRequestService {

	/**
	 * 
	 * 将字符串解析为文档列表
	 * 
	 * @Title: parseDocumentList
	 * @param data
	 * @return List<Document>
	 * @throws Exception
	 */
	public List<Document> parseDocumentList(String data) throws Exception {
		// Stays null when success is false or the result array is empty.
		List<Document> list = null;
		JSONObject json = new JSONObject(data);
		boolean success = json.getBoolean("success");
		if (success) {
			JSONArray jsonArray = json.getJSONArray("result");
			if (jsonArray.length() > 0) {
				list = new ArrayList<Document>();
				for (int i = 0; i < jsonArray.length(); i++) {
					// The json variable is reused for each document and then for each of its
					// attachments. Every document key must therefore be read before the attachment
					// loop overwrites it.
					json = jsonArray.getJSONObject(i);
					Document document = new Document();
					document.setId(json.getString("id"));
					document.setDocName(json.getString("docName"));
					document.setChannelId(json.getString("channelId"));
					document.setChannelName(json.getString("channelName"));
					document.setDocContent(json.getString("docContent"));
					document.setDocId(json.getString("docId"));
					document.setDocCreateTime(json.getString("docCreateTime"));
					document.setDocSource(json.getString("docSource"));
					// An empty docAttach array leaves the document with a null attachment set, not
					// an empty one.
					JSONArray docAttach = json.getJSONArray("docAttach");
					if (docAttach.length() > 0) {
						Set<DocumentAttach> set = new HashSet<DocumentAttach>();
						for (int j = 0; j < docAttach.length(); j++) {
							json = docAttach.getJSONObject(j);
							DocumentAttach da = new DocumentAttach();
							da.setId(json.getString("id"));
							da.setAttachId(json.getString("attachId"));
							da.setAttachSaveName(json
									.getString("attachSaveName"));
							da.setAttachSourceName(json
									.getString("attachSourceName"));
							da.setAttachSourceExt(json
									.getString("attachSourceExt"));
							da.setAttachSaveType(json
									.getString("attachSaveType"));
							// For save type 1, the four paths are joined onto the attachment
							// server base URL, so x/a.jpg becomes that base followed by x/a.jpg.
							// Any other type copies the four paths unchanged.
							if("1".equals(json.getString("attachSaveType"))){
								da.setAttachRelativePath("http://attach.example/synchronizationDataAttach/"
										+ json.getString("attachRelativePath"));
								da.setAttachSmallRelativePath("http://attach.example/synchronizationDataAttach/"
										+ json.getString("attachSmallRelativePath"));
								da.setAttachMediumRelativePath("http://attach.example/synchronizationDataAttach/"
										+ json.getString("attachMediumRelativePath"));
								da.setAttachBigRelativePath("http://attach.example/synchronizationDataAttach/"
										+ json.getString("attachBigRelativePath"));
							}else{
								da.setAttachRelativePath(json.getString("attachRelativePath"));
								da.setAttachSmallRelativePath(json
										.getString("attachSmallRelativePath"));
								da.setAttachMediumRelativePath(json
										.getString("attachMediumRelativePath"));
								da.setAttachBigRelativePath(json
										.getString("attachBigRelativePath"));
							}
							
							
							// Each attachment keeps a reference to its owning document, and the
							// document holds the set, so the two point at each other.
							da.setDocument(document);
							set.add(da);
						}
						document.setDocAttach(set);
					} else {
						document.setDocAttach(null);
					}
					list.add(document);
				}
			}
		}
		return list;
	}

	/**
	 * Parses one document from a result object, using the same key and attachment rules as the
	 * list parser, and returns null when success is false.
	 */
	public Document parseDocument(String data) throws Exception {
		Document document = null;
		JSONObject json = new JSONObject(data);
		boolean success = json.getBoolean("success");
		if (success) {
			// The document is read from its own jsonObject and attachments use jsonTmp, so the
			// document keys stay readable the whole time.
			JSONObject jsonObject = json.getJSONObject("result");
			document = new Document();
			document.setId(jsonObject.getString("id"));
			document.setDocName(jsonObject.getString("docName"));
			document.setChannelId(jsonObject.getString("channelId"));
			document.setChannelName(jsonObject.getString("channelName"));
			document.setDocContent(jsonObject.getString("docContent"));
			document.setDocId(jsonObject.getString("docId"));
			document.setDocCreateTime(jsonObject.getString("docCreateTime"));
			document.setDocSource(jsonObject.getString("docSource"));
			// As in the list parser, a document with no attachments gets a null set, not an empty
			// one.
			JSONArray docAttach = jsonObject.getJSONArray("docAttach");
			if (docAttach.length() > 0) {
				Set<DocumentAttach> set = new HashSet<DocumentAttach>();
				for (int j = 0; j < docAttach.length(); j++) {
					JSONObject jsonTmp = docAttach.getJSONObject(j);
					DocumentAttach da = new DocumentAttach();
					da.setId(jsonTmp.getString("id"));
					da.setAttachId(jsonTmp.getString("attachId"));
					da.setAttachSaveName(jsonTmp.getString("attachSaveName"));
					da.setAttachSourceName(jsonTmp
							.getString("attachSourceName"));
					da.setAttachSourceExt(jsonTmp.getString("attachSourceExt"));
					da.setAttachSaveType(jsonTmp.getString("attachSaveType"));
					
					// Only save type 1 gets the base URL prefix, and other types store the paths
					// as received.
					if("1".equals(jsonTmp.getString("attachSaveType"))){
						da.setAttachRelativePath("http://attach.example/synchronizationDataAttach/"
								+ jsonTmp.getString("attachRelativePath"));
						da.setAttachSmallRelativePath("http://attach.example/synchronizationDataAttach/"
								+ jsonTmp.getString("attachSmallRelativePath"));
						da.setAttachMediumRelativePath("http://attach.example/synchronizationDataAttach/"
								+ jsonTmp.getString("attachMediumRelativePath"));
						da.setAttachBigRelativePath("http://attach.example/synchronizationDataAttach/"
								+ jsonTmp.getString("attachBigRelativePath"));
					}else{
						da.setAttachRelativePath(jsonTmp.getString("attachRelativePath"));
						da.setAttachSmallRelativePath(jsonTmp
								.getString("attachSmallRelativePath"));
						da.setAttachMediumRelativePath(jsonTmp
								.getString("attachMediumRelativePath"));
						da.setAttachBigRelativePath(jsonTmp
								.getString("attachBigRelativePath"));
					}
					
					
					
					da.setDocument(document);
					set.add(da);
				}
				document.setDocAttach(set);
			} else {
				document.setDocAttach(null);
			}

		}
		return document;
	}
}

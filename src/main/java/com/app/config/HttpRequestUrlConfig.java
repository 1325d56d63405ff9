/*
 * Central table of server endpoints, each built once at class load by appending a script name to
 * one of a few base strings, so changing ROOT_URL moves every interface endpoint at once.
 * NewsFragment, for example, posts list requests to DOCUMENT_LIST_URL and appends a documentId
 * query to DOCUMENT_CONTENT.
 */
package com.app.config;

public class HttpRequestUrlConfig {
	/**
	 * Must keep its trailing slash, because every endpoint below is formed by plain concatenation
	 * with a bare script name.
	 */
	public static final String ROOT_URL = "http://news-portal.example/msg/interface/";
	/**
	 * A separate base for attachment files; none of the endpoints here is built on it.
	 */
	public static final String ROOT_IMAGE_URL = "http://news-portal.example/synchronizationDataAttach/";


	public static final String CHANNEL_LIST_URL = ROOT_URL + "channel_list_do.jsp";
	public static final String CHANNEL_2ND_LIST_URL = ROOT_URL + "channel_2nd_list_do.jsp";

	public static final String DOCUMENT_LIST_URL = ROOT_URL + "documenttmp_list_do.jsp";
	/**
	 * Takes the document id as a query parameter, as in DOCUMENT_CONTENT + "?documentId=" + id in
	 * NewsFragment.
	 */
	public static final String DOCUMENT_CONTENT = ROOT_URL + "documenttmp_detail_do4app.jsp";

	public static final String USER_LOGIN_URL = ROOT_URL + "login_do.jsp";

	public static final String COMMENT_ADD_URL = ROOT_URL + "document_comment_add.jsp";

	public static final String COMMENT_LIST_URL = ROOT_URL + "document_comment_list.jsp";

	public static final String COMMENT_COUNT_URL = ROOT_URL + "document_comment_list_count.jsp";

	public static final String EMAIL_TYPE_LIST_URL = ROOT_URL + "email_type_list.jsp";

	public static final String EMAIL_LIST_URL = ROOT_URL + "email_list.jsp";

	public static final String EMAIL_DETAIL = ROOT_URL + "email_detail.jsp";

	public static final String EMAIL_SUBMIT_URL = ROOT_URL + "email_submit.jsp";

	public static final String NOTICE_LIST_URL = ROOT_URL + "notice_list_do.jsp";

	public static final String NOTICE_TYPE_URL = ROOT_URL + "notice_type_list_do.jsp";

	public static final String NOTICE_DETAIL_URL = ROOT_URL + "notice_detail_do.jsp";

	public static final String NOTICE_REPLY = ROOT_URL + "notice_reply.jsp";

	public static final String NOTICE_RECEIVE_URL = ROOT_URL + "notice_receive_do.jsp";

	public static final String REGISTER = ROOT_URL + "register.jsp";

	public static final String NOTICE_READ_URL = ROOT_URL + "notice_read_do.jsp";

	public static final String RESEARCH_LIST_URL = ROOT_URL + "research_list_do.jsp";

	public static final String RESEARCH_DETAIL_URL = ROOT_URL + "research_detail_do_new.jsp";

	public static final String RESEARCH_RESULT_URL = ROOT_URL + "research_result.jsp";

	public static final String PHOTO_UPLOAD_URL = ROOT_URL + "camera_upload_do.jsp";

	public static final String SYSTEM_INFO_URL = ROOT_URL + "system_inner_info_do.jsp";


	/**
	 * A second, independent base; only BJCX_SLBJ_URL is built from it, and the service URLs below
	 * stand alone with no root.
	 */
	public static final String ROOT_BJCX_URL = "http://203.0.113.12:8080/xzxn/";

	public static final String BJCX_SLBJ_URL = ROOT_BJCX_URL + "bjsj_data.jsp";

	public static final String SERVICE_BXCX_URL = "http://insurance-query.example/";

	public static final String SERVICE_RQCX_URL = "";

	public static final String SERVICE_DACX_URL = "http://archive-query.example/";
}

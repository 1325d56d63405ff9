/*
 * App-wide constants: version string, database name and schema version, string type codes for
 * content categories, and list paging values.
 */
package com.app.config;

public class SystemConfig {

	public static final String CURRENT_SYSTEM_VERSION = "2.8";


	public static final String CURRENT_DATABASE_NAME = "app.db";

	public static final int CURRENT_DATABASE_VERSION = 4;

	public static final String TYPE_IMAGENEWS = "1";
	public static final String TYPE_COMMONINFO = "2";
	public static final String TYPE_POLICYDOCUMENT = "3";
	public static final String TYPE_BUDGETACCOUNTS = "4";
	public static final String TYPE_BIDDING = "5";
	public static final String TYPE_PRICE = "6";
	public static final String TYPE_PLAN = "7";
	public static final String TYPE_NOTICE = "8";

	public static final String TYPE_PHOTO = "9";

	public static final String TYPE_ALL = "";

	public static final int LIST_FIRST_PAGE = 1;

	/**
	 * NewsFragment compares each page's length with this size to decide whether to show its "more"
	 * button.
	 */
	public static final int LIST_PAGE_SIZE = 12;

}

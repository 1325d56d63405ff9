/*
 * Produces a random UUID as 32 hex characters, with its four hyphens removed.
 */
package com.app.util;

import java.util.UUID;

/**
 * UUID工具类
 * 
 * @ClassName: UUIDUtil
 * 
 */
public class UUIDUtil {

	/**
	 * 
	 * 生成32位UUID（去掉“-”）
	 * 
	 * @Title: getUUID
	 * @return String
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}

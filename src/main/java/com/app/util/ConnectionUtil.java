/*
 * Reports whether the active network is connected, and treats a missing connectivity service or no
 * active network as offline.
 */
package com.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接工具类
 * 
 * @ClassName: ConnectionUtil
 * 
 */
public class ConnectionUtil {

	/**
	 * 
	 * 判断当前是否有可用的网络连接
	 * 
	 * @Title: isNetConnect
	 * @param context
	 * @return boolean 当前活动网络已连接时为true
	 */
	public static boolean isNetConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// isConnected is false while a network is still connecting, so that state counts as
		// offline.
		return info != null && info.isConnected();
	}
}

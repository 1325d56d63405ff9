/*
 * Fetches one image over HTTP and decodes it. It returns null for any status other than 200, for
 * any exception, and when the decoder cannot read the data.
 */
package com.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络下载图片
 * 
 * @ClassName: ImageGetFromHttp
 * 
 */
public class ImageGetFromHttp {

	/**
	 * 
	 * 下载图片
	 * 
	 * @Title: downloadBitmap
	 * @param url
	 *            图片地址
	 * @return Bitmap 下载失败时返回null
	 */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting may take up to 10 s and each read up to 30 s. A timeout ends in the catch
			// below, which returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

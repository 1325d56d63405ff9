/*
 * Sends URL-encoded form posts and returns the response body as a UTF-8 string. requestByPost
 * builds the body, configures the connection and writes to it, then hands the connection to
 * readResponse, which checks the status and reads the stream to the end. The connection is closed
 * whether the call succeeds or throws.
 */
package com.app.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Http请求服务类
 * 
 * @ClassName: HttpRequestService
 * 
 */
public class HttpRequestService {

	/**
	 * 
	 * 以POST方式提交表单（UTF-8编码），返回服务器应答字符串
	 * 
	 * @Title: requestByPost
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数，可为null（提交空表单）；值为null的参数不提交
	 * @return String 应答内容（UTF-8）
	 * @throws Exception
	 *             网络异常或应答状态不是200
	 */
	public String requestByPost(String url, Map<String, String> params)
			throws Exception {
		// 拼接表单参数
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Entries with a null key or value are skipped entirely, so {"a":"x y","b":null}
				// encodes as "a=x+y", since URLEncoder turns spaces into "+".
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				// The separator goes only between pairs, so the body never starts or ends with
				// "&".
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				body.append('=');
				body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		byte[] data = body.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			// Connecting waits up to 10 s and each read up to 30 s; either timeout throws out of
			// the call.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// The length must match the bytes written exactly; the body then streams without
			// buffering, and a null or empty params map sends zero bytes.
			conn.setFixedLengthStreamingMode(data.length);
			// 写入表单
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
				out.flush();
			} finally {
				out.close();
			}
			return readResponse(conn);
		} finally {
			// Runs even when writing or reading throws, so no connection is left open.
			conn.disconnect();
		}
	}

	/**
	 * 
	 * 读取应答内容（UTF-8）
	 * 
	 * @Title: readResponse
	 * @param conn
	 *            已发出请求的连接
	 * @return String 应答内容
	 * @throws Exception
	 *             网络异常或应答状态不是200
	 */
	public static String readResponse(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		// Any status other than 200, including other 2xx codes, throws with the code and the URL.
		if (code != HttpURLConnection.HTTP_OK) {
			throw new Exception("请求失败，状态码：" + code + " " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// Decoding once, after all chunks are collected, keeps a multibyte UTF-8 character
			// from being split at a 4096-byte boundary.
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}

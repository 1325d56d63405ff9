/*
 * Sends a multipart/form-data POST that holds the text fields and one file under the field name
 * file. It returns the server's reply as read by HttpRequestService.readResponse. Each part starts
 * with -- plus a random boundary, and the body ends with the boundary followed by --. The output
 * is closed before the reply is read, and the connection is disconnected in every case.
 */
package com.app.util;

import com.app.http.HttpRequestService;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 文件上传工具类（multipart/form-data）
 * 
 * @ClassName: UploadUtil
 * 
 */
public class UploadUtil {
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * 
	 * 以multipart/form-data方式提交参数和文件
	 * 
	 * @Title: uploadSubmit
	 * @param url
	 *            上传地址
	 * @param params
	 *            表单参数，可为null
	 * @param file
	 *            上传的文件（表单字段名为file）
	 * @return String 服务器应答
	 * @throws Exception
	 *             网络异常或应答状态不是200
	 */
	public static String uploadSubmit(String url, Map<String, String> params,
			File file) throws Exception {
		// The random UUID makes it unlikely that the boundary text also appears inside a field
		// value or the file bytes.
		String boundary = "----" + UUIDUtil.getUUID();
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			// All settings go in before getOutputStream, which opens the connection; request
			// properties cannot be changed after that.
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			try {
				// 表单参数
				if (params != null) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						// A field with a null value is left out entirely rather than sent empty.
						if (entry.getValue() == null) {
							continue;
						}
						StringBuilder sb = new StringBuilder();
						sb.append(PREFIX).append(boundary).append(LINE_END);
						sb.append("Content-Disposition: form-data; name=\"")
								.append(entry.getKey()).append("\"")
								.append(LINE_END);
						sb.append("Content-Type: text/plain; charset=UTF-8")
								.append(LINE_END);
						// This empty line separates the part's headers from its value, as the
						// multipart format requires.
						sb.append(LINE_END);
						sb.append(entry.getValue()).append(LINE_END);
						out.write(sb.toString().getBytes("UTF-8"));
					}
				}
				// 文件
				StringBuilder sb = new StringBuilder();
				sb.append(PREFIX).append(boundary).append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
						.append(file.getName()).append("\"").append(LINE_END);
				sb.append("Content-Type: application/octet-stream")
						.append(LINE_END);
				sb.append(LINE_END);
				// The file's name goes into the header exactly as File.getName returns it.
				out.write(sb.toString().getBytes("UTF-8"));
				InputStream is = new FileInputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					// The file is streamed through a 4 KB buffer, so it is never held in memory
					// whole.
					while ((len = is.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					is.close();
				}
				// CRLF ends the file data. The closing delimiter is the boundary with -- on both
				// sides, which marks the last part.
				out.write(LINE_END.getBytes("UTF-8"));
				out.write((PREFIX + boundary + PREFIX + LINE_END)
						.getBytes("UTF-8"));
				out.flush();
			} finally {
				out.close();
			}

			// The server's reply is read only after the request body has been fully written and
			// closed.
			return HttpRequestService.readResponse(conn);
		} finally {
			conn.disconnect();
		}
	}
}

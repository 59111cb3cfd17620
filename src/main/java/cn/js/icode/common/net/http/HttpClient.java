/*
 * Sends a POST either as a UTF-8 form built from a map or with a ready-made body, then reads the
 * whole reply as UTF-8 text into an HttpResponse; the form variant encodes its parameters and
 * delegates to the raw one.
 */
package cn.js.icode.common.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP通信客户端
 * 
 */
public class HttpClient {
	/**
	 * Milliseconds, used both for connecting and for each read.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * 以表单(UTF-8编码)方式提交POST请求
	 * @param url 请求地址
	 * @param params 表单参数，值为null的参数不提交
	 * @return 服务端应答
	 * @throws IOException 通信出错或者服务端返回错误状态时
	 */
	public HttpResponse post(String url, Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Null values are skipped and URLEncoder turns spaces into "+": {a: "x y", b: null}
			// becomes "a=x+y".
			if (entry.getValue() == null) continue;
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return post(url, sb.toString(), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	/**
	 * 提交POST请求
	 * @param url 请求地址
	 * @param body 请求内容，以UTF-8编码发送
	 * @param contentType 请求内容类型
	 * @return 服务端应答
	 * @throws IOException 通信出错或者服务端返回错误状态时
	 */
	public HttpResponse post(String url, String body, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			try (OutputStream os = conn.getOutputStream()) {
				os.write(body.getBytes("UTF-8"));
			}
			// Asking for the status sends the request; 4xx and 5xx become an IOException carrying
			// the status and URL, and the error body is not read.
			int status = conn.getResponseCode();
			if (status >= 400) {
				throw new IOException("HTTP " + status + ": " + url);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (InputStream is = conn.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = is.read(buffer)) > 0; ) {
					bos.write(buffer, 0, n);
				}
			}
			return new HttpResponse(bos.toString("UTF-8"));
		} finally {
			// Runs on success and on every exception.
			conn.disconnect();
		}
	}
}

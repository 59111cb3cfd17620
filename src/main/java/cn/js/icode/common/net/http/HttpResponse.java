/*
 * Keeps the reply body as text and parses it with fastjson each time toJSONObject is called.
 */
package cn.js.icode.common.net.http;

import com.alibaba.fastjson.JSONObject;

/**
 * HTTP应答
 * 
 */
public class HttpResponse {
	private final String body;

	public HttpResponse(String body) {
		this.body = body;
	}

	/**
	 * 将应答内容解析为JSON对象
	 */
	public JSONObject toJSONObject() {
		return JSONObject.parseObject(body);
	}
}

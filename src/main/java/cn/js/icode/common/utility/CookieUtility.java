/*
 * Stores and reads cookies under an optional configured domain, and keeps a JSON user record in
 * the browser as encrypted hex text spread over numbered cookies. addCookie and getCookieValue
 * apply the same domain prefix to names, so a name written by one is found by the other. putUser
 * and getUser build on them: putUser writes chunks 0 to n-1, and getUser reads upward from 0 until
 * a chunk is missing.
 */
package cn.js.icode.common.utility;

import cn.js.icode.common.cipher.ICodeCipher;
import cn.js.icode.common.config.Config;
import cn.js.icode.common.config.Constants;

import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * cookie的访问接口
 * 
 */
public class CookieUtility {

	/**
	 * Used only when it is longer than five characters; a shorter or null value leaves cookie
	 * names unprefixed and sets no cookie domain.
	 */
	private static final String DOMAIN = Config.getProperty("document.domain");
	
	private static final byte[] KEY_DES = "CHANGEME".getBytes();
	
	public static void addCookie(HttpServletResponse response,
			String name, String value, int expireSeconds) {
		addCookie(response, "/", name, value, expireSeconds);
	}
	
	public static void addCookie(HttpServletResponse response,
			String contextPath, String name, String value, int expireSeconds) {
		Cookie cookie = null;
		if (DOMAIN != null && DOMAIN.length()>5) {
			// The check keeps a name that already carries the prefix from getting it twice.
			if (!name.startsWith(DOMAIN+".")) {
				name = DOMAIN+"."+name;
			}
			cookie = new Cookie(name, value);
			cookie.setDomain(DOMAIN);
		} else {
			cookie = new Cookie(name, value);
		}
		cookie.setMaxAge(expireSeconds);
		cookie.setPath(contextPath);
		response.addCookie(cookie);
	}

	public static String getCookieValue(HttpServletRequest request,
			String name) {
		Cookie[] cookies = request.getCookies();
		// Must mirror the naming in addCookie, or stored cookies would not be matched.
		if (DOMAIN != null && DOMAIN.length()>5 && !name.startsWith(DOMAIN+".")) {
			name = DOMAIN+"."+name;
		}
		for (int i = 0; cookies != null && i < cookies.length; i++) {
			Cookie c = cookies[i];
			if (c.getName().equals(name)) {
				return c.getValue();
			}
		}
		return null;
	}

	public static void putUser(HttpServletResponse response, JSONObject user, int expireSeconds) {
		if (user==null || user.keySet().isEmpty()) return;
		try {
			byte[] data = user.toString().getBytes("UTF-8");
			data = ICodeCipher.encryptDES(data, KEY_DES);
			String s = ICodeCipher.byte2hex(data);
			
			// 按每块1024个字符拆分到多个cookie中
			int len = s.length();
			// Ceiling division: a 2500-character hex string gives 2 full blocks plus a remainder
			// of 452, so 3 cookies cover 0-1024, 1024-2048 and 2048-2500.
			int blockCount = len/1024;
			if (len%1024 > 0) {
				blockCount++;
			}

			int nStart = 0, nEnd = 0;
			String temp = null;
			for (int i=0; i<blockCount; i++) {
				nStart = i*1024;
				nEnd = (i+1)*1024;
				if (nEnd > len) {
					nEnd = len;
				}
				temp = s.substring(nStart, nEnd);
				CookieUtility.addCookie(response, Constants.KEY_CURRENT_USER+"_"+i, temp, expireSeconds);
			}
			// 删除之前较长的用户信息可能留下的下一块，读取时到此为止
			CookieUtility.addCookie(response, Constants.KEY_CURRENT_USER+"_"+blockCount, "", 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static JSONObject getUser(HttpServletRequest request) {
		StringBuffer sb = new StringBuffer();
		String temp = null;
		// The loop stops at the first missing index, which is why putUser expires the index right
		// after its last chunk.
		for (int i=0; ; i++) {
			temp = CookieUtility.getCookieValue(request, Constants.KEY_CURRENT_USER+"_"+i);
			if (temp == null) break;
			sb.append(temp);
		}
		if (sb.length()==0) return null;
		
		JSONObject json = null;
		try {
			byte[] data = ICodeCipher.hex2byte(sb.toString());
			data = ICodeCipher.decryptDES(data, KEY_DES);
			String s = new String(data, "UTF-8");
			json = JSONObject.parseObject(s);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return json;
	}

}

/*
 * Runs Transport and CookieUtility against real HTTP traffic: one embedded Tomcat, started once
 * for the class on a free port, serves every path through a single servlet. Requests to /transport
 * get back, as JSON, the map Transport fills; other paths either store a signed-in user in
 * cookies, when a name parameter is present, or print the user read back from the request. The
 * tests drive it with HttpURLConnection, hand-built multipart bodies and a map that plays the
 * browser's cookie store.
 */
package cn.js.icode.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.js.icode.common.data.util.Transport;
import cn.js.icode.common.utility.CookieUtility;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Transport与CookieUtility在内嵌Tomcat中处理真实的HTTP请求
 */
public class ServletJobsTest {
	private static Tomcat tomcat;
	private static String root;

	@BeforeClass
	public static void startTomcat() throws Exception {
		// The size test relies on this 1KB limit being in place before any request; it is cleared
		// again after the class.
		System.setProperty("spring.servlet.multipart.max-file-size", "1KB");
		tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		// Port 0 lets the system pick a free port; the real one is read after start.
		tomcat.setPort(0);
		Context context = tomcat.addContext("", null);
		Tomcat.addServlet(context, "jobs", new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
				response.setContentType("application/json;charset=UTF-8");
				// With the "/" mapping the servlet path is the whole request path, so /user and
				// every other path fall through to the cookie branches.
				if ("/transport".equals(request.getServletPath())) {
					Map<String, Object> data = new HashMap<String, Object>();
					Transport.transport(request, data);
					response.getWriter().write(JSON.toJSONString(data));
				} else if (request.getParameter("name") != null) {
					JSONObject user = new JSONObject();
					user.put("name", request.getParameter("name"));
					CookieUtility.putUser(response, user, 3600);
				} else {
					// String.valueOf prints "null" when no user is found, which the cookie test
					// expects for an empty jar.
					response.getWriter().write(String.valueOf(CookieUtility.getUser(request)));
				}
			}
		});
		context.addServletMappingDecoded("/", "jobs");
		tomcat.start();
		root = "http://localhost:" + tomcat.getConnector().getLocalPort();
	}

	@AfterClass
	public static void stopTomcat() throws Exception {
		tomcat.stop();
		tomcat.destroy();
		System.clearProperty("spring.servlet.multipart.max-file-size");
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try (Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8")) {
			// "\\A" makes the whole body one token; an empty body has no token, hence the ""
			// branch.
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
	}

	/**
	 * Returns the connection without reading it; the request goes out when the caller asks for the
	 * body or status. The boundary XyZ must match the "--XyZ" lines of the body.
	 */
	private static HttpURLConnection post(String query, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(root + "/transport" + query).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		conn.getOutputStream().write(body.getBytes("UTF-8"));
		return conn;
	}

	@Test
	public void transportReadsUrlParametersFormFieldsAndFiles() throws Exception {
		// Sixty characters, 59 zeros then 7; the result must not contain userId.
		String longId = String.format("%060d", 7);
		String part = "--XyZ\r\nContent-Disposition: form-data; name=";
		String body = part + "\"tag\"\r\n\r\n乙\r\n"
				+ part + "\"memo\"\r\n\r\n<Script type=\"text/javascript\">alert(1)</script>\r\n"
				+ part + "\"doc\"; filename=\"note.txt\"\r\nContent-Type: text/plain\r\n\r\n附件内容\r\n"
				+ part + "\"doc\"; filename=\"more.txt\"\r\nContent-Type: text/plain\r\n\r\n另一个附件\r\n--XyZ--\r\n";
		JSONObject data = JSON.parseObject(read(post("?id=7&tag=a&userId=" + longId, body)));

		assertEquals("7", data.getString("id"));
		// URL and form values with the same name merge into one array, form value first.
		assertEquals(Arrays.asList("乙", "a"), data.getJSONArray("tag"));
		assertFalse(data.containsKey("memo"));
		assertFalse(data.containsKey("userId"));
		// Index 0 holds the first file's original name and index 1 its saved path; index 3 is the
		// second file's saved path.
		JSONArray doc = data.getJSONArray("doc");
		assertEquals("note.txt", doc.getString(0));
		File saved = new File(doc.getString(1));
		assertTrue(saved.getName().endsWith(".txt"));
		assertEquals("附件内容", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		saved.delete();
		// 同一毫秒内保存的同类文件各自一份
		File more = new File(doc.getString(3));
		assertEquals("另一个附件", new String(Files.readAllBytes(more.toPath()), "UTF-8"));
		more.delete();
	}

	@Test
	public void transportRefusesARequestOverTheSizeLimit() throws Exception {
		// %02000d pads 0 to 2000 digits, past the 1KB limit, and the servlet answers 500.
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"big.txt\"\r\n\r\n"
				+ String.format("%02000d", 0) + "\r\n--XyZ--\r\n";
		assertEquals(500, post("", body).getResponseCode());
	}

	/** 像浏览器一样带上保存的cookie，再按应答的Set-Cookie保存或删除 */
	private static String user(String query, Map<String, String> jar) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(root + "/user" + query).openConnection();
		StringBuilder cookies = new StringBuilder();
		for (Map.Entry<String, String> cookie : jar.entrySet()) {
			cookies.append(cookie.getKey()).append('=').append(cookie.getValue()).append("; ");
		}
		conn.setRequestProperty("Cookie", cookies.toString());
		String answer = read(conn);
		List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
		// A response without Set-Cookie gives null; an expired cookie is dropped from the jar, any
		// other is stored or replaced.
		for (int i = 0; setCookies != null && i < setCookies.size(); i++) {
			HttpCookie cookie = HttpCookie.parse(setCookies.get(i)).get(0);
			if (cookie.hasExpired()) {
				jar.remove(cookie.getName());
			} else {
				jar.put(cookie.getName(), cookie.getValue());
			}
		}
		return answer;
	}

	@Test
	public void signedInUserSpansCookiesAndComesBack() throws Exception {
		Map<String, String> jar = new HashMap<String, String>();
		// 400 copies of one CJK character, 1200 bytes in UTF-8; the user is expected to come back
		// spread over at least two cookies.
		String name = new String(new char[400]).replace('\0', '用');
		user("?name=" + URLEncoder.encode(name, "UTF-8"), jar);
		assertTrue(jar.size() >= 2);
		assertEquals(name, JSON.parseObject(user("", jar)).getString("name"));
		// 换成较短的用户信息，之前多出的cookie块不再拼入
		user("?name=" + URLEncoder.encode("乙", "UTF-8"), jar);
		assertEquals("乙", JSON.parseObject(user("", jar)).getString("name"));
		assertEquals("null", user("", new HashMap<String, String>()));
	}
}

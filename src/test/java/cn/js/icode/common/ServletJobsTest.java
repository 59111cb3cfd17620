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
		tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setPort(0);
		Context context = tomcat.addContext("", null);
		Tomcat.addServlet(context, "jobs", new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
				response.setContentType("application/json;charset=UTF-8");
				if ("/transport".equals(request.getServletPath())) {
					Map<String, Object> data = new HashMap<String, Object>();
					Transport.transport(request, data);
					response.getWriter().write(JSON.toJSONString(data));
				} else if (request.getParameter("name") != null) {
					JSONObject user = new JSONObject();
					user.put("name", request.getParameter("name"));
					CookieUtility.putUser(response, user, 3600);
				} else {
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
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try (Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8")) {
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
	}

	@Test
	public void transportReadsUrlParametersFormFieldsAndFiles() throws Exception {
		String longId = String.format("%060d", 7);
		HttpURLConnection conn = (HttpURLConnection) new URL(root + "/transport?id=7&tag=a&userId=" + longId).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		String part = "--XyZ\r\nContent-Disposition: form-data; name=";
		String body = part + "\"tag\"\r\n\r\nb\r\n"
				+ part + "\"memo\"\r\n\r\n<Script type=\"text/javascript\">alert(1)</script>\r\n"
				+ part + "\"doc\"; filename=\"note.txt\"\r\nContent-Type: text/plain\r\n\r\n附件内容\r\n--XyZ--\r\n";
		conn.getOutputStream().write(body.getBytes("UTF-8"));
		JSONObject data = JSON.parseObject(read(conn));

		assertEquals("7", data.getString("id"));
		assertEquals(Arrays.asList("b", "a"), data.getJSONArray("tag"));
		assertFalse(data.containsKey("memo"));
		assertFalse(data.containsKey("userId"));
		JSONArray doc = data.getJSONArray("doc");
		assertEquals("note.txt", doc.getString(0));
		File saved = new File(doc.getString(1));
		assertTrue(saved.getName().endsWith(".txt"));
		assertEquals("附件内容", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		saved.delete();
	}

	@Test
	public void signedInUserSpansCookiesAndComesBack() throws Exception {
		String name = new String(new char[400]).replace('\0', '用');
		HttpURLConnection put = (HttpURLConnection) new URL(root + "/user?name=" + URLEncoder.encode(name, "UTF-8")).openConnection();
		List<String> setCookies = put.getHeaderFields().get("Set-Cookie");
		assertTrue(setCookies.size() >= 2);
		StringBuilder cookies = new StringBuilder();
		for (String setCookie : setCookies) {
			cookies.append(setCookie, 0, setCookie.indexOf(';')).append("; ");
		}

		HttpURLConnection get = (HttpURLConnection) new URL(root + "/user").openConnection();
		get.setRequestProperty("Cookie", cookies.toString());
		assertEquals(name, JSON.parseObject(read(get)).getString("name"));
		assertEquals("null", read((HttpURLConnection) new URL(root + "/user").openConnection()));
	}
}

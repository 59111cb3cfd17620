package qiniu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qiniu.util.Etag;
import com.qiniu.util.UrlSafeBase64;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 替身：代替七牛云存储的服务端(这里无法访问七牛云)，仅供测试与本地运行，由真实的七牛Java SDK访问。
 * HTTPS 127.0.0.1:443 扮演uc.qbox.me，应答机房域名查询，把各类域名都指向本替身的HTTP端口；
 * 证书与私钥取自JVM的信任库(javax.net.ssl.trustStore，即stubs/qiniu/keystore.p12)。
 * HTTP端口上：POST / 表单上传，POST /stat/... 查询文件信息，GET /<key> 下载文件；文件保存在指定目录中。
 * 与只指定空间的上传凭证一样，上传只能新增：同名文件已存在且内容不同时应答614。
 * 
 */
public class QiniuServer {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private final File folder;
	private final HttpServer http;
	private final HttpsServer uc;

	public QiniuServer(int port, File folder) throws Exception {
		this.folder = folder;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		try (InputStream is = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			ks.load(is, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		uc = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		uc.setHttpsConfigurator(new HttpsConfigurator(ssl));
		uc.createContext("/v3/query", this::query);
		uc.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		uc.stop(0);
	}

	/** 机房域名查询：所有域名都指向本替身的HTTP端口，有效期短，以免SDK在磁盘上缓存的旧端口影响下次运行 */
	private void query(HttpExchange exchange) throws IOException {
		JSONObject host = new JSONObject();
		host.put("ttl", 5);
		host.put("region", "z0");
		for (String service : new String[] { "up", "rs", "io", "rsf", "api", "uc" }) {
			host.put(service, Collections.singletonMap("src", Collections.singletonMap("main",
					Collections.singletonList("http://127.0.0.1:" + getPort()))));
		}
		reply(exchange, 200, JSON.toJSONString(Collections.singletonMap("hosts", Collections.singletonList(host))));
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = read(exchange.getRequestBody());
		if ("POST".equals(exchange.getRequestMethod()) && "/".equals(path)) {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
			Map<String, String> fields = new HashMap<String, String>();
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
				int i = part.indexOf("\r\n\r\n");
				Matcher m = NAME.matcher(i < 0 ? "" : part.substring(0, i));
				if (m.find()) {
					fields.put(m.group(1), part.substring(i + 4, part.length() - 2));
				}
			}
			byte[] data = fields.get("file").getBytes(StandardCharsets.ISO_8859_1);
			// The upload token field is never checked in this stub, so any token or none is
			// accepted, unlike Qiniu, which rejects an upload without a valid token.
			File file = new File(folder, fields.get("key"));
			if (file.isFile() && !Arrays.equals(data, Files.readAllBytes(file.toPath()))) {
				reply(exchange, 614, "{\"error\":\"file exists\"}");
				return;
			}
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), data);
			reply(exchange, 200, "{\"hash\":\"" + Etag.data(data) + "\",\"key\":" + JSON.toJSONString(fields.get("key")) + "}");
			return;
		}
		String key = path.substring(1);
		boolean stat = path.startsWith("/stat/");
		if (stat) {
			// The bucket name before the colon is dropped, so every bucket reads from the same
			// folder in this stub, unlike Qiniu, where each bucket holds its own files.
			String entry = new String(UrlSafeBase64.decode(path.substring(6)), StandardCharsets.UTF_8);
			key = entry.substring(entry.indexOf(':') + 1);
		}
		File file = new File(folder, key);
		if (!file.isFile()) {
			reply(exchange, stat ? 612 : 404, "{\"error\":\"no such file or directory\"}");
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		if (!stat) {
			reply(exchange, 200, data);
			return;
		}
		// The mimeType is always application/octet-stream in this stub, while Qiniu reports the
		// type stored with the file; putTime multiplies milliseconds by 10000 to give Qiniu's
		// 100-nanosecond units.
		reply(exchange, 200, "{\"fsize\":" + data.length + ",\"hash\":\"" + Etag.data(data)
				+ "\",\"mimeType\":\"application/octet-stream\",\"putTime\":" + file.lastModified() * 10000 + "}");
	}

	private static byte[] read(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = is.read(buffer)) > 0; ) {
			bos.write(buffer, 0, n);
		}
		return bos.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String json) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		reply(exchange, status, json.getBytes(StandardCharsets.UTF_8));
	}

	/** 七牛SDK要求每个应答都带有X-Reqid头 */
	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		QiniuServer qiniu = new QiniuServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "target/qiniu"));
		System.out.println("qiniu stand-in listening on http://127.0.0.1:" + qiniu.getPort() + "/ and https://uc.qbox.me/");
	}
}

package console;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 替身：代替console微服务(不属于本库，这里无法获得)，仅供测试与本地运行。
 * 以JDK的HttpServer应答{console.root}api/config/...的表单POST请求，返回{"dto": …}；
 * 配置参数与各业务的审核流程来自同目录的console.properties，审核任务只保存在内存中。
 * 
 */
public class ConsoleServer {
	private final Properties data = new Properties();
	private final List<JSONObject> tasks = new ArrayList<JSONObject>();
	private final HttpServer server;

	public ConsoleServer(int port) throws IOException {
		try (InputStream is = ConsoleServer.class.getResourceAsStream("console.properties")) {
			data.load(is);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/config/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		InputStream is = exchange.getRequestBody();
		for (int n; (n = is.read(buffer)) > 0; ) {
			bos.write(buffer, 0, n);
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : bos.toString("UTF-8").split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		String action = exchange.getRequestURI().getPath().substring("/api/config/".length());
		byte[] body = JSON.toJSONString(Collections.singletonMap("dto", answer(action, params))).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	private synchronized Object answer(String action, Map<String, String> p) {
		String bizCode = p.get("bizCode"), bizNo = p.get("bizNo");
		String flow = data.getProperty("flow." + bizCode);
		String[] auditors = flow == null ? new String[0] : flow.split(",");
		if ("getParameter".equals(action)) {
			String value = data.getProperty("parameter." + p.get("module") + "." + p.get("parameterName"));
			if (value == null) return null;
			JSONObject parameter = new JSONObject();
			parameter.put("module", p.get("module"));
			parameter.put("parameterName", p.get("parameterName"));
			parameter.put("parameterValue", value);
			return parameter;
		}
		if ("createAuditTasks".equals(action)) {
			if (auditors.length == 0) return 0;
			addTask(bizCode, bizNo, 1, Long.valueOf(p.get("applicantId")), auditors[0]);
			return 1;
		}
		if ("doAudit".equals(action)) {
			for (JSONObject task : tasks) {
				if (task.get("passFlag") == null && task.getString("auditUserId").equals(p.get("auditUserId"))
						&& task.getString("bizCode").equals(bizCode) && task.getString("bizNo").equals(bizNo)) {
					boolean passFlag = Boolean.parseBoolean(p.get("passFlag"));
					task.put("passFlag", passFlag);
					task.put("comment", p.get("comment"));
					task.put("auditTime", System.currentTimeMillis());
					int step = task.getIntValue("step");
					if (!passFlag) return 3;
					if (step >= auditors.length) return 2;
					addTask(bizCode, bizNo, step + 1, task.getLong("applicantId"), auditors[step]);
					return 1;
				}
			}
			return 0;
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		boolean mine = action.startsWith("getMyAuditTask");
		for (JSONObject task : tasks) {
			if (!task.getString("bizCode").equals(bizCode)) continue;
			if (mine ? task.getString("auditUserId").equals(p.get("auditUserId"))
					&& (task.get("passFlag") != null) == Boolean.parseBoolean(p.get("hasAudited"))
					: task.getString("bizNo").equals(bizNo)) {
				list.add(task);
			}
		}
		if ("getMyAuditTaskCount".equals(action)) return list.size();
		if ("getMyAuditTaskList".equals(action) && p.containsKey("pageNo") && p.containsKey("pageSize")) {
			int size = Integer.parseInt(p.get("pageSize"));
			int from = Math.min(list.size(), (Integer.parseInt(p.get("pageNo")) - 1) * size);
			return list.subList(from, Math.min(list.size(), from + size));
		}
		if (!"getBillAuditTaskHtml".equals(action)) return list;
		StringBuilder html = new StringBuilder("<table><tr><th>步骤</th><th>审核者</th><th>审核结果</th><th>审核评语</th></tr>");
		for (JSONObject task : list) {
			Object passFlag = task.get("passFlag");
			html.append("<tr><td>").append(task.get("step")).append("</td><td>").append(task.get("auditUserId"))
					.append("</td><td>").append(passFlag == null ? "待审核" : (Boolean) passFlag ? "通过" : "不通过")
					.append("</td><td>").append(task.get("comment") == null ? "" : task.get("comment")).append("</td></tr>");
		}
		return html.append("</table>").toString();
	}

	private void addTask(String bizCode, String bizNo, int step, Long applicantId, String auditUserId) {
		JSONObject task = new JSONObject();
		task.put("id", tasks.size() + 1L);
		task.put("bizCode", bizCode);
		task.put("bizNo", bizNo);
		task.put("step", step);
		task.put("applicantId", applicantId);
		task.put("auditUserId", Long.valueOf(auditUserId.trim()));
		tasks.add(task);
	}

	public static void main(String[] args) throws IOException {
		ConsoleServer console = new ConsoleServer(Integer.parseInt(args[0]));
		System.out.println("console stand-in listening on http://127.0.0.1:" + console.getPort() + "/");
	}
}

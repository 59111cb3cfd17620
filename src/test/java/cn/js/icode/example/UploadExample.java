/*
 * Runs Transport on each POST, moves every uploaded File it finds into the attachment folder,
 * swaps in the stored key and answers with the map as JSON; main hosts the servlet on an embedded
 * Tomcat.
 */
package cn.js.icode.example;

import cn.js.icode.common.data.util.Transport;
import cn.js.icode.common.file.LocalFileManager;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

/**
 * 示例：在8080端口启动内嵌Tomcat，POST /upload 读取提交的表单，
 * 把上传的文件存入附件目录{file.attachment.directory}，以JSON返回读到的数据
 * 
 */
public class UploadExample extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, Object> data = new HashMap<String, Object>();
		Transport.transport(request, data);
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			// Values may be single objects or arrays; wrapping single values lets one loop handle
			// both.
			Object[] values = entry.getValue() instanceof Object[] ? (Object[]) entry.getValue() : new Object[] { entry.getValue() };
			for (int i = 0; i < values.length; i++) {
				if (values[i] instanceof File) {
					File file = (File) values[i];
					// put moves the file under its own name and returns the key, which replaces
					// the File in the array.
					values[i] = new LocalFileManager().put(file.getPath(), file.getName());
				}
			}
			// One-element arrays collapse to their element, so a single upload or a one-value
			// field comes back as a plain value.
			entry.setValue(values.length == 1 ? values[0] : values);
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(JSON.toJSONString(data));
	}

	public static void main(String[] args) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(System.getProperty("java.io.tmpdir") + "/icode-tomcat");
		tomcat.setPort(8080);
		// Creating the connector here makes Tomcat listen on the port set above.
		tomcat.getConnector();
		Context context = tomcat.addContext("", null);
		Tomcat.addServlet(context, "upload", new UploadExample());
		context.addServletMappingDecoded("/upload", "upload");
		tomcat.start();
		System.out.println("POST a form to http://localhost:8080/upload");
		// Blocks the main thread until the server shuts down.
		tomcat.getServer().await();
	}
}

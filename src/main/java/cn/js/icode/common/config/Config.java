/*
 * Loads application.properties from the classpath once, when the class initialises, then answers
 * each lookup from JVM system properties first and falls back to the file.
 */
package cn.js.icode.common.config;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 配置参数读取：类路径下的application.properties，同名的JVM系统属性优先
 * 
 */
public final class Config {
	private static final Properties properties = new Properties();

	static {
		try (InputStream is = Config.class.getClassLoader().getResourceAsStream("application.properties")) {
			if (is != null) {
				properties.load(new InputStreamReader(is, "UTF-8"));
			}
		} catch (Exception ex) {
			// A read error is printed and leaves the file properties empty, so only system
			// properties answer.
			ex.printStackTrace();
		}
	}

	/**
	 * 获取配置参数
	 * @param key 参数名称
	 * @return 参数值，不存在时为null
	 */
	public static String getProperty(String key) {
		return System.getProperty(key, properties.getProperty(key));
	}
}

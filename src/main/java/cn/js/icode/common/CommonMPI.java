package cn.js.icode.common;

import cn.js.icode.common.config.Config;

/**
 * 公共微服务接口的地址
 * 
 */
public final class CommonMPI {

	/**
	 * 获取console微服务的根URL
	 * @return 以"/"结尾的根URL，未配置{console.root}时为null
	 */
	public static String getConsoleRoot() {
		String root = Config.getProperty("console.root");
		// Adds the trailing slash so callers can append paths directly.
		if (root != null && !root.endsWith("/")) {
			root += "/";
		}
		return root;
	}
}

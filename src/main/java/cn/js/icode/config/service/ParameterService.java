/*
 * Looks up one configuration parameter first in a local cache that holds replies as JSON text,
 * then from the console service. Only replies that carry a dto are cached.
 */
package cn.js.icode.config.service;

import cn.js.icode.common.CommonMPI;
import cn.js.icode.common.data.ICodeCache;
import cn.js.icode.common.net.http.HttpClient;
import cn.js.icode.config.data.Parameter;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;

import org.ehcache.Cache;

/**
 * 综合动态配置参数服务
 * 
 */
public final class ParameterService {
	private static Cache<String,Object> cache = ICodeCache.createCache("ParameterService", 300);
	private static HttpClient hc = new HttpClient();

	/**
	 * 获取配置参数实体
	 * @param module 模块代码
	 * @param parameterName 参数名称
	 * @return 返回配置参数实体，不存在时null
	 */
	public static Parameter getParameter(String module, String parameterName) {
		String cacheKey = "Parameter:"+module+":"+parameterName;
		// A cached entry that fails to parse returns null without a fresh request; this lookup
		// runs before the input checks below.
		if (cache!=null && cache.containsKey(cacheKey)) {
			try {
				String s = (String)cache.get(cacheKey);
				return JSONObject.parseObject(s).toJavaObject(Parameter.class);
			} catch (Exception ex) {
				return null;
			}
		}
		//获取公共模块的微服务URL
		String consoleRoot = CommonMPI.getConsoleRoot();
		if (consoleRoot==null || consoleRoot.length()<5) {
			return null;
		}
		if (module==null || module.trim().length()==0) return null;
		if (parameterName==null || parameterName.trim().length()==0) return null;
		
		String service = consoleRoot + "api/config/getParameter";
		try {
			// The body is encoded by hand as a form string, so both values go through URLEncoder
			// to keep & and = from splitting fields.
			JSONObject json = hc.post(service, "module="+URLEncoder.encode(module, "UTF-8")
					+"&parameterName="+URLEncoder.encode(parameterName, "UTF-8"),
					"application/x-www-form-urlencoded").toJSONObject();
			json = json.containsKey("dto")?json.getJSONObject("dto"):null;
			// Absent results are not cached, so a missing parameter is requested again on each
			// call.
			if (cache!=null && json!=null) {
				cache.put(cacheKey, json.toJSONString());
			}
			return json!=null?json.toJavaObject(Parameter.class):null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}

/*
 * Sends one audit decision to the console service as form parameters and turns the reply's dto
 * field into a status code.
 */
package cn.js.icode.config.service;

import cn.js.icode.common.CommonMPI;
import cn.js.icode.common.net.http.HttpClient;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务审核接口服务
 * 
 */
public final class AuditService {
	private static HttpClient hc = new HttpClient();  //创建HTTP通信连接实例

	/**
	 * 执行业务审核
	 * @param auditUserId	- 审核人ID
	 * @param bizCode		- 业务编码
	 * @param bizNo			- 审批业务单号
	 * @param passFlag		- 业务审核是否通过标志
	 * @param comment		- 业务审核评语
	 * @return 返回业务审核结果状态代码，无结果时为0，执行出错时为5
	 */
	public static int doAudit(Long auditUserId,String bizCode,Object bizNo,boolean passFlag,String comment){
		String consoleRoot = CommonMPI.getConsoleRoot();
		String service = consoleRoot + "api/config/doAudit";
		try {
			Map<String, String> params = new HashMap<String, String>();
			// String.valueOf turns a null ID or bill number into the text "null" rather than
			// failing.
			params.put("auditUserId", String.valueOf(auditUserId));
			params.put("bizCode", bizCode);
			params.put("bizNo", String.valueOf(bizNo));
			params.put("passFlag", String.valueOf(passFlag));
			params.put("comment", comment);
			// Any exception here, including a null reply, falls through to the final return.
			JSONObject json = hc.post(service, params).toJSONObject();
			return json.containsKey("dto")?json.getIntValue("dto"):0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 5;
	}
}

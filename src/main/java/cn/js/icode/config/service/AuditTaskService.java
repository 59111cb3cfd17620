/*
 * Wraps the console's audit-task endpoints: each method builds a fresh parameter map, posts it
 * through one shared HttpClient to a path under the console root, and reads the reply's dto field.
 * Counts and codes fall back to 0, and the HTML falls back to an empty string. The list methods
 * return null when dto is absent but an empty list when the call throws, so callers must handle
 * both cases.
 */
package cn.js.icode.config.service;

import cn.js.icode.common.CommonMPI;
import cn.js.icode.common.net.http.HttpClient;
import cn.js.icode.config.data.AuditTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务审核任务接口服务
 * 
 */
public final class AuditTaskService {
	private static HttpClient hc = new HttpClient();//创建HTTP通信连接实例

	/**
	 * 创建业务审核任务
	 * @param applicantId	- 申请人ID
	 * @param bizCode		- 业务代码
	 * @param bizNo			- 业务申请单号
	 * @return 返回服务端结果代码，无结果或出错时为0
	 */
	public static int createTasks(Long applicantId, String bizCode, Object bizNo){
		String consoleRoot = CommonMPI.getConsoleRoot();
		String service = consoleRoot + "api/config/createAuditTasks";
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("applicantId", String.valueOf(applicantId));
			params.put("bizCode", bizCode);
			params.put("bizNo", String.valueOf(bizNo));
			JSONObject json = hc.post(service, params).toJSONObject();
			// A missing dto is read as 0, the same value the catch path returns, so 0 does not
			// tell a failure from an empty result.
			return json.containsKey("dto")?json.getIntValue("dto"):0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取某个用户的待办和已办业务审核列表
	 * @param auditUserId	- 审核者用户ID
	 * @param bizCode		- 业务代码
	 * @param hasAudited	- 选择返回"已办"列表(为true)或者"待办"列表(为false)
	 * @param pageNo		- 可选，页码
	 * @param pageSize		- 可选，每页返回的记录条数
	 * @return 返回相应"待办"或"已办"业务审核列表；
	 */
	public static List<AuditTask> getMyAuditTaskList(Long auditUserId, String bizCode, boolean hasAudited, 
			Integer pageNo, Integer pageSize){
		String consoleRoot = CommonMPI.getConsoleRoot();
		String service = consoleRoot + "api/config/getMyAuditTaskList";
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("auditUserId", String.valueOf(auditUserId));
			params.put("bizCode", bizCode);
			params.put("hasAudited", String.valueOf(hasAudited));
			// Paging fields are left out of the request when null rather than sent as the text
			// "null".
			if(pageNo!=null){
				params.put("pageNo", String.valueOf(pageNo));
			}
			if(pageSize!=null){
				params.put("pageSize", String.valueOf(pageSize));
			}
			JSONObject json = hc.post(service, params).toJSONObject();
			// When dto is absent the method returns null, while an exception gives the empty list
			// at the end.
			JSONArray arr = json.containsKey("dto")?json.getJSONArray("dto"):null;
			return arr!=null?arr.toJavaList(AuditTask.class):null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Collections.emptyList is immutable, so callers that add to the result will fail on this
		// path.
		return Collections.emptyList();
	}

	/**
	 * 获取某个用户的待办或已办业务审核数量
	 * @param auditUserId	- 审核者用户ID
	 * @param bizCode		- 业务代码
	 * @param hasAudited	- 选择返回某"已办"数量(为true)或者某"待办"数量(为false)
	 * @return 返回相应"待办"或"已办"业务审核数量
	 */
	public static int getMyAuditTaskCount(Long auditUserId, String bizCode, boolean hasAudited){
		String consoleRoot = CommonMPI.getConsoleRoot();
		String service = consoleRoot + "api/config/getMyAuditTaskCount";
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("auditUserId", String.valueOf(auditUserId));
			params.put("bizCode", bizCode);
			params.put("hasAudited", String.valueOf(hasAudited));
			JSONObject json = hc.post(service, params).toJSONObject();
			// As in createTasks, 0 stands for both an absent dto and a failed call.
			return json.containsKey("dto")?json.getIntValue("dto"):0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取一个业务任务的审核流水，即每一步审核的明细信息；
	 * @param bizCode		- 业务代码
	 * @param bizNo			- 业务申请单号
	 * @return 返回该业务任务的审核流水，即每一步审核的明细信息
	 */
	public static List<AuditTask> getBillAuditTaskList(String bizCode, Object bizNo){
		String consoleRoot = CommonMPI.getConsoleRoot();
		String service = consoleRoot + "api/config/getBillAuditTaskList";
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("bizCode", bizCode);
			// No user ID is sent; the bill is picked by business code and bill number alone.
			params.put("bizNo", String.valueOf(bizNo));
			JSONObject json = hc.post(service, params).toJSONObject();
			JSONArray arr = json.containsKey("dto")?json.getJSONArray("dto"):null;
			// Same null-versus-empty contract as getMyAuditTaskList.
			return arr!=null?arr.toJavaList(AuditTask.class):null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}

	/**
	 * 获取一个业务任务的审核流水，即每一步审核的明细信息；
	 * @param bizCode		- 业务代码
	 * @param bizNo			- 业务申请单号
	 * @return 返回该业务任务的审核流水，HTML格式字符串
	 */
	public static String getBillAuditTaskHtml(String bizCode, Object bizNo){
		String consoleRoot = CommonMPI.getConsoleRoot();
		String service = consoleRoot + "api/config/getBillAuditTaskHtml";
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("bizCode", bizCode);
			params.put("bizNo", String.valueOf(bizNo));
			JSONObject json = hc.post(service, params).toJSONObject();
			// Both a missing dto and an error give an empty string, so callers can embed the
			// result without a null check.
			return json.containsKey("dto")?json.getString("dto"):"";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}

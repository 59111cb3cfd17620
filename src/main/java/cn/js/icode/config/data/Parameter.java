/*
 * Bean for one configuration value, looked up by module code and parameter name; the setters store
 * any string, null included, without checks.
 */
package cn.js.icode.config.data;

/**
 * 配置参数
 * 
 */
public class Parameter {
	private String module;	//模块代码
	private String parameterName;	//参数名称
	private String parameterValue;	//参数值

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getParameterValue() {
		return parameterValue;
	}

	public void setParameterValue(String parameterValue) {
		this.parameterValue = parameterValue;
	}
}

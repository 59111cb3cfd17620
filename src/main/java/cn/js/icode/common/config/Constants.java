package cn.js.icode.common.config;

/**
 * 公共常量
 * 
 */
public final class Constants {
	/** 当前登录用户在cookie中的名称 */
	public static final String KEY_CURRENT_USER = "currentUser";
}

/*
 * Result codes a registration check can return; each constant pairs a numeric code with a message,
 * and ClientInit.checkLogin loads data only on SUCCESS and throws on any other value.
 */
package com.ralvalor.base.ucm.jmx.server.bean;

/**
 * IP认证状态
 */
public enum Status {

	/**
	 * 0: IP认证成功
	 */
	SUCCESS(0, "身份验证成功"), 
	
	/**
	 * 1: 参数校验不通过
	 */
	PARAMS_ERROR(1, "参数错误"), 

	/**
	 * 2: 报文中的应用与服务中心不匹配
	 */
	APP_NOT_EXISTS(2, "应用未注册"),

	/**
	 * 3: 报文中的IP与服务中心不匹配
	 */
	IP_NOT_EXISTS(3, "IP未注册"),

	/**
	 * 4: 报文中的端口号与服务中心不匹配
	 */
	PORT_NOT_EXISTS(4, "端口为注册"), 
	
	/**
	 * 5: 应用码错误
	 */
	APP_CODE_ERROR(5, "应用码错误"),

	/**
	 * 6: 服务端出现异常
	 */
	EXCEPTION(6, "服务器异常");

	public int code;

	public String msg;

	Status(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
}

/*
 * Serializable request for the remote check-in, carrying the app id, ip and port that the server
 * compares with its registration; an unset port reads 0.
 */
package com.ralvalor.base.ucm.jmx.server.bean;

import java.io.Serializable;

/**
 * 客户端向服务端校验注册的请求
 */
public class RegistReqBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appId;

	private String ip;

	private int port;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}

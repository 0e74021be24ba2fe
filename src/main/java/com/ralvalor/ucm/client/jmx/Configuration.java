/*
 * Plain holder of the client's settings, with no checks of its own. Ports are held as text, unlike
 * the int port of RegistReqBean, so callers must parse them before use.
 */
package com.ralvalor.ucm.client.jmx;

/**
 * 客户端配置：本机应用、IP、端口及服务端IP、端口；数据库连接项（DBUtils使用）暂无设置项填充
 */
public class Configuration {

	private String appId;

	private String ip;

	/**
	 * Any text is accepted here, so a value such as "80a" fails only where it is parsed as a
	 * number.
	 */
	private String port;

	private String sIp;

	private String sPort;

	private String driver;

	private String url;

	private String username;

	private String password;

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

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getSIp() {
		return sIp;
	}

	public void setSIp(String sIp) {
		this.sIp = sIp;
	}

	public String getSPort() {
		return sPort;
	}

	public void setSPort(String sPort) {
		this.sPort = sPort;
	}

	public String getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}

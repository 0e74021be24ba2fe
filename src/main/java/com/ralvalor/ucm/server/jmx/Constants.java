/*
 * Shared property keys for the application id and the local and server addresses, the numbered
 * client states, and the classpath path of the config file.
 */
package com.ralvalor.ucm.server.jmx;

public class Constants {
	public static final String CLIENT_APP = "ucm.app.id";
	public static final String CLIENT_IP = "ucm.local.ip";
	public static final String CLIENT_PORT = "ucm.local.port";
	public static final String SERVER_IP = "ucm.server.ip";
	public static final String SERVER_PORT = "ucm.server.port";

	/**
	 * Client states are numbered 1 through 3 in declaration order.
	 */
	public final static int UCM_CLIENT_STATE_INIT = 1;
	public final static int UCM_CLIENT_STATE_AUTH = 2;
	public final static int UCM_CLIENT_STATE_REGIST = 3;

	/** 配置文件 */
	public static final String CONFIG_FILE = "/ucm-client.properties";
}

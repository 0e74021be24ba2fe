/*
 * Static entry points that pass an operator callback to ClientInit, either alone or with a
 * database configuration map, and that register further operators.
 */
package com.ralvalor.ucm.client.jmx.server;

import com.ralvalor.ucm.client.jmx.ClientInit;
import com.ralvalor.ucm.client.jmx.operator.IJMXOperator;

import java.util.Map;

public final class JMXServer {

	/**
	 * 启动客户端
	 * 
	 * @throws Exception
	 */
	public static void start(IJMXOperator jmxOperator)
			throws Exception {
		ClientInit.init(jmxOperator);
	}

	/**
	 * 使用数据库配置启动客户端
	 * 
	 * @throws Exception dbConfigMap为空时
	 */
	public static void start(IJMXOperator jmxOperator,
			Map<String, String> dbConfigMap) throws Exception {
		// A null or empty map is rejected before ClientInit sees it, so the database path never
		// starts without settings.
		if (dbConfigMap == null || dbConfigMap.isEmpty()) {
			throw new Exception("dbConfigMap不允许为空");
		}
		ClientInit.init(jmxOperator, dbConfigMap);
	}

	public static boolean regJMXOperator(IJMXOperator jmxOperator) {
		return ClientInit.regJMXOperator(jmxOperator);
	}
}

/*
 * Publishes the client's UcmMessage MBean over JMX/RMI so the server can push, read or delete
 * configuration. It registers the bean in a private MBeanServer and makes sure an RMI registry
 * answers on the configured local IP and port, creating one in this JVM if none does. It then
 * removes any earlier binding for this app and starts a connector server whose JNDI name ends in
 * jmxServerApi/<appId>. The static IP and port fields carry the address from register to
 * rmiRegist, so register must set them first.
 */
package com.ralvalor.ucm.client.jmx;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JMXRegister {
	private static Logger logger = LoggerFactory.getLogger(JMXRegister.class);
	private static final String JMX_SERVICE_NAME = "jmxServerApi";
	/**
	 * Both %s take the app id; app id "demo" gives
	 * com.ralvalor.ucm.demo.jmx:name=demoJMXConfigure.
	 */
	private static final String JMX_OBJECT_NAME = "com.ralvalor.ucm.%s.jmx:name=%sJMXConfigure";
	private static String JMX_SERVICE_IP = "";
	private static String JMX_SERVICE_PORT = "";
	/**
	 * Read once when this class is first initialized, so ClientInit.config must already hold the
	 * app id by then; a later init with another id does not change it.
	 */
	private static final String CLIENT_APP_ID = ClientInit.config.getAppId();
	/**
	 * 系统注册方法
	 */
	protected static void register() throws Exception {
		try {
			JMX_SERVICE_IP = ClientInit.config.getIp();
			JMX_SERVICE_PORT = ClientInit.config.getPort();
			// A new MBeanServer rather than the platform one, so the bean is reachable only
			// through the connector started below.
			MBeanServer server = MBeanServerFactory.createMBeanServer();
			ObjectName configName = new ObjectName(String.format(
					JMX_OBJECT_NAME, CLIENT_APP_ID, CLIENT_APP_ID));
			logger.info(String.format("注册统一配置管理JMX服务jmx:objectName=[%s]",
					String.format(JMX_OBJECT_NAME, CLIENT_APP_ID,
							CLIENT_APP_ID)));
			// 注册服务
			UcmMessage configMBean = new UcmMessage();
			server.registerMBean(configMBean, configName);
			// 启动连接服务之前先确保RMI注册表可用
			rmiRegist();
			String jmxUrl = String.format(
					"service:jmx:rmi:///jndi/rmi://%s:%s/%s/%s",
					JMX_SERVICE_IP, JMX_SERVICE_PORT,
					JMX_SERVICE_NAME, CLIENT_APP_ID);
			logger.info(jmxUrl);
			JMXServiceURL url = new JMXServiceURL(jmxUrl);
			JMXConnectorServer cs = JMXConnectorServerFactory
					.newJMXConnectorServer(url, null, server);
			cs.start();
			logger.info("统一配置管理JMX服务注册成功 !!!");
		} catch (Exception ex) {
			logger.error("统一配置管理JMX服务注册失败！！");
			logger.error(ex.getLocalizedMessage());
			throw ex;
		}
	}

	/**
	 * 检查jmx注册服务
	 */
	private static void rmiRegist() {
		// getRegistry only builds a stub and contacts nothing, so list() is the first call that
		// shows whether a registry is listening.
		Registry registry = null;
		try {
			logger.debug(String.format("开始检验服务器[%s]端口[%s]JMX注册状态。",
					JMX_SERVICE_IP, JMX_SERVICE_PORT));
			registry = LocateRegistry.getRegistry(JMX_SERVICE_IP,
					Integer.parseInt(JMX_SERVICE_PORT));
			logger.debug(String.format("获取服务器[%s]端口[%s]JMX注册信息。",
					JMX_SERVICE_IP, JMX_SERVICE_PORT));
			String[] boundNames = registry.list();
			if (null != boundNames && boundNames.length != 0) {
				for (String boundName : boundNames) {
					logger.info(String.format(
							"服务器[%s]端口[%s]已经注册业务[%s]。", JMX_SERVICE_IP,
							JMX_SERVICE_PORT, boundName));
				}
			} else {
				logger.debug(String.format("服务器[%s]端口[%s]不存在JMX注册信息。",
						JMX_SERVICE_IP, JMX_SERVICE_PORT));
			}
		} catch (Exception ex) {
			// 当查询发生异常后进行JMX服务的注册
			// 设置jmx服务使用的hostName
			try {
				// The hostname is set before the registry is created, so RMI stubs exported
				// afterwards advertise the configured IP.
				System.setProperty("java.rmi.server.hostname",JMX_SERVICE_IP);
				// A failure here is only logged, and register still goes on to start the
				// connector.
				LocateRegistry.createRegistry(Integer.parseInt(JMX_SERVICE_PORT));
				logger.info(String.format("服务器[%s]端口[%s]注册JMX服务成功。",
						JMX_SERVICE_IP, JMX_SERVICE_PORT));
			} catch (Exception e) {
				logger.error(String.format("服务器[%s]端口[%s]注册JMX服务出现异常:%s",
						JMX_SERVICE_IP, JMX_SERVICE_PORT,
						e.getLocalizedMessage()));
			}
		}
		// Removes an existing jmxServerApi/<appId> entry so the connector started next can bind
		// that name again; when nothing is bound, the exception is logged and ignored.
		try {
			if (null != registry) {
				registry.unbind(JMX_SERVICE_NAME + "/" + CLIENT_APP_ID);
				logger.info(String.format("服务器[%s]端口[%s]解绑已经注册的JMX服务[%s/%s]",
						JMX_SERVICE_IP, JMX_SERVICE_PORT, JMX_SERVICE_NAME,
						CLIENT_APP_ID));
			}

		} catch (Exception ex) {
			logger.error(String.format("服务器[%s]端口[%s]JMX服务[%s/%s]尚未绑定。",
					JMX_SERVICE_IP, JMX_SERVICE_PORT, JMX_SERVICE_NAME,
					CLIENT_APP_ID));
		}
	}
}

/*
 * Sends a registration request to a remote JMX MBean over RMI and returns its reply.
 * checkAndLoadData builds the RMI service URL from host and port and opens a connector through
 * connectWithTimeout. It then calls checkAndRegisterData on a typed proxy and closes the connector
 * on both success and failure. connectWithTimeout runs the blocking connect on a daemon thread and
 * hands the outcome back through a one-slot queue, so a stalled connect cannot hold the caller
 * past the timeout.
 */
package com.ralvalor.ucm.server.jmx;

import com.ralvalor.base.ucm.jmx.server.bean.RegistReqBean;
import com.ralvalor.base.ucm.jmx.server.bean.RegistRespBean;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 连接服务端，验证配置是否合理，及注册发布者订阅者信息
 */
public class JmxRegistServer {

	private static Logger logger = LoggerFactory.getLogger(JmxRegistServer.class);
	/**
	 * 连接服务端验证注册信息
	 */
	public static RegistRespBean checkAndLoadData(RegistReqBean reqBean,
			String serverIP, String serverPort) throws Exception {
		String rmiUrl = String
				.format("service:jmx:rmi:///jndi/rmi://%s:%s/jmxServerApi/service",
						serverIP, serverPort);

		JMXServiceURL url = null;
		JMXConnector jmxc = null;

		try {
			url = new JMXServiceURL(rmiUrl);
			// The connect is capped at 3 seconds, and connectWithTimeout throws when that passes.
			jmxc = connectWithTimeout(url, 3, TimeUnit.SECONDS);
			// Null comes back only when the connect thread failed with a throwable that is not an
			// Exception, such as an Error.
			if (null == jmxc) {
				throw new RuntimeException("连接JMX服务端出现异常,请检查服务端及配置是否正常:"+rmiUrl);
			}
			MBeanServerConnection mbsc = jmxc.getMBeanServerConnection();
			ObjectName mbeanName = new ObjectName(JMX_OBJECTNAME);
			// Passing true makes the proxy also implement NotificationEmitter.
			UcmRegistMBean mbeanProxy = JMX.newMBeanProxy(mbsc,
					mbeanName, UcmRegistMBean.class, true);
			return mbeanProxy.checkAndRegisterData(reqBean);
		} catch (Exception ex) {
			logger.error("尝试项服务端发送消息时出现了异常"+rmiUrl);
			throw ex;
		} finally {
			try {
				if (null != jmxc)
					jmxc.close();
			} catch (Exception ex) {
				logger.error("RMI资源关闭异常：", ex);
			}
		}
	}

	/**
	 * 在后台守护线程中建立连接，超时未连上则抛出异常
	 */
	public static JMXConnector connectWithTimeout(final JMXServiceURL url,
			long timeout, TimeUnit unit) throws Exception {
		final BlockingQueue<Object> mailbox = new ArrayBlockingQueue<Object>(1);
		ExecutorService executor = Executors
				.newSingleThreadExecutor(daemonThreadFactory);
		executor.submit(new Runnable() {
			public void run() {
				try {
					JMXConnector connection = JMXConnectorFactory.connect(url);
					// If the caller has already given up and filled the slot, the offer fails and
					// this late connection is closed instead of leaked.
					if (!mailbox.offer(connection))
						connection.close();
				} catch (Throwable t) {
					mailbox.offer(t);
				}
			}
		});
		Object result;
		try {
			result = mailbox.poll(timeout, unit);
			if (result == null) {
				// After a timeout, the placeholder claims the slot so that a later connection is
				// closed by the worker. If the offer fails, a result arrived just then and take
				// collects it.
				if (!mailbox.offer(""))
					result = mailbox.take();
			}
		} finally {
			// shutdown lets the running connect finish but accepts no new tasks. Its thread is a
			// daemon, so it never keeps the JVM alive.
			executor.shutdown();
		}
		if (result == null) {
			logger.error("Connect timed out: " + url);
			throw new Exception("Connect timed out: " + url);
		}
		if (result instanceof JMXConnector)
			return (JMXConnector) result;
		if (result instanceof Exception)
			throw (Exception) result;
		return null;
	}

	private static final ThreadFactory daemonThreadFactory = new DaemonThreadFactory();

	private static class DaemonThreadFactory implements ThreadFactory {
		public Thread newThread(Runnable r) {
			Thread t = Executors.defaultThreadFactory().newThread(r);
			t.setDaemon(true);
			return t;
		}
	}
	private static final String JMX_OBJECTNAME = "com.ralvalor.ucm.service.jmx:name=serviceJMXConfigure";
}

/*
 * Reads registered clients from a properties file whose keys take the form app.ip, app.port and
 * app.data.KEY, grouped by the text before the first dot. start publishes this object's check-in
 * MBean at ip:port through an RMI registry and a JMX connector. A check-in passes only when app
 * id, ip and port all match, and it then returns the data.* entries. execute, which main runs for
 * each line typed on standard input, sends commands to a client's own published MBean. Only set
 * and del also update the stub's record.
 */
package ucmstub;

import com.ralvalor.base.ucm.jmx.server.bean.RegistReqBean;
import com.ralvalor.base.ucm.jmx.server.bean.RegistRespBean;
import com.ralvalor.base.ucm.jmx.server.bean.Status;
import com.ralvalor.ucm.client.jmx.UcmMessageMBean;
import com.ralvalor.ucm.server.jmx.UcmRegistMBean;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for the UCM server, which can't be had here: not the real server. It answers the clients' check-in over
 * JMX from a properties file of registered clients, and pushes typed commands to a client's published MBean.
 * Usage: UcmServerStub <properties file> <ip> <port>; then, on standard input,
 * set APP KEY VALUE | del APP KEY | clear APP | get APP KEY | list APP
 */
public class UcmServerStub implements UcmRegistMBean {

	private static final String JMX_OBJECTNAME = "com.ralvalor.ucm.service.jmx:name=serviceJMXConfigure";

	/** 已注册的客户端：app id -> ip, port, data.* */
	private final Map<String, Properties> clients = new ConcurrentHashMap<String, Properties>();

	private Registry registry;

	private JMXConnectorServer connectorServer;

	public UcmServerStub(String file) throws Exception {
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			prop.load(in);
		}
		for (String name : prop.stringPropertyNames()) {
			String app = StringUtils.substringBefore(name, ".");
			clients.computeIfAbsent(app, k -> new Properties()).setProperty(
					StringUtils.substringAfter(name, "."), prop.getProperty(name));
		}
	}

	public void start(String ip, int port) throws Exception {
		System.setProperty("java.rmi.server.hostname", ip);
		registry = LocateRegistry.createRegistry(port);
		MBeanServer server = MBeanServerFactory.newMBeanServer();
		server.registerMBean(new StandardMBean(this, UcmRegistMBean.class), new ObjectName(JMX_OBJECTNAME));
		connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(String.format(
				"service:jmx:rmi:///jndi/rmi://%s:%d/jmxServerApi/service", ip, port)), null, server);
		connectorServer.start();
	}

	public void stop() throws Exception {
		connectorServer.stop();
		UnicastRemoteObject.unexportObject(registry, true);
	}

	@Override
	public RegistRespBean checkAndRegisterData(RegistReqBean registReq) {
		RegistRespBean resp = new RegistRespBean();
		try {
			Properties client = StringUtils.isBlank(registReq.getAppId()) ? null : clients.get(registReq.getAppId());
			if (StringUtils.isBlank(registReq.getAppId()) || StringUtils.isBlank(registReq.getIp())
					|| registReq.getPort() <= 0) {
				resp.setStatus(Status.PARAMS_ERROR);
			} else if (null == client) {
				resp.setStatus(Status.APP_NOT_EXISTS);
			} else if (!registReq.getIp().equals(client.getProperty("ip"))) {
				resp.setStatus(Status.IP_NOT_EXISTS);
			} else if (!String.valueOf(registReq.getPort()).equals(client.getProperty("port"))) {
				resp.setStatus(Status.PORT_NOT_EXISTS);
			} else {
				Map<String, Object> data = new HashMap<String, Object>();
				for (String name : client.stringPropertyNames()) {
					if (name.startsWith("data.")) {
						data.put(name.substring("data.".length()), client.getProperty(name));
					}
				}
				resp.setData(data);
				resp.setStatus(Status.SUCCESS);
			}
		} catch (RuntimeException ex) {
			resp.setStatus(Status.EXCEPTION);
		}
		return resp;
	}

	/**
	 * 连接客户端发布的 UcmMessage MBean
	 */
	public JMXConnector connect(String app) throws Exception {
		Properties client = clients.get(app);
		if (null == client) {
			throw new IllegalArgumentException("应用未注册: " + app);
		}
		return JMXConnectorFactory.connect(new JMXServiceURL(String.format(
				"service:jmx:rmi:///jndi/rmi://%s:%s/jmxServerApi/%s", client.getProperty("ip"),
				client.getProperty("port"), app)));
	}

	public static UcmMessageMBean proxy(JMXConnector jmxc, String app) throws Exception {
		return JMX.newMBeanProxy(jmxc.getMBeanServerConnection(), new ObjectName(String.format(
				"com.ralvalor.ucm.%s.jmx:name=%sJMXConfigure", app, app)), UcmMessageMBean.class);
	}

	/**
	 * 执行一条命令，返回要打印的结果
	 */
	public String execute(String line) throws Exception {
		String[] words = line.trim().split("\\s+", 4);
		String app = words.length > 1 ? words[1] : "";
		try (JMXConnector jmxc = connect(app)) {
			UcmMessageMBean client = proxy(jmxc, app);
			if ("set".equals(words[0]) && words.length == 4) {
				clients.get(app).setProperty("data." + words[2], words[3]);
				Map<String, Object> data = new HashMap<String, Object>();
				data.put(words[2], words[3]);
				client.setData(data);
			} else if ("del".equals(words[0]) && words.length == 3) {
				clients.get(app).remove("data." + words[2]);
				client.delData(words[2]);
			} else if ("clear".equals(words[0]) && words.length == 2) {
				client.delClient();
			} else if ("get".equals(words[0]) && words.length == 3) {
				return String.valueOf(client.getData(words[2]));
			} else if ("list".equals(words[0]) && words.length == 2) {
				return String.valueOf(client.getDataMap());
			} else {
				return "用法: set APP KEY VALUE | del APP KEY | clear APP | get APP KEY | list APP";
			}
			return "ok";
		}
	}

	public static void main(String[] args) throws Exception {
		UcmServerStub stub = new UcmServerStub(args[0]);
		stub.start(args[1], Integer.parseInt(args[2]));
		System.out.println(String.format("UCM server stand-in on %s:%s; clients %s", args[1], args[2],
				stub.clients.keySet()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while (null != (line = in.readLine())) {
			if (StringUtils.isBlank(line)) {
				continue;
			}
			try {
				System.out.println(stub.execute(line));
			} catch (Exception ex) {
				System.out.println("error: " + ex);
			}
		}
		stub.stop();
	}
}

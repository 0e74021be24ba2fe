/*
 * Starts the configuration client. It loads the app id, local IP and port, and server IP and port,
 * either from classpath ucm-client.properties or from a caller-supplied map, and checks that the
 * local IP belongs to this host. It stores the operator callback, then asks the server through
 * checkLogin to validate the client and return the initial data into StaticValue. Last, it
 * publishes the JMX endpoint through JMXRegister. Both public init overloads fix this order, and
 * config is a shared static that JMXRegister reads afterwards.
 */
package com.ralvalor.ucm.client.jmx;

import com.ralvalor.base.ucm.jmx.server.bean.RegistReqBean;
import com.ralvalor.base.ucm.jmx.server.bean.RegistRespBean;
import com.ralvalor.base.ucm.jmx.server.bean.Status;
import com.ralvalor.ucm.client.jmx.operator.IJMXOperator;
import com.ralvalor.ucm.server.jmx.JmxRegistServer;

import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientInit {

  private static Logger  logger        = LoggerFactory.getLogger(ClientInit.class);
  
	/**
	 * Shared with JMXRegister, which reads its IP, port and app id; it holds whatever values the
	 * last init call set.
	 */
	protected static Configuration config = new Configuration();

	/** 客户端状态：已初始化、已加载数据、已注册JMX服务 */
	protected static final int UCM_CLIENT_STATE_INIT = 1;
	protected static final int UCM_CLIENT_STATE_DATA = 2;
	protected static final int UCM_CLIENT_STATE_REGIST = 3;
	protected static int UCM_STATE = 0;

	private static final List<String> ipList = getLocalIPList();
	
	
	/**
	 * 加载系统默认配置文件 : classpath/ucm-client.properties
	 *  设置不成功时，抛出异常
	 * @throws Exception
	 */
	protected static void init() throws Exception {
		// The file must sit at the classpath root. Keys missing from it come back null and are
		// stored as they are; a null ucm.local.ip then fails the IP check below, because the list
		// never holds null.
		Properties prop=new Properties();
		try (InputStream in = ClientInit.class.getResourceAsStream("/ucm-client.properties")) {
			prop.load(in);
		}
		config.setAppId(prop.getProperty("ucm.app.id"));
		config.setIp(prop.getProperty("ucm.local.ip"));
		config.setPort(prop.getProperty("ucm.local.port"));
		config.setSIp(prop.getProperty("ucm.server.ip"));
		config.setSPort(prop.getProperty("ucm.server.port"));
	       // 检查本机IP地址是否真实存在
        if(!ipList.contains(config.getIp())){
            throw new Exception("本机不存在此IP地址["+config.getIp()+"],请核实");
        }
		logger.info(String.format("成功加载配置文件:[%s]",
				  "/ucm-client.properties"));
	}
	
	
	/**
	 * 注册自定义的ucm 操作类
	 * @param jmxOperator
	 */
	public static boolean regJMXOperator(IJMXOperator jmxOperator){
	  // A null operator is refused and leaves any earlier registered operator in place.
	  if(null == jmxOperator){
	    return false;
	  }
	  StaticValue.setJMXOperator(jmxOperator);
	  logger.info("UCM客户端回调函数注册成功："+jmxOperator.getClass().getName());
	  return true;
	}
	

	/**
	 * 系统加载自定义配置项
	 * @param jmxConfigMap
	 */
	protected static void init (Map<String, String> jmxConfigMap)
			throws Exception {
		// 先检查配置项是否正确
		checkConfigMap(jmxConfigMap);
		
		// After checkConfigMap, all five values are present and not blank.
		config.setAppId(jmxConfigMap.get("ucm.app.id"));
		config.setIp(jmxConfigMap.get("ucm.local.ip"));
		config.setPort(jmxConfigMap.get("ucm.local.port"));
		config.setSIp(jmxConfigMap.get("ucm.server.ip"));
		config.setSPort(jmxConfigMap.get("ucm.server.port"));
		// 检查本机IP地址是否真实存在
		if(!ipList.contains(config.getIp())){
			throw new Exception("本机不存在此IP地址["+config.getIp()+"],请核实");
		}
		logger.info("成功加载自定义配置");
	}
	
	
	/**
	 * Checks the five required keys in a fixed order and throws on the first that is absent or
	 * blank (empty or whitespace only); a map lacking both ucm.app.id and ucm.server.ip reports
	 * only ucm.app.id. It then requires the local IP to be one of this host's IPv4 addresses.
	 */
	private static void checkConfigMap (Map<String, String> jmxConfigMap) throws Exception{
		if(!jmxConfigMap.containsKey("ucm.app.id") || StringUtils.isBlank(jmxConfigMap.get("ucm.app.id"))){
			throw new Exception("ucm.app.id不能为空!");
		}
		if(!jmxConfigMap.containsKey("ucm.local.ip") || StringUtils.isBlank(jmxConfigMap.get("ucm.local.ip"))){
			throw new Exception("ucm.local.ip不能为空!");
		}
		if(!jmxConfigMap.containsKey("ucm.local.port") || StringUtils.isBlank(jmxConfigMap.get("ucm.local.port"))){
			throw new Exception("ucm.local.port不能为空!");
		}
		if(!jmxConfigMap.containsKey("ucm.server.ip") || StringUtils.isBlank(jmxConfigMap.get("ucm.server.ip"))){
			throw new Exception("ucm.server.ip不能为空!");
		}
		if(!jmxConfigMap.containsKey("ucm.server.port") || StringUtils.isBlank(jmxConfigMap.get("ucm.server.port"))){
			throw new Exception("ucm.server.port不能为空!");
		}
		// 检查本机IP地址是否真实存在
		if(!ipList.contains(jmxConfigMap.get("ucm.local.ip"))){
			throw new Exception("本机不存在此IP地址["+jmxConfigMap.get("ucm.local.ip")+"],请核实");
		}
	}
	
	
	/**
	 * 系统初始化方法
	 * @param jmxOperator
	 * @throws Exception 
	 */
	public static void init(IJMXOperator jmxOperator) throws Exception{
		// Order matters: config must be loaded before checkLogin builds its request from it, and
		// the operator is set before checkLogin so the initial data load already reaches
		// onAddOrUpdate; JMXRegister.register comes last because it reads config.
		init();
		StaticValue.setJMXOperator(jmxOperator);
		checkLogin();
		JMXRegister.register();
	}
	
	
	/**
	 * 系统初始化方法
	 * @param jmxOperator
	 * @throws Exception 
	 */
	public static void init(IJMXOperator jmxOperator,Map<String, String> jmxConfigMap) throws Exception{
		// Same order as the properties-based overload, but config comes from the validated map.
		init(jmxConfigMap);
		StaticValue.setJMXOperator(jmxOperator);
		checkLogin();
		JMXRegister.register();
		
	}
	

	/**
	 * 向服务端校验本客户端并加载返回的数据
	 * 
	 * @throws Exception
	 */
	public static void checkLogin() throws Exception {

		RegistReqBean reqBean = new RegistReqBean();
		reqBean.setAppId(config.getAppId());
		reqBean.setIp(config.getIp());
		// The port is parsed here, so a non-numeric ucm.local.port such as "80a" throws
		// NumberFormatException before any server call.
		reqBean.setPort(Integer.parseInt(config.getPort()));

		RegistRespBean respBean = JmxRegistServer.checkAndLoadData(reqBean,
				config.getSIp(), config.getSPort());
		// A null response, or one without a status, is treated as a server data error.
		if (null != respBean && null != respBean.getStatus()) {
			Status status = respBean.getStatus();
			logger.debug("JMX校验返回值：" + status.msg);
			switch (status) {
			// Only SUCCESS loads data; the returned map is merged into StaticValue and handed to
			// the operator.
			case SUCCESS:
				logger.info(String.format(
						"从服务器验证结果: [%s],返回数据 [%d] 条 。", status.msg,
						respBean.getData().size()));
				// 初始化数据
				DataLoader.initData(respBean.getData());
				break;
			// Every non-success status becomes a RuntimeException carrying the server message, so
			// init stops before JMX registration.
			case EXCEPTION:
				throw new RuntimeException("服务端返回异常信息如下：" + status.msg);
			case PARAMS_ERROR:
			case APP_CODE_ERROR:
			case APP_NOT_EXISTS:
			case IP_NOT_EXISTS:
			case PORT_NOT_EXISTS:
				throw new RuntimeException("服务端返回异常信息如下：" + status.msg);
			default:
				break;
			}
		} else {
			throw new RuntimeException("服务端返回数据异常");
		}
	}
	
	/**
	 * 获取本机所有可用的IP
	 * @return ipList
	 */
	private static List<String> getLocalIPList(){
		List<String> ipList = new ArrayList<String>();
		try{
		Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
				.getNetworkInterfaces();
		while (networkInterfaces.hasMoreElements()) {
			NetworkInterface networkInterface = networkInterfaces
					.nextElement();
			Enumeration<InetAddress> inetAddresses = networkInterface
					.getInetAddresses();
			while (inetAddresses.hasMoreElements()) {
				InetAddress inetAddress = inetAddresses.nextElement();
				if (inetAddress != null && inetAddress instanceof Inet4Address) {
					String ip = inetAddress.getHostAddress();
					ipList.add(ip);
				}
			}
		}
		}catch(SocketException e){
			// The error is logged and the addresses gathered so far are returned, so later IP
			// checks may reject every configured IP.
			logger.error("获取网卡信息出现异常",e);
		}
		return ipList;
	}
}

/*
 * Proxy type for the remote MBean; its one operation takes a registration request and returns a
 * response bean.
 */
package com.ralvalor.ucm.server.jmx;

import com.ralvalor.base.ucm.jmx.server.bean.RegistReqBean;
import com.ralvalor.base.ucm.jmx.server.bean.RegistRespBean;

public interface UcmRegistMBean {

	/**
	 * 发布者/服务端注册
	 * 
	 * @param registReq
	 * @return
	 */
	public RegistRespBean checkAndRegisterData(RegistReqBean registReq);
}

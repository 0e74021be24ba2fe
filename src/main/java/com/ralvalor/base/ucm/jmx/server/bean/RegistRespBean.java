/*
 * Serializable check-in answer: status tells whether the check-in passed, and data holds the
 * client's entries. Both stay null until they are set.
 */
package com.ralvalor.base.ucm.jmx.server.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 服务端返回的校验结果及客户端的数据
 */
public class RegistRespBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Status status;

	private Map<String, Object> data;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}
}

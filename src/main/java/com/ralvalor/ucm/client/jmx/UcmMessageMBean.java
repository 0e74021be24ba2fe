/*
 * JMX exposes this interface for UcmMessage; standard MBeans require the class name plus MBean.
 */
package com.ralvalor.ucm.client.jmx;

import java.util.Map;

/**
 *
 * ucm 消息服务  mbean 
 *
 */
public interface UcmMessageMBean  {
	
	
  public void setData(Map<String, Object> data);

  public void delData(String key);

  public void delClient();
  
  public Object getData(String key);
  
  public Map<String, Object> getDataMap();
  
  
}

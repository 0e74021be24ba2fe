/*
 * The MBean the server calls over JMX. Incoming pushes are logged entry by entry and merged
 * through DataLoader, and reads and deletes use the same shared store, so pushes and deletes also
 * reach the registered operator.
 */
package com.ralvalor.ucm.client.jmx;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UcmMessage  implements UcmMessageMBean {

  private static Logger logger = LoggerFactory.getLogger(UcmMessage.class);
  
	public UcmMessage() {

	}

  @Override
  public void setData(Map<String, Object> data) {
    Object [] keys = data.keySet().toArray();
    for(Object key : keys){
      logger.info(String.format("接收来自UCM的数据：key=%s;value=%s", key.toString() , data.get(key) ));
    }
    DataLoader.putAll(data);
  }

  @Override
  public Object getData(String key) {
    return StaticValue.getData(key);
  }

  @Override
  public void delData(String key) {
    DataLoader.delData(key);
    
  }
  
  @Override
  public Map<String, Object> getDataMap(){
	return DataLoader.getAllData();
  }

@Override
public void delClient() {
	DataLoader.delAllData();
	
}
}

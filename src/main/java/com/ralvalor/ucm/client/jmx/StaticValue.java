/*
 * Process-wide store for the configuration data received from the server, plus the single operator
 * callback that is told about changes. Writes are synchronized, so each map update and its
 * notification happen together, and callbacks run while the lock is held.
 */
package com.ralvalor.ucm.client.jmx;

import com.ralvalor.ucm.client.jmx.operator.IJMXOperator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * UCM 配置 静态变量
 *
 */
public class	StaticValue  implements Serializable{

  private static final long			serialVersionUID	= -3645876481593728118L;


  /**
   * Volatile because delAll replaces the map rather than clearing it; ConcurrentHashMap rejects
   * null keys and values with NullPointerException.
   */
  private static volatile ConcurrentHashMap<String,Object> ucmMap = new ConcurrentHashMap<String,Object>();
  
  
  private static IJMXOperator jmxOperator; 
  
  /**
   * 注册相应的 jmxOperator
   * @param operator
   */
  protected static void setJMXOperator (IJMXOperator operator){
    jmxOperator = operator;
  }
  
  
  
  /**
   * 获取 ucm 存储的值
   * @param key
   * @return
   */
  public static Object getData(String key) {
    return ucmMap.get(key);
  }

  
  /**
   * 获取 ucmMap  
   * @return
   */
  public static Map<String, Object> getAllData() {
    // Returns the live map, not a copy; a map obtained before delAll still holds the old entries.
    return ucmMap;
  }

  
  protected static synchronized void setData(String key, Object value) {
    ucmMap.put(key, value);
    if(null != jmxOperator){
      // The operator gets a one-entry map; setData("a","1") delivers {a=1}.
      Map<String, Object> map = new HashMap<String, Object>();
      map.put(key, value);
      jmxOperator.onAddOrUpdate(map);
    }
  }

  
  protected static synchronized void putAllData(Map<String, Object> map) {
    ucmMap.putAll(map);
    if(null != jmxOperator){
      jmxOperator.onAddOrUpdate(map);
    }
  }

  
  protected static synchronized void initData(Map<String, Object> map) {
    ucmMap.putAll(map);
    if(null != jmxOperator){
      jmxOperator.onAddOrUpdate(map);
    }
  }

  
  protected static synchronized void delKey(String key) {
    Map<String, Object> map = new HashMap<String, Object>();
    // The old value is captured first so onDelete sees it; deleting "a" holding "1" delivers
    // {a=1}, and an absent key delivers {a=null}.
    map.put(key, ucmMap.get(key));
    ucmMap.remove(key);
    if(null != jmxOperator){
      jmxOperator.onDelete(map);
    }
  }
  
  protected static synchronized void delAll(){
	// The operator receives the whole previous map, while readers already see the new empty one.
	Map<String, Object> map = ucmMap;
	ucmMap = new ConcurrentHashMap<String, Object>();
	if(null != jmxOperator){
	  jmxOperator.onDelete(map);
	}  	  
  }
  

}

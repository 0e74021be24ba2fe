/*
 * Reads this client's settings and static key-value data from a database, using the JDBC settings
 * held in ClientInit.config. Each of the two methods opens its own connection through
 * DriverManager, runs one prepared query bound to the app id, and copies the rows into a new
 * HashMap. Result set, statement and connection are closed on the normal path, and closed again in
 * finally only if they are still open. getJMXConfig also raises the shared ClientInit.UCM_STATE to
 * UCM_CLIENT_STATE_DATA when it finds a row.
 */
package com.ralvalor.ucm.client.jmx;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库连接、初始化工具类
 *
 */
public class DBUtils {
	
	private static Logger logger = LoggerFactory.getLogger(DBUtils.class);
	/**
	 * Binds the app id, then the client ip, in that order; getJMXConfig reads only the first
	 * matching row.
	 */
	private static final String CONFIG_SQL = "SELECT c_ip, c_port FROM t_ucm_client_list where c_client = ? and c_ip = ? ";
	/**
	 * Takes only the app id; each matching row becomes one entry of the returned map.
	 */
	private static final String DATA_SQL = "SELECT c_data_key, c_data_value FROM t_ucm_client_data WHERE c_data_client = ? ";

	/**
	 * 从数据库，获取需要初始化的数据
	 * @return Map
	 * @throws Exception 数据库操作异常
	 */
	protected static Map<String, Object> getDataFromUcm() throws Exception
	{
		Map<String, Object> result = new HashMap<String, Object>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Loads the driver class named in the config so that DriverManager can find it; a bad
			// class name throws, and the catch below logs it and rethrows it.
			Class.forName(ClientInit.config.getDriver());
			conn = DriverManager.getConnection(ClientInit.config.getUrl(), ClientInit.config.getUsername(), ClientInit.config.getPassword());
			
			ps = conn.prepareStatement(DATA_SQL);
			ps.setString(1, ClientInit.config.getAppId());
			if (logger.isDebugEnabled()) {
				logger.debug("从数据库加载的数据为:" + ClientInit.config.toString());
				logger.debug("执行的sql语句为:" + DATA_SQL);
			}
            rs = ps.executeQuery();
            String key = "";
    		String value = "";
    		int count = 0;
    		while(rs.next())
    		{
        		key = rs.getString("c_data_key");
        		value = rs.getString("c_data_value");
        		// A repeated key overwrites the earlier value, so count can exceed the map size:
        		// two rows with key "a" give count 2 but one entry. Values are stored as the
        		// Strings read from the row.
        		result.put(key, value);
        		count++;
        		logger.debug(String.format("从数据库加载数据：[k=%s;v=%s]", key, value));
    		}
    		logger.info(String.format("从UCM共加载静态数据[%d]条。", count));
            rs.close();
            ps.close();
            conn.close();		
		} catch (Exception ex) {
			// Only the message is logged; the same exception is rethrown, so the caller gets no
			// map and sees the original failure.
			logger.error(ex.getLocalizedMessage());
			throw ex;
		}finally{
			// The isClosed checks skip resources already closed on the normal path. A failed close
			// is only logged, so it cannot replace an exception already thrown from the try block.
			if(null!=rs&&!rs.isClosed())
			{
				try {
                    rs.close();
                } catch (Exception ex) {
					logger.error(ex.getLocalizedMessage());
				}
			}
            if (null != ps&& !ps.isClosed()) 
            {
                try {
                    ps.close();
                } catch (Exception ex) {
					logger.error(ex.getLocalizedMessage());
				}
            }
            if (null != conn && !conn.isClosed()) 
            {
                try {
                    conn.close();
                } catch (Exception ex) {
					logger.error(ex.getLocalizedMessage());
				}
            }
		}
		return result;
	}
	/**
	 * 从数据库查询jmx服务的IP和端口
	 * @return 包含IP和PORT的Map，未配置时为空
	 * @throws Exception 数据库操作异常
	 */
	protected static Map<String, String> getJMXConfig() throws Exception
	{
		Map<String, String> result = new HashMap<String, String>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		logger.info("统一配置管理配置信息："+ClientInit.config.toString());
		try {
			Class.forName(ClientInit.config.getDriver());
			conn = DriverManager.getConnection(ClientInit.config.getUrl(), ClientInit.config.getUsername(), ClientInit.config.getPassword());
			ps = conn.prepareStatement(CONFIG_SQL);
			ps.setString(1, ClientInit.config.getAppId());
			ps.setString(2, ClientInit.config.getIp());
            rs = ps.executeQuery();
    		// Only the first row is used; with no row the map stays empty and is still returned.
    		if(rs.next())
    		{
        		result.put("IP", rs.getString("c_ip"));
        		result.put("PORT", rs.getString("c_port"));
    		}
            rs.close();
            ps.close();
            conn.close();		
		} catch (Exception ex) {
			logger.error(ex.getLocalizedMessage());
			throw ex;
		}finally{
			if(null!=rs&&!rs.isClosed())
			{
				try {
                    rs.close();
                } catch (Exception ex) {
					logger.error(ex.getLocalizedMessage());
				}
			}
            if (null != ps&& !ps.isClosed()) 
            {
                try {
                    ps.close();
                } catch (Exception ex) {
					logger.error(ex.getLocalizedMessage());
				}
            }
            if (null != conn && !conn.isClosed()) 
            {
                try {
                    conn.close();
                } catch (Exception ex) {
					logger.error(ex.getLocalizedMessage());
				}
            }
		}
		// The state only moves upward: it is left unchanged when it is already at or above
		// UCM_CLIENT_STATE_DATA, or when no IP and port were found.
		if(ClientInit.UCM_STATE < ClientInit.UCM_CLIENT_STATE_DATA && null != result && !result.isEmpty())
		{
			ClientInit.UCM_STATE = ClientInit.UCM_CLIENT_STATE_DATA;
		}
		return result;
	}	
}

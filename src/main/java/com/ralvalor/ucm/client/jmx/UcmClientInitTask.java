/*
 * Retries registration in the background: once ClientInit.UCM_STATE has reached
 * UCM_CLIENT_STATE_INIT, it sleeps 300000 ms (five minutes), calls JMXRegister.register, and
 * repeats until the state reaches UCM_CLIENT_STATE_REGIST.
 */
package com.ralvalor.ucm.client.jmx;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JMX服务未注册成功时，定时重试注册JMX服务，注册成功后重新加载数据
 * 
 *
 */
public class UcmClientInitTask implements Runnable {
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	@Override
	public void run() {
		logger.info("UCM客户端自注册线程启动");
		if(ClientInit.UCM_STATE < ClientInit.UCM_CLIENT_STATE_INIT)
		{
			logger.info("UCM客户端尚未初始化");
			return;
		}
		while (ClientInit.UCM_STATE < ClientInit.UCM_CLIENT_STATE_REGIST) {
			try {
				// Waits before every attempt, including the first.
				Thread.sleep(300000);
			} catch (InterruptedException ex) {
				logger.error("线程休眠出现异常");
				logger.error(ex.getLocalizedMessage());
				// Restores the interrupt flag and ends the loop, so an interrupt stops any further
				// retries.
				Thread.currentThread().interrupt();
				return;
			}
			
			try {
				logger.info("UCM客户端线程中开始注册JMX服务");
				JMXRegister.register();
				// Data is reloaded only when this attempt brought the state exactly to
				// UCM_CLIENT_STATE_REGIST.
				if (ClientInit.UCM_STATE == ClientInit.UCM_CLIENT_STATE_REGIST) 
				{
					DataLoader.putAll(DBUtils.getDataFromUcm());
				}
				logger.info("UCM客户端线程中结束注册JMX服务");
			} catch (Exception ex) {
				// A failure is logged and the loop tries again after the next sleep.
				logger.error("CM客户端线程中注册jmx服务失败");
				logger.error(ex.getLocalizedMessage());
			}
		}
	}
}

/*
 * Starts the client from the classpath settings with an operator that prints each added, updated
 * or deleted batch. It then prints the data loaded at startup and blocks so that server pushes can
 * keep arriving.
 */
package ucmexample;

import com.ralvalor.ucm.client.jmx.StaticValue;
import com.ralvalor.ucm.client.jmx.operator.IJMXOperator;
import com.ralvalor.ucm.client.jmx.server.JMXServer;

import java.util.Map;

/**
 * 示例：调用方的部分。用 classpath 中的 ucm-client.properties 启动客户端，打印收到的数据及每次变更，
 * 然后一直运行，等待服务端推送。
 */
public class UcmClientExample {

	public static void main(String[] args) throws Exception {
		JMXServer.start(new IJMXOperator() {
			public void onAddOrUpdate(Map<String, Object> data) {
				System.out.println("onAddOrUpdate " + data);
			}

			public void onDelete(Map<String, Object> data) {
				System.out.println("onDelete " + data);
			}
		});
		System.out.println("StaticValue.getAllData() " + StaticValue.getAllData());
		// Joining the current thread waits for that same thread to end, so main never returns.
		Thread.currentThread().join();
	}
}

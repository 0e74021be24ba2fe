/*
 * Checks what JMXServer.start rejects before any server is reached, and how
 * JmxRegistServer.checkAndLoadData fails when a port refuses a connection or never answers.
 * config() returns a fresh mutable copy of the shipped settings on each call, so each case can
 * alter one entry without touching the others. OPERATOR ignores every callback.
 */
package com.ralvalor.ucm.client.jmx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.base.ucm.jmx.server.bean.RegistReqBean;
import com.ralvalor.ucm.client.jmx.operator.IJMXOperator;
import com.ralvalor.ucm.server.jmx.JmxRegistServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

public class JMXServerTest {

	static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

	static final IJMXOperator OPERATOR = new IJMXOperator() {
		public void onAddOrUpdate(Map<String, Object> data) {
		}

		public void onDelete(Map<String, Object> data) {
		}
	};

	/** the shipped settings, as a map */
	static Map<String, String> config() throws IOException {
		// Reads /ucm-client.properties from the classpath root; if the file is absent, the stream
		// is null and load throws NullPointerException.
		Properties prop = new Properties();
		try (InputStream in = JMXServerTest.class.getResourceAsStream("/ucm-client.properties")) {
			prop.load(in);
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String key : prop.stringPropertyNames()) {
			map.put(key, prop.getProperty(key));
		}
		return map;
	}

	@Test
	public void regJMXOperatorRefusesNull() {
		// Null is refused with false, and a real operator is taken with true.
		assertFalse(JMXServer.regJMXOperator(null));
		assertTrue(JMXServer.regJMXOperator(OPERATOR));
	}

	@Test
	public void startRefusesNullOrEmptyMap() {
		// An empty map must be refused as a whole, with the same message as null, rather than by
		// its first missing key.
		assertEquals("dbConfigMap不允许为空", assertThrows(Exception.class,
				() -> JMXServer.start(OPERATOR, null)).getMessage());
		assertEquals("dbConfigMap不允许为空", assertThrows(Exception.class,
				() -> JMXServer.start(OPERATOR, new HashMap<String, String>())).getMessage());
	}

	@Test
	public void startRefusesMissingOrBlankKey() throws IOException {
		// Every key in the shipped file is treated as required: removing it, or setting it to a
		// single space, must give "<key>不能为空!". Any key added to that file becomes required here
		// too.
		for (String key : config().keySet()) {
			Map<String, String> missing = config();
			missing.remove(key);
			assertEquals(key + "不能为空!", assertThrows(Exception.class,
					() -> JMXServer.start(OPERATOR, missing)).getMessage());
			Map<String, String> blank = config();
			blank.put(key, " ");
			assertEquals(key + "不能为空!", assertThrows(Exception.class,
					() -> JMXServer.start(OPERATOR, blank)).getMessage());
		}
	}

	@Test
	public void startRefusesIpNotOnThisMachine() throws IOException {
		Map<String, String> map = config();
		map.put("ucm.local.ip", "192.0.2.1");
		assertEquals("本机不存在此IP地址[192.0.2.1],请核实", assertThrows(Exception.class,
				() -> JMXServer.start(OPERATOR, map)).getMessage());
	}

	@Test
	public void checkInFailsAtOnceWhereNothingListens() throws Exception {
		int port;
		// Port 0 lets the system pick a free port, and closing the socket at once leaves nothing
		// listening there, so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		long begin = System.currentTimeMillis();
		assertThrows(IOException.class, () -> JmxRegistServer.checkAndLoadData(
				new RegistReqBean(), LOOPBACK, String.valueOf(port)));
		// The refusal must surface as IOException in under 2000 ms, without waiting for a timeout.
		assertTrue(System.currentTimeMillis() - begin < 2000);
	}

	@Test
	public void checkInTimesOutWhenServerNeverAnswers() throws Exception {
		// the backlog accepts the connection; nobody ever answers on it
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			long begin = System.currentTimeMillis();
			Exception ex = assertThrows(Exception.class, () -> JmxRegistServer.checkAndLoadData(
					new RegistReqBean(), LOOPBACK, String.valueOf(socket.getLocalPort())));
			long elapsed = System.currentTimeMillis() - begin;
			assertTrue(ex.getMessage().startsWith("Connect timed out"), ex.getMessage());
			// Expects a timeout of about 3000 ms in checkAndLoadData; 2900 allows for clock slack
			// and 6000 catches a hang.
			assertTrue(elapsed >= 2900 && elapsed < 6000, "elapsed " + elapsed);
		}
	}
}

/*
 * Starts UcmServerStub once, at the server address of the shipped client settings, and runs
 * JMXServer against it. Each test starts the client again and checks StaticValue and the
 * operator's calls. It covers startup loading the data, a refused check-in surfacing as a
 * RuntimeException, and pushes through the client's published MBean.
 */
package com.ralvalor.ucm.client.jmx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.ucm.client.jmx.StaticValue;
import com.ralvalor.ucm.client.jmx.UcmMessageMBean;
import com.ralvalor.ucm.client.jmx.operator.IJMXOperator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.remote.JMXConnector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ucmstub.UcmServerStub;

/**
 * The client's jobs against the UCM server stand-in, on the address of the shipped settings.
 */
public class JMXServerJobsTest {

	/**
	 * Shared by all tests: it is created in startServer and stopped only after the last test.
	 */
	static UcmServerStub server;

	/**
	 * Expected data for the app of the shipped settings, which the server's registration file must
	 * hold. Values are strings because they come from properties. A new map is returned on each
	 * call, so tests may change it.
	 */
	static Map<String, Object> stubData() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("greeting", "hello");
		data.put("pool.size", "8");
		data.put("mode", "test");
		return data;
	}

	/**
	 * Copies each map it receives, so later changes made by the client cannot alter what was
	 * recorded; both lists keep call order.
	 */
	static class RecordingOperator implements IJMXOperator {
		final List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> deleted = new ArrayList<Map<String, Object>>();

		public void onAddOrUpdate(Map<String, Object> data) {
			added.add(new HashMap<String, Object>(data));
		}

		public void onDelete(Map<String, Object> data) {
			deleted.add(new HashMap<String, Object>(data));
		}
	}

	@BeforeAll
	static void startServer() throws Exception {
		Map<String, String> settings = JMXServerTest.config();
		server = new UcmServerStub("stubs/ucm-server.properties");
		server.start(settings.get("ucm.server.ip"), Integer.parseInt(settings.get("ucm.server.port")));
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.stop();
	}

	@Test
	public void startFromClasspathFileLoadsServerData() throws Exception {
		RecordingOperator operator = new RecordingOperator();
		JMXServer.start(operator);
		assertEquals(stubData(), StaticValue.getAllData());
		assertEquals("hello", StaticValue.getData("greeting"));
		// Exactly one onAddOrUpdate call, carrying the whole loaded map.
		assertEquals(Collections.singletonList(stubData()), operator.added);
	}

	@Test
	public void startFromMapLoadsServerData() throws Exception {
		RecordingOperator operator = new RecordingOperator();
		JMXServer.start(operator, JMXServerTest.config());
		assertEquals(stubData(), StaticValue.getAllData());
		assertEquals(Collections.singletonList(stubData()), operator.added);
	}

	@Test
	public void refusedCheckInThrowsServerStatus() throws Exception {
		Map<String, String> unknownApp = JMXServerTest.config();
		// An app id that the server does not know; the test expects the server's status text after
		// a fixed prefix.
		unknownApp.put("ucm.app.id", "no-such-app");
		assertEquals("服务端返回异常信息如下：应用未注册", assertThrows(RuntimeException.class,
				() -> JMXServer.start(JMXServerTest.OPERATOR, unknownApp)).getMessage());
		Map<String, String> wrongPort = JMXServerTest.config();
		// Assumes 18099 differs from the port registered for the app, so the ip check passes and
		// only the port check fails.
		wrongPort.put("ucm.local.port", "18099");
		assertEquals("服务端返回异常信息如下：端口为注册", assertThrows(RuntimeException.class,
				() -> JMXServer.start(JMXServerTest.OPERATOR, wrongPort)).getMessage());
	}

	@Test
	public void serverPushesThroughPublishedMBean() throws Exception {
		RecordingOperator operator = new RecordingOperator();
		JMXServer.start(operator);
		// Drops the startup event so that only pushed changes are checked.
		operator.added.clear();
		// Connects to the ip and port the server registered for ucm-demo, which assumes the
		// shipped settings use that app id and address.
		try (JMXConnector jmxc = server.connect("ucm-demo")) {
			UcmMessageMBean client = UcmServerStub.proxy(jmxc, "ucm-demo");

			client.setData(Collections.<String, Object>singletonMap("color", "blue"));
			assertEquals("blue", StaticValue.getData("color"));
			// The operator sees only the pushed entry, not the whole map.
			assertEquals(Collections.singletonList(Collections.singletonMap("color", "blue")), operator.added);
			assertEquals("blue", client.getData("color"));
			Map<String, Object> all = stubData();
			all.put("color", "blue");
			assertEquals(all, client.getDataMap());

			client.delData("greeting");
			assertEquals(null, StaticValue.getData("greeting"));
			assertEquals(Collections.singletonList(Collections.singletonMap("greeting", "hello")), operator.deleted);

			all.remove("greeting");
			// Clearing empties StaticValue and reports what was left as a second delete: the stub
			// data minus greeting, plus color.
			client.delClient();
			assertTrue(StaticValue.getAllData().isEmpty());
			assertEquals(all, operator.deleted.get(1));
		}
	}
}

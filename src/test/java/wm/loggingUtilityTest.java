/*
 * Drives the logging utility package through its services and checks the results from outside.
 * call invokes a service with name/value string pairs and reads one output, publish puts an event
 * on the in-process broker, and auditRecord polls the audit log for the line whose document
 * carries a given tag. The tests run in their @Order sequence and share the package's state, so
 * each relies on where the one before left it: started by start, stopped at the end of test 6, and
 * started again by tests 7 and 8. Tests 7 and 8 rewrite config/server.cnf and write the old text
 * back in finally, so a failed assertion does not leave the changed settings for later tests.
 */
package wm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.activesw.api.client.BrokerClient;
import COM.activesw.api.client.BrokerEvent;

import com.webmethods.sc.distributedlocking.Lock;
import com.webmethods.sc.distributedlocking.LockManager;
import com.webmethods.sc.distributedlocking.LockType;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Runs the package as the server does, in the server home the build lays out in target/server: services are
 * invoked through the server, events go on the stand-in broker and records are read back from the audit log.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class loggingUtilityTest
{
	/**
	 * This path is relative, so it resolves against the working directory and names the package's
	 * settings file only when the tests run in the server home.
	 */
	static final File PACKAGE_CONFIG = new File("packages/WmLogUtil/config/LoggingUtility.cnf");
	static final File AUDIT_LOG = new File("logs/audit.log");
	// a tag of this run, so that records of earlier runs in the same audit log are not read
	static final String RUN = UUID.randomUUID().toString();

	@BeforeAll
	static void start() throws Exception
	{
		// The file is removed before start, so test 1 reads the ACL file that start writes and not
		// one left from an earlier run. When the file is absent, delete just returns false.
		new File("config/aclmap_sm.cnf").delete();
		call("start", null);
	}

	@AfterAll
	static void stop() throws Exception
	{
		// stop only asks the package to stop, and the status passes through "Stop pending" while a
		// worker finishes. Stopping is therefore checked by waiting for Stopped, not by the call
		// returning.
		call("stop", null);
		waitForStatus("Stopped");
	}

	/**
	 * Inputs come as name, value pairs: call("setDebug", null, "Debug", "oN") puts Debug=oN in the
	 * pipeline, and an odd count throws ArrayIndexOutOfBoundsException. A failing service's own
	 * exception reaches the caller, which test 2 relies on.
	 */
	static String call(String service, String output, String... inputs) throws Exception
	{
		IData pipeline = IDataFactory.create();
		IDataCursor cursor = pipeline.getCursor();
		for (int i = 0; i < inputs.length; i += 2)
			cursor.insertAfter(inputs[i], inputs[i + 1]);
		IData result = Service.doInvoke("wm.loggingUtility", service, null, pipeline);
		return output == null ? null : IDataUtil.getString(result.getCursor(), output);
	}

	/**
	 * Fields come as name, value pairs. The in-process broker copies the event onto the queue of
	 * each client of the group, and it throws BrokerException when the group has no client. So the
	 * package must have connected its clients at least once before anything is published.
	 */
	static void publish(String clientGroup, String eventType, String... fields) throws Exception
	{
		BrokerEvent event = new BrokerEvent(eventType);
		for (int i = 0; i < fields.length; i += 2)
			event.setStringField(fields[i], fields[i + 1]);
		BrokerClient.publish("localhost:6849", "Broker #1", clientGroup, event);
	}

	static void waitForStatus(String status) throws Exception
	{
		// Polls up to 150 times with 100 ms pauses, about 15 seconds, then asserts once more so
		// that a timeout fails showing the last status.
		for (int i = 0; i < 150 && !status.equals(call("status", "Status")); i++)
			Thread.sleep(100);
		assertEquals(status, call("status", "Status"));
	}

	// the fields of the audit record whose document holds the tag, waiting up to the given seconds for it
	static Map<String, String> auditRecord(String tag, int seconds) throws Exception
	{
		// Runs seconds * 10 + 1 passes. With 15, that is 151 reads over about 15 seconds. With 0,
		// it is a single read and one 100 ms pause, which the tests use to check that a record is
		// absent right now.
		for (int i = 0; i <= seconds * 10; i++) {
			if (AUDIT_LOG.exists()) {
				for (String line : Files.readAllLines(AUDIT_LOG.toPath())) {
					// The tag must be followed by the comma or closing brace of the printed
					// document, so a tag never matches a longer tag that begins with it.
					if (line.contains("tag=" + tag + ",") || line.contains("tag=" + tag + "}")) {
						Map<String, String> record = new HashMap<String, String>();
						// Each tab-separated field is split at its first '=', so a value that
						// itself holds '=', such as Document={tag=..., orderId=42}, is kept whole.
						for (String field : line.split("\t"))
							record.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
						return record;
					}
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	static BrokerClient queue(String clientGroup) throws Exception
	{
		// The in-process broker reuses the queue of a client id it already knows. This reads the
		// queue last used under that id, including events that a disconnected client held and gave
		// back.
		return BrokerClient.newOrReconnect("localhost:6849", "Broker #1", "IS_LOCAL_" + clientGroup, clientGroup, "test", null);
	}

	// the package's worker threads that are alive
	static long workers()
	{
		// Counts live threads that have a frame of the nested class ProcessThread anywhere on
		// their stack.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
			.anyMatch(frame -> frame.getClassName().equals("wm.loggingUtility$ProcessThread"))).count();
	}

	static Properties load(File file) throws IOException
	{
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}

	@Test
	@Order(1)
	void startSavesThePackageAclsAndRuns() throws Exception
	{
		Properties acl = load(new File("config/aclmap_sm.cnf"));
		assertEquals("Developers", acl.getProperty("pub.loggingUtility.browse"));
		assertEquals("WmPrivate", acl.getProperty("wm.loggingUtility.write"));
		assertEquals("Administrators", acl.getProperty("wm.loggingUtility.execute"));
		assertEquals("Internal", acl.getProperty("pub.loggingUtility.execute"));
		assertEquals("Running", call("status", "Status"));
	}

	@Test
	@Order(2)
	void batchSizeBelowOneOrNotANumberIsRefusedAndOtherwiseSaved() throws Exception
	{
		assertEquals("10", call("getBatchSizeParameter", "Value"));
		// The service refuses 0 with its own message. "ten" fails in parsing instead, and its
		// NumberFormatException comes through unchanged.
		ServiceException refused = assertThrows(ServiceException.class, () -> call("setBatchSizeParameter", null, "Value", "0"));
		assertEquals("The batch size must be a whole number of at least 1", refused.getMessage());
		assertThrows(NumberFormatException.class, () -> call("setBatchSizeParameter", null, "Value", "ten"));
		// Neither refused value reached the file.
		assertEquals("10", load(PACKAGE_CONFIG).getProperty("BatchSize"));

		call("setBatchSizeParameter", null, "Value", "25");
		assertEquals("25", load(PACKAGE_CONFIG).getProperty("BatchSize"));
		assertEquals("25", call("getBatchSizeParameter", "Value"));
		// Saving BatchSize leaves the other keys of the file in place.
		assertEquals("Publisher", load(PACKAGE_CONFIG).getProperty("SharedEventOrdering"));
		// Set back to 10 so that later tests run with the size this test found.
		call("setBatchSizeParameter", null, "Value", "10");
	}

	@Test
	@Order(3)
	void orderingTimeoutAndVersionAreAnswered() throws Exception
	{
		assertEquals("Publisher", call("getSharedEventOrdering", "Value"));
		assertEquals("5000", call("getBrokerTimeout", "Value"));
		assertEquals("1.0", call("getVersion", "Version"));
	}

	@Test
	@Order(4)
	void debugIsOnOnlyForAYesWord() throws Exception
	{
		call("setDebug", null, "Debug", "oN");
		// "oN" counts as yes whatever its case, while "1" gives Off.
		assertEquals("On", call("getDebug", "Debug"));
		call("setDebug", null, "Debug", "1");
		assertEquals("Off", call("getDebug", "Debug"));
	}

	@Test
	@Order(5)
	void aPublishedEventIsAuditedAndAnUnknownTypeLeftOut() throws Exception
	{
		// This unknown type goes on LogOnAck before the invoice on the same queue. Once the
		// invoice is audited, the unknown event has already been passed over, so a single look for
		// it at the end of the test is enough.
		publish("LogOnAck", "wm::is::demo::Unknown", "tag", RUN + "-unknown");
		// before and after bracket the moment the broker stamps _env.enqueueTime, and the audited
		// enqueue time must fall between them.
		Timestamp before = new Timestamp(System.currentTimeMillis());
		publish("LogOnPublish", "wm::is::demo::Order", "tag", RUN + "-order", "orderId", "42", "_env.uuid", "U-1");
		Timestamp after = new Timestamp(System.currentTimeMillis());
		publish("LogOnAck", "wm::is::demo::Invoice", "tag", RUN + "-invoice");

		Map<String, String> order = auditRecord(RUN + "-order", 15);
		assertNotNull(order);
		assertEquals("wm::is::demo::Order", order.get("DocumentName"));
		// with no custom document id field set, the uuid is passed over for the event id
		assertTrue(order.get("DocumentID").matches("[0-9]+"), order.get("DocumentID"));
		// Timestamp.valueOf throws unless the value has the form yyyy-mm-dd hh:mm:ss with an
		// optional fraction.
		Timestamp enqueued = Timestamp.valueOf(order.get("EnqueueTimestamp"));
		assertTrue(!enqueued.before(before) && !enqueued.after(after), enqueued + " not between " + before + " and " + after);
		assertTrue(order.get("Document").contains("orderId=42"), order.get("Document"));
		assertEquals("localhost:6849/Broker #1", order.get("ExternalServerID"));

		assertNotNull(auditRecord(RUN + "-invoice", 15));
		assertNull(auditRecord(RUN + "-unknown", 0));
	}

	@Test
	@Order(6)
	void suspendHoldsBothWorkersUntilResumeAndStopEndsThem() throws Exception
	{
		call("suspend", null);
		waitForStatus("Suspended");
		// Published only after Suspended is seen, so neither worker can have taken these events
		// before the hold.
		publish("LogOnPublish", "wm::is::demo::Order", "tag", RUN + "-held-order");
		publish("LogOnAck", "wm::is::demo::Invoice", "tag", RUN + "-held-invoice");
		// longer than a worker's idle sleep, so a worker that missed the request would have audited by now
		Thread.sleep(11000);
		assertNull(auditRecord(RUN + "-held-order", 0));
		assertNull(auditRecord(RUN + "-held-invoice", 0));

		call("resume", null);
		// Resume is checked without waiting, because the status must be Running as soon as the
		// call returns.
		assertEquals("Running", call("status", "Status"));
		assertNotNull(auditRecord(RUN + "-held-order", 15));
		assertNotNull(auditRecord(RUN + "-held-invoice", 15));

		call("stop", null);
		waitForStatus("Stopped");
		// every audited event was acknowledged; the one of an unknown type was not and came back to its queue
		String[] clientGroups = {"LogOnPublish", "LogOnAck"};
		for (int i = 0; i < clientGroups.length; i++) {
			BrokerClient client = queue(clientGroups[i]);
			// i doubles as the expected length: 0 for LogOnPublish, and 1 for LogOnAck, where the
			// unknown event came back.
			assertEquals(i, client.getQueueLength(), clientGroups[i]);
			client.disconnect();
		}
	}

	@Test
	@Order(7)
	void aClusteredServerTakesTheProcessingLockAndDocumentIdsFollowTheCustomField() throws Exception
	{
		File serverConfig = new File("config/server.cnf");
		String settings = new String(Files.readAllBytes(serverConfig.toPath()));
		// The added keys name orderId as the document id field and turn cluster awareness on.
		Files.write(serverConfig.toPath(), (settings + "\nwatt.server.auditDocIdField=orderId\nwatt.server.cluster.aware=true\n").getBytes());
		try {
			// another node of the cluster holds the processing lock
			LockManager lockManager = LockManager.defaultInstance();
			// The lock is taken before start with a wait of -1, so the package's request for it
			// blocks until this test releases it.
			Lock otherNode = lockManager.acquireLock(LockType.EXCLUSIVE, "WmLogUtilProcessing", "WmLogUtil", -1);
			String longId = "x".repeat(200);
			publish("LogOnAck", "wm::is::demo::Order", "tag", RUN + "-custom", "orderId", "A-1", "_env.uuid", "U-1");
			// An empty orderId falls back to the uuid, U-2. The invoice with neither field falls
			// back to the numeric event id, and the 200-character id is cut to its first 128
			// characters.
			publish("LogOnAck", "wm::is::demo::Order", "tag", RUN + "-uuid", "orderId", "", "_env.uuid", "U-2");
			publish("LogOnAck", "wm::is::demo::Invoice", "tag", RUN + "-event");
			publish("LogOnAck", "wm::is::demo::Invoice", "tag", RUN + "-long", "orderId", longId);
			call("start", null);
			// Leaves a second for the workers to start and ask for the lock before stop is
			// requested.
			Thread.sleep(1000);
			call("stop", null);
			// longer than a worker's idle sleep: the LogOnPublish worker has ended, the LogOnAck one waits for the lock
			Thread.sleep(5500);
			assertNull(auditRecord(RUN + "-custom", 0));
			assertNull(auditRecord(RUN + "-event", 0));
			// Stop cannot finish while a worker waits for the lock.
			assertEquals("Stop pending", call("status", "Status"));

			// Releasing the lock lets the waiting worker take it and audit the queued events
			// before it ends.
			lockManager.releaseLock(otherNode);
			assertEquals("A-1", auditRecord(RUN + "-custom", 15).get("DocumentID"));
			assertEquals("U-2", auditRecord(RUN + "-uuid", 15).get("DocumentID"));
			assertTrue(auditRecord(RUN + "-event", 15).get("DocumentID").matches("[0-9]+"));
			assertEquals(longId.substring(0, 128), auditRecord(RUN + "-long", 15).get("DocumentID"));
			waitForStatus("Stopped");
		} finally {
			Files.write(serverConfig.toPath(), settings.getBytes());
		}
	}

	@Test
	@Order(8)
	void aBatchThatCannotBeAuditedIsKeptAndABrokerThatCannotBeReachedStartsNoWorker() throws Exception
	{
		call("start", null);
		File kept = new File("logs/audit.log.kept");
		// The log file is set aside and a folder put in its place, so appending to audit.log
		// fails. Both steps must succeed for the check to hold.
		assertTrue(AUDIT_LOG.renameTo(kept) && AUDIT_LOG.mkdir());
		try {
			publish("LogOnPublish", "wm::is::demo::Order", "tag", RUN + "-unpublished");
			BrokerClient client = queue("LogOnPublish");
			// Waits up to 10 seconds for the worker to take the event off the queue, then one
			// second more for its audit attempt to fail.
			for (int i = 0; i < 100 && client.getQueueLength() > 0; i++)
				Thread.sleep(100);
			Thread.sleep(1000);
		} finally {
			// The folder is empty, so delete removes it and the kept log can be renamed back.
			AUDIT_LOG.delete();
			kept.renameTo(AUDIT_LOG);
		}
		call("stop", null);
		waitForStatus("Stopped");

		File serverConfig = new File("config/server.cnf");
		String settings = new String(Files.readAllBytes(serverConfig.toPath()));
		// Points to a host that cannot be reached, since the in-process broker refuses any host
		// other than localhost.
		Files.write(serverConfig.toPath(), settings.replace("localhost:6849", "elsewhere:6849").getBytes());
		try {
			call("start", null);
			// start returns with the status still Stopped when no broker connection can be made.
			assertEquals("Stopped", call("status", "Status"));
			// Any worker that did begin gets up to 2 seconds to end.
			for (int i = 0; i < 20 && workers() > 0; i++)
				Thread.sleep(100);
			assertEquals(0, workers());
		} finally {
			Files.write(serverConfig.toPath(), settings.getBytes());
		}

		call("start", null);
		assertEquals("Running", call("status", "Status"));
		// The event of the failed batch is audited after the restart, so it was kept rather than
		// dropped.
		assertNotNull(auditRecord(RUN + "-unpublished", 15));
	}
}

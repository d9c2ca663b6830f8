/*
 * Tests how ServerProxy reads a JSON envelope of Response code and Data from a local Replies
 * server, which is started before and stopped after each test. Codes 1, 0 and -3 come back as
 * ServerResponse objects, and load turns Data into a typed object. Code -1, code -2, unknown codes
 * and non-JSON bodies become DataExceptions with fixed messages. A host with no listener gives a
 * ConnectivityException.
 */
package com.selnenia.bankofbeirut.checkinandwin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.obtalia.reloaded.networking.HttpDownload;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;
import com.selnenia.bankofbeirut.checkinandwin.AppTestRunner;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.BranchesCollections;
import com.selnenia.bankofbeirut.checkinandwin.server.providers.ServerProxy;
import com.selnenia.bankofbeirut.checkinandwin.server.providers.ServerResponse;

import java.io.IOException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.obtalia.reloaded.networking.ProxyAndBufferTest.Replies;

@RunWith(AppTestRunner.class)
public class ServerProxyTest {
	private final Replies server = new Replies();

	@Before
	public void setUp() throws IOException {
		server.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ServerResponse reply(String body) throws Exception {
		// Replies serves whatever body holds at the time of the request, so it is set just before
		// each load.
		server.body = body;
		return ServerProxy.loadResponse(request());
	}

	private HttpDownload.HttpDownloadRequest request() {
		// The URL is built from server.port(), so it follows the port the server got in setUp.
		return new HttpDownload.HttpDownloadRequest("http://localhost:" + server.port() + "/Api", (short) 2);
	}

	private void assertDataError(String body, String message) throws Exception {
		try {
			reply(body);
			// fail is reached only when reply returns normally, so a missing exception fails the
			// test and names the body.
			fail("no DataException for " + body);
		} catch (DataException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void successCodesAndAlreadyCheckedInAreReplies() throws Exception {
		assertEquals("17", reply("{\"Response\":1,\"Data\":\"17\"}").Data);
		assertEquals(0, reply("{\"Response\":0,\"Data\":\"x\"}").Response);
		assertEquals(-3, reply("{\"Response\":-3,\"Data\":null}").Response);
		server.body = "{\"Response\":1,\"Data\":{\"VersionId\":4,\"Branches\":[]}}";
		// load turns the nested Data object into the given class; here VersionId 4 comes from
		// {"VersionId":4,...}.
		assertEquals(4, ServerProxy.load(request(), BranchesCollections.class).getVersionId());
		server.body = "{\"Response\":1,\"Data\":null}";
		// For code 1, a null Data gives null rather than an exception.
		assertNull(ServerProxy.load(request(), BranchesCollections.class));
	}

	@Test
	public void errorCodesAndBadRepliesAreDataExceptions() throws Exception {
		assertDataError("{\"Response\":-1,\"Data\":\"Unknown user\"}", "Unknown user");
		// With -1 the Data string becomes the message. If Data is null, the generic "No data
		// Found" text is used instead, the same text code 7 and a non-JSON body get.
		assertDataError("{\"Response\":-1,\"Data\":null}", "No data Found. Please Try again.");
		assertDataError("{\"Response\":-2,\"Data\":null}", "Application is offline.");
		assertDataError("{\"Response\":7,\"Data\":null}", "No data Found. Please Try again.");
		assertDataError("not json", "No data Found. Please Try again.");
	}

	@Test(expected = ConnectivityException.class)
	public void noServerIsAConnectivityException() throws Exception {
		server.stop();
		// The request goes to localhost port 1 rather than the stopped server's port, so the
		// exception comes from the failed connection and not from any reply.
		ServerProxy.loadResponse(new HttpDownload.HttpDownloadRequest("http://localhost:1/Api", (short) 2));
	}
}

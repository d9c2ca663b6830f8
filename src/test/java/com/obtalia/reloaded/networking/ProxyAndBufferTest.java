/*
 * Tests the networking library's server proxy, single downloads and download buffer against a
 * local HTTP server that records each request path. A caller-side proxy maps replies onto a
 * response class and parses its payload into the requested type. The buffer tests hold the first
 * request on a latch so later tasks queue up, and their finishing order shows FIFO or LIFO. Each
 * test starts the server on a free port and releases the latch before stopping it.
 */
package com.obtalia.reloaded.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.annotations.Expose;
import com.obtalia.reloaded.caching.MemoryCache;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;
import com.selnenia.bankofbeirut.checkinandwin.AppTestRunner;
import com.selnenia.bankofbeirut.checkinandwin.Fixtures;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandIn;

@RunWith(AppTestRunner.class)
public class ProxyAndBufferTest {
	/** Answers with the body set last (else its path); /slow/1 waits until released; keeps the paths. */
	public static class Replies extends StandIn {
		/**
		 * volatile because the test thread sets it while server threads read it.
		 */
		public volatile String body;
		/**
		 * Synchronized because server threads add to it while the test thread reads it.
		 */
		final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * One-shot: once counted down, later /slow/1 requests no longer wait.
		 */
		final CountDownLatch release = new CountDownLatch(1);

		@Override
		protected void handle(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
			paths.add(path);
			if (path.equals("/missing")) {
				sendJson(exchange, 404, "{}");
				return;
			}
			if (path.equals("/slow/1")) {
				try {
					// Waits at most ten seconds, so a test that never releases still finishes.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			// The body chosen, in order: the body set last, then the posted name for /echo, then
			// the path itself, which is how the tests tell requests apart.
			sendJson(exchange, 200, body != null ? body : path.equals("/echo") ? p.get("name") : path);
		}
	}

	public static class Coded {
		public int code;
	}

	/** Its "code" is inherited. */
	public static class ItemResponse extends Coded {
		public String payload;
	}

	public static class Item {
		/**
		 * Only name is annotated, so loadExposed fills name and leaves price at 0.
		 */
		@Expose public String name;
		public int price;
	}

	/** A caller's proxy: the payload is the reply's "payload" field; code 0 is refused. */
	public static class ItemProxy extends HttpServerProxy<ItemResponse> {
		@Override
		protected String getDataString(ItemResponse response) {
			return response.payload;
		}

		@Override
		protected void handleResponse(ItemResponse response) throws DataException {
			// Throwing here makes load itself throw DataException for a refused reply.
			if (response.code == 0) {
				throw new DataException("refused");
			}
		}
	}

	private final Replies server = new Replies();

	@Before
	public void setUp() throws IOException {
		// Port 0 takes a free port, which url reads back through port().
		server.start(0);
	}

	@After
	public void tearDown() {
		// Released before stopping, so a handler waiting on /slow/1 is not left blocked.
		server.release.countDown();
		server.stop();
	}

	private String url(String path) {
		return "http://localhost:" + server.port() + path;
	}

	@Test
	public void proxyMapsRepliesOntoTheResponseType() throws Exception {
		ItemProxy proxy = new ItemProxy();
		server.body = "{\"code\":1,\"payload\":{\"name\":\"pen\",\"price\":3}}";
		Item item = proxy.load(new HttpDownload(url("/item")), Item.class);
		assertEquals("pen", item.name);
		assertEquals(3, item.price);
		// The same reply read through loadExposed skips the unannotated price.
		Item exposed = proxy.loadExposed(new HttpDownload(url("/item")), Item.class);
		assertEquals("pen", exposed.name);
		assertEquals(0, exposed.price);
		// getLastResponse keeps the whole reply of the latest load, code included.
		assertEquals(1, proxy.getLastResponse().code);
		server.body = "{\"code\":1,\"payload\":\"42\"}";
		// A payload sent as a JSON string still converts to Integer.
		assertEquals(Integer.valueOf(42), proxy.load(new HttpDownload(url("/n")), Integer.class));
		server.body = "{\"code\":1,\"payload\":\"7\",\"unknown\":2}";
		// An unknown top-level field is ignored.
		assertEquals(Integer.valueOf(7), proxy.load(new HttpDownload(url("/n")), Integer.class));
		server.body = "{\"code\":1,\"payload\":null}";
		// A null payload gives null, not an exception.
		assertNull(proxy.load(new HttpDownload(url("/n")), Item.class));

		// A refused code and a body that is an array rather than an object both fail as
		// DataException.
		String[] bad = { "{\"code\":0,\"payload\":\"x\"}", "[1,2]" };
		for (String body : bad) {
			server.body = body;
			try {
				proxy.load(new HttpDownload(url("/bad")), Item.class);
				fail(body);
			} catch (DataException expected) {
			}
		}
		try {
			// A connection that cannot be made surfaces as ConnectivityException, kept apart from
			// DataException.
			proxy.load(new HttpDownload("http://localhost:1/none"), Item.class);
			fail();
		} catch (ConnectivityException expected) {
		}
	}

	@Test
	public void aRefusedRequestFreesTheClientAndFormsGoOutAsUtf8() throws Exception {
		HttpDownload download = new HttpDownload(url("/missing"));
		// A 404 comes back as a result code, not an exception. The same download object then sends
		// a POST, which shows the refused request left it usable.
		assertEquals(404, download.startSync().getResultCode());
		HttpDownload.HttpDownloadRequest form = new HttpDownload.HttpDownloadRequest(url("/echo"), HttpDownload.HttpDownloadRequest.METHOD_POST);
		form.addPostParam("name", "Rima Haddad \u0631\u064a\u0645\u0627");
		// The value mixes Latin and non-Latin characters and must come back unchanged, so the form
		// goes out as UTF-8 and the reply is read the same way.
		assertEquals("Rima Haddad \u0631\u064a\u0645\u0627", download.executeHttpRequest(form).getStringData());
	}

	/**
	 * Starts /slow/1 and waits until the server holds it, adds /slow/2 to /slow/4 while it is
	 * blocked, then releases the latch. The listener records the order in which the four finish.
	 */
	private List<String> runQueued(int order) throws Exception {
		final HttpDownloadBuffer<byte[]> buffer = new HttpDownloadBuffer<byte[]>(order, 1, new MemoryCache<byte[]>());
		final List<String> done = Collections.synchronizedList(new ArrayList<String>());
		HttpDownload.HttpDownloadListener listener = (sender, result) -> done.add(result.getStringData());
		buffer.addTask(new HttpDownload(url("/slow/1")), listener);
		// Waiting for the path proves the first task is running before the others are added.
		// Otherwise it could be queued among them and change the order.
		Fixtures.waitFor(() -> server.paths.contains("/slow/1"));
		for (int i = 2; i <= 4; i++) {
			buffer.addTask(new HttpDownload(url("/slow/" + i)), listener);
		}
		server.release.countDown();
		Fixtures.waitFor(() -> done.size() == 4);
		return done;
	}

	@Test
	public void fifoRunsQueuedTasksOldestFirst() throws Exception {
		// Oldest first: after the held request come 2, 3, 4.
		assertEquals("[/slow/1, /slow/2, /slow/3, /slow/4]", runQueued(HttpDownloadBuffer.ORDER_FIFO).toString());
	}

	@Test
	public void lifoRunsQueuedTasksNewestFirst() throws Exception {
		// Newest first: after the held request come 4, 3, 2.
		assertEquals("[/slow/1, /slow/4, /slow/3, /slow/2]", runQueued(HttpDownloadBuffer.ORDER_LIFO).toString());
	}

	@Test
	public void aRepeatedRequestIsAnsweredFromMemory() throws Exception {
		// Results go to a memory cache, so a second identical task is answered without a new
		// request.
		HttpDownloadBuffer<byte[]> buffer = new HttpDownloadBuffer<byte[]>(HttpDownloadBuffer.ORDER_LIFO, 5, new MemoryCache<byte[]>());
		final List<String> results = Collections.synchronizedList(new ArrayList<String>());
		HttpDownloadBuffer.HttpBufferListener<byte[]> listener =
				(sender, result) -> results.add(new String(result, StandardCharsets.UTF_8));
		buffer.addTask(new HttpDownload(url("/data")), listener);
		Fixtures.waitFor(() -> results.size() == 1);
		buffer.addTask(new HttpDownload(url("/data")), listener);
		Fixtures.waitFor(() -> results.size() == 2);
		assertEquals("[/data, /data]", results.toString());
		// Two tasks for /data reached the server only once.
		assertEquals(1, server.paths.size());

		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(url("/sync"), HttpDownload.HttpDownloadRequest.METHOD_GET);
		// waitForTask blocks and returns the download result directly.
		assertEquals("/sync", buffer.waitForTask(request).getStringData());
		assertEquals("/sync", buffer.waitForTask(request).getStringData());
		// Two /sync calls added only one more path, so the second was answered from the cache.
		assertEquals(2, server.paths.size());
	}
}

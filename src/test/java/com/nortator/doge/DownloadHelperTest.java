/*
 * Runs DownloadHelper against a local HTTP server that serves 5000 fixed bytes and honours a Range
 * header with a 206 reply. The tests check the downloaded file byte for byte, the progress and
 * completion JSON sent to Lua, resuming from a partial file, and the error reported for a bad URL.
 * Each test waits by idling the main looper until Lua gets either the completion or an error.
 */
package com.nortator.doge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Seeded with 7 in serve(), so the body is the same on every run.
	 */
	private final byte[] body = new byte[5000];
	/**
	 * The server thread writes this list while the test thread reads it.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private String url;

	@Before
	public void serve() throws IOException {
		new Random(7).nextBytes(body);
		// Port 0 lets the system choose a free port, bound to loopback only.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/game.pak", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			int from = 0;
			if (range != null) {
				ranges.add(range);
				// Keeps the digits only, so "bytes=1200-" gives 1200.
				from = Integer.parseInt(range.replaceAll("\\D", ""));
				// For example "bytes 1200-4999/5000".
				exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			}
			// A full request gets 200 with 5000 bytes; a request from 1200 gets 206 with 3800.
			exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body, from, body.length - from);
			} catch (IOException closedByClient) {
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.pak";
		// A Doge exists in each test before the download starts.
		Robolectric.buildActivity(Doge.class).setup();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Starts the download and lets the UI thread run until Lua has the end or an error, 10 s at most. */
	private List<String> download(File file, String remoteUrl) throws Exception {
		DownloadHelper.downloadSyn(new JSONObject().put("local_path", file.getPath()).put("remote_url", remoteUrl).toString());
		// Ends on the first error, or when the logged callbacks, joined as text, contain
		// "isComp":true.
		for (int i = 0; i < 400 && Lua.calls("onDownloadErr").isEmpty()
				&& !Lua.calls("onDownloadCallback").toString().contains("\"isComp\":true"); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return Lua.calls("onDownloadCallback");
	}

	@Test
	public void downloadsTheFileAndReportsProgress() throws Exception {
		File file = new File(tmp.getRoot(), "res/game.pak");
		List<String> calls = download(file, url);
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		// There is more than one callback, so progress is reported before the completion.
		assertTrue(calls.size() > 1);
		JSONObject first = new JSONObject(calls.get(0));
		assertEquals(file.getPath(), first.getString("name"));
		assertFalse(first.getBoolean("isComp"));
		JSONObject last = new JSONObject(calls.get(calls.size() - 1));
		assertTrue(last.getBoolean("isComp"));
		// At completion both current and total equal the 5000-byte body.
		assertEquals(body.length, last.getLong("current"));
		assertEquals(body.length, last.getInt("total"));
	}

	@Test
	public void resumesFromTheBytesOnDisk() throws Exception {
		File file = tmp.newFile("game.pak");
		// The first 1200 bytes are already on disk.
		Files.write(file.toPath(), Arrays.copyOf(body, 1200));
		download(file, url);
		// Exactly one ranged request is made, starting at the file's length, and the result equals
		// the full body.
		assertEquals(Arrays.asList("bytes=1200-"), ranges);
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void badUrlReportsAnError() throws Exception {
		// A string that is not a URL produces an error message containing "err" and no progress
		// callbacks.
		download(new File(tmp.getRoot(), "game.pak"), "not a url");
		assertTrue(Lua.calls("onDownloadErr").get(0).contains("err"));
		assertTrue(Lua.calls("onDownloadCallback").isEmpty());
	}
}

package com.utils.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import kr.co.obmevio.how.and.EngineWait;
import kr.co.obmevio.how.and.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's HTTP requests against a local server; what each Lua callback got shows in the engine's log. */
@RunWith(RobolectricTestRunner.class)
public class CustomHttpConnectionTest {
	/**
	 * Also set as engine.tempKey, so the body /json encrypts with it decrypts on the engine side.
	 */
	private static final String KEY = "0123456789abcdef";
	/**
	 * 5000 zero bytes; the progress and binary callbacks report this size.
	 */
	private static final byte[] DATA = new byte[5000];
	/**
	 * Released once per /slow request that reaches the server, before it sleeps.
	 */
	private final Semaphore slowArrived = new Semaphore(0);
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		System.setProperty("engine.tempKey", KEY);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A thread per request, so a sleeping /slow request does not hold back the others.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::answer);
		server.start();
		base = "127.0.0.1:" + server.getAddress().getPort();
		Start.launch();
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("engine.tempKey");
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.equals("/json")) {
			body = NetTools.aesDefaultEncryptNoURL("{\"gold\":5}", KEY).getBytes("UTF-8");
		} else if (path.equals("/login")) {
			// The cookie set here must come back on the /who request, as "cookie sid=42".
			exchange.getResponseHeaders().add("Set-Cookie", "sid=42");
			exchange.getResponseHeaders().add("Content-Type", "text/plain");
			body = (exchange.getRequestMethod() + " " + new String(readAll(exchange), "UTF-8") + " as "
					+ exchange.getRequestHeaders().getFirst("X-Game")).getBytes("UTF-8");
		} else if (path.equals("/who")) {
			// gzip, and no Content-Type
			exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
				gzip.write(("cookie " + exchange.getRequestHeaders().getFirst("Cookie")).getBytes("UTF-8"));
			}
			body = zipped.toByteArray();
		} else if (path.equals("/nothing")) {
			// says gzip, sends no body
			exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			// An empty body with a gzip header must reach the error callback with status 200 and
			// empty text.
			body = new byte[0];
		} else if (path.equals("/bin") || path.equals("/file")) {
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
			body = DATA;
		} else if (path.equals("/slow")) {
			slowArrived.release();
			try {
				// Longer than the 0.2 timeout of the slow request below.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			body = "late".getBytes("UTF-8");
		} else {
			// -1 sends no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(out);
		return out.toByteArray();
	}

	// As the engine makes one: callbacks on, format 0 follows Content-Type.
	private CustomHttpConnection request(String path, int format) {
		CustomHttpConnection connection = new CustomHttpConnection(base + path, path);
		connection.setRequsetFormat(format);
		connection.setHasCommonCallBack(true);
		return connection;
	}

	@Test
	public void jsonTextGzipAndBinaryResponsesReachTheirCallbacksWithCookiesKept() throws Exception {
		// Format 3 gives the JSON callback although the response has no Content-Type.
		request("/json", 3).start();
		EngineWait.expect("CustomHttpConnection.jniCallLuaJsonCallback(200, {\"gold\":5})");

		CustomHttpConnection login = request("/login", 0);
		login.setRequestMethod("post");
		login.setHeaderValue("X-Game", "how");
		login.setRequestBody("name=a b".getBytes("UTF-8"));
		login.start();
		EngineWait.expect("CustomHttpConnection.jniCallLuaTextCallback(200, POST name=a b as how)");

		request("/who", 0).start();
		EngineWait.expect("CustomHttpConnection.jniCallLuaTextCallback(200, cookie sid=42)");

		CustomHttpConnection bin = request("/bin", 0);
		bin.setHasProgressCallBack(true);
		bin.start();
		EngineWait.expect("CustomHttpConnection.jniCallLuaProgressCallback(100, 5000 bytes)",
				"CustomHttpConnection.jniCallLuaBinaryCallback(200, 5000 bytes)");
		assertTrue(bin.isFinished());
	}

	@Test
	public void downloadWritesTheFileWithProgress() throws Exception {
		String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/data.bin").getPath();
		CustomHttpConnection download = request("/file", 0);
		download.setRequestMode(1);
		// Even a 0.001 timeout must not fail this download.
		download.setTimeOut(0.001);
		download.setLocalPath(path);
		download.setHasProgressCallBack(true);
		download.start();
		// A download reports 0 bytes in its progress; the data goes to the file.
		EngineWait.expect("CustomHttpConnection.jniCallLuaProgressCallback(100, 0 bytes)",
				"CustomHttpConnection.jniCallLuaDownloadCallback(200, " + path + ")");
		assertArrayEquals(DATA, Files.readAllBytes(new File(path).toPath()));
		// The file is written under a "_temp" name first, which must be gone at the end.
		assertFalse(new File(path + "_temp").exists());
	}

	@Test
	public void errorsReachTheErrorCallback() throws Exception {
		request("/missing", 0).start();
		EngineWait.expect("CustomHttpConnection.jniCallLuaErrorCallback(404, http://" + base + "/missing)");

		request("/nothing", 0).start();
		EngineWait.expect("CustomHttpConnection.jniCallLuaErrorCallback(200, )");

		// An address with a port that is not a number raises a Lua error at construction, with no
		// start.
		new CustomHttpConnection("localhost:port", "bad");
		EngineWait.expect("CustomHttpConnection.jniLuaLError(");

		CustomHttpConnection slow = request("/slow", 0);
		slow.setTimeOut(0.2);
		slow.start();
		String log = EngineWait.expect("CustomHttpConnection.jniCallLuaErrorCallback(0, Connection Timout)");

		CustomHttpConnection canceled = request("/slow", 0);
		canceled.start();
		// Two arrivals: the timed-out request and this one. Waiting means the cancel lands while
		// the request is in flight.
		assertTrue(slowArrived.tryAcquire(2, 5, TimeUnit.SECONDS));
		canceled.cancle();
		log += EngineWait.expect("CustomHttpConnection.jniCallLuaErrorCallback(0, Socket closed)");
		assertTrue(canceled.isCanceled());
		// Long enough for the server to answer "late" to both; neither answer may reach a
		// callback.
		Thread.sleep(1500);
		log += EngineWait.expect();
		assertFalse(log, log.contains("late"));
	}
}

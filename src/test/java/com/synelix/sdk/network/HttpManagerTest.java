/*
 * Runs the JDK's HttpServer on a free loopback port. It records the raw query and Content-Type of
 * each request and answers "<Response/>", with status 404 for /missing. The tests check how
 * HttpManager builds GET queries and multipart uploads, and that AsyncRequester hands an HTTP
 * error status to onFailure as a CodedException.
 */
package com.synelix.sdk.network;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.synelix.sdk.SoftSwitchStandIn;
import com.synelix.sdk.core.HeaderList;
import com.synelix.sdk.error.CodedException;
import com.synelix.sdk.error.SdkException;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpManagerTest {
	private HttpServer server;
	private String url;
	/**
	 * volatile because the server's handler thread writes these fields and the test thread reads
	 * them after the request returns.
	 */
	private volatile String query;
	private volatile String contentType;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			query = exchange.getRequestURI().getRawQuery();
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = "<Response/>".getBytes("UTF-8");
			// The declared length matches the body that follows, so the client reads exactly
			// "<Response/>" for both statuses.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void getJoinsParamsToAnExistingQueryAndLeavesHeadersOut() throws Exception {
		HeaderList params = new HeaderList();
		params.addHeader("Authorization", "abc");
		params.addHeader("name", "a b&c");
		// Parameters are joined with & to the query already in the URL. A space becomes %20 rather
		// than + and & becomes %26, and the Authorization entry stays out of the query.
		assertEquals("<Response/>", HttpManager.executeRequest(url + "/find?ua=QQ==", "GET", params, false));
		assertEquals("ua=QQ==&name=a%20b%26c", query);
	}

	@Test
	public void fileUploadWithAuthorizationKeepsMultipartType() throws Exception {
		File file = File.createTempFile("upload", ".png");
		file.deleteOnExit();
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		HeaderList params = new HeaderList();
		params.addHeader("Authorization", "abc");
		// The overload that takes a file path sends a multipart body. The Authorization entry must
		// not replace its Content-Type, which has to keep the boundary.
		assertEquals("<Response/>", HttpManager.executeRequest(url + "/upload", "POST", params, file.getPath(), false));
		assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
	}

	@Test
	public void asyncErrorStatusReachesCallbackWithItsCode() throws Exception {
		final SdkException[] failure = new SdkException[1];
		AsyncRequester.requestAsync(url + "/missing", new HeaderList(), "POST", true, new RequestCallback() {
			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onFailure(SdkException error) {
				failure[0] = error;
			}
		});
		// Waits up to 10 s, running the main looper, for onFailure. The 404 status must arrive as
		// the exception's error code.
		assertTrue(SoftSwitchStandIn.idleUntil(() -> failure[0] != null));
		assertEquals(404, ((CodedException) failure[0]).getErrorCode());
	}
}

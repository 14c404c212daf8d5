/*
 * Launches a python3 HTTP server for the tests once per JVM and routes the app's API calls to it.
 * start reaches into ApiClient's static async client to remove two httpclient hooks, picks a free
 * local port, runs the script on that port, and blocks until the first output line says the server
 * is listening. A background thread then keeps reading the output and records verification codes
 * in captchas. Finally the base URL goes into the garsania.api system property, from which the app
 * and the tests build their request URLs.
 */
package com.garsania;

import com.garsania.util.ApiClient;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.NoopUserTokenHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Starts the backend stand-in (stubs/server) on a free port of this machine and points the app at it. */
public class StubServer {
	/**
	 * Non-null once started, which makes start run only once; the shutdown hook destroys it.
	 */
	private static Process process;
	/** The last verification code the stand-in printed for each mobile (`captcha MOBILE CODE`). */
	public static final Map<String, String> captchas = new ConcurrentHashMap<>();

	/**
	 * Synchronized, so two concurrent first calls cannot launch two servers.
	 */
	public static synchronized void start() throws Exception {
		if (process != null) {
			return;
		}
		// The HTTP client shares one context between its request threads, and httpclient's proxy-auth
		// interceptor and user-token lookup read the connection from it: in a burst a request can read
		// another's released connection and fail with "Connection has been shut down". With no proxy,
		// no HTTP authentication and no TLS here, neither has anything to do, so both are taken out.
		Field field = ApiClient.class.getDeclaredField("client");
		field.setAccessible(true);
		AbstractHttpClient client = (AbstractHttpClient) ((AsyncHttpClient) field.get(null)).getHttpClient();
		client.removeRequestInterceptorByClass(RequestProxyAuthentication.class);
		client.setUserTokenHandler(NoopUserTokenHandler.INSTANCE);
		int port;
		// Binding port 0 lets the system pick a free port, which is read and released for the
		// script to use.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Stderr is merged into stdout so that one reader sees every line.
		process = new ProcessBuilder("python3", "stubs/server/server.py", String.valueOf(port)).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		String line = out.readLine();
		// A null first line means the script exited before printing anything.
		if (line == null || !line.contains("listening")) {
			throw new IllegalStateException("stub server did not start: " + line);
		}
		// Keeps reading output for the life of the server. On a captcha line, word 1 is the mobile
		// and word 2 the code, and a later code replaces an earlier one.
		new Thread(() -> {
			try {
				for (String l; (l = out.readLine()) != null; ) {
					if (l.startsWith("captcha ")) {
						captchas.put(l.split(" ")[1], l.split(" ")[2]);
					}
				}
			} catch (Exception e) {
			}
		}).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
		// Set last, so the property points at the server only once it is listening.
		System.setProperty("garsania.api", "http://127.0.0.1:" + port + "/");
	}
}

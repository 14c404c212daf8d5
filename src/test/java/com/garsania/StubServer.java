package com.garsania;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Starts the backend stand-in (stubs/server) on a free port of this machine and points the app at it. */
public class StubServer {
	private static Process process;
	/** The last verification code the stand-in printed for each mobile (`captcha MOBILE CODE`). */
	public static final Map<String, String> captchas = new ConcurrentHashMap<>();

	public static synchronized void start() throws Exception {
		if (process != null) {
			return;
		}
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		process = new ProcessBuilder("python3", "stubs/server/server.py", String.valueOf(port)).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		String line = out.readLine();
		if (line == null || !line.contains("listening")) {
			throw new IllegalStateException("stub server did not start: " + line);
		}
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
		System.setProperty("garsania.api", "http://127.0.0.1:" + port + "/");
	}
}

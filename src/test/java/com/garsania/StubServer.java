package com.garsania;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/** Starts the backend stand-in (stubs/server) on a free port of this machine and points the app at it. */
public class StubServer {
	private static Process process;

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
				while (out.readLine() != null) {
				}
			} catch (Exception e) {
			}
		}).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
		System.setProperty("garsania.api", "http://127.0.0.1:" + port + "/");
	}
}

/*
 * Binds a ServerSocket to port 0 to get a free port, releases it, and starts the Python server on
 * that port with its output discarded. It then probes with connect attempts until the server
 * accepts. Each test that creates one must call stop, because nothing else in this code ends the
 * process. idleUntil is static and is also used where no server runs.
 */
package com.synelix.sdk;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs stubs/server/softswitch.py on a free loopback port for a test, and waits for the SDK's
 * answers under Robolectric.
 */
public class SoftSwitchStandIn {
	private final Process process;
	public final String server;

	public SoftSwitchStandIn() throws IOException, InterruptedException {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = "127.0.0.1:" + port;
		process = new ProcessBuilder("python3", new File("stubs/server/softswitch.py").getAbsolutePath(), String.valueOf(port))
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Up to 100 tries with a 50 ms sleep between them, about 5 s plus connect time. The first
		// accepted probe returns at once, and try-with-resources closes that socket.
		for (int i = 0; i < 100; i++) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		process.destroy();
		throw new IOException("soft-switch stand-in did not start on " + server);
	}

	/** Runs the main looper, where the SDK answers, until done or 10 s have passed. */
	public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is read once more after the loop, so a timeout returns false rather than
		// throwing.
		return done.getAsBoolean();
	}

	public void stop() {
		process.destroy();
	}
}

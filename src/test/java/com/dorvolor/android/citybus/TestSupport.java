package com.dorvolor.android.citybus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.CityBusServer;

/**
 * Waiting for background work, and the stand-in server with the city 苏州 chosen, behind a relay
 * that counts the connections the app has opened and not closed.
 */
final class TestSupport {

	private static final AtomicInteger OPEN_CONNECTIONS = new AtomicInteger();
	private static volatile int serverPort;
	private static int relayPort;

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void chooseSuzhou() {
		CityLocation.cityCode = "0512";
		CityLocation.cityName = "苏州";
		CityLocation.cityEnName = "suzhou";
	}

	/** Starts the stand-in server on a free port and points CityLocation at its relay. */
	static HttpServer startServer() throws Exception {
		HttpServer server = CityBusServer.start(0, "stubs/server/suzhou.txt");
		serverPort = server.getAddress().getPort();
		int port = relay();
		CityLocation.searchPort = port;
		CityLocation.downloadUrl = "http://localhost:" + port + "/citybus/download/";
		chooseSuzhou();
		return server;
	}

	/** Waits until the app has closed every connection it opened to the stand-in server. */
	static void waitForClosedConnections() {
		waitFor(() -> OPEN_CONNECTIONS.get() == 0);
	}

	private static synchronized int relay() throws IOException {
		if (relayPort == 0) {
			ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			relayPort = listener.getLocalPort();
			daemon(() -> {
				while (true) {
					Socket app = listener.accept();
					OPEN_CONNECTIONS.incrementAndGet();
					daemon(() -> {
						try (Socket fromApp = app; Socket toServer = new Socket(InetAddress.getLoopbackAddress(), serverPort)) {
							daemon(() -> {
								toServer.getInputStream().transferTo(fromApp.getOutputStream());
								fromApp.shutdownOutput();
							});
							fromApp.getInputStream().transferTo(toServer.getOutputStream());
						} finally {
							OPEN_CONNECTIONS.decrementAndGet();
						}
					});
				}
			});
		}
		return relayPort;
	}

	private interface Work {
		void run() throws IOException;
	}

	private static void daemon(Work work) {
		Thread thread = new Thread(() -> {
			try {
				work.run();
			} catch (IOException e) {
				// the other side has gone
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
}

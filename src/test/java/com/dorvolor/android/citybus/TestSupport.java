package com.dorvolor.android.citybus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import server.CityBusServer;

/**
 * Waiting for background work, and the stand-in server with the city 苏州 chosen.
 */
final class TestSupport {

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

	/** Starts the stand-in server on a free port and points CityLocation at it. */
	static HttpServer startServer() throws Exception {
		HttpServer server = CityBusServer.start(0, "stubs/server/suzhou.txt");
		int port = server.getAddress().getPort();
		CityLocation.searchPort = port;
		CityLocation.downloadUrl = "http://localhost:" + port + "/citybus/download/";
		chooseSuzhou();
		return server;
	}
}

/*
 * Tests GPS location and reverse geocoding against a local HTTP server. Each test starts the
 * shared test server and points the JVM HTTP proxy at it, so requests from clients built with
 * system properties reach that server. The tests then feed fake GPS fixes through Robolectric's
 * LocationManager shadow and check the stop screen, LocManager and GeocodeAddrUtil.
 */
package com.dorvolor.android.citybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorvolor.android.location.GeocodeAddrUtil;
import com.dorvolor.android.location.LocManager;
import com.dorvolor.android.location.LocationInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(CityBusTestRunner.class)
public class LocationTest {

	private HttpServer server;
	private LocationManager locationManager;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		// The proxy port is CityLocation.searchPort, the port the test server is expected to
		// listen on.
		proxyTo(CityLocation.searchPort);
		// LocManager is a singleton holding the first context; each test has a new application.
		ReflectionHelpers.setStaticField(LocManager.class, "instance", null);
		// fix() simulates locations through this manager's shadow.
		locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	@After
	public void tearDown() {
		// Waits for connections to close before stopping the server, and clears the proxy
		// properties so later tests do not inherit them.
		TestSupport.waitForClosedConnections();
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private void fix(double latitude, double longitude) {
		// A GPS_PROVIDER fix reaches listeners registered for GPS.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf(locationManager).simulateLocation(location);
	}

	@Test
	public void aFixShowsThePlaceAndSearchesTheNearestStop() {
		StopQueryActivity screen = Robolectric.buildActivity(StopQueryActivity.class).setup().get();
		TextView place = screen.findViewById(R.id.locationText);
		// Before any fix, the screen shows the locating text.
		assertEquals("正在定位…", place.getText().toString());
		ExpandableListView list = screen.findViewById(R.id.stationListView);
		fix(31.2891, 120.6209); // by 南门
		// The list fills later, so the test polls until it holds one group.
		TestSupport.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("江苏省苏州市南门附近", place.getText().toString());
		assertEquals("南门", ((TextView) screen.findViewById(R.id.stationInput)).getText().toString());
		// After a fix, the screen has removed its location listener.
		assertTrue(shadowOf(locationManager).getRequestLocationUpdateListeners().isEmpty());
	}

	@Test
	public void typedTextStaysAndGpsOffStartsNothing() {
		StopQueryActivity screen = Robolectric.buildActivity(StopQueryActivity.class).setup().get();
		TextView input = screen.findViewById(R.id.stationInput);
		input.setText("平门");
		fix(31.2891, 120.6209);
		TextView place = screen.findViewById(R.id.locationText);
		// Waits for the address; the typed stop must not be replaced, and no search must run.
		TestSupport.waitFor(() -> place.getText().toString().endsWith("附近"));
		assertEquals("平门", input.getText().toString());
		assertEquals(0, ((ExpandableListView) screen.findViewById(R.id.stationListView)).getExpandableListAdapter().getGroupCount());

		// With GPS off, a new screen leaves the location text empty.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		StopQueryActivity off = Robolectric.buildActivity(StopQueryActivity.class).setup().get();
		assertEquals("", ((TextView) off.findViewById(R.id.locationText)).getText().toString());
	}

	@Test
	public void aNewStartReplacesTheListenerAndAFixMarksTheManagerLocated() {
		LocManager manager = LocManager.getInstance(RuntimeEnvironment.getApplication());
		List<String> got = new ArrayList<String>();
		assertTrue(manager.startGetLocation(location -> got.add("first")));
		// Both starts succeed, but only the second listener should get the fix.
		assertTrue(manager.startGetLocation(location -> got.add("second")));
		assertFalse(manager.isLocated());
		fix(31.2891, 120.6209);
		TestSupport.waitFor(() -> !got.isEmpty());
		assertEquals(Arrays.asList("second"), got);
		assertTrue(manager.isLocated());
	}

	@Test
	public void geocodeAddrReadsWhatTheReplyHolds() throws Exception {
		LocationInfo full = GeocodeAddrUtil.geocodeAddr(31.2891, 120.6209);
		assertEquals("江苏省苏州市南门附近", full.address);
		assertEquals("江苏省", full.provinceName);
		assertEquals("苏州市", full.cityName);
		assertEquals("南门", full.addressLine);

		// A point away from the test place yields no address.
		LocationInfo far = GeocodeAddrUtil.geocodeAddr(39.9, 116.4);
		assertNull(far.address);

		// Port 0 picks a free port; this server returns a placemark with a province but no
		// locality, so cityName stays null.
		HttpServer noLocality = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		noLocality.createContext("/", exchange -> {
			byte[] body = ("{\"Placemark\":[{\"address\":\"江苏省某地\",\"AddressDetails\":{\"Country\":"
					+ "{\"AdministrativeArea\":{\"AdministrativeAreaName\":\"江苏省\"}}}}]}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		noLocality.start();
		proxyTo(noLocality.getAddress().getPort());
		LocationInfo province = GeocodeAddrUtil.geocodeAddr(31.2891, 120.6209);
		assertEquals("江苏省某地", province.address);
		assertEquals("江苏省", province.provinceName);
		assertNull(province.cityName);

		// With the server stopped, the request fails and the address is null instead of an
		// exception being thrown.
		noLocality.stop(0);
		LocationInfo down = GeocodeAddrUtil.geocodeAddr(31.2891, 120.6209);
		assertNull(down.address);
	}
}

/*
 * Turns a latitude and longitude into a LocationInfo. It sends one HTTP GET to a JSON geocoding
 * service and reads the first Placemark of the reply. The address comes from that placemark. The
 * province, city and street names are then taken step by step from nested AddressDetails objects,
 * each only when its parent key is present. Exceptions are printed and swallowed, so callers get
 * an object whose unreached fields stay null, and latitude and longitude are never stored in it.
 */
package com.dorvolor.android.location;

import com.dorvolor.android.communication.AndroidHttpClient;

import java.io.ByteArrayOutputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class GeocodeAddrUtil {

	/**
	 * @param latitude
	 * @param longitude
	 * @return the location info object which has province,city,address
	 *         fields
	 */
	public static LocationInfo geocodeAddr(double latitude, double longitude) {
		// Created before the request so it can be returned even when the request or parsing fails.
		LocationInfo locationInfo = new LocationInfo();
		// Latitude goes first, then longitude, each in Double's string form. For example,
		// 31.71099166666667 and 120.40197833333335 give q=31.71099166666667,120.40197833333335.
		final String url = String.format(
				"http://ditu.google.cn/maps/geo?output=json&key=abcdef&q=%s,%s",
				String.valueOf(latitude), String.valueOf(longitude));

		// Declared outside the try so the finally block can close it on every path.
		AndroidHttpClient client = null;
		try {
			final URI uri = new URI(url);
			final HttpUriRequest request = new HttpGet(uri);

			final String userAgent = "Mozilla/5.0 (X11; U; Linux i686; zh-CN; rv:1.9.2.13) Gecko/20101206 Ubuntu/10.10 (maverick) Firefox/3.6.13";
			client = AndroidHttpClient
					.newInstance(userAgent);
			HttpResponse response = client.execute(request);

			// Any status other than 200 skips parsing and returns the empty object without
			// reporting an error.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				final HttpEntity entity = response.getEntity();
				// The whole body is buffered in memory and decoded as UTF-8 before it is parsed.
				final ByteArrayOutputStream jsonHolder = new ByteArrayOutputStream();
				entity.writeTo(jsonHolder);
				jsonHolder.flush();
				/* The location info string is return as json format */
				final JSONObject json = new JSONObject(jsonHolder
						.toString("UTF-8"));

				if (json.has("Placemark")) {
					final JSONArray placemarkJson = json.getJSONArray(
							"Placemark");

					/* Set the location info object structure properties */
					if (placemarkJson != null && placemarkJson.length() > 0) {
						// Only the first placemark is read, and any others are ignored.
						JSONObject placemarkJsonObj = (JSONObject) placemarkJson
								.get(0);
						locationInfo.address = placemarkJsonObj
								.getString("address");

						// If AddressDetails is absent, getJSONObject throws and the catch below
						// absorbs it, leaving address set but the other names null.
						final JSONObject addressDetailsJson = placemarkJsonObj
								.getJSONObject("AddressDetails");

						if (addressDetailsJson != null
								&& addressDetailsJson.has("Country")) {
							final JSONObject countryJson = addressDetailsJson
									.getJSONObject("Country");

							if (countryJson.has("AdministrativeArea")) {
								final JSONObject administrativeAreaJson = countryJson
										.getJSONObject("AdministrativeArea");
								// The province is set before the Locality check, so a reply
								// without Locality still yields an address and a province.
								locationInfo.provinceName = administrativeAreaJson
										.getString("AdministrativeAreaName");

								if (administrativeAreaJson.has("Locality")) {
									final JSONObject localityJson = administrativeAreaJson
											.getJSONObject("Locality");
									locationInfo.cityName = localityJson
											.getString("LocalityName");

									if (localityJson.has("Thoroughfare")) {
										final JSONObject thoroughfareJson = localityJson
												.getJSONObject("Thoroughfare");

										if (thoroughfareJson
												.getString("ThoroughfareName") != null) {
											locationInfo.addressLine = thoroughfareJson
													.getString("ThoroughfareName");
										}
									}
								}
							}
						}
					}
				}

				jsonHolder.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.close();
			}
		}
		return locationInfo;
	}

	/**
	 * Manual check that geocodes one fixed point and prints the street, full address and province;
	 * the city name is not printed.
	 */
	public static void main(String[] args) {
		final LocationInfo loc = geocodeAddr(31.71099166666667,
				120.40197833333335);
		System.out.println(loc.addressLine);
		System.out.println(loc.address);
		System.out.println(loc.provinceName);
	}
}

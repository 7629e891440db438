/*
 * Runs a stop search screen: a stop name is typed, or a geocoded address fills it in, and the
 * query goes either to a remote HTTP service or to a local search service. Matches appear in an
 * expandable list, grouped by area, with the bus lines serving each area. Clicking a line either
 * fetches its full detail from the server (online) or builds it from text held in the row
 * (offline), then opens BuslineDetailActivity. The field areaInfos is shared by the parser, the
 * search tasks and the adapters, and each StationListAdapter copies it, so the list only changes
 * when a new adapter is set. The keyword, the offline flag and the last online JSON reply are
 * saved in onPause and restored in onCreate.
 */
package com.dorvolor.android.citybus;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvolor.android.citybus.api.ISearchService;
import com.dorvolor.android.citybus.api.ServiceContext;
import com.dorvolor.android.citybus.pojo.AreaInfo;
import com.dorvolor.android.citybus.pojo.BusLine;
import com.dorvolor.android.citybus.pojo.BusLineStation;
import com.dorvolor.android.citybus.pojo.SimpleBus;
import com.dorvolor.android.citybus.pojo.Station;
import com.dorvolor.android.communication.AndroidHttpClient;
import com.dorvolor.android.location.GeocodeAddrUtil;
import com.dorvolor.android.location.ILocationManager;
import com.dorvolor.android.location.LocManager;
import com.dorvolor.android.location.LocationInfo;
import com.dorvolor.android.util.LogUtil;
import com.dorvolor.android.util.MobileUtil;
import com.dorvolor.android.util.UiUtil;
import com.dorvolor.android.util.UserTask;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class StopQueryActivity extends BasicActivity implements TextWatcher,
		View.OnFocusChangeListener, View.OnClickListener,
		DialogInterface.OnDismissListener {

	private static final String TAG = StopQueryActivity.class.getSimpleName();
	private FrameLayout searchBtn;
	private ImageButton clearText;
	private AutoCompleteTextView searchInputView;
	/**
	 * One dialog shared by all three tasks: each shows it in onPreExecute and cancels it when it
	 * finishes or is cancelled.
	 */
	private ProgressDialog progressDialog;
	private SearchStationTask searchTask;
	private List<ILocationManager> locationManagers;
	private StringBuilder locationBuffer;
	private LocationInfo locationInfo;

	private static final String[] SUGGESTIONS = new String[] { };

	private Handler mMainHandler;
	/**
	 * Current search result, grouped by area. It is cleared before each search, then refilled by
	 * parseStations or replaced by LocalSearchStationTask.
	 */
	private List<AreaInfo> areaInfos = new ArrayList<AreaInfo>();
	private ExpandableListView listView;
	/**
	 * Raw JSON text of the last online station reply. It is kept so that onPause can cache it and
	 * onCreate can rebuild the list without a request. parseStations sets it to null when parsing
	 * fails, so onPause does not store a reply it could not read.
	 */
	private String searchJsonResult;
	private String searchKeyWord;
	/**
	 * Bundle key under which a serialized BusLineStation is passed to BuslineDetailActivity, by
	 * both the offline and the online click paths.
	 */
	public static final String SELECT_BUSLINE_KEY = "selectBusLine";
	private ImageView searchWarning;
	/**
	 * Written by SearchBusLineTask on its worker thread and read in its onPostExecute; it is reset
	 * to null before each reply is parsed.
	 */
	private BusLineStation selectBusLine = null;

	/**
	 * Counts reverse-geocode tasks started from location fixes; no more than MAX_TRY_LOCATION_CNT
	 * (10) are ever started.
	 */
	private int tryLocationCnt = 0;
	private static final int MAX_TRY_LOCATION_CNT = 10;
	/**
	 * Becomes true on the first geocode result that has an address; after that, fixes are ignored
	 * and updates stay paused.
	 */
	private boolean hadLocated = false;
	/**
	 * True while the input shows the empty-search warning look, so that onTextChanged knows to
	 * restore the normal background once text is entered.
	 */
	private boolean isWarningState = false;
	private CheckBox offlineStationQuery;
	/**
	 * Set from the checkbox each time a StationListAdapter is built. It decides what the hidden
	 * child view holds and what a child click does.
	 */
	private boolean isOffline = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_search);

		listView = (ExpandableListView) this
				.findViewById(R.id.stationListView);
		listView.setGroupIndicator(getResources().getDrawable(
				R.drawable.expander_group));

		listView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View view, int groupPosition, int childPosition,
							long id) {

						TextView nameTextView = (TextView) view
								.findViewById(R.id.childBusLineName);
						TextView childBusLineId = (TextView) view
								.findViewById(R.id.childBusLineId);
						TextView descTextView = (TextView) view
								.findViewById(R.id.childBusLineInfo);

						// Offline rows carry the stop names joined by "-" in the hidden
						// childBusLineId view, not an id, so the line is rebuilt here with
						// lineCode "-1" and empty xys. Stations are numbered from 1 in text order:
						// "A-B-C" gives three stations numbered 1, 2 and 3.
						if (isOffline) {
							String busName = nameTextView.getText().toString();
							String stationContent = childBusLineId.getText()
									.toString();
							String desc = descTextView.getText().toString();
							BusLineStation busStation = new BusLineStation();
							BusLine busLine = new BusLine();
							busLine.setName(busName);
							busLine.setLineCode("-1");
							busLine.setXys("");
							busLine.setDescription(desc);
							busStation.setBusLine(busLine);
							busStation.setCityCode(CityLocation.cityCode);

							List<Station> list = new ArrayList<Station>();
							String[] stations = stationContent.split("-");
							int stationIndex = 1;
							for (String stationStr : stations) {
								Station station = new Station();
								station.setCityCode(CityLocation.cityCode);
								station.setName(stationStr);
								station.setStationNum(stationIndex++);
								list.add(station);
							}

							busStation.setStations(list);

							if (list.size() > 0) {
								Intent mIntent = new Intent(
										StopQueryActivity.this,
										BuslineDetailActivity.class);
								Bundle bd = new Bundle();
								bd.putSerializable(SELECT_BUSLINE_KEY,
										busStation);
								mIntent.putExtras(bd);
								StopQueryActivity.this.startActivity(mIntent);
							}
							return false;
						} else {
							// Online rows carry the bus line id. SearchBusLineTask fetches the
							// full line and opens the detail screen itself once the reply arrives.
							String busId = childBusLineId.getText().toString();

							new SearchBusLineTask().execute(busId);
							return false;
						}
					}
				});

		LayoutInflater inflater = this.getLayoutInflater();
		// The header holds the input, the buttons and the offline checkbox. It is added as a
		// non-selectable header before any adapter is set, which ListView required on older
		// platform versions.
		ViewGroup headerView = (ViewGroup) inflater.inflate(
				R.layout.station_search_header, listView, false);
		offlineStationQuery = (CheckBox) headerView
				.findViewById(R.id.offline_station_query);
		listView.addHeaderView(headerView, null, false);
		// Building this first adapter also copies the checkbox's initial state into isOffline.
		listView.setAdapter(new StationListAdapter(areaInfos));

		searchInputView = (AutoCompleteTextView) headerView
				.findViewById(R.id.stationInput);
		// SUGGESTIONS is empty, so the dropdown adapter never offers suggestions.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, SUGGESTIONS);
		searchInputView.setAdapter(adapter);
		searchInputView.addTextChangedListener(this);
		searchInputView.setOnClickListener(this);
		searchInputView.setOnFocusChangeListener(this);
		searchInputView.setHint(R.string.station_input_hint);

		searchWarning = (ImageView) headerView
				.findViewById(R.id.stationInputWarning);
		searchWarning.setVisibility(View.INVISIBLE);

		clearText = (ImageButton) headerView.findViewById(R.id.clearStation);
		clearText.setVisibility(View.INVISIBLE);
		clearText.setOnClickListener(this);

		searchBtn = (FrameLayout) headerView.findViewById(R.id.stationSearchBtn);
		searchBtn.setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setOnDismissListener(this);

		// onCreate already runs on the UI thread, so runOnUiThread runs this at once. Setting the
		// saved keyword fires the text watcher, which shows the clear button and drops the hint.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
				String searchKeyWord = prefs.getString("station_search_keyword", null);
				if (searchKeyWord != null) {
					searchInputView.setText(searchKeyWord);
				}
				// 读取离线搜索状态
				boolean isOffline = prefs.getBoolean("isOffline", false);
				if (!isOffline) {
					// 从缓存读取搜索内容
					searchJsonResult = prefs.getString(
							"station_search_json_result", null);
					if (searchJsonResult != null) {
						// parseStations refills areaInfos from the cached reply. A new adapter is
						// needed because each adapter works on its own copy of the list.
						parseStations();
						listView.setAdapter(new StationListAdapter(areaInfos));
					}
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Location updates stop while the screen is hidden; onResume starts them again as long as
		// no place has been found.
		LocManager.getInstance(getApplicationContext()).pauseGetLocation();
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putString("station_search_keyword", searchInputView.getText()
				.toString());
		editor.putBoolean("isOffline", isOffline);
		// Only online results are cached. After an offline search, the older cached JSON stays
		// stored, but the saved isOffline flag makes onCreate ignore it.
		if (!isOffline && searchJsonResult != null) {
			editor.putString("station_search_json_result", searchJsonResult);
		}
		editor.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Locates while GPS is on; the first fix that yields a place searches its stops.
		if (!hadLocated && LocManager.getInstance(getApplicationContext()).startGetLocation(locationListener)) {
			// The "locating" text is shown only when location updates actually started.
			setLocation(getString(R.string.locationing));
		}
	}

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Each fix starts a geocode task until one succeeds or ten have been started. Several
			// tasks can be running at once, which is why onPostExecute checks hadLocated again.
			if (!hadLocated && tryLocationCnt < MAX_TRY_LOCATION_CNT) {
				tryLocationCnt++;
				new LocationTask().execute(location);
			}
		}
	};

	private class LocationTask extends UserTask<Location, Void, LocationInfo> {
		@Override
		public LocationInfo doInBackground(Location... locations) {
			// Runs on a worker thread and uses only the first location passed.
			return GeocodeAddrUtil.geocodeAddr(locations[0].getLatitude(), locations[0].getLongitude());
		}

		@Override
		public void onPostExecute(LocationInfo info) {
			// A result without an address is ignored, so a later fix may try again while the count
			// allows.
			if (!hadLocated && info.address != null) {
				hadLocated = true;
				locationInfo = info;
				LocManager.getInstance(getApplicationContext()).pauseGetLocation();
				setLocation(info.address);
				if (info.addressLine != null) {
					// searchFromLocation only searches if the input is still empty.
					searchFromLocation(info.addressLine);
				}
			}
		}
	}

	// 文件编码 Response
	private static String getEncoding(HttpEntity entity) {
		// Every reply is decoded as UTF-8; the charset the entity declares is not consulted.
		return "UTF-8";
	}

	@Override
	public void onClick(View v) {
		// The input's own clicks also arrive here, but they match neither branch and do nothing.
		if (v == searchBtn) {

			// An empty or blank search is not sent. The input switches to its warning look, and
			// isWarningState records this so that onTextChanged can undo it.
			if ("".equals(searchInputView.getText().toString().trim())) {
				searchInputView.setHint(R.string.station_input_hint);
				clearText.setVisibility(View.INVISIBLE);
				searchInputView.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.box_search_input_warning));
				searchWarning.setVisibility(View.VISIBLE);
				searchInputView.requestFocus();
				isWarningState = true;
			} else {
				// The old results are dropped from view before the task starts. The new adapter
				// also reads the checkbox into isOffline, which fixes how child rows are filled
				// for the coming results.
				areaInfos.clear();
				listView.setAdapter(new StationListAdapter(areaInfos));
				if (offlineStationQuery != null
						&& offlineStationQuery.isChecked()) {
					new LocalSearchStationTask().execute();
				} else {
					searchTask = (SearchStationTask) new SearchStationTask()
							.execute();
				}
			}
		}

		if (v == clearText) {
			// Setting empty text fires afterTextChanged, which restores the hint.
			searchInputView.setText("");
			clearText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button shows only while the trimmed text is non-empty, so input of only
		// spaces, such as "  ", keeps it hidden.
		if (!"".equals(searchInputView.getText().toString().trim())) {
			clearText.setVisibility(View.VISIBLE);
			if (isWarningState) {
				searchInputView.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.box_search_bg));
				searchWarning.setVisibility(View.INVISIBLE);
				isWarningState = false;
			}
		} else {
			clearText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Reacts only to this input's own Editable. The hint is shown while the trimmed text is
		// empty and removed otherwise.
		if (this.searchInputView.getText() == s) {
			if ("".equals(searchInputView.getText().toString().trim())) {
				searchInputView.setHint(R.string.station_input_hint);
				clearText.setVisibility(View.INVISIBLE);
			} else {
				searchInputView.setHint("");
			}
		}
	}

	private void showProgressDialog() {
		// Recreates the dialog only if it is missing. The same "searching" message is also shown
		// during a line lookup.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(StopQueryActivity.this);
		}
		progressDialog.setMessage(getString(R.string.searching_station));
		progressDialog.show();
	}

	private void cancelProgressDialog() {
		if (progressDialog != null)
			progressDialog.cancel();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	/**
	 * Online station search: builds a GET to station.do with the city code and the trimmed
	 * keyword, parses the reply into areaInfos, and reports the outcome on the UI thread.
	 */
	private class SearchStationTask extends UserTask<String, Void, Void> {
		/**
		 * These outcome flags are written in doInBackground and read in onPostExecute. isSucced
		 * starts true, so a non-200 reply ends as a success that shows the emptied list and the
		 * not-found toast.
		 */
		private boolean isSucced = true;
		private String errorMsg = null;
		private boolean isNetworkEnable = true;

		@Override
		public void onPreExecute() {
			showProgressDialog();
		}

		@Override
		public Void doInBackground(String... params) {
			AndroidHttpClient client = null;
			try {
				isNetworkEnable = MobileUtil
						.isNetworkConnected(StopQueryActivity.this);
				if (isNetworkEnable) {
					String station = searchInputView.getText().toString()
							.trim();
					// The multi-argument URI constructor percent-encodes characters that are not
					// allowed in a URI, and the request sends other text as UTF-8 escapes, so the
					// station text goes in as it is.
					URI uri = new URI("http", null,
							CityLocation.getInstance().getSearchHost(),
							CityLocation.searchPort,
							"/" + CityLocation.context + "/station.do",
							"cityCode=" + CityLocation.cityCode + "&station="
									+ station,
							null);
					HttpUriRequest get = new HttpGet(uri);
					client = AndroidHttpClient
							.newInstance("Mozilla/5.0 (X11; U; Linux i686; zh-CN; rv:1.9.2.13) Gecko/20101206 Ubuntu/10.10 (maverick) Firefox/3.6.13");

					HttpResponse response = client.execute(get);
					Log.d(TAG, uri.toString());

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						ByteArrayOutputStream jsonHolder = new ByteArrayOutputStream();
						entity.writeTo(jsonHolder);
						jsonHolder.flush();

						// 返回的参数
						searchJsonResult = jsonHolder
								.toString(getEncoding(entity));
						// parseStations returns code "0" on success, or "-1" with a msg that
						// becomes the toast text.
						Map resultMap = parseStations();
						if (!"0".equals(resultMap.get("code"))) {
							isSucced = false;
							errorMsg = (String) resultMap.get("msg");
						}

						jsonHolder.close();
					}
				} else {
					// With no network, errorMsg stays null, so onPostExecute shows the
					// network-disabled toast instead.
					isSucced = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
				isSucced = false;
				// Any failure, including a malformed URI or an I/O error, is reported with the
				// generic exception text.
				errorMsg = getString(R.string.exception);
			} finally {
				if (client != null) {
					// The client is closed on every path once it has been created.
					client.close();
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Void ignore) {
			cancelProgressDialog();
			// Checks run in order: success shows the list, then a missing network, then any stored
			// message; a failure with no message shows nothing.
			if (isSucced) {
				listView.setAdapter(new StationListAdapter(areaInfos));
				if (areaInfos.size() == 0) {
					UiUtil.toast(getApplicationContext(),
							getString(R.string.station_not_found));
				}
			} else if (!isNetworkEnable) {
				UiUtil.toast(getApplicationContext(),
						getString(R.string.network_disable));
			} else if (errorMsg != null) {
				UiUtil.toast(getApplicationContext(), errorMsg);
			}
		}
		@Override
		public void onCancelled() {
			cancelProgressDialog();
		}
	}

	/**
	 * Offline station search: passes the trimmed keyword under "station" in a ServiceContext, and
	 * the service returned by getLocalSearchService writes its results back into the same context
	 * under "areaInfos".
	 */
	private class LocalSearchStationTask extends UserTask<String, Void, Void> {
		private boolean isSucced = true;
		private String errorMsg = null;

		@Override
		public void onPreExecute() {
			showProgressDialog();
		}

		@Override
		public Void doInBackground(String... params) {
			try {
				String station = searchInputView.getText().toString().trim();
				ServiceContext context = new ServiceContext();
				context.put("station", station);

				ISearchService searchService = getLocalSearchService();
				searchService.getStation(context);

				if (context.get("areaInfos") != null) {
					// Replaces the list object instead of filling it. If the key is absent,
					// areaInfos stays as the list cleared in onClick, and adapters built earlier
					// keep their own copies.
					areaInfos = (List<AreaInfo>) context.get("areaInfos");
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(TAG, e.getMessage());
				isSucced = false;
				errorMsg = getString(R.string.exception);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void ignore) {
			cancelProgressDialog();
			if (isSucced) {
				listView.setAdapter(new StationListAdapter(areaInfos));
				// With no matches, a service whose isSupport is true shows the not-found toast.
				// Otherwise UiUtil.downloadDialog is called with CityLocation.cityCode and
				// cityEnName.
				if (areaInfos.size() == 0) {
					ISearchService searchService = getLocalSearchService();
					if(searchService.isSupport()) {
						UiUtil.toast(getApplicationContext(),
								getString(R.string.station_not_found));
					} else {
						UiUtil.downloadDialog(StopQueryActivity.this, CityLocation.cityCode, CityLocation.cityEnName);
					}
				}
			} else if(errorMsg != null){
				UiUtil.toast(getApplicationContext(), errorMsg);
			}
		}
		
		@Override
		public void onCancelled() {
			cancelProgressDialog();
		}
	}

	/**
	 * Presents a private copy of the area list: areas as groups and their SimpleBus entries as
	 * children.
	 */
	private class StationListAdapter extends BaseExpandableListAdapter {
		private List<AreaInfo> areaInfos;

		public StationListAdapter(List<AreaInfo> areaInfos) {
			// A copy: the search task refills the activity's list on a worker thread.
			this.areaInfos = new ArrayList<AreaInfo>(areaInfos);
			if (offlineStationQuery != null) {
				isOffline = offlineStationQuery.isChecked();
			}
		}

		public int getGroupCount() {
			return areaInfos.size();
		}

		public int getChildrenCount(int groupPosition) {
			return areaInfos.get(groupPosition).getBusList().size();
		}

		public Object getGroup(int groupPosition) {
			return areaInfos.get(groupPosition);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return areaInfos.get(groupPosition).getBusList().get(childPosition);
		}

		/**
		 * Ids are plain positions; hasStableIds returns true.
		 */
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return true;
		}

		/**
		 * A new row is inflated on each call, without reusing convertView. The count shows the
		 * number of lines in brackets: an area with three lines shows "[3]".
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String name = areaInfos.get(groupPosition).getName();
			View view = LayoutInflater.from(StopQueryActivity.this).inflate(
					R.layout.station_group_item, null);

			TextView nameTextView = (TextView) view.findViewById(R.id.groupName);
			nameTextView.setText(name);

			TextView descTextView = (TextView) view.findViewById(R.id.groupCount);
			descTextView.setText("[" + areaInfos.get(groupPosition).getBusList().size()
					+ "]");
			return view;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			String busId = areaInfos.get(groupPosition).getBusList()
					.get(childPosition).getId();
			String name = areaInfos.get(groupPosition).getBusList()
					.get(childPosition).getName();
			String des = areaInfos.get(groupPosition).getBusList()
					.get(childPosition).getDesc();

			String stations = areaInfos.get(groupPosition).getBusList()
					.get(childPosition).getStations();

			View view = LayoutInflater.from(StopQueryActivity.this).inflate(
					R.layout.child_list_item, null);

			ImageView iconView = (ImageView) view.findViewById(R.id.busIcon);
			iconView.setImageResource(R.drawable.station);

			TextView nameTextView = (TextView) view
					.findViewById(R.id.childBusLineName);
			nameTextView.setText(name);

			TextView descTextView = (TextView) view
					.findViewById(R.id.childBusLineInfo);
			descTextView.setText(des);

			// This invisible view is how the click listener gets a row's data: the stop names text
			// when offline, the line id when online.
			TextView childBusLineId = (TextView) view
					.findViewById(R.id.childBusLineId);
			childBusLineId.setVisibility(View.INVISIBLE);
			if (isOffline) {
				childBusLineId.setText(stations);
			} else {
				childBusLineId.setText(busId);
			}


			return view;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Parses searchJsonResult into areaInfos. The reply must have isSucced "0" and a message array
	 * of areas, each with address, citycode, name, xpos, ypos and a busList of id, name and desc.
	 * Any missing key throws and is caught, giving code "-1" and the generic exception message.
	 */
	private Map parseStations() {
		Map resultMap = new HashMap();
		resultMap.put("code", "0");

		try {
			JSONObject json = new JSONObject(searchJsonResult);
			Log.d(TAG, json.toString());
			// The list is cleared before the reply is checked, so a reply reporting failure leaves
			// it empty, and an exception part-way leaves only the areas parsed so far.
			areaInfos.clear();
			if ("0".equals(json.getString("isSucced"))) {
				JSONArray messageJson = json.getJSONArray("message");
				for (int i = 0; i < messageJson.length(); i++) {
					JSONObject jsonObject = (JSONObject) messageJson.opt(i);
					AreaInfo areaInfo = new AreaInfo();
					areaInfo.setAddress(jsonObject.getString("address"));
					areaInfo.setCitycode(jsonObject.getString("citycode"));
					areaInfo.setName(jsonObject.getString("name"));
					areaInfo.setXpos(jsonObject.getString("xpos"));
					areaInfo.setYpos(jsonObject.getString("ypos"));
					JSONArray busList = jsonObject.getJSONArray("busList");
					for (int j = 0; j < busList.length(); j++) {
						JSONObject busJson = (JSONObject) busList.opt(j);
						SimpleBus bus = new SimpleBus();
						bus.setId(busJson.getString("id"));
						bus.setName(busJson.getString("name"));
						bus.setDesc(busJson.getString("desc"));
						areaInfo.addBus(bus);
					}
					areaInfos.add(areaInfo);
				}
			} else {
				resultMap.put("code", "-1");
				// A server-side failure passes the reply's own message text on as msg.
				resultMap.put("msg", json.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			searchJsonResult = null;
			resultMap.put("code", "-1");
			resultMap.put("msg", getString(R.string.exception));
		}
		return resultMap;
	}

	/**
	 * Online line lookup: GETs lineid.do with the city code and the line id passed as params[0],
	 * builds a BusLineStation from the reply, and opens the detail screen on success.
	 */
	private class SearchBusLineTask extends UserTask<String, Void, Void> {
		private boolean isSucced = true;
		private String errorMsg = null;
		private boolean isNetworkEnable = true;

		@Override
		public void onPreExecute() {
			showProgressDialog();
		}

		@Override
		public Void doInBackground(String... params) {
			AndroidHttpClient client = null;
			try {
				isNetworkEnable = MobileUtil
						.isNetworkConnected(StopQueryActivity.this);
				if (isNetworkEnable) {
					String busId = params[0];
					Log.d(TAG, busId);
					URI uri = new URI("http", null, CityLocation.getInstance()
							.getSearchHost(), CityLocation.getInstance()
							.getSearchPort(), "/"
							+ CityLocation.getInstance().getContext()
							+ "/lineid.do", "cityCode="
							+ CityLocation.getInstance().getCityCode() + "&id="
							+ busId, null);
					HttpUriRequest get = new HttpGet(uri);
					client = AndroidHttpClient
							.newInstance("Mozilla/5.0 (X11; U; Linux i686; zh-CN; rv:1.9.2.13) Gecko/20101206 Ubuntu/10.10 (maverick) Firefox/3.6.13");

					HttpResponse response = client.execute(get);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						ByteArrayOutputStream jsonHolder = new ByteArrayOutputStream();
						entity.writeTo(jsonHolder);
						jsonHolder.flush();

						JSONObject json = new JSONObject(
								jsonHolder.toString(getEncoding(entity)));
						selectBusLine = null;
						if ("0".equals(json.getString("isSucced"))) {
							JSONObject messageJson = json
									.getJSONObject("message");
							if(messageJson != null) {
								JSONObject jsonObject = (JSONObject) messageJson
										.get("busLine");
								selectBusLine = new BusLineStation();
								BusLine busLine = new BusLine();
								// Prices and length are read as doubles and narrowed to float.
								busLine.setBasicPrice((float)jsonObject.getDouble("basicPrice"));
								busLine.setCompany(jsonObject.getString("company"));
								busLine.setDescription(jsonObject.getString("description"));
								busLine.setEndTime(jsonObject.getString("endTime"));
								busLine.setFrontSpell(jsonObject.getString("frontSpell"));
								busLine.setFrontName(jsonObject.getString("frontName"));
								busLine.setLength((float)jsonObject.getDouble("length"));
								busLine.setLineCode(jsonObject.getString("lineCode"));
								busLine.setName(jsonObject.getString("name"));
								busLine.setStartTime(jsonObject.getString("startTime"));
								busLine.setTerminalName(jsonObject.getString("terminalName"));
								busLine.setTerminalSpell(jsonObject.getString("terminalSpell"));
								busLine.setTotalPrice((float)jsonObject.getDouble("totalPrice"));
								busLine.setXys(jsonObject.getString("xys"));
			
								selectBusLine.setBusLine(busLine);
								JSONArray stations = messageJson
										.getJSONArray("stations");
								// Stations are added in reply order, and each stationNum is taken
								// from the reply rather than counted.
								for (int j = 0; j < stations.length(); j++) {
									JSONObject busJson = (JSONObject) stations
											.opt(j);
									Station station = new Station();
									station.setCityCode(busJson
											.getString("cityCode"));
									station.setName(busJson.getString("name"));
									station.setSpell(busJson.getString("spell"));
									station.setStationNum(busJson
											.getInt("stationNum"));
									station.setXpos((float)busJson.getDouble("xpos"));
									station.setYpos((float)busJson.getDouble("ypos"));
			
									selectBusLine.addStation(station);
								}
							}
						} else {
							// Unlike the station search, the server's own message is not shown
							// here; the generic exception text is used instead.
							isSucced = false;
							errorMsg = getString(R.string.exception);
						}

						jsonHolder.close();
					}
				} else {
					isSucced = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
				isSucced = false;
				errorMsg = getString(R.string.exception);
			} finally {
				if (client != null) {
					client.close();
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Void ignore) {
			cancelProgressDialog();
			if (isSucced) {
				// A reply parsed as a success but with no line shows the not-found toast instead
				// of opening the detail screen.
				if (selectBusLine != null) {
					Intent mIntent = new Intent(StopQueryActivity.this,
							BuslineDetailActivity.class);
					Bundle bd = new Bundle();
					bd.putSerializable(SELECT_BUSLINE_KEY, selectBusLine);
					mIntent.putExtras(bd);
					StopQueryActivity.this.startActivity(mIntent);
				} else {
					UiUtil.toast(getApplicationContext(),
							getString(R.string.busline_not_found));
				}
			} else if (!isNetworkEnable) {
				UiUtil.toast(getApplicationContext(),
						getString(R.string.network_disable));
			} else if (errorMsg != null) {
				UiUtil.toast(getApplicationContext(), errorMsg);
			}
		}

		@Override
		public void onCancelled() {
			cancelProgressDialog();
		}
	}

	/**
	 * Puts the geocoded address line into the input and searches only when nothing has been typed,
	 * so a typed keyword is never overwritten.
	 */
	private void searchFromLocation(final String location) {
		final String station = searchInputView.getText().toString().trim();
		if ("".equals(station)) {
			searchInputView.setText(location);
			areaInfos.clear();
			listView.setAdapter(new StationListAdapter(areaInfos));
			searchTask = (SearchStationTask) new SearchStationTask().execute();
		}
	}

	private void setLocation(String location) {
		// Looks up locationText in the activity layout on each call and shows either the locating
		// message or the found address.
		TextView locationText = (TextView) this.findViewById(R.id.locationText);
		locationText.setText(location);
	}

	public void onDestory() {
		super.onDestroy();
	}

	protected void onSopt() {
		super.onStop();
	}
}

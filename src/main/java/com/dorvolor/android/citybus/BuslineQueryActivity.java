/*
 * Builds a screen where the user types a bus line name, runs the search either online over HTTP or
 * through a local search service, and shows each matching line as an expandable group with a
 * summary row and its stations. Clicking the search button clears the shared station list and
 * starts one of two background tasks; both end by handing a fresh BusLineListAdapter to the list
 * view. Online results arrive as JSON, which parseBusLineStations turns into BusLineStation
 * objects. The keyword, the offline flag and the last online JSON are saved to private preferences
 * on pause and restored in onCreate, so the last online result reappears without a new request.
 */
package com.dorvolor.android.citybus;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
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
import com.dorvolor.android.citybus.pojo.BusLine;
import com.dorvolor.android.citybus.pojo.BusLineStation;
import com.dorvolor.android.citybus.pojo.Station;
import com.dorvolor.android.communication.AndroidHttpClient;
import com.dorvolor.android.util.LogUtil;
import com.dorvolor.android.util.MobileUtil;
import com.dorvolor.android.util.MsgBox;
import com.dorvolor.android.util.UiUtil;
import com.dorvolor.android.util.UserTask;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.text.DecimalFormat;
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

/**
 * 
 * 城市公交线路查询
 */
public class BuslineQueryActivity extends BasicActivity implements TextWatcher, View.OnFocusChangeListener, View.OnClickListener, DialogInterface.OnDismissListener {

	private static final String TAG = BuslineQueryActivity.class.getSimpleName();
	
	/**
	 * Empty, so the auto-complete adapter built from it offers no suggestions.
	 */
	private static final String[] SUGGESTIONS = new String[] {};

	/**
	 * Raw JSON of the last online search. It is written by SearchBusLineTask, parsed by
	 * parseBusLineStations, saved in onPause only while isOffline is false, and reset to null when
	 * parsing fails.
	 */
	private String searchJsonResult;
	
	/**
	 * Working list shared by both search paths: parseBusLineStations clears and refills it,
	 * LocalSearchBusLineTask replaces the reference, and each adapter copies it.
	 */
	private List<BusLineStation> busLineStations = new ArrayList<BusLineStation>();
	
	private ProgressDialog progressDialog; 

	private SearchBusLineTask searchTask;
	
	private AutoCompleteTextView searchInputView ; 
	
	private ImageButton clearText ;
	
	private FrameLayout searchBtn; 
	
	private ExpandableListView listView ;
	
	private ImageView searchWarning;
	
	/**
	 * True while the empty-input warning background and icon are shown; onTextChanged resets them
	 * once text is entered.
	 */
	private boolean isWarningState = false;
	
	private String searchKeyWord ;
	
	/**
	 * Set by whichever task finished last: true after a local search, false after an online one.
	 * onPause stores it, and onCreate uses it to decide whether to restore saved JSON.
	 */
	private boolean isOffline = false;
	
	/**
	 * Lives in the list header. Its state picks the search path in onClick, and each new adapter
	 * reads it to choose between the online and local row layouts.
	 */
	private CheckBox offlineQuery;
	
	public static final String  SELECT_BUSLINE_KEY = "selectBusLine";
	
	// 当前点击的线路
	private BusLineStation selectBusLine = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.busline_search);

		listView = (ExpandableListView) findViewById(R.id.stationListView);
		listView.setGroupIndicator(getResources()
				.getDrawable(R.drawable.expander_group));
		
		LayoutInflater flater = getLayoutInflater();
		ViewGroup headerView = (ViewGroup) flater.inflate(R.layout.busline_search_header, listView, false);

		offlineQuery = (CheckBox)headerView.findViewById(R.id.offline_query);

		// The header, holding the input, buttons and checkbox, is added before setAdapter, which
		// older ListView versions require. Passing false makes the header row not selectable.
		listView.addHeaderView(headerView, null, false);
		listView.setAdapter(new BusLineListAdapter(busLineStations));
		
		// 输入框
		searchInputView = (AutoCompleteTextView) headerView.findViewById(R.id.stationInput);
 		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
								android.R.layout.simple_dropdown_item_1line, SUGGESTIONS);
		searchInputView.setAdapter(adapter);
		searchInputView.addTextChangedListener(this);
		searchInputView.setOnClickListener(this);
		searchInputView.setOnFocusChangeListener(this );
		searchInputView.setHint(R.string.busline_input_hint);
		
		searchWarning = (ImageView) headerView.findViewById(R.id.stationInputWarning);
		searchWarning.setVisibility(View.INVISIBLE);
	
		// 清空按钮
		clearText = (ImageButton)headerView.findViewById(R.id.clearStation);
		clearText.setVisibility(View.INVISIBLE);
		clearText.setOnClickListener(this);
		
		// 搜索按钮
		searchBtn = (FrameLayout) headerView.findViewById(R.id.stationSearchBtn);
		searchBtn.setOnClickListener(this);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setOnDismissListener(this);

		// Called from onCreate on the UI thread, so the runnable runs at once, before onCreate
		// returns, and the restored list is in place before the first layout.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences settings = getPreferences(MODE_PRIVATE);
				String searchKeyWord = settings.getString("busline_search_keyword",null);
				if(searchKeyWord !=null){
					// Setting the text fires onTextChanged, which shows the clear button for a
					// non-empty keyword.
					searchInputView.setText(searchKeyWord);
				}

				// 如果不是离线搜索
				if( !settings.getBoolean("isOffline", false)){
					// Only JSON from an online search is restored. After an offline search, older
					// JSON may still be stored but is ignored until an online search flips the
					// flag back.
					searchJsonResult  = settings.getString("busline_search_json_result", null);
					if(searchJsonResult !=null){
						parseBusLineStations();
						listView.setAdapter(new BusLineListAdapter(busLineStations));				
					}
				}
			}
		});

    }

	@Override
	protected void onStart() {
		super.onStart();
	}	

    public void onPause() {
        super.onPause();
		
   		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("busline_search_keyword", searchInputView.getText().toString());
		editor.putBoolean("isOffline", isOffline);

		// The JSON key is left unchanged when offline or when there is no result, so it keeps the
		// last online response.
		if(!isOffline && searchJsonResult !=null){
			editor.putString("busline_search_json_result", searchJsonResult);
		}
		editor.commit();
		
    }

	public void onResume() {
		super.onResume();	
    }

	@Override
	public void onClick(View v) {	
		if(v ==searchBtn ){
			// A blank or whitespace-only keyword does not search. It switches the input into the
			// warning state and keeps focus there until text is typed.
			if("".equals(searchInputView.getText().toString().trim())){
				searchInputView.setHint(R.string.station_input_hint);
				clearText.setVisibility(View.INVISIBLE);
				searchInputView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.box_search_input_warning));
				searchWarning.setVisibility(View.VISIBLE);
				searchInputView.requestFocus();
				isWarningState = true;
			}else{				
				// The list is emptied and shown empty first, so earlier results vanish while the
				// new search runs.
				busLineStations.clear();
				listView.setAdapter(new BusLineListAdapter(busLineStations));

				if(offlineQuery.isChecked()){ // 如果离线搜索
					new LocalSearchBusLineTask().execute();
				}else{
					searchTask = (SearchBusLineTask) new SearchBusLineTask().execute();
				}
			}
		}

		if(v ==clearText){
			searchInputView.setText("");
			clearText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {	
		if(!"".equals(searchInputView.getText().toString().trim())){
			clearText.setVisibility(View.VISIBLE);
			// The warning is cleared on the first non-blank text, restoring the normal background.
			if(isWarningState){
				searchInputView
						.setBackgroundDrawable(this.getResources().getDrawable(
								R.drawable.box_search_bg));
				searchWarning.setVisibility(View.INVISIBLE);
				isWarningState = false ;
			}
		}else{
			clearText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs only when the changed Editable is the input's own text, so the hint changes apply
		// only to this field.
		if (searchInputView.getText() == s) {
			if("".equals(searchInputView.getText().toString().trim())){
				searchInputView.setHint(R.string.station_input_hint);
				clearText.setVisibility(View.INVISIBLE);
			}else{
				searchInputView.setHint("");
			}	
		}
	}

	private void showProgressDialog(){
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);			
		}

		progressDialog.setMessage(getString(R.string.searching_station));
		progressDialog.show();
	}
	
	private void cancelProgressDialog(){
		if(progressDialog!=null){
			progressDialog.cancel();
		}
	}
	
    public void onDestory() {
		super.onDestroy();
    }
    
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	/**
	 * Always returns UTF-8, whatever the entity declares.
	 */
	private static String getEncoding(HttpEntity entity) {
		return "UTF-8";
	}

	/**
	 * Online search. It checks connectivity, sends a GET with the city code and line name, and
	 * parses the JSON body into busLineStations on the worker thread. onPostExecute then publishes
	 * the list or shows an error.
	 */
	private class SearchBusLineTask extends UserTask<String, Void, Void> {

		/**
		 * Starts true and is set false by any failure path; onPostExecute reads it together with
		 * errorMsg and isNetworkEnable.
		 */
		private boolean isSucced = true;

		private String errorMsg = null;
		
		private boolean isNetworkEnable = true;
		
		public void onPreExecute() {
			showProgressDialog();
		}

		public Void doInBackground(String... unused) {
			AndroidHttpClient httpClient = null;
			try {
				isNetworkEnable = MobileUtil.isNetworkConnected(BuslineQueryActivity.this);

				// 网络可用时在线查询
				if(isNetworkEnable){
					String busline = searchInputView.getText().toString().trim();

					// The query carries the city code and the line name. Host, port and context
					// path come from the current CityLocation. The multi-argument URI constructor
					// encodes the name, so it goes in as it is.
					URI uri = new URI("http", null, CityLocation.getInstance()
							.getSearchHost(), CityLocation.getInstance()
							.getSearchPort(), "/"
							+ CityLocation.getInstance().getContext()
							+ "/line.do", "cityCode="
							+ CityLocation.getInstance().getCityCode() + "&name="
							+ busline, null);

					HttpUriRequest get = new HttpGet(uri);
					httpClient = AndroidHttpClient
				.newInstance("Mozilla/5.0 (X11; U; Linux i686; zh-CN; rv:1.9.2.13) Gecko/20101206 Ubuntu/10.10 (maverick) Firefox/3.6.13");
					HttpResponse response = httpClient.execute(get);
					Log.d(TAG, uri.toString());

					// Any status other than 200 counts as failure with the network-exception
					// message, and the body is not read.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						ByteArrayOutputStream jsonHolder = new ByteArrayOutputStream();
						entity.writeTo(jsonHolder);
						jsonHolder.flush();

						// Kept in the field before parsing, so onPause can save the response. A
						// parse failure sets it back to null.
						searchJsonResult = jsonHolder.toString(getEncoding(entity));

						// 解析查询结果
						Map resultMap = parseBusLineStations();
						// parseBusLineStations reports "0" for success and "-1" with a message
						// when the server flag is not "0" or the JSON cannot be read.
						if(!"0".equals(resultMap.get("code"))){
							isSucced = false ;
							errorMsg = (String)resultMap.get("msg");
						}

						jsonHolder.close();
					} else {
						isSucced = false ;
						errorMsg = getString(R.string.network_exception);
					}
				}else{
					// No connection leaves errorMsg null. onPostExecute then picks the
					// network-disabled toast through isNetworkEnable instead.
					isSucced = false ;
				}
			} catch (Exception e) {
				e.printStackTrace();

				LogUtil.e(TAG, e.getMessage());

				isSucced = false;
				errorMsg = getString(R.string.exception);
			} finally {
				if (httpClient != null) {
					httpClient.close();
				}
			}
			return null;
		}

		/**
		 * On failure the adapter is not replaced, so the empty list set up in onClick stays on
		 * screen. A successful search with zero lines shows a not-found toast.
		 */
		public void onPostExecute(Void unused) {
			isOffline = false;
			cancelProgressDialog();
			if (isSucced) {
				listView.setAdapter(new BusLineListAdapter(busLineStations));
				if(busLineStations.size()==0){
					UiUtil.toast(
							BuslineQueryActivity.this.getApplicationContext(),
							getString(R.string.busline_not_found));
				}
			}else{
				if(!isNetworkEnable){
					UiUtil.toast(getApplicationContext(), getString(R.string.network_disable) );
				}else if(errorMsg !=null){
					UiUtil.toast(getApplicationContext(), errorMsg );
				}
			}
		}

		public void onCancelled() {
			cancelProgressDialog();
		}

	}
	
	
	/**
	 * Offline search. The trimmed keyword goes into a ServiceContext under "busline", and getLine
	 * is expected to put a list under "busLineStations", which then becomes the activity's list.
	 */
	private class LocalSearchBusLineTask extends UserTask<String, Void, Void> {
		
		private boolean isSucced = true;

		private String errorMsg = null;
		
		public void onPreExecute() {
			showProgressDialog();
		}

		public Void doInBackground(String... unused) {
				try {
					String busline = searchInputView.getText().toString().trim();
					ServiceContext serviceContext = new ServiceContext();
					
					serviceContext.put("busline", busline);
					ISearchService searchService = getLocalSearchService();
					searchService.getLine(serviceContext);

					if(serviceContext.get("busLineStations")!=null){
						// The reference is replaced, not copied. With no result the list cleared
						// in onClick stays, and the not-found handling follows.
						busLineStations = (List<BusLineStation>) serviceContext.get("busLineStations");
					}
				}catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(TAG, e.getMessage());
				isSucced =false;
				errorMsg = getString(R.string.exception);
			}

			return null;
		}

		public void onPostExecute(Void unused) {
			isOffline = true;
			cancelProgressDialog();
			if (isSucced) {
				listView.setAdapter(new BusLineListAdapter(busLineStations));
				// An empty result shows the not-found toast when the local service supports the
				// city. Otherwise a download dialog is offered for the current city code and
				// English name.
				if(busLineStations.size()==0){
					ISearchService searchService = getLocalSearchService();
					if (searchService.isSupport()) {
						UiUtil.toast(
								BuslineQueryActivity.this,
								getString(R.string.busline_not_found));
					}else{
						UiUtil.downloadDialog(BuslineQueryActivity.this, CityLocation.cityCode, CityLocation.cityEnName);
					}					
				}
			}else{
				if(errorMsg !=null){
					UiUtil.toast(getApplicationContext(), errorMsg );
				}
			}
		}
		
		public void onCancelled() {
			cancelProgressDialog();
		}
	
	}

	/**
	 * 公交线路展开列表
	 * 
	 * 
	 */
	private class BusLineListAdapter extends BaseExpandableListAdapter {

		private List<BusLineStation> busLineStations;

		/**
		 * Fixed at construction from the checkbox. Local adapters show the line description and
		 * hide the map link; online ones show times, length and price and make rows open the map.
		 */
		private boolean isLocal = false;
		
		public BusLineListAdapter(List<BusLineStation> busLineStations) {
			super();
			// A copy: the search task refills the activity's list on a worker thread.
			this.busLineStations = new ArrayList<BusLineStation>(busLineStations);
			if(offlineQuery !=null){
				isLocal = offlineQuery.isChecked();
			}
		}

		@Override
		public int getGroupCount() {
			return busLineStations.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// One extra child for the summary row at position 0. For a line with 3 stations this
			// returns 4, and child 2 maps to station index 1.
			return busLineStations.get(groupPosition).getStations().size() + 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return busLineStations.get(groupPosition);
		}

		// 返回站店对象
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Child 0 returns the Integer 0 rather than a station, matching the summary row in
			// getChildView.
			return childPosition == 0 ? childPosition : busLineStations.get(
					groupPosition).getStations().get(childPosition - 1);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * The group view is always the busline summary.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) { 
			String name = busLineStations.get(groupPosition).getBusLine().getName();			

			View layout = LayoutInflater.from(BuslineQueryActivity.this).inflate(R.layout.busline_group_item, null) ;
			
			TextView nameTextView = (TextView)layout.findViewById(R.id.groupName) ;

			nameTextView.setText(name);

			return layout;
		}

		/**
		 * The first child shows the line summary and the map link;
		 * the following children are the stations of the line.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Flattens every station of the group into "x,y,name," triples. Two stations
			// (1.0,2.0,A) and (3.0,4.0,B) give "1.0,2.0,A,3.0,4.0,B,", which the map activity
			// receives as the "xys" extra.
			StringBuffer sf = new StringBuffer();
			List<Station> childs = busLineStations.get(groupPosition).getStations();
			for(Station child :childs){
				sf.append(child.getXpos()).append(",").append(child.getYpos());
				sf.append(",").append(child.getName()).append(",");
			}
			final String xys = sf.toString();

			View.OnClickListener  clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MsgBox.showErrMsg(BuslineQueryActivity.this, "正在启动地图...");
					Intent mapIntent = new Intent(Intent.ACTION_VIEW);
							mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							mapIntent.setClassName(BuslineQueryActivity.this,
									CityBusMapActivity.class.getName());
							mapIntent.putExtra("xys", xys);
							BuslineQueryActivity.this.startActivity(mapIntent);
				}
			} ;			
			
			// Position 0 is the summary row; later positions are stations shifted by one.
			if(childPosition==0){
				View layout = LayoutInflater.from(BuslineQueryActivity.this).inflate(R.layout.busline_station_map_item, null);

				BusLine busLine = busLineStations.get(groupPosition).getBusLine();

				StringBuffer temp = new StringBuffer();
				if(!isLocal){
					// 时间不含冒号时在小时后插入分隔符
					if(busLine.getStartTime() !=null && -1==busLine.getStartTime().indexOf(":") && busLine.getStartTime().length()>2){		
						// A time without a colon and longer than two characters is split after the
						// hour digits: "0530" becomes "05" + separator + "30". A null time is
						// appended as the text "null".
						temp.append("早班:"+busLine.getStartTime().substring(0, 2));
						temp.append("：");
						temp.append(busLine.getStartTime().substring(2));
					}else{
						temp.append("早班:"+busLine.getStartTime());	
					}
	
					temp.append(" ");
					
					if(busLine.getEndTime() !=null && -1==busLine.getEndTime().indexOf(":") && busLine.getEndTime().length()>2){		
						temp.append("晚班:"+busLine.getEndTime().substring(0, 2));
						temp.append(":");
						temp.append(busLine.getEndTime().substring(2));
					}else{
						temp.append("晚班:"+busLine.getEndTime());
					}
					temp.append("  ");
					// Length is shown only when positive, formatted by "#0.00" so 12.5 becomes
					// "12.50" and 0.5 becomes "0.50".
					if(busLine.getLength()>0){
						temp.append("全长");
						DecimalFormat df = new DecimalFormat("#0.00");
						temp.append(df.format(busLine.getLength()));	
						temp.append("公里");
					}

					temp.append("  ");
					
					// 票价大于零时显示
					if(busLine.getTotalPrice()>0){
						// The price is appended as a float, so 2 shows as "2.0".
						temp.append("票价");
						temp.append(busLine.getTotalPrice());
						temp.append("元");
					}
				}else{
					if(busLine.getDescription() !=null){
						temp.append(busLine.getDescription());
					}
				}
				
				TextView header = (TextView) layout.findViewById(R.id.viewmap_header);			
				header.setText(temp.toString());
								
				ImageView viewMapBt = (ImageView) layout.findViewById(R.id.viewmap_button);	
				TextView nameTextView = (TextView)layout.findViewById(R.id.viewmap_textview);
				nameTextView.setText(Html.fromHtml("<u>"+BuslineQueryActivity.this.getString(R.string.view_map)+"</u>"));
				
				// Map links are wired only for online results. Locally found lines hide both the
				// map button and its label.
				if(!isLocal){
					viewMapBt.setOnClickListener(clickListener);
					nameTextView.setOnClickListener(clickListener);
				}else{
					viewMapBt.setVisibility(View.GONE);
					nameTextView.setVisibility(View.GONE);
				} 
				
				return layout;
			} else {
				// Station rows use index childPosition - 1 and show the station's own stationNum,
				// not the row position.
				int index = childPosition - 1;
				String stationName = busLineStations.get(groupPosition).getStations().get(index).getName(); 
				Integer count = busLineStations.get(groupPosition).getStations().get(index).getStationNum(); 
				
				View layout = LayoutInflater.from(BuslineQueryActivity.this).inflate(R.layout.busline_station_item, null) ;

				TextView cntTextView = (TextView)layout.findViewById(R.id.stationItemCount);
				cntTextView.setText(String.valueOf(count));

				TextView nameTextView = (TextView)layout.findViewById(R.id.stationItemName);
				nameTextView.setText(stationName);
				
				if(!isLocal){
					// Station names open the same map, with the whole line's coordinates, only for
					// online results.
					nameTextView.setOnClickListener(clickListener);
				}
				return layout;
			}
		}
	}

	/**
	 * Parses searchJsonResult into busLineStations and returns a map whose "code" is "0" on
	 * success or "-1" with a "msg". It runs on the worker thread from SearchBusLineTask and on the
	 * UI thread when onCreate restores saved JSON.
	 */
	private Map parseBusLineStations(){
		Map resultMap = new HashMap();
		// Success is the default; only the server-flag branch and the exception handler change it.
		resultMap.put("code", "0");

		JSONObject json;
		try {

			json = new JSONObject(searchJsonResult);
			Log.d(TAG, json.toString());


			// Cleared only after the JSON parses. Lines added before an exception later in the
			// loop stay in the list.
			busLineStations.clear();
			// The server's "isSucced" field must be the string "0" for the "message" array to be
			// read. Any other value reports a server exception with no lines.
			if("0".equals(json.getString("isSucced"))){
				JSONArray messageJson = json.getJSONArray("message");

	            for(int i=0;i<messageJson.length();i++){
	            	
	            	JSONObject busLineJson = (JSONObject) messageJson.opt(i);

					BusLineStation busLineStation = new BusLineStation ();
	            	// Every listed key is read with a throwing getter, so a missing field or a
	            	// wrong type ends the whole parse in the catch block.
	            	JSONObject jsonObject = (JSONObject) busLineJson.get("busLine");
	    			BusLine bus = new BusLine(); 
	    			bus.setBasicPrice((float)jsonObject.getDouble("basicPrice"));
	    			bus.setCompany(jsonObject.getString("company"));
	    			bus.setDescription(jsonObject.getString("description"));
	    			bus.setEndTime(jsonObject.getString("endTime")); 			
	    			bus.setFrontSpell(jsonObject.getString("frontSpell")); 			
	    			bus.setFrontName(jsonObject.getString("frontName")); 			
	    			bus.setLength((float)jsonObject.getDouble("length")); 			
	    			bus.setLineCode(jsonObject.getString("lineCode")); 		
	    			bus.setName(jsonObject.getString("name"));
	    			bus.setStartTime(jsonObject.getString("startTime")); 			
	    			bus.setTerminalName(jsonObject.getString("terminalName")); 			
	    			bus.setTerminalSpell(jsonObject.getString("terminalSpell")); 			
	    			bus.setTotalPrice((float)jsonObject.getDouble("totalPrice")); 
	    			bus.setXys(jsonObject.getString("xys")); 
	    			busLineStation.setBusLine(bus);

	    			JSONArray stationObjects = busLineJson.getJSONArray("stations");
	    			for(int j=0;j<stationObjects.length();j++){
						JSONObject busJson = (JSONObject) stationObjects.opt(j);
						Station station  = new Station();
						station.setCityCode(busJson.getString("cityCode"));
						station.setName(busJson.getString("name"));
						station.setSpell(busJson.getString("spell"));
						station.setStationNum(busJson.getInt("stationNum"));
						station.setXpos((float)busJson.getDouble("xpos"));
						station.setYpos((float)busJson.getDouble("ypos"));

						busLineStation.addStation(station);
	    			}						
					busLineStations.add(busLineStation);
				}

			}else{
				resultMap.put("code", "-1");
				resultMap.put("msg", getString(R.string.server_exception));
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			// Clearing the raw JSON stops onPause from saving a response that could not be parsed.
			searchJsonResult = null;
			
			resultMap.put("code", "-1");
			resultMap.put("msg", getString(R.string.exception));
		}
		
		return resultMap;
	}
	
}

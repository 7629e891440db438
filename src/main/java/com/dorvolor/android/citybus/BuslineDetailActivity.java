/*
 * Shows one bus line passed in the intent extra "selectBusLine": its name, its end points, an info
 * line and its stations. A line code of "-1" marks offline data. For offline data the name, the
 * first and last station names and the stored description are shown, and the map actions are
 * hidden. Otherwise the hours, length and price are formatted, and tapping the map row or a
 * station name opens CityBusMapActivity with every station's coordinates and name packed into one
 * comma-separated string. All views are rebuilt in onStart each time the activity becomes visible.
 */
package com.dorvolor.android.citybus;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolor.android.citybus.pojo.BusLine;
import com.dorvolor.android.citybus.pojo.BusLineStation;
import com.dorvolor.android.citybus.pojo.Station;
import com.dorvolor.android.util.MsgBox;

import java.text.DecimalFormat;
import java.util.List;

public class BuslineDetailActivity extends BasicActivity {
	
	/**
	 * Set only in onStart from the line code. The adapter reads it to decide whether the map
	 * actions are offered.
	 */
	private boolean isOffline = false;
	

	@Override
	protected void onStart() {
		super.onStart();
		setContentView(R.layout.busline_detail);
		BusLineStation busLineStation = (BusLineStation) getIntent().getSerializableExtra("selectBusLine");
		BusLine busLine = busLineStation.getBusLine();
		if("-1".equals(busLine.getLineCode())){
			isOffline = true;
		}
		
		
		TextView buslineName = (TextView) findViewById(R.id.buslineNameTextView);
		if(isOffline){
			buslineName.setText(busLineStation.getBusLine().getName());
		}else{
			buslineName.setText(busLineStation.getBusLine().getLineCode());
		}
		
		TextView descName = (TextView) findViewById(R.id.buslineDescriptionTextView);
		StringBuffer descBuffer = new StringBuffer();
		if(isOffline){
			// Offline lines have no stored end names, so the first and last stations stand in for
			// them. This needs a non-empty station list, or get(0) throws.
			descBuffer.append((busLineStation.getStations().get(0)).getName())
			.append( " - ")
			.append((busLineStation.getStations().get(busLineStation.getStations().size() - 1)).getName());
		}else{
			descBuffer.append(busLine.getFrontName())
			.append( " - ")
			.append(busLine.getTerminalName());
		}
		descName.setText(descBuffer.toString());
		
		TextView moreInfo = (TextView)findViewById(R.id.buslineMoreInfo);
		StringBuffer buffer = new StringBuffer();
		if(isOffline){
			buffer.append(busLine.getDescription());
		}else{
			//时间
			buffer.append("时间");
			// Times with no colon that are longer than two characters get a colon after the first
			// two, e.g. "0630" becomes "06:30". Null, short or already formatted times are
			// appended as they are.
			if(busLine.getStartTime() != null && -1==busLine.getStartTime().indexOf(":") && busLine.getStartTime().length() > 2){
				buffer.append(busLine.getStartTime().substring(0,2));
				buffer.append(":");
				buffer.append(busLine.getStartTime().substring(2));
			}else{
				buffer.append(busLine.getStartTime());
			}
			buffer.append("~");
			if(busLine.getEndTime() != null && -1==busLine.getEndTime().indexOf(":") && busLine.getEndTime().length() > 2 ){
				buffer.append(busLine.getEndTime().substring(0,2));
				buffer.append(":");
				buffer.append(busLine.getEndTime().substring(2));
			}else{
				buffer.append(busLine.getEndTime());
			}
					
			buffer.append("  ");
			
			//全长
			buffer.append("全长");
	 		// Gives at least one integer digit and exactly two decimals, e.g. 12.5 prints as
	 		// "12.50" and 0.456 as "0.46".
	 		DecimalFormat floatFormat = new DecimalFormat("#0.00");		
	 		buffer.append(floatFormat.format(busLine.getLength()));
			buffer.append("公里");
	 		
			buffer.append("  ");
			//票价
			buffer.append("票价");
			buffer.append(busLine.getTotalPrice());
			buffer.append("元");
			
		}
		
		moreInfo.setText(buffer.toString());
		
		Button backBt = (Button)findViewById(R.id.backBtn);
		backBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BuslineDetailActivity.this.finish();				
			}
		});
		
		ListView listView = (ListView)findViewById(R.id.busStationListView);
		listView.setAdapter(new StationListAdapter(this,busLineStation.getStations()));
	}
	
	/**
	 * Row 0 is the "view map" entry, so list position p shows the station at index p-1.
	 */
	private class StationListAdapter extends BaseAdapter{
		private Context mContext;
		private List<Station> stations;
		private StringBuffer buffer = new StringBuffer();
		private View.OnClickListener clickListener;

		public StationListAdapter(Context context,List<Station> stations) {
			mContext = context;
			this.stations = stations;
			// Packs each station as "x,y,name," in list order, e.g. two stations A and B give
			// "x1,y1,A,x2,y2,B,". The map activity receives this as the "xys" extra.
			for(Station station : stations){
				buffer.append(station.getXpos()).append(",").append(station.getYpos());
				buffer.append(",").append(station.getName()).append(",");
			}
			// One listener is shared by the map row and every station name, so tapping any of them
			// always shows the whole line, not a single station.
			clickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Shows a notice before the map activity is launched.
					MsgBox.showErrMsg(BuslineDetailActivity.this, "正在启动地图...");					
					Intent intent = new Intent(Intent.ACTION_VIEW); 
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);					
					intent.setClassName(BuslineDetailActivity.this, CityBusMapActivity.class.getName());
					intent.putExtra("xys", buffer.toString());
					startActivity(intent);
				}
			};

		}

		@Override
		public int getCount() {
			// first row is the "view map" entry
			return stations.size() +1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so a recycled view
			// never carries the wrong one of the two row layouts.
			if(position ==0){
				convertView = LayoutInflater.from(BuslineDetailActivity.this).inflate(R.layout.busline_station_view_map,parent,false);
				ImageView viewMapBt = (ImageView)convertView.findViewById(R.id.detail_viewmap_button);
				TextView viewMapTextView = (TextView)convertView.findViewById(R.id.detail_viewmap_textview);
				viewMapTextView.setText(Html.fromHtml("<u>" + getString(R.string.view_map)+ "</u>"));
				// Offline lines have no map data, so both map controls are removed with GONE
				// instead of left without a listener.
				if(!isOffline){
					viewMapTextView.setOnClickListener(clickListener);
					viewMapBt.setOnClickListener(clickListener);
				}else{
					viewMapBt.setVisibility(View.GONE);
					viewMapTextView.setVisibility(View.GONE);
				}
			}else{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.busline_station_item, parent,false);
				TextView cntTextView = (TextView)convertView.findViewById(R.id.stationItemCount);
				// The position doubles as the 1-based station number, because row 0 is taken by
				// the map entry.
				cntTextView.setText(String.valueOf(position));
				
				TextView textView = (TextView)convertView.findViewById(R.id.stationItemName);
				textView.setText(stations.get(position-1).getName());
				if(!isOffline){
					textView.setOnClickListener(clickListener);
				}
			}
			
			return convertView;
		}
		
	}
}

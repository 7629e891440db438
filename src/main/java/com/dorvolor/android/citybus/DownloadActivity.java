/*
 * Lists provinces and their cities in an expandable list, built from a text asset that is read off
 * the UI thread. LoadProvinceTask fills the shared provinces list in the background, and only its
 * onPostExecute attaches ProvinceCityListAdapter, so the adapter never reads a half-built list.
 * Tapping a city row or its download button opens UiUtil.downloadDialog with that city's code and
 * English name. The child-click path instead stores the city in the CityLocation singleton,
 * returns RESULT_OK and closes the screen.
 */
package com.dorvolor.android.citybus;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvolor.android.citybus.pojo.City;
import com.dorvolor.android.citybus.pojo.Province;
import com.dorvolor.android.util.LogUtil;
import com.dorvolor.android.util.UiUtil;
import com.dorvolor.android.util.UserTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends Activity implements OnClickListener {

	private static final String TAG = DownloadActivity.class.getSimpleName();
	/**
	 * Asset path, opened through the AssetManager. Each line has the form
	 * "Province:name-code-enName,name-code-enName".
	 */
	private static final String PROVINCE_CONFIG_URL = "config/province.dat";

	/**
	 * Group positions in the adapter and the click handler are indexes into this list, in file
	 * order.
	 */
	private List<Province> provinces = new ArrayList<Province>();

	private ExpandableListView expandListView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.download);
		expandListView = ((ExpandableListView) findViewById(R.id.downloadCityExpandListView));
		// setGroupIndicator表示设置分组指示器，也就是前面的小箭头。
		expandListView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_group));

		expandListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				City city = provinces.get(groupPosition).getCitys().get(childPosition);
				// The selection goes to the shared singleton, so the caller reads it from there
				// after receiving RESULT_OK.
				CityLocation.getInstance().cityCode = city.cityCode;
				CityLocation.getInstance().cityName = city.cityName;
				// notify the calling activity
				setResult(RESULT_OK);
				finish();
				return false;
			}
		});

		Button backBt = (Button) findViewById(R.id.backBtn);
		backBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Loading must finish before the adapter is set; see onPostExecute.
		new LoadProvinceTask().execute();
	}

	private class LoadProvinceTask extends UserTask<String, Void, Void> {

		public Void doInBackground(String... params) {
			try {
				InputStream in = getResources().getAssets().open(PROVINCE_CONFIG_URL);

				BufferedReader buf = new BufferedReader(new InputStreamReader(in));
				String line = null;
				for (line = buf.readLine(); line != null; line = buf.readLine()) {
					// Only the first two colon-separated pieces are used. A line with no colon, or
					// one like "X:" whose trailing empty piece is dropped, has length 1 and is
					// skipped.
					String[] proCitys = line.split(":");
					if (proCitys.length < 2) {
						continue;
					}
					Province province = new Province(proCitys[0]);
					// Example: "X:A-1-a,B" gives province X with city A (code 1, English name a).
					// "B" splits into fewer than three parts and is dropped.
					String[] cityStrs = proCitys[1].split(",");
					for (String s : cityStrs) {
						// 甘肃白银-248001-baiyin,福建三明-600024-sanming,山西晋中-600687-jinzhong,云南德宏-413006-dehong
						// 内蒙古阿拉善盟-248002-alashanmeng,
						// 内蒙古阿拉善盟-600138-alashanmeng,
						// 甘肃白银-413022-baiyin,云南德宏-600681-dehong,天津未知-5050-tianjin,
						// 重庆市区-600773-chongqingshiqu,
						// 北京北京-5000-beijing

						String[] city = s.split("-");
						// 如果地收名称,编码,英文名称等信息都有则加入省
						if (city.length >= 3) {
							// The name-code-enName tokens are passed in the constructor's order:
							// code, name, English name.
							province.addCity(new City(city[1], city[0], city[2]));
						}
					}
					// The province is added even when none of its city entries were valid.
					provinces.add(province);
				}

				buf.close();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(TAG, "loadProvinceTask error....");
			}
			return null;

		}

		@Override
		public void onPostExecute(Void ignore) {
			// Runs after doInBackground has returned, so the adapter sees the finished list.
			expandListView.setAdapter(new ProvinceCityListAdapter());
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onCancelled() {

		}
	}

	@Override
	public void onClick(View v) {

	}

	private class ProvinceCityListAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return provinces.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return provinces.get(groupPosition).getCitys().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return provinces.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return provinces.get(groupPosition).getCitys().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions. This matches the fixed list, which is never changed after
			// loading.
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
      
			String name = provinces.get(groupPosition).provinceName;
			// Drops a parenthesised suffix for display. For example, "Hebei(HB)" becomes "Hebei".
			if(-1!=name.indexOf("(")) {
				name = name.substring(0,name.indexOf("(")) ;
			}
			// A fresh row layout is inflated on every call.
			View view = LayoutInflater.from(DownloadActivity.this).inflate(R.layout.station_group_item, null);
			TextView nameTextView = (TextView) view.findViewById(R.id.groupName);	
			nameTextView.setText(name);
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			final City city = provinces.get(groupPosition).getCitys()
					.get(childPosition);

			View view = LayoutInflater.from(DownloadActivity.this).inflate(R.layout.download_list_item, null);
			TextView textView = (TextView) view.findViewById(R.id.downloadCityItemName);
			// The two leading spaces indent the city name under its province.
			textView.setText("  " + city.cityName);
			// The text, the download button and the whole row all open the same download dialog
			// for this city.
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UiUtil.downloadDialog(DownloadActivity.this,city.cityCode, city.cityEnName);
				}
			});

			ImageButton downloadBt = (ImageButton) view
					.findViewById(R.id.data_download_button);
			downloadBt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtil.downloadDialog(DownloadActivity.this,city.cityCode, city.cityEnName);
				}
			});
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UiUtil.downloadDialog(DownloadActivity.this,city.cityCode, city.cityEnName);
				}
			});
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true lets child taps reach the OnChildClickListener set in onCreate.
			return true;
		}
	}
}

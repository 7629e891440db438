/*
 * Lets the user pick the current city from a fixed list of hot cities or from a province-grouped
 * list parsed from the asset config/province.dat. The hot-city ListView is backed by the static
 * hotCitys list from the start, while LoadProvinceTask fills provinces and only then attaches
 * ProvinceCityListAdapter to the expandable list. Two buttons switch which of the two list layouts
 * is visible and update the title. Picking a city in either list copies its code, name and English
 * name into CityLocation's static fields, sets RESULT_OK and finishes the activity.
 */
package com.dorvolor.android.citybus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolor.android.citybus.pojo.City;
import com.dorvolor.android.citybus.pojo.Province;
import com.dorvolor.android.util.LogUtil;
import com.dorvolor.android.util.UserTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户选择当前城市（热门城市或按省份选择）。
 * 
 */
public class SelectCityActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = SelectCityActivity.class.getSimpleName();
	/**
	 * Filled only by LoadProvinceTask; the province adapter and the child-click listener index
	 * into it by group position, so it must not change after the adapter is attached.
	 */
	private List<Province> provinces = new ArrayList<Province>();
	/**
	 * Static and filled once by the static initializer below, so every instance shares it; the
	 * insertion order is the order shown in the hot-city list.
	 */
	private static List<City> hotCitys = new ArrayList<City>();

	private ExpandableListView expandListView;
	private Button changeProvinceBt;
	private Button hotCityBt;
	private ListView listView;
	private TextView provinceCityTitleTextView;

	static {
		// Arguments are code, name, English name, the same order used when building a City from a
		// province.dat entry.
		hotCitys.add(new City("010", "北京", "beijing"));
		hotCitys.add(new City("021", "上海", "shanghai"));
		hotCitys.add(new City("020", "广州", "guangzhou"));
		hotCitys.add(new City("0755", "深圳", "shenzhen"));
		hotCitys.add(new City("0571", "杭州", "hangzhou"));
		hotCitys.add(new City("0512", "苏州", "suzhou"));
		hotCitys.add(new City("028", "成都", "chengdou"));
		hotCitys.add(new City("0531", "济南", "jinan"));
		hotCitys.add(new City("0371", "郑州", "zhengzhou"));
		hotCitys.add(new City("0532", "青岛", "qingdao"));
		hotCitys.add(new City("024", "沈阳", "shenyang"));
		hotCitys.add(new City("022", "天津", "tianjin"));
		hotCitys.add(new City("023", "重庆", "zhongqing"));
		hotCitys.add(new City("027", "武汉", "wuhan"));
		hotCitys.add(new City("0731", "长沙", "zhangsha"));
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.select_city);
		
		listView = (ListView) findViewById(R.id.cityListView);
		listView.setAdapter(new CityListAdapter(SelectCityActivity.this));

		provinceCityTitleTextView = (TextView) findViewById(R.id.provinceCityTitleTextView);
		expandListView = (ExpandableListView) findViewById(R.id.cityExpandListView);
		expandListView.setGroupIndicator(getResources().getDrawable(
				R.drawable.expander_group));
		expandListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View view, int groupPosition, int childPosition,
							long id) {
						// groupPosition and childPosition index the same lists the adapter
						// reports, so the tapped row maps directly to its City.
						City city = provinces.get(groupPosition).getCitys().get(childPosition);
						CityLocation.cityCode = city.cityCode;
						CityLocation.cityName = city.cityName;
						CityLocation.cityEnName = city.cityEnName;
						// The result carries no extras; the caller has to read the chosen city
						// from CityLocation's static fields.
						setResult(RESULT_OK);
						finish();
						return false;
					}
				});

		// The province list starts hidden; onClick switches it against the hot-city layout.
		findViewById(R.id.provinceCityListLayout).setVisibility(View.INVISIBLE);
		changeProvinceBt = (Button) findViewById(R.id.provinceSelectButton);
		changeProvinceBt.setOnClickListener(this);

		hotCityBt = (Button) findViewById(R.id.hotCitySelectButton);
		hotCityBt.setOnClickListener(this);

		Button backBt = (Button) findViewById(R.id.backBtn);
		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectCityActivity.this.finish();
			}
		});

		// Started last because onPostExecute sets the adapter on expandListView, which must
		// already be found and wired above.
		new LoadProvinceTask().execute();
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity with the two button fields set in onCreate; any other
		// view does nothing.
		if (v == changeProvinceBt) {
			// Shows provinces and hides hot cities; the other branch does the exact reverse, so
			// after either button exactly one of the two layouts is visible.
			View provinceView = findViewById(R.id.provinceCityListLayout);
			provinceView.setVisibility(View.VISIBLE);

			View cityView = findViewById(R.id.hotCityListLayout);
			cityView.setVisibility(View.INVISIBLE);
			
			provinceCityTitleTextView.setText(getString(R.string.all_city_select));
		} else if (v == hotCityBt) {
			View provinceView = findViewById(R.id.provinceCityListLayout);
			provinceView.setVisibility(View.INVISIBLE);

			View cityView = findViewById(R.id.hotCityListLayout);
			cityView.setVisibility(View.VISIBLE);
			
			provinceCityTitleTextView.setText(getString(R.string.hot_city_select));
		}
	}

	/**
	 * Reads province.dat into provinces, then attaches the province adapter. The String parameters
	 * are unused: execute() is called with no arguments and nothing is returned.
	 */
	private class LoadProvinceTask extends UserTask<String, Void, Void> {
		@Override
		public void onPreExecute() {
		}

		@Override
		public Void doInBackground(String... params) {
			try {
				InputStream in = getResources().getAssets().open(
						"config/province.dat");
				BufferedReader buf = new BufferedReader(
						new InputStreamReader(in));
				// 每行格式：省名:城市名-区号-拼音,城市名-区号-拼音,...
				for (String line = buf.readLine(); line != null; line = buf
						.readLine()) {
					// For a line such as "P:A-01-a,B-02-b" this gives "P" and the city part; each
					// city part splits on "-" into name, code and pinyin, yielding
					// City("01","A","a") and City("02","B","b") under Province "P".
					String[] proCitys = line.split(":");
					// Lines without a colon, including empty ones, are skipped; text after a
					// second colon is ignored.
					if (proCitys.length >= 2) {
						Province province = new Province(proCitys[0]);
						String[] cityStrs = proCitys[1].split(",");
						for (String s : cityStrs) {
							String[] city = s.split("-");
							// Entries with fewer than three dash-separated fields are dropped, but
							// the province is still added even if it ends up with no cities.
							if (city.length >= 3) {
								province.addCity(new City(city[1], city[0],
										city[2]));
							}
						}
						provinces.add(province);
					}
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
			expandListView.setAdapter(new ProvinceCityListAdapter());
		}

		@Override
		public void onCancelled() {
		}
	}

	/**
	 * Presents provinces as groups and each province's cities as children; ids are plain
	 * positions, which hasStableIds can report as stable only because provinces does not change
	 * once this adapter is set.
	 */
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
			// Only the text before the first "(" is shown, e.g. "Name(x)" becomes "Name"; names
			// without a parenthesis are shown whole.
			String name = provinces.get(groupPosition).provinceName;
			if (-1 != name.indexOf("(")) {
				name = name.substring(0, name.indexOf("("));
			}
			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(SelectCityActivity.this).inflate(
					R.layout.station_group_item, null);
			TextView nameTextView = (TextView) view
					.findViewById(R.id.groupName);
			nameTextView.setText(name);
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			City city = provinces.get(groupPosition).getCitys().get(childPosition);
			
			View view = LayoutInflater.from(SelectCityActivity.this).inflate(
					R.layout.city_list_item, null);
			TextView nameTextView = (TextView) view
					.findViewById(R.id.selectCityName);
			// Leading spaces indent the city under its province header.
			nameTextView.setText("     " + city.cityName);
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Adapter over the static hotCitys list; items are identified by position, and getItem returns
	 * the position itself rather than the City.
	 */
	private class CityListAdapter extends BaseAdapter {

		private Context mContext;

		public CityListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return hotCitys.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// Rows are recycled through convertView, so both listeners below are set again on
			// every bind to capture the current position instead of the one the row was first
			// built for.
			if (convertView == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.hot_city_list_item, parent, false);
			} else {
				view = convertView;
			}
			
			
			TextView textView = (TextView) view.findViewById(R.id.hotCityItemName);
			textView.setText("  " + hotCitys.get(position).cityName);
			// The text and the whole row get the same selection handler, so a tap on the label or
			// elsewhere on the row selects the city.
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					City city = hotCitys.get(position);
					CityLocation.cityCode = city.cityCode;
					CityLocation.cityName = city.cityName;
					CityLocation.cityEnName = city.cityEnName;
					SelectCityActivity.this.setResult(RESULT_OK);
					SelectCityActivity.this.finish();
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					City city = hotCitys.get(position);
					CityLocation.cityCode = city.cityCode;
					CityLocation.cityName = city.cityName;
					CityLocation.cityEnName = city.cityEnName;
					SelectCityActivity.this.setResult(RESULT_OK);
					SelectCityActivity.this.finish();
				}
			});
			return view;
		}
	}
}

/*
 * Shows a settings grid of icon-and-label entries and routes a tapped entry to an action. The
 * layout and adapter are built in onStart, so they are set again each time the activity becomes
 * visible. ItemClickListener identifies the tapped entry by its label text, not its position, then
 * calls the matching method on the instance returned by CityBusActivity.getInstance() or opens the
 * Umeng feedback screen.
 */
package com.dorvolor.android.citybus;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.feedback.UMFeedbackService;

public class SettingActivity extends BasicActivity {

	@Override
	protected void onStart() {
		super.onStart();
		setContentView(R.layout.setting_activity);

		GridView gv = (GridView) findViewById(R.id.setting_gride);
		GridViewAdapter adapter = new GridViewAdapter(this);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new ItemClickListener());
	}

	class GridViewAdapter extends BaseAdapter {
		/**
		 * titles and images are parallel arrays: entry i uses titles[i] and images[i], and
		 * getCount uses titles.length, so both must keep the same length and order.
		 */
		private int[] titles = { R.string.menu_download, R.string.map,
				R.string.menu_change_city, R.string.feedback, R.string.menu_help };
		private int[] images = { R.drawable.offline_download, R.drawable.maps,
				R.drawable.grid_city_setting, R.drawable.grid_feedback,
				R.drawable.grid_about };

		private Activity activity;

		public GridViewAdapter(Activity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int pos) {
			return titles[pos];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh view and decodes the bitmap again, ignoring convertView.
			View view = LayoutInflater.from(SettingActivity.this).inflate(
					R.layout.grid_item, null);
			
			ImageView iv = (ImageView) view.findViewById(R.id.gridImageItem);
			iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					images[position]));
			
			TextView textView = (TextView) view
					.findViewById(R.id.gridTextItem);
			textView.setText(getString(titles[position]));

			return view;
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long row) {
			TextView textView = (TextView) view
					.findViewById(R.id.gridTextItem);

			// Matching on the shown text means every entry needs a distinct label; reordering the
			// arrays does not change which action runs, and a label matching no branch does
			// nothing.
			String title = textView.getText().toString();
			if (title.equals(getString(R.string.menu_change_city))) {
				CityBusActivity.getInstance().doCityChange();
			} else if (title.equals(getString(R.string.feedback))) {
				UMFeedbackService.openUmengFeedbackSDK(SettingActivity.this);
			} else if (title.equals(getString(R.string.menu_help))) {
				CityBusActivity.getInstance().doHelp();
			} else if (title.equals(getString(R.string.menu_download))) {
				CityBusActivity.getInstance().doDownload();
			} else if (title.equals(getString(R.string.donate))) {
				// 捐赠项不做处理
			} else if(title.equals(getString(R.string.map))) {
				CityBusActivity.getInstance().doMap();
			}
		}
	}
}

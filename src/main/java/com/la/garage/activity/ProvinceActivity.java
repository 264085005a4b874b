/*
 * Lets the user pick a province from the application-wide list and then a city through
 * ProvinceCityActivity. It returns the combination to its caller as "province|city". The chosen
 * province is kept in a field that survives recreation, because the city's result arrives later in
 * onActivityResult and both names are needed to build the answer.
 */
package com.la.garage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.model.CityModel;
import com.la.garage.model.ProvinceModel;
import com.la.garage.view.TitleBar;

import java.util.ArrayList;

public class ProvinceActivity extends BaseSwipeActivity implements
		View.OnClickListener {

	private TitleBar titleBar;
	private String tag = this.getClass().getName();
	private ProvinceAdapter provinceAdapter;
	private ListView xlistView;
	private ProvinceModel provinceModel;
	/**
	 * Replaced in initView by the application's province list, so the adapter reads that shared
	 * list directly.
	 */
	private ArrayList<ProvinceModel> listProvince = new ArrayList<ProvinceModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		if (savedInstanceState != null) {
			// Restores the province picked before recreation, so a city result arriving afterwards
			// can still be combined with it.
			provinceModel = (ProvinceModel) savedInstanceState.getSerializable("provinceModel");
		}

		setActivityPaddingTop(this);
		initView();
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_select_province));

		xlistView = (ListView) findViewById(R.id.xListView);

		listProvince = mBaseApplication.listAllProvince;
		provinceAdapter = new ProvinceAdapter();
		xlistView.setAdapter(provinceAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("provinceModel", provinceModel); // 选择城市时重建后仍可用
	}

	@Override
	public void onDestroy() {
		BaseHttpClient.cancelRequestsByTag(tag, true);
		super.onDestroy();
	}

	public class ProvinceAdapter extends BaseAdapter {

		public int getCount() {

			return listProvince == null ? 0 : listProvince.size();
		}

		public Object getItem(int position) {

			return listProvince.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A single holder field is shared by all rows; each getView overwrites it before use.
		 */
		Holder holder = null;

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ProvinceModel model = listProvince.get(position);

			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_province_city, null);
				holder.tv_text = (TextView) convertView
						.findViewById(R.id.tv_text);
				holder.ll_item = convertView.findViewById(R.id.ll_item);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.tv_text.setText(model.getName());
			holder.ll_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							ProvinceCityActivity.class);
					Bundle bundle = new Bundle();
					// Remembered before launching, because the city result does not carry the
					// province.
					provinceModel = model;
					bundle.putSerializable("provinceModel", model);
					intent.putExtras(bundle);
					// Request code 0 is the one onActivityResult handles; the launch goes through
					// the base class's login-checked start.
					startActivityForResultCheckLogin(intent, 0);
				}
			});
			return convertView;
		}

		public class Holder {
			public TextView tv_text;
			public View ll_item;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 选择城市
		case 0:
			if (resultCode == RESULT_OK) {
				CityModel cityModel = (CityModel) data.getSerializableExtra("cityModel");
				// Joins the two names with a vertical bar, for example province "A" and city "B"
				// give "A|B".
				String address = provinceModel.getName() + "|"
						+ cityModel.getName();
				Log.d("ProvinceActivity", "address=" + address);
				finishResult(address);
			}
			break;
		}
	}

	/**
	 * Hands the address back under the "address" extra and closes this picker, so the caller
	 * receives the whole choice in one result.
	 */
	private void finishResult(String address) {
		Intent intent = new Intent();
		intent.putExtra("address", address);
		setResult(RESULT_OK, intent);
		finish();
	}

}

/*
 * Lists the cities of the province passed in the "provinceModel" extra and returns the tapped one
 * as a serialized "cityModel" result. The cities are chosen by matching each city's province id
 * against the province's id in the application-wide city list. When the extra is missing, the
 * activity closes at once without building any views.
 */
package com.la.garage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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

public class ProvinceCityActivity extends BaseSwipeActivity implements
		View.OnClickListener {

	private TitleBar titleBar;
	private String tag = this.getClass().getName();
	private CityAdapter cityAdapter;
	private ListView xlistView;
	private ArrayList<CityModel> listCityModel = new ArrayList<CityModel>();
	private ProvinceModel provinceModel;
	/**
	 * Id of the province whose cities are listed, taken from the intent's province.
	 */
	String provinceId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province_city);
		setActivityPaddingTop(this);

		provinceModel = (ProvinceModel) getIntent().getSerializableExtra(
				"provinceModel");
		if (provinceModel == null) {
			// With no province there is nothing to filter on, so the activity closes before
			// initView touches provinceModel.
			finish();
		} else {
			initView();
		}
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_select_city));

		xlistView = (ListView) findViewById(R.id.xListView);
		// Keeps only the cities whose province id equals provinceId, for example a province with
		// id "5" keeps the cities whose province id is "5", in their original order.
		ArrayList<CityModel> listAllCity = mBaseApplication.listAllCity;
		int size = listAllCity.size();
		provinceId = provinceModel.getId();
		for (int i = 0; i < size; i++) {
			CityModel cityModel = listAllCity.get(i);
			if (cityModel.getProvinceID().equals(provinceId)) {
				listCityModel.add(cityModel);
			}
		}
		cityAdapter = new CityAdapter();
		xlistView.setAdapter(cityAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		BaseHttpClient.cancelRequestsByTag(tag, true);
		super.onDestroy();
	}

	public class CityAdapter extends BaseAdapter {

		public int getCount() {

			return listCityModel == null ? 0 : listCityModel.size();
		}

		public Object getItem(int position) {

			return listCityModel.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A single holder field is shared by all rows and overwritten on every getView.
		 */
		Holder holder = null;

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CityModel model = listCityModel.get(position);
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
					// Tapping a row returns that city immediately; no confirmation step follows.
					finishResult(model);
				}
			});
			return convertView;
		}

		public class Holder {
			public TextView tv_text;
			public View ll_item;
		}

	}

	/**
	 * Sets RESULT_OK with the city before finishing, then runs the base class's exit animation.
	 */
	private void finishResult(CityModel model) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("cityModel", model);
		intent.putExtras(b);
		setResult(RESULT_OK, intent);
		finish();
		finishAnim();
	}

}

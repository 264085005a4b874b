/*
 * Binds a list of garage car records to list rows showing a cover image, car age, brand and model
 * name. getView reuses rows through a Holder tag and parses the record's image-path JSON to use
 * its first image as a cover thumbnail. It shows the edit and accessory buttons only when the
 * record belongs to the logged-in user. Each of the three tappable views opens a different screen
 * with the record passed as a serializable extra. It then applies a slide transition, which
 * requires the context to be an Activity.
 */
package com.la.garage.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.la.garage.R;
import com.la.garage.activity.AccessoryActivity;
import com.la.garage.activity.GarageCarEditActivity;
import com.la.garage.activity.GarageCarLogActivity;
import com.la.garage.http.json.ImagePathEntity;
import com.la.garage.keeper.Keeper;
import com.nortavik.api.vo.CarbarnVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

public class GarageAdapter extends BaseAdapter {

	public LinkedList<CarbarnVo> list = new LinkedList<CarbarnVo>();
	Holder holder = null;
	private Context mContext;
	/** 网络图片加载 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayImageOptions;
	int imageW;
	int imageH;
	/**
	 * Gson and the ArrayList<ImagePathEntity> type token are created once per adapter and reused
	 * to parse every row's image-path JSON.
	 */
	Gson gson = new Gson();
	Type listType = new TypeToken<ArrayList<ImagePathEntity>>() {
	}.getType();

	public GarageAdapter(Context context, LinkedList<CarbarnVo> list) {
		mContext = context;
		// The caller's list is kept by reference, so the rows follow whatever that list holds when
		// the view is redrawn.
		this.list = list;
		// 实例化配置
		displayImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.icon_garage_default_588x334)
				.showImageForEmptyUri(R.drawable.icon_garage_default_588x334)
				.showImageOnFail(R.drawable.icon_garage_default_588x334)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
				.considerExifParams(true).build();
		// Cover width is three fifths of the screen width in integer pixels; for example 1080
		// gives 3240 / 5 = 648. Height comes from the garage_cover_h dimension.
		imageW = mContext.getResources().getDisplayMetrics().widthPixels * 3 / 5;
		imageH = mContext.getResources().getDimensionPixelSize(
				R.dimen.garage_cover_h);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move when items are inserted or removed.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CarbarnVo model = list.get(position);
		// A view is inflated only when no recycled view is given, and its children are cached in a
		// Holder tag to avoid repeated lookups.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_garage, null);
			holder.iv_cover = (ImageView) convertView
					.findViewById(R.id.iv_cover);
			holder.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
			holder.tv_brand = (TextView) convertView
					.findViewById(R.id.tv_brand);
			holder.btn_accessory = (Button) convertView
					.findViewById(R.id.btn_accessory);
			holder.btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
			holder.tv_brand_model = (TextView) convertView
					.findViewById(R.id.tv_brand_model);
			holder.ll_item = (LinearLayout) convertView
					.findViewById(R.id.ll_item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Stays empty unless a cover is found, and the loader then shows the default cover
		// placeholder.
		String path = "";
		// 获取封面图片
		if (model.getImgPath() != null && model.getImgPath().length() > 0
				&& model.getImgPath().indexOf("number") > -1) {
			ArrayList<ImagePathEntity> listPathEntity = gson
					.fromJson(model.getImgPath(), listType);
			if (listPathEntity != null
					&& listPathEntity.size() > 0) {
				// Only the first image's path is used, with the fixed code "3" and the imageW by
				// imageH size.
				path = Keeper.getThumbnailImagePath(String.valueOf(model
						.getUserId()), "3", listPathEntity.get(0)
						.getPath(), imageW, imageH);
			}
		}
		imageLoader.displayImage(path, holder.iv_cover, displayImageOptions);
		holder.tv_year.setText(model.getCarAge());
		holder.tv_brand.setText(model.getBrandName());
		holder.tv_brand_model.setText(model.getBrandModelName());
		// 判断是否本人
		if (Keeper.getUserId(mContext).equals(String.valueOf(model.getUserId()))) {
			holder.btn_accessory.setVisibility(View.VISIBLE);
			holder.btn_edit.setVisibility(View.VISIBLE);
		} else {
			holder.btn_accessory.setVisibility(View.GONE);
			holder.btn_edit.setVisibility(View.GONE);
		}
		// 点击事件
		holder.btn_accessory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, AccessoryActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("carbarnVo", model);
				intent.putExtras(b);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
		});
		holder.btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,
						GarageCarEditActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("carbarnVo", model);
				intent.putExtras(b);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
		});
		// Tapping the cover opens the car log screen. The two buttons open the accessory and edit
		// screens under the same "carbarnVo" extra key.
		holder.iv_cover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						GarageCarLogActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("carbarnVo", model);
				intent.putExtras(b);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
		});
		return convertView;
	}

	/**
	 * Child views of one inflated row. The ll_item field is looked up in getView, but only the
	 * other fields are read when binding.
	 */
	public class Holder {
		public ImageView iv_cover;
		public TextView tv_year;
		public TextView tv_brand;
		public Button btn_accessory;
		public Button btn_edit;
		public TextView tv_brand_model;
		public LinearLayout ll_item;
	}

}

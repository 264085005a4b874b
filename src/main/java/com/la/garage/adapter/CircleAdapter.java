/*
 * Binds a list of circle entities to list rows, each showing a round head image, a title, a
 * theme-count line and a description. getView reuses rows through a Holder kept as the view tag.
 * It builds a thumbnail URL only when the entity has a circle path, and passes it to the shared
 * image loader. Tapping a row opens the circle theme screen with the entity as a serializable
 * extra.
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
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.activity.CircleThemeActivity;
import com.la.garage.keeper.Keeper;
import com.la.garage.view.CircleImageView;
import com.nortavik.entity.CircleEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.LinkedList;

public class CircleAdapter extends BaseAdapter {

	public LinkedList<CircleEntity> list = new LinkedList<CircleEntity>();
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound during that call.
	 */
	Holder holder = null;
	private Context mContext;
	/** 网络图片加载 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayImageOptions;
	/**
	 * Requested thumbnail size in pixels, read once from the circle_head_w_h dimension; h equals
	 * w, so the head image is square.
	 */
	int w;
	int h;

	/**
	 * One placeholder drawable covers loading, an empty URI and a failure, so rows without a
	 * circle path still show the default head.
	 */
	public CircleAdapter(Context context, LinkedList<CircleEntity> list) {
		mContext = context;
		this.list = list;
		// 实例化配置
		displayImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.icon_circle_item_head)
				.showImageForEmptyUri(R.drawable.icon_circle_item_head)
				.showImageOnFail(R.drawable.icon_circle_item_head)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
				.considerExifParams(true).build();
		w = mContext.getResources().getDimensionPixelSize(
				R.dimen.circle_head_w_h);
		h = w;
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
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CircleEntity model = list.get(position);
		// A view is inflated only when no recycled view is given, and its children are cached in a
		// Holder tag to skip lookups on scroll.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_circle, null);
			holder.tv_circle_title = (TextView) convertView
					.findViewById(R.id.tv_circle_title);
			holder.tv_circle_explain = (TextView) convertView
					.findViewById(R.id.tv_circle_explain);
			holder.tv_circle_content = (TextView) convertView
					.findViewById(R.id.tv_circle_content);
			holder.iv_circle_img = (CircleImageView) convertView
					.findViewById(R.id.iv_circle_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Stays empty when the entity has no circle path, and the loader then shows the empty-URI
		// placeholder.
		String path = "";
		// Circle Path
		if (model.getCirclePath() != null && model.getCirclePath().length() > 0) {
			// Built from the owner's user id, the fixed code "7", the stored path and the w by h
			// size.
			path = Keeper.getThumbnailImagePath(String.valueOf(model
					.getUserId()), "7", model.getCirclePath(), w, h);
		}
		imageLoader.displayImage(path, holder.iv_circle_img, displayImageOptions);
		holder.tv_circle_title.setText(model.getCircleTitle());
		// A count below 1 blanks the line and 1 to 500 shows the count as is. Above 500 a plus is
		// appended, so 501 becomes "501+" in the theme-number format.
		if (model.getThemeNumber().intValue() < 1 && model.getThemeNumber().intValue() < 500){
			holder.tv_circle_explain.setText("");
		}else if ((model.getThemeNumber().intValue() >= 1 && model.getThemeNumber()
				.intValue() <= 500)) {
			holder.tv_circle_explain.setText(String.format(mContext
					.getString(R.string.str_theme_number), String
					.valueOf(model.getThemeNumber())));
		} else {
			holder.tv_circle_explain.setText(String.format(mContext
					.getString(R.string.str_theme_number), String
					.valueOf(model.getThemeNumber() + "+")));
		}
		holder.tv_circle_content.setText(model.getCircleDes());
		// 点击事件
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CircleThemeActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("circleEntity", model);
				intent.putExtras(b);
				// The cast that follows requires the adapter's context to be an Activity, so it
				// can apply the slide-in transition.
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.base_slide_right_in,
		                R.anim.base_slide_remain);
			}
		});
		return convertView;
	}

	/**
	 * Child views of one inflated row, kept so a recycled row can be rebound without looking them
	 * up again.
	 */
	public class Holder {
		public TextView tv_circle_title;
		public TextView tv_circle_explain;
		public TextView tv_circle_content;
		public CircleImageView iv_circle_img;
	}
}

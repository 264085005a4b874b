/*
 * Shows a list of image buckets in a popup that fills the screen height left over after the status
 * bar, the title bar and the anchor view. Each row shows the bucket's cover thumbnail, its name
 * with its image count, and a mark on the row given as selectItem. Tapping a row dismisses the
 * popup and passes the bucket and its position to the listener. showPopupWindow stores the
 * activity that the adapter uses for image loading, so it must run before any row is drawn.
 */
package com.la.garage.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.la.garage.R;
import com.la.garage.model.ImageBucket;

import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class ImagePopupWindow {

	private PopupWindow popWindow;
	private View popouWindowView;
	private ListView lv;
	MyAdapter adapter;
	private Activity activity;
	private PopupWindowListener listener;
	private int selectItem;
	/**
	 * Replaced by the constructor's list; the adapter and the click handler both read this same
	 * list.
	 */
	LinkedList<ImageBucket> arrayList = new LinkedList<ImageBucket>();
	ImageView selectImageView = null;
	public ImagePopupWindow(PopupWindowListener listener,int selectItem,LinkedList<ImageBucket> array) {
		this.listener = listener;
		this.arrayList = array;
		this.selectItem = selectItem;
	}
	
	/**
	 * Reads the status bar height resource id by reflection from the internal dimen class, only on
	 * KitKat and above. It returns 0 below KitKat or when the reflection throws, and the popup is
	 * then taller by that amount.
	 */
	public int getStatusBarHeight(Context mContext) {
		int statusBarHeight = 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = mContext.getResources().getDimensionPixelSize(x);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	public void showPopupWindow(Activity activity, View locationView) {
		this.activity = activity;
		popouWindowView = LayoutInflater.from(activity).inflate(R.layout.item_image_dialog, null);

		int statusBarHeight = getStatusBarHeight(activity);
		// For example, a 1920 px screen with a 150 px anchor, a 144 px title bar and a 72 px
		// status bar gives 1920 - 150 - 144 - 72 = 1554.
		int height = activity.getResources().getDisplayMetrics().heightPixels - locationView.getHeight() - activity.getResources().getDimensionPixelSize(R.dimen.title_bar_height) - statusBarHeight;
		popWindow = new PopupWindow(popouWindowView, ViewGroup.LayoutParams.MATCH_PARENT, height);
		lv = (ListView) popouWindowView.findViewById(R.id.listView);

		adapter = new MyAdapter(activity,arrayList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popWindow.dismiss();
				if(listener != null){
					// position indexes arrayList directly, which matches the adapter because both
					// use the same list.
					listener.onClickItemListener(arrayList.get(position),position);
				}
			}
		});

		// Focus, outside touches and a background drawable together let a touch outside the popup
		// dismiss it.
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new ColorDrawable(800000000)); 
		// Anchored to the bottom with a y offset equal to the anchor's height, so the popup sits
		// directly above the anchor view.
		popWindow.showAtLocation(locationView, Gravity.BOTTOM, 0, locationView.getHeight());
	}

	public interface PopupWindowListener{
		public void onClickItemListener(ImageBucket item,int position);
	}
	
	 /**
	  * Row adapter that reuses row views through a ViewHolder stored in each view's tag.
	  */
	 public class MyAdapter extends BaseAdapter{
	    	private Context mContext;
	    	private List<ImageBucket> list;
	    	int mItemSize;
	    	public MyAdapter(Context mContext,List<ImageBucket> list){
	    		this.mContext = mContext;
	    		this.list = list;
	    		// The row image's side in pixels, passed to Glide's override so that thumbnails
	    		// are decoded at the row's size.
	    		mItemSize = mContext.getResources().getDimensionPixelSize(R.dimen.image_buchket_grid_w_h);
	    	}
			@Override
			public int getCount() {
				return list != null?list.size():0;
			}

			@Override
			public Object getItem(int position) {
				return list != null?list.get(position):null;
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0.
				return 0;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				ImageBucket model = list.get(position);
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_popup, null);
					viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
					viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				
				// Loads the cover's thumbnail file through Glide using the outer activity, which
				// showPopupWindow sets.
				File imageFile = new File(model.cover.thumbnailPath);
				Glide.with(activity).load(imageFile).placeholder(R.drawable.icon_zx_default_375x375).override(mItemSize, mItemSize).centerCrop().into(viewHolder.iv_image);

				// Rows are recycled, so visibility is set in both branches; otherwise a reused row
				// could keep an old mark.
				if(selectItem == position){
					viewHolder.iv_select.setVisibility(View.VISIBLE);
				}else{
					viewHolder.iv_select.setVisibility(View.INVISIBLE);
				}
				
				// A bucket with null images counts as 0, giving titles like "Camera (12)" or
				// "Camera (0)".
				int count = 0;
				if(model.images != null){
					count = model.images.size();
				}
				viewHolder.tv_title.setText(model.name + " ("+count+")");
				
				return convertView;
			}
			
			class ViewHolder{
				ImageView iv_image;
				TextView tv_title;
				ImageView iv_select;
			}
	    }
}

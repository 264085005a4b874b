/*
 * A LinearLayout that shows a pull-to-refresh list of recommended circles with an image marquee
 * above it, and loads the circles page by page over HTTP. Refresh and load-more both wait one
 * second on the handler, then call the same request with the shared timestamp, pageNumber and
 * pageSize. Results come back as handler messages: 1 replaces the list and 3 appends to it, and
 * both let checkLoadMore decide whether another page can be pulled. CircleEntity events from
 * EventBus update one circle's theme count in place. The view registers for these events in
 * initView, registers again on attach if needed, and unregisters on detach.
 */
package com.la.garage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.la.garage.R;
import com.la.garage.adapter.CircleAdapter;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.AdvertEntity;
import com.la.garage.http.json.CircleJson;
import com.la.garage.http.op.CircleHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.ToastUtil;
import com.la.garage.widget.marquee.MarqueeLineLayout;
import com.la.garage.widget.refresh.listview.XListView;
import com.nortavik.entity.CircleEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CircleRecommendView extends LinearLayout implements XListView.IXListViewListener{
	/**
	 * Passed as the tag argument of every circle request.
	 */
	private String tag = getClass().getName();
	/**
	 * Backing list shared with circleAdapter; the handler changes it and then notifies the
	 * adapter, so the two never disagree for long.
	 */
	private LinkedList<CircleEntity> circleModels = new LinkedList<CircleEntity>();
	private MarqueeLineLayout marqueeImage;
	private ArrayList<String> pathList = new ArrayList<String>();
	private CircleAdapter circleAdapter;
	private XListView mListView;
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayImageOptions;
	private CircleHttp http = new CircleHttp();
	/**
	 * Set to the current time on each refresh and sent with every request, so load-more requests
	 * reuse the value from the last refresh.
	 */
	public long timestamp = new Date().getTime();
	/**
	 * Zero-based page index, reset to 0 by onRefresh and raised by one in checkLoadMore only when
	 * a full page arrives.
	 */
	public int pageNumber = 0;
	public int pageSize = 10;
	
	public CircleRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	public CircleRecommendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.fragment_circle_recommend, this, true);
		mListView = (XListView)findViewById(R.id.xListView);
		marqueeImage = (MarqueeLineLayout)findViewById(R.id.marqueeImage);
		
		displayImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.icon_zx_default_1080x550)
				.showImageOnFail(R.drawable.icon_zx_default_1080x550)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
		
		ArrayList<View> pageViewList = new ArrayList<View>();
		List<AdvertEntity> list = null;
		if (list != null && list.size() > 0) {
			for (AdvertEntity entity : list) {
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageLoader.displayImage(entity.getAdvertImgPath(),
						imageView, displayImageOptions);
				pageViewList.add(imageView);
			}
		}else {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage("",
					imageView, displayImageOptions);
			pageViewList.add(imageView);
		}
		
		
		marqueeImage.setData(pageViewList);
		
		// The adapter is handed circleModels itself, so any change to that list shows after
		// notifyDataSetChanged.
		circleAdapter = new CircleAdapter(mContext, circleModels);
		mListView.setAdapter(circleAdapter);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		// Load-more stays off until checkLoadMore sees a full first page.
		mListView.setPullLoadEnable(false);
		
		// Routes posted CircleEntity events to onEvent until the view is detached.
		EventBus.getDefault().register(this, CircleEntity.class);
		
		mListView.autoRefresh();
	}

	/**
	 * Handler created by the constructing thread, which is where every list change and adapter
	 * notification runs. Message 0 only notifies the adapter, 1 replaces the data, 3 appends it,
	 * and 2 and 4 stop both indicators and show the data-error toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				circleAdapter.notifyDataSetChanged();
				break;
			case 1://刷新数据
				CircleJson circleJson1 = (CircleJson) msg.obj;
				mListView.stopRefresh();
				mListView.stopLoadMore();
				
				circleModels.clear();
				circleModels.addAll(circleJson1.getData());
				
				// With pageSize 10, a reply of 10 items moves pageNumber from 0 to 1 and enables
				// load-more; a reply of 7 disables it and leaves pageNumber at 0.
				checkLoadMore(circleJson1.getData().size());
				
				sendEmptyMessage(0);
				break;
			case 2:
				mListView.stopLoadMore();
				mListView.stopRefresh();
				ToastUtil.showTextToast(mContext, mContext.getString(R.string.str_get_data_error));
				break;
			case 3://加载更多
				mListView.stopRefresh();
				mListView.stopLoadMore();
				
				CircleJson circleJson2 = (CircleJson) msg.obj;
				// Items are appended as received, with no check for circles already in the list.
				circleModels.addAll(circleJson2.getData());
				circleAdapter.notifyDataSetChanged();
				
				checkLoadMore(circleJson2.getData().size());
				
				sendEmptyMessage(0);
				break;
			case 4:
				mListView.stopLoadMore();
				mListView.stopRefresh();
				ToastUtil.showTextToast(mContext, mContext.getString(R.string.str_get_data_error));
				break;
			}
		};
	};

	@Override
	public void onRefresh() {
		// Paging restarts from page 0 with a fresh timestamp. The runnable reads these fields only
		// when it runs, one second later.
		pageNumber = 0;
		timestamp = new Date().getTime();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				http.httpPostGetRecommendCircle(mContext, new BaseHttpResponseListenerInterface() {

					@Override
					public void onSuccess(Object obj) {
						// A success object of any other type sends no message.
						if (obj instanceof CircleJson) {
							CircleJson circleJson = (CircleJson) obj;
							// Only errorcode "0" posts the list. Any other code reports a data error
							// through message 2 and leaves the list as it was.
							if (circleJson.getErrorcode().equals("0")) {
								Message msg = handler.obtainMessage();
								msg.obj = circleJson;
								msg.what = 1;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					}

					@Override
					public void onFailure(Object obj) {
						handler.sendEmptyMessage(2);
					}
				}, String.valueOf(timestamp),String.valueOf(pageNumber),String.valueOf(pageSize),Keeper.getUserId(mContext),tag, CircleJson.class);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Uses the pageNumber advanced by the last checkLoadMore and the timestamp of the last
		// refresh. Errors go to message 4 instead of 2.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				http.httpPostGetRecommendCircle(mContext, new BaseHttpResponseListenerInterface() {

					@Override
					public void onSuccess(Object obj) {
						if (obj instanceof CircleJson) {
							CircleJson circleJson = (CircleJson) obj;
							if (circleJson.getErrorcode().equals("0")) {
								Message msg = handler.obtainMessage();
								msg.obj = circleJson;
								msg.what = 3;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(4);
							}
						}
					}

					@Override
					public void onFailure(Object obj) {
						handler.sendEmptyMessage(4);
					}
				}, String.valueOf(timestamp),String.valueOf(pageNumber),String.valueOf(pageSize),Keeper.getUserId(mContext),tag, CircleJson.class);
			}
		}, 1000);
	}
	
	/**
	 * A reply shorter than pageSize is treated as the last page. Only a full page advances
	 * pageNumber for the next onLoadMore.
	 */
	public void checkLoadMore(int resultSize){
		if (resultSize < pageSize) {
			mListView.setPullLoadEnable(false);
		}else {
			pageNumber += 1;
			mListView.setPullLoadEnable(true);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// initView has already registered once. This check registers again only after a detach, so
		// a re-attached view receives events without registering twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this, CircleEntity.class);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this, CircleEntity.class);
		super.onDetachedFromWindow();
	}

	// 发表主题、删除主题等引起的回复主题数变化的
	public void onEvent(CircleEntity circleEntity){
		// Circles are matched by the int value of circleId, and only the first match is updated.
		// Message 0 is sent even when no circle matches.
		for (CircleEntity ce : circleModels) {
			if (circleEntity.getCircleId().intValue() == ce.getCircleId().intValue()) {
				ce.setThemeNumber(circleEntity.getThemeNumber());
				break;
			}
		}
		handler.sendEmptyMessage(0);
	}

}

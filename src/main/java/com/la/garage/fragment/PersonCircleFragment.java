/*
 * Shows another user's circles in a pull-to-refresh list and loads them from the server page by
 * page. newInstance stores the user id in the arguments, and onCreate reads it. onCreateView
 * builds the view once and init starts an automatic refresh. Network callbacks post messages to
 * the handler, which replaces or extends circleModels and redraws circleAdapter. An EventBus
 * subscription copies updated theme counts into matching circles. The paging state (pageNumber,
 * pageSize, timestamp, refresh) comes from the base class.
 */
package com.la.garage.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.la.garage.R;
import com.la.garage.adapter.CircleAdapter;
import com.la.garage.base.BaseFragMent;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CircleJson;
import com.la.garage.http.op.CircleHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.ToastUtil;
import com.la.garage.widget.refresh.listview.XListView;
import com.nortavik.entity.CircleEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

/**
 * 圈子
 *
 */
public final class PersonCircleFragment extends BaseFragMent implements XListView.IXListViewListener {

	private View mContentView;
	private XListView mListView;
	/**
	 * This list is passed to the CircleAdapter. The handler and onEvent change it and then redraw
	 * the adapter.
	 */
	private LinkedList<CircleEntity> circleModels = new LinkedList<CircleEntity>();
	private CircleAdapter circleAdapter;
	private DisplayImageOptions displayImageOptions;
		
	private CircleHttp http = new CircleHttp();
	
	private String tag = getClass().getName();

	public PersonCircleFragment() {
	}

	private String otherUserId;
	
	public static PersonCircleFragment newInstance(String otherUserId) {
		PersonCircleFragment f = new PersonCircleFragment();
		Bundle args = new Bundle();
		args.putString("otherUserId", otherUserId);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			otherUserId = getArguments().getString("otherUserId");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built and initialized only on the first call. Later calls reuse it and are
		// detached from any old parent first, because Android refuses to add a view that already
		// has one.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_person_circle,
					null);
			mListView = (XListView) mContentView
					.findViewById(R.id.xListView);
			init();
			displayImageOptions = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnLoading(R.drawable.icon_circle_item_head)
			.showImageForEmptyUri(R.drawable.icon_circle_item_head)
			.showImageOnFail(R.drawable.icon_circle_item_head)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();
		}
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}
		return mContentView;
	}

	public void init() {
		circleAdapter = new CircleAdapter(mContext, circleModels);
		mListView.setAdapter(circleAdapter);
	
		mListView.setXListViewListener(this);
	
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		
		// Subscribes only to CircleEntity events, which are delivered to onEvent. onDestroy undoes
		// this with the same event type.
		EventBus.getDefault().register(this,
				CircleEntity.class);
		
		mListView.autoRefresh();
		
	}

	@Override
	public void onRefresh() {
		// The refresh flag blocks overlapping refreshes, and both callbacks clear it. The request
		// goes out one second later with page and timestamp reset to 0.
		if (!refresh) {
			refresh = true;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					pageNumber = 0;
					timestamp = 0;
					// This call takes the timestamp first, then page number and page size.
					http.httpPostGetOtherUserCircle(mContext, new BaseHttpResponseListenerInterface() {

						@Override
						public void onSuccess(Object object) {
							if (object instanceof CircleJson) {
								Message msg = handler.obtainMessage();
								msg.obj = object;
								msg.what = 1;
								handler.sendMessage(msg);
							}
							refresh = false;
						}

						@Override
						public void onFailure(Object object) {
							handler.sendEmptyMessage(3);
							refresh = false;
						}
					},String.valueOf(timestamp),String.valueOf(pageNumber),String.valueOf(pageSize) , Keeper.getUserId(mContext),otherUserId,tag,CircleJson.class);
				}
			}, 1000);
		}
	}

	@Override
	public void onLoadMore() {
		// Load more sends the next pageNumber (advanced by checkLoadMore) and the last reply's
		// timestamp. It posts message 2 on success and 3 on failure.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				http.httpPostGetOtherUserCircle(mContext, new BaseHttpResponseListenerInterface() {

					@Override
					public void onSuccess(Object object) {
						if (object instanceof CircleJson) {
							Message msg = handler.obtainMessage();
							msg.obj = object;
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(Object object) {
						handler.sendEmptyMessage(3);
					}
				},String.valueOf(timestamp),String.valueOf(pageNumber),String.valueOf(pageSize) , Keeper.getUserId(mContext),otherUserId,tag,CircleJson.class);
			}
		}, 1000);
	}

	/**
	 * If fewer than pageSize items arrive, there are no more pages and load more is disabled. A
	 * full page advances pageNumber so the next load asks for the following page.
	 */
	public void checkLoadMore(int size) {
		if (size < pageSize) {
			mListView.setPullLoadEnable(false);
		} else {
			pageNumber++;
			mListView.setPullLoadEnable(true);
		}
	}

	/**
	 * The handler takes what 0 = redraw, 1 = refresh (replace list), 2 = load more (append), 3 =
	 * failure. An error code other than "0" shows the server's message, and any exception is
	 * toasted and reported to analytics.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				CircleJson circleJson;
				switch (msg.what) {
				case 0:
					circleAdapter.notifyDataSetChanged();
					break;
				case 1:
					circleJson = (CircleJson) msg.obj;
					mListView.stopRefresh();
					mListView.stopLoadMore();
					if (circleJson.getErrorcode().equals("0")) {
						circleModels.clear();
						circleModels.addAll(circleJson.getData());
						timestamp = circleJson.getTimestamp();
						// After a refresh returns any circles, pull-to-refresh is disabled.
						if(circleJson.getData().size()>0){
							mListView.setPullRefreshEnable(false);
						}
						checkLoadMore(circleJson.getData().size());
						sendEmptyMessage(0);
					} else {
						ToastUtil.showTextToast(mContext,
								circleJson.getMsg());
					}
					break;
				case 2:
					mListView.stopRefresh();
					mListView.stopLoadMore();
					circleJson = (CircleJson) msg.obj;
					if (circleJson.getErrorcode().equals("0")) {
						circleModels.addAll(circleJson.getData());
						timestamp = circleJson.getTimestamp();
						checkLoadMore(circleJson.getData().size());
						sendEmptyMessage(0);
					} else {
						ToastUtil.showTextToast(mContext,
								circleJson.getMsg());
					}
					break;
				case 3:
					mListView.stopRefresh();
					mListView.stopLoadMore();
					ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showTextToast(mContext, getString(R.string.str_error));
				MobclickAgent.reportError(mContext, e);
			}
		};
	};

	/**
	 * Finds the first circle with the same id by comparing int values, not Integer identity, and
	 * copies the new theme count into it. The redraw is sent even when no circle matches.
	 */
	public void onEvent(CircleEntity entity) {
		for(CircleEntity circleEntity : circleModels){
			if(entity.getCircleId().intValue()==circleEntity.getCircleId().intValue()){
				circleEntity.setThemeNumber(entity.getThemeNumber());
				break;
			}
		}
		 handler.sendEmptyMessage(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending delayed requests and messages so nothing reaches the views after
		// destruction, then stops receiving events.
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this, CircleEntity.class);
	}
}

/*
 * Shows the favorite circles for the user id from Keeper in a pull-to-refresh list that pages
 * through replies from CircleHttp. onRefresh and onLoadMore each post a request one second later,
 * and the response listener turns each reply into a numbered message. The handler then updates
 * circleModels, stops the list's spinners and uses checkLoadMore to decide whether another page
 * may be requested. circleModels is read by the adapter and changed by the handler and by the
 * EventBus callback. onDestroy cancels tagged requests, drops queued handler work and ends the
 * event subscription.
 */
package com.la.garage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CircleJson;
import com.la.garage.http.op.CircleHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.CircleImageView;
import com.la.garage.view.TitleBar;
import com.la.garage.widget.refresh.listview.XListView;
import com.nortavik.entity.CircleEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

/**
 * 我的圈子
 */
public class CircleMyFavoriteActivity extends BaseSwipeActivity implements XListView.IXListViewListener {

	/**
	 * Every request from this screen carries this tag, so onDestroy can cancel all of them at
	 * once.
	 */
	private String tag = getClass().getName();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The two option sets differ only in their placeholder image: myDisplayImageOptions is used
	 * for circles the user owns, and favoriteDisplayImageOptions for all others.
	 */
	private DisplayImageOptions myDisplayImageOptions, favoriteDisplayImageOptions;

	private TitleBar titleBar;
	private XListView mListView;
	private MyFavoriteAdapter myFavoriteAdapter;
	/**
	 * Backs the adapter. A refresh clears and refills it, and a load-more appends to it.
	 */
	private ArrayList<CircleEntity> circleModels = new ArrayList<CircleEntity>();
	private CircleHttp http = new CircleHttp();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_my_favorite);
		setActivityPaddingTop(this);

		// 显示的图片参数
		favoriteDisplayImageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.icon_circle_item_head) // 下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_circle_item_head) // 设置图片Uri为空哦或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_circle_item_head) // 设置图片加载或解码过程中发生错误显示的图片
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true).considerExifParams(true).build();
		// Uses icon_circle_about as the placeholder while loading, for an empty URI and on
		// failure.
		myDisplayImageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.icon_circle_about).showImageForEmptyUri(R.drawable.icon_circle_about)
				.showImageOnFail(R.drawable.icon_circle_about).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
				.considerExifParams(true).build();
		// Both option sets are built before initView, so they already exist when rows are first
		// drawn.
		initView();
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_circle_my_favorite));

		mListView = (XListView) findViewById(R.id.xListView);
		myFavoriteAdapter = new MyFavoriteAdapter();
		mListView.setAdapter(myFavoriteAdapter);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		// Load-more stays off until checkLoadMore sees a full page.
		mListView.setPullLoadEnable(false);

		// Subscribes onEvent to CircleEntity events only. The matching unregister is in onDestroy.
		EventBus.getDefault().register(this, CircleEntity.class);

		mListView.autoRefresh();
	}

	@Override
	public void onDestroy() {
		// Removing all callbacks also drops request runnables still waiting out their one-second
		// delay and any result messages already queued, so nothing reaches the adapter after
		// destroy.
		BaseHttpClient.cancelRequestsByTag(tag, true);
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this, CircleEntity.class);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// A refresh restarts paging at page 0 and takes a new timestamp. onLoadMore reuses both,
		// so later pages are asked for against the timestamp of the refresh that started them.
		pageNumber = 0;
		timestamp = new Date().getTime();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				http.httpPostGetMyFavoriteCircle(mContext, new BaseHttpResponseListenerInterface() {
					@Override
					public void onSuccess(Object obj) {
						if (obj instanceof CircleJson) {
							CircleJson json = (CircleJson) obj;
							// Errorcode "0" means success and posts message 1, which replaces the
							// list; any other code posts message 2. A reply that is not a
							// CircleJson posts no message.
							if (json.getErrorcode().equals("0")) {
								Message msg = handler.obtainMessage();
								msg.obj = json;
								msg.what = 1;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					}

					@Override
					public void onFailure(Object obj) {
						// A transport or server failure posts message 5, the same as for
						// load-more.
						handler.sendEmptyMessage(5);
					}
				}, String.valueOf(timestamp), String.valueOf(pageNumber), String.valueOf(pageSize), Keeper.getUserId(mContext),
						tag, CircleJson.class);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Sends the current pageNumber, which checkLoadMore already advanced after the previous
		// full page. Success posts message 3, which appends; a non-zero errorcode posts message 4.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				http.httpPostGetMyFavoriteCircle(mContext, new BaseHttpResponseListenerInterface() {
					@Override
					public void onSuccess(Object obj) {
						if (obj instanceof CircleJson) {
							CircleJson json = (CircleJson) obj;
							if (json.getErrorcode().equals("0")) {
								Message msg = handler.obtainMessage();
								msg.obj = json;
								msg.what = 3;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(4);
							}
						}
					}

					@Override
					public void onFailure(Object obj) {
						handler.sendEmptyMessage(5);
					}
				}, String.valueOf(timestamp), String.valueOf(pageNumber), String.valueOf(pageSize), Keeper.getUserId(mContext),
						tag, CircleJson.class);
			}
		}, 1000);
	}

	/**
	 * 检查是否要加载更多数据
	 */
	public void checkLoadMore(int size) {
		// Example with pageSize 10: a refresh returning 10 rows moves pageNumber from 0 to 1 and
		// turns load-more on. A following page of 4 rows turns it off and leaves pageNumber at 1.
		// A reply of exactly pageSize rows always allows one more request; if that request returns
		// 0 rows, load-more is turned off.
		if (size < pageSize) {
			mListView.setPullLoadEnable(false);
		} else {
			pageNumber++;
			mListView.setPullLoadEnable(true);
		}
	}

	/**
	 * 我的收藏
	 */
	public class MyFavoriteAdapter extends BaseAdapter {

		/**
		 * This is a field, not a local, and each getView call reassigns it before use.
		 */
		Holder holder = null;

		@Override
		public int getCount() {
			return circleModels == null ? 0 : circleModels.size();
		}

		@Override
		public Object getItem(int position) {
			return circleModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Final so the click listener below opens the circle at this position.
			final CircleEntity model = circleModels.get(position);

			// A row is inflated only when no recycled view is given. Its Holder is stored in the
			// view's tag, so recycled rows skip the findViewById calls.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_my_favorite, null);
				holder.tv_circle_title = (TextView) convertView.findViewById(R.id.tv_circle_title);
				holder.tv_circle_explain = (TextView) convertView.findViewById(R.id.tv_circle_explain);

				holder.ll_item_bg = (LinearLayout) convertView.findViewById(R.id.ll_item_bg);

				holder.iv_circle_img = (CircleImageView) convertView.findViewById(R.id.iv_circle_img);

				holder.view_line = (View) convertView.findViewById(R.id.view_line);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Stays empty when the circle has no image path, and the loader then shows the
			// empty-URI placeholder of the chosen options.
			String path = "";

			if (model.getCirclePath() != null && model.getCirclePath().length() > 0) {
				path = Keeper.getBigImagePath(String.valueOf(model.getUserId()), "7", model.getCirclePath());
			}

			// Both branches set all three colors because a recycled row keeps the colors of
			// whatever circle it showed last.
			if (String.valueOf(model.getUserId()).equals(userId)) {
				holder.ll_item_bg.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
				holder.tv_circle_title.setTextColor(getResources().getColor(R.color.white));
				holder.view_line.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
				imageLoader.displayImage(path, holder.iv_circle_img, myDisplayImageOptions);

			} else {
				holder.ll_item_bg.setBackgroundColor(getResources().getColor(R.color.transparent));
				holder.tv_circle_title.setTextColor(getResources().getColor(R.color.black));
				holder.view_line.setBackgroundColor(getResources().getColor(R.color.line_bg_color));
				imageLoader.displayImage(path, holder.iv_circle_img, favoriteDisplayImageOptions);

			}

			holder.tv_circle_title.setText(model.getCircleTitle());
			// The theme count shown here is the value onEvent keeps in step with other screens.
			holder.tv_circle_explain.setText(String.format(mContext.getResources().getString(R.string.str_circle_has_publish_many_content), String.valueOf(model.getThemeNumber())));

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CircleThemeActivity.class);
					Bundle b = new Bundle();
					// The entity is passed serialized under "circleEntity". The cast below
					// requires mContext to be an Activity.
					b.putSerializable("circleEntity", model);
					intent.putExtras(b);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
				}
			});
			return convertView;
		}

		public class Holder {
			public TextView tv_circle_title, tv_circle_explain;
			public CircleImageView iv_circle_img;
			public View view_line;
			public LinearLayout ll_item_bg;
		}
	}

	// ===========================================================
	// Handler
	// ===========================================================
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 only notifies the adapter; the data cases send it after changing
			// circleModels.
			switch (msg.what) {

				case 0: // 更新数据
					myFavoriteAdapter.notifyDataSetChanged();
					break;
				case 1: // 收藏圈子成功(刷新)
					CircleJson json = (CircleJson) msg.obj;
					// Every result case stops both spinners, since one handler serves both refresh
					// and load-more replies.
					mListView.stopRefresh();
					mListView.stopLoadMore();
					circleModels.clear();
					circleModels.addAll(json.getData());
					// Paging is decided by the size of this reply, not by the size of the whole
					// list.
					checkLoadMore(json.getData().size());
					sendEmptyMessage(0);
					break;
				case 2: // 获取数据失败(刷新)
					mListView.stopLoadMore();
					mListView.stopRefresh();
					ToastUtil.showTextToast(mContext, getString(R.string.str_get_data_error));
					break;
				case 3: // 收藏圈子成功(加载)
					mListView.stopRefresh();
					mListView.stopLoadMore();
					CircleJson jsonLoad = (CircleJson) msg.obj;
					// Appends to the list instead of clearing it.
					circleModels.addAll(jsonLoad.getData());
					checkLoadMore(jsonLoad.getData().size());
					sendEmptyMessage(0);
					break;
				case 4: // 获取数据失败(加载)
					mListView.stopLoadMore();
					mListView.stopRefresh();
					ToastUtil.showTextToast(mContext, getString(R.string.str_get_data_error));
					break;
				// Reached from the onFailure path of either request.
				case 5: // 服务异常
					mListView.stopRefresh();
					mListView.stopLoadMore();
					ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
					break;
			}
		}
	};

	// ===========================================================
	// EventBus
	// ===========================================================

	/**
	 * 同步列表中对应圈子的主题数量并刷新界面
	 */
	public void onEvent(CircleEntity entity) {
		// Only the first circle with a matching id gets the new theme count. If none matches, the
		// list is unchanged but the adapter is still notified.
		for (CircleEntity circleEntity : circleModels) {
			if (entity.getCircleId().intValue() == circleEntity.getCircleId().intValue()) {
				circleEntity.setThemeNumber(entity.getThemeNumber());
				break;
			}
		}

		handler.sendEmptyMessage(0);
	}
}

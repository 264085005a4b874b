/*
 * Searches circles for the text in edit_search and lists the results, paging through load-more
 * only because pull-to-refresh is off. A search click checks the text, calls hideInputMethod and
 * then reload. reload empties the list and asks for page 0 through onLoadMore. onLoadMore posts
 * the request one second later, and the handler appends the results and uses checkLoadMore to
 * decide whether more may be loaded. circleModels is given to CircleAdapter and is changed in
 * place by the handler and by CircleEntity events.
 */
package com.la.garage.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.adapter.CircleAdapter;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CircleJson;
import com.la.garage.http.op.CircleHttp;
import com.la.garage.util.ToastUtil;
import com.la.garage.widget.refresh.listview.XListView;
import com.nortavik.entity.CircleEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

/**
 * 搜索圈子
 */
public class CircleSearchActivity extends BaseSwipeActivity implements View.OnClickListener, XListView.IXListViewListener {

	private String tag = getClass().getName();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayImageOptions;

	private XListView mListView;
	private CircleAdapter circleAdapter;
	/**
	 * The handler changes this list and then notifies circleAdapter.
	 */
	private LinkedList<CircleEntity> circleModels = new LinkedList<CircleEntity>();
	private CircleHttp http = new CircleHttp();

	private TextView tv_left, btn_search;
	private TextView config_hidden;
	private EditText edit_search;

	private String content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_search);
		setActivityPaddingTop(this);
		initView();

		displayImageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true).considerExifParams(true).build();
	}

	public void initView() {
		config_hidden = (TextView) findViewById(R.id.config_hidden);
		edit_search = (EditText) findViewById(R.id.edit_search);
		tv_left = (TextView) findViewById(R.id.tv_left);
		btn_search = (TextView) findViewById(R.id.btn_search);
		mListView = (XListView) findViewById(R.id.xListView);

		tv_left.setOnClickListener(this);
		btn_search.setOnClickListener(this);

		circleAdapter = new CircleAdapter(mContext, circleModels);
		mListView.setAdapter(circleAdapter);
		mListView.setXListViewListener(this);
		// Both gestures start off, and checkLoadMore turns load-more on after a full page.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);

		// The matching unregister is in onDestroy.
		EventBus.getDefault().register(this, CircleEntity.class);
	}

	/**
	 * 初始加载数据
	 */
	public void reload() {
		hideReLoadView();
		showLoadView();
		// A new search resets to page 0 and drops old results, so replies are not appended to an
		// earlier search.
		pageNumber = 0;
		circleModels.clear();
		// Notifies right after clearing so the list shows empty while the first page loads.
		circleAdapter.notifyDataSetChanged();
		onLoadMore();
	}

	/**
	 * Left empty because pull-to-refresh is disabled in initView.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The box is read again on every call, so a load-more sends whatever text is in it at that
		// moment.
		content = edit_search.getText().toString().trim();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				http.httpPostGetSearchCircle(mContext, new BaseHttpResponseListenerInterface() {
					@Override
					public void onSuccess(Object obj) {
						if (obj instanceof CircleJson) {
							CircleJson json = (CircleJson) obj;
							// Only errorcode "0" posts message 3. Any other code reports a data error
							// through message 4.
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
						// A transport failure shows the same data-error toast as a non-zero
						// errorcode.
						handler.sendEmptyMessage(4);
					}
				}, String.valueOf(timestamp), String.valueOf(pageNumber), String.valueOf(pageSize), String.valueOf(userId),
						content, tag, CircleJson.class);
			}
		}, 1000);
	}

	/**
	 * 检查是否要加载更多数据
	 */
	public void checkLoadMore(int size) {
		// A reply shorter than pageSize ends paging. A full page advances pageNumber and offers
		// load-more.
		if (size < pageSize) {
			mListView.setPullLoadEnable(false);
		} else {
			pageNumber++;
			mListView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_search: // 搜索
				// Empty or whitespace-only text shows a toast and sends no request.
				if (edit_search.getText().toString().trim().length() < 1) {
					ToastUtil.showTextToast(mContext, getString(R.string.str_search_is_empty));
				} else {
					hideInputMethod();
					reload();
				}
				break;
			case R.id.tv_left: // 返回
				finish();
				finishAnim();
				break;
		}
	}

	// ===========================================================
	// 通过Handler处理页面数据
	// ===========================================================
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0: // 刷新数据
					circleAdapter.notifyDataSetChanged();
					break;
				case 3: // 加载列表数据成功
					// Pairs with showLoadView in reload; both result cases hide it.
					hideLoadView();
					mListView.stopRefresh();
					mListView.stopLoadMore();
					CircleJson json = (CircleJson) msg.obj;
					// For page 0 the list was already cleared by reload, so the first page starts
					// a fresh result set.
					circleModels.addAll(json.getData());
					circleAdapter.notifyDataSetChanged();
					checkLoadMore(json.getData().size());
					sendEmptyMessage(0);
					break;
				case 4: // 获取列表数据失败
					hideLoadView();
					mListView.stopLoadMore();
					mListView.stopRefresh();
					ToastUtil.showTextToast(mContext, getString(R.string.str_get_data_error));
					break;
				case 5: // 对应位置的圈子主题数量加一
					// arg1 is an index into circleModels and must be in range, or get throws.
					// Example: a themeNumber of 4 at index 2 becomes 5.
					int pos = msg.arg1;
					int number = circleModels.get(pos).getThemeNumber();
					number += 1;
					circleModels.get(pos).setThemeNumber(number);
					sendEmptyMessage(0);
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
		// 只更新已在列表中的圈子，不重新请求数据
		for (CircleEntity circleEntity : circleModels) {
			// Only the first circle with a matching id is updated.
			if (entity.getCircleId().intValue() == circleEntity.getCircleId().intValue()) {
				circleEntity.setThemeNumber(entity.getThemeNumber());
				break;
			}
		}

		handler.sendEmptyMessage(0);
	}

	@Override
	public void onDestroy() {
		BaseHttpClient.cancelRequestsByTag(tag, true);
		// Drops request runnables that are still delayed and result messages that are already
		// queued, so none run after destroy.
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this, CircleEntity.class);
		super.onDestroy();
	}
}

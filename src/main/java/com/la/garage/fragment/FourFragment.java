/*
 * Shows a searchable, filterable grid of accessory listings under a zooming header, with a paged
 * row of category views built from Keeper.listAccessoryModel. Search text, the three filter popups
 * and the brand picker each store a query field and call search(), which resets paging and bumps
 * searchCount. onLoadMore posts a delayed request through AccessoryHttp using those fields plus
 * the inherited pageNumber, pageSize and timestamp. Replies come back as handler messages (3 data,
 * 4 error code, 5 failure), which update listMessageInfoVo and refresh the grid adapter.
 * checkLoadMore turns paging on when a reply fills a whole page.
 */
package com.la.garage.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.la.garage.R;
import com.la.garage.activity.AccessoryAddActivity;
import com.la.garage.activity.AccessoryDetailActivity;
import com.la.garage.activity.SearchCarBrandActivity;
import com.la.garage.base.BaseFragMent;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.ImagePathEntity;
import com.la.garage.http.json.MessageInfoVoJson;
import com.la.garage.http.op.AccessoryHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.AccessoryModelType;
import com.la.garage.model.ClassifyModel;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.AccessoryImageView;
import com.la.garage.view.AccessoryPopupWindow;
import com.la.garage.view.AccessoryView;
import com.la.garage.widget.pulltozoomview.PullToZoomScrollViewEx;
import com.la.garage.widget.refresh.listview.XScrollView;
import com.nortavik.api.vo.BrandModelVo;
import com.nortavik.api.vo.BrandVo;
import com.nortavik.api.vo.MessageInfoVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class FourFragment extends BaseFragMent implements View.OnClickListener,
		AccessoryPopupWindow.PopupWindowListener, XScrollView.IXScrollViewListener {

	/**
	 * Type codes given to each AccessoryPopupWindow; onClickItemListener compares the returned
	 * type against them to tell which of the three popups reported a pick.
	 */
	private String all_type = "001";
	private String classify_type = "002";
	private String sort_type = "003";
	/**
	 * Last classify id picked in each popup, handed to the next popup of that kind as its current
	 * selection; all three start at "0".
	 */
	private String all_select = "0";
	private String classify_select = "0";
	private String sort_select = "0";
	/**
	 * A single AccessoryHttp instance is reused for every search and page request.
	 */
	private AccessoryHttp http = new AccessoryHttp();
	private int searchCount;// 每次新搜索加1，旧搜索的结果丢弃
	private AccessoryPopupWindow accessoryPopupWindow;

	private ViewPager viewPager;
	private LinearLayout ll_dots;
	private LinearLayout ll_classify_select;
	private LinearLayout ll_all;
	private LinearLayout ll_classify;
	private LinearLayout ll_sort;
	private TextView btn_all;
	private TextView btn_classify;
	private TextView btn_sort;
	private ImageView iv_all;
	private ImageView iv_classify;
	private ImageView iv_sort;
	private TextView btn_search;
	private TextView tv_select_brand;
	private EditText edit_search;

	private XScrollView xScrollView;
	private GridView gridview;
	private View mContentView;
	/**
	 * Search text sent with every request; it is assigned whenever the search button is pressed,
	 * even when the box is empty.
	 */
	String content;

	/**
	 * Filter values sent with each request; they stay null until a popup pick or the brand picker
	 * sets them, and a popup id of "0" is stored as an empty string.
	 */
	String assayId;
	String brandId;
	String brandModelId;
	String typesId;
	String address;
	String orderBy;

	private PullToZoomScrollViewEx scrollView;
	MyGridViewAdapter myGridViewAdapter;
	private DisplayImageOptions displayImageOptions;

	/**
	 * Request tag passed with each search call so onDestroy can cancel this fragment's outstanding
	 * requests by tag.
	 */
	private String tag = getClass().getName();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private List<View> views = new LinkedList<View>();

	/**
	 * One dot per pager page, in the same order as views, so a page index selects its dot
	 * directly.
	 */
	ArrayList<ImageView> indicatorList = new ArrayList<ImageView>();
	/**
	 * Holds a reference to the shared list in Keeper as it stands when the fragment is
	 * constructed; setViewPagerData splits it into pages.
	 */
	ArrayList<AccessoryModelType> listModelType = Keeper.listAccessoryModel;
	/**
	 * Rows backing the grid; the handler clears it on a first-page reply and appends on later
	 * pages.
	 */
	ArrayList<MessageInfoVo> listMessageInfoVo = new ArrayList<MessageInfoVo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached, so setup and the first request run once per fragment
		// instance, not on each onCreateView.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_four, container,
					false);
			scrollView = (PullToZoomScrollViewEx) mContentView
					.findViewById(R.id.scroll_view);

			displayImageOptions = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.cacheOnDisc(true).considerExifParams(true).build();

			loadViewForCode(mContentView);

			init();
		}

		// A reused view may still be attached to the container from an earlier onCreateView, and
		// adding a view that already has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}

		return mContentView;

	}

	public void init() {
		// 设置Header的大小，按照实际情况，这样伸展开的时候不会感到突兀
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// Header height is 9/16 of the screen width; for a 1080 px wide screen, 1080 / 16.0 * 9 =
		// 607.5, truncated to 607.
		int mScreenWidth = displayMetrics.widthPixels;
		LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
				mScreenWidth, (int) (mScreenWidth / 16.0F * 9));

		scrollView.setHeaderLayoutParams(headerLayoutParams);

		TextView config_hidden = (TextView) mContentView
				.findViewById(R.id.config_hidden);
		config_hidden.requestFocus();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels this fragment's HTTP calls and drops the delayed request runnable and any queued
		// reply messages, so no callback reaches the views after destroy.
		BaseHttpClient.cancelRequestsByTag(tag, true);
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Inflates the header, zoom and content parts, wires their click listeners, builds the
	 * category pager and starts the first request before handing all three parts to the zoom
	 * scroll view.
	 */
	private void loadViewForCode(View view) {
		View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.main_accessory_profile_head_view, null, false);
		View zoomView = LayoutInflater.from(getActivity()).inflate(
				R.layout.main_accessory_profile_zoom_view, null, false);
		ImageView zoomImage = (ImageView) zoomView.findViewById(R.id.iv_zoom);
		view.findViewById(R.id.btn_add_accessory).setOnClickListener(this);

		headView.findViewById(R.id.ll_select_brand).setOnClickListener(this);
		tv_select_brand = (TextView) headView.findViewById(R.id.tv_select_brand);

		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.main_accessory_profile_content_view, null, false);

		edit_search = (EditText) contentView.findViewById(R.id.edit_search);
		btn_search = (TextView) contentView.findViewById(R.id.btn_search);

		viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
		ll_dots = (LinearLayout) contentView.findViewById(R.id.ll_dots);
		ll_classify_select = (LinearLayout) contentView
				.findViewById(R.id.ll_classify_select);
		ll_all = (LinearLayout) contentView.findViewById(R.id.ll_all);
		ll_classify = (LinearLayout) contentView.findViewById(R.id.ll_classify);
		ll_sort = (LinearLayout) contentView.findViewById(R.id.ll_sort);

		btn_all = (TextView) contentView.findViewById(R.id.btn_all);
		btn_classify = (TextView) contentView.findViewById(R.id.btn_classify);
		btn_sort = (TextView) contentView.findViewById(R.id.btn_sort);
		iv_all = (ImageView) contentView.findViewById(R.id.iv_all);
		iv_classify = (ImageView) contentView.findViewById(R.id.iv_classify);
		iv_sort = (ImageView) contentView.findViewById(R.id.iv_sort);

		xScrollView = (XScrollView) contentView.findViewById(R.id.pull_scoll_view);

		ll_all.setOnClickListener(this);
		ll_classify.setOnClickListener(this);
		ll_sort.setOnClickListener(this);
		btn_search.setOnClickListener(this);

		// Pull refresh, load-more and auto-load all start off; checkLoadMore turns load-more on
		// once a reply fills a page.
		xScrollView.setPullRefreshEnable(false);
		xScrollView.setPullLoadEnable(false);
		xScrollView.setAutoLoadEnable(false);
		xScrollView.setIXScrollViewListener(this);

		View contentGridView = LayoutInflater.from(getActivity()).inflate(
				R.layout.main_accessory_profile_grid_view, null, false);
		gridview = (GridView) contentGridView.findViewById(R.id.gridview);
		myGridViewAdapter = new MyGridViewAdapter();
		gridview.setAdapter(myGridViewAdapter);

		// The grid is placed inside the load-more scroll view rather than given to the outer
		// scroll view directly.
		xScrollView.setView(contentGridView);

		// Focus is given to the scroll container and taken from the grid.
		xScrollView.setFocusable(true);
		xScrollView.setFocusableInTouchMode(true);
		gridview.setFocusable(false);
		gridview.setFocusableInTouchMode(false);

		setViewPagerData();
		// First request, sent with the filter fields still null and the inherited paging values.
		onLoadMore();

		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		scrollView.loadMoreXScrollView(xScrollView);
	}

	/**
	 * Splits the category list into pages of eight; for 19 entries, page = 2 and rem = 3, giving
	 * pages holding items 0–7, 8–15 and 16–18.
	 */
	public void setViewPagerData() {
		// 每页 8 个分类，余下的放在最后一页
		int page = listModelType.size() / 8;
		int rem = listModelType.size() % 8;
		ArrayList<AccessoryModelType> list;
		for (int i = 0; i < page; i++) {
			list = new ArrayList<AccessoryModelType>();
			// The loop has no condition and stops after adding j = 7, since (7 + 1) % 8 == 0, so
			// each full page gets exactly eight entries.
			for (int j = 0;; j++) {
				list.add(listModelType.get(i * 8 + j));
				if ((j + 1) % 8 == 0)
					break;
			}
			views.add(new AccessoryView(mContext, list));
		}
		if (rem != 0) {
			list = new ArrayList<AccessoryModelType>();
			for (int i = 0; i < rem; i++) {
				list.add(listModelType.get(page * 8 + i));
			}
			views.add(new AccessoryView(mContext, list));
		}
		viewPager.setAdapter(new ViewPagerAdapter());

		// Dots are built from views, so they must be added after all pages exist.
		addIndicator();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setImageBackground(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 增加引导点
	 */
	private void addIndicator() {
		// Adds 4 dp of horizontal space on each side of every dot.
		int padding = dip2px(mContext, 4);
		for (int i = 0; i < views.size(); i++) {
			ImageView iv_indicator = new ImageView(mContext);
			iv_indicator.setImageResource(R.drawable.icon_dot_default);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			iv_indicator.setLayoutParams(params);
			iv_indicator.setPadding(padding, 0, padding, 0);
			indicatorList.add(iv_indicator);
			ll_dots.addView(iv_indicator);
		}
		// Highlights the first dot to match the pager's starting page.
		setPointLight(0);
	}

	/**
	 * 设置图片的前后切换
	 */
	private void setImageBackground(int selectItems) {
		// Marks only the dot at the given page index as selected and resets all the others.
		for (int i = 0; i < indicatorList.size(); i++) {
			if (i == selectItems) {
				indicatorList.get(i).setImageResource(
						R.drawable.icon_dot_select);
			} else {
				indicatorList.get(i).setImageResource(
						R.drawable.icon_dot_default);
			}
		}
	}

	/**
	 * Serves the prebuilt page views from views; instantiateItem returns the view itself, so
	 * isViewFromObject can compare by identity.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			if (view != null) {
				container.addView(view);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Guards against a position beyond the current page list before removing that page's
			// view.
			if (position <= views.size() - 1) {
				View view = views.get(position);
				if (view != null) {
					container.removeView(views.get(position));
				}
			}
		}
	}

	/**
	 * With a single dot it is simply lit; otherwise every dot is reset and only the one at
	 * selectItems is lit.
	 */
	private void setPointLight(int selectItems) {
		if (indicatorList.size() < 2) {
			indicatorList.get(0).setImageResource(R.drawable.icon_dot_select);
		} else {
			for (ImageView iv : indicatorList) {
				iv.setImageResource(R.drawable.icon_dot_default);
			}

			ImageView iv_indicator = indicatorList.get(selectItems);
			iv_indicator.setImageResource(R.drawable.icon_dot_select);
		}
	}

	/**
	 * Converts dp to pixels, truncating; 4 dp at density 1.5 gives 6 px, and at density 2.75 gives
	 * 11 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale);
	}

	/**
	 * Zeroing pageNumber makes the handler clear the old rows on the next reply, and incrementing
	 * searchCount makes replies to earlier requests get ignored.
	 */
	public void search() {
		pageNumber = 0;
		timestamp = new Date().getTime();
		searchCount++;
		onLoadMore();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_search:
			content = edit_search.getText().toString();
			// An empty box shows a hint toast and skips the search, but content has already been
			// set to the empty string for later searches.
			if (content.length() < 1) {
				ToastUtil.showTextToast(mContext,
						getString(R.string.str_news_search_hint_text));
			} else {
				search();
			}

			break;
		case R.id.ll_all:
			// Each tap builds a new popup with its type code, its last selection and the matching
			// shared classify list from Keeper.
			accessoryPopupWindow = new AccessoryPopupWindow(FourFragment.this,
					all_type, all_select, Keeper.listFirstClassifyModel);
			accessoryPopupWindow.showPopupWindow(mContext, ll_classify);
			break;
		case R.id.ll_classify:
			accessoryPopupWindow = new AccessoryPopupWindow(FourFragment.this,
					classify_type, classify_select, Keeper.listSecondClassifyModel);
			accessoryPopupWindow.showPopupWindow(mContext, ll_classify);
			break;
		case R.id.ll_sort:
			accessoryPopupWindow = new AccessoryPopupWindow(FourFragment.this,
					sort_type, sort_select, Keeper.listThreeClassifyModel);
			accessoryPopupWindow.showPopupWindow(mContext, ll_classify);
			break;
		case R.id.ll_select_brand:
			intent = new Intent(mContext, SearchCarBrandActivity.class);
			// Both the brand picker and the add screen use request code 1, which onActivityResult
			// handles as a brand choice.
			startActivityForResult(intent, 1);
			startActivityAnimation(getActivity());
			break;
		case R.id.btn_add_accessory:
			intent = new Intent(mContext, AccessoryAddActivity.class);
			startActivityForResult(intent, 1);
			startActivityAnimation(getActivity());
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A brand result must carry both the brand and model extras; their ids become filter
		// values, the label shows "brand/model", and a new search runs.
		case 1:// 选择品牌返回
			if (resultCode == getActivity().RESULT_OK) {
				BrandVo brandVo = (BrandVo) data
						.getSerializableExtra("brandVo");
				BrandModelVo brandModelVo = (BrandModelVo) data
						.getSerializableExtra("brandModelVo");
				brandModelId = String.valueOf(brandModelVo.getId());
				brandId = String.valueOf(brandVo.getId());
				tv_select_brand.setText(brandVo.getName() + "/"
						+ brandModelVo.getName());

				search();
			}
			break;
		// The detail screen can return the row position; that row is removed locally and the grid
		// refreshed, with no new request, while the default -1 is ignored.
		case 2:
			if (resultCode == getActivity().RESULT_OK) {
				int pos = data.getIntExtra("pos", -1);
				if (pos > -1) {
					listMessageInfoVo.remove(pos);
					myGridViewAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClickItemListener(ClassifyModel classifyModel, String type) {
		// Each branch stores the pick, updates its label and searches only when the id differs
		// from the current filter. Starting from null, picking "0" stores "" and searches; picking
		// "0" again still searches, since "0" never equals "".
		if (type.equals(all_type)) {// 全部
			all_select = classifyModel.getClassifyTypeId();
			btn_all.setText(classifyModel.getClassifyName());
			if (!classifyModel.getClassifyTypeId().equals(assayId)) {
				if (classifyModel.getClassifyTypeId().equals("0")) {
					assayId = "";
				} else {
					assayId = classifyModel.getClassifyTypeId();
				}

				search();
			}
		} else if (type.equals(classify_type)) {
			classify_select = classifyModel.getClassifyTypeId();
			btn_classify.setText(classifyModel.getClassifyName());

			if (!classifyModel.getClassifyTypeId().equals(typesId)) {

				if (classifyModel.getClassifyTypeId().equals("0")) {
					typesId = "";
				} else {
					typesId = classifyModel.getClassifyTypeId();
				}

				search();
			}

		} else if (type.equals(sort_type)) {
			sort_select = classifyModel.getClassifyTypeId();
			btn_sort.setText(classifyModel.getClassifyName());
			if (!classifyModel.getClassifyTypeId().equals(orderBy)) {
				if (classifyModel.getClassifyTypeId().equals("0")) {
					orderBy = "";
				} else {
					orderBy = classifyModel.getClassifyTypeId();
				}
				search();
			}
		}
	}

	/**
	 * Left empty; pull refresh is turned off in loadViewForCode.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {

		// The request is posted with a one-second delay on the handler; onDestroy removes any
		// pending post along with queued messages. A reply to a search that a later search
		// replaced is dropped.
		final int count = searchCount;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// All query values are sent as strings; null filters go through unchanged, while
				// the page number, size, timestamp and user id are converted with String.valueOf.
				http.httpPostSearchAccessory(mContext,
						new BaseHttpResponseListenerInterface() {

							@Override
							public void onSuccess(Object obj) {
								if (count != searchCount) {
									return;
								}
								// Replies of any other type are ignored, so the loading state is
								// not stopped for them.
								if (obj instanceof MessageInfoVoJson) {
									MessageInfoVoJson messageInfoVoJson = (MessageInfoVoJson) obj;
									// An error code of "0" sends the parsed reply as message 3;
									// any other code sends message 4.
									if (messageInfoVoJson.getErrorcode()
											.equals("0")) {
										Message msg = handler.obtainMessage();
										msg.obj = messageInfoVoJson;
										msg.what = 3;
										handler.sendMessage(msg);
									} else {
										handler.sendEmptyMessage(4);
									}
								}

							}

							@Override
							public void onFailure(Object obj) {
								if (count != searchCount) {
									return;
								}
								handler.sendEmptyMessage(5);
							}
						}, assayId, brandId, brandModelId, typesId, address,
						orderBy, content, String.valueOf(pageNumber),
						String.valueOf(pageSize), String.valueOf(timestamp),
						String.valueOf(Keeper.getUserId(mContext)), tag,
						MessageInfoVoJson.class);
			}
		}, 1 * 1000);

	}

	/**
	 * A full page suggests more data, so pageNumber advances for the next onLoadMore; with
	 * pageSize 10, a 10-row reply moves page 0 to 1 and enables load-more, while a 7-row reply
	 * disables it.
	 */
	public void checkLoadMore(int size) {
		if (size < pageSize) {
			xScrollView.setPullLoadEnable(false);
		} else {
			pageNumber++;
			xScrollView.setPullLoadEnable(true);
		}
	}

	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * constructs the fragment; this is where view and list updates from HTTP callbacks take
	 * effect.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				myGridViewAdapter.notifyDataSetChanged();
				break;
			case 2:
			case 4:
				xScrollView.stopLoadMore();
				xScrollView.stopRefresh();
				// Only a failed first page clears the rows; an error while paging keeps the rows
				// already shown.
				if (pageNumber == 0) {
					listMessageInfoVo.clear();
					sendEmptyMessage(0);
				}
				break;
			case 3:
				xScrollView.stopLoadMore();
				xScrollView.stopRefresh();
				MessageInfoVoJson messageInfoVoJson = (MessageInfoVoJson) msg.obj;
				// pageNumber is still 0 here for a first-page reply, because checkLoadMore runs
				// after the rows are merged.
				if (pageNumber == 0) {
					listMessageInfoVo.clear();
				}
				if (messageInfoVoJson.getData() != null
						&& messageInfoVoJson.getData().size() > 0) {
					listMessageInfoVo.addAll(messageInfoVoJson.getData());
				}
				// A null data list counts as zero rows, which turns load-more off.
				checkLoadMore(messageInfoVoJson.getData() == null ? 0
						: messageInfoVoJson.getData().size());
				sendEmptyMessage(0);
				break;
			case 5:
				xScrollView.stopLoadMore();
				xScrollView.stopRefresh();
				ToastUtil.showTextToast(mContext,
						getString(R.string.str_server_error));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Binds each listing to a grid cell, parsing the JSON image list stored in its path field to
	 * find the image to show.
	 */
	public class MyGridViewAdapter extends BaseAdapter {

		Gson gson = new Gson();
		/**
		 * The anonymous TypeToken subclass keeps the generic type ArrayList<ImagePathEntity> so
		 * Gson can build a typed list.
		 */
		Type listType = new TypeToken<ArrayList<ImagePathEntity>>() {
		}.getType();
		DisplayImageOptions gridViewDisplayImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageForEmptyUri(R.drawable.icon_zx_default_375x375)
				.showImageOnFail(R.drawable.icon_zx_default_375x375)
				.cacheOnDisc(true).considerExifParams(true).build();

		@Override
		public int getCount() {
			return listMessageInfoVo == null ? 0 : listMessageInfoVo.size();
		}

		@Override
		public Object getItem(int position) {
			return listMessageInfoVo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int posititon, View contentView,
				ViewGroup parent) {
			Holder holder = null;
			final MessageInfoVo model = listMessageInfoVo.get(posititon);
			// A recycled cell already holds its child views in the Holder stored as its tag; only
			// new cells are inflated and looked up.
			if (contentView == null) {
				contentView = LayoutInflater.from(mContext).inflate(
						R.layout.item_accessory_gridview, null);
				holder = new Holder();
				holder.iv_accessory_path = (AccessoryImageView) contentView
						.findViewById(R.id.iv_accessory_path);

				holder.tv_accessory_title = (TextView) contentView
						.findViewById(R.id.tv_accessory_title);
				holder.tv_accessory_publish_time = (TextView) contentView
						.findViewById(R.id.tv_accessory_publish_time);
				holder.tv_accessory_price = (TextView) contentView
						.findViewById(R.id.tv_accessory_price);
				holder.tv_accessory_type = (TextView) contentView
						.findViewById(R.id.tv_accessory_type);

				contentView.setTag(holder);
			} else {
				holder = (Holder) contentView.getTag();
			}

			// Only the first image in the parsed list is shown; a missing path or an empty list
			// falls back to the default drawable.
			if (model.getPath() != null && model.getPath().length() > 0) {
				ArrayList<ImagePathEntity> listPathEntity = gson.fromJson(
						model.getPath(), listType);
				if (listPathEntity != null && listPathEntity.size() > 0) {
					String path = Keeper.getAccoryImagePath(
							String.valueOf(model.getUserId()), "2", listPathEntity.get(0).getPath(), model.getId());
					Log.d("lzf", "--------path-----=" + path);
					imageLoader.displayImage(path, holder.iv_accessory_path,
							gridViewDisplayImageOptions);
				} else {
					holder.iv_accessory_path
							.setImageResource(R.drawable.icon_zx_default_375x375);
				}
			} else {
				holder.iv_accessory_path
						.setImageResource(R.drawable.icon_zx_default_375x375);
			}

			holder.tv_accessory_title.setText(model.getTitle());
			holder.tv_accessory_publish_time.setText(DateTimeUtil.getTimeText(
					mContext, model.getUpdateTime()));
			holder.tv_accessory_price.setText(model.getPrice());
			// Assay id 1 shows the new label and 2 the used label; any other value, or null, hides
			// it, so a recycled cell never keeps an old label.
			if (model.getAssayId() != null) {
				if ((model.getAssayId()) == 1) {
					holder.tv_accessory_type.setVisibility(View.VISIBLE);
					holder.tv_accessory_type.setText(getString(R.string.str_new));
					holder.tv_accessory_type.setBackgroundColor(getResources()
							.getColor(R.color.newest_bg));
				} else if ((model.getAssayId()) == 2) {
					holder.tv_accessory_type.setVisibility(View.VISIBLE);
					holder.tv_accessory_type.setText(getString(R.string.str_used));
					holder.tv_accessory_type.setBackgroundColor(getResources()
							.getColor(R.color.usered_bg));
				} else {
					holder.tv_accessory_type.setVisibility(View.GONE);
				}
			} else {
				holder.tv_accessory_type.setVisibility(View.GONE);
			}

			// The listener is replaced on every bind so a recycled cell opens its current row, and
			// the position is sent so a result with code 2 can remove that row.
			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							AccessoryDetailActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("messageInfoVo", model);
					intent.putExtra("pos", posititon);
					intent.putExtras(b);
					startActivityForResult(intent, 2);
					startActivityAnimation(getActivity());
				}
			});

			return contentView;
		}

		/**
		 * Caches the child views of one grid cell so repeated binds skip findViewById.
		 */
		public class Holder {
			public AccessoryImageView iv_accessory_path;
			public TextView tv_accessory_title;
			public TextView tv_accessory_publish_time;
			public TextView tv_accessory_price;
			public TextView tv_accessory_type;
		}
	}

}

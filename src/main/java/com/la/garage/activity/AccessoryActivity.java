/*
 * Shows spare-parts listings for one vehicle model, with a swipeable grid of part categories on
 * top and a paged grid of search results below. onCreate builds the views, pages the category list
 * and starts a search. Each change to the search box, filter popups or brand picker calls
 * search(), which resets paging and queues a delayed request through onLoadMore. Request callbacks
 * post codes to the handler, and the handler fills listMessageInfoVo and refreshes the grid
 * adapter. The page index, timestamp and searchCount fields tie these steps together, so that only
 * replies to the latest search reach the list.
 */
package com.la.garage.activity;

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
import com.la.garage.base.BaseSwipeActivity;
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
import com.la.garage.view.TitleBar;
import com.la.garage.widget.pulltozoomview.PullToZoomScrollViewEx;
import com.la.garage.widget.refresh.listview.XScrollView;
import com.nortavik.api.vo.BrandModelVo;
import com.nortavik.api.vo.BrandVo;
import com.nortavik.api.vo.CarbarnVo;
import com.nortavik.api.vo.MessageInfoVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own click listener, as the receiver of filter popup choices and as the listener for
 * load-more events from the inner scroll view.
 */
public class AccessoryActivity extends BaseSwipeActivity implements
		View.OnClickListener, AccessoryPopupWindow.PopupWindowListener,
		XScrollView.IXScrollViewListener {

	private TitleBar title_bar;

	private TextView tv_select_brand;

	private ViewPager viewPager;

	private LinearLayout ll_dots;
	private LinearLayout ll_classify_select;

	private EditText edit_search;// 搜索
	private TextView btn_search;// 搜索按钮

	private XScrollView xScrollView;

	private GridView gridview;

	private PullToZoomScrollViewEx scrollView;

	private LinearLayout ll_all;
	private LinearLayout ll_classify;
	private LinearLayout ll_sort;

	private ImageView iv_all;
	private ImageView iv_classify;
	private ImageView iv_sort;

	private TextView btn_all;
	private TextView btn_classify;
	private TextView btn_sort;

	private AccessoryPopupWindow accessoryPopupWindow;
	private DisplayImageOptions displayImageOptions;

	private String tag = getClass().getName();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Holds the category pages built once in setViewPagerData; the pager adapter hands out these
	 * same View objects rather than creating new ones.
	 */
	private List<View> views = new LinkedList<View>();

	/**
	 * Holds one dot per entry in views, in the same order, so a pager position indexes both lists.
	 */
	ArrayList<ImageView> indicatorList = new ArrayList<ImageView>();

	/**
	 * Refers to the same list object as Keeper.listAccessoryModel; assignment does not copy it.
	 */
	ArrayList<AccessoryModelType> listModelType = Keeper.listAccessoryModel;

	ArrayList<MessageInfoVo> listMessageInfoVo = new ArrayList<MessageInfoVo>();

	MyGridViewAdapter myGridViewAdapter;

	/**
	 * These codes are passed into each AccessoryPopupWindow and come back as the type argument of
	 * onClickItemListener, which matches on them to tell the three popups apart.
	 */
	private String all_type = "001";
	private String classify_type = "002";
	private String sort_type = "003";

	private CarbarnVo carbarnVo;// 座驾数据

	/**
	 * Holds the id last chosen in each popup, passed back into the next popup of that kind; "0" is
	 * the starting choice.
	 */
	private String all_select = "0";
	private String classify_select = "0";
	private String sort_select = "0";

	String assayId;// 新车/二手车
	String brandId;// 品牌ID
	String brandModelId;// 品牌下的车系ID
	String typesId;// 分类的ID
	String address;// 地址
	String orderBy;// 排序方式
	String content;// 搜索的关键字
	private AccessoryHttp http = new AccessoryHttp();
	private int searchCount;// 每次新搜索加1，旧搜索的结果丢弃

	/**
	 * Message codes: 0 redraws the grid, 3 carries a page of results, 2 and 4 mean no data and 5
	 * means a network error. Every code except 0 first stops the scroll view's refresh and
	 * load-more indicators.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				myGridViewAdapter.notifyDataSetChanged();
				break;
			case 2:
			case 4:// 没有数据
				xScrollView.stopLoadMore();
				xScrollView.stopRefresh();
				// Only a first-page reply empties the list, so a later page that returns nothing
				// leaves the rows already shown in place.
				if (pageNumber == 0) {
					listMessageInfoVo.clear();
					handler.sendEmptyMessage(0);
				}
				break;
			case 3:
				xScrollView.stopLoadMore();
				xScrollView.stopRefresh();
				MessageInfoVoJson messageInfoVoJson = (MessageInfoVoJson) msg.obj;
				// This check must run before checkLoadMore, because checkLoadMore may advance
				// pageNumber and a first page would then look like page 1.
				if (pageNumber == 0) {
					listMessageInfoVo.clear();
				}
				if (messageInfoVoJson.getData() != null
						&& messageInfoVoJson.getData().size() > 0) {
					listMessageInfoVo.addAll(messageInfoVoJson.getData());
				}
				// A null data list counts as zero results, so paging stops as it would for an
				// empty page.
				checkLoadMore(messageInfoVoJson.getData() == null ? 0
						: messageInfoVoJson.getData().size());
				handler.sendEmptyMessage(0);
				break;
			case 5:// 访问服务器网络错误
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accessory);
		setActivityPaddingTop(this);

		// The caller must supply a CarbarnVo under "carbarnVo". Its model id seeds brandModelId,
		// so the first search is already filtered to that model.
		carbarnVo = (CarbarnVo) getIntent().getSerializableExtra("carbarnVo");
		brandModelId = String.valueOf(carbarnVo.getBrandModelId());
		displayImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
				.considerExifParams(true).build();
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		loadViewForCode();
		init();
	}

	public void init() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		// The header height is kept at a 16:9 ratio of screen width. At 1080 px wide this gives 9
		// × 67.5 = 607.5, truncated to 607.
		LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
				mScreenWidth, (int) (9.0F * (mScreenWidth / 16.0F)));
		scrollView.setHeaderLayoutParams(headerLayoutParams);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the pending HTTP requests tagged with this activity and drops queued delayed
		// runnables and messages, so no callback updates views after destroy.
		BaseHttpClient.cancelRequestsByTag(tag, true);
		handler.removeCallbacksAndMessages(null);
	}

	private void loadViewForCode() {

		title_bar = (TitleBar) findViewById(R.id.title_bar);
		title_bar
				.setTitleText(carbarnVo.getBrandName() + "/"
						+ carbarnVo.getBrandModelName());
		title_bar.setRightBackground(R.drawable.btn_circle_create);
		title_bar.setRightButtonListener(this);

		View accessory_profile_head_view = LayoutInflater.from(mContext)
				.inflate(R.layout.accessory_profile_head_view, null, false);
		View accessory_profile_zoom_view = LayoutInflater.from(mContext)
				.inflate(R.layout.accessory_profile_zoom_view, null, false);

		ImageView iv_zoom = (ImageView) accessory_profile_zoom_view
				.findViewById(R.id.iv_zoom);
		accessory_profile_zoom_view.findViewById(R.id.btn_add_accessory)
				.setOnClickListener(this);

		tv_select_brand = (TextView) accessory_profile_head_view
				.findViewById(R.id.tv_select_brand);

		View accessory_profile_content_view = LayoutInflater.from(mContext)
				.inflate(R.layout.accessory_profile_content_view, null, false);

		edit_search = (EditText) accessory_profile_content_view
				.findViewById(R.id.edit_search);
		btn_search = (TextView) accessory_profile_content_view
				.findViewById(R.id.btn_search);
		TextView config_hidden = (TextView) accessory_profile_content_view
				.findViewById(R.id.config_hidden);
		config_hidden.requestFocus();

		viewPager = (ViewPager) accessory_profile_content_view
				.findViewById(R.id.viewPager);
		ll_dots = (LinearLayout) accessory_profile_content_view
				.findViewById(R.id.ll_dots);

		ll_classify_select = (LinearLayout) accessory_profile_content_view
				.findViewById(R.id.ll_classify_select);

		ll_all = (LinearLayout) accessory_profile_content_view
				.findViewById(R.id.ll_all);
		ll_classify = (LinearLayout) accessory_profile_content_view
				.findViewById(R.id.ll_classify);
		ll_sort = (LinearLayout) accessory_profile_content_view
				.findViewById(R.id.ll_sort);

		btn_all = (TextView) accessory_profile_content_view
				.findViewById(R.id.btn_all);
		btn_classify = (TextView) accessory_profile_content_view
				.findViewById(R.id.btn_classify);
		btn_sort = (TextView) accessory_profile_content_view
				.findViewById(R.id.btn_sort);

		iv_all = (ImageView) accessory_profile_content_view
				.findViewById(R.id.iv_all);
		iv_classify = (ImageView) accessory_profile_content_view
				.findViewById(R.id.iv_classify);
		iv_sort = (ImageView) accessory_profile_content_view
				.findViewById(R.id.iv_sort);

		xScrollView = (XScrollView) accessory_profile_content_view
				.findViewById(R.id.pull_scoll_view);

		// 加监听
		ll_all.setOnClickListener(this);
		ll_classify.setOnClickListener(this);
		ll_sort.setOnClickListener(this);
		btn_search.setOnClickListener(this);

		xScrollView.setPullRefreshEnable(false);
		xScrollView.setPullLoadEnable(false);
		// 禁用自动加载更多
		xScrollView.setAutoLoadEnable(false);
		xScrollView.setIXScrollViewListener(this);

		View accessory_profile_grid_view = LayoutInflater.from(mContext)
				.inflate(R.layout.accessory_profile_grid_view, null, false);
		gridview = (GridView) accessory_profile_grid_view
				.findViewById(R.id.gridview);

		myGridViewAdapter = new MyGridViewAdapter();
		gridview.setAdapter(myGridViewAdapter);

		xScrollView.setView(accessory_profile_grid_view);
		xScrollView.setFocusable(true);
		xScrollView.setFocusableInTouchMode(true);

		gridview.setFocusable(false);
		gridview.setFocusableInTouchMode(false);
		// Category pages and dots must be built here, after ll_dots and viewPager are found.
		setViewPagerData();
		// This request takes searchCount before search() below increments it, so by the time it
		// replies the counts differ and its reply is dropped.
		onLoadMore();

		scrollView.setHeaderView(accessory_profile_head_view);
		scrollView.setZoomView(accessory_profile_zoom_view);
		scrollView.setScrollContentView(accessory_profile_content_view);
		scrollView.loadMoreXScrollView(xScrollView);

		search();
	}

	/**
	 * 将配件分类按每页8个分组，填充到ViewPager
	 */
	public void setViewPagerData() {

		// 平铺配件分类

		int page = listModelType.size() / 8;
		// For 19 categories, page is 2 and mod is 3: full pages hold indexes 0–7 and 8–15, and a
		// final page holds 16–18.
		int mod = listModelType.size() % 8;

		// 每页有8个
		for (int i = 0; i < page; i++) {
			ArrayList<AccessoryModelType> listPerPage = new ArrayList<AccessoryModelType>();
			// The loop has no end test; it stops after the index where (j + 1) is a multiple of 8,
			// so each full page gets exactly 8 items starting at i * 8.
			for (int j = i * 8;; j++) {
				listPerPage.add(listModelType.get(j));
				if ((j + 1) % 8 == 0) {
					break;
				}
			}
			views.add(new AccessoryView(mContext, listPerPage));
		}

		// 剩下的不够8个数据
		if (mod != 0) {
			ArrayList<AccessoryModelType> listPerPage = new ArrayList<AccessoryModelType>();
			for (int i = 0; i < mod; i++) {
				listPerPage.add(listModelType.get(page * 8 + i));
			}
			views.add(new AccessoryView(mContext, listPerPage));
		}

		// The adapter reads views, so it is set only after every page has been added.
		viewPager.setAdapter(new ViewPagerAdapter());

		addIndicator();

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				setImageBackground(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Serves the prebuilt pages in views, so adding a page means appending to that list before the
	 * adapter is set.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		public ViewPagerAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page View itself as the key, so identity comparison is
			// enough here.
			return arg0 == arg1;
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
			// Removal is skipped for a position past the end of views.
			if (position <= views.size() - 1) {
				View view = views.get(position);
				if (view != null) {
					container.removeView(views.get(position));
				}
			}
		}
	}

	/**
	 * 增加点
	 */
	private void addIndicator() {
		// 4 dp of horizontal padding on each side of a dot, converted by dip2px.
		int padding = dip2px(mContext, 4);
		for (int i = 0; i < views.size(); i++) {
			ImageView iv_dots = new ImageView(mContext);
			iv_dots.setImageResource(R.drawable.icon_dot_default);

			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			iv_dots.setLayoutParams(params);
			iv_dots.setPadding(padding, 0, padding, 0);

			indicatorList.add(iv_dots);
			ll_dots.addView(iv_dots);
		}
		// Marks the first dot as the selected one, matching the pager's starting page.
		setPointLight(0);
	}

	/**
	 * Called on page change; lights only the dot whose index equals the new page and resets the
	 * rest.
	 */
	private void setImageBackground(int selectItems) {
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
	 * 设置选中的tip背景
	 * 
	 * @param position
	 */
	private void setPointLight(int position) {
		// With two or more dots, all are reset before the chosen one is lit; with one dot, that
		// dot is lit directly.
		if (indicatorList.size() >= 2) {
			for (ImageView iconDot : indicatorList) {
				iconDot.setImageResource(R.drawable.icon_dot_default);
			}
			ImageView iconDot = indicatorList.get(position);
			iconDot.setImageResource(R.drawable.icon_dot_select);
		} else {// 只有一个点
			indicatorList.get(0).setImageResource(R.drawable.icon_dot_select);
		}
	}

	/**
	 * Binds each MessageInfoVo in listMessageInfoVo to a grid cell, reusing recycled cells through
	 * the Holder stored in the view tag.
	 */
	public class MyGridViewAdapter extends BaseAdapter {
		public class Holder {
			public AccessoryImageView iv_accessory_path;
			public TextView tv_accessory_title;
			public TextView tv_accessory_publish_time;
			public TextView tv_accessory_price;
			public TextView tv_accessory_type;
		}

		Gson gson = new Gson();
		/**
		 * Type token letting Gson parse the listing's path string as a list of ImagePathEntity.
		 */
		Type listType = new TypeToken<ArrayList<ImagePathEntity>>() {
		}.getType();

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

		DisplayImageOptions gridViewDisplayImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageForEmptyUri(R.drawable.icon_zx_default_375x375)
				.showImageOnFail(R.drawable.icon_zx_default_375x375)
				.cacheOnDisc(true).considerExifParams(true).build();

		@Override
		public View getView(final int posititon, View convertView,
				ViewGroup parent) {

			final MessageInfoVo model = listMessageInfoVo.get(posititon);
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_accessory_gridview, null);
				holder = new Holder();
				holder.iv_accessory_path = (AccessoryImageView) convertView
						.findViewById(R.id.iv_accessory_path);
				holder.tv_accessory_title = (TextView) convertView
						.findViewById(R.id.tv_accessory_title);
				holder.tv_accessory_publish_time = (TextView) convertView
						.findViewById(R.id.tv_accessory_publish_time);
				holder.tv_accessory_price = (TextView) convertView
						.findViewById(R.id.tv_accessory_price);
				holder.tv_accessory_type = (TextView) convertView
						.findViewById(R.id.tv_accessory_type);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The path field holds a JSON array of images; only the first entry is shown. A
			// missing path, an empty string or an empty parsed list all fall back to the default
			// picture.
			if (model.getPath() != null && model.getPath().length() > 0) {

				ArrayList<ImagePathEntity> listPathEntity = gson.fromJson(
						model.getPath(), listType);

				if (listPathEntity != null && listPathEntity.size() > 0) {
					String imagePath = Keeper.getAccoryImagePath(
							String.valueOf(model.getUserId()), "2",
							listPathEntity.get(0).getPath(), model.getId());
					Log.d("accessory", "--------path-----=" + imagePath);
					imageLoader.displayImage(imagePath, holder.iv_accessory_path,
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

			// Cells are recycled, so every branch sets the badge's visibility: 1 shows the str_new
			// badge, 2 the str_used badge, and null or any other value hides it.
			if (model.getAssayId() != null) {
				if (model.getAssayId() == 1) {
					holder.tv_accessory_type.setVisibility(View.VISIBLE);
					holder.tv_accessory_type
							.setText(getString(R.string.str_new));
					holder.tv_accessory_type
							.setBackgroundColor(getResources().getColor(
									R.color.newest_bg));
				} else if (model.getAssayId() == 2) {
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

			// Opens the detail screen with request code 2 and the cell's position under "pos",
			// which onActivityResult uses to remove that row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mContext,
							AccessoryDetailActivity.class);
					final Bundle bundle = new Bundle();
					bundle.putSerializable("messageInfoVo", model);
					intent.putExtra("pos", posititon);
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
				}
			});
			return convertView;
		}
	}

	/**
	 * Truncates rather than rounds: 4 dp at density 1.5 gives 6 px, and at density 2.75 gives 11
	 * px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale);
	}

	/**
	 * Starts a fresh query. Paging goes back to page 0 and the timestamp is renewed. Bumping
	 * searchCount makes callbacks of any older queued or in-flight request return early.
	 */
	public void search() {
		pageNumber = 0;
		timestamp = new Date().getTime();
		searchCount++;
		onLoadMore();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_search:// 搜索
			content = edit_search.getText().toString();
			// An empty keyword shows a hint and sends no search.
			if (content.length() < 1) {
				ToastUtil.showTextToast(mContext,
						getString(R.string.str_news_search_hint_text));
				return;
			}
			search();
			break;
		case R.id.ll_all:// 所有分类
			// All three popups are shown against ll_classify, whichever tab was tapped.
			accessoryPopupWindow = new AccessoryPopupWindow(this, all_type,
					all_select, Keeper.listFirstClassifyModel);
			accessoryPopupWindow.showPopupWindow(mContext, ll_classify);
			break;
		case R.id.ll_classify:// 分类列表
			accessoryPopupWindow = new AccessoryPopupWindow(this,
					classify_type, classify_select,
					Keeper.listSecondClassifyModel);
			accessoryPopupWindow.showPopupWindow(mContext, ll_classify);
			break;
		case R.id.ll_sort:// 排序
			accessoryPopupWindow = new AccessoryPopupWindow(this, sort_type,
					sort_select, Keeper.listThreeClassifyModel);
			accessoryPopupWindow.showPopupWindow(mContext, ll_classify);
			break;
		case R.id.ll_select_brand:// 选择车型
			Intent intent = new Intent(mContext, SearchCarBrandActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_add_accessory:// 新建配件
			// The floating add button goes through startActivityCheckLogin, while the title-bar
			// button below starts the add screen directly.
			startActivityCheckLogin(new Intent(mContext, AccessoryAddActivity.class));
			break;
		case R.id.tv_right:// 新建配件
			Intent intent1 = new Intent(mContext, AccessoryAddActivity.class);
			startActivity(intent1);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// A chosen brand and model replace both filter ids and rerun the search from page 0.
			if (resultCode == RESULT_OK) {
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
		case 2:
			if (resultCode == RESULT_OK) {
				// -1 is the fallback when no position was returned, and nothing is removed in that
				// case.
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

		// For each popup type, choice "0" clears the matching filter to an empty string and any
		// other id becomes the filter. A new search runs only when the chosen id differs from the
		// stored filter value.
		if (type.equals(all_type)) {// 所有分类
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

		} else if (type.equals(classify_type)) {// 分类列表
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

		} else if (type.equals(sort_type)) {// 排序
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

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Sends the request after a 1000 ms delay. The filter, page and timestamp arguments are
		// read when the runnable runs, not when onLoadMore is called, so changes made during the
		// delay go into the request. A reply to a search that a later search replaced is dropped.
		final int count = searchCount;
		// The delayed runnable runs on this handler's thread, so the request parameters are read
		// there at send time.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				http.httpPostSearchAccessory(mContext,
						new BaseHttpResponseListenerInterface() {

							@Override
							public void onSuccess(Object obj) {
								// A reply whose captured count no longer matches searchCount
								// belongs to a replaced search and is ignored.
								if (count != searchCount) {
									return;
								}
								if (obj instanceof MessageInfoVoJson) {
									MessageInfoVoJson messageInfoVoJson = (MessageInfoVoJson) obj;
									// Only errorcode "0" delivers data (code 3); any other code is
									// treated as no data (code 4). A reply of any other class
									// posts nothing.
									if (messageInfoVoJson.getErrorcode()
											.equals("0")) {
										Message message = handler
												.obtainMessage();
										message.obj = messageInfoVoJson;
										message.what = 3;
										handler.sendMessage(message);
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
		}, 1000);
	}

	/**
	 * If a page is shorter than pageSize it is the last one, so pull-to-load is turned off. A full
	 * page advances pageNumber for the next load. With pageSize 10, a reply of 10 items moves page
	 * 0 to 1, and a reply of 7 items stops paging.
	 */
	public void checkLoadMore(int listSize) {
		if (listSize < pageSize) {
			xScrollView.setPullLoadEnable(false);
		} else {
			pageNumber++;
			xScrollView.setPullLoadEnable(true);
		}
	}
}

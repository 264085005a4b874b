/*
 * Shows another user's cars as a pull-to-refresh list and opens a car's log screen when its cover
 * image is tapped. Each CarHttp request runs in a runnable delayed by one second. Its callbacks do
 * not touch views; they send numbered messages to the handler, which edits the list and the
 * XListView. listCarbarnVo is the same object the adapter reads, so changing it and then sending
 * message 0 redraws the rows. onRefresh resets the paging state, checkLoadMore advances it and
 * onLoadMore reads it.
 */
package com.la.garage.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.la.garage.activity.GarageCarLogActivity;
import com.la.garage.base.BaseFragMent;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CarBarnVoJson;
import com.la.garage.http.json.ImagePathEntity;
import com.la.garage.http.op.CarHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.ToastUtil;
import com.la.garage.widget.refresh.listview.XListView;
import com.nortavik.api.vo.CarbarnVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 个人的汽车列表
 */
public final class PersonGarageFragment extends BaseFragMent implements XListView.IXListViewListener {

	private MyAdapter adapter;

	private View mContentView;

	private XListView xListView;

	private String otherUserId;

	/**
	 * The viewed user's id goes into the arguments bundle, and onCreate reads it back from there.
	 * A fragment created without arguments keeps otherUserId null.
	 */
	public static PersonGarageFragment newInstance(String otherUserId) {

		PersonGarageFragment f = new PersonGarageFragment();
		Bundle args = new Bundle();
		args.putString("otherUserId", otherUserId);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			otherUserId = getArguments().getString("otherUserId");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated root is kept for this instance, so initView and the refresh it starts run
		// only on the first call.
		if (mContentView == null) {

			mContentView = inflater.inflate(R.layout.fragment_person_garage,
					null);

			xListView = (XListView) mContentView.findViewById(R.id.xListView);

			this.initView(mContentView);

		}

		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}

		return mContentView;
	}

	/**
	 * The adapter is bound to listCarbarnVo itself, not a copy. Only pull-to-refresh is enabled at
	 * first; checkLoadMore turns on load-more once a full page arrives.
	 */
	public void initView(View view) {

		xListView = (XListView) view.findViewById(R.id.xListView);

		adapter = new MyAdapter(mContext, listCarbarnVo);

		xListView.setAdapter(adapter);

		xListView.setXListViewListener(this);

		xListView.setPullRefreshEnable(true);

		xListView.setPullLoadEnable(false);

		xListView.autoRefresh();

	}

	/**
	 * Rows shared with MyAdapter.list. They are changed only inside the handler, each time
	 * followed by message 0 so notifyDataSetChanged runs.
	 */
	private LinkedList<CarbarnVo> listCarbarnVo = new LinkedList<CarbarnVo>();

	@Override
	public void onRefresh() {

		// The refresh flag blocks a second refresh while one is pending. Both callbacks clear it,
		// so a finished or failed request allows the next one.
		if (!refresh) {
			refresh = true;
			// 加载数据
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// These are reset inside the runnable, before the arguments below are
					// evaluated. The request therefore asks for page 0 with timestamp 0, however
					// far paging had advanced.
					pageNumber = 0;
					timestamp = 0;
					http.httpPostGarageGetOtherUserAllCar(mContext,
							new BaseHttpResponseListenerInterface() {

								@Override
								public void onSuccess(Object obj) {
									// Only a CarBarnVoJson result is forwarded, as message 5,
									// which replaces the whole list.
									if (obj instanceof CarBarnVoJson) {

										Message msg = handler.obtainMessage();
										msg.obj = obj;
										msg.what = 5;
										handler.sendMessage(msg);
									}
									refresh = false;
								}

								@Override
								public void onFailure(Object obj) {

									handler.sendEmptyMessage(4);

									refresh = false;
								}
							}, String.valueOf(pageNumber),
							String.valueOf(pageSize),
							String.valueOf(timestamp),
							Keeper.getUserId(mContext), otherUserId, tag,
							CarBarnVoJson.class);
				}
			}, 1000);
		}
	}

	@Override
	public void onLoadMore() {

		// Uses the pageNumber that checkLoadMore advanced after the previous full page. Results go
		// to message 3, which appends instead of replacing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				http.httpPostGarageGetOtherUserAllCar(mContext,
						new BaseHttpResponseListenerInterface() {

							@Override
							public void onSuccess(Object obj) {

								if (obj instanceof CarBarnVoJson) {

									Message msg = handler.obtainMessage();
									msg.obj = obj;
									msg.what = 3;
									handler.sendMessage(msg);
								}

							}

							@Override
							public void onFailure(Object obj) {

								handler.sendEmptyMessage(4);

							}
						}, String.valueOf(pageNumber),
						String.valueOf(pageSize), String.valueOf(timestamp),
						Keeper.getUserId(mContext), otherUserId, tag,
						CarBarnVoJson.class);
			}
		}, 1000);
	}

	/**
	 * A no-argument Handler is bound to the thread that builds the fragment. Codes: 0 redraw, 1
	 * insert a car at the top, 2 copy fields onto the row at arg1, 3 append a page, 4 report a
	 * failed request, 5 replace the list after a refresh.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			try {
				super.handleMessage(msg);

				switch (msg.what) {

				case 0:// 数据刷新
					adapter.notifyDataSetChanged();
					break;

				case 1:// 刷新数据
				{
					CarbarnVo carbarnVo = (CarbarnVo) msg.obj;
					listCarbarnVo.addFirst(carbarnVo);
					handler.sendEmptyMessage(0);
				}
					break;

				case 2:// 修改车
				{
					int pos = msg.arg1;
					CarbarnVo carbarnVo = (CarbarnVo) msg.obj;

					// Only these five fields are copied onto the existing row object at msg.arg1;
					// the row's other fields keep their values. An out-of-range arg1 throws, and
					// the catch below turns that into an error toast.
					listCarbarnVo.get(pos).setBrandModelId(
							carbarnVo.getBrandModelId());
					listCarbarnVo.get(pos).setBrandModelName(
							carbarnVo.getBrandModelName());
					listCarbarnVo.get(pos)
							.setBrandName(carbarnVo.getBrandName());
					listCarbarnVo.get(pos).setCarAge(carbarnVo.getCarAge());
					listCarbarnVo.get(pos).setImgPath(carbarnVo.getImgPath());

					handler.sendEmptyMessage(0);

				}
					break;
				case 3:// 加载数据返回
				{

					xListView.stopRefresh();
					xListView.stopLoadMore();

					CarBarnVoJson vo = (CarBarnVoJson) msg.obj;

					// On a non-zero error code the server's message is shown. The list, page
					// counter and load-more state stay as they were.
					if (vo.getErrorcode().equals("0")) {
						// Rows are appended after the current ones.
						listCarbarnVo.addAll(vo.getData());
						checkLoadMore(vo.getData().size());
						handler.sendEmptyMessage(0);
					} else {
						ToastUtil
								.showTextToast(mContext, vo.getMsg());
					}
				}
					break;
				case 4:// 网络请求错误
				{
					xListView.stopLoadMore();
					xListView.stopRefresh();
					ToastUtil.showTextToast(mContext,
							getString(R.string.str_get_data_error));
				}
					break;

				case 5:// 刷新
				{

					CarBarnVoJson vo = (CarBarnVoJson) msg.obj;

					xListView.stopRefresh();
					xListView.stopLoadMore();

					if (vo.getErrorcode().equals("0")) {
						listCarbarnVo.clear();
						listCarbarnVo.addAll(vo.getData());
						// After a non-empty refresh, pull-to-refresh is turned off and further
						// rows come only through load-more. An empty result leaves it enabled.
						if (vo.getData().size() > 0)
							xListView.setPullRefreshEnable(false);
						checkLoadMore(vo.getData().size());
						handler.sendEmptyMessage(0);
					} else {
						ToastUtil
								.showTextToast(mContext, vo.getMsg());
					}

				}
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
	 * Adapter over the fragment's list. It reuses row views through the Holder stored as each
	 * view's tag.
	 */
	public class MyAdapter extends BaseAdapter {

		public LinkedList<CarbarnVo> list = new LinkedList<CarbarnVo>();

		Holder holder = null;
		private ImageLoader imageLoader = ImageLoader.getInstance();

		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<ImagePathEntity>>() {
		}.getType();

		// 显示图片的参数
		private DisplayImageOptions displayImageOptions;

		private Context mContext;

		public MyAdapter(Context mContext, LinkedList<CarbarnVo> list) {
			this.mContext = mContext;
			this.list = list;

			// Loading, an empty URI and a failed load all show the same default garage image. A
			// row with no usable image path still shows a placeholder.
			displayImageOptions = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)

					.showImageOnLoading(R.drawable.icon_garage_default_588x334) // 设置图片在下载期间显示的图片
					.showImageForEmptyUri(R.drawable.icon_garage_default_588x334)// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.icon_garage_default_588x334) // 设置图片加载/解码过程中错误时候显示的图片
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					// 设置图片以如何的编码方式显示
					.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true)
					// 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.build(); // 构建完成
		}

		@Override
		public int getCount() {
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

			final CarbarnVo model = list.get(position);

			if (convertView == null) {

				holder = new Holder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_garage, null);

				holder.iv_cover = (ImageView) convertView
						.findViewById(R.id.iv_cover);

				holder.tv_year = (TextView) convertView
						.findViewById(R.id.tv_year);
				holder.tv_brand = (TextView) convertView
						.findViewById(R.id.tv_brand);
				holder.btn_accessory = (Button) convertView
						.findViewById(R.id.btn_accessory);
				holder.btn_edit = (Button) convertView
						.findViewById(R.id.btn_edit);
				holder.tv_brand_model = (TextView) convertView
						.findViewById(R.id.tv_brand_model);
				holder.ll_item = (LinearLayout) convertView
						.findViewById(R.id.ll_item);

				convertView.setTag(holder);

			} else {

				holder = (Holder) convertView.getTag();

			}

			// The path stays empty unless imgPath contains the text "number". In that case imgPath
			// is parsed as a JSON list of ImagePathEntity, and only the first entry's path is
			// used, combined by Keeper.getBigImagePath with the owner's user id and "3". An empty
			// path gets the empty-URI placeholder.
			String path = "";
			if (model.getImgPath() != null && model.getImgPath().length() > 0
					&& model.getImgPath().indexOf("number") > -1) {
				ArrayList<ImagePathEntity> listCircleThemePathEntity = gson
						.fromJson(model.getImgPath(), listType);

				if (listCircleThemePathEntity != null
						&& listCircleThemePathEntity.size() > 0) {
					path = Keeper.getBigImagePath(
							String.valueOf(model.getUserId()), "3",
							listCircleThemePathEntity.get(0).getPath());
				}
			}

			imageLoader.displayImage(path, holder.iv_cover, displayImageOptions);

			holder.tv_year.setText(model.getCarAge());
			holder.tv_brand.setText(model.getBrandName());
			holder.tv_brand_model.setText(model.getBrandModelName());

			// The accessory and edit buttons are hidden on every row, so the cover image is the
			// only click target set here.
			holder.btn_accessory.setVisibility(View.GONE);
			holder.btn_edit.setVisibility(View.GONE);

			// 跳转到车档案
			holder.iv_cover.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes this row's object and otherUserId to the car log screen. mContext
					// must be an Activity for the transition call below.
					Intent intent = new Intent(mContext,
							GarageCarLogActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("carbarnVo", model);
					intent.putExtras(b);
					intent.putExtra("otherUserId", otherUserId);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.base_slide_right_in,
							R.anim.base_slide_remain);
				}
			});

			return convertView;
		}

		public class Holder {
			public ImageView iv_cover;
			public TextView tv_year;
			public TextView tv_brand;
			public TextView tv_brand_model;
			public Button btn_accessory;
			public Button btn_edit;
			public LinearLayout ll_item;
		}

	}

	/**
	 * The class name is passed as the request tag on every CarHttp call from this fragment.
	 */
	private String tag = this.getClass().getName();

	CarHttp http = new CarHttp();

	/**
	 * A page shorter than pageSize means no more data, so load-more is disabled and pageNumber
	 * stays. A full page advances pageNumber for the next onLoadMore. With a pageSize of 10, a
	 * refresh returning 10 rows moves pageNumber from 0 to 1, and a following load of 4 rows turns
	 * load-more off.
	 */
	public void checkLoadMore(int size) {

		// 告知XListView加载数据是否完毕，从而隐藏 “正在加载”的动画
		if (size < pageSize) {
			xListView.setPullLoadEnable(false);
		} else {
			pageNumber++;
			xListView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops delayed request runnables and queued messages that have not run yet, so they do
		// not touch the destroyed fragment's views.
		handler.removeCallbacksAndMessages(null);
	}
}

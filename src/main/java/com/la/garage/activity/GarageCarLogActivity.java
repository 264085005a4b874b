/*
 * Shows the log entries of one car, passed in as a serialized CarbarnVo, in a pull-to-refresh
 * list. Each entry can show an image grid, a thumb-up badge and a share action. Network callbacks
 * do not touch the views themselves: they post numbered messages to a shared Handler. That Handler
 * replaces or appends to listCarLogEntity, advances pageNumber and timestamp for paging, and then
 * refreshes the adapter. Thumbnail URLs are built for pathUserId, which initView must set before
 * the first refresh binds any rows. Entries created in GarageAddCarLogActivity are added to the
 * top of the list when that screen returns.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CarLogEntityJson;
import com.la.garage.http.json.ComDatatJson;
import com.la.garage.http.json.ImagePathEntity;
import com.la.garage.http.op.CarHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.share.ShareModel;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.BadgeView;
import com.la.garage.view.MyGridView;
import com.la.garage.widget.refresh.listview.XListView;
import com.la.garage.widget.refresh.listview.XListView.IXListViewListener;
import com.nortavik.api.vo.CarbarnVo;
import com.nortavik.entity.CarLogEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

public class GarageCarLogActivity extends BaseSwipeActivity implements OnClickListener, IXListViewListener {

	private TextView tv_left;
	private ImageView iv_add_car_log;
	private TextView tv_title;
	private XListView mListView;
	/**
	 * Request tag for the log-list calls; onDestroy cancels every request carrying it.
	 */
	private String tag = getClass().getName();
	/**
	 * Separate tags let thumb-up and favorite requests be cancelled apart from the list requests.
	 */
	private String tag_car_log_add_thumb_up = getClass().getName()+"_car_log_add_thumb_up";
	private String tag_car_log_add_favorite = getClass().getName()+"_car_log_add_favorite";
	private DisplayImageOptions displayImageOptions;
	private CarbarnVo carbarnVo;//车辆信息
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Backing data for CarLogAdapter. It is only changed by Handler messages, onActivityResult and
	 * thumb-up callbacks, and each change is followed by notifyDataSetChanged or a direct view
	 * update.
	 */
	private LinkedList<CarLogEntity> listCarLogEntity = new LinkedList<CarLogEntity>();
	private CarHttp http = new CarHttp();
	private String otherUserId = "";
	/**
	 * User id used when building thumbnail URLs. It is the viewed owner when browsing someone
	 * else's car, otherwise the current user.
	 */
	private String pathUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without a carbarnVo the screen finishes at once, and initView is skipped because the
		// title and the request both dereference carbarnVo.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_garage_car_log);
		setActivityPaddingTop(this);
		carbarnVo = (CarbarnVo) getIntent().getSerializableExtra("carbarnVo");
		otherUserId = getIntent().getStringExtra("otherUserId");
		if(carbarnVo == null){
			finish();
		}else{
			displayImageOptions = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
			.considerExifParams(true).build();
			initView();
		}
	}

	/**
	 * Binds the header and the list and picks pathUserId. It ends with autoRefresh, which starts
	 * the first load through onRefresh.
	 */
	public void initView() {
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_add_car_log = (ImageView) findViewById(R.id.iv_add_car_log);
		//设置路径
		if(otherUserId != null && otherUserId.length() > 0){
			if(!userId.equals(otherUserId)){
				pathUserId = otherUserId;
				iv_add_car_log.setVisibility(View.GONE);//不是本人不让添加
			}else{
				pathUserId = userId;
			}
		}else{
			pathUserId = userId;
		}
		// The title is the car age formatted through the str_year string, then "/", then the brand
		// name.
		String title = String.format(getString(R.string.str_year), carbarnVo.getCarAge())+"/"+carbarnVo.getBrandName();
		tv_title.setText(title);
		tv_left.setOnClickListener(this);
		iv_add_car_log.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.xListView);
		carLogAdapter = new CarLogAdapter();
		mListView.setAdapter(carLogAdapter);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		// Load-more starts disabled and is only enabled by checkLoadMore once a full page has
		// arrived.
		mListView.setPullLoadEnable(false);// 不需要上拉刷新
		mListView.autoRefresh();
	}

	/**
	 * Back finishes with the exit animation. The add button opens the add screen with request code
	 * 1, which onActivityResult handles, through a helper that checks login first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			finishAnim();
			break;
		case R.id.iv_add_car_log:
			Intent intent = new Intent(mContext, GarageAddCarLogActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("carbarnVo", carbarnVo);
			intent.putExtras(bundle);
			startActivityForResultCheckLogin(intent, 1);
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		// Cancelling the tagged requests and clearing pending Handler callbacks stops late
		// responses and the delayed refresh Runnable from reaching views after the activity is
		// gone.
		BaseHttpClient.cancelRequestsByTag(tag, true);
		handler.removeCallbacksAndMessages(null);
		BaseHttpClient.cancelRequestsByTag(tag_car_log_add_thumb_up, true);
		imageLoader.clearMemoryCache();
		BaseHttpClient.cancelRequestsByTag(tag_car_log_add_favorite, true);
		super.onDestroy();
	}

	// 刷新
	@Override
	public void onRefresh() {
		// The refresh flag drops repeated pull gestures while a request is in flight. Both
		// callbacks reset it, including a success whose object is not a CarLogEntityJson.
		if (!refresh) {
			refresh = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A refresh always restarts paging from page 0 with timestamp 0. The Handler's
					// case 1 then replaces the whole list rather than appending to it.
					pageNumber = 0;
					timestamp = 0;
					http.httpPostGarageGetCarLogByCarId(mContext, new BaseHttpResponseListenerInterface() {
						@Override
						public void onSuccess(Object obj) {
							if (obj instanceof CarLogEntityJson) {
								// Results go through the Handler, which is bound to the thread
								// that constructed the activity, so list and view changes happen
								// there and not in the HTTP callback.
								Message msg = handler.obtainMessage();
								msg.obj = obj;
								msg.what = 1;
								handler.sendMessage(msg);
							}
							refresh = false;
						}

						@Override
						public void onFailure(Object obj) {
							handler.sendEmptyMessage(6);
							refresh = false;
						}
					},String.valueOf(pageNumber), String.valueOf(pageSize),String.valueOf(timestamp), String.valueOf(carbarnVo.getGarageId()), String.valueOf(userId),
							tag, CarLogEntityJson.class);
				}

			}, 1000);
		}
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// Unlike onRefresh, this has no in-flight guard. It sends the current pageNumber and
		// timestamp, both set by the previous response, and the Handler's case 2 appends the
		// result.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				http.httpPostGarageGetCarLogByCarId(mContext, new BaseHttpResponseListenerInterface() {
					@Override
					public void onSuccess(Object obj) {
						if (obj instanceof CarLogEntityJson) {
							Message msg = handler.obtainMessage();
							msg.obj = obj;
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(Object obj) {
						handler.sendEmptyMessage(6);
					}
				},String.valueOf(pageNumber), String.valueOf(pageSize),String.valueOf(timestamp), String.valueOf(carbarnVo.getGarageId()), String.valueOf(userId),
				tag, CarLogEntityJson.class);
			}
		}, 1000);
	}

	/**
	 * Decides whether another page may exist from the size of the page just received. With
	 * pageSize 10, a page of 10 moves pageNumber from 0 to 1 and enables load-more. A page of 7
	 * disables load-more and leaves pageNumber unchanged.
	 */
	public void checkLoadMore(int size) {
		if (size < pageSize) {
			// 隐藏加载
			mListView.setPullLoadEnable(false);
		} else {
			pageNumber++;
			mListView.setPullLoadEnable(true);
		}
	}

	/**
	 * Message codes: 0 redraws the list; 1 and 2 apply refresh and load-more results; 3 and 5 add
	 * one praise at index arg1; 4 reports a failed thumb-up; 6 reports a server error; 7 and 8
	 * report the favorite outcome.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				carLogAdapter.notifyDataSetChanged();
				break;
			// Both loading indicators are stopped before the result is checked, so a non-zero
			// errorcode still ends the spinner and only shows the server message.
			case 1:
				// 停止刷新
				mListView.stopLoadMore();
				mListView.stopRefresh();
				CarLogEntityJson json = (CarLogEntityJson) msg.obj;
				if (json.getErrorcode().equals("0")) {
					// The list is cleared and refilled here rather than when the refresh starts,
					// so the old entries stay visible until the new page arrives.
					listCarLogEntity.clear();
					listCarLogEntity.addAll(json.getData());
					// The server's timestamp is kept and sent with the next load-more request.
					timestamp = json.getTimestamp();
					checkLoadMore(json.getData().size());
					sendEmptyMessage(0);
				} else {
					ToastUtil.showTextToast(mContext, json.getMsg());
				}
				break;
			case 2:
				// 停止刷新
				mListView.stopLoadMore();
				mListView.stopRefresh();
				CarLogEntityJson othersJson = (CarLogEntityJson) msg.obj;
				if (othersJson.getErrorcode().equals("0")) {
					// The size is taken before the append so that checkLoadMore judges only the
					// new page, not the whole list.
					int size = othersJson.getData().size();
					listCarLogEntity.addAll(othersJson.getData());
					timestamp = othersJson.getTimestamp();
					checkLoadMore(size);
					sendEmptyMessage(0);
				} else {
					ToastUtil.showTextToast(mContext, othersJson.getMsg());
				}
				break;
			case 3:
				// 点赞成功
				int pos = msg.arg1;
				// arg1 must be a valid index into listCarLogEntity, or get throws.
				int pn = listCarLogEntity.get(pos).getPraiseNumber() + 1;
				listCarLogEntity.get(pos).setPraiseNumber(pn);
				sendEmptyMessage(0);
				break;
			case 4:
				// 点赞失败
				ToastUtil.showTextToast(mContext, getString(R.string.str_add_thumb_up_error));
				break;
			case 5:
				int selectPos = msg.arg1;
				int n = listCarLogEntity.get(selectPos).getPraiseNumber() + 1;
				listCarLogEntity.get(selectPos).setPraiseNumber(n);
				sendEmptyMessage(0);
				break;
			case 6:
				// Any failed list or thumb-up request lands here and stops both indicators, so a
				// pull gesture is never left spinning.
				mListView.stopLoadMore();
				mListView.stopRefresh();
				ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
				break;
			case 7: // 关注成功
				ToastUtil.showTextToast(mContext, getString(R.string.str_add_favorite_success));
				break;
			case 8: // 关注失败
				ToastUtil.showTextToast(mContext, getString(R.string.str_add_favorite_fail));
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Only a RESULT_OK return from the add screen carries a new CarLogEntity. addFirst
			// puts it at the top, matching a newest-first list.
			if(resultCode == RESULT_OK){
				CarLogEntity entity = (CarLogEntity) data.getSerializableExtra("carLogEntity");
				listCarLogEntity.addFirst(entity);
				handler.sendEmptyMessage(0);
			}
			break;
		default:
			break;
		}
	}

	private CarLogAdapter carLogAdapter;

	/**
	 * Builds one row per log entry. It computes the image sizes once from the screen width: a
	 * third of the width for grid cells, half for a single image. On a 1080 px wide screen that
	 * gives imageW 360 and halfW 540.
	 */
	public class CarLogAdapter extends BaseAdapter {

		public CarLogAdapter() {
			imageW = mContext.getResources().getDisplayMetrics().widthPixels / 3;
			halfW = mContext.getResources().getDisplayMetrics().widthPixels / 2;
			oneDisplayImageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.circle_theme_grid_view_image_default_bg)
					.showImageForEmptyUri(R.drawable.circle_theme_grid_view_image_default_bg)
					.showImageOnFail(R.drawable.circle_theme_grid_view_image_default_bg)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true).considerExifParams(true).build();
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return listCarLogEntity == null ? 0 : listCarLogEntity.size();
		}

		@Override
		public Object getItem(int position) {
			return listCarLogEntity.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
        String path;
        Gson gson = new Gson();
        /**
         * Reflection type used by Gson to parse the JSON array in logContentImgPath into
         * ImagePathEntity objects.
         */
        Type listType = new TypeToken<ArrayList<ImagePathEntity>>() {}.getType();
        int imageW = 0;
        int halfW ;
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final CarLogEntity model = listCarLogEntity.get(position);
			Holder holder;
			// Standard view recycling: the Holder is stored in the view's tag so a reused row
			// skips inflation and findViewById. The badge is attached to the thumb-up frame once
			// per inflated view.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_garage_car_log, null);
				holder.tv_publish_time = (TextView) convertView.findViewById(R.id.tv_publish_time);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.my_gridview = (MyGridView) convertView.findViewById(R.id.my_gridview);
				holder.rl_img = (RelativeLayout) convertView.findViewById(R.id.rl_img);
				holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
				holder.tv_total_img = (TextView) convertView.findViewById(R.id.tv_total_img);
				holder.fl_thumb_up = (FrameLayout) convertView.findViewById(R.id.fl_thumb_up);
				holder.fl_comment = (FrameLayout) convertView.findViewById(R.id.fl_comment);
				holder.fl_share = (FrameLayout) convertView.findViewById(R.id.fl_share);
				holder.iv_thumb_up = (ImageView) convertView.findViewById(R.id.iv_thumb_up);
				holder.badge_thumb_up = new BadgeView(mContext, holder.fl_thumb_up);
				holder.badge_thumb_up.setTextSize(8f);
				holder.badge_thumb_up.setBadgePosition(2);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tv_publish_time.setText(DateTimeUtil.getTimeText(mContext, model.getCreateTime()));
			holder.tv_content.setText(model.getLogContentText());

			// Two parallel lists are built: pathBigList feeds the image pager, and pathLittleList
			// feeds the grid cells. They differ only for a single image, whose cell thumbnail is
			// requested at halfW instead of imageW.
			ArrayList<String> pathBigList = new ArrayList<String>();
			ArrayList<String> pathLittleList = new ArrayList<String>();
			// An empty or null image string, or JSON that parses to no entries, hides the grid.
			// Both paths must set the visibility, because a recycled row may still show a previous
			// entry's grid.
			if (model.getLogContentImgPath() != null && model.getLogContentImgPath().length() > 0) {
				ArrayList<ImagePathEntity> listPathEntity = gson.fromJson(model.getLogContentImgPath(), listType);
				if (listPathEntity != null && listPathEntity.size() > 0) {
					holder.my_gridview.setVisibility(View.VISIBLE);
					int size = listPathEntity.size();
					for (int i = 0; i < size; i++) {
						ImagePathEntity entity = listPathEntity.get(i);
						path = Keeper.getThumbnailImagePath(pathUserId, "3", entity.getPath(), imageW,imageW);
						String littlePath;
						if (size == 1){
							littlePath = Keeper.getThumbnailImagePath(pathUserId, "3", entity.getPath(), halfW,halfW);
						}else{
							littlePath = Keeper.getThumbnailImagePath(pathUserId, "3", entity.getPath(), imageW,imageW);
						}
						pathBigList.add(path);
						pathLittleList.add(littlePath);
					}
					// The grid shape follows the image count. With a 1080 px screen, one image
					// gives a 540x540 single cell. Four images give a 2x2 grid 720 px wide. Any
					// other count gives 3 columns 1080 px wide, so five images fill rows of 3 and
					// 2.
					if (pathLittleList.size() == 1) {
						holder.my_gridview.setNumColumns(1);
						ViewGroup.LayoutParams lp = holder.my_gridview.getLayoutParams();
						lp.width = halfW;
						lp.height = halfW;
						holder.my_gridview.setLayoutParams(lp);
					} else if (pathLittleList.size() == 4) {
						holder.my_gridview.setNumColumns(2);
						ViewGroup.LayoutParams lp = holder.my_gridview.getLayoutParams();
						lp.width = imageW * 2;
						lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						holder.my_gridview.setLayoutParams(lp);
					} else {
						holder.my_gridview.setNumColumns(3);
						ViewGroup.LayoutParams lp = holder.my_gridview.getLayoutParams();
						lp.width = imageW * 3;
						lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						holder.my_gridview.setLayoutParams(lp);
					}
					holder.my_gridview.setVisibility(View.VISIBLE);
					holder.my_gridview.setAdapter(new LogGridViewAdapter(pathBigList, pathLittleList));
				} else {
					holder.my_gridview.setVisibility(View.GONE);
				}
			} else {
				holder.my_gridview.setVisibility(View.GONE);
			}

			// A positive isPraise marks an entry the current user has already liked.
			if (model.getIsPraise() > 0) {
				holder.iv_thumb_up.setImageResource(R.drawable.icon_thumb_up_select);
			} else {
				holder.iv_thumb_up.setImageResource(R.drawable.icon_thumb_up);
			}
			// Counts above max are shown with a trailing "+".
			if (model.getPraiseNumber() > max) {
				holder.badge_thumb_up.setText(String.valueOf(model.getPraiseNumber()) + "+");
			} else {
				holder.badge_thumb_up.setText(String.valueOf(model.getPraiseNumber()));
			}
			holder.badge_thumb_up.show();

			// The comment entry is hidden for every row, even though its click listener is still
			// attached below.
			holder.fl_comment.setVisibility(View.GONE);

			final Holder thumbUpHolder = holder;
			// A copy of the big paths is captured so the click opens the pager at index 0 with
			// this row's images, not those of a later bind.
			final ArrayList<String> listPath = new ArrayList<String>(pathBigList);
			holder.rl_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, ImagePagerActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					intent.putExtra("image_index", 0);// 图片位置
					intent.putStringArrayListExtra("image_urls", listPath);// 传图片
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
				}
			});

			holder.fl_thumb_up.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A thumb-up needs a logged-in user and an entry not yet liked. Otherwise it
					// shows the login dialog or the already-liked toast and sends no request.
					if (!Keeper.isLogin(mContext)) {
						showLoginDialog();
					} else {
						if (model.getIsPraise() > 0) {
							ToastUtil.showTextToast(mContext, getString(R.string.str_has_thumb_up));
						} else {
							http.httpPostGarageCarLogAddThumbUp(mContext, new BaseHttpResponseListenerInterface() {
								@Override
								public void onSuccess(Object obj) {
									if (obj instanceof ComDatatJson) {
										ComDatatJson json = (ComDatatJson) obj;
										if (json.getErrorcode().equals("0")) {
											// On errorcode "0" the count and isPraise are updated
											// in the model, and the captured holder's icon and
											// badge are set directly instead of redrawing the
											// whole list.
											int pn = listCarLogEntity.get(position).getPraiseNumber() + 1;
											listCarLogEntity.get(position).setPraiseNumber(pn);
											listCarLogEntity.get(position).setIsPraise(1);
											thumbUpHolder.iv_thumb_up.setImageResource(R.drawable.icon_thumb_up_select);
											thumbUpHolder.badge_thumb_up.setText(String.valueOf(pn));
										} else {
											handler.sendEmptyMessage(4);
										}
									}
								}

								@Override
								public void onFailure(Object obj) {
									handler.sendEmptyMessage(6);
								}
							}, String.valueOf(model.getLogId()), userId, tag_car_log_add_thumb_up,
									ComDatatJson.class);
						}
					}
				}
			});
			holder.fl_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CircleThemeCommentActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("themeEntity", model);
					intent.putExtras(b);
					intent.putExtra("pos", position);
					startActivity(intent);
				}
			});
			holder.fl_share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sharing needs login. The share URL is built from the log id and the current
					// userId, and the entry text becomes the share text.
					if (Keeper.isLogin(mContext)) {
						ShareModel shareModel = new ShareModel();
						shareModel.setText(model.getLogContentText());
						String shareUrl = Keeper.getShareUrl("carlogShare.do?", String.valueOf(model.getLogId()), userId);
						shareModel.setHttpUrl(shareUrl);
						showShareDialog(shareModel);
					} else {
						showLoginDialog();
					}
				}
			});
			return convertView;
		}

		/**
		 * View cache for one log row, stored in the row's tag.
		 */
		public class Holder {
			public TextView tv_publish_time;// 发表时间
			public TextView tv_content;// 内容
			public RelativeLayout rl_img;// 图片
			public TextView tv_total_img;// 共多少张
			public ImageView iv_img, iv_thumb_up;
			public FrameLayout fl_thumb_up, fl_comment, fl_share;
			public BadgeView badge_thumb_up;
			public GridView my_gridview;
		}

		private DisplayImageOptions oneDisplayImageOptions;
	}

	/**
	 * Grid adapter for one entry's images. It shows thumbnails from the little-path list and opens
	 * the pager on the big-path list, so the two lists must keep the same order and length.
	 */
	class LogGridViewAdapter extends BaseAdapter {

		private ArrayList<String> listBigPath = new ArrayList<String>();
		private ArrayList<String> listLittlePath = new ArrayList<String>();

		public LogGridViewAdapter(ArrayList<String> listPath, ArrayList<String> listLittlePath) {
			this.listBigPath = listPath;
			this.listLittlePath = listLittlePath;
			themeGridViewDisplayImageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
					.showImageForEmptyUri(R.drawable.circle_theme_grid_view_image_default_bg)
					.showImageOnFail(R.drawable.circle_theme_grid_view_image_default_bg)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true).considerExifParams(true).build();
		}

		@Override
		public int getCount() {
			return listLittlePath.size();
		}

		@Override
		public Object getItem(int position) {
			return listLittlePath.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			String littlePath = listLittlePath.get(position);
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				// A single image uses its own cell layout. The choice is made only at inflation,
				// which is consistent because each grid gets a new adapter with a fixed list.
				if (listLittlePath.size() == 1) {
					convertView = View.inflate(mContext, R.layout.item_normal_gridview_image_view, null);
				} else {
					convertView = View.inflate(mContext, R.layout.item_circle_theme_item_grid_view_image, null);
				}
				holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Empty URIs and failed loads fall back to the default grid background set in the
			// constructor's display options.
			imageLoader.displayImage(littlePath, holder.iv_img, themeGridViewDisplayImageOptions);
			holder.iv_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ImagePagerActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					// The pager opens at the tapped cell's index. This works because listBigPath
					// is built in the same order as listLittlePath.
					intent.putExtra("image_index", position);// 图片位置
					intent.putStringArrayListExtra("image_urls", listBigPath);// 传图片
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.base_slide_right_in,
							R.anim.base_slide_remain);
				}
			});
			return convertView;
		}

		/**
		 * Per-cell view cache holding only the image view.
		 */
		class Holder {
			private ImageView iv_img;
		}

		private DisplayImageOptions themeGridViewDisplayImageOptions;
	}

}

/*
 * Shows the detail page for one accessory listing, which the caller passes in as the
 * "messageInfoVo" and "pos" extras. Startup binds the views and shows either the owner's action
 * bar or the visitor's, by comparing the logged-in userId with the listing's user id. It then
 * requests the full detail over HTTP, and the callbacks pass the results to the handler, which
 * fills the page through setInitData. Listing images are parsed from a JSON string into pathList
 * and shown in up to nine image slots, each of which opens a pager. onClick routes the like,
 * comment, share, delete, profile and call actions; a successful delete returns the position to
 * the caller with RESULT_OK.
 */
package com.la.garage.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.la.garage.R;
import com.la.garage.base.BaseActivity;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.ImagePathEntity;
import com.la.garage.http.json.MessageDetailVoJson;
import com.la.garage.http.op.AccessoryHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.share.ShareModel;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.CircleImageView;
import com.la.garage.view.TitleBar;
import com.nortavik.api.vo.MessageDetailVo;
import com.nortavik.api.vo.MessageInfoVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AccessoryDetailActivity extends BaseActivity implements
		OnClickListener {
	private TitleBar title_bar;
	private HorizontalScrollView horizontalScrollView;
	// 显示点的线性布局
	private LinearLayout ll_dot;
	private TextView tv_publish_time;
	// 消息标题
	private TextView tv_message_title;
	// 现价
	private TextView tv_ys_price;
	// 原价
	private TextView tv_qx_price;

	// 类型new or used
	private TextView tv_type;
	// 所适用的车型
	private TextView tv_sy_car_type;
	// 卖家描述
	private TextView tv_seller_description;
	// 点赞，评论，分享layout
	private FrameLayout fl_thumb_up, fl_comment, fl_share;
	private ImageView iv_thumb_up;
	// 自己发布的消息属主删除或分享
	private LinearLayout ll_oneself;
	private LinearLayout ll_other;
	// 删除，分享，举报，打电话
	private TextView btn_delete, btn_share, btn_report, btn_call;

	// 用户头像
	private CircleImageView iv_user_head;
	// 用户名
	private TextView tv_user_name;
	// 用户地址
	private TextView tv_address;
	// 数据http请求
	private AccessoryHttp http = new AccessoryHttp();
	// 传递过来的数据
	private MessageInfoVo messageInfoVo;
	// 请求详情返回来的数据
	MessageDetailVo messageDetailVo;

	private String tag = getClass().getName();
	// 数据更新的handler
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ToastUtil.showTextToast(mContext,
						getString(R.string.str_server_error));
				break;
			case 2:
				MessageDetailVoJson item = (MessageDetailVoJson) msg.obj;
				messageDetailVo = item.getData();
				setInitData();
				break;
			case 3:
				iv_thumb_up.setImageResource(R.drawable.icon_thumb_up_select);
				break;
			default:
				break;
			}

		};
	};
	// 传递过来的位置
	private int pos;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accessory_detail);
		setActivityPaddingTop(this);
		messageInfoVo = (MessageInfoVo) getIntent().getSerializableExtra(
				"messageInfoVo");
		// Defaults to -1 when the caller passes no position; finishResult echoes this value back.
		pos = getIntent().getIntExtra("pos", -1);
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888. The same placeholder is
		// shown while loading, for an empty URI and on failure, and downloaded images are also
		// cached on disc.
		displayImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.icon_zx_default_375x375)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_zx_default_375x375)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_zx_default_375x375)
				// 设置图片加载或解码过程中发生错误显示的图片
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
				.considerExifParams(true).build();
		init();
	}

	public void init() {
		title_bar = (TitleBar) findViewById(R.id.title_bar);
		title_bar.setTitleText(getString(R.string.str_accessory_detail));
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		ll_dot = (LinearLayout) findViewById(R.id.ll_dot);
		tv_publish_time = (TextView) findViewById(R.id.tv_publish_time);
		tv_message_title = (TextView) findViewById(R.id.tv_message_title);
		tv_ys_price = (TextView) findViewById(R.id.tv_ys_price);
		tv_qx_price = (TextView) findViewById(R.id.tv_qx_price);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_sy_car_type = (TextView) findViewById(R.id.tv_sy_car_type);
		tv_seller_description = (TextView) findViewById(R.id.tv_seller_description);
		fl_thumb_up = (FrameLayout) findViewById(R.id.fl_thumb_up);
		fl_comment = (FrameLayout) findViewById(R.id.fl_comment);
		fl_share = (FrameLayout) findViewById(R.id.fl_share);

		iv_thumb_up = (ImageView) findViewById(R.id.iv_thumb_up);

		ll_oneself = (LinearLayout) findViewById(R.id.ll_oneself);
		ll_other = (LinearLayout) findViewById(R.id.ll_other);
		btn_delete = (TextView) findViewById(R.id.btn_delete);
		btn_share = (TextView) findViewById(R.id.btn_share);
		btn_report = (TextView) findViewById(R.id.btn_report);
		btn_call = (TextView) findViewById(R.id.btn_call);

		iv_user_head = (CircleImageView) findViewById(R.id.iv_user_head);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_address = (TextView) findViewById(R.id.tv_address);

		btn_delete.setOnClickListener(this);
		btn_report.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		fl_thumb_up.setOnClickListener(this);
		fl_comment.setOnClickListener(this);
		fl_share.setOnClickListener(this);
		iv_user_head.setOnClickListener(this);
		// 属主判断
		if (userId.equals(String.valueOf(messageInfoVo.getUserId()))) {
			ll_oneself.setVisibility(View.VISIBLE);
			ll_other.setVisibility(View.GONE);
		} else {
			ll_oneself.setVisibility(View.GONE);
			ll_other.setVisibility(View.VISIBLE);
			tv_user_name.setText(messageInfoVo.getUserName());
			tv_address.setText(messageInfoVo.getAddress());
			// 加载卖家头像
			String path = Keeper.getBigImagePath(
					String.valueOf(messageInfoVo.getUserId()), "1",
					messageInfoVo.getAvatar());
			imageLoader.displayImage(path, iv_user_head);
		}
		// 请求详情
		http.httpPostGetAccessoryDetail(mContext,
				new BaseHttpResponseListenerInterface() {

					// On success the detail is forwarded as what=2 so that setInitData runs from
					// handleMessage; any error code other than "0" shows the server's message
					// instead.
					@Override
					public void onSuccess(Object obj) {
						if (obj instanceof MessageDetailVoJson) {
							MessageDetailVoJson item = (MessageDetailVoJson) obj;
							if (item.getErrorcode().equals("0")) {
								Message msg = handler.obtainMessage();
								msg.obj = item;
								msg.what = 2;
								handler.sendMessage(msg);
							} else {
								ToastUtil.showTextToast(mContext,
										item.getMsg());
							}
						}

					}

					@Override
					public void onFailure(Object obj) {
						// Every failure of the detail request ends in the same generic
						// server-error toast.
						handler.sendEmptyMessage(1);
					}
				}, String.valueOf(messageInfoVo.getUserId()),
				messageInfoVo.getId(), tag, MessageDetailVoJson.class);
	}

	/**
	 * Expects messageDetailVo to be non-null; it is called only from handler case 2, right after
	 * the field is set.
	 */
	public void setInitData() {

		tv_publish_time.setText(String.format(
				getString(R.string.str_publish_time),
				DateTimeUtil.getTimeText(mContext,
						messageDetailVo.getUpdateTime())));
		tv_message_title.setText(messageDetailVo.getTitle());
		// Each price gets a leading space and the currency symbol: a price of 120 becomes " " +
		// symbol + "120". The original cost is formatted the same way.
		tv_ys_price.setText(" " + getString(R.string.str_coin_symbol)
				+ messageDetailVo.getPrice());
		tv_qx_price.setText(" " + getString(R.string.str_coin_symbol)
				+ messageDetailVo.getOriginalCost());
		// assayId 1 means new and 2 means used, each with its own label and background colour. Any
		// other value leaves tv_type as the layout defines it.
		if (messageDetailVo.getAssayId() == 1) {
			tv_type.setVisibility(View.VISIBLE);
			tv_type.setText(getString(R.string.str_new));
			tv_type.setBackgroundColor(getResources().getColor(
					R.color.newest_bg));
		} else if (messageDetailVo.getAssayId() == 2) {
			tv_type.setVisibility(View.VISIBLE);
			tv_type.setText(getString(R.string.str_used));
			tv_type.setBackgroundColor(getResources().getColor(
					R.color.usered_bg));
		}
		// Brand and model are joined with a slash, for example "BrandA/ModelX".
		tv_sy_car_type.setText(messageDetailVo.getBrandName() + "/"
				+ messageDetailVo.getBrandModelName());
		tv_seller_description.setText(messageDetailVo.getDescription());

		// 图片信息 json 转ArrayList<ImagePathEntity>
		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<ImagePathEntity>>() {
		}.getType();
		// The path field holds a JSON array of image entries. If it is null or empty, no image
		// slot is touched and no click handler is attached.
		if (messageDetailVo.getPath() != null
				&& messageDetailVo.getPath().length() > 0) {
			ArrayList<ImagePathEntity> listPathEntity = gson.fromJson(
					messageDetailVo.getPath(), listType);
			if (listPathEntity != null && listPathEntity.size() > 0) {
				// The first child of the scroll view is taken as a LinearLayout whose children are
				// the image slots; the loop below reads its first nine children as ImageViews.
				LinearLayout ll = (LinearLayout) horizontalScrollView
						.getChildAt(0);
				int count = listPathEntity.size();
				if (listPathEntity != null && listPathEntity.size() > 0) {
					for (int i = 0, size = listPathEntity.size(); i < size; i++) {
						ImagePathEntity entity = listPathEntity.get(i);
						String path = Keeper.getAccoryImagePath(
								String.valueOf(messageDetailVo.getUserId()),
								"2", entity.getPath(), messageDetailVo.getId());
						// pathList keeps the JSON order, so slot i shows pathList.get(i), and the
						// pager receives the same list.
						pathList.add(path);
					}
				}

				// Example with 3 entries: slots 0 to 2 become visible and load the first three
				// URLs, while slots 3 to 8 are set to GONE. With more than nine entries only nine
				// slots exist, but the pager still receives every URL.
				for (int i = 0; i < 9; i++) {
					ImageView iv = (ImageView) ll.getChildAt(i);
					if (i <= count - 1) {// 可见
						iv.setVisibility(View.VISIBLE);
						String url = pathList.get(i);
						imageLoader.displayImage(url, iv, displayImageOptions);
					} else {
						// 不可见
						iv.setVisibility(View.GONE);
					}

					// The anonymous listener needs a final copy of the loop index; that index
					// becomes "image_index", so the pager opens on the tapped picture.
					final int pos = i;
					iv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									ImagePagerActivity.class);
							intent.putExtra("image_index", pos);
							intent.putStringArrayListExtra("image_urls",
									pathList);
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(
									R.anim.base_slide_right_in,
									R.anim.base_slide_remain);
						}
					});
				}

			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_thumb_up:
			addFavorite();
			break;
		case R.id.fl_comment:
			// 进入评论页
			Intent intent = new Intent(mContext,
					AccessoryCommentActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("messageDetailVo", messageDetailVo);
			intent.putExtras(b);
			startActivity(intent);
			break;
		case R.id.fl_share:
			// 登陆判断
			if (Keeper.isLogin(mContext)) {
				// Sharing needs a logged-in user and loaded detail. The share URL is built from
				// the "accessoriesShare.do?" page, the listing id and the current userId, and the
				// listing title is used as the text.
				if (messageDetailVo == null) return;// 详情还没加载
				ShareModel shareModel = new ShareModel();
				shareModel.setText(messageDetailVo.getTitle());
				shareModel.setHttpUrl(Keeper.getShareUrl(
						"accessoriesShare.do?",
						String.valueOf(messageDetailVo.getId()), userId));
				showShareDialog(shareModel);
			} else {
				showLoginDialog();
			}

			break;
		case R.id.btn_delete:
			delete();
			break;
		case R.id.iv_user_head:
			// 进入个人信息页
			Intent intent_person = new Intent(mContext,
					PersonCenterActivity.class);
			intent_person.putExtra("otherUserId",
					String.valueOf(messageInfoVo.getUserId()));
			intent_person.putExtra("otherUserName",
					messageInfoVo.getUserName());
			intent_person.putExtra("otherUserPath", messageInfoVo.getAvatar());
			startActivity(intent_person);
			break;
		case R.id.btn_call:
			// 打电话
			if (messageDetailVo == null) return;// 详情还没加载
			// Only a phone number exactly 11 characters long starts a call; anything else makes
			// the tap do nothing. ACTION_CALL places the call directly rather than opening the
			// dialer.
			if (messageDetailVo.getPhone() != null
					&& messageDetailVo.getPhone().length() > 0
					&& messageDetailVo.getPhone().length() == 11) {
				Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ messageDetailVo.getPhone()));
				startActivity(intent1);
			}
			break;
		}
	}

	// 删除该零部件
	public void delete() {
		// The delete request sends the listing owner's id and the listing id; on success
		// finishResult closes the page, otherwise the server message is shown as a toast.
		http.httpPostGetDelAccessory(mContext,
				new BaseHttpResponseListenerInterface() {

					@Override
					public void onSuccess(Object obj) {
						if (obj instanceof MessageDetailVoJson) {
							MessageDetailVoJson item = (MessageDetailVoJson) obj;
							if (item.getErrorcode().equals("0")) {
								finishResult();
							} else {
								ToastUtil
										.showTextToast(mContext, item.getMsg());
							}
						}
					}

					@Override
					public void onFailure(Object obj) {
						handler.sendEmptyMessage(1);
					}
				}, String.valueOf(messageInfoVo.getUserId()),
				messageInfoVo.getId(), tag, MessageDetailVoJson.class);
	}

	// 返回信息
	public void finishResult() {
		// Gives the caller the position it passed in, so the list can drop the item at that index.
		Intent intent = new Intent();
		intent.putExtra("pos", pos);
		setResult(Activity.RESULT_OK, intent);
		finish();
		finishAnim();
	}

	// 添加赞
	public void addFavorite() {
		// Unlike delete, the like request sends the current userId, not the owner's id, together
		// with the listing id; success is forwarded as what=3.
		http.httpPostGetAccessoryAddFavorite(mContext,
				new BaseHttpResponseListenerInterface() {

					@Override
					public void onSuccess(Object obj) {
						if (obj instanceof MessageDetailVoJson) {
							MessageDetailVoJson item = (MessageDetailVoJson) obj;
							if (item.getErrorcode().equals("0")) {
								Message msg = handler.obtainMessage();
								msg.obj = item;
								msg.what = 3;
								handler.sendMessage(msg);

							} else {
								ToastUtil.showTextToast(mContext,
										item.getMsg());
							}
						}
					}

					@Override
					public void onFailure(Object obj) {
						handler.sendEmptyMessage(1);
					}
				}, userId,
				messageInfoVo.getId(), tag, MessageDetailVoJson.class);

	}

	/**
	 * setInitData fills this list and the image-slot click listeners read it, so they must refer
	 * to the same instance.
	 */
	ArrayList<String> pathList = new ArrayList<String>();
}

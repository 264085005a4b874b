/*
 * Shows one news item passed in through the intent and lets the user like it, comment on it, reply
 * to comments and share it. The title and body blocks come from the item's JSON content. Liked and
 * comment counts appear as capped badges. A paged comment list and a list of related items are
 * shown below the body. Every HTTP callback only posts a numbered message to mHandler, which
 * changes the lists, badges and informationEntity on the main thread. userId, pageNumber,
 * pageSize, timestamp, max and the reply target fields are inherited from BaseActivity and shared
 * between the request methods and the handler.
 */
package com.la.garage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.la.garage.R;
import com.la.garage.base.BaseActivity;
import com.la.garage.base.BaseApplication;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.ComDatatJson;
import com.la.garage.http.json.CommonJson;
import com.la.garage.http.json.NewsCommentJson;
import com.la.garage.http.json.NewsContentJson;
import com.la.garage.http.json.NewsJson;
import com.la.garage.http.op.NewsHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.EventThumbUpModel;
import com.la.garage.share.ShareModel;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.BadgeView;
import com.la.garage.view.CircleImageView;
import com.la.garage.view.MyListView;
import com.la.garage.view.NewsDetailContent;
import com.la.garage.widget.refresh.listview.XScrollView;
import com.la.garage.widget.refresh.listview.XScrollView.IXScrollViewListener;
import com.nortavik.entity.InformationCommentEntity;
import com.nortavik.entity.InformationEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

/**
 * Implements OnClickListener for the bottom bar and title buttons, and IXScrollViewListener so the
 * scroll view can trigger onRefresh and onLoadMore for comment paging.
 */
@SuppressLint("NewApi")
public class NewsDetailActivity extends BaseActivity implements OnClickListener, IXScrollViewListener {

	/**
	 * Each kind of request carries one of these four tags so onDestroy can cancel all outstanding
	 * requests of that kind at once.
	 */
	private String tag_add_comment = getClass().getName() + "_add_comment";
	private String tag_comment = getClass().getName() + "_comment";
	private String tag_more_news = getClass().getName() + "_more_news";
	private String tag_thumb_up = getClass().getName() + "_thumb_up";
	/**
	 * Shared image loader used for body images, related-item thumbnails and comment avatars; its
	 * memory cache is cleared when the screen is destroyed.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	NewsHttp http = new NewsHttp();
	private TextView tv_left;
	private ImageView iv_search;
	private ImageView iv_delete;
	private FrameLayout fl_thumb_up;
	private FrameLayout fl_comment;
	private FrameLayout fl_share;
	private XScrollView xScrollView;
	private TextView tv_title;
	private MyListView lv_hot_comment;
	private MyListView lv_more_content;
	private NewsMoreAdapter newsMoreAdapter;
	private NewsCommentAdapter newsCommentAdapter;
	private LinearLayout ll_content;
	private DisplayImageOptions displayImageOptions;
	private LinearLayout ll_more_content;
	private ImageView iv_thumb_up;
	/** 点赞数提示 */
	BadgeView badge_thumb_up;
	/** 评论数提示 */
	BadgeView badge_comment;
	private InformationEntity informationEntity;
	/**
	 * Replaced wholesale when related items arrive (message 4); the adapter reads this field on
	 * every call, so reassigning it and notifying is enough.
	 */
	private ArrayList<InformationEntity> listMoreNewsModel = new ArrayList<InformationEntity>();
	/**
	 * A LinkedList so new comments can be put at the head with addFirst and the tail dropped with
	 * removeLast.
	 */
	private LinkedList<InformationCommentEntity> listComment = new LinkedList<InformationCommentEntity>();
	/**
	 * One large-image path per content block, in block order, filled even for blocks without an
	 * image, so index i always matches block i.
	 */
	private ArrayList<String> imagePathList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		setActivityPaddingTop(this);
		BaseApplication.getInstance().addActivity(this);
		// Read before the extra is checked; it is sent as text in every request this screen makes.
		userId = Keeper.getUserId(mContext);
		// The item must arrive as a serializable extra; without it the screen closes, and the
		// return keeps initView from dereferencing null.
		informationEntity = (InformationEntity) getIntent().getSerializableExtra("informationEntity");
		if (informationEntity == null) {
			finish();
			return;
		}
		// Options for body images: the same default picture is used for empty, failed and loading
		// states, and RGB_565 decodes two bytes per pixel instead of four.
		this.displayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_zx_default_1080x550)
				.showImageOnFail(R.drawable.icon_zx_default_1080x550).showImageOnLoading(R.drawable.icon_zx_default_1080x550)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
				.considerExifParams(true).build();
		initView();

	}

	public void initView() {
		tv_left = (TextView) findViewById(R.id.tv_left);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		fl_thumb_up = (FrameLayout) findViewById(R.id.fl_thumb_up);
		fl_comment = (FrameLayout) findViewById(R.id.fl_comment);
		fl_share = (FrameLayout) findViewById(R.id.fl_share);
		iv_thumb_up = (ImageView) findViewById(R.id.iv_thumb_up);
		xScrollView = (XScrollView) findViewById(R.id.xScrollView);
		// 添加内容View
		View contentView = LayoutInflater.from(this).inflate(R.layout.xscroll_zx_content_view, null, false);
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		lv_hot_comment = (MyListView) contentView.findViewById(R.id.lv_hot_comment);
		lv_more_content = (MyListView) contentView.findViewById(R.id.lv_more_content);
		ll_content = (LinearLayout) contentView.findViewById(R.id.ll_content);
		ll_more_content = (LinearLayout) contentView.findViewById(R.id.ll_more_content);
		// Pull-to-refresh and pull-to-load start disabled with auto-load on; checkLoadMore turns
		// loading back on once a full comment page arrives.
		xScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		xScrollView.setPullRefreshEnable(false);
		xScrollView.setPullLoadEnable(false);
		xScrollView.setAutoLoadEnable(true);
		xScrollView.setIXScrollViewListener(this);

		tv_title.setText(informationEntity.getInformationTitle());
		// Content is a JSON array of blocks, each with text, an image path and a width and height;
		// it is parsed only when the string is non-empty.
		if (informationEntity.getInformationContent() != null && informationEntity.getInformationContent().length() > 0) {
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<NewsContentJson>>() {
			}.getType();
			ArrayList<NewsContentJson> listContent = gson.fromJson(informationEntity.getInformationContent(), listType);
			int size = listContent.size();
			// 获取大图地址
			for (int i = 0; i < size; i++) {
				NewsContentJson contentJson = listContent.get(i);
				imagePathList.add(Keeper.getBigImagePath(Keeper.getUserId(mContext), "5", contentJson.getPath()));
			}
			// 组装View
			for (int i = 0; i < size; i++) {
				NewsContentJson contentJson = listContent.get(i);
				NewsDetailContent view = new NewsDetailContent(mContext);
				view.setContentText(contentJson.getContent());
				// Blocks with no image path hide their image view; their entry in imagePathList
				// still exists, so later indexes stay aligned.
				if (contentJson.getPath() != null && contentJson.getPath().length() > 0) {
					view.setImagePath(contentJson.getWidth(), contentJson.getHeight(), imagePathList.get(i), imageLoader, displayImageOptions, i,
							imagePathList);
				} else {
					view.setIvImageVisibility(View.GONE);
				}
				ll_content.addView(view);
			}
		}
		// isGreat above zero means the current user already liked this item; null is treated as
		// not liked.
		if (informationEntity.getIsGreat() != null && informationEntity.getIsGreat() > 0) {
			iv_thumb_up.setImageResource(R.drawable.icon_thumb_up_select);
		}
		badge_thumb_up = new BadgeView(mContext, fl_thumb_up);
		badge_thumb_up.setTextSize(8);
		badge_thumb_up.setBadgePosition(2);
		badge_comment = new BadgeView(mContext, fl_comment);
		badge_comment.setTextSize(8);
		badge_comment.setBadgePosition(2);
		// Counts above max are capped in the badge; for example, if max were 99, a count of 150
		// would show "99+" and a count of 42 would show "42".
		if (informationEntity.getInformationGreatNumber() != null && informationEntity.getInformationGreatNumber().intValue() > max) {
			badge_thumb_up.setText(String.valueOf(max) + "+");
		} else {
			badge_thumb_up.setText(String.valueOf(informationEntity.getInformationGreatNumber()));
		}
		badge_thumb_up.show();
		if (informationEntity.getInformationCommentNumber() != null && informationEntity.getInformationCommentNumber().intValue() > max) {
			badge_comment.setText(String.valueOf(max) + "+");
		} else {
			badge_comment.setText(String.valueOf(informationEntity.getInformationCommentNumber()));
		}
		badge_comment.show();
		tv_left.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		fl_thumb_up.setOnClickListener(this);
		fl_comment.setOnClickListener(this);
		fl_share.setOnClickListener(this);
		newsMoreAdapter = new NewsMoreAdapter();
		lv_more_content.setAdapter(newsMoreAdapter);
		newsCommentAdapter = new NewsCommentAdapter();
		lv_hot_comment.setAdapter(newsCommentAdapter);

		xScrollView.setView(contentView);
		// Both loads run asynchronously: the comments return as message 2 and the related items as
		// message 4, and either may arrive first.
		onRefresh();
		getMoreNews();
	}

	/** 获取更多新闻 */
	public void getMoreNews() {
		// Sends the item id, its type id and the user id; a NewsJson result becomes message 4, any
		// other result type is ignored, and failure becomes message 3.
		http.httpPostGetMore(mContext, new BaseHttpResponseListenerInterface() {

			@Override
			public void onSuccess(Object obj) {
				if (obj instanceof NewsJson) {
					Message msg = mHandler.obtainMessage();
					msg.what = 4;
					msg.obj = obj;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Object obj) {
				mHandler.sendEmptyMessage(3);
			}
		}, String.valueOf(informationEntity.getInformationId()), String.valueOf(informationEntity.getInformationTypeId()), String.valueOf(userId),
				tag_more_news, NewsJson.class);
	}

	/** 点赞 */
	public void thumbUp() {
		// Checked locally so an already-liked item shows a toast instead of sending a request; a
		// success with error code "0" becomes message 5, which raises the count locally rather
		// than refetching.
		if (informationEntity.getIsGreat() != null && informationEntity.getIsGreat() > 0) {
			ToastUtil.showTextToast(mContext, getString(R.string.str_has_thumb_up));
		} else {
			http.httpPostAddThumbUp(mContext, new BaseHttpResponseListenerInterface() {

				@Override
				public void onSuccess(Object obj) {
					if (obj instanceof CommonJson) {
						CommonJson json = (CommonJson) obj;
						if (json.getErrorcode().equals("0")) {
							mHandler.sendEmptyMessage(5);
						}
					}
				}

				@Override
				public void onFailure(Object obj) {
					mHandler.sendEmptyMessage(3);
				}
			}, String.valueOf(informationEntity.getInformationId()), String.valueOf(userId), tag_thumb_up, CommonJson.class);
		}
	}

	@Override
	public void onClick(View v) {
		// Liking, commenting and sharing each require login and otherwise open the login dialog;
		// the comment button clears the reply target so the dialog posts a top-level comment, not
		// a reply to the last tapped row.
		switch (v.getId()) {
		case R.id.fl_thumb_up:
			if (Keeper.isLogin(mContext)) {
				thumbUp();
			} else {
				showLoginDialog();
			}
			break;
		case R.id.fl_comment:
			if (Keeper.isLogin(mContext)) {
				replyUserId = "";
				replyUserName = "";
				showCommentDialog();
			} else {
				showLoginDialog();
			}
			break;
		// The share link is built from the item id and the current user id.
		case R.id.fl_share:
			if (Keeper.isLogin(mContext)) {
				ShareModel shareModel = new ShareModel();
				shareModel.setText(informationEntity.getInformationTitle());
				shareModel.setHttpUrl(Keeper.getShareUrl("informationShare.do?", String.valueOf(informationEntity.getInformationId()), userId));
				showShareDialog(shareModel);
			} else {
				showLoginDialog();
			}
			break;
		// The left button closes only this screen, while iv_delete calls the application-wide
		// exit.
		case R.id.tv_left:
			finish();
			finishAnim();
			break;
		case R.id.iv_delete:
			BaseApplication.getInstance().exit();
			finishAnim();
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Cancels all four request kinds, frees image memory and drops queued handler messages, so
		// no late callback touches views after the screen is gone.
		BaseHttpClient.cancelRequestsByTag(tag_add_comment, true);
		BaseHttpClient.cancelRequestsByTag(tag_comment, true);
		BaseHttpClient.cancelRequestsByTag(tag_more_news, true);
		BaseHttpClient.cancelRequestsByTag(tag_thumb_up, true);
		imageLoader.clearMemoryCache();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Created in a field initializer, so it is bound to the main thread that builds the activity.
	 * Codes: 0 scroll to top, 1 refresh comments, 2 comment page, 3 request failed, 4 related
	 * items, 5 like succeeded, 6 insert comment, 7 add-comment result, 8 add-comment failed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Scrolls only when the view is not already at the top.
			case 0: // 滚动到顶部
				if (xScrollView.getScrollY() > 0) {
					xScrollView.scrollTo(0, 0);
				}
				break;
			case 1:
				newsCommentAdapter.notifyDataSetChanged();
				break;
			// 下拉刷新/加载更多成功
			case 2:
				// Refresh and load-more results both arrive here, so both indicators are stopped
				// before the result is examined.
				xScrollView.stopRefresh();
				xScrollView.stopLoadMore();
				NewsCommentJson newsCommentJson = (NewsCommentJson) msg.obj;
				if (newsCommentJson.getErrorcode().equals("0")) {
					// Page results are appended to the list in the order the server returns them.
					listComment.addAll(newsCommentJson.getData());
					newsCommentAdapter.notifyDataSetChanged();
					// pageNumber still holds the page just requested, because checkLoadMore raises
					// it afterwards; so only page 0 scrolls back to the top.
					if (pageNumber == 0) {
						scrollToTop();
					}
					checkLoadMore(newsCommentJson.getData().size());
				} else {
					ToastUtil.showTextToast(mContext, newsCommentJson.getMsg());
				}
				break;
			// 请求失败
			case 3:
				xScrollView.stopRefresh();
				xScrollView.stopLoadMore();
				ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
				break;
			case 4:
				NewsJson newsJson = (NewsJson) msg.obj;
				if (newsJson.getErrorcode().equals("0")) {
					// The related-items section becomes visible only when at least one item
					// arrives; it stays hidden otherwise.
					listMoreNewsModel = newsJson.getData();
					newsMoreAdapter.notifyDataSetChanged();
					if (listMoreNewsModel.size() > 0) {
						ll_more_content.setVisibility(View.VISIBLE);
					}
					scrollToTop();
				} else {
					ToastUtil.showTextToast(mContext, newsJson.getMsg());
				}
				break;
			case 5:
				// Updates the count locally (12 becomes 13), marks the item liked and swaps the
				// icon, then re-applies the badge cap.
				int number = informationEntity.getInformationGreatNumber().intValue() + 1;
				informationEntity.setInformationGreatNumber(number);
				informationEntity.setIsGreat(1);
				iv_thumb_up.setImageResource(R.drawable.icon_thumb_up_select);
				if (informationEntity.getInformationGreatNumber() != null && informationEntity.getInformationGreatNumber().intValue() > max) {
					badge_thumb_up.setText(String.valueOf(max) + "+");
				} else {
					badge_thumb_up.setText(String.valueOf(informationEntity.getInformationGreatNumber()));
				}

				// 通知点赞数变化
				EventThumbUpModel eventThumbUpModel = new EventThumbUpModel();
				eventThumbUpModel.setId(informationEntity.getInformationId());
				eventThumbUpModel.setType(1);
				eventThumbUpModel.setCheckAddOrSub(true);
				EventBus.getDefault().post(eventThumbUpModel);
				break;
			// 插入评论
			case 6:
				// Puts the new comment first and drops the last one, so a list of 10 stays at 10
				// with the newest on top; an empty list simply gains one entry.
				InformationCommentEntity newComment = (InformationCommentEntity) msg.obj;
				if (listComment != null && listComment.size() > 0) {
					listComment.removeLast();
				}
				listComment.addFirst(newComment);
				number = informationEntity.getInformationCommentNumber().intValue() + 1;
				informationEntity.setInformationCommentNumber(number);
				if (informationEntity.getInformationCommentNumber() != null && informationEntity.getInformationCommentNumber().intValue() > max) {
					badge_comment.setText(String.valueOf(max) + "+");
				} else {
					badge_comment.setText(String.valueOf(informationEntity.getInformationCommentNumber()));
				}
				String.valueOf(informationEntity.getInformationCommentNumber().intValue() - listComment.size());
				mHandler.sendEmptyMessage(1);
				break;
			case 7:
				// 添加评论
				ComDatatJson comDataJson = (ComDatatJson) msg.obj;
				if (comDataJson.getErrorcode().equals("0")) {
					// The dialog is cleared and closed only on success; on failure it stays open
					// with the typed text.
					if (dialogComment != null) {
						edComment.setText("");
						dialogComment.dismiss();
						dialogComment = null;
					}
					InformationCommentEntity commentEntity = new InformationCommentEntity();
					commentEntity.setHeadPath(Keeper.getKeyValue(mContext, "user_avatarpath"));
					commentEntity.setInformationCommentContent(comDataJson.getMsg());
					commentEntity.setInformationCommentCreatetime(new Date());
					commentEntity.setInformationCommentId(comDataJson.getData().getId());
					commentEntity.setInformationId(informationEntity.getInformationId());
					// The stored user id must be numeric text, or parseInt throws
					// NumberFormatException; the same rule applies to replyUserId just below.
					commentEntity.setUserId(Integer.parseInt(Keeper.getUserId(mContext)));
					commentEntity.setUserName(Keeper.getUserName(mContext));
					// Reply fields are filled only when a reply target was chosen by tapping a
					// comment row.
					if (replyUserId != null && replyUserId.length() > 0) {
						commentEntity.setReplyUserId(Integer.parseInt(replyUserId));
						commentEntity.setReplyUserName(replyUserName);
					}
					// Unlike message 6, nothing is removed, so the list grows by one.
					listComment.addFirst(commentEntity);
					number = informationEntity.getInformationCommentNumber().intValue() + 1;
					informationEntity.setInformationCommentNumber(number);
					if (informationEntity.getInformationCommentNumber() != null && informationEntity.getInformationCommentNumber().intValue() > max) {
						badge_comment.setText(String.valueOf(max) + "+");
					} else {
						badge_comment.setText(String.valueOf(informationEntity.getInformationCommentNumber()));
					}
					// Refreshes the list through message 1, then posts the new comment entity on
					// EventBus so other screens can update their comment counts.
					mHandler.sendEmptyMessage(1);
					// 通知评论数变化
					EventBus.getDefault().post(commentEntity);
				} else {
					// A server-side rejection hides the progress bar and shows the server's
					// message.
					progressBar.setVisibility(View.GONE);
					ToastUtil.showTextToast(mContext, comDataJson.getMsg());
				}
				break;
			// Network failure of an add-comment request; the progress bar is null-checked here
			// before it is hidden.
			case 8:
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
				break;
			}
		}
	};

	/**
	 * 滚动到顶部
	 */
	public void scrollToTop() {
		// The scroll is deferred twice, first as a posted runnable and then as message 0, so list
		// notifications already queued ahead of it run first.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		});

	}

	/**
	 * 根据最新数据条数检查是否可加载更多及更新页码
	 */
	public void checkLoadMore(int size) {
		// Example with a page size of 10: a page of 10 raises pageNumber and enables load-more; a
		// page of 7 disables load-more and leaves pageNumber unchanged.
		if (size < pageSize) {
			xScrollView.setPullLoadEnable(false);
		} else {
			pageNumber++;
			xScrollView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always starts again from page 0 with timestamp 0.
		pageNumber = 0;
		timestamp = 0;
		http.httpPostGetComment(mContext, new BaseHttpResponseListenerInterface() {

			@Override
			public void onSuccess(Object obj) {
				if (obj instanceof NewsCommentJson) {
					Message msg = mHandler.obtainMessage();
					msg.what = 2;
					msg.obj = obj;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Object obj) {
				mHandler.sendEmptyMessage(3);
			}
		}, String.valueOf(informationEntity.getInformationId()), String.valueOf(timestamp), String.valueOf(pageNumber), String.valueOf(pageSize),
				String.valueOf(userId), tag_comment, NewsCommentJson.class);
	}

	@Override
	public void onLoadMore() {
		// Requests the pageNumber that checkLoadMore already advanced; the result goes through
		// message 2, which appends it to the list.
		http.httpPostGetComment(mContext, new BaseHttpResponseListenerInterface() {

			@Override
			public void onSuccess(Object obj) {
				if (obj instanceof NewsCommentJson) {
					Message msg = mHandler.obtainMessage();
					msg.what = 2;
					msg.obj = obj;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Object obj) {
				mHandler.sendEmptyMessage(3);
			}
		}, String.valueOf(informationEntity.getInformationId()), String.valueOf(timestamp), String.valueOf(pageNumber), String.valueOf(pageSize),
				String.valueOf(userId), tag_comment, NewsCommentJson.class);
	}

	/**
	 * Renders related items with the item_news row; only the regular row layout is used, and the
	 * first-item layout is hidden on every bind.
	 */
	public class NewsMoreAdapter extends BaseAdapter {

		Holder holder = null;
		String imagePath = "";
		/**
		 * The thumbnail is square, with its width taken from the height dimension.
		 */
		private int itemH = getResources().getDimensionPixelSize(R.dimen.zx_item_img_height);
		private int itemW = itemH;
		private DisplayImageOptions newsMoreDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_zx_default_375x375)
				.showImageOnFail(R.drawable.icon_zx_default_375x375).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(true).considerExifParams(true).build();

		@Override
		public int getCount() {
			return listMoreNewsModel == null ? 0 : listMoreNewsModel.size();
		}

		@Override
		public Object getItem(int position) {
			return listMoreNewsModel.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are looked up once, when the row is inflated, and cached in a Holder
			// stored as the view's tag.
			final InformationEntity model = listMoreNewsModel.get(position);
			if (convertView == null) {

				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news, null);

				holder.tvTitleType = (TextView) convertView.findViewById(R.id.tv_title_type);
				holder.ivTitleImgPath = (ImageView) convertView.findViewById(R.id.iv_title_img_path);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tvPublishTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
				holder.fl_thumb_up = (FrameLayout) convertView.findViewById(R.id.fl_thumb_up);
				holder.fl_comment = (FrameLayout) convertView.findViewById(R.id.fl_comment);
				holder.fl_share = (FrameLayout) convertView.findViewById(R.id.fl_share);

				// Badges are created only once per row view, because each BadgeView attaches to
				// its target frame.
				holder.badge_thumb_up = new BadgeView(mContext, holder.fl_thumb_up);
				holder.badge_thumb_up.setTextSize(8);
				holder.badge_thumb_up.setBadgePosition(2);
				holder.badge_comment = new BadgeView(mContext, holder.fl_comment);
				holder.badge_comment.setTextSize(8);
				holder.badge_comment.setBadgePosition(2);

				holder.iv_first_img_path = (ImageView) convertView.findViewById(R.id.iv_first_img_path);
				holder.tv_first_title = (TextView) convertView.findViewById(R.id.tv_first_title);

				holder.ll_first = (RelativeLayout) convertView.findViewById(R.id.ll_first);
				holder.ll_other = (LinearLayout) convertView.findViewById(R.id.ll_other);

				holder.fl_first_thumb_up = (FrameLayout) convertView.findViewById(R.id.fl_first_thumb_up);
				holder.fl_first_comment = (FrameLayout) convertView.findViewById(R.id.fl_first_comment);
				holder.fl_first_share = (FrameLayout) convertView.findViewById(R.id.fl_first_share);

				holder.badge_first_thumb_up = new BadgeView(mContext, holder.fl_first_thumb_up);
				holder.badge_first_thumb_up.setTextSize(8);
				holder.badge_first_thumb_up.setTextColor(getResources().getColor(R.color.title_bar_color));
				holder.badge_first_thumb_up.setBadgeBackgroundColor(getResources().getColor(R.color.white));
				holder.badge_first_comment = new BadgeView(mContext, holder.fl_first_comment);
				holder.badge_first_comment.setTextSize(8);
				holder.badge_first_comment.setTextColor(getResources().getColor(R.color.title_bar_color));
				holder.badge_first_comment.setBadgeBackgroundColor(getResources().getColor(R.color.white));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<NewsContentJson>>() {
			}.getType();
			// Each item's content is parsed again on every bind; the first block supplies both the
			// thumbnail path and the summary text.
			ArrayList<NewsContentJson> listContent = gson.fromJson(model.getInformationContent(), listType);

			holder.ll_first.setVisibility(View.GONE);
			holder.ll_other.setVisibility(View.VISIBLE);
			holder.tvTitleType.setText(model.getInformationTypeName());
			if (listContent != null && listContent.size() > 0) {
				// 获取标题图片地址
				imagePath = Keeper.getThumbnailImagePath(Keeper.getUserId(mContext), "5", listContent.get(0).getPath(), itemW, itemH);
			} else {
				// Items with no content blocks show the bundled default drawable, wrapped as a
				// drawable URI that ImageLoader can load.
				imagePath = Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.icon_zx_default_375x375));
			}
			imageLoader.displayImage(imagePath, holder.ivTitleImgPath, newsMoreDisplayImageOptions);
			holder.tvTitle.setText(model.getInformationTitle());
			if (listContent != null && listContent.size() > 0) {
				holder.tv_content.setText(listContent.get(0).getContent());
			} else {
				holder.tv_content.setText("");
			}
			holder.tvPublishTime.setText(String.format(getString(R.string.str_publish_time),
					DateTimeUtil.getTimeText(mContext, model.getInformationCreatetime())));
			holder.badge_thumb_up.setText(String.valueOf(model.getInformationGreatNumber()));
			holder.badge_thumb_up.show();
			holder.badge_comment.setText(String.valueOf(model.getInformationCommentNumber()));
			holder.badge_comment.show();
			// The listener is replaced on every bind so it captures the current model; a tap opens
			// another instance of this screen for that item.
			holder.ll_other.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, NewsDetailActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("informationEntity", model);
					intent.putExtras(b);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Holds the row views; the first-item fields are filled but only used here to hide
		 * ll_first.
		 */
		public class Holder {

			public TextView tvTitleType;
			public ImageView ivTitleImgPath;
			public TextView tvTitle;
			public TextView tv_content;
			public TextView tvPublishTime;
			public FrameLayout fl_thumb_up;
			public FrameLayout fl_comment;
			public FrameLayout fl_share;
			/** 点赞数提示 */
			public BadgeView badge_thumb_up;
			/** 评论数提示 */
			public BadgeView badge_comment;

			/** 第一条容器 */
			private RelativeLayout ll_first;
			/** 其他容器 */
			private LinearLayout ll_other;
			/** 第一条图片路径 */
			private ImageView iv_first_img_path;
			/** 第一条标题 */
			private TextView tv_first_title;

			/** 第一条点赞 */
			public FrameLayout fl_first_thumb_up;
			/** 第一条评论 */
			public FrameLayout fl_first_comment;
			/** 第一条分享 */
			public FrameLayout fl_first_share;

			/** 点赞数提示 */
			public BadgeView badge_first_thumb_up;
			/** 评论数提示 */
			public BadgeView badge_first_comment;
		}
	}

	/**
	 * Renders listComment with avatar, name, text and time, and a tap on a row starts a reply to
	 * that comment's author.
	 */
	public class NewsCommentAdapter extends BaseAdapter {

		Holder holder = null;
		String path = "";
		/**
		 * Avatar thumbnails are requested as squares of this pixel size.
		 */
		int wh = getResources().getDimensionPixelSize(R.dimen.image_head_w_h);
		DisplayImageOptions newsCommentDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_default_head)
				.showImageOnFail(R.drawable.icon_default_head).showImageOnLoading(R.drawable.icon_default_head).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true).considerExifParams(true).build();

		@Override
		public int getCount() {
			return listComment == null ? 0 : listComment.size();
		}

		@Override
		public Object getItem(int position) {
			return listComment.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final InformationCommentEntity model = listComment.get(position);
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news_comment, null);

				holder.iv_user_head = (CircleImageView) convertView.findViewById(R.id.iv_user_head);
				holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
				holder.tv_publish_time = (TextView) convertView.findViewById(R.id.tv_publish_time);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Comments with an avatar path get a server thumbnail; the others show the bundled
			// default head image.
			if (model.getHeadPath() != null && model.getHeadPath().length() > 0) {
				path = Keeper.getThumbnailImagePath(Keeper.getUserId(mContext), "1", model.getHeadPath(), wh, wh);
			} else {
				path = Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.icon_default_head));
			}
			imageLoader.displayImage(path, holder.iv_user_head, newsCommentDisplayImageOptions);
			holder.tv_user_name.setText(model.getUserName());
			// Replies are shown as HTML: the reply prefix, the colored target name, a colon, then
			// the text. Both user-supplied parts are HTML-escaped, so a name containing "<b>"
			// shows literally instead of bolding.
			if (model.getReplyUserId() != null && model.getReplyUserId() > 0) {
				// 用户输入需转义后再拼入HTML
				String html = getString(R.string.str_reply) + "<font color=\"" + getResources().getColor(R.color.title_bar_color) + "\">"
						+ TextUtils.htmlEncode(String.valueOf(model.getReplyUserName())) + "</font>:"
						+ TextUtils.htmlEncode(String.valueOf(model.getInformationCommentContent()));
				holder.tv_comment_content.setText(Html.fromHtml(html));
			} else {
				holder.tv_comment_content.setText(model.getInformationCommentContent());
			}
			holder.tv_publish_time.setText(DateTimeUtil.getTimeText(mContext, model.getInformationCommentCreatetime()));

			// Tapping the avatar opens the author's personal page with their id, name and avatar
			// path.
			holder.iv_user_head.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, PersonCenterActivity.class);
					intent.putExtra("otherUserId", String.valueOf(model.getUserId()));
					intent.putExtra("otherUserName", model.getUserName());
					intent.putExtra("otherUserPath", model.getHeadPath());
					startActivity(intent);
				}
			});
			// Tapping a row records the author as the reply target before opening the dialog, and
			// submitComment sends that target.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Keeper.isLogin(mContext)) {
						replyUserId = String.valueOf(model.getUserId());
						replyUserName = model.getUserName();
						showCommentDialog();
					} else {
						showLoginDialog();
					}
				}
			});

			return convertView;
		}

		/**
		 * Cached views of one comment row.
		 */
		public class Holder {

			public CircleImageView iv_user_head;
			public TextView tv_user_name;
			public TextView tv_comment_content;
			public TextView tv_publish_time;
		}
	}

	/**
	 * Sends the item id, the text, the user id and the current reply target. A ComDatatJson result
	 * becomes message 7, after its msg is replaced with the typed text when the error code is "0".
	 * Any failure becomes message 8.
	 */
	@Override
	public void submitComment(final String content) {
		http.httpPostAddComment(mContext, new BaseHttpResponseListenerInterface() {

			@Override
			public void onSuccess(Object obj) {
				if (obj instanceof ComDatatJson) {
					ComDatatJson json = (ComDatatJson) obj;
					if (json.getErrorcode().equals("0")) {
						json.setMsg(content);
					}
					Message msg = mHandler.obtainMessage();
					msg.what = 7;
					msg.obj = json;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Object obj) {
				mHandler.sendEmptyMessage(8);
			}
		}, String.valueOf(informationEntity.getInformationId()), content, userId, replyUserId, tag_add_comment, ComDatatJson.class);
	}
}

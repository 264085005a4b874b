/*
 * Shows the comments on one shared accessory message in a pull-to-refresh list and lets the user
 * post a new one. Requests go through AccessoryHttp, and their callbacks only post numbered
 * messages to the handler, which alone changes listMessageCommentEntity, the paging state and the
 * list views. A refresh reloads from page zero with a new timestamp, load-more appends the page at
 * pageNumber, and a successful post puts a locally built entry at the head. onDestroy cancels both
 * request tags and drops pending messages.
 */
package com.la.garage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.ComDatatJson;
import com.la.garage.http.json.MessageCommentEntityJson;
import com.la.garage.http.op.AccessoryHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.CircleImageView;
import com.la.garage.view.TitleBar;
import com.la.garage.widget.refresh.listview.XListView;
import com.nortavik.api.vo.MessageDetailVo;
import com.nortavik.entity.MessageCommentEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Date;
import java.util.LinkedList;

/**
 * 内容:配件分享评论列表
 */
public class AccessoryCommentActivity extends BaseSwipeActivity implements View.OnClickListener, XListView.IXListViewListener {

	private TitleBar titleBar;
	private XListView mListView;
	private CommentAdapter commentAdapter;

	/**
	 * Both list requests share tag, while comment posts carry tag_add_comment, so each group can
	 * be cancelled by its own tag in onDestroy.
	 */
	private String tag = this.getClass().getName();
	private String tag_add_comment = this.getClass().getName() + "_add_comment";
	private MessageDetailVo messageDetailVo;
	/**
	 * Backing list of the adapter, changed only inside the handler; a LinkedList so a new comment
	 * can be put in front with addFirst.
	 */
	private LinkedList<MessageCommentEntity> listMessageCommentEntity = new LinkedList<MessageCommentEntity>();
	/**
	 * Holds the text last passed to submitComment; handler case 5 reads it back to build the local
	 * entry.
	 */
	private String content;

	private AccessoryHttp http = new AccessoryHttp();

	private int pos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_accessory_comment);
		this.setActivityPaddingTop(this);
		// Without the message detail the activity finishes before initView, so nothing reads
		// messageDetailVo while it is null.
		this.messageDetailVo = (MessageDetailVo) getIntent().getSerializableExtra("messageDetailVo");
		this.pos = getIntent().getIntExtra("pos", -1);
		if (messageDetailVo == null) {
			finish();
		} else {
			this.initView();
			// The default head drawable shows for an empty URI, while loading and on failure;
			// getView passes an empty path when a comment has no head image, so this placeholder
			// appears. RGB_565 uses two bytes per pixel.
			this.displayImageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.icon_default_head).showImageOnFail(R.drawable.icon_default_head).showImageOnLoading(R.drawable.icon_default_head)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true).considerExifParams(true).build();
		}
	}

	/**
	 * 描述：初始化界面
	 */
	public void initView() {
		titleBar = (TitleBar) this.findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_comment));
		titleBar.setRightText(getString(R.string.str_circle_publish_comment_title));
		titleBar.setRightButtonListener(this);

		mListView = (XListView) findViewById(R.id.xListView);
		commentAdapter = new CommentAdapter();
		mListView.setAdapter(commentAdapter);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		// Load-more stays off until checkLoadMore sees a full page; autoRefresh triggers the first
		// onRefresh.
		mListView.setPullLoadEnable(false);
		mListView.autoRefresh();
	}

	/**
	 * 刷新数据,获取最新评论列表
	 */
	public void onRefresh() {
		// A refresh restarts paging at page 0 and takes a new timestamp; onLoadMore later sends
		// this same timestamp with the advanced pageNumber.
		pageNumber = 0;
		timestamp = new Date().getTime();
		// The request runs one second later through the handler, so removeCallbacksAndMessages in
		// onDestroy also drops it if it has not started.
		handler.postDelayed(new Runnable() {
			public void run() {
				http.httpPostGetAccessoryCommentList(mContext, new BaseHttpResponseListenerInterface() {
					@Override
					public void onSuccess(Object obj) {
						// Callbacks only post messages; lists and views are changed in the
						// handler. Any errorcode other than "0" is handled as a failure.
						if (obj instanceof MessageCommentEntityJson) {
							MessageCommentEntityJson json = (MessageCommentEntityJson) obj;
							if (json.getErrorcode().equals("0")) {
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = json;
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
				}, String.valueOf(timestamp), String.valueOf(pageNumber), String.valueOf(pageSize), String.valueOf(messageDetailVo.getId()), String.valueOf(userId), tag, MessageCommentEntityJson.class);
			};
		}, 1000L);// 1秒后刷新
	}

	/**
	 * 加载更多,获取下一页面数据
	 */
	public void onLoadMore() {
		// pageNumber is not reset here; it is the value checkLoadMore advanced after the last full
		// page. Results use codes 3 and 4 so the handler appends instead of replacing.
		handler.postDelayed(new Runnable() {
			public void run() {
				http.httpPostGetAccessoryCommentList(mContext, new BaseHttpResponseListenerInterface() {
					@Override
					public void onSuccess(Object obj) {
						if (obj instanceof MessageCommentEntityJson) {
							MessageCommentEntityJson json = (MessageCommentEntityJson) obj;
							if (json.getErrorcode().equals("0")) {
								Message msg = handler.obtainMessage();
								msg.what = 3;
								msg.obj = json;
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
				}, String.valueOf(timestamp), String.valueOf(pageNumber), String.valueOf(pageSize), String.valueOf(messageDetailVo.getId()), String.valueOf(userId), tag, MessageCommentEntityJson.class);
			};
		}, 1000L);// 1秒后加载
	}

	/**
	 * 描述：①上啦显示更多，无数据也会执行，需判断size ②判断是否不足一页，最后一页 ③不足则下次不允许加载
	 */
	public void checkLoadMore(int size) {
		// A page shorter than pageSize is taken as the last one and further loading is switched
		// off; a full page advances pageNumber and switches loading on. With pageSize 10, a
		// refresh returning 10 sets pageNumber to 1, and a next page of 4 disables load-more.
		if (size < pageSize) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
			pageNumber++;
		}
	}

	/**
	 * Codes: 0 redraws the list, 1 and 2 end a refresh, 3 and 4 end a load-more, 5 and 6 end a
	 * comment post.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 刷新列表显示
			case 0:
				commentAdapter.notifyDataSetChanged();
				break;
			// 刷新评论列表成功
			case 1:
				MessageCommentEntityJson jsonRefresh = (MessageCommentEntityJson) msg.obj;
				// Both indicators are stopped in every result branch, whichever gesture started
				// the request.
				mListView.stopLoadMore();
				mListView.stopRefresh();
				// A refresh replaces the whole list, so entries added locally by case 5 are
				// replaced by the server's first page.
				listMessageCommentEntity.clear();
				listMessageCommentEntity.addAll(jsonRefresh.getData());
				// Paging is decided by the size of the returned page, not of the whole list.
				checkLoadMore(jsonRefresh.getData().size());
				handler.sendEmptyMessage(0);
				break;
			// 刷新评论列表失败
			case 2:
				mListView.stopLoadMore();
				mListView.stopRefresh();
				ToastUtil.showTextToast(mContext, getString(R.string.str_get_data_error));
				break;
			// 加载更多成功
			case 3:
				MessageCommentEntityJson jsonLoadMore = (MessageCommentEntityJson) msg.obj;
				mListView.stopLoadMore();
				mListView.stopRefresh();
				// Taken from the page before it is appended: with 10 rows shown and a new page of
				// 10, pageNumber becomes 2 and load-more stays on.
				int size = jsonLoadMore.getData().size();
				listMessageCommentEntity.addAll(jsonLoadMore.getData());
				checkLoadMore(size);
				handler.sendEmptyMessage(0);
				break;
			// 加载更多失败
			case 4:
				mListView.stopLoadMore();
				mListView.stopRefresh();
				ToastUtil.showTextToast(mContext, getString(R.string.str_get_data_error));
				break;
			// 添加评论成功
			case 5:
				// Success closes the comment dialog if one exists; case 6 does not dismiss it.
				if (dialogComment != null) {
					dialogComment.dismiss();
				}
				// The new entry is built locally: the server reply supplies only the new comment
				// id, the author fields come from Keeper and the time is now.
				ComDatatJson comDatatJson = (ComDatatJson) msg.obj;
				MessageCommentEntity commentEntity = new MessageCommentEntity();
				commentEntity.setHeadPath(Keeper.getKeyValue(mContext, "user_avatarpath"));
				commentEntity.setMessageCommentContent(content);
				commentEntity.setMessageCommentCreatetime(new Date());
				commentEntity.setMessageCommentId(comDatatJson.getData().getId());
				commentEntity.setMessageId(messageDetailVo.getId());
				// Integer.parseInt throws NumberFormatException if the stored user id is not a
				// plain integer.
				commentEntity.setUserId(Integer.parseInt(Keeper.getUserId(mContext)));
				commentEntity.setUserName(Keeper.getUserName(mContext));
				// addFirst shows the newest comment at the top without reloading; pageNumber is
				// left unchanged.
				listMessageCommentEntity.addFirst(commentEntity);
				handler.sendEmptyMessage(0);
				break;
			// 添加评论失败
			case 6:
				ToastUtil.showTextToast(mContext, getString(R.string.str_add_comment_error));
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the title bar's right button is handled; it opens the comment dialog.
		case R.id.tv_right:
			this.showCommentDialog();
			break;

		default:
			break;
		}
	}

	@Override
	public void submitComment(final String content) {
		// Stored for handler case 5, which runs later and builds the displayed entry from it.
		this.content = content;
		this.http.httpPostGetAccessoryAddComment(mContext, new BaseHttpResponseListenerInterface() {
			@Override
			public void onSuccess(Object obj) {
				if (obj instanceof ComDatatJson) {
					ComDatatJson json = (ComDatatJson) obj;
					if (json.getErrorcode().equals("0")) {
						json.setMsg(content);
						Message msg = handler.obtainMessage();
						msg.what = 5;
						msg.obj = json;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(6);
					}
				}
			}

			@Override
			public void onFailure(Object obj) {
				handler.sendEmptyMessage(6);
			}
		}, String.valueOf(messageDetailVo.getId()), content, userId, tag_add_comment, ComDatatJson.class);
	}

	/**
	 * 销毁方法
	 */
	public void onDestroy() {
		// Requests are cancelled and queued messages and delayed runnables removed before
		// super.onDestroy, so no later callback updates the list or views of the destroyed
		// activity.
		BaseHttpClient.cancelRequestsByTag(tag, true);
		BaseHttpClient.cancelRequestsByTag(tag_add_comment, true);
		this.handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public class CommentAdapter extends BaseAdapter {
		/**
		 * Shared holder reference, reassigned on every getView call to the holder of the row being
		 * bound.
		 */
		Holder holder = null;

		@Override
		public int getCount() {
			// Returns 0 if the list is null instead of throwing.
			return listMessageCommentEntity == null ? 0 : listMessageCommentEntity.size();
		}

		@Override
		public Object getItem(int position) {
			return listMessageCommentEntity.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as id, so ids shift by one when case 5 inserts at the head.
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MessageCommentEntity model = listMessageCommentEntity.get(position);
			// Rows are inflated and their views looked up only when no recycled view is given; a
			// recycled view brings its Holder back through its tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_accessory_comment, null);
				holder.iv_user_head = (CircleImageView) convertView.findViewById(R.id.iv_user_head);
				holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
				holder.tv_publish_time = (TextView) convertView.findViewById(R.id.tv_publish_time);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// An empty path makes the image loader show the showImageForEmptyUri placeholder;
			// otherwise the URL is built from the current user's id, "1" and the comment's head
			// path.
			String path = "";
			if (model.getHeadPath() != null && model.getHeadPath().length() > 0) {
				path = Keeper.getBigImagePath(Keeper.getUserId(mContext), "1", model.getHeadPath());
			}
			// Called on every bind, including recycled rows, so an image left from another comment
			// is replaced.
			imageLoader.displayImage(path, holder.iv_user_head, displayImageOptions);
			holder.tv_user_name.setText(model.getUserName());
			holder.tv_comment_content.setText(model.getMessageCommentContent());
			holder.tv_publish_time.setText(DateTimeUtil.getTimeText(mContext, model.getMessageCommentCreatetime()));
			// The listener is set again on every bind so it captures this row's model; it opens
			// PersonCenterActivity with the author's id as a string, name and head path.
			holder.iv_user_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,PersonCenterActivity.class);
					intent.putExtra("otherUserId", String.valueOf(model.getUserId()));
					intent.putExtra("otherUserName", model.getUserName());
					intent.putExtra("otherUserPath", model.getHeadPath());
					startActivity(intent);
				}
			});
			return convertView;
		}

		public class Holder {
			public CircleImageView iv_user_head; // 头像
			public TextView tv_user_name; // 用户名
			public TextView tv_comment_content; // 评论内容
			public TextView tv_publish_time; // 时间
		}
	}
}

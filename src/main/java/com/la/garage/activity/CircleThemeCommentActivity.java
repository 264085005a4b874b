/*
 * Shows the comments of one circle theme passed in the launching intent, pages them from the
 * server and lets the signed-in user post a comment or reply to another commenter. Pull-to-refresh
 * and load-more each post a delayed request through CircleHttp. Their callbacks turn results into
 * Messages for the handler, which is the only code that changes listThemeCommentEntity and
 * refreshes the adapter. Tapping a row stores that commenter as the reply target, which
 * submitComment sends along and the title bar's right button clears. Requests carry tags so
 * onDestroy can cancel them together with pending handler work.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CircleThemeCommentJson;
import com.la.garage.http.json.ComDatatJson;
import com.la.garage.http.op.CircleHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.EventCommentModel;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.CircleImageView;
import com.la.garage.view.TitleBar;
import com.la.garage.widget.refresh.listview.XListView;
import com.nortavik.entity.ThemeCommentEntity;
import com.nortavik.entity.ThemeEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.LinkedList;

public class CircleThemeCommentActivity extends BaseSwipeActivity implements View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Tag for the list requests; the add-comment requests get their own tag so onDestroy can
	 * cancel each group.
	 */
	private String tag = this.getClass().getName();
	private String tag_add_comment = this.getClass().getName() + "_add_comment";
	private TitleBar titleBar;
	private ThemeEntity themeEntity;
	private XListView mListView;
	private EditText edit_send;
	private TextView btn_send;
	private CircleThemeCommentAdapter circleThemeCommentAdapter;
	/**
	 * A LinkedList, so the handler can put a newly posted comment at the head with addFirst; the
	 * adapter reads this same list.
	 */
	private LinkedList<ThemeCommentEntity> listThemeCommentEntity = new LinkedList<ThemeCommentEntity>();
	private CircleHttp http = new CircleHttp();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_theme_comment);
		setActivityPaddingTop(this);
		themeEntity = (ThemeEntity) getIntent().getSerializableExtra("themeEntity");
		// Without a theme there is nothing to load, so the activity closes at once and initView
		// never runs.
		if (themeEntity == null) {
			finish();
		} else {
			initView();
			// These options are built after initView, but the adapter is still empty then and the
			// first request is delayed, so no row is bound before they exist.
			displayImageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.icon_default_head)
					.showImageForEmptyUri(R.drawable.icon_default_head).showImageOnFail(R.drawable.icon_default_head)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true).considerExifParams(true).build();
		}
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_comment));
		titleBar.setRightText(getString(R.string.str_circle_publish_comment_title));
		edit_send = (EditText) findViewById(R.id.edit_send);
		btn_send = (TextView) findViewById(R.id.btn_send);
		titleBar.setRightButtonListener(this);
		btn_send.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.xListView);
		circleThemeCommentAdapter = new CircleThemeCommentAdapter();
		mListView.setAdapter(circleThemeCommentAdapter);
		mListView.setXListViewListener(this);
		// Load-more starts off and is switched on only by checkLoadMore after a full page arrives.
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.autoRefresh();
	}

	@Override
	public void onRefresh() {
		// The refresh flag is cleared in both callbacks, so a new pull is ignored only while a
		// request is in flight.
		if (refresh) {// 正在加载，直接返回
			return;
		}
		refresh = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Paging restarts at page 0 with timestamp 0. After a full first page,
				// checkLoadMore moves pageNumber to 1 for the next onLoadMore.
				pageNumber = 0;
				timestamp = 0;
				http.httpPostGetCircleThemeCommentList(mContext, new BaseHttpResponseListenerInterface() {
					@Override
					public void onSuccess(Object obj) {
						// A result of another type sends no message, but the flag below is still
						// cleared.
						if (obj instanceof CircleThemeCommentJson) {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = obj;
							handler.sendMessage(msg);
						}
						refresh = false;
					}

					@Override
					public void onFailure(Object obj) {
						handler.sendEmptyMessage(4);
						refresh = false;
					}
				}, String.valueOf(timestamp), String.valueOf(pageNumber), String.valueOf(pageSize), String.valueOf(themeEntity.getThemeId()), String
						.valueOf(userId), tag, CircleThemeCommentJson.class);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Asks for the page that checkLoadMore last advanced pageNumber to, with the same
		// timestamp and page size as the refresh.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				http.httpPostGetCircleThemeCommentList(mContext, new BaseHttpResponseListenerInterface() {
					@Override
					public void onSuccess(Object obj) {
						if (obj instanceof CircleThemeCommentJson) {
							Message msg = handler.obtainMessage();
							msg.what = 3;
							msg.obj = obj;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(Object obj) {
						handler.sendEmptyMessage(4);
					}
				}, String.valueOf(timestamp), String.valueOf(pageNumber), String.valueOf(pageSize), String.valueOf(themeEntity.getThemeId()),
						String.valueOf(userId), tag, CircleThemeCommentJson.class);
			}
		}, 1000);
	}

	/**
	 * A page shorter than pageSize means the end was reached. With pageSize 10, a page of 7 turns
	 * load-more off, and a page of 10 turns it on and moves pageNumber from 0 to 1.
	 */
	public void checkLoadMore(int size) {
		if (size < pageSize) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
			pageNumber++;
		}
	}

	/**
	 * Runs on the main thread. Message codes: 0 redraws the list, 1 replaces it with a refreshed
	 * page, 3 appends a page, 4 reports a failed request, 5 handles an add-comment result, 6
	 * reports a failed add.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				circleThemeCommentAdapter.notifyDataSetChanged();
				break;
			case 1:
				CircleThemeCommentJson themeCommentJson = (CircleThemeCommentJson) msg.obj;
				mListView.stopLoadMore();
				mListView.stopRefresh();
				// Only error code "0" counts as success; any other code shows the server's message
				// and leaves the list as it was.
				if (themeCommentJson.getErrorcode().equals("0")) {
					// A refresh replaces the whole list, so comments posted locally are replaced
					// by the server's first page.
					listThemeCommentEntity.clear();
					listThemeCommentEntity.addAll(themeCommentJson.getData());
					checkLoadMore(themeCommentJson.getData().size());
					sendEmptyMessage(0);
				} else {
					ToastUtil.showTextToast(mContext, themeCommentJson.getMsg());
				}
				break;
			case 3:
				CircleThemeCommentJson themeCommentJson2 = (CircleThemeCommentJson) msg.obj;
				mListView.stopLoadMore();
				mListView.stopRefresh();
				if (themeCommentJson2.getErrorcode().equals("0")) {
					int size = themeCommentJson2.getData().size();
					// Size is taken before appending, because checkLoadMore must see only this
					// page's count.
					listThemeCommentEntity.addAll(themeCommentJson2.getData());
					checkLoadMore(size);
					sendEmptyMessage(0);
				} else {
					ToastUtil.showTextToast(mContext, themeCommentJson2.getMsg());
				}
				break;
			case 4:
				mListView.stopLoadMore();
				mListView.stopRefresh();
				// Code 4 is sent both by failed list requests and by a failed add-comment request,
				// so it also re-enables the send button that onClick disabled.
				btn_send.setEnabled(true);
				ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
				break;
			case 5:
				if (dialogComment != null) {
					dialogComment.dismiss();
				}
				ComDatatJson comDatat = (ComDatatJson) msg.obj;
				if (comDatat.getErrorcode().equals("0")) {
					ThemeCommentEntity themeCommentEntity = new ThemeCommentEntity();
					themeCommentEntity.setHeadPath(Keeper.getKeyValue(mContext, "user_avatarpath"));
					// The message holds the posted text, because submitComment replaced the server
					// message with the content on success.
					themeCommentEntity.setThemeCommentContent(comDatat.getMsg());
					themeCommentEntity.setThemeCommentCreatetime(new Date());
					themeCommentEntity.setThemeCommentId(comDatat.getData().getId());
					themeCommentEntity.setThemeId(themeEntity.getThemeId());
					themeCommentEntity.setUserId(Integer.parseInt(Keeper.getUserId(mContext)));
					themeCommentEntity.setUserName(Keeper.getUserName(mContext));
					// The reply fields are filled only when a row was tapped before sending; an
					// empty replyUserId makes a plain comment.
					if (replyUserId != null && replyUserId.length() > 0) {
						themeCommentEntity.setReplyUserId(Integer.parseInt(replyUserId));
						themeCommentEntity.setReplyUserName(replyUserName);
					}
					// Put first so the new comment shows at the top without reloading.
					listThemeCommentEntity.addFirst(themeCommentEntity);
					sendEmptyMessage(0);
					// Posts a type-2 event carrying this theme's id on the default EventBus for
					// any subscriber that shows comment data for the theme.
					EventCommentModel eventCommentModel = new EventCommentModel();
					eventCommentModel.setType(2);
					eventCommentModel.setId(themeEntity.getThemeId());
					EventBus.getDefault().post(eventCommentModel);

					// Clearing the reply target here means the next send is a plain comment unless
					// another row is tapped.
					replyUserId = "";
					replyUserName = "";
					edit_send.setText("");
					edit_send.setHint(R.string.str_circle_publish_comment_content_hint);
					ToastUtil.showTextToast(mContext, getString(R.string.str_add_comment_success));
				} else {
					ToastUtil.showTextToast(mContext, comDatat.getMsg());
				}
				btn_send.setEnabled(true);
				break;
			case 6:
				btn_send.setEnabled(true);
				ToastUtil.showTextToast(mContext, getString(R.string.str_add_comment_error));
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Not signed in: open login and return, leaving the typed text in the field.
			if (!Keeper.isLogin(mContext)) {
				startLoginActivity();
				return;
			}
			String content = edit_send.getText().toString().trim();
			// Trimmed text of length 0, such as only spaces, counts as empty.
			if (content.length() < 1) {
				ToastUtil.showTextToast(mContext, getString(R.string.str_comment_content_is_empty));
				return;
			}
			// Disabled until the handler reports success or failure (codes 4, 5 or 6), so a second
			// tap cannot post the comment twice.
			btn_send.setEnabled(false);
			submitComment(content);
			break;
		// The title bar's right button starts a fresh comment by dropping any reply target and
		// opening the keyboard on the input.
		case R.id.tv_right:
			replyUserId = "";
			replyUserName = "";
			edit_send.setText("");
			edit_send.setHint(R.string.str_circle_publish_comment_content_hint);
			edit_send.requestFocus();
			showInputMethod(edit_send);
			break;
		}
	}

	@Override
	public void submitComment(final String content) {
		http.httpPostCircleThemeAddComment(mContext, new BaseHttpResponseListenerInterface() {
			@Override
			public void onSuccess(Object obj) {
				if (obj instanceof ComDatatJson) {
					ComDatatJson comDatat = (ComDatatJson) obj;
					if (comDatat.getErrorcode().equals("0")) {
						// On success the server message is overwritten with the sent content,
						// which handler code 5 uses as the comment text.
						comDatat.setMsg(content);
					}
					Message msg = handler.obtainMessage();
					msg.what = 5;
					msg.obj = comDatat;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Object obj) {
				handler.sendEmptyMessage(4);
			}
		}, String.valueOf(themeEntity.getThemeId()), content, userId, replyUserId, tag_add_comment, ComDatatJson.class);
	}

	@Override
	public void onDestroy() {
		// Both request tags are cancelled so no callback posts to the handler of a destroyed
		// activity.
		BaseHttpClient.cancelRequestsByTag(tag, true);
		BaseHttpClient.cancelRequestsByTag(tag_add_comment, true);
		// Passing null drops every pending message and the delayed runnables posted by onRefresh
		// and onLoadMore.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public class CircleThemeCommentAdapter extends BaseAdapter {

		/**
		 * One holder field reused across calls; each row's own holder lives in its view tag.
		 */
		Holder holder = null;

		@Override
		public int getCount() {
			return listThemeCommentEntity == null ? 0 : listThemeCommentEntity.size();
		}

		@Override
		public Object getItem(int position) {
			return listThemeCommentEntity.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The model is final so the click listeners below capture this row's comment.
			final ThemeCommentEntity model = listThemeCommentEntity.get(position);
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_theme_comment, null);
				holder.iv_user_head = (CircleImageView) convertView.findViewById(R.id.iv_user_head);
				holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
				holder.tv_publish_time = (TextView) convertView.findViewById(R.id.tv_publish_time);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String path = "";
			// With no head path the loader gets an empty path and the default head drawable set in
			// displayImageOptions is shown.
			if (model.getHeadPath() != null && model.getHeadPath().length() > 0) {
				path = Keeper.getBigImagePath(Keeper.getUserId(mContext), "1", model.getHeadPath());
			}
			imageLoader.displayImage(path, holder.iv_user_head, displayImageOptions);
			holder.tv_user_name.setText(model.getUserName());
			// A reply target above 0 shows the reply label, the target's name in the title bar
			// color, then the content; other comments show plain text.
			if (model.getReplyUserId() != null && model.getReplyUserId() > 0) {
				// user text is escaped so it is shown literally inside the HTML
				String str = getString(R.string.str_reply) + "<font color=\"" + getResources().getColor(R.color.title_bar_color) + "\">"
						+ TextUtils.htmlEncode(String.valueOf(model.getReplyUserName())) + "</font>:"
						+ TextUtils.htmlEncode(String.valueOf(model.getThemeCommentContent()));
				holder.tv_comment_content.setText(Html.fromHtml(str));
			} else {
				holder.tv_comment_content.setText(model.getThemeCommentContent());
			}
			holder.tv_publish_time.setText(DateTimeUtil.getTimeText(mContext, model.getThemeCommentCreatetime()));
			// Listeners are set on each bind, so a recycled row acts on its current comment and
			// not the one it showed before.
			holder.iv_user_head.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PersonCenterActivity.class);
					intent.putExtra("otherUserId", String.valueOf(model.getUserId()));
					intent.putExtra("otherUserName", model.getUserName());
					intent.putExtra("otherUserPath", model.getHeadPath());
					startActivity(intent);
				}
			});
			// Tapping a row makes its author the reply target; the hint shows the name and the
			// text field is cleared for the reply.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					replyUserId = String.valueOf(model.getUserId());
					replyUserName = String.valueOf(model.getUserName());
					edit_send.setText("");
					edit_send.setHint(getString(R.string.str_reply) + " " + replyUserName + ":");
					edit_send.requestFocus();
					showInputMethod(edit_send);
				}
			});
			return convertView;
		}

		/**
		 * Caches a row's views so a recycled row skips the findViewById lookups.
		 */
		public class Holder {
			public CircleImageView iv_user_head;
			public TextView tv_user_name;
			public TextView tv_comment_content;
			public TextView tv_publish_time;
		}
	}
}

/*
 * Shows the current user's private-chat conversations, one row per contact, with the last message,
 * its time, an unread badge and the contact's name and avatar. loadData clears the caches and
 * starts a list refresh, and onRefresh then builds the rows from the local chat store one second
 * later. It merges incoming and outgoing conversations so each contact keeps only its newest one,
 * sorts them newest first and asks the server for the profiles of all those contacts. The Handler
 * receives the request's outcome and, only on success, copies the working list into the adapter's
 * list. Tapping a row opens the chat with that contact and clears its badge.
 */
package com.la.garage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.la.garage.R;
import com.la.garage.base.BaseActivity;
import com.la.garage.database.entity.PrivateChat;
import com.la.garage.database.op.PrivateChatOperate;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.UserInfoEntityListJson;
import com.la.garage.http.op.UserInfoHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.EventPrivateChatMessageModel;
import com.la.garage.model.PrivateChatGroup;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.CircleImageView;
import com.la.garage.view.TitleBar;
import com.la.garage.widget.refresh.listview.XListView;
import com.nortavik.entity.UserInfoEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PrivateChatManagerActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private XListView mListView;
	private TitleBar titleBar;
	private String tag = this.getClass().getName();
	private MyAdapter adapter;
	/**
	 * Rows the adapter shows; it changes only when the profile request succeeds, so a failed
	 * refresh leaves the previous rows on screen.
	 */
	private List<PrivateChatGroup> listPrivateChatGroup = new ArrayList<PrivateChatGroup>();
	UserInfoHttp http = new UserInfoHttp();
	/**
	 * Largest unread count shown as a number; anything above it is shown as "99+".
	 */
	private int maxCount = 99;
	/**
	 * Incoming conversations keyed by contact id, used to find a contact who also has an outgoing
	 * conversation; it is cleared only in loadData.
	 */
	private HashMap<String, PrivateChatGroup> mapPrivateChatGroup = new HashMap<String, PrivateChatGroup>();
	/**
	 * Server profiles keyed by the id converted to a string, which is how getView looks them up
	 * with a row's user id.
	 */
	private HashMap<String, UserInfoEntity> mapUserInfoEntity = new HashMap<String, UserInfoEntity>();
	/**
	 * Working list built by onRefresh and copied into listPrivateChatGroup only after the profiles
	 * arrive.
	 */
	List<PrivateChatGroup> listPcg = new ArrayList<PrivateChatGroup>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_chat_manager);
		setActivityPaddingTop(this);
		initView();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent for the running activity reloads everything, which also turns
		// pull-to-refresh back on after the last success turned it off.
		loadData();
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_private_chat));
		mListView = (XListView) findViewById(R.id.xListView);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		loadData();
	}

	public void loadData() {
		mBaseApplication
				.cancelNotificationById(R.string.str_offline_message_title);
		mBaseApplication
				.cancelNotificationById(R.string.str_private_chat_message_title);
		EventPrivateChatMessageModel model = new EventPrivateChatMessageModel();
		model.setHasRead(true);
		// Tells EventBus subscribers that the private messages have been read, after the
		// notifications for offline and private-chat messages are cancelled.
		EventBus.getDefault().post(model);

		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		// Pull-to-refresh stays on and load-more stays off because all conversations come in one
		// pass and there is no paging.
		mListView.setPullLoadEnable(false);
		listPcg.clear();
		mapPrivateChatGroup.clear();
		mapUserInfoEntity.clear();
		// The caches are cleared before the refresh starts, so a reload never merges with rows
		// from the previous load.
		mListView.autoRefresh();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
		// The work runs on this activity's handler one second after the request and does the
		// database reads there, so onDestroy can drop it by clearing the handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listPcg.clear();
				List<PrivateChat> listFromPrivate = PrivateChatOperate
						.getGroupFromPrivateChatContact(mContext, userId);
				List<PrivateChat> listToPrivate = PrivateChatOperate
						.getGroupToPrivateChatContact(mContext, userId);
				if (listFromPrivate != null) {
					for (PrivateChat pc : listFromPrivate) {
						PrivateChatGroup privateChatGroup = new PrivateChatGroup();
						privateChatGroup.setId(pc.get_id());
						privateChatGroup
								.setUserName(String.valueOf(pc.getFromUserId()));
						privateChatGroup.setLastDate(pc.getPcTime());
						privateChatGroup.setUserId(pc.getFromUserId());
						privateChatGroup.setLastContent(pc.getPcContent());
						// The unread count is the size of the list of unread messages between this
						// contact and the current user.
						int count = PrivateChatOperate
								.getNotReadListPrivateChat(mContext,
										privateChatGroup.getUserId(), userId)
								.size();

						privateChatGroup.setOffLineNumber(count);
						mapPrivateChatGroup.put(pc.getFromUserId(),
								privateChatGroup);
						listPcg.add(privateChatGroup);
					}
				}
				// Outgoing conversations are merged into the incoming ones because the same
				// contact can appear in both lists.
				if (listToPrivate != null) {
					for (PrivateChat pc : listToPrivate) {
						PrivateChatGroup privateChatGroup = new PrivateChatGroup();
						privateChatGroup.setId(pc.get_id());
						privateChatGroup.setUserName(String.valueOf(pc
								.getToUserId()));
						privateChatGroup.setLastDate(pc.getPcTime());
						privateChatGroup.setUserId(pc.getToUserId());
						privateChatGroup.setLastContent(pc.getPcContent());
						int count = PrivateChatOperate
								.getNotReadListPrivateChat(mContext,
										privateChatGroup.getUserId(), userId)
								.size();

						privateChatGroup.setOffLineNumber(count);
						// keep only the newer conversation per contact
						if (mapPrivateChatGroup.containsKey(pc.getToUserId())) {
							PrivateChatGroup oldPrivateChatGroup = mapPrivateChatGroup
									.get(pc.getToUserId());
							// A tie keeps the incoming row. For example, with an incoming time of
							// 5000 ms, an outgoing time of 4000 is skipped, while 6000 replaces
							// it.
							if (oldPrivateChatGroup.getLastDate().getTime() >= privateChatGroup
									.getLastDate().getTime()) {
								continue;
							}
							// Linear search for the older row of the same contact, so that only
							// the newer one remains in listPcg.
							int j = -1;
							for (int i = 0; i < listPcg.size(); i++) {
								PrivateChatGroup newPcg = listPcg.get(i);
								if (newPcg.getUserId()
										.equals(pc.getToUserId())) {
									j = i;
									break;
								}
							}
							if (j > -1) {
								listPcg.remove(j);
							}

						}

						listPcg.add(privateChatGroup);
					}
				}

				// Sorts newest first. For times 1000 and 2000, compare returns Long.compare(2000,
				// 1000) = 1, so 2000 comes first, and a missing date counts as 0 and sinks to the
				// end.
				Collections.sort(listPcg, new Comparator<PrivateChatGroup>() {

					@Override
					public int compare(PrivateChatGroup arg0,
							PrivateChatGroup arg1) {
						long l1 = 0;
						if (arg0.getLastDate() != null) {
							l1 = arg0.getLastDate().getTime();
						}
						long l2 = 0;
						if (arg1.getLastDate() != null) {
							l2 = arg1.getLastDate().getTime();
						}

						return Long.compare(l2, l1);
					}

				});

				// Joins the contact ids with commas, for example 3, 7 and 9 become "3,7,9"; with
				// no rows the string is empty.
				StringBuffer otherUserIdStr = new StringBuffer();
				for (int i = 0; i < listPcg.size(); i++) {
					PrivateChatGroup pcg = listPcg.get(i);
					otherUserIdStr.append(pcg.getUserId());
					if (i < listPcg.size() - 1) {
						otherUserIdStr.append(",");
					}
				}

				// Profiles are requested under this activity's tag so onDestroy can cancel them.
				// Success sends message 1, an error code sends 2 and a failure sends 3.
				http.httpPostGetListOtherUserInfo(mContext,
						new BaseHttpResponseListenerInterface() {
							@Override
							public void onSuccess(Object obj) {
								if (obj instanceof UserInfoEntityListJson) {
									UserInfoEntityListJson json = (UserInfoEntityListJson) obj;
									// An error code of "0" means success; only then are the
									// profiles cached and the list published.
									if (json.getErrorcode().equals("0")) {
										for (int i = 0; i < json.getData()
												.size(); i++) {
											UserInfoEntity entity = json
													.getData().get(i);
											mapUserInfoEntity.put(
													String.valueOf(entity
															.getId()), entity);
										}
										handler.sendEmptyMessage(1);
									} else {
										handler.sendEmptyMessage(2);
									}
								}
							}

							@Override
							public void onFailure(Object obj) {
								handler.sendEmptyMessage(3);
							}
						}, userId, otherUserIdStr.toString(), tag,
						UserInfoEntityListJson.class);

			}
		}, 1000);
	}

	/**
	 * Ends the refresh animation for every outcome: 1 publishes the rows, 2 reports a data error
	 * and 3 reports a server error.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				mListView.stopRefresh();
				mListView.stopLoadMore();
				listPrivateChatGroup.clear();
				listPrivateChatGroup.addAll(listPcg);
				adapter.notifyDataSetChanged();
				// Pull-to-refresh is turned off after a successful load and turned back on only by
				// loadData.
				mListView.setPullRefreshEnable(false);
				break;
			case 2:
				mListView.stopRefresh();
				mListView.stopLoadMore();
				ToastUtil.showTextToast(mContext,
						getString(R.string.str_get_data_error));
				break;
			case 3:
				mListView.stopRefresh();
				mListView.stopLoadMore();
				ToastUtil.showTextToast(mContext,
						getString(R.string.str_server_error));
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the profile request and removes the delayed refresh and any pending messages, so
		// neither touches the views after the activity is destroyed.
		BaseHttpClient.cancelRequestsByTag(tag, true);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public class MyAdapter extends BaseAdapter {

		public int getCount() {
			return listPrivateChatGroup == null ? 0 : listPrivateChatGroup
					.size();
		}

		public Object getItem(int position) {

			return listPrivateChatGroup.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * These are reused across getView calls and reset at the start of each bind.
		 */
		String path;
		String userName;
		int mItemSize = mContext.getResources().getDimensionPixelSize(
				R.dimen.image_head_w_h);

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final PrivateChatGroup model = listPrivateChatGroup.get(position);
			// The entity is null when no profile arrived for this contact, so the name stays empty
			// and the avatar path stays empty.
			final UserInfoEntity entity = mapUserInfoEntity.get(model
					.getUserId());
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_private_chat_manager, null);
				holder.iv_user_head = (CircleImageView) convertView
						.findViewById(R.id.iv_user_head);
				holder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_number = (TextView) convertView
						.findViewById(R.id.tv_number);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			path = "";
			if (entity != null && entity.getAvatarpath() != null
					&& entity.getAvatarpath().length() > 0) {
				path = Keeper
						.getBigImagePath(Keeper.getUserId(mContext),
								"1", entity.getAvatarpath());
			}
			Glide.with(activity).load(path)
					.placeholder(R.drawable.icon_default_head)
					.override(mItemSize, mItemSize).centerCrop()
					.into(holder.iv_user_head);
			userName = "";
			if (entity != null) {
				userName = entity.getName();
			}
			holder.tv_user_name.setText(userName);
			holder.tv_content.setText(model.getLastContent());
			if (model.getLastDate() != null) {
				holder.tv_time.setText(DateTimeUtil.getTimeText(mContext,
						model.getLastDate()));
			}
			// Badge rule: 0 hides it, 5 shows "5" and 150 shows "99+".
			if (model.getOffLineNumber() < 1) {
				holder.tv_number.setVisibility(View.GONE);
			} else {
				holder.tv_number.setVisibility(View.VISIBLE);
				if (model.getOffLineNumber() > maxCount) {
					holder.tv_number.setText(String.valueOf(maxCount) + "+");
				} else {
					holder.tv_number.setText(String.valueOf(model
							.getOffLineNumber()));
				}
			}
			// The holder is copied into a final local so the click listener can hide this row's
			// badge.
			final Holder holder1 = holder;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							PrivateChatActivity.class);
					intent.putExtra("otherUserId", model.getUserId());
					if (entity != null) {
						intent.putExtra("otherUserName", entity.getName());
						intent.putExtra("otherUserPath", entity.getAvatarpath());
					}
					// The unread count is passed on only when it is above 20, for example 25 is
					// sent but 20 is not.
					if (model.getOffLineNumber() > 20) {
						intent.putExtra("unReadCount",
								model.getOffLineNumber());
					}
					startActivity(intent);
					// Clears the badge on screen and in the row's model, so rebinding this row
					// does not show it again before the next load.
					holder1.tv_number.setVisibility(View.GONE);
					listPrivateChatGroup.get(position).setOffLineNumber(0);
				}
			});
			return convertView;
		}

		public class Holder {
			public CircleImageView iv_user_head;
			public TextView tv_user_name;
			public TextView tv_time;
			public TextView tv_content;
			public TextView tv_number;
		}

	}
}

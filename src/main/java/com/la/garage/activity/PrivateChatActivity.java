/*
 * Shows a one-to-one chat with the user passed in the intent and sends and receives its messages
 * over an XMPP chat manager. Messages live in one in-memory list, oldest first, which the adapter
 * draws and which the handler, event callback, send path and refresh callback all append or
 * prepend to. History comes from the local database in pages, and each fetched message is marked
 * read and saved back. Incoming messages arrive as EventBus events, are filtered by sender and are
 * handed to the handler before the list changes.
 */
package com.la.garage.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.la.garage.R;
import com.la.garage.base.BaseActivity;
import com.la.garage.database.entity.PrivateChat;
import com.la.garage.database.op.PrivateChatOperate;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.CircleImageView;
import com.la.garage.view.TitleBar;
import com.la.garage.widget.refresh.listview.XListView;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;

public class PrivateChatActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	private String tag = getClass().getName();
	private TitleBar titleBar;
	private XListView listView;
	private MyAdapter adapter;

	private String otherUserId;
	private String otherUserName;
	private String otherUserPath;

	private EditText edit_content;
	private TextView btn_send;

	/**
	 * Ordered oldest first: history pages are pushed onto the front and new sent or received
	 * messages are appended at the end.
	 */
	private LinkedList<PrivateChat> listMessage = new LinkedList<PrivateChat>();
	/**
	 * Database id of the oldest loaded message, passed as the anchor for history queries; zero on
	 * the first load.
	 */
	private long id = 0;
	private int unReadCount = 20; //未读消息数量，默认20条
	private ChatManager chatManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//禁止弹出键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_private_chat);
		setActivityPaddingTop(this);
		otherUserId = getIntent().getStringExtra("otherUserId");
		otherUserName = getIntent().getStringExtra("otherUserName");
		otherUserPath = getIntent().getStringExtra("otherUserPath");
		// The unread count sets the size of the first history page, so every unread message shows;
		// without the extra it stays 20.
		unReadCount = getIntent().getIntExtra("unReadCount", 20);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records in the shared application object which user's conversation is on screen while
		// this activity is visible.
		mBaseApplication.privateChatUserId = otherUserId;
	}

	@Override
	public void onStop() {
		super.onStop();
		mBaseApplication.privateChatUserId = "";
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitleText(otherUserName);
		listView = (XListView) findViewById(R.id.listview);
		edit_content = (EditText) findViewById(R.id.edit_content);
		btn_send = (TextView) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);

		if (mBaseApplication.xmppTool != null) {
			if (mBaseApplication.xmppTool.getConnection() != null) {
				chatManager = mBaseApplication.xmppTool.getConnection().getChatManager();
			} else {
				mBaseApplication.connectXmpp();
				// The connection is retried, and the chat manager is fetched one second later. If
				// there is still no connection then, it stays null and sending shows the send error.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mBaseApplication.xmppTool != null && mBaseApplication.xmppTool.getConnection() != null) {
							chatManager = mBaseApplication.xmppTool.getConnection().getChatManager();
						}
					}
				}, 1000);
			}
		}
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);

		// Each returned row is pushed onto the front of the list, so the list ends up in the
		// reverse of the order the query returns.
		List<PrivateChat> list = PrivateChatOperate.getHistoryListPrivateChat(mContext,
				otherUserId,
				userId,
				pageNumber,
				unReadCount,
				id);
		if (list != null && list.size() > 0) {
			for (PrivateChat pc : list) {
				if (pc.getIsRead() != 1) {
					pc.setIsRead(1);
					PrivateChatOperate.addOrReplacePrivateChat(mContext, pc);
				}
				listMessage.addFirst(pc);
			}
			checkLoadMore(list.size());
		}
		// Pages after the first are always 20 rows, whatever the unread count was.
		pageSize = 20;

		adapter = new MyAdapter();
		listView.setAdapter(adapter);

		scrollToBottom();
		// Must be registered before any event arrives; onDestroy removes it with the same event
		// type.
		EventBus.getDefault().register(this, PrivateChat.class);

		edit_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the input always scrolls to the latest message, in case the
				// incoming-message logic had disabled auto-scroll.
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				scrollToBottom();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send:
				if (!isSend) {
					String msg = edit_content.getText().toString().trim();
					if (msg.length() < 1) {
						ToastUtil.showTextToast(mContext, getString(R.string.str_send_content_is_empty));
						return;
					}
					isSend = true;
					sendMessage(msg);
				}
				break;
		}
	}

	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 only redraws the list; message 1 carries an incoming PrivateChat in obj.
			switch (msg.what) {
				case 0:
					adapter.notifyDataSetChanged();
					break;
				case 1: {
					// Auto-scroll only if the user is within about five rows of the end. With 30
					// messages, a last visible position of 20 (≤ 25) disables it, so reading
					// history is not interrupted; 27 keeps it.
					if (listView.getLastVisiblePosition() <= (listMessage.size() - 5)) {
						listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					} else {
						listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}

					PrivateChat pc = (PrivateChat) msg.obj;
					pc.setIsRead(1);
					PrivateChatOperate.addOrReplacePrivateChat(mContext, pc);
					listMessage.add(pc);
					listView.requestLayout();
					adapter.notifyDataSetChanged();
				}
				break;
				default:
					break;
			}
		}
	};

	/**
	 * 接收用户在线实时消息回调方法
	 */
	public void onEvent(PrivateChat model) {
		// Only messages from the open conversation's partner are shown; others are ignored here.
		if (model.getFromUserId().equals(otherUserId)) {
			// The list and adapter are changed on the handler, which was created on the main
			// thread, never on the thread that posted the event.
			Message msg = mHandler.obtainMessage(1);
			msg.what = 1;
			msg.obj = model;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onDestroy() {
		BaseHttpClient.cancelRequestsByTag(tag, true);
		// Drops pending handler work, including the delayed chat-manager retry and a pending
		// history load, so none runs after the views are gone.
		mHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this, PrivateChat.class);
		super.onDestroy();
	}

	/**
	 * Blocks a second send while one is running; both paths of sendMessage set it back to false.
	 */
	boolean isSend = false;

	public void scrollToBottom() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(130);
			}
		});
	}

	public void sendMessage(String msg) {
		try {
			// The network send comes first, so if it throws, nothing is saved or listed and the
			// typed text stays in the box.
			Chat newchat = chatManager.createChat(otherUserId + "@im.example", null);
			newchat.sendMessage(msg);

			PrivateChat pc = new PrivateChat(null,
					userId,
					otherUserId,
					msg,
					new Date(),
					1);

			PrivateChatOperate.addOrReplacePrivateChat(mContext, pc);
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			listMessage.add(pc);
			mHandler.sendEmptyMessage(0);
			scrollToBottom();
			edit_content.setText("");
			isSend = false;
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showTextToast(mContext, getString(R.string.str_send_error));
			isSend = false;
		}

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRefresh() {
		// Ignores a new pull while the delayed load of the previous one is still pending.
		if (refresh) {
			return;
		} else {
			refresh = true;
		}
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// The first list entry is the oldest loaded message, so its id anchors the query
				// for the next older page.
				id = listMessage.getFirst().get_id();
				List<PrivateChat> list = PrivateChatOperate.getHistoryListPrivateChat(mContext,
						otherUserId,
						userId,
						pageNumber,
						pageSize,
						id);
				if (list != null && list.size() > 0) {
					int oldPos = listMessage.size();
					for (PrivateChat pc : list) {
						if (pc.getIsRead() != 1) {
							pc.setIsRead(1);
							PrivateChatOperate.addOrReplacePrivateChat(mContext, pc);
						}
						listMessage.addFirst(pc);
					}
					adapter.notifyDataSetInvalidated();
					// The selection is the number of rows just added plus one: with 20 old and 20
					// new rows, size 40 gives 40 - 20 + 1 = 21.
					int pos = listMessage.size() - oldPos + 1;
					listView.setSelection(pos);
				}
				checkLoadMore(list != null ? list.size() : 0);
				listView.stopRefresh();
				refresh = false;
			}
		}, 500);
	}

	public void checkLoadMore(int size) {
		// A short page means no older history is left. With pageSize 20, a page of 7 disables
		// pull-to-refresh, while a full page of 20 keeps it on and advances pageNumber for the
		// next query.
		if (size < pageSize) {
			listView.setPullRefreshEnable(false);
		} else {
			listView.setPullRefreshEnable(true);
			pageNumber++;
		}
	}

	public class MyAdapter extends BaseAdapter {

		/**
		 * Head images are requested at this fixed square size.
		 */
		int mItemSize = mContext.getResources().getDimensionPixelSize(R.dimen.image_head_w_h);

		public MyAdapter() {
		}

		public int getCount() {
			return listMessage != null ? listMessage.size() : 0;
		}


		public Object getItem(int position) {
			return listMessage != null ? listMessage.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated on every call and convertView is not reused, since a message's
		 * direction decides which of the two layouts it needs.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			String path;
			PrivateChat model = listMessage.get(position);
			// A message addressed to the current user came from the partner and uses the partner's
			// head image; any other message uses the current user's own image.
			boolean isComMsg = model.getToUserId().equals(userId);

			if (isComMsg) {
				path = otherUserPath;
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_private_chat_form_view, null);
			} else {
				path = Keeper.getUserHeadPath(mContext);
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_private_chat_to_view, null);
			}
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) view.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = (TextView) view.findViewById(R.id.tv_username);
			viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_chatcontent);
			viewHolder.iv_user_head = (CircleImageView) view.findViewById(R.id.iv_user_head);
			viewHolder.isComMsg = isComMsg;

			view.setTag(viewHolder);

			// Only non-empty paths are expanded into a full image path; null or empty values go to
			// Glide unchanged.
			if (path != null && path.length() > 0) {
				path = Keeper.getBigImagePath(Keeper.getUserId(mContext), "1", path);
			}
			Glide.with(activity).load(path)
					.placeholder(R.drawable.icon_default_head)
					.override(mItemSize, mItemSize)
					.centerCrop()
					.into(viewHolder.iv_user_head);

			if (model.getPcTime() != null) {
				viewHolder.tvSendTime.setText(DateTimeUtil.getTimeText(mContext, model.getPcTime()));
			}
			viewHolder.tvContent.setText(model.getPcContent());
			return view;
		}

		public class ViewHolder {
			public TextView tvSendTime;
			public TextView tvUserName;
			public CircleImageView iv_user_head;
			public TextView tvContent;
			public boolean isComMsg = true;
		}

	}

}

/*
 * Lists the current user's push messages in a pull-to-refresh XListView, paging through
 * httpPostGetMessageList. onRefresh and onLoadMore each wait one second, send the request and hand
 * the parsed MsgModelJson to handler with a what code: 1 to replace, 2 to append, 3 on failure.
 * The handler updates listMessage, the server timestamp and the paging state through
 * checkLoadMore, then redraws through code 0. Arriving on the screen clears notifications, starts
 * a refresh and posts a read event that MainActivity uses to hide its unread dot. Leaving returns
 * to MainActivity, and onDestroy cancels the requests sent under this class's tag.
 */
package com.la.garage.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.base.BaseActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.MsgModelJson;
import com.la.garage.http.op.UserInfoHttp;
import com.la.garage.jpush.MsgModel;
import com.la.garage.model.EventMessageModel;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.CircleImageView;
import com.la.garage.view.TitleBar;
import com.la.garage.widget.refresh.listview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageCenterActivity extends BaseActivity implements
		View.OnClickListener,XListView.IXListViewListener {

	private TitleBar titleBar;
	
	private MessageAdapter adapter;
	private XListView mListView;
	
	/**
	 * The class name is sent as the tag with every request, so onDestroy can cancel exactly these
	 * requests.
	 */
	private String tag = this.getClass().getName();

	/**
	 * This list backs the adapter and is changed only in the handler, on the main thread.
	 */
	private List<MsgModel> listMessage = new ArrayList<MsgModel>();
	
	UserInfoHttp http = new UserInfoHttp();

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_message_center);
		setActivityPaddingTop(this);
		initView();
	}
	
	/**
	 * Runs on first creation through initView and again from onNewIntent, so every arrival reloads
	 * the list and marks messages read.
	 */
	public void loadData() {
		// 清除通知栏消息
		mBaseApplication.cancelAllNotification();
		mListView.autoRefresh();
		EventMessageModel model = new EventMessageModel();
		model.setHasRead(true);
		EventBus.getDefault().post(model);
	}
	
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		loadData();
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_message));
		titleBar.setLefttButtonListener(this);
		mListView = (XListView) findViewById(R.id.xListView);
		adapter = new MessageAdapter();
		mListView.setAdapter(adapter);
		// The listener is registered before loadData is called at the end of initView.
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		// Loading more stays off until checkLoadMore sees a full page.
		mListView.setPullLoadEnable(false);
		loadData();
	}
	
	@Override
	public void onRefresh() {
		// The refresh flag stops a second refresh while one is in flight, and both callbacks clear
		// it.
		if(!refresh){
			refresh = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A refresh restarts from the first page with a zero timestamp; these values
					// are set inside the runnable, so they apply when the request is sent.
					pageNumber = 0;
					timestamp = 0l;
					http.httpPostGetMessageList(mContext,
							new BaseHttpResponseListenerInterface() {
								@Override
								public void onSuccess(Object obj) {
									if(obj instanceof MsgModelJson){
										MsgModelJson json = (MsgModelJson)obj;
										Message msg = handler.obtainMessage();
										msg.what = 1;
										msg.obj = json;
										handler.sendMessage(msg);
									}
									// The flag is cleared even when the result is not a
									// MsgModelJson, so later refreshes are not blocked.
									refresh = false;
								}
								@Override
								public void onFailure(Object obj) {
									handler.sendEmptyMessage(3);
									refresh = false;
								}
							},String.valueOf(pageNumber),String.valueOf(pageSize),String.valueOf(timestamp),userId,tag,MsgModelJson.class);
				}
			}, 1000L);
		}
	}

	@Override
	public void onLoadMore() {
		// Loading more sends the current pageNumber and timestamp, as left by the last
		// checkLoadMore and the last response.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				http.httpPostGetMessageList(mContext,
						new BaseHttpResponseListenerInterface() {
							@Override
							public void onSuccess(Object obj) {
								if(obj instanceof MsgModelJson){
									MsgModelJson json = (MsgModelJson)obj;
									Message msg = handler.obtainMessage();
									msg.what = 2;
									msg.obj = json;
									handler.sendMessage(msg);
								}
							}
							@Override
							public void onFailure(Object obj) {
								handler.sendEmptyMessage(3);
							}
						},String.valueOf(pageNumber),String.valueOf(pageSize),String.valueOf(timestamp),userId,tag,MsgModelJson.class);
			}
		}, 1000L);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
	
			case 1:// 刷新
				MsgModelJson json1 = (MsgModelJson) msg.obj;
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (json1.getErrorcode().equals("0")) {
					// A refresh replaces the whole list, while the load-more case below appends to
					// it.
					listMessage.clear();
					listMessage.addAll(json1.getData());
					// The response timestamp is stored and sent with the next page request.
					timestamp = json1.getTimestamp();
					checkLoadMore(json1.getData().size());
					// Redraws through code 0 only after the data and the paging state are updated.
					this.sendEmptyMessage(0);
				} else {
					ToastUtil.showTextToast(mContext, json1.getMsg());
				}
				break;
			case 2:// 加载更多
				MsgModelJson json2 = (MsgModelJson) msg.obj;
				mListView.stopRefresh();
				mListView.stopLoadMore();
	
				if (json2.getErrorcode().equals("0")) {
					listMessage.addAll(json2.getData());
					timestamp = json2.getTimestamp();
					checkLoadMore(json2.getData().size());
					this.sendEmptyMessage(0);
				} else {
					ToastUtil.showTextToast(mContext, json2.getMsg());
				}
				break;
			// 失败
			case 3:
				// On failure both indicators are stopped, since either a refresh or a load-more
				// may have failed.
				mListView.stopLoadMore();
				mListView.stopRefresh();
				ToastUtil.showTextToast(mContext,
						getString(R.string.str_server_error));
				break;
			}
		};
	};

	public void checkLoadMore(int size) {
		// Example with a page size of 10: a page of 10 moves pageNumber from 0 to 1 and enables
		// loading more, while a page of 7 is taken as the end, so loading more is disabled and
		// pageNumber is left unchanged.
		if (size < pageSize) {
			mListView.setPullLoadEnable(false);
		} else {
			pageNumber++;
			mListView.setPullLoadEnable(true);
		}
	}

	public class MessageAdapter extends BaseAdapter {
		/**
		 * One holder field is reused across getView calls and reassigned on each call.
		 */
		Holder holder = null;

		@Override
		public int getCount() {
			return listMessage == null ? 0 : listMessage.size();
		}

		@Override
		public Object getItem(int position) {
			return listMessage.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MsgModel msgModel = listMessage.get(position);

			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_message_center, null);
				holder.iv_user_head = (CircleImageView) convertView
						.findViewById(R.id.iv_user_head);
				holder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_publish_time = (TextView) convertView
						.findViewById(R.id.tv_publish_time);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			holder.tv_content.setText(msgModel.getPushContent());
			
			// createTime is milliseconds since the epoch held as a decimal string, and it is
			// parsed into a Date for the relative time text.
			holder.tv_publish_time.setText(DateTimeUtil.getTimeText(mContext,new Date(Long.parseLong(msgModel.getCreateTime()))));
			return convertView;
		}

		public class Holder {
			public CircleImageView iv_user_head;
			public TextView tv_user_name, tv_content, tv_publish_time;
		}
	}

	public void finishedResult() {
		// When MainActivity is the base of a running task, finishing returns to it; otherwise it
		// is started first.
		if(checkMainActivityRunning()){
			finish();
			finishAnim();
		}else{
			Intent intent = new Intent(mContext, MainActivity.class);
			// CLEAR_TOP reuses an existing MainActivity by removing the activities above it, and
			// NEW_TASK lets it start in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			finishAnim();
		}
	}

	@Override
	public void onBackPressed() {
		finishedResult();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finishedResult();
			break;
		default:
			break;
		}
	}
	
	public boolean checkMainActivityRunning() {
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 50 running tasks and matches the base activity's class name as a string,
		// so this literal must follow any rename of MainActivity.
		List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(50);
		Boolean isAppRunning = false;
		for (ActivityManager.RunningTaskInfo info : taskInfoList) {
			if (info.baseActivity.getClassName().equals("com.la.garage.activity.MainActivity")) {
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}
	
	@Override
	public void onDestroy() {
		// Requests are cancelled and handler messages removed before super, so late responses and
		// delayed runnables do not touch the destroyed list.
		BaseHttpClient.cancelRequestsByTag(tag, true);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}

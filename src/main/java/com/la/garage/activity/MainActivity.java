/*
 * Hosts the app's five bottom tabs in a FragmentTabHost, each backed by a fragment class and an
 * icon selector, and runs startup work. For a logged-in user it sets the push alias, signs in to
 * analytics and connects to XMPP; it also fetches adverts once into the application's list and
 * prepares the album helper and the image loader. It listens on EventBus for message and
 * private-chat events, passes them through mHandler, and toggles an unread dot on the last tab.
 * Back must be pressed twice within two seconds to exit, and onDestroy undoes the registrations
 * made in onCreate.
 */
package com.la.garage.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.la.garage.R;
import com.la.garage.base.BaseActivity;
import com.la.garage.fragment.FirstFragment;
import com.la.garage.fragment.FiveFragment;
import com.la.garage.fragment.FourFragment;
import com.la.garage.fragment.ThreeFragment;
import com.la.garage.fragment.TwoFragment;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.AdvertEntityJson;
import com.la.garage.http.op.CommHttp;
import com.la.garage.keeper.AlbumHelper;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.EventMessageModel;
import com.la.garage.model.EventPrivateChatMessageModel;
import com.la.garage.util.DataCleanManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 程序的主界面
 */
@SuppressLint("WrongViewCast")
public class MainActivity extends BaseActivity {
	private FragmentTabHost mTabHost = null;

	/**
	 * tabs, mTabDrawableId and cls are parallel arrays indexed by tab position, and init reads all
	 * three with the same index, so they must keep the same length and order.
	 */
	String[] tabs = new String[] { "Tab1", "Tab2", "Tab3", "Tab4", "Tab5" };
	int[] tabText = { R.string.str_tab_home, R.string.str_tab_classify,
			R.string.str_tab_add, R.string.str_tab_garage, R.string.str_tab_my };
	private int[] mTabDrawableId = { R.drawable.selector_tab_first_bg,
			R.drawable.selector_tab_two_bg, R.drawable.selector_tab_three_bg,
			R.drawable.selector_tab_four_bg, R.drawable.selector_tab_five_bg };

	Class[] cls = new Class[] { FirstFragment.class, TwoFragment.class,
			ThreeFragment.class, FourFragment.class, FiveFragment.class };

	AlbumHelper helper;
	private CommHttp http = new CommHttp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setActivityPaddingTop(this);
		// 开启测试模式
		MobclickAgent.setDebugMode(true);
		// 连接Xmpp服务器
		if (Keeper.isLogin(mContext)) {
			mBaseApplication.setJpushAlias(Keeper.getUserId(mContext));
			MobclickAgent.onProfileSignIn(userId);
			mBaseApplication.connectXmpp();
		}
		initAdvert();
		init();

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// Registration is per event type, and onDestroy unregisters these same two types.
		EventBus.getDefault().register(this, EventMessageModel.class);
		EventBus.getDefault().register(this,
				EventPrivateChatMessageModel.class);

		mBaseApplication.initImageLoader(getApplicationContext());
	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(getApplicationContext());
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	}

	/**
	 * The event is forwarded to mHandler, which was created on the main thread, so the tab views
	 * are only touched there whatever thread posted the event; what 0 marks a message event.
	 */
	public void onEvent(EventMessageModel event) {
		Message msg = mHandler.obtainMessage();
		msg.what = 0;
		msg.obj = event;
		mHandler.sendMessage(msg);
	}

	/**
	 * what 1 marks a private-chat event; both cases end in updateRefreshView.
	 */
	public void onEvent(EventPrivateChatMessageModel event) {
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.obj = event;
		mHandler.sendMessage(msg);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				EventMessageModel event = (EventMessageModel) msg.obj;
				// A read event hides the dot and an unread one shows it. For example,
				// MessageCenterActivity posts an event with hasRead true, which hides the dot.
				int visiable = event.isHasRead() ? View.GONE : View.VISIBLE;
				updateRefreshView(visiable);
				break;
			case 1:
				EventPrivateChatMessageModel eventPrivateChatMessageModel = (EventPrivateChatMessageModel) msg.obj;
				int visiable2 = eventPrivateChatMessageModel.isHasRead() ? View.GONE
						: View.VISIBLE;
				updateRefreshView(visiable2);
				break;
			default:
				break;
			}
		}
	};

	public void updateRefreshView(int visiable) {
		// cls.length - 1 is index 4, the last tab. Its indicator, inflated from item_main_tab,
		// holds iv_tab_read.
		mTabHost.getTabWidget().getChildAt(cls.length - 1)
				.findViewById(R.id.iv_tab_read).setVisibility(visiable);
	}

	/**
	 * 初始化fragment
	 */
	private void init() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		for (int i = 0; i < tabs.length; i++) {
			mTabHost.addTab(
					mTabHost.newTabSpec(tabs[i]).setIndicator(
							getItemImageView(i)), cls[i], null);
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
			}
		});
	}

	public void initAdvert() {
		// Requests adverts only when the application holds none, so re-creating this activity does
		// not fetch again. A response with errorcode "0" is appended to the list, while other
		// codes and failures leave it unchanged.
		if (mBaseApplication.listAdvert == null
				|| mBaseApplication.listAdvert.size() <= 0) {
			http.httpPostGetAdvert(mContext,
					new BaseHttpResponseListenerInterface() {
						@Override
						public void onSuccess(Object obj) {
							if (obj instanceof AdvertEntityJson) {
								AdvertEntityJson advertJson = (AdvertEntityJson) obj;
								if (advertJson.getErrorcode().equals("0")) {
									mBaseApplication.listAdvert
											.addAll(advertJson.getData());
								}
							}

						}

						@Override
						public void onFailure(Object obj) {
						}
					}, "1", "", AdvertEntityJson.class);
		}
	}

	/**
	 * 给Tab按钮设置资源图片
	 * 
	 * @param i
	 * @return View
	 */
	private View getItemImageView(int i) {
		// Each tab gets its own inflated indicator, so a later lookup inside one tab's view
		// reaches only that tab's views.
		View view = getLayoutInflater().inflate(R.layout.item_main_tab, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.tab);

		imageView.setImageResource(mTabDrawableId[i]);
		return view;
	}

	/**
	 * Time in milliseconds of the back press that showed the exit toast, with 0 meaning there has
	 * been none yet.
	 */
	long lTimeToExit = 0;

	public void toExit() {
		// Pending requests are cancelled and cached images cleared before the activity finishes.
		BaseHttpClient.cancelRequests(mContext, true);
		DataCleanManager.clearCacheImage(mContext);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果是返回键，退出程序
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Auto-repeats of a held back key are consumed without counting as presses.
			if (event.getRepeatCount() == 0) {
				long curTime = System.currentTimeMillis();
				// Example: a first press at time t stores t and shows the toast. A second press at
				// t+1500 exits, while one at t+2500 counts as a new first press.
				if (lTimeToExit < 0.01 || curTime - lTimeToExit > 2000) {
					lTimeToExit = curTime;
					Toast.makeText(this, R.string.str_repeat_to_exit,
							Toast.LENGTH_SHORT).show();
					return true;
				} else {
					this.toExit();
					return true;
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending messages are dropped so none runs after mTabHost is nulled.
		mHandler.removeCallbacksAndMessages(null);
		mTabHost = null;
		// Destroys the ImageLoader set up through initImageLoader in onCreate.
		ImageLoader.getInstance().destroy();
		EventBus.getDefault().unregister(this, EventMessageModel.class);
		EventBus.getDefault().unregister(this,
				EventPrivateChatMessageModel.class);
	}
}

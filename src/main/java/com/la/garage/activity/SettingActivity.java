package com.la.garage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.base.BaseActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.EventLoginModel;
import com.la.garage.util.DataCleanManager;
import com.la.garage.util.StorageUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.SettingItem;
import com.la.garage.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 
 * @描述:设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Every request from this screen carries this tag, so onDestroy can cancel whatever is still
	 * pending.
	 */
	private String tag = getClass().getName ();
	private TitleBar titleBar;
	private SettingItem setting_recommend_to_friends;
	private SettingItem setting_version_update;
	private SettingItem setting_about_us;
	private RelativeLayout ll_clear_cache;
	private TextView btn_login_out;
	private ProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setActivityPaddingTop(this);
		initView();
	}
	
	public void initView(){
		titleBar = (TitleBar) this.findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_setting));
		setting_recommend_to_friends = (SettingItem) this.findViewById(R.id.setting_recommend_to_friends);
		setting_version_update = (SettingItem) this.findViewById(R.id.setting_version_update);
		setting_about_us = (SettingItem) this.findViewById(R.id.setting_about_us);
		ll_clear_cache = (RelativeLayout) this.findViewById(R.id.ll_clear_cache);
		btn_login_out = (TextView) this.findViewById(R.id.btn_login_out);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		setting_recommend_to_friends.setLeftText(getString(R.string.str_recommend_to_friends));
		setting_version_update.setLeftText(getString(R.string.str_version_update));
		setting_about_us.setLeftText(getString(R.string.str_about_us));
		btn_login_out.setOnClickListener(this);
		setting_recommend_to_friends.setOnClickListener(this);
		setting_version_update.setOnClickListener(this);
		setting_about_us.setOnClickListener(this);
		ll_clear_cache.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_recommend_to_friends://推荐给好友
			break;
		case R.id.setting_version_update://版本更新
			break;
		case R.id.setting_about_us://关于
			Intent intent = new Intent(mContext, AbountActivity.class);
			startActivityCheckLogin(intent);
			break;
		case R.id.ll_clear_cache://清除缓存
			// The deletion runs right here on the click. The spinner is then hidden, and the
			// success toast shown, by message 0 after a fixed 3000 ms, whatever the deletion did.
			progressBar.setVisibility(View.VISIBLE);
			DataCleanManager.deleteFilesByDirectory(StorageUtil.getProjectCacheDirPath(mContext));
			mHandler.sendEmptyMessageDelayed(0, 3000);
			break;
		case R.id.btn_login_out://退出登录
			// Logout order: clear the stored login, cancel notifications, reset the push alias to
			// empty, close the chat connection if one exists, end the analytics profile, then post
			// checkLogin false so subscribers can react, and only then finish.
			Keeper.logOut(mContext);
			this.mBaseApplication.cancelAllNotification();
			this.mBaseApplication.setJpushAlias("");
			if(this.mBaseApplication.xmppTool != null){
				this.mBaseApplication.xmppTool.closeConnection();
				// connectXmpp connects only when there is no XmppTool
				this.mBaseApplication.xmppTool = null;
			}
			MobclickAgent.onProfileSignOff();
			
			EventLoginModel eventLoginModel = new EventLoginModel();
			eventLoginModel.setCheckLogin(false);
			EventBus.getDefault().post(eventLoginModel);
			
			this.finish();
			finishAnim();
			break;
		}
	}
	
	/**
	 * Only message 0 is handled. It ends the cache-clear spinner.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressBar.setVisibility(View.GONE);
				ToastUtil.showTextToast(mContext, getString(R.string.str_clear_cache_success));
				break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		BaseHttpClient.cancelRequestsByTag(tag, true);
		super.onDestroy();
	}
}

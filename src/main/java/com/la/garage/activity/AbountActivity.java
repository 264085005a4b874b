/*
 * Shows the about screen: a title bar, three setting rows and a label with the installed package's
 * version name. The layout must be set in onCreate before initView looks up its views. Only the
 * feedback row opens another screen; clicks on the update and grade rows reach the empty default
 * branch. On destroy, the class-name tag is handed to the HTTP client to cancel its requests.
 */
package com.la.garage.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.base.BaseActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.view.SettingItem;
import com.la.garage.view.TitleBar;

public class AbountActivity extends BaseActivity implements View.OnClickListener
{
	private TitleBar titleBar;
	private SettingItem setting_version_update;
	private SettingItem setting_feedback;
	private SettingItem setting_grade;
	private TextView tv_version;
	/**
	 * Full class name, used on destroy as the key for cancelling this screen's HTTP requests.
	 */
	private String tag = getClass().getName();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setActivityPaddingTop(this);
		initView();
	}

	public void initView()
	{
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_about_us));
		setting_version_update = (SettingItem) findViewById(R.id.setting_version_update);
		setting_feedback = (SettingItem) findViewById(R.id.setting_feedback);
		setting_grade = (SettingItem) findViewById(R.id.setting_grade);
		tv_version = (TextView) findViewById(R.id.tv_version);
		setting_version_update.setLeftText(getString(R.string.str_version_update));
		setting_feedback.setLeftText(getString(R.string.str_feedback));
		setting_grade.setLeftText(getString(R.string.str_grade));
		
		// If the version lookup fails, the format string is filled with an empty string.
		tv_version.setText(String.format(getString(R.string.str_version), getVersionName()));
		
		setting_version_update.setOnClickListener(this);
		setting_grade.setOnClickListener(this);
		setting_feedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// The update and grade rows share this listener but have no case here.
		switch (v.getId())
		{
		case R.id.setting_feedback:
			Intent intent = new Intent(mContext,FeekBackActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	private String getVersionName()
	{
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		// Returned unchanged when the package lookup throws.
		String version = "";
		try
		{
			// Flags of 0 ask for the basic package info, which includes versionName.
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return version;
	}
	@Override
	public void onDestroy() {
		// Cancels requests before the base class tears down the activity.
		BaseHttpClient.cancelRequestsByTag(tag, true);
		super.onDestroy();
	}
}

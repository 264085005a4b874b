/*
 * Introductory screen shown for creating a circle; its create button opens CircleCreateActivity.
 */
package com.la.garage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.view.TitleBar;

/**
 * 
 * @ClassName: CircleCreateIncipitActivity
 * @Description: 刚新建圈子，进入圈子引导界面
 *
 */
public class CircleCreateIncipitActivity extends BaseSwipeActivity implements
		View.OnClickListener {
	private TitleBar titleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_circle_incipit);
		setActivityPaddingTop(this);
		initView();
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_create_circle));
		findViewById(R.id.btn_create_circle).setOnClickListener(CircleCreateIncipitActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_create_circle:
			// This screen is finished after the form opens, so going back from the form skips it.
			Intent intent = new Intent(mContext, CircleCreateActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}

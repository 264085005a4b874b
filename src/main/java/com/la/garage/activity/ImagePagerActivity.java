package com.la.garage.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.base.BaseActivity;
import com.la.garage.fragment.LookPhotoDetailFragment;
import com.la.garage.view.ImagePagerViewPager;

import java.util.ArrayList;

/**
 * 查看大图: swipes through "image_urls" from "image_index", with an "n / m" indicator
 */
public class ImagePagerActivity extends BaseActivity {

	private int pagerPosition = 0;
	private ArrayList<String> urls;

	private ImagePagerViewPager mPager;
	private TextView btn_indicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		setActivityPaddingTop(this);

		pagerPosition = getIntent().getIntExtra("image_index", 0);
		urls = getIntent().getStringArrayListExtra("image_urls");
		mPager = (ImagePagerViewPager) findViewById(R.id.pager);
		btn_indicator = (TextView) findViewById(R.id.btn_indicator);

		mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setIndicator(position);
			}
		});
		mPager.setCurrentItem(pagerPosition);
		setIndicator(pagerPosition);
	}

	// 1 / 6 样式
	private void setIndicator(int position) {
		btn_indicator.setText(new StringBuilder().append(position + 1)
				.append(" / ").append(urls.size()).toString());
	}

	class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return LookPhotoDetailFragment.newInstance(urls.get(position));
		}

		@Override
		public int getCount() {
			return urls.size();
		}
	}
}

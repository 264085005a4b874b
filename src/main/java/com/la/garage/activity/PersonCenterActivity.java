/*
 * Shows another user's profile: a header with the name and avatar from the intent extras, and a
 * three-page ViewPager of circle, accessory and garage fragments built for that user id. Tab taps
 * move the pager, and onPageSelected recolours the tab that matches the page. On KitKat and later
 * the status bar is made translucent and the top bar is padded by its height. An exception in
 * onCreate or onClick shows a toast, is reported to MobclickAgent, and closes the screen half a
 * second later through mHandler.
 */
package com.la.garage.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.fragment.PersonAccessoryFragment;
import com.la.garage.fragment.PersonCircleFragment;
import com.la.garage.fragment.PersonGarageFragment;
import com.la.garage.http.op.CarHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 用户信息页面（朋友圈、车友用品、我的爱车）
 */
public class PersonCenterActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private Context mContext;
    private TextView tv_left;
    private TextView btn_private_chat;
    private CircleImageView iv_head_image;
    private TextView tv_user_name;
    private ViewPager viewPager;
    private LinearLayout ll_circle;
    private LinearLayout ll_accessory;
    private LinearLayout ll_garage;
    private TextView tv_circle;
    private TextView tv_accessory;
    private TextView tv_garage;
    private View v_line_circle;
    private View v_line_accessory;
    private View v_line_garage;

    /**
     * Filled from the intent extras; otherUserId picks the user whose fragments and avatar are
     * loaded.
     */
    private String otherUserId;
    private String otherUserName;
    private String otherUserPath;

    private PersonCircleFragment personCircleFragment;
    private PersonAccessoryFragment personAccessoryFragment;
    private PersonGarageFragment personGarageFragment;
    private String tag = this.getClass().getName();
    CarHttp http = new CarHttp();
    /**
     * The same list instance is handed to the adapter. Its order fixes page 0 as circle, 1 as
     * accessory and 2 as garage, which onClick and onPageSelected rely on.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private MyFragmentPagerAdapter adapter;

    private DisplayImageOptions displayImageOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    // 状态栏高度
    public int getStatusBarHeight() {
        // Reads the platform's internal status_bar_height dimen by reflection. Any failure is
        // printed and the method returns 0, which adds no extra padding.
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field holds a resource id, which getDimensionPixelSize turns into pixels for
            // this device.
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center);
        mContext = this;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = this.getWindow();
                // A translucent status bar lets content draw beneath it, which is why the top bar
                // gets extra top padding below.
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // 修改statusbar文字或背景色彩
                View view = window.getDecorView();
                view.setBackgroundColor(getResources().getColor(R.color.transparent));

                // 根据状态栏的高度设置title的粗细
                View topView = findViewById(R.id.rl_main_top);
                int paddingLeft = view.getPaddingLeft();
                int paddingRight = view.getPaddingRight();
                int paddingBottom = view.getPaddingBottom();
                // The decor view's padding is copied and the status bar height is added to the
                // top. For example, a decor top padding of 0 and a 63 px status bar give the top
                // bar 63 px of top padding.
                int paddingTop = view.getPaddingTop() + getStatusBarHeight();
                topView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

            otherUserId = getIntent().getStringExtra("otherUserId");
            otherUserName = getIntent().getStringExtra("otherUserName");
            otherUserPath = getIntent().getStringExtra("otherUserPath");

            // The loading, empty and failed states all show the default head, and loaded images
            // are cached on disk.
            displayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_default_head).showImageOnFail(R.drawable.icon_default_head).showImageOnLoading(R.drawable.icon_default_head).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true).considerExifParams(true).build();

            initView();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showTextToast(mContext, getString(R.string.str_error));
            MobclickAgent.reportError(mContext, e);
            // mHandler is declared further down, but field initializers run during construction,
            // so it already exists here.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                    overridePendingTransition(0, R.anim.base_slide_right_out);
                }
            }, 500L);
        }
    }

    public void initView() {
        tv_left = (TextView) findViewById(R.id.tv_left);
        btn_private_chat = (TextView) findViewById(R.id.btn_private_chat);
        iv_head_image = (CircleImageView) findViewById(R.id.iv_head_image);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        ll_circle = (LinearLayout) findViewById(R.id.ll_circle);
        ll_accessory = (LinearLayout) findViewById(R.id.ll_accessory);
        ll_garage = (LinearLayout) findViewById(R.id.ll_garage);
        tv_circle = (TextView) findViewById(R.id.tv_circle);
        tv_accessory = (TextView) findViewById(R.id.tv_accessory);
        tv_garage = (TextView) findViewById(R.id.tv_garage);
        v_line_circle = (View) findViewById(R.id.v_line_circle);
        v_line_accessory = (View) findViewById(R.id.v_line_accessory);
        v_line_garage = (View) findViewById(R.id.v_line_garage);

        // All three fragments are created for the same user id.
        personCircleFragment = PersonCircleFragment.newInstance(otherUserId);
        personAccessoryFragment = PersonAccessoryFragment.newInstance(otherUserId);
        personGarageFragment = PersonGarageFragment.newInstance(otherUserId);

        fragments.add(personCircleFragment);
        fragments.add(personAccessoryFragment);
        fragments.add(personGarageFragment);
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        tv_user_name.setText(otherUserName);
        // No avatar is requested when the path is null or empty, so the layout's image stays.
        if (otherUserPath != null && otherUserPath.length() > 0) {
            // A square thumbnail is requested at the head image size.
            int headWH = getResources().getDimensionPixelSize(R.dimen.image_head_w_h);
            String headPath = Keeper.getThumbnailImagePath(otherUserId, "1", otherUserPath, headWH, headWH);
            imageLoader.displayImage(headPath, iv_head_image, displayImageOptions);
        }

        tv_left.setOnClickListener(this);
        btn_private_chat.setOnClickListener(this);
        ll_circle.setOnClickListener(this);
        ll_accessory.setOnClickListener(this);
        ll_garage.setOnClickListener(this);

        // Hides the chat button on the user's own profile. If otherUserId is null, equals returns
        // false and the button stays visible.
        if (Keeper.getUserId(mContext).equals(otherUserId))
            btn_private_chat.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // With three fragments the modulo leaves positions 0 to 2 unchanged; for example, position
        // 1 gives 1 % 3 = 1 and highlights the accessory tab.
        if (position % fragments.size() == 0)
            onClickCircle();
        else if (position % fragments.size() == 1)
            onClickAccessory();
        else if (position % fragments.size() == 2)
            onClickGarage();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    overridePendingTransition(0, R.anim.base_slide_right_out);
                    break;
                case R.id.btn_private_chat:// 私聊
                    // A user who is not logged in is sent to LoginActivity instead; this method
                    // does not open the chat afterwards.
                    if (Keeper.isLogin(mContext)) {
                        Intent intent = new Intent(mContext, PrivateChatActivity.class);
                        intent.putExtra("otherUserId", otherUserId);
                        intent.putExtra("otherUserName", otherUserName);
                        intent.putExtra("otherUserPath", otherUserPath);
                        startActivity(intent);
                        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                    } else {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                    }
                    break;
                case R.id.ll_circle:
                    // setCurrentItem only moves the pager; the tab colours change through
                    // onPageSelected.
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.ll_accessory:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.ll_garage:
                    viewPager.setCurrentItem(2);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showTextToast(mContext, getString(R.string.str_error));
            MobclickAgent.reportError(mContext, e);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                    overridePendingTransition(0, R.anim.base_slide_right_out);
                }
            }, 500L);
        }
    }

    /**
     * The selected tab gets the title bar colour and a visible underline. The others turn gray and
     * their underlines become INVISIBLE, so the tab row keeps its layout.
     */
    private void onClickCircle() {
        tv_circle.setTextColor(getResources().getColor(R.color.title_bar_color));
        tv_accessory.setTextColor(getResources().getColor(R.color.gray));
        tv_garage.setTextColor(getResources().getColor(R.color.gray));
        v_line_circle.setVisibility(View.VISIBLE);
        v_line_accessory.setVisibility(View.INVISIBLE);
        v_line_garage.setVisibility(View.INVISIBLE);
    }

    private void onClickAccessory() {
        tv_accessory.setTextColor(getResources().getColor(R.color.title_bar_color));
        tv_circle.setTextColor(getResources().getColor(R.color.gray));
        tv_garage.setTextColor(getResources().getColor(R.color.gray));
        v_line_accessory.setVisibility(View.VISIBLE);
        v_line_circle.setVisibility(View.INVISIBLE);
        v_line_garage.setVisibility(View.INVISIBLE);
    }

    private void onClickGarage() {
        tv_garage.setTextColor(getResources().getColor(R.color.title_bar_color));
        tv_accessory.setTextColor(getResources().getColor(R.color.gray));
        tv_circle.setTextColor(getResources().getColor(R.color.gray));
        v_line_garage.setVisibility(View.VISIBLE);
        v_line_accessory.setVisibility(View.INVISIBLE);
        v_line_circle.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a delayed finish that may still be pending from an error.
        mHandler.removeCallbacksAndMessages(null);
    }

    private Handler mHandler = new Handler();

    /**
     * Pager adapter over the activity's own fragment list.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private FragmentManager fm;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fm = fm;
            this.fragments = fragments;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called, so it rebuilds them.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}

package com.la.garage.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.activity.LoginActivity;
import com.la.garage.activity.MessageCenterActivity;
import com.la.garage.activity.MyFavoriteAccessoryActivity;
import com.la.garage.activity.MySaleActivity;
import com.la.garage.activity.PersonInfoActivity;
import com.la.garage.activity.PrivateChatManagerActivity;
import com.la.garage.activity.SettingActivity;
import com.la.garage.base.BaseFragMent;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.EventLoginModel;
import com.la.garage.model.EventMessageModel;
import com.la.garage.model.EventPrivateChatMessageModel;
import com.la.garage.view.CircleImageView;
import com.la.garage.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

/**
 * 描述：我的 (login state, messages, private chats, my listings, favorites, profile, settings)
 */
public class FiveFragment extends BaseFragMent implements View.OnClickListener {

    private View mContentView;

    private TitleBar title_bar;
    private LinearLayout ll_has_login;
    private CircleImageView iv_user_head;
    private TextView tv_login_name, tv_not_login;
    private ImageView iv_message_read, iv_private_chat_read;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayImageOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated and wired once per instance, so the EventBus registration runs once.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_five, container, false);
            title_bar = (TitleBar) mContentView.findViewById(R.id.title_bar);
            ll_has_login = (LinearLayout) mContentView.findViewById(R.id.ll_has_login);
            iv_user_head = (CircleImageView) mContentView.findViewById(R.id.iv_user_head);
            tv_login_name = (TextView) mContentView.findViewById(R.id.tv_login_name);
            tv_not_login = (TextView) mContentView.findViewById(R.id.tv_not_login);
            iv_message_read = (ImageView) mContentView.findViewById(R.id.iv_message_read);
            iv_private_chat_read = (ImageView) mContentView.findViewById(R.id.iv_private_chat_read);
            init();
        }
        // 缓存的rootView需要从parent删除
        ViewGroup p = (ViewGroup) mContentView.getParent();
        if (p != null) {
            p.removeView(mContentView);
        }
        return mContentView;
    }

    private void init() {
        title_bar.setLeftVisisble(View.GONE);
        title_bar.setRightVisisble(View.GONE);
        title_bar.setTitleText(getString(R.string.str_tab_my));

        displayImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.icon_default_head)
                .showImageForEmptyUri(R.drawable.icon_default_head)
                .showImageOnFail(R.drawable.icon_default_head)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .build();

        ll_has_login.setOnClickListener(this);
        tv_not_login.setOnClickListener(this);
        mContentView.findViewById(R.id.ll_message).setOnClickListener(this);
        mContentView.findViewById(R.id.ll_private_chat).setOnClickListener(this);
        mContentView.findViewById(R.id.ll_sale).setOnClickListener(this);
        mContentView.findViewById(R.id.ll_favorite).setOnClickListener(this);
        mContentView.findViewById(R.id.ll_personal_info).setOnClickListener(this);
        mContentView.findViewById(R.id.ll_setup).setOnClickListener(this);

        // 登入登出、消息、私信广播
        EventBus.getDefault().register(FiveFragment.this, EventLoginModel.class);
        EventBus.getDefault().register(FiveFragment.this, EventMessageModel.class);
        EventBus.getDefault().register(FiveFragment.this, EventPrivateChatMessageModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on return from LoginActivity, SettingActivity or PersonInfoActivity (new name or avatar).
        if (mContentView != null) {
            showLoginState();
        }
    }

    // 显示登录状态
    private void showLoginState() {
        if (Keeper.isLogin(mContext)) {
            ll_has_login.setVisibility(View.VISIBLE);
            tv_not_login.setVisibility(View.GONE);
            tv_login_name.setText(Keeper.getUserName(mContext));
            String headPath = Keeper.getUserHeadPath(mContext);
            if (headPath.length() > 0) {
                String path = Keeper.getBigImagePath(Keeper.getUserId(mContext), "1", headPath);
                imageLoader.displayImage(path, iv_user_head, displayImageOptions);
            } else {
                iv_user_head.setImageResource(R.drawable.icon_default_head);
            }
        } else {
            ll_has_login.setVisibility(View.GONE);
            tv_not_login.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_not_login:
                startActivity(new Intent(mContext, LoginActivity.class));
                startActivityAnimation(getActivity());
                break;
            case R.id.ll_has_login:
            case R.id.ll_personal_info:
                startActivityCheckLogin(getActivity(), new Intent(mContext, PersonInfoActivity.class));
                break;
            case R.id.ll_message:
                startActivityCheckLogin(getActivity(), new Intent(mContext, MessageCenterActivity.class));
                break;
            case R.id.ll_private_chat:
                startActivityCheckLogin(getActivity(), new Intent(mContext, PrivateChatManagerActivity.class));
                break;
            case R.id.ll_sale:
                startActivityCheckLogin(getActivity(), new Intent(mContext, MySaleActivity.class));
                break;
            case R.id.ll_favorite:
                startActivityCheckLogin(getActivity(), new Intent(mContext, MyFavoriteAccessoryActivity.class));
                break;
            case R.id.ll_setup:
                // Settings also hold "clear cache", so they open without login.
                startActivity(new Intent(mContext, SettingActivity.class));
                startActivityAnimation(getActivity());
                break;
        }
    }

    /**
     * Events may come from other threads (chat), so the views change here.
     * Codes: 0 login state, 1 message dot, 2 private chat dot (arg1 1 = read).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showLoginState();
                    break;
                case 1:
                    iv_message_read.setVisibility(msg.arg1 == 1 ? View.GONE : View.VISIBLE);
                    break;
                case 2:
                    iv_private_chat_read.setVisibility(msg.arg1 == 1 ? View.GONE : View.VISIBLE);
                    break;
            }
        }
    };

    public void onEvent(EventLoginModel model) {
        handler.sendEmptyMessage(0);
    }

    public void onEvent(EventMessageModel model) {
        handler.obtainMessage(1, model.isHasRead() ? 1 : 0, 0).sendToTarget();
    }

    public void onEvent(EventPrivateChatMessageModel model) {
        handler.obtainMessage(2, model.isHasRead() ? 1 : 0, 0).sendToTarget();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(FiveFragment.this, EventLoginModel.class);
        EventBus.getDefault().unregister(FiveFragment.this, EventMessageModel.class);
        EventBus.getDefault().unregister(FiveFragment.this, EventPrivateChatMessageModel.class);
    }
}

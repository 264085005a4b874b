/*
 * Shows a circle-invite screen whose title-bar share button either opens a share dialog for the
 * passed circle or sends a user who is not logged in to the login screen. The circle arrives as a
 * CircleEntity intent extra, and without it the screen closes.
 */
package com.la.garage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.la.garage.R;
import com.la.garage.base.BaseActivity;
import com.la.garage.keeper.Keeper;
import com.la.garage.share.ShareModel;
import com.la.garage.view.TitleBar;
import com.nortavik.entity.CircleEntity;

public class CircleInviteFriendsActivity extends BaseActivity {
    private String tag = getClass().getName();
    private TitleBar titleBar;
    private CircleEntity circleEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_invite_friends);
        setActivityPaddingTop(this);

        circleEntity = (CircleEntity) getIntent().getSerializableExtra("circleEntity");
        if (circleEntity == null) {
            finish();
        } else {
            initView();
        }
    }

    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.str_circle_invite_friends));
        titleBar.setRightText(getString(R.string.str_share));
        titleBar.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs a login. Otherwise the login screen opens and nothing is shared.
                if (Keeper.isLogin(mContext)) {
                    ShareModel shareModel = new ShareModel();
                    shareModel.setText(circleEntity.getCircleTitle());
                    // The share link combines the "circleShare.do?" endpoint with the circle id
                    // and the current user id, and the circle title is the share text.
                    shareModel.setHttpUrl(Keeper.getShareUrl("circleShare.do?", String.valueOf(circleEntity.getCircleId()), userId));
                    showShareDialog(shareModel);
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
}

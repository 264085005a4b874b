/*
 * Supplies shared helpers for fragments: it caches the host activity as mContext in onCreate,
 * starts screens with slide animations, sends users who are not logged in to the login screen, and
 * shows or hides the loading and reload views. mContext is null until onCreate, so the login check
 * must not run before it.
 */
package com.la.garage.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.la.garage.R;
import com.la.garage.activity.LoginActivity;
import com.la.garage.keeper.Keeper;

public class BaseFragMent extends Fragment {
    public Context mContext;
    /**
     * Paging and refresh fields provided for subclasses. No code in this class reads or changes
     * them.
     */
    public int pageNumber = 0;
    public int pageSize = 10;
    public int max = 500;
    public long timestamp;
    public boolean refresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void finishAnim(Activity activity) {
        // 加载退出动画
        activity.overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    public void startActivityAnimation(Activity acvtivity) {
        // 加载进入动画
        acvtivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }

    /**
     * When Keeper reports no login, the given intent is dropped and LoginActivity is started
     * instead. Both branches play the same enter animation on the activity that is passed in.
     */
    public void startActivityCheckLogin(Activity activity, Intent intent) {
        if (Keeper.isLogin(mContext)) {
            startActivity(intent);
            startActivityAnimation(activity);
        } else {
            Intent loginIntent = new Intent(mContext, LoginActivity.class);
            startActivity(loginIntent);
            startActivityAnimation(activity);
        }
    }

    /**
     * The view passed in must contain rl_load; if it does not, findViewById returns null and the
     * call throws. The same applies to rl_reload in hideReLoadView.
     */
    public void showLoadView(View view) {
        view.findViewById(R.id.rl_load).setVisibility(View.VISIBLE);
    }



    public void hideLoadView(View view) {
        view.findViewById(R.id.rl_load).setVisibility(View.GONE);
    }

    public void hideReLoadView(View view) {
        view.findViewById(R.id.rl_reload).setVisibility(View.GONE);
    }

}

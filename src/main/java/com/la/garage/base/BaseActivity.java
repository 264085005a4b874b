/*
 * Base screen that other activities extend to share setup, navigation and bottom-sheet dialogs.
 * onCreate caches this activity, the stored user id, the application object and the screen size,
 * and makes the status bar translucent. The startActivity and back overrides add slide animations.
 * The login, comment, share and report dialogs are kept in fields, so onDestroy can dismiss any
 * that are still showing. The comment dialog hands its text to submitComment, which subclasses
 * override. The load-view helpers expect the subclass layout to contain rl_load, rl_reload and
 * rl_main_top.
 */
package com.la.garage.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.activity.LoginActivity;
import com.la.garage.activity.RegisterActivity;
import com.la.garage.activity.ReportActivity;
import com.la.garage.keeper.Keeper;
import com.la.garage.share.ShareModel;
import com.la.garage.share.ShareQQ;
import com.la.garage.share.ShareSina;
import com.la.garage.share.ShareWeiXin;
import com.la.garage.share.ShareWeiXinFriend;
import com.la.garage.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.Date;

public class BaseActivity extends FragmentActivity {

	/**
	 * mContext and activity both refer to this instance; they are set in onCreate and stay null
	 * before it runs.
	 */
	public Context mContext;
	public Activity activity;

	/**
	 * Read from Keeper in onCreate and again in every onResume, so a login or logout on another
	 * screen is picked up on return.
	 */
	public String userId;
	public BaseApplication mBaseApplication;
	public EditText edComment;
	public Dialog dialogComment;
	public ProgressBar progressBar;
	public int screenWidth, screenHeight;

	/**
	 * Taken once when the activity object is built and never refreshed by this class.
	 */
	public long timestamp = new Date().getTime(); // 时间戳格式
	public int pageNumber = 0;
	public int pageSize = 10;

	public ImageLoader imageLoader = ImageLoader.getInstance(); // 获取ImageLoader实例
	public DisplayImageOptions displayImageOptions;

	/**
	 * When replyUserId is non-empty, showCommentDialog uses replyUserName in the input hint, e.g.
	 * the reply string, a space, then "Tom:".
	 */
	public String replyUserId; // 回复的用户ID
	public String replyUserName; // 回复的用户名

	public int max = 500; // 编辑框最长限制
	public boolean refresh = false;

	/**
	 * Each field is replaced whenever its show method runs again; onDestroy dismisses whichever
	 * one is still showing.
	 */
	Dialog loginDialog;
	Dialog shareDialog, reportDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		activity = this;
		userId = Keeper.getUserId(mContext);
		mBaseApplication = (BaseApplication) getApplication();
		screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

		// Runs right after super.onCreate, so every subclass gets the translucent status bar
		// without calling it.
		initStatusbar(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		userId = Keeper.getUserId(mContext);
		MobclickAgent.onResume(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The memory cache is cleared only when the shared ImageLoader was initialised.
		if (imageLoader.isInited()) {
			imageLoader.clearMemoryCache();
		}
		mBaseApplication.removeActivity(this);
		// 关闭仍在显示的对话框，避免窗口泄漏
		for (Dialog d : new Dialog[] { loginDialog, shareDialog, reportDialog, dialogComment }) {
			if (d != null && d.isShowing()) d.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@SuppressLint("NewApi")
	// 沉浸式状态栏
	public void initStatusbar(Context context) {
		// FLAG_TRANSLUCENT_STATUS exists from KitKat (API 19). On older devices nothing changes.
		// The decor background colour shows through the translucent bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = ((Activity) context).getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			View view = ((Activity) context).getWindow().getDecorView();
			view.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
		}
	}

	/**
	 * 针对沉浸式状态栏，给最顶部的view (rl_main_top) 加上状态栏高度的paddingTop
	 * 
	 * @param activity
	 */
	public void setActivityPaddingTop(final Activity activity) {
		// Looks up rl_main_top in this activity's own layout, which must contain that id. Each
		// call adds the bar height again. For example, a top padding of 8px and a 50px bar give
		// 58px, and a second call gives 108px.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View view = findViewById(R.id.rl_main_top);
			int paddingLeft = view.getPaddingLeft();
			int paddingRight = view.getPaddingRight();
			int paddingBottom = view.getPaddingBottom();
			int paddingTop = view.getPaddingTop() + getStatusBarHeight();
			view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
	}

	/**
	 * 获取当前手机的 statusbar 的高度，仅仅是statusbar
	 */
	public int getStatusBarHeight() {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0;
		int statusBarHeight = 0;
		try {
			// Reads the resource id of the internal status_bar_height dimension by reflection,
			// then converts it to pixels. Any failure gives 0, so callers add no padding.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			statusBarHeight = 0;
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

	/*** 检查是否登录登录跳转 ***/
	public void startActivityCheckLogin(Intent intent) {
		// When not logged in, the given intent is dropped and only the login screen opens. The
		// caller's target is not resumed after login.
		if (Keeper.isLogin(mContext)) {
			startActivity(intent);
		} else {
			startLoginActivity();
		}
	}

	/**
	 * Same login check as startActivityCheckLogin; on the login path the requestCode is not used.
	 */
	public void startActivityForResultCheckLogin(Intent intent, int requestCode) {
		if (Keeper.isLogin(mContext)) {
			startActivityForResult(intent, requestCode);
		} else {
			startLoginActivity();
		}
	}

	/*** 跳转登录页面 ***/
	public void startLoginActivity() {
		Intent loginIntent = new Intent(mContext, LoginActivity.class);
		startActivity(loginIntent);
	}

	@Override
	public void onBackPressed() {
		// The transition is set after super.onBackPressed, so it applies to the finish that the
		// back press starts.
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	/**
	 * Sets only the exit slide and does not finish the activity. overridePendingTransition must be
	 * called right after finish() to take effect.
	 */
	public void finishAnim() {
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	/**
	 * The dialog is as wide as the display and wraps its height. Setting y to the display height
	 * (for example 1920) pushes the window to the bottom edge. The shown dialog is returned so the
	 * caller can keep and dismiss it.
	 */
	public Dialog showDialog(View view) {
		Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	/*** 登陆dialog ***/
	public void showLoginDialog() {
		View viewPopup = getLayoutInflater().inflate(R.layout.dialog_login, null);
		View btn_register = viewPopup.findViewById(R.id.btn_register);
		View btn_login = viewPopup.findViewById(R.id.btn_login);
		View iv_clear = viewPopup.findViewById(R.id.iv_clear);

		btn_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, RegisterActivity.class);
				startActivity(intent);
				loginDialog.dismiss();
			}
		});
		btn_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startLoginActivity();
				loginDialog.dismiss();
			}
		});

		iv_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loginDialog.dismiss();
			}
		});

		loginDialog = showDialog(viewPopup);
	}

	/** 发表评论dialog **/
	public void showCommentDialog() {
		View viewPopup = getLayoutInflater().inflate(R.layout.dialog_circle_comment, null);
		edComment = (EditText) viewPopup.findViewById(R.id.edit_comment_content);
		View iv_clear = viewPopup.findViewById(R.id.iv_clear);
		View btn_publish = viewPopup.findViewById(R.id.fl_publish);
		progressBar = (ProgressBar) viewPopup.findViewById(R.id.progressBar);
		if (replyUserId != null && replyUserId.length() > 0) {
			edComment.setHint(getString(R.string.str_reply) +" "+ replyUserName+":");
		}
		// Focus is requested so that typing goes straight to the comment box.
		edComment.requestFocus();

		iv_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The text is cleared on close, so the next dialog does not start with the old
				// draft.
				edComment.setText("");
				dialogComment.dismiss();
			}
		});

		btn_publish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String str = edComment.getText().toString().trim();
				// Whitespace-only input counts as empty. A visible progress bar marks a submit in
				// progress, and further taps do nothing until something hides it again.
				if (str.length() < 1) {
					ToastUtil.showTextToast(mContext, getString(R.string.str_comment_content_is_empty));
				} else if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
					submitComment(str);
				}
			}
		});

		// Built directly instead of through showDialog, so it gets no window animation and no
		// bottom placement.
		dialogComment = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialogComment.setContentView(viewPopup, new ViewGroup.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		dialogComment.getWindow();
		dialogComment.setCanceledOnTouchOutside(true);
		dialogComment.show();
	}

	/**
	 * Does nothing here; subclasses override it to send the trimmed comment text.
	 */
	public void submitComment(String content) {
	}

	/*** 分享dialog ***/
	public void showShareDialog(final ShareModel model) {
		Log.d("share_debug", "url=" + model.getHttpUrl());
		View viewPopup = getLayoutInflater().inflate(R.layout.dialog_share, null);
		View iv_weixin_friend = viewPopup.findViewById(R.id.iv_weixin_friend);
		View iv_sina = viewPopup.findViewById(R.id.iv_sina);
		View iv_weixin = viewPopup.findViewById(R.id.iv_weixin);
		View iv_qq = viewPopup.findViewById(R.id.iv_qq);

		View btn_cancel = viewPopup.findViewById(R.id.btn_cancel);

		// Gives press feedback on the cancel button and the four share targets.
		setViewOnTouchListener(btn_cancel);
		setViewOnTouchListener(iv_sina);
		setViewOnTouchListener(iv_weixin);
		setViewOnTouchListener(iv_weixin_friend);
		setViewOnTouchListener(iv_qq);

		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shareDialog.dismiss();
			}
		});

		iv_weixin_friend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new sharer is created for each click with the same model, then the sheet
				// closes.
				ShareWeiXinFriend w = new ShareWeiXinFriend(mContext);
				w.shareToWeiXin(model);
				shareDialog.dismiss();
			}
		});
		iv_sina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShareSina w = new ShareSina(mContext);
				w.shareToSina(model);
				shareDialog.dismiss();
			}
		});
		iv_weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShareWeiXin w = new ShareWeiXin(mContext);
				w.shareToWeiXin(model);
				shareDialog.dismiss();
			}
		});
		iv_qq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShareQQ w = new ShareQQ(mContext);
				w.shareToQQ(model);
				shareDialog.dismiss();
			}
		});

		// Placed at the bottom like showDialog, but without the window animation.
		shareDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		shareDialog.setContentView(viewPopup, new ViewGroup.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = shareDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 设置显示位置
		shareDialog.onWindowAttributesChanged(wl);
		shareDialog.setCanceledOnTouchOutside(true);

		shareDialog.show();
	}

	/** 举报Dialog **/
	public void showReportDialog(final String businessId, final String type) {
		View viewPopup = getLayoutInflater().inflate(R.layout.dialog_report, null);
		TextView btn_one = (TextView) viewPopup.findViewById(R.id.btn_one);
		btn_one.setText(getString(R.string.str_report));
		View btn_cancel = viewPopup.findViewById(R.id.btn_cancel);

		btn_one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reportDialog.dismiss();
				Intent intent = new Intent(mContext, ReportActivity.class);
				intent.putExtra("businessId", businessId);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reportDialog.dismiss();
			}
		});

		reportDialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
		reportDialog.setContentView(viewPopup, new ViewGroup.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = reportDialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 设置显示位置
		reportDialog.onWindowAttributesChanged(wl);
		reportDialog.setCanceledOnTouchOutside(true);
		reportDialog.show();
	}

	/**
	 * Dims the background to alpha 230 on press and restores 255 on release; the view must have a
	 * background drawable. Returning false lets the click listener still receive the event.
	 */
	public void setViewOnTouchListener(View view) {
		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.getBackground().setAlpha(230);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.getBackground().setAlpha(255);
				}
				return false;
			}
		});
	}

	/*** 显示加载视图 ***/
	public void showLoadView() {
		// Requires rl_load in the current layout; findViewById returns null otherwise.
		findViewById(R.id.rl_load).setVisibility(View.VISIBLE);
	}

	public void hideLoadView() {
		findViewById(R.id.rl_load).setVisibility(View.GONE);
	}

	/**
	 * Requires rl_reload in the current layout; only hiding is offered here.
	 */
	public void hideReLoadView() {
		findViewById(R.id.rl_reload).setVisibility(View.GONE);
	}

	/*** 隐藏输入法 ***/
	public void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// Nothing happens when no view has focus, because there is no window token to pass.
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getApplicationWindowToken(), 0);
		}
	}

	/*** 显示输入法 ***/
	public void showInputMethod(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Asks the input method to show for v, then toggles it with SHOW_FORCED.
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

	}

	/**
	 * Gives the same alpha press feedback as setViewOnTouchListener.
	 */
	public void setOnTouchBackground(View view) {
		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.getBackground().setAlpha(230);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.getBackground().setAlpha(255);
				}
				return false;
			}
		});
	}

}

/*
 * Logs a user in with phone number and password: onClick validates the fields, and UserInfoHttp
 * posts the login with this class as the response listener. onSuccess and onFailure only turn the
 * outcome into messages 0 (success), 1 (server error code) and 2 (request failure) for the
 * Handler, which does all the UI and state work. On success the handler stores the login through
 * Keeper, registers the user id with push, MobclickAgent and XMPP, posts an EventLoginModel on
 * EventBus and closes the screen. The checkSubmit flag blocks repeated submits until one of these
 * outcomes arrives.
 */
package com.la.garage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CommonJson;
import com.la.garage.http.json.UserInfoJson;
import com.la.garage.http.op.UserInfoHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.EventLoginModel;
import com.la.garage.util.PhoneNumberTool;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseSwipeActivity implements
		View.OnClickListener, BaseHttpResponseListenerInterface {

	private Button btn_login;
	private EditText edit_mobile, edit_pwd;
	private ImageView iv_clear_mobile, iv_clear_pwd;
	private TextView btn_forget_pwd;
	private TextView btn_quick_register;
	private TitleBar titleBar;

	/**
	 * The class name doubles as the request tag, so onDestroy can cancel exactly this screen's
	 * requests.
	 */
	private String tag = this.getClass().getName();
	private UserInfoHttp http;
	String str_mobile;
	String str_pwd;

	/**
	 * True from a validated login tap until the handler handles the outcome; each validation
	 * failure clears it before returning.
	 */
	boolean checkSubmit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setActivityPaddingTop(this);

		initView();
	}

	public void initView() {
		btn_login = (Button) findViewById(R.id.btn_login);
		edit_mobile = (EditText) findViewById(R.id.edit_login_mobile);
		edit_pwd = (EditText) findViewById(R.id.edit_login_pwd);
		iv_clear_mobile = (ImageView) findViewById(R.id.iv_clear_mobile);
		iv_clear_pwd = (ImageView) findViewById(R.id.iv_clear_pwd);
		btn_forget_pwd = (TextView) findViewById(R.id.btn_forget_pwd);
		btn_quick_register = (TextView) findViewById(R.id.btn_quick_register);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_login));

		btn_login.setOnClickListener(this);
		iv_clear_mobile.setOnClickListener(this);
		iv_clear_pwd.setOnClickListener(this);
		btn_forget_pwd.setOnClickListener(this);
		btn_quick_register.setOnClickListener(this);

		// 初始化Http
		http = new UserInfoHttp();

		// The clear icon appears only while the field holds text; the password watcher below does
		// the same.
		edit_mobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = edit_mobile.getText().toString();
				if (str.length() > 0) {
					iv_clear_mobile.setVisibility(View.VISIBLE);
				} else {
					iv_clear_mobile.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edit_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = edit_pwd.getText().toString();
				if (str.length() > 0) {
					iv_clear_pwd.setVisibility(View.VISIBLE);
				} else {
					iv_clear_pwd.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Dims the button background to alpha 230 of 255 while pressed; returning false lets the
		// click still reach onClick.
		btn_login.setOnTouchListener(new View.OnTouchListener() {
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

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_clear_mobile:
			edit_mobile.setText("");
			edit_mobile.requestFocus();
			break;
		case R.id.iv_clear_pwd:
			edit_pwd.setText("");
			edit_pwd.requestFocus();
			break;
		case R.id.btn_forget_pwd:
			Intent forgetIntent = new Intent(mContext, ForgetPwdActivity.class);
			startActivity(forgetIntent);
			break;
		case R.id.btn_quick_register:
			Intent registerIntent = new Intent(mContext, RegisterActivity.class);
			startActivity(registerIntent);
			break;
		case R.id.btn_login:
			if (!checkSubmit) {
				checkSubmit = true;
				str_mobile = edit_mobile.getText().toString().trim();
				str_pwd = edit_pwd.getText().toString().trim();
				// Checks run in order: empty, shorter than 11 characters, then
				// PhoneNumberTool.isMobileNO, with the length message shown for both of the last
				// two. The password only has to be non-empty after trimming.
				if (str_mobile.length() < 1) {
					checkSubmit = false;
					ToastUtil.showTextToast(mContext,
							getString(R.string.str_input_mobile_empty));
					return;
				} else if (str_mobile.length() < 11) {
					checkSubmit = false;
					ToastUtil.showTextToast(mContext,
							getString(R.string.str_input_mobile_length_error));
					return;
				} else if (!PhoneNumberTool.isMobileNO(str_mobile)) {
					checkSubmit = false;
					ToastUtil.showTextToast(mContext,
							getString(R.string.str_input_mobile_length_error));
					return;
				} else if (str_pwd.length() < 1) {
					checkSubmit = false;
					ToastUtil.showTextToast(mContext,
							getString(R.string.str_input_passwd_empty));
					return;
				}
				// The request carries tag for cancellation and asks for a UserInfoJson response.
				http.httpPostLogin(mContext, this, str_mobile, str_pwd, tag,
						UserInfoJson.class);
			}
			break;
		default:
			break;
		}
	}

	// 防止内存泄露
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 取消http
		BaseHttpClient.cancelRequestsByTag(tag, true);
		// Drops queued outcome messages so no toast or finish runs after the screen is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
	
	// ##################### 处理http请求返回数据 ##################
	@Override
	public void onSuccess(Object obj) {

		if (obj instanceof CommonJson) {
			CommonJson json = (CommonJson) obj;
			// Errorcode "0" means success; any other code goes to message 1, which shows the
			// server's message.
			if (json.getErrorcode().equals("0")) {
				Message msg = handler.obtainMessage();
				msg.obj = json;
				msg.what = 0;
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				msg.obj = json;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onFailure(Object obj) {
		handler.sendEmptyMessage(2);
	}

	/**
	 * Created with the no-argument constructor during activity construction, so messages are
	 * handled on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				checkSubmit = false;
				UserInfoJson json = (UserInfoJson) msg.obj;
				Keeper.saveLogin(mContext, json.getData());
				Keeper.setKeyValue(mContext, "user_phone", str_mobile);

				// The id is read from Keeper only after saveLogin has stored the login data.
				String userId = Keeper.getUserId(mContext);
				mBaseApplication.setJpushAlias(userId);
				MobclickAgent.onProfileSignIn(userId);

				// 连接xmpp
				mBaseApplication.connectXmpp();

				EventLoginModel loginModel = new EventLoginModel();
				loginModel.setCheckLogin(true);
				// Screens subscribed to EventLoginModel on EventBus learn of the login through
				// this event.
				EventBus.getDefault().post(loginModel);

				// 提示登录成功
				ToastUtil.showTextToast(mContext, getString(R.string.str_login_success));
				LoginActivity.this.finish();
				finishAnim();

				break;
			case 1:
				checkSubmit = false;
				UserInfoJson json2 = (UserInfoJson) msg.obj;
				ToastUtil.showTextToast(mContext, json2.getMsg());

				break;
			case 2:
				checkSubmit = false;
				ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
				break;
			}
		}
	};
}

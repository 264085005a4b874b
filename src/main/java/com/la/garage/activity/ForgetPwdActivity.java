/*
 * Runs the phone-verification step of a forgotten-password flow: the user enters a mobile number,
 * asks for an SMS code, and moves on once the typed code matches. checkInput gates every action.
 * getCode asks UserInfoHttp to send a code; on success it stores the returned code and the number
 * it went to, then refreshCode starts MyRunnable, which ticks once a second and posts messages to
 * the handler that redraws the get-code button as a countdown. The next button checks the input
 * against those stored values before opening SettingPwdActivity, and onDestroy stops the countdown
 * and any pending requests.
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
import com.la.garage.http.json.SendCodeJson;
import com.la.garage.http.op.UserInfoHttp;
import com.la.garage.util.PhoneNumberTool;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.EmailCheckDialog;
import com.la.garage.view.TitleBar;

/**
 * 忘记密码
 * 
 */
public class ForgetPwdActivity extends BaseSwipeActivity implements View.OnClickListener {

	/**
	 * Requests filed under this class-name tag are cancelled in onDestroy.
	 */
	private String tag = this.getClass().getName();
	private EditText edit_mobile, edit_code;
	private Button btn_next;
	private ImageView iv_clear_mobile;
	private TextView btn_get_code;
	private TitleBar titleBar;
	private UserInfoHttp http;
	/**
	 * wait_time is the countdown length in seconds; code_time is the remaining count, reset from
	 * wait_time by refreshCode and decremented by MyRunnable.
	 */
	private long wait_time = 60, code_time;
	private MyRunnable myRunnable;
	/**
	 * Set only by a successful send response; btn_next compares the typed code and the current
	 * number against these two values.
	 */
	private String serverCode = "";
	private String codeMobile = ""; // 验证码发送到的手机号
	private TextView btn_email_code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		setActivityPaddingTop(this);
		initView();
	}

	/**
	 * 初始化界面以及相关内容
	 */
	public void initView() {
		btn_next = (Button) findViewById(R.id.btn_next);
		edit_mobile = (EditText) findViewById(R.id.edit_mobile);
		edit_code = (EditText) findViewById(R.id.edit_code);
		iv_clear_mobile = (ImageView) findViewById(R.id.iv_clear_mobile);
		btn_get_code = (TextView) findViewById(R.id.btn_get_code);
		btn_email_code = (TextView) findViewById(R.id.btn_email_code);
		titleBar = (TitleBar) findViewById(R.id.title_bar);

		titleBar.setTitleText(getString(R.string.str_forget_pwd));
		btn_next.setOnClickListener(this);
		iv_clear_mobile.setOnClickListener(this);
		btn_get_code.setOnClickListener(this);
		titleBar.setLefttButtonListener(this);
		btn_email_code.setOnClickListener(this);

		http = new UserInfoHttp();

		// 检测输入框的内容改变情况
		edit_mobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String str = edit_mobile.getText().toString();
				if (str.length() > 0) {
					iv_clear_mobile.setVisibility(View.VISIBLE);
				} else {
					iv_clear_mobile.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// Dims the background while pressed and restores it on release or cancel; returning false
		// leaves the event unconsumed so onClick still fires.
		btn_next.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.getBackground().setAlpha(230);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.getBackground().setAlpha(255);
				}
				return false;
			}
		});
		btn_get_code.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.getBackground().setAlpha(220);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.getBackground().setAlpha(255);
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left: // 返回键
			finish();
			// Replaces the default exit transition with a slide-out to the right.
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.iv_clear_mobile: // 清空手机号码
			edit_mobile.setText("");
			edit_mobile.requestFocus();
			break;
		case R.id.btn_get_code: // 获取验证码
			if (checkInput()) {
				getCode(edit_mobile.getText().toString().trim());
			}
			break;
		case R.id.btn_email_code: // 通过邮箱验证
			if (checkInput()) {
				// The dialog's OK button only dismisses it; no request is made from here.
				final EmailCheckDialog dialog = new EmailCheckDialog(mContext);
				dialog.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;
		case R.id.btn_next: // 下一步
			if (checkInput()) {
				String code = edit_code.getText().toString().trim();
				if (code.length() < 1) {
					ToastUtil.showTextToast(mContext,
							getString(R.string.str_input_code_empty));
				} else if(!code.equals(serverCode) || !edit_mobile.getText().toString().trim().equals(codeMobile)){
					ToastUtil.showTextToast(mContext,
							getString(R.string.str_input_code_error));
				}else{
					Intent intent = new Intent(mContext,
							SettingPwdActivity.class);
					// SettingPwdActivity receives the number under the "mobile" extra; finish
					// drops this screen so back does not return to it.
					intent.putExtra("mobile", edit_mobile.getText().toString()
							.trim());
					startActivity(intent);
					finish();
				}
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Drops queued MyRunnable posts and messages so the countdown stops updating views after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
		BaseHttpClient.cancelRequestsByTag(tag, true);
		super.onDestroy();
	}

	/**
	 * 检测输入框输入的合法性
	 */
	private boolean checkInput() {
		String str_mobile = edit_mobile.getText().toString().trim();
		if (str_mobile.length() < 1) {
			ToastUtil.showTextToast(mContext,
					getString(R.string.str_input_mobile_empty));
			return false;
		} else if (str_mobile.length() < 11) {
			ToastUtil.showTextToast(mContext,
					getString(R.string.str_input_mobile_length_error));
			return false;
		} else if (!PhoneNumberTool.isMobileNO(str_mobile)) {
			ToastUtil.showTextToast(mContext,
					getString(R.string.str_input_mobile_length_error));
			return false;
		}
		return true;
	}

	/**
	 * 请求接口获取验证码
	 */
	public void getCode(String mobile) {
		http.httpPostSendCode(mContext, new BaseHttpResponseListenerInterface() {
			@Override
			public void onSuccess(Object obj) {
				if (obj instanceof SendCodeJson) {
					SendCodeJson json = (SendCodeJson) obj;
					// "0" means the code was sent; the button stays disabled until message 1
					// re-enables it. Any other code shows the server's msg.
					if (json.getErrorcode().equals("0")) {
						btn_get_code.setEnabled(false);
						serverCode = json.getData().getCode();
						// Records which number the code belongs to, for the check in btn_next.
						codeMobile = mobile;
						refreshCode();
					} else {
						ToastUtil.showTextToast(mContext, json.getMsg());
					}
				}
			}

			@Override
			public void onFailure(Object obj) {
				ToastUtil.showTextToast(mContext,
						getString(R.string.str_get_code_error));
			}
		}, mobile, SendCodeJson.class);
	}

	// 获取验证码计时
	public void refreshCode() {
		code_time = wait_time;
		// Cancels a running countdown so only one runnable ticks at a time.
		if (myRunnable != null) {
			handler.removeCallbacks(myRunnable);
			myRunnable = null;
		}
		myRunnable = new MyRunnable();
		handler.postDelayed(myRunnable, 1000);
	}

	public class MyRunnable implements Runnable {
		@Override
		public void run() {
			// With wait_time 60: the first tick sees 60, queues message 0 and decrements first, so
			// the label reads 59 s; the 59th tick shows 1 s and leaves code_time at 1; the 60th
			// tick sends message 1.
			if (code_time > 1) {
				handler.sendEmptyMessage(0);
				code_time--;
				handler.postDelayed(this, 1000);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Created while the activity is constructed, so it uses the main thread's looper; MyRunnable
	 * and these messages therefore run where views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 获取验证码显示倒计时
				// Message 0 is handled after run has already decremented code_time, so it shows
				// the new value.
				btn_get_code.setText(code_time + " s");
				btn_get_code.setEnabled(false);
				btn_get_code.setTextColor(getResources().getColor(
						R.color.get_code_time_text_color));
				break;
			case 1: // 倒计时结束，恢复获取验证码按钮
				btn_get_code.setText(getString(R.string.str_get_code));
				btn_get_code.setEnabled(true);
				btn_get_code.setTextColor(getResources().getColor(
						R.color.white));
				break;
			}
			super.handleMessage(msg);
		}
	};
}

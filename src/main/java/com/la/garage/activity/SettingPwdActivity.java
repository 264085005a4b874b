/*
 * Screen for setting a new password after a forgotten-password check, for the mobile number passed
 * in the intent. Each of the two password fields shows its clear icon only while it holds text.
 * Submit calls checkInput first and posts the update only if it passes. The activity is its own
 * response listener: error code "0" shows a toast and closes the screen, and any other code shows
 * the server's message.
 */
package com.la.garage.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CommonJson;
import com.la.garage.http.op.UserInfoHttp;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.TitleBar;

/**
 *
 * 描述:忘记密码->修改密码
 */
public class SettingPwdActivity extends BaseSwipeActivity implements View.OnClickListener, BaseHttpResponseListenerInterface{
	
	/**
	 * Requests are tagged with this string so onDestroy can cancel them.
	 */
	private String tag = getClass().getName ();
	private TitleBar titleBar;
	private EditText edit_pwd;
	private EditText edit_pwd_again;
	private ImageView iv_clear_pwd;
	private ImageView iv_clear_pwd_again;
	private Button btn_submit;
	private UserInfoHttp http;
	/**
	 * null if the caller sent no "mobile" extra. It is passed unchanged to the update request.
	 */
	private String mobile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pwd);
		//传过来的手机号码
		mobile = getIntent().getStringExtra("mobile");
		setActivityPaddingTop(this);
		initView();
	}
	
	/**
	 * 
	 * 描述:初始化控件
	 */
	public void initView(){
		btn_submit = (Button) this.findViewById(R.id.btn_submit);
		edit_pwd = (EditText) this.findViewById(R.id.edit_pwd);
		edit_pwd_again = (EditText) this.findViewById(R.id.edit_pwd_again);
		iv_clear_pwd = (ImageView) this.findViewById(R.id.iv_clear_pwd);
		iv_clear_pwd_again = (ImageView) this.findViewById(R.id.iv_clear_pwd_again);
		titleBar = (TitleBar) this.findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_forget_pwd));
		btn_submit.setOnClickListener(this);
		iv_clear_pwd.setOnClickListener(this);
		iv_clear_pwd_again.setOnClickListener(this);
		http = new UserInfoHttp();
		// Watches the field's full text, not the change arguments. Typing "a" shows the clear
		// icon, and deleting back to empty hides it.
		edit_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            	String str = edit_pwd.getText().toString();
            	if(str.length()>0){
            		iv_clear_pwd.setVisibility(View.VISIBLE);
            	}else{
            		iv_clear_pwd.setVisibility(View.GONE);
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
		// Same show/hide rule for the confirmation field and its own clear icon.
		edit_pwd_again.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            	String str = edit_pwd_again.getText().toString();
            	if(str.length()>0){
            		iv_clear_pwd_again.setVisibility(View.VISIBLE);
            	}else{
            		iv_clear_pwd_again.setVisibility(View.GONE);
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
		btn_submit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press feedback dims the background to alpha 230 on down and restores 255 on up or cancel.
                // Returning false leaves the event unconsumed so the click still fires.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getBackground().setAlpha(230);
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
			case R.id.btn_submit:
				boolean flag = checkInput();
				if(flag){
					// Sends the trimmed password, the same value checkInput compared. Entries "
					// abc " and "abc" pass and send "abc".
					http.httpPostUpdatePwd(mContext, this, mobile,edit_pwd.getText().toString().trim(), tag, CommonJson.class);
				}
				break;
			case R.id.iv_clear_pwd:
				// Setting empty text fires the watcher, which hides this clear icon. Focus goes
				// back to the field so the user can type again.
				edit_pwd.setText("");
				edit_pwd.requestFocus();
				break;
			case R.id.iv_clear_pwd_again:
				edit_pwd_again.setText("");
				edit_pwd_again.requestFocus();
				break;
		}
	}
	
	@Override
	public void onDestroy() {
		// Cancels a pending update request, so its callback cannot show a toast or finish the
		// screen after destroy.
		BaseHttpClient.cancelRequestsByTag(tag, true);
		super.onDestroy();
	}
	
	/**
	 * Checks run in order, and only the first failure shows a toast: first field empty, second
	 * field empty, then a mismatch. Text of only spaces trims to empty and counts as empty.
	 */
	private boolean checkInput(){
		boolean flag = false;
		String str_pwd = edit_pwd.getText().toString().trim();
		String str_pwd_again = edit_pwd_again.getText().toString().trim();
		if(str_pwd.length() < 1){
			//密码为空
			ToastUtil.showTextToast(mContext, getString(R.string.str_input_passwd_empty));
		}else if(str_pwd_again.length() < 1){
			//再次输入密码为空
			ToastUtil.showTextToast(mContext, getString(R.string.str_input_passwd_again_empty));
		}else if(!str_pwd_again.equals(str_pwd)){
			//两次密码不一致
			ToastUtil.showTextToast(mContext, getString(R.string.str_two_input_passwd_no_difference));
		}else{
			flag = true;
		}
		return flag;
	}

	@Override
	public void onSuccess(Object obj) {
		// Responses of any other type are ignored with no feedback.
		if(obj instanceof CommonJson){
			CommonJson json = (CommonJson) obj;
			if(json.getErrorcode().equals("0")){
				ToastUtil.showTextToast(mContext, getString(R.string.str_submit_success));
				this.finish();
				finishAnim();
			}else{
				// On a non-zero error code the server's message is shown and the screen stays open
				// for another try.
				ToastUtil.showTextToast(mContext, json.getMsg());
			}
		}
	}

	@Override
	public void onFailure(Object obj) {
		// Any transport failure gets the same generic toast, and the inputs are kept.
		ToastUtil.showTextToast(mContext, getString(R.string.str_submit_error));
	}
}

/*
 * Drives a sign-up screen that checks a mobile number and a twice-typed password, requests a
 * verification code, and then submits the registration. The "get code" button calls the send-code
 * endpoint and keeps the returned code together with the number it was sent to in serverCode and
 * codeMobile. A delayed MyRunnable posted on handler then counts down, disabling the button, which
 * is re-enabled when the count ends. The register button only calls the register endpoint after
 * checkInput passes and the typed code equals serverCode for the same number. onDestroy stops the
 * countdown and cancels tagged requests.
 */
package com.la.garage.activity;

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
import com.la.garage.http.json.SendCodeJson;
import com.la.garage.http.op.UserInfoHttp;
import com.la.garage.util.PhoneNumberTool;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.TitleBar;

/**
 * Listens for clicks on its own buttons and on the title bar; onClick dispatches by view id.
 */
public class RegisterActivity extends BaseSwipeActivity implements View.OnClickListener {

    private UserInfoHttp http;
    private String tag = "register_tag";
    private EditText edit_mobile; //输入手机号
    private EditText edit_pwd; //输入密码
    private EditText edit_pwd_again; //再次输入密码
    private EditText edit_code; //输入验证码
    private Button btn_register; //注册按钮
    private ImageView iv_clear_mobile; //清除手机号按钮
    private ImageView iv_clear_pwd; //清除密码按钮
    private ImageView iv_clear_pwd_again; //清除再次输入密码按钮
    private TextView btn_get_code; //获取验证码按钮
    /**
     * Seconds left before a new code may be requested; MyRunnable decrements it and message 1
     * resets it to 60.
     */
    private long code_time = 60; //重新获取验证码的倒计时，单位秒
    private TitleBar titleBar;//标题栏
    /**
     * Starts empty and is filled only by a successful send-code reply. The register click rejects
     * an empty code before comparing, so the initial empty value never produces a match.
     */
    private String serverCode = ""; //服务端返回的验证码
    /**
     * Remembers which number the code went to, so a code cannot be reused after the number field
     * is edited.
     */
    private String codeMobile = ""; //验证码发送到的手机号

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs, because initView looks up every control
        // with findViewById.
        setContentView(R.layout.activity_register);
        setActivityPaddingTop(this);
        initView();
    }

    /**
     * 初始化视图
     */
    public void initView() {
        //获取控件并设置监听
        btn_register = (Button) findViewById(R.id.btn_register);
        edit_mobile = (EditText) findViewById(R.id.edit_mobile);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        edit_pwd_again = (EditText) findViewById(R.id.edit_pwd_again);
        edit_code = (EditText) findViewById(R.id.edit_code);
        iv_clear_mobile = (ImageView) findViewById(R.id.iv_clear_mobile);
        iv_clear_pwd = (ImageView) findViewById(R.id.iv_clear_pwd);
        iv_clear_pwd_again = (ImageView) findViewById(R.id.iv_clear_pwd_again);
        btn_get_code = (TextView) findViewById(R.id.btn_get_code);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.str_register));

        btn_register.setOnClickListener(this);
        iv_clear_mobile.setOnClickListener(this);
        iv_clear_pwd.setOnClickListener(this);
        iv_clear_pwd_again.setOnClickListener(this);
        btn_get_code.setOnClickListener(this);
        titleBar.setLefttButtonListener(this);

        // One instance serves both the send-code request and the register request.
        http = new UserInfoHttp();

        //设置EditText的监听
        edit_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon only while the field has text; the two password watchers
                // below follow the same rule.
                String str = edit_mobile.getText().toString();
                if (str.length() > 0)
                    iv_clear_mobile.setVisibility(View.VISIBLE);
                else
                    iv_clear_mobile.setVisibility(View.GONE);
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String str = edit_pwd.getText().toString();
                if (str.length() > 0)
                    iv_clear_pwd.setVisibility(View.VISIBLE);
                else
                    iv_clear_pwd.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edit_pwd_again.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String str = edit_pwd_again.getText().toString();
                if (str.length() > 0)
                    iv_clear_pwd_again.setVisibility(View.VISIBLE);
                else
                    iv_clear_pwd_again.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Dims the button background while pressed and restores full alpha on release or cancel.
        btn_get_code.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    v.getBackground().setAlpha(220);
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    v.getBackground().setAlpha(255);
                // Returning false leaves the event unconsumed, so the normal click still reaches
                // onClick.
                return false;
            }
        });

        btn_register.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    v.getBackground().setAlpha(230);
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    v.getBackground().setAlpha(255);
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                // Closes the screen; overridePendingTransition is called after finish so the
                // slide-out-right exit animation applies to this close.
                finish();
                overridePendingTransition(0, R.anim.base_slide_right_out);
                break;
            case R.id.iv_clear_mobile:
                //清空手机号输入框的内容,并获取焦点
                edit_mobile.setText("");
                edit_mobile.requestFocus();
                break;
            case R.id.btn_get_code:
                //点击获取验证码
                if (checkInput()) {
                    String str_mobile = edit_mobile.getText().toString().trim();
                    getCode(str_mobile);
                }
                break;
            case R.id.iv_clear_pwd:
                //清空密码输入框的内容,并获取焦点
                edit_pwd.setText("");
                edit_pwd.requestFocus();
                break;
            case R.id.iv_clear_pwd_again:
                //清空再次输入密码输入框的内容,并获取焦点
                edit_pwd_again.setText("");
                edit_pwd_again.requestFocus();
                break;
            case R.id.btn_register:
                // Checks run in this order: field format first, then a non-empty code, then the
                // code and number match.
                if (checkInput()) {
                    String str_code = edit_code.getText().toString().trim();
                    if (str_code.length() < 1) {
                        ToastUtil.showTextToast(mContext, getString(R.string.str_input_code_empty));
                    } else if (!str_code.equals(serverCode) || !edit_mobile.getText().toString().trim().equals(codeMobile)) { //检查输入的验证码是否正确，且是发到此手机号的
                        ToastUtil.showTextToast(mContext, getString(R.string.str_input_code_error));
                    } else {
                        onClickRegister(); //执行注册
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending countdown runnable and any queued messages, so nothing updates the
        // views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        BaseHttpClient.cancelRequestsByTag(tag, true);
        super.onDestroy();
    }


    /**
     * 检查手机号及两次密码是否正确
     *
     * @return true表示注册信息格式正确, false表示信息格式错误
     */
    private boolean checkInput() {
        // Stops at the first failing rule and shows one toast for it. For example, "1380013800"
        // (10 digits) fails the length check. Any failure leaves b false.
        boolean b = false;
        String str_mobile = edit_mobile.getText().toString().trim();
        String str_pwd = edit_pwd.getText().toString().trim();
        String str_pwd_again = edit_pwd_again.getText().toString().trim();

        if (str_mobile.length() < 1) {
            ToastUtil.showTextToast(mContext, getString(R.string.str_input_mobile_empty));
        } else if (str_mobile.length() < 11) {
            ToastUtil.showTextToast(mContext, getString(R.string.str_input_mobile_length_error));
        } else if (!PhoneNumberTool.isMobileNO(str_mobile)) {
            ToastUtil.showTextToast(mContext, getString(R.string.str_input_mobile_length_error));
        } else if (str_pwd.length() < 1) {
            ToastUtil.showTextToast(mContext, getString(R.string.str_input_passwd_empty));
        } else if (str_pwd_again.length() < 1) {
            ToastUtil.showTextToast(mContext, getString(R.string.str_input_passwd_again_empty));
        } else if (!str_pwd_again.equals(str_pwd)) {
            ToastUtil.showTextToast(mContext, getString(R.string.str_two_input_passwd_no_difference));
        } else {
            b = true;
        }
        return b;

    }

    /**
     * 获取验证码
     *
     * @param mobile 手机号
     */
    public void getCode(String mobile) {
        // The number is passed to the callback so it can be stored as codeMobile only after the
        // server accepts the request.
        http.httpPostSendCode(mContext, new BaseHttpResponseListenerInterface() {

            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof SendCodeJson) {
                    SendCodeJson sendCodeJson = (SendCodeJson) obj;
                    // An error code of "0" means the request was accepted. Any other value shows
                    // the server's own message, and no code or countdown is started.
                    if (sendCodeJson.getErrorcode().equals("0")) {
                        serverCode = sendCodeJson.getData().getCode();
                        codeMobile = mobile;
                        // The button is disabled right away, so it cannot be pressed again during
                        // the first second before the first countdown tick.
                        btn_get_code.setEnabled(false);
                        refreshCode();
                    } else {
                        ToastUtil.showTextToast(mContext, sendCodeJson.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
                ToastUtil.showTextToast(mContext, getString(R.string.str_get_code_error));
            }
        }, mobile, SendCodeJson.class);

    }

    /**
     * 开始重新获取验证码的倒计时
     */
    public void refreshCode() {
        // Cancels any earlier runnable before posting a new one, so two chains never decrement
        // code_time together.
        if (myRunnable != null) {
            handler.removeCallbacks(myRunnable);
            myRunnable = null;
        }
        myRunnable = new MyRunnable();
        handler.postDelayed(myRunnable, 1000);
    }


    /**
     * Runs one countdown tick per second by re-posting itself to handler until code_time reaches
     * 1.
     */
    public class MyRunnable implements Runnable {

        @Override
        public void run() {
            // The message is queued and handled after the decrement on the same thread, so the
            // label shows the decremented value. Trace: 60 shows "59 s"; later, code_time 2 shows
            // "1 s" and becomes 1. On the next tick, message 1 restores the button, so it stays
            // disabled for about 60 seconds.
            if (code_time > 1) {
                handler.sendEmptyMessage(0);
                code_time--;
                handler.postDelayed(this, 1000);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    private MyRunnable myRunnable;
    /**
     * Message 0 shows the remaining seconds with the disabled colour; message 1 restores the
     * label, enables the button and resets the counter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    btn_get_code.setText(code_time + " s");
                    btn_get_code.setEnabled(false); //不可点击
                    btn_get_code.setTextColor(getResources().getColor(R.color.get_code_time_text_color)); //按钮字体颜色
                    break;
                case 1:
                    btn_get_code.setText(getString(R.string.str_get_code));
                    btn_get_code.setEnabled(true);//可点击
                    btn_get_code.setTextColor(getResources().getColor(R.color.white));
                    // Resetting here means the next successful send starts again from 60 seconds.
                    code_time = 60;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 注册
     */
    public void onClickRegister() {
        // The fields are read again at submit time; onClick has already checked that they are
        // valid.
        String str_mobile = edit_mobile.getText().toString().trim();
        String str_pwd = edit_pwd.getText().toString().trim();
        String str_code = edit_code.getText().toString().trim();

        http.httpPostRegister(mContext, new BaseHttpResponseListenerInterface() {

            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof CommonJson) {
                    CommonJson commonJson = (CommonJson) obj;
                    // On "0" the screen closes with the slide-out animation; otherwise the
                    // server's message is shown and the form stays open.
                    if (commonJson.getErrorcode().equals("0")) {
                        ToastUtil.showTextToast(mContext, getString(R.string.str_register_success));
                        finish();
                        overridePendingTransition(0, R.anim.base_slide_right_out);
                    } else {
                        ToastUtil.showTextToast(mContext, commonJson.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
                ToastUtil.showTextToast(mContext, getString(R.string.str_register_error));

            }
        }, str_mobile, str_pwd, str_code, tag, CommonJson.class);

    }


}

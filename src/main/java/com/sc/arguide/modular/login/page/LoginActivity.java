/*
 * Login screen: it validates a phone number and password, sends them through LoginPresenterImpl
 * and, on success, keeps the returned user both in GlobalVarUtil.USER_INFO and in the local
 * database, replacing the stored user. The isIntentMain flag is read from the intent in loadData
 * and defaults to true. It decides whether a successful login opens MainActivity or only closes
 * this screen, and it is passed on to RegisterActivity. Text watchers show each clear button only
 * while its field has text, and links open the forgot-password and register screens.
 */
package com.sc.arguide.modular.login.page;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.db.DbManager;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.UserInfoPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.login.impl.LoginModelImpl;
import com.sc.arguide.modular.login.impl.LoginPresenterImpl;
import com.sc.arguide.modular.main.page.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseMvpActivity<LoginPresenterImpl, LoginModelImpl>
        implements View.OnClickListener {

    /**
     * Labels the login request and is handed to setCancelHttpRequestTAG in cancelHttpRequest.
     */
    private final String TAG = LoginActivity.class.getSimpleName();

    private EditText edt_user_name;
    private EditText edt_password;
    private LinearLayout ll_forget_password;
    private RelativeLayout rl_login;
    private RelativeLayout rl_back;
    private RelativeLayout rl_clean_phone;
    private RelativeLayout rl_clean_password;
    private RelativeLayout rl_show_password;
    private LinearLayout ll_register;
    private ImageView iv_show_password;

    /**
     * Text captured in beforeTextChanged for each field; onTextChanged reads its length to show or
     * hide the matching clear button.
     */
    private CharSequence phoneSearchTmp;
    private CharSequence passwordSearchTmp;

    /**
     * Flipped on each eye click; true means the password was last switched to plain text.
     */
    private boolean isShowPassword = false;

    /**
     * 是否需要启动首页
     */
    private boolean isIntentMain = true;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_login;
    }

    @Override
    protected void initView() {
        edt_user_name = findViewById(R.id.edt_user_name);
        edt_password = findViewById(R.id.edt_password);
        ll_forget_password = findViewById(R.id.ll_forget_password);
        rl_login = findViewById(R.id.rl_login);
        rl_back = findViewById(R.id.rl_back);
        rl_clean_phone = findViewById(R.id.rl_clean_phone);
        rl_clean_password = findViewById(R.id.rl_clean_password);
        rl_show_password = findViewById(R.id.rl_show_password);
        ll_register = findViewById(R.id.ll_register);
        iv_show_password = findViewById(R.id.iv_show_password);
    }

    @Override
    protected void bindListener() {
        rl_login.setOnClickListener(this);
        ll_forget_password.setOnClickListener(this);
        ll_register.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        rl_clean_password.setOnClickListener(this);
        rl_clean_phone.setOnClickListener(this);
        rl_show_password.setOnClickListener(this);
        edt_user_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                phoneSearchTmp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows the clear button; empty text hides it with GONE so it takes
                // no space in the layout.
                if (phoneSearchTmp.length() > 0) {
                    rl_clean_phone.setVisibility(View.VISIBLE);
                } else {
                    rl_clean_phone.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edt_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                passwordSearchTmp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the phone field, applied to the password's clear button.
                if (passwordSearchTmp.length() > 0) {
                    rl_clean_password.setVisibility(View.VISIBLE);
                } else {
                    rl_clean_password.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void loadData() {
        // Defaults to true, so a launch with no extra opens MainActivity after a successful login.
        isIntentMain = getIntent().getBooleanExtra(GlobalVarUtil.INTENT_KEY_IS_NEED_INTENT_MAINACTIVITY, true);
    }

    @Override
    protected void sendDataMessage(Message msg) {
        switch (msg.what) {
            case LoginPresenterImpl.HANDLER_MESSAGE_LOGIN_SUCCESSED:
                // msg.obj is the user returned by the login request; the stored user is deleted
                // before inserting, so LaunchActivity, which reads the first stored row, finds
                // this one.
                GlobalVarUtil.USER_INFO = (UserInfoPo) msg.obj;
                DbManager.getInstance().deleteUserInfo();
                DbManager.getInstance().insert((UserInfoPo) msg.obj);
                // When isIntentMain is false the screen only closes and goes back to whatever
                // opened it.
                if (isIntentMain) {
                    startActivity(new Intent(mContext, MainActivity.class));
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_clean_password:
                // Clearing also hides the button directly instead of relying on the watcher.
                edt_password.setText("");
                rl_clean_password.setVisibility(View.GONE);
                break;
            case R.id.rl_clean_phone:
                edt_user_name.setText("");
                rl_clean_phone.setVisibility(View.GONE);
                break;
            case R.id.rl_login:
                // login runs only when loginCheck passes; loginCheck shows its own toast when it
                // fails.
                if (loginCheck()) {
                    login();
                }
                break;
            case R.id.ll_forget_password:
                // The forgot-password flow starts at ForgetPassword1Activity, and this screen is
                // not finished, so it stays underneath.
                Intent intent = new Intent(mContext, ForgetPassword1Activity.class);
                mContext.startActivity(intent);
                break;
            case R.id.ll_register:
                Intent intentRegister = new Intent(mContext, RegisterActivity.class);
                // The flag is forwarded so RegisterActivity gets the same choice; this screen then
                // finishes.
                intentRegister.putExtra(GlobalVarUtil.INTENT_KEY_IS_NEED_INTENT_MAINACTIVITY, isIntentMain);
                mContext.startActivity(intentRegister);
                finish();
                break;
            case R.id.rl_show_password:
                isShowPassword = !isShowPassword;
                if (isShowPassword) {
                    // Shown state: the open-eye icon, with HideReturnsTransformationMethod
                    // displaying the text as typed.
                    ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_password_shown
                            , iv_show_password);
                    edt_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Puts the cursor after the last character, e.g. at 6 for a 6-character entry,
                    // so typing continues at the end after the switch.
                    edt_password.setSelection(edt_password.getText().toString().length());
                } else {
                    ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_password_hidden
                            , iv_show_password);
                    edt_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edt_password.setSelection(edt_password.getText().toString().length());
                }
                break;
        }
    }

    @Override
    protected void cancelHttpRequest() {
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    /**
     * 登录前检测条件
     */
    private boolean loginCheck() {
        // Checks stop at the first failure, in this order: empty phone, phone rejected by
        // StringUtils.isMobilePhone, empty password. No password rule is applied here, unlike the
        // reset screen.
        if (StringUtils.isEmpty(edt_user_name.getText().toString().trim())) {
            ToastUtils.showToast("请输入手机号码...");
            return false;
        }
        if (!StringUtils.isMobilePhone(edt_user_name.getText().toString().trim())) {
            ToastUtils.showToast("请输入有效的手机号码...");
            return false;
        }
        if (StringUtils.isEmpty(edt_password.getText().toString().trim())) {
            ToastUtils.showToast("请输入密码...");
            return false;
        }
        return true;
    }

    /**
     * 登录
     */
    private void login() {
        Map<String, String> param = new HashMap<>();
        // Both values are trimmed, which matches what loginCheck validated; the result arrives in
        // sendDataMessage as HANDLER_MESSAGE_LOGIN_SUCCESSED.
        param.put("telephone", edt_user_name.getText().toString().trim());
        param.put("password", edt_password.getText().toString().trim());
        mPresenter.login("https://www.app-server.example/merchantguide-v1.0/api/user/ex/login", param, TAG);
    }
}

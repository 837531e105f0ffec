/*
 * Second step of a password reset: it takes a UserInfoPo passed in the intent, lets the user type
 * a new password twice, validates it and asks LoginPresenterImpl to reset it. loadData closes the
 * screen unless the intent carries a user whose id is at least 1, so forgetPassword can read
 * userInfoPo. A tap on save runs check and then forgetPassword, which sends the id and the trimmed
 * password labelled with TAG. The presenter's answer comes back through sendDataMessage, where
 * only the success code is handled, by showing a toast and closing. Two eye buttons each switch
 * one field between masked and plain text on their own.
 */
package com.sc.arguide.modular.login.page;

import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.UserInfoPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.login.impl.LoginModelImpl;
import com.sc.arguide.modular.login.impl.LoginPresenterImpl;

import java.util.HashMap;
import java.util.Map;

public class ForgetPassword2Activity extends BaseMvpActivity<LoginPresenterImpl,
        LoginModelImpl> implements View.OnClickListener {

    /**
     * The same value labels the forgetPassword request and is handed to setCancelHttpRequestTAG in
     * cancelHttpRequest.
     */
    private final String TAG = ForgetPassword2Activity.class.getSimpleName();

    private RelativeLayout rl_back;
    private TextView tv_title;
    private EditText edt_password;
    private EditText edt_confirm_password;
    private RelativeLayout rl_save;
    private ImageView iv_show_password;
    private RelativeLayout rl_show_password;
    private ImageView iv_show_confirm_password;
    private RelativeLayout rl_show_confirm_password;

    /**
     * Each click flips one of these flags before the icon and transformation are chosen; true
     * means the field was last switched to plain text.
     */
    private boolean isShowPassword = false;
    private boolean isShowConfirmPassword = false;

    /**
     * The user being reset, read from the intent in loadData; only its id goes into the request.
     */
    private UserInfoPo userInfoPo;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_forget_password_2;
    }

    @Override
    protected void initView() {
        rl_back = findViewById(R.id.rl_back);
        tv_title = findViewById(R.id.tv_title);
        edt_password = findViewById(R.id.edt_password);
        edt_confirm_password = findViewById(R.id.edt_confirm_password);
        rl_save = findViewById(R.id.rl_save);
        iv_show_password = findViewById(R.id.iv_show_password);
        rl_show_password = findViewById(R.id.rl_show_password);
        iv_show_confirm_password = findViewById(R.id.iv_show_confirm_password);
        rl_show_confirm_password = findViewById(R.id.rl_show_confirm_password);
    }

    @Override
    protected void bindListener() {
        rl_back.setOnClickListener(this);
        rl_save.setOnClickListener(this);
        rl_show_password.setOnClickListener(this);
        rl_show_confirm_password.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        userInfoPo = (UserInfoPo) getIntent().getSerializableExtra(GlobalVarUtil.INTENT_KEY_USER_INFO);
        // A missing user, or an id of 0 or less, ends the screen, because forgetPassword sends
        // that id as the only account key.
        if (null == userInfoPo || userInfoPo.getId() < 1) {
            finish();
        }
    }

    @Override
    protected void sendDataMessage(Message msg) {
        // Only the success code from LoginPresenterImpl is acted on; any other message is ignored
        // and the user stays on this screen.
        if (msg.what == LoginPresenterImpl.HANDLER_MESSAGE_FORGET_PASSWORD_SUCCESSED) {
            ToastUtils.showToast("重置密码成功,请前往登录...");
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_save:
                // The request is sent only when every check passes; check shows its own toast when
                // one fails.
                if (check())
                    forgetPassword();
                break;
            case R.id.rl_show_password:
                isShowPassword = !isShowPassword;
                if (isShowPassword) {
                    // Shown state: the icon switches to the open eye and
                    // HideReturnsTransformationMethod displays the text as typed.
                    ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_password_shown
                            , iv_show_password);
                    edt_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Puts the cursor after the last character, e.g. at 8 for an 8-character
                    // entry, so typing continues at the end after the switch.
                    edt_password.setSelection(edt_password.getText().toString().length());
                } else {
                    ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_password_hidden
                            , iv_show_password);
                    edt_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edt_password.setSelection(edt_password.getText().toString().length());
                }
                break;
            case R.id.rl_show_confirm_password:
                // The same toggle as above, with its own flag so the confirmation field can be
                // shown or masked independently.
                isShowConfirmPassword = !isShowConfirmPassword;
                if (isShowConfirmPassword) {
                    ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_password_shown
                            , iv_show_confirm_password);
                    edt_confirm_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edt_confirm_password.setSelection(edt_confirm_password.getText().toString().length());
                } else {
                    ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_password_hidden
                            , iv_show_confirm_password);
                    edt_confirm_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edt_confirm_password.setSelection(edt_confirm_password.getText().toString().length());
                }
                break;
        }
    }

    /**
     * 验证
     */
    private boolean check() {
        // Checks run in order and stop at the first failure with one toast: empty password, empty
        // confirmation, mismatch, then the StringUtils.passwordVerifiers rule; whitespace-only
        // input is trimmed to an empty string before the isEmpty test.
        if (StringUtils.isEmpty(edt_password.getText().toString().trim())) {
            ToastUtils.showToast("请输入密码...");
            return false;
        }
        if (StringUtils.isEmpty(edt_confirm_password.getText().toString().trim())) {
            ToastUtils.showToast("请再次确认密码...");
            return false;
        }
        // Compared after trimming, so "abc " and "abc" match; a mismatch stops before the password
        // rule is tried.
        if (!edt_confirm_password.getText().toString().trim().equals(edt_password.getText().toString().trim())) {
            ToastUtils.showToast("两次输入的密码不一致...");
            return false;
        }
        // The rule runs on the trimmed text, which is the same value forgetPassword sends.
        if (!StringUtils.passwordVerifiers(edt_password.getText().toString().trim())) {
            ToastUtils.showToast("密码不符合密码规则，请查看相关密码规则...");
            return false;
        }
        return true;
    }

    @Override
    protected void cancelHttpRequest() {
        // Gives the presenter the same TAG that forgetPassword attached to its request.
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    /**
     * 修改密码
     */
    private void forgetPassword() {
        Map<String, String> param = new HashMap<>();
        // The id is sent as a string in the form map, next to the trimmed new password that check
        // validated.
        param.put("id", String.valueOf(userInfoPo.getId()));
        param.put("newPwd", edt_password.getText().toString().trim());
        // The result comes back later in sendDataMessage as a LoginPresenterImpl message code.
        mPresenter.forgetPassword("https://www.app-server.example/merchantguide-v1.0/api/user/ex/forgetPwd", param
                , TAG);
    }
}

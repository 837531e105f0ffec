/*
 * Registration screen: it checks a phone number, verification code and password, then asks the
 * presenter to send a code or to register, and handles the presenter's register-success message.
 * It fills in the base activity's hooks (view setup, listeners, layout, data loading, message
 * delivery and request cancelling). All clicks go through onClick, which validates input before
 * calling getVerificationCode or register. Both requests are sent with TAG, the same value
 * cancelHttpRequest passes to the presenter. The register button is enabled only by checking the
 * user-clause checkbox, and the clause text links to two agreement pages.
 */
package com.sc.arguide.modular.login.page;

import android.content.Intent;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.db.DbManager;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.UserInfoPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.common.TimeCount;
import com.sc.arguide.modular.login.impl.LoginModelImpl;
import com.sc.arguide.modular.login.impl.LoginPresenterImpl;
import com.sc.arguide.modular.main.page.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseMvpActivity<LoginPresenterImpl, LoginModelImpl> implements View.OnClickListener {
    /**
     * Tags both HTTP requests and the cancel call, so cancelling matches exactly the requests this
     * screen sent.
     */
    private final String TAG = RegisterActivity.class.getSimpleName();
    private TextView tv_user_clause;
    private EditText edt_user_name;
    private EditText edt_verification_code;
    private EditText edt_password;
    private Button btn_get_verification_code;
    private ImageView iv_show_password;
    private CheckBox cb_user_clause;
    private RelativeLayout rl_show_password;
    private RelativeLayout rl_register;
    private RelativeLayout rl_back;

    /**
     * Mirrors the checkbox state; written only by the checkbox listener and not read elsewhere in
     * this class.
     */
    private boolean isCheckedUserClause = true;
    /**
     * Starts false, matching the hidden icon and masked password; each tap on the eye area flips
     * it.
     */
    private boolean isShowPassword = false;
    /**
     * Decides what happens after a successful register: true opens MainActivity, false just closes
     * this screen.
     */
    private boolean isIntentMain = true;

    @Override
    protected void initView() {
        btn_get_verification_code = findViewById(R.id.btn_get_verification_code);
        edt_user_name = findViewById(R.id.edt_user_name);
        edt_verification_code = findViewById(R.id.edt_verification_code);
        rl_show_password = findViewById(R.id.rl_show_password);
        edt_password = findViewById(R.id.edt_password);
        cb_user_clause = findViewById(R.id.cb_user_clause);
        tv_user_clause = findViewById(R.id.tv_user_clause);
        rl_register = findViewById(R.id.rl_register);
        iv_show_password = findViewById(R.id.iv_show_password);
        rl_back = findViewById(R.id.rl_back);

        // Must run after tv_user_clause is found above, because it sets that view's text.
        setTvAlreadyReadData();
    }

    @Override
    protected void bindListener() {
        btn_get_verification_code.setOnClickListener(this);
        rl_show_password.setOnClickListener(this);
        rl_register.setOnClickListener(this);
        rl_back.setOnClickListener(this);

        // Must come after setOnClickListener, because Android's setOnClickListener marks the view
        // clickable; this turns it off again so the button starts disabled and gray.
        rl_register.setClickable(false);
        rl_register.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_btn_gray_5dp, null));
        // The only place the register button is re-enabled: checked makes it clickable and blue,
        // unchecked makes it unclickable and gray.
        cb_user_clause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheckedUserClause = isChecked;
                if (isCheckedUserClause) {
                    rl_register.setClickable(true);
                    rl_register.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_btn_blue_5dp, null));
                } else {
                    rl_register.setClickable(false);
                    rl_register.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_btn_gray_5dp, null));
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_register;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verification_code:
                if (checkGetVerificationCode()) {
                    // The TimeCount (30000 ms total, 1000 ms step) is tied to the code button and
                    // is started before the request goes out, only when the phone number passes
                    // validation.
                    new TimeCount(mContext, 30000L, 1000L, btn_get_verification_code).start();
                    getVerificationCode();
                }
                break;
            case R.id.rl_register:
                // A failed check shows a toast for the first problem found and sends nothing.
                if (check()) {
                    register();
                }
                break;
            case R.id.rl_show_password:
                isShowPassword = !isShowPassword;
                if (isShowPassword) {
                    ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_password_shown,
                            iv_show_password);
                    edt_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Changing the transformation method moves the cursor, so it is put back after
                    // the last character, for example at 8 for an 8-character password.
                    edt_password.setSelection(edt_password.getText().toString().length());
                } else {
                    ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_password_hidden,
                            iv_show_password);
                    edt_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edt_password.setSelection(edt_password.getText().toString().length());
                }
                break;
            case R.id.rl_back:
                finish();
                break;
        }
    }

    @Override
    protected void loadData() {
        // Defaults to true when the caller did not set the extra, so a plain launch leads to
        // MainActivity after registering.
        isIntentMain = getIntent().getBooleanExtra(GlobalVarUtil.INTENT_KEY_IS_NEED_INTENT_MAINACTIVITY, true);
    }

    @Override
    protected void sendDataMessage(Message msg) {
        // Only the register-success message is handled; any other message is ignored here.
        if (msg.what == LoginPresenterImpl.HANDLER_MESSAGE_REGISTER_SUCCESSED) {
            UserInfoPo userInfoPo = (UserInfoPo) msg.obj;
            GlobalVarUtil.USER_INFO = userInfoPo;
            // Clears the stored user data before inserting the new user, so the database holds
            // this user's info.
            DbManager.getInstance().deleteUserInfo();
            DbManager.getInstance().insert(userInfoPo);
            if (isIntentMain) {
                // MainActivity is started without finishing this screen, which stays in the back
                // stack.
                startActivity(new Intent(mContext, MainActivity.class));
            } else {
                finish();
            }
        }
    }

    @Override
    protected void cancelHttpRequest() {
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    /**
     * Checks fields in a fixed order (empty phone, phone format, code, password) and stops at the
     * first failure. All values are trimmed, so a password of only spaces counts as empty.
     */
    private boolean check() {
        if (StringUtils.isEmpty(edt_user_name.getText().toString().trim())) {
            ToastUtils.showToast("请输入手机号码...");
            return false;
        } else if (!StringUtils.isMobilePhone(edt_user_name.getText().toString().trim())) {
            ToastUtils.showToast("请输入有效的手机号码...");
            return false;
        }
        if (StringUtils.isEmpty(edt_verification_code.getText().toString().trim())) {
            ToastUtils.showToast("请输入验证码...");
            return false;
        }
        if (StringUtils.isEmpty(edt_password.getText().toString().trim())) {
            ToastUtils.showToast("请输入密码...");
            return false;
        }
        return true;
    }

    /**
     * Checks only the phone number, since a code request needs nothing else; the code and password
     * fields may still be blank.
     */
    private boolean checkGetVerificationCode() {
        boolean isOk = false;
        if (StringUtils.isEmpty(edt_user_name.getText().toString().trim())) {
            ToastUtils.showToast("请输入手机号码...");
        } else if (!StringUtils.isMobilePhone(edt_user_name.getText().toString().trim())) {
            ToastUtils.showToast("请输入正确的手机号码...");
        } else {
            isOk = true;
        }
        return isOk;
    }

    private void getVerificationCode() {
        Map<String, String> params = new HashMap<>();
        // The trimmed phone number is sent, the same value that checkGetVerificationCode
        // validated.
        params.put("telephone", edt_user_name.getText().toString().trim());
        mPresenter.getVerificationCode("https://server.example/merchantguide-v1.0/api/code/ex/getCode", params, TAG);
    }

    private void register() {
        Map<String, String> params = new HashMap<>();
        params.put("telephone", edt_user_name.getText().toString().trim());
        params.put("code", edt_verification_code.getText().toString().trim());
        // The password is trimmed before sending, so leading and trailing spaces the user typed
        // are not part of it.
        params.put("password", edt_password.getText().toString().trim());
        mPresenter.register("https://server.example/merchantguide-v1.0/api/user/ex/register", params, TAG);
    }

    private void setTvAlreadyReadData() {
        // The span offsets below count characters in this exact text: 4 to 10 covers the first
        // bracketed title (characters 4 to 9) and 11 to 17 covers the second (characters 11 to
        // 16). Editing the text means redoing these numbers.
        SpannableString spannableString = new SpannableString("示例地图《用户协议》和《隐私条款》");
        ClickableSpan clickableUserClauseSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(mContext, AlreadyReadActivity.class);
                // Agreement type 1 opens the user agreement page; the second span passes 2.
                intent.putExtra(GlobalVarUtil.INTENT_KEY_AGREEMENT_TYPE, 1);
                mContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Colors the link and removes the default underline that ClickableSpan would draw.
                ds.setColor(ContextCompat.getColor(mContext, R.color.bg_button_blue_color));
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableUserClauseSpan, 4, 10, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickablePrivacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(mContext, AlreadyReadActivity.class);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_AGREEMENT_TYPE, 2);
                mContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(mContext, R.color.bg_button_blue_color));
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickablePrivacyPolicySpan, 11, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Sets the same blue again with ForegroundColorSpan over the two link ranges, on top of
        // updateDrawState.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.bg_button_blue_color)), 4, 10,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.bg_button_blue_color)), 11, 17,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_user_clause.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tv_user_clause.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped link from flashing a background color.
        tv_user_clause.setHighlightColor(getResources().getColor(R.color.transparent));
    }
}

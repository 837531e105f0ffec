/*
 * Handles the first step of a password reset. The user enters a phone number, requests a code,
 * then submits the phone number and code for checking. Clicks are validated locally before any
 * request is sent. Requests carry this class's simple name as their tag, and cancelHttpRequest
 * hands that same tag to setCancelHttpRequestTAG. When the presenter reports a passed check, the
 * reply's user data goes to ForgetPassword2Activity and this screen closes.
 */
package com.sc.arguide.modular.login.page;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.UserInfoPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.common.TimeCount;
import com.sc.arguide.modular.login.impl.LoginModelImpl;
import com.sc.arguide.modular.login.impl.LoginPresenterImpl;

import java.util.HashMap;
import java.util.Map;

public class ForgetPassword1Activity extends BaseMvpActivity<LoginPresenterImpl, LoginModelImpl> implements View.OnClickListener{

    /**
     * This string serves as both the request tag and the cancellation tag, so the two must stay
     * identical.
     */
    private final String TAG = ForgetPassword1Activity.class.getSimpleName();
    private RelativeLayout rl_back,rl_next;
    private TextView tv_title;
    private Button btn_get_verification_code;
    private EditText edt_user_name,edt_verification_code;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_forget_password_1;
    }

    @Override
    protected void initView() {
        rl_back = findViewById(R.id.rl_back);
        tv_title = findViewById(R.id.tv_title);
        btn_get_verification_code = findViewById(R.id.btn_get_verification_code);
        edt_user_name = findViewById(R.id.edt_user_name);
        edt_verification_code = findViewById(R.id.edt_verification_code);
        rl_next = findViewById(R.id.rl_next);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void bindListener() {
        rl_back.setOnClickListener(this);
        btn_get_verification_code.setOnClickListener(this);
        rl_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_get_verification_code:
                if(checkGetVerificationCode()){
                    // TimeCount is started on the button with 30000 and 1000 before the request is
                    // sent, so it runs even if the request later fails.
                    new TimeCount(mContext, 30000,1000,btn_get_verification_code).start();
                    getVerificationCode();
                }
                break;
            case R.id.rl_next:
                if(check()){
                    checkVerificationCode();
                }
                break;
        }
    }

    @Override
    protected void sendDataMessage(Message message) {
        switch (message.what){
            case LoginPresenterImpl.HANDLER_MESSAGE_CHECK_VERIFICATION_CODE_SUCCESSED:
                // The presenter puts the reply row, parsed as UserInfoPo, into obj, and this cast
                // depends on that.
                UserInfoPo userInfoPo = (UserInfoPo)message.obj;
                Intent intent = new Intent(mContext,ForgetPassword2Activity.class);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_USER_INFO,userInfoPo);
                mContext.startActivity(intent);
                // Finishing removes this screen, so pressing back from the next step does not
                // return here.
                finish();
                break;
            default:
                // Other presenter codes, such as 1005 or the user-info results, are ignored here.
                break;
        }
    }

    @Override
    protected void cancelHttpRequest() {
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    /**
     * Checks in order and stops at the first failure: a non-empty phone number, a valid number per
     * StringUtils.isMobilePhone, then a non-empty code. Input is trimmed, so spaces alone count as
     * empty.
     */
    private boolean check(){
        if(StringUtils.isEmpty(edt_user_name.getText().toString().trim())){
            ToastUtils.showToast("请输入手机号码...");
            return false;
        }
        if(!StringUtils.isMobilePhone(edt_user_name.getText().toString().trim())){
            ToastUtils.showToast("请输入有效的手机号码...");
            return false;
        }
        if(StringUtils.isEmpty(edt_verification_code.getText().toString().trim())){
            ToastUtils.showToast("请输入验证码...");
            return false;
        }
        return true;
    }

    /**
     * Applies the same phone checks as check but skips the code, with a slightly different toast
     * for an invalid number.
     */
    private boolean checkGetVerificationCode(){
        if(StringUtils.isEmpty(edt_user_name.getText().toString().trim())){
            ToastUtils.showToast("请输入手机号码...");
            return false;
        }
        if(!StringUtils.isMobilePhone(edt_user_name.getText().toString().trim())){
            ToastUtils.showToast("请输入正确的手机号码...");
            return false;
        }
        return true;
    }

    private void getVerificationCode(){
        Map<String,String> map = new HashMap<>();
        map.put("telephone",edt_user_name.getText().toString().trim());
        mPresenter.getVerificationCode("https://app.example/merchantguide-v1.0/api/code/ex/getCode",map,TAG);
    }

    private void checkVerificationCode(){
        Map<String,String> map = new HashMap<>();
        map.put("telephone",edt_user_name.getText().toString().trim());
        // Sends the trimmed phone number and code together; a passed check comes back as message
        // 1004, which is handled in sendDataMessage.
        map.put("code",edt_verification_code.getText().toString().trim());
        mPresenter.checkVerificationCode("https://app.example/merchantguide-v1.0/api/user/ex/check",map,TAG);
    }
}

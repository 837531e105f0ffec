/*
 * Lets a logged-in user bind a new phone number in two steps: request a verification code for the
 * typed number, then submit the number and the code together. loadData shows the current number,
 * or closes the screen when GlobalVarUtil.USER_INFO holds no user with an id of at least 1, so
 * later requests can read that id. Clicks run local checks before calling the presenter, whose
 * reply comes back through sendDataMessage. On success a returned user with a positive id replaces
 * the global one and is written to the local database on a background thread, and RESULT_OK is set
 * for the caller.
 */
package com.sc.arguide.modular.my.page;

import android.app.Activity;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.db.DbManager;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.UserInfoPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.common.TimeCount;
import com.sc.arguide.modular.my.impl.MyModelImpl;
import com.sc.arguide.modular.my.impl.MyPresenterImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class ChangePhoneActivity extends BaseMvpActivity<MyPresenterImpl, MyModelImpl> implements View.OnClickListener {

    /**
     * Passed with every request and to setCancelHttpRequestTAG, so pending requests of this screen
     * can be matched for cancelling.
     */
    private final String TAG = ChangePhoneActivity.class.getSimpleName();

    private TextView tv_current_phone;

    private RelativeLayout rl_back;
    private TextView tv_title;
    private EditText edt_phone;
    private EditText edt_verification_code;
    private Button btn_get_verification_code;
    private RelativeLayout rl_save;
    private RelativeLayout rl_clean_phone;

    private CharSequence phoneSearchTmp;


    @Override
    protected void initView() {
        rl_back = findViewById(R.id.rl_back);
        tv_title = findViewById(R.id.tv_title);
        tv_current_phone = findViewById(R.id.tv_current_phone);
        btn_get_verification_code = findViewById(R.id.btn_get_verification_code);
        edt_phone = findViewById(R.id.edt_phone);
        edt_verification_code = findViewById(R.id.edt_verification_code);
        rl_save = findViewById(R.id.rl_save);
        rl_clean_phone = findViewById(R.id.rl_clean_phone);
    }

    @Override
    protected void bindListener() {
        rl_back.setOnClickListener(this);
        rl_save.setOnClickListener(this);
        btn_get_verification_code.setOnClickListener(this);
        rl_clean_phone.setOnClickListener(this);

        edt_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                phoneSearchTmp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the phone field holds at least one character,
                // spaces included.
                if (s.length() > 0) {
                    rl_clean_phone.setVisibility(View.VISIBLE);
                } else {
                    rl_clean_phone.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void loadData() {
        // An id below 1 is treated like no user and the screen closes, since updatePhone sends
        // this id.
        if (GlobalVarUtil.USER_INFO != null && GlobalVarUtil.USER_INFO.getId() >= 1) {
            tv_current_phone.setText("当前绑定号码：" + GlobalVarUtil.USER_INFO.getTelephone());
        } else {
            finish();
        }
    }

    @Override
    protected void sendDataMessage(Message msg) {
        // Only success is handled here. The toast, RESULT_OK and finish happen even when the returned
        // user is missing or has no valid id.
        if (msg.what == MyPresenterImpl.HANDLER_MESSAGE_UPDATE_PHONE_SUCCESSED) {
            ToastUtils.showToast("绑定成功...");
            // The global user is replaced only when the reply carries a positive id; otherwise the
            // old user info stays.
            UserInfoPo po = (UserInfoPo) msg.obj;
            if (po != null && po.getId() > 0) {
                GlobalVarUtil.USER_INFO = po;
                updateLocalUserInfo();
            }
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void cancelHttpRequest() {
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_change_phone;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_get_verification_code:
                if (checkGetVerificationCode()) {
                    // The countdown gets 30000 ms in 1000 ms steps, so 30 ticks. It starts before
                    // the request, so it runs whatever the request's outcome.
                    new TimeCount(mContext, 30000L, 1000L, btn_get_verification_code).start();
                    getVerificationCode();
                }
                break;
            case R.id.rl_save:
                if (check()) {
                    updatePhone();
                }
                break;
            case R.id.rl_clean_phone:
                // setText("") already fires onTextChanged with length 0, which hides the button;
                // hiding it here gives the same result directly.
                edt_phone.setText("");
                rl_clean_phone.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with one toast: empty phone, phone refused
     * by StringUtils.isMobilePhone, then empty code. Values are trimmed first, so a field of only
     * spaces counts as empty.
     */
    private boolean check() {
        if (StringUtils.isEmpty(edt_phone.getText().toString().trim())) {
            ToastUtils.showToast("请输入手机号码...");
            return false;
        }
        if (!StringUtils.isMobilePhone(edt_phone.getText().toString().trim())) {
            ToastUtils.showToast("请输入有效的手机号码...");
            return false;
        }
        if (StringUtils.isEmpty(edt_verification_code.getText().toString().trim())) {
            ToastUtils.showToast("请输入验证码...");
            return false;
        }
        return true;
    }

    /**
     * Same phone checks as check() but without the code check, since the code is what this step
     * requests.
     */
    private boolean checkGetVerificationCode() {
        if (StringUtils.isEmpty(edt_phone.getText().toString().trim())) {
            ToastUtils.showToast("请输入手机号码...");
            return false;
        } else if (!StringUtils.isMobilePhone(edt_phone.getText().toString().trim())) {
            ToastUtils.showToast("请输入正确的手机号码...");
            return false;
        } else {
            return true;
        }
    }

    private void getVerificationCode() {
        // The trimmed number goes under the key telephone; sendDataMessage here handles no reply
        // to this request.
        Map<String, String> map = new HashMap<>();
        map.put("telephone", edt_phone.getText().toString().trim());
        mPresenter.getVerificationCode("https://app.example/merchantguide-v1.0/api/code/ex/getCode", map, TAG);
    }

    private void updatePhone() {
        Map<String, String> map = new HashMap<>();
        // Relies on loadData having confirmed that USER_INFO is non-null with an id of at least 1.
        map.put("id", String.valueOf(GlobalVarUtil.USER_INFO.getId()));
        map.put("telephone", edt_phone.getText().toString().trim());
        map.put("code", edt_verification_code.getText().toString().trim());
        mPresenter.updatePhone("https://app.example/merchantguide-v1.0/api/user/ex/updatePhone", map, TAG);
    }

    private void updateLocalUserInfo() {
        // Runs the database write off the calling thread. It reads GlobalVarUtil.USER_INFO when
        // the task runs, not the object taken from the message.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                DbManager.getInstance().update(GlobalVarUtil.USER_INFO);
                return null;
            }
        });
    }
}

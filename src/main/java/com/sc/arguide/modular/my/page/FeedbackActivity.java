/*
 * Collects free-text feedback and sends it, with the current user's id, to the presenter. A
 * save-success message shows a thank-you toast and closes the screen. Clicking save with empty or
 * whitespace-only text shows a prompt and sends nothing.
 */
package com.sc.arguide.modular.my.page;

import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.my.impl.MyModelImpl;
import com.sc.arguide.modular.my.impl.MyPresenterImpl;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseMvpActivity<MyPresenterImpl, MyModelImpl> implements View.OnClickListener {

    /**
     * Passed with the save request and to setCancelHttpRequestTAG, tying pending requests to this
     * screen.
     */
    private final String TAG = FeedbackActivity.class.getSimpleName();

    private RelativeLayout rl_back;
    private TextView tv_title;
    private EditText edt_feedback;
    private RelativeLayout rl_save;

    @Override
    protected void initView() {
        rl_back = findViewById(R.id.rl_back);
        tv_title = findViewById(R.id.tv_title);
        edt_feedback = findViewById(R.id.edt_feedback);
        rl_save = findViewById(R.id.rl_save);
    }

    @Override
    protected void bindListener() {
        rl_back.setOnClickListener(this);
        rl_save.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_feedback;
    }

    /**
     * Nothing to load: the screen starts with an empty field.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected void sendDataMessage(Message msg) {
        // Only a saved feedback closes the screen. Any other reply leaves it open with the typed text
        // kept.
        if (msg.what == MyPresenterImpl.HANDLER_MESSAGE_SAVE_FEEDBACK_SUCCESSED) {
            ToastUtils.showToast("反馈成功，感谢您的支持！");
            finish();
        }
    }

    @Override
    protected void cancelHttpRequest() {
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_save:
                // The text is trimmed before the check, so text of only spaces is refused; the
                // same trimmed text is what gets sent.
                if (!StringUtils.isEmpty(edt_feedback.getText().toString().trim())) {
                    saveFeedback();
                } else {
                    ToastUtils.showToast("请填写反馈内容...");
                }
                break;
            default:
                break;
        }
    }

    private void saveFeedback() {
        Map<String, String> map = new HashMap<>();
        // Needs GlobalVarUtil.USER_INFO to be set before saving; the id is sent as a string under
        // userId.
        map.put("userId", String.valueOf(GlobalVarUtil.USER_INFO.getId()));
        map.put("content", edt_feedback.getText().toString().trim());
        mPresenter.saveFeedback("https://app.example/merchantguide-v1.0/api/helpfeedback/ex/insert", map, TAG);
    }
}

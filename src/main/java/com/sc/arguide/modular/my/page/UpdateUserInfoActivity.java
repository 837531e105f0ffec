/*
 * Edits one field of the signed-in user's profile, with the field chosen by an integer type in the
 * launching intent; type 1 is the nickname, prefilled from GlobalVarUtil.USER_INFO. Save sends the
 * user id and the trimmed text through the presenter. On success, the UserInfoPo returned in the
 * message replaces USER_INFO and is saved to the local database in the background, and the screen
 * returns RESULT_OK so the caller can redraw.
 */
package com.sc.arguide.modular.my.page;

import android.os.Message;
import android.view.View;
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
import com.sc.arguide.modular.my.impl.MyModelImpl;
import com.sc.arguide.modular.my.impl.MyPresenterImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 更新用户信息
 */
public class UpdateUserInfoActivity extends BaseMvpActivity<MyPresenterImpl, MyModelImpl> implements View.OnClickListener {

    /**
     * Tag for both sending and cancelling this screen's requests.
     */
    private final String TAG = UpdateUserInfoActivity.class.getSimpleName();

    private RelativeLayout rl_back;
    private TextView tv_title;
    private EditText edt_content;
    private RelativeLayout rl_save;

    // 更新类型 1：更新用户昵称
    private int updateType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_update_user_info;
    }

    @Override
    protected void initView() {
        rl_back = findViewById(R.id.rl_back);
        tv_title = findViewById(R.id.tv_title);
        edt_content = findViewById(R.id.edt_content);
        rl_save = findViewById(R.id.rl_save);
    }

    @Override
    protected void bindListener() {
        rl_back.setOnClickListener(this);
        rl_save.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // A missing extra reads as 0, and any value below 1 closes the screen at once. A type
        // above 1 keeps the screen open but sets no title or text, and the request it sends
        // carries only the id.
        updateType = getIntent().getIntExtra(GlobalVarUtil.INTENT_KEY_UPDATE_USER_INFO_TYPE, 0);
        if (updateType < 1) {
            finish();
            return;
        }
        if (updateType == 1) {
            tv_title.setText("设置昵称");
            edt_content.setText(GlobalVarUtil.USER_INFO.getUsername());
            // Puts the cursor after the prefilled name.
            edt_content.setSelection(edt_content.getText().toString().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_save:
                // Blank or whitespace-only input is rejected before any request is sent.
                if (StringUtils.isEmpty(edt_content.getText().toString().trim())) {
                    ToastUtils.showToast("请输入相关内容...");
                } else {
                    updateUserInfo();
                }
                break;
        }
    }

    @Override
    protected void sendDataMessage(Message msg) {
        switch (msg.what) {
            case MyPresenterImpl.HANDLER_MESSAGE_UPDATE_USER_INFO_SUCCESSED:
                ToastUtils.showToast("修改成功...");
                UserInfoPo userInfoPo = (UserInfoPo) msg.obj;
                // Only a returned user with a positive id is accepted. Otherwise the toast still
                // shows, but nothing is stored and the screen stays open.
                if (userInfoPo != null && userInfoPo.getId() > 0) {
                    GlobalVarUtil.USER_INFO = userInfoPo;
                    updateLocalUserInfo();
                    // UserInfoActivity redraws from USER_INFO in onActivityResult when it gets
                    // RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void cancelHttpRequest() {
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo() {
        // The body always carries the user id, plus one field per type, so the server gets just
        // the value being edited.
        Map<String, String> dataParams = new HashMap<>();
        dataParams.put("id", String.valueOf(GlobalVarUtil.USER_INFO.getId()));
        if (updateType == 1) {
            dataParams.put("username", edt_content.getText().toString().trim());
        }
        mPresenter.updateUserInfo("https://api.example/merchantguide-v1.0/api/user/ex/update", dataParams, TAG);
    }

    /**
     * 更新本地用户数据
     */
    private void updateLocalUserInfo() {
        // Saves the replaced USER_INFO on a bolts background thread, without waiting for the
        // result.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                DbManager.getInstance().update(GlobalVarUtil.USER_INFO);
                return null;
            }
        });
    }

}

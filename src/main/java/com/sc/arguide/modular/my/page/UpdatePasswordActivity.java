/*
 * Lets the signed-in user change their password, using two masked fields, a show/hide toggle for
 * each and a save button. Saving runs check() on the trimmed inputs, then upeatePassword() sends
 * the user id with the old and new passwords to the presenter, tagged with TAG. When the
 * presenter's success message reaches sendDataMessage, the new password is written into the shared
 * GlobalVarUtil.USER_INFO and saved to the local database on a background thread, and the screen
 * closes. cancelHttpRequest hands the presenter the same TAG, so this screen's pending requests
 * can be cancelled together.
 */
package com.sc.arguide.modular.my.page;

import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.db.DbManager;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.my.impl.MyModelImpl;
import com.sc.arguide.modular.my.impl.MyPresenterImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 修改密码
 */
public class UpdatePasswordActivity extends BaseMvpActivity<MyPresenterImpl, MyModelImpl> implements View.OnClickListener {

    /**
     * Simple class name used as the request tag both when sending and when cancelling, so the two
     * uses must stay identical.
     */
    private final String TAG = UpdatePasswordActivity.class.getSimpleName();

    private RelativeLayout rl_back;
    private TextView tv_title;
    private EditText edt_old_password;
    private EditText edt_new_password;
    private RelativeLayout rl_save;
    private ImageView iv_show_old_password;
    private RelativeLayout rl_show_old_password;
    private ImageView iv_show_new_password;
    private RelativeLayout rl_show_new_password;

    /**
     * Both start false to match the masked fields. Each tap on the matching row flips its flag,
     * and the icon and transformation are then chosen from the new value.
     */
    private boolean isShowOldPassword = false;
    private boolean isShowNewPassword = false;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_update_password;
    }

    @Override
    protected void initView() {
        // bindListener sets listeners on these fields, so it can only run after this lookup.
        rl_back = findViewById(R.id.rl_back);
        tv_title = findViewById(R.id.tv_title);
        edt_old_password = findViewById(R.id.edt_old_password);
        edt_new_password = findViewById(R.id.edt_new_password);
        rl_save = findViewById(R.id.rl_save);
        iv_show_old_password = findViewById(R.id.iv_show_old_password);
        rl_show_old_password = findViewById(R.id.rl_show_old_password);
        iv_show_new_password = findViewById(R.id.iv_show_new_password);
        rl_show_new_password = findViewById(R.id.rl_show_new_password);
    }

    @Override
    protected void bindListener() {
        // One listener serves all four rows, and onClick dispatches on the view id.
        rl_back.setOnClickListener(this);
        rl_save.setOnClickListener(this);
        rl_show_old_password.setOnClickListener(this);
        rl_show_new_password.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_save:
                // No request is sent on failure, because check() has already shown the reason as a
                // toast.
                if (check()) {
                    upeatePassword();
                }
                break;
            case R.id.rl_show_old_password:
                // The flag is flipped before the branch, so the branch shows the state after the
                // tap: from false, the first tap reveals the text and a second tap masks it again.
                isShowOldPassword = !isShowOldPassword;
                if (isShowOldPassword) {
                    ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_password_shown, iv_show_old_password);
                    edt_old_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // The cursor is placed after the last character, so typing continues at the
                    // end after the switch.
                    edt_old_password.setSelection(edt_old_password.getText().toString().length());
                } else {
                    ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_password_hidden, iv_show_old_password);
                    edt_old_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edt_old_password.setSelection(edt_old_password.getText().toString().length());
                }
                break;
            case R.id.rl_show_new_password:
                // Same toggle as the old-password row, driven by its own flag.
                isShowNewPassword = !isShowNewPassword;
                if (isShowNewPassword) {
                    ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_password_shown, iv_show_new_password);
                    edt_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edt_new_password.setSelection(edt_new_password.getText().toString().length());
                } else {
                    ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_password_hidden, iv_show_new_password);
                    edt_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edt_new_password.setSelection(edt_new_password.getText().toString().length());
                }
                break;
        }
    }

    @Override
    protected void sendDataMessage(Message msg) {
        // Only the success message is handled, and any other message id does nothing here.
        switch (msg.what) {
            case MyPresenterImpl.HANDLER_MESSAGE_UPDATE_PASSWORD_SUCCESSED:
                ToastUtils.showToast("修改成功");
                // The new password is read again from the field, trimmed the same way as the value
                // sent, so the field must keep its text until this message arrives.
                GlobalVarUtil.USER_INFO.setPassword(edt_new_password.getText().toString().trim());
                updateLocalUserInfo();
                // updateLocalUserInfo only schedules the database write, so the screen closes
                // without waiting for it.
                finish();
                break;
        }
    }

    @Override
    protected void cancelHttpRequest() {
        // Gives the presenter the same TAG that upeatePassword sends with, which ties the cancel
        // to this screen's requests.
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    /**
     * 检验数据
     *
     * @return true：通过；false：不通过
     */
    private boolean check() {
        // Checks run in order and stop at the first failure, so only one toast appears: empty old
        // password, then empty new password, then the StringUtils.passwordVerifiers rule on the
        // new one. Because of trim, whitespace-only input counts as empty.
        boolean flag = true;
        if (StringUtils.isEmpty(edt_old_password.getText().toString().trim())) {
            ToastUtils.showToast("请输入旧密码...");
            flag = false;
        } else if (StringUtils.isEmpty(edt_new_password.getText().toString().trim())) {
            ToastUtils.showToast("请输入新密码...");
            flag = false;
        } else if (!StringUtils.passwordVerifiers(edt_new_password.getText().toString().trim())) {
            ToastUtils.showToast("新密码不符合密码规则，请查看相关密码规则...");
            flag = false;
        }
        return flag;
    }

    /**
     * 修改密码
     */
    private void upeatePassword() {
        // The body holds the user id from GlobalVarUtil.USER_INFO plus the trimmed old and new
        // passwords, which requires USER_INFO to be set when save is pressed.
        Map<String, String> dataParams = new HashMap<>();
        dataParams.put("id", String.valueOf(GlobalVarUtil.USER_INFO.getId()));
        dataParams.put("oldPwd", edt_old_password.getText().toString().trim());
        dataParams.put("newPwd", edt_new_password.getText().toString().trim());
        // The call returns before the result, which arrives later through sendDataMessage.
        mPresenter.updatePassword("https://api.example/merchantguide-v1.0/api/user/ex/updatePwd", dataParams, TAG);
    }

    /**
     * 更新本地用户数据
     */
    private void updateLocalUserInfo() {
        // The write runs on a bolts background thread. The returned task is not kept, so the
        // outcome of the write never reaches this screen.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                DbManager.getInstance().update(GlobalVarUtil.USER_INFO);
                return null;
            }
        });
    }

}

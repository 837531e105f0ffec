/*
 * About screen that shows the app's name and version text and closes on the back button. It fills
 * its views in initView and wires the back click in bindListener, which needs rl_back to have been
 * found already; sendDataMessage has nothing to handle.
 */
package com.sc.arguide.modular.my.page;

import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseActivity;
import com.sc.arguide.base.utils.APKVersionCodeUtils;

/**
 * 关于我们:应用名称与版本
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_back;
    private TextView tv_app_name;
    private TextView tv_version;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_about_us;
    }

    @Override
    protected void initView() {
        rl_back = findViewById(R.id.rl_back);
        tv_app_name = findViewById(R.id.tv_app_name);
        tv_version = findViewById(R.id.tv_version);

        tv_app_name.setText(APKVersionCodeUtils.getAppName(mContext));
        // The version name follows the word 版本, so a version name of 2.1.0 shows as 版本2.1.0.
        tv_version.setText("版本" + APKVersionCodeUtils.getVerName(mContext));
    }

    @Override
    protected void bindListener() {
        rl_back.setOnClickListener(this);
    }

    @Override
    protected void sendDataMessage(Message message) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // finish returns to the screen that opened this one.
                finish();
                break;
            default:
                break;
        }
    }
}

/*
 * Profile tab fragment. It sends taps on its rows to other screens, and each time it resumes it
 * fills the user name and avatar from the global `GlobalVarUtil.USER_INFO` record. The coupon,
 * feedback and user-info rows count as logged in only when that record is non-null and its id is
 * positive; otherwise they open `LoginActivity`. The base class supplies the layout id and calls
 * the setup hooks. `bindEvent` dereferences the views that `initView` finds, so it depends on
 * `initView` having run first.
 */
package com.sc.arguide.modular.my.page;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ruffian.library.widget.RImageView;
import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpFragment;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.login.page.LoginActivity;
import com.sc.arguide.modular.my.impl.MyModelImpl;
import com.sc.arguide.modular.my.impl.MyPresenterImpl;

public class MyFragment extends BaseMvpFragment<MyPresenterImpl, MyModelImpl> implements View.OnClickListener {
    /**
     * View references stay null until `initView` looks them up in the inflated layout.
     */
    private RelativeLayout rl_setting, rl_information,rl_user_info;
    private RImageView iv_user_cover;
    private TextView tv_user_name;
    /*我的优惠劵*/
    private LinearLayout ll_my_coupon,ll_feedback,ll_about_us;

    @Override
    protected int setViewLayout() {
        return R.layout.layout_fragment_my;
    }

    @Override
    protected void initView() {
        // Looks up every row and widget in the layout that `setViewLayout` names; `bindEvent` and
        // `onResume` need these to be non-null.
        rl_setting = view.findViewById(R.id.rl_setting);
        rl_information = view.findViewById(R.id.rl_information);
        iv_user_cover = view.findViewById(R.id.iv_user_cover);
        tv_user_name = view.findViewById(R.id.tv_user_name);
        ll_my_coupon = view.findViewById(R.id.ll_my_coupon);
        ll_feedback = view.findViewById(R.id.ll_feedback);
        ll_about_us = view.findViewById(R.id.ll_about_us);
        rl_user_info= view.findViewById(R.id.rl_user_info);
    }

    @Override
    protected void bindEvent() {
        // One listener, this fragment, serves all six rows, so `onClick` tells them apart by view
        // id.
        rl_information.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        ll_my_coupon.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        ll_about_us.setOnClickListener(this);
        rl_user_info.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Ids with no case here, such as `rl_information`, drop through the switch and nothing
        // happens.
        switch (view.getId())
        {
            case R.id.rl_setting:
                intent = new Intent(mContext, SettingActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.ll_my_coupon:
                // Login gate shared by three rows. For example, a null `USER_INFO` or one with id
                // 0 opens `LoginActivity`, while id 15 opens the requested screen.
                if (GlobalVarUtil.USER_INFO != null && GlobalVarUtil.USER_INFO.getId() > 0) {
                    intent = new Intent(mContext, MyCouponActivity.class);
                    mContext.startActivity(intent);
                } else {
                    intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.ll_feedback:
                if (GlobalVarUtil.USER_INFO != null && GlobalVarUtil.USER_INFO.getId() > 0) {
                    intent = new Intent(mContext, FeedbackActivity.class);
                    mContext.startActivity(intent);
                } else {
                    intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.ll_about_us:
                intent = new Intent(mContext, AboutUsActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.rl_user_info:
                if (GlobalVarUtil.USER_INFO != null && GlobalVarUtil.USER_INFO.getId() > 0) {
                    intent = new Intent(mContext, UserInfoActivity.class);
                    mContext.startActivity(intent);
                } else {
                    intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a name or avatar changed on the login or user-info screen
        // appears on return. When no user is logged in, the views are left as they were.
        if (GlobalVarUtil.USER_INFO != null&& GlobalVarUtil.USER_INFO.getId() > 0) {
            tv_user_name.setText(GlobalVarUtil.USER_INFO.getUsername());
            // An empty head-image string falls back to the default drawable instead of passing an
            // empty address to the image loader.
            if(!StringUtils.isEmpty(GlobalVarUtil.USER_INFO.getHeadImage())) {
                ImageUtil.getInstance().showImage(GlobalVarUtil.USER_INFO.getHeadImage(),iv_user_cover);
            }
            else {
                ImageUtil.getInstance().showImage("drawable://" + R.drawable.ic_photo_default,iv_user_cover);
            }
        }
    }

    @Override
    protected void sendDataMessage(Message message) {

    }
}

/*
 * Hosts the coupon list as four tabs, each a MyCouponFragment for one state index from 0 to 3,
 * which a CommonTabLayout switches inside fl_content. initView builds the fragment and tab lists,
 * and loadData hands both to the tab layout. Only the back button is handled here; each fragment
 * loads its own coupon data.
 */
package com.sc.arguide.modular.my.page;

import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.entity.TabEntity;
import com.sc.arguide.modular.my.impl.MyModelImpl;
import com.sc.arguide.modular.my.impl.MyPresenterImpl;

import java.util.ArrayList;

public class MyCouponActivity extends BaseMvpActivity<MyPresenterImpl, MyModelImpl> implements View.OnClickListener {

    /**
     * Public because each MyCouponFragment sends its list request under this tag, so the tag given
     * to setCancelHttpRequestTAG here is the same one the tab requests carry.
     */
    public static final String TAG = MyCouponActivity.class.getSimpleName();

    private RelativeLayout rl_back;
    private TextView tv_title;
    private CommonTabLayout table;
    private FrameLayout fl_content;

    //标题
    private String[] mTitles = {"全部", "未使用", "已使用", "已过期"};

    //未选中icon
    private int[] mIconUnselectIds = {
            R.drawable.icon_main_menu_activity_not_check,
            R.drawable.icon_main_menu_activity_not_check,
            R.drawable.icon_main_menu_activity_not_check,
            R.drawable.icon_main_menu_activity_not_check};

    //选中icon
    private int[] mIconSelectIds = {
            R.drawable.icon_main_menu_activity_checked,
            R.drawable.icon_main_menu_activity_checked,
            R.drawable.icon_main_menu_activity_checked,
            R.drawable.icon_main_menu_activity_checked};

    /**
     * Parallel lists: the tab at index i shows the fragment at index i.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private Fragment allCouponFragment;
    private Fragment notUsedCouponFragment;
    private Fragment alreadyUsedFragment;
    private Fragment expiredCouponFragment;


    @Override
    protected void initView() {
        rl_back = findViewById(R.id.rl_back);
        tv_title = findViewById(R.id.tv_title);
        table = findViewById(R.id.table);
        fl_content = findViewById(R.id.fl_content);

        createTabEntities();
    }

    @Override
    protected void bindListener() {
        rl_back.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Needs createTabEntities to have filled both lists, which happens in initView.
        table.setTabData(mTabEntities, this, R.id.fl_content, mFragments);
    }

    @Override
    protected void sendDataMessage(Message msg) {
    }

    @Override
    protected void cancelHttpRequest() {
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_my_coupon;
    }

    /**
     * 加载fragment
     */
    private void createTabEntities() {
        // The argument is the state index the fragment turns into request filters: 0 all, 1
        // unused, 2 used, 3 expired, in the same order as mTitles.
        allCouponFragment = MyCouponFragment.newInstance(0);
        notUsedCouponFragment = MyCouponFragment.newInstance(1);
        alreadyUsedFragment = MyCouponFragment.newInstance(2);
        expiredCouponFragment = MyCouponFragment.newInstance(3);
        mFragments.add(allCouponFragment);
        mFragments.add(notUsedCouponFragment);
        mFragments.add(alreadyUsedFragment);
        mFragments.add(expiredCouponFragment);
        // Loops up to mTitles.length and uses the same index in both icon arrays, so all three
        // arrays must stay the same length. Every tab here uses the same selected and unselected
        // icon.
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }
}

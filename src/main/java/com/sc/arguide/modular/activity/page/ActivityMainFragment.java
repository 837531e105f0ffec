/*
 * Hosts two list pages, MarketActivityFragment and CouponFragment, behind a tab layout, and sends
 * the search box's text to whichever page is selected. During initView, createTabEntities builds
 * the fragments and the tab entries in matching order. initData hands both lists to the tab
 * layout, which shows the fragments inside fl_content. The tab listener records the selected
 * index, and searchContent later uses it to pick the fragment that receives the search.
 */
package com.sc.arguide.modular.activity.page;

import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpFragment;
import com.sc.arguide.entity.TabEntity;
import com.sc.arguide.modular.activity.impl.ActivityModelImpl;
import com.sc.arguide.modular.activity.impl.ActivityPresenterImpl;

import java.util.ArrayList;

public class ActivityMainFragment extends BaseMvpFragment<ActivityPresenterImpl, ActivityModelImpl> {

    private CommonTabLayout table;
    private FrameLayout fl_content;
    private EditText edt_search;


    /**
     * Titles, unselected icons and selected icons are read by the same index in createTabEntities,
     * so all three arrays must stay as long as mFragments.
     */
    private String[] mTitles = new String[]{"商场活动", "优惠券"};
    private int[] mIconUnselectIds = new int[]{
            R.drawable.icon_main_menu_activity_not_check, R.drawable.icon_main_menu_activity_not_check};
    private int[] mIconSelectIds = new int[]{
            R.drawable.icon_main_menu_activity_checked, R.drawable.icon_main_menu_activity_checked};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Index into mFragments of the last selected tab; it starts at 0, so searches go to
     * MarketActivityFragment until another tab is chosen.
     */
    private int currentSelectTablePosition = 0;

    @Override
    protected int setViewLayout() {
        return R.layout.layout_fragment_activity_main;
    }

    @Override
    protected void initView() {
        table = view.findViewById(R.id.table);
        fl_content = view.findViewById(R.id.fl_content);
        edt_search = view.findViewById(R.id.edt_search);
        // The tab strip is hidden, yet it is still given the tab data in initData.
        table.setVisibility(View.GONE);
        createTabEntities();
    }

    @Override
    protected void bindEvent() {
        table.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Only the index is stored here; the tab layout itself switches the fragment shown
                // in fl_content.
                currentSelectTablePosition = position;
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; other editor actions return false
                // so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 关闭软键盘
                    ((InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // 搜索
                    String search = edt_search.getText().toString().trim();
                    // The trimmed text is passed even when empty; both fragments then store the
                    // blank key and reload from page 1, which drops an earlier filter.
                    searchContent(search);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        table.setTabData(mTabEntities, (AppCompatActivity) mActivity, R.id.fl_content, mFragments);
    }

    @Override
    protected void sendDataMessage(Message msg) {

    }

    private void createTabEntities() {
        // Index 0 is MarketActivityFragment and index 1 is CouponFragment, matching the order of
        // mTitles.
        mFragments.add(new MarketActivityFragment());
        mFragments.add(new CouponFragment());

        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
    }


    private void searchContent(String search) {
        // Checks the index against the fragment list, so an out-of-range position is ignored
        // instead of throwing.
        if (currentSelectTablePosition < 0 || mFragments == null || currentSelectTablePosition >= mFragments.size()) {
            return;
        }
        Fragment fragment = mFragments.get(currentSelectTablePosition);
        // The concrete type picks which search method to call; a fragment of any other type gets
        // nothing.
        if (fragment instanceof MarketActivityFragment) {
            ((MarketActivityFragment) fragment).search(search);
        } else if (fragment instanceof CouponFragment) {
            ((CouponFragment) fragment).search(search);
        }

    }
}

/*
 * Shows a parking screen for one market, with two tab fragments for finding a parked car and
 * finding a free space, a banner image, and floor tracking from indoor location region events.
 * loadData reads the market from the intent. It then builds the tabs and fragments, copies the
 * market's floors, maps each floor name to its index, starts location and region listening and
 * requests the banner. The banner result comes back as a Message in sendDataMessage. onPause
 * removes both listeners and onResume adds them back. When the device enters a floor-plan region,
 * its name is looked up in the floor map and the matching floor is passed to FindCarFragment.
 */
package com.sc.arguide.modular.guide.page;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.indooratlas.android.sdk.IALocation;
import com.indooratlas.android.sdk.IALocationListener;
import com.indooratlas.android.sdk.IALocationManager;
import com.indooratlas.android.sdk.IALocationRequest;
import com.indooratlas.android.sdk.IARegion;
import com.ruffian.library.widget.RImageView;
import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.bean.BannerPo;
import com.sc.arguide.bean.FloorPlanPo;
import com.sc.arguide.bean.MarketDetailPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.entity.TabEntity;
import com.sc.arguide.modular.guide.impl.GuideModelImpl;
import com.sc.arguide.modular.guide.impl.GuidePresenterImpl;
import com.sc.arguide.utils.IndoorAtlasLocationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParkingLotActivity extends BaseMvpActivity<GuidePresenterImpl, GuideModelImpl> implements View.OnClickListener, IALocationListener, IARegion.Listener {
    private RelativeLayout rl_back;
    private TextView tv_title;
    private CommonTabLayout table;
    /**
     * The title and both icon arrays must have the same length, since createTabEntities reads all
     * three with one index.
     */
    private String[] mTitles = {"一键找车", "一键找车位"};
    private int[] mIconUnselectIds = {
            R.drawable.icon_main_menu_activity_not_check, R.drawable.icon_main_menu_activity_not_check};
    private int[] mIconSelectIds = {
            R.drawable.icon_main_menu_activity_checked, R.drawable.icon_main_menu_activity_checked};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private FrameLayout fl_content;
    /**
     * Fragment order matches tab order, and onTabSelect expects FindCarFragment at index 0.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private FindCarFragment findCarFragment;
    private FindParkingLotFragment findParkingLotFragment;
    /**
     * Stays true until the first onResume, so that call skips registering and leaves the first
     * registration to loadData.
     */
    private boolean isOncreate = true;
    private KeyboardView keyboard_view;
    private MarketDetailPo marketInfo;
    private RImageView iv_banner;
    private List<FloorPlanPo> floorPlans = new ArrayList<>();
    private IALocationManager mLocationManager;
    /**
     * Maps each floor name to its index in floorPlans and is rebuilt by createFloorPlan; it is
     * null until loadData runs.
     */
    private Map<String, Integer> floorPickerData;

    public static final String TAG = ParkingLotActivity.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_parking_lot;
    }

    @Override
    protected void initView() {
        // The same manager instance is used for every register and unregister call below.
        mLocationManager = IndoorAtlasLocationUtils.getInstance();
        rl_back = findViewById(R.id.rl_back);
        tv_title = findViewById(R.id.tv_title);
        table = findViewById(R.id.table);
        fl_content = findViewById(R.id.fl_content);
        keyboard_view = findViewById(R.id.keyboard_view);
        iv_banner = findViewById(R.id.iv_banner);
        iv_banner.setVisibility(View.GONE);
        table.setVisibility(View.GONE);
    }

    @Override
    protected void bindListener() {
        rl_back.setOnClickListener(this);
        table.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Position 1 is the second tab, and switching to it hides the system soft keyboard
                // from whichever view has focus.
                if (position == 1) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focus = getCurrentFocus();
                    if (focus != null) {
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // On every tab change, the FindCarFragment keyboard is also hidden, with the
                // fragment found at index 0.
                if (mFragments != null && mFragments.size() > 0) {
                    Fragment fragment = mFragments.get(0);
                    if (fragment instanceof FindCarFragment) {
                        ((FindCarFragment) fragment).hideKeyboard();
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    @Override
    protected void loadData() {
        marketInfo = (MarketDetailPo) getIntent().getSerializableExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL);
        // A missing market or a negative id closes the screen before any tab, fragment or listener
        // is set up.
        if (marketInfo == null || marketInfo.getId() < 0) {
            finish();
            return;
        }
        tv_title.setText(marketInfo.getName());
        createTabEntities();
        // This must follow createTabEntities because it reads the filled lists and places the
        // fragments into fl_content.
        table.setTabData(mTabEntities, this, R.id.fl_content, mFragments);
        // If the market has no floors, floorPlans keeps its current contents, which start empty,
        // and the map built next is then empty.
        if (marketInfo.getFloorList() != null && marketInfo.getFloorList().size() > 0) {
            if (floorPlans == null)
                floorPlans = new ArrayList<>();
            else
                floorPlans.clear();
            floorPlans.addAll(marketInfo.getFloorList());
        }
        // Built after the copy so that the stored indices line up with floorPlans.
        createFloorPlan();
        // This is the first registration, and the first onResume skips it because isOncreate is
        // still true.
        mLocationManager.requestLocationUpdates(IALocationRequest.create(), this);
        mLocationManager.registerRegionListener(this);
        getBanner();
    }

    @Override
    protected void sendDataMessage(Message message) {
        switch (message.what) {
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_BANNER_SUCCESSED:
                iv_banner.setVisibility(View.VISIBLE);
                List<BannerPo> bannerPoList = (List<BannerPo>) message.obj;
                // A null or empty banner list falls back to the bundled default image, the same
                // image used when the request fails.
                if (bannerPoList != null && bannerPoList.size() > 0) {
                    ImageUtil.getInstance().showImage(bannerPoList.get(0).getUrl(), iv_banner);
                } else {
                    ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_default_parking_banner, iv_banner);
                }
                break;
            case GuidePresenterImpl.HANDLER_MESSAE_GET_BANNER_FAILLED:
                iv_banner.setVisibility(View.VISIBLE);
                ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_default_parking_banner, iv_banner);
                break;
        }
    }

    @Override
    protected void cancelHttpRequest() {
        // Hands the presenter the same tag that getBanner sends, so that request can be cancelled
        // by tag.
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    @Override
    protected void onResume() {
        if (isOncreate) {
            isOncreate = false;
        } else {
            // Re-registers what onPause removed whenever the screen comes back.
            mLocationManager.requestLocationUpdates(IALocationRequest.create(), this);
            mLocationManager.registerRegionListener(this);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Listening stops while the screen is paused and resumes in onResume.
        mLocationManager.removeLocationUpdates(this);
        mLocationManager.unregisterRegionListener(this);
        super.onPause();
    }

    @Override
    public void onLocationChanged(IALocation iaLocation) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onEnterRegion(IARegion iaRegion) {
        // Only floor-plan regions matter, and their names are the keys of floorPickerData.
        if (iaRegion.getType() == IARegion.TYPE_FLOOR_PLAN) {
            floorChange(iaRegion.getName());
        }
    }

    @Override
    public void onExitRegion(IARegion iaRegion) {

    }

    /**
     * For example, floors B1 and B2 map to 0 and 1, so entering a region named B2 gives index 1,
     * and the name of floorPlans.get(1) is passed to setCurrentFloor; a name not in the map does
     * nothing.
     */
    private void floorChange(String floorName) {
        if (floorPickerData != null) {
            Integer floor = floorPickerData.get(floorName);
            if (floor != null) {
                int location = floor;
                // Keeps the index inside floorPlans before it is read.
                if (location < floorPlans.size()) {
                    if (findCarFragment != null)
                        findCarFragment.setCurrentFloor(floorPlans.get(location).getFloorName());
                }
            }
        }
    }

    private void createTabEntities() {
        // Both fragments get the market id, and only FindCarFragment also receives the full market
        // detail.
        findCarFragment = FindCarFragment.newInstance(marketInfo.getId(), marketInfo);
        findParkingLotFragment = FindParkingLotFragment.newInstance(marketInfo.getId());
        mFragments.add(findCarFragment);
        mFragments.add(findParkingLotFragment);
        for (int i = 0; i < mTitles.length; i++) {
            // Each tab takes its title, selected icon and unselected icon from the same index.
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
    }

    private void createFloorPlan() {
        // If two floors share a name, the later index overwrites the earlier one, so the last such
        // floor wins.
        floorPickerData = new HashMap<>();
        for (int i = 0; i < floorPlans.size(); i++) {
            floorPickerData.put(floorPlans.get(i).getFloorName(), i);
        }
    }

    private void getBanner() {
        Map<String, String> reqParams = new HashMap<>();
        // The remark parameter selects the parking banner, and the reply arrives through
        // sendDataMessage.
        reqParams.put("remark", "parkingBanner");
        mPresenter.getBanner("https://api.example/merchantguide-v1.0/api/file/getBanner", reqParams, TAG);
    }
}

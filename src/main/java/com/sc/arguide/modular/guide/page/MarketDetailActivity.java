/*
 * Shows the detail screen of one market, whose id comes from the launching intent, and lets the
 * user search it, browse its activities and open map, parking, outdoor-navigation and route-plan
 * screens. loadData requests the detail and banner. When the detail arrives, sendDataMessage
 * starts the activity, merchant-type and hot-destination requests, builds the floor index, then
 * starts location. Each network reply comes back to sendDataMessage keyed by message.what. Two
 * location sources share the screen: a single AMap fix decides whether to show the outdoor guide
 * prompt. Repeated IndoorAtlas fixes are throttled to one per second, converted to WGS84 and Web
 * Mercator with a floor-based height, and uploaded when close to the market.
 */
package com.sc.arguide.modular.guide.page;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.esri.arcgisruntime.geometry.Point;
import com.indooratlas.android.sdk.IALocation;
import com.indooratlas.android.sdk.IALocationListener;
import com.indooratlas.android.sdk.IALocationManager;
import com.indooratlas.android.sdk.IALocationRequest;
import com.indooratlas.android.sdk.IARegion;
import com.ruffian.library.widget.RImageView;
import com.sc.arguide.MyApplication;
import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.utils.DateUtils;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.ActivityPo;
import com.sc.arguide.bean.BannerPo;
import com.sc.arguide.bean.FloorPlanPo;
import com.sc.arguide.bean.GuideEndPointPo;
import com.sc.arguide.bean.GuideSearchResultPo;
import com.sc.arguide.bean.MarketDetailPo;
import com.sc.arguide.bean.MerchantTypePo;
import com.sc.arguide.common.FragmentViewPageAdapter;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.guide.adapter.HotActivityAdapter;
import com.sc.arguide.modular.guide.adapter.HotDestinationAdapter;
import com.sc.arguide.modular.guide.impl.GuideModelImpl;
import com.sc.arguide.modular.guide.impl.GuidePresenterImpl;
import com.sc.arguide.utils.CoordinateUtil;
import com.sc.arguide.utils.GPSUtil;
import com.sc.arguide.utils.IndoorAtlasLocationUtils;
import com.sc.arguide.utils.ListUtils;
import com.sc.arguide.utils.LocationUtils;
import com.sc.arguide.utils.PermissionUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

/**
 * 描    述：商圈详情界面
 */
public class MarketDetailActivity extends BaseMvpActivity<GuidePresenterImpl, GuideModelImpl> implements View.OnClickListener, AMapLocationListener, IALocationListener, IARegion.Listener {
    /**
     * Passed with every presenter request and to setCancelHttpRequestTAG, so all of this screen's
     * requests can be cancelled together.
     */
    private final String TAG = MarketDetailActivity.class.getSimpleName();//网络请求tag
    /**
     * Request code for the search screen; onActivityResult acts only on results carrying this
     * code.
     */
    private final int GUIDE_SEARCH_CODE = 3;//搜索返回码
    /**
     * Posted by the AMap callback so the distance check runs in sendDataMessage, next to the
     * presenter's message codes.
     */
    private final int HANDLER_MESSAGE_CALCULATE_THE_DISTANCE = 0;//计算距离

    private View headerView;// ListView的头部试图

    private ListView lv_content;//ListView控件
    private SmartRefreshLayout refreshLayout;//下拉刷新和上拉加载更多控件
    private HotActivityAdapter mAdapter;
    private RImageView iv_banner;//只有一张图片的时候显示
    private RelativeLayout rl_gudie_back, rl_not_content,
            rl_find_car, rl_parking;//rl_parking~停车场停车图标，
    private LinearLayout ll_merchant_typ, ll_hot_destination;//商户类别部分，热门目的地部分
    private TextView tv_serach;
    private ViewPager vp_type;//商户类别viewpage控件
    private CircleIndicator indicator;//商户类别viewpage指示器
    private RelativeLayout rl_outdoors_guide/*离开室内获取经纬度打半径提示框*/,
            rl_go_to_here, rl_close, rl_go_to_map;/*rl_outdoors_guide-室内室外指引对话框
                        ，rl_go_to_here-室外，去这里按钮，
                        rl_close-室外关闭按钮，rl_go_to_map-进入地图*/
    private LinearLayout ll_background;//活动数据为空时候，显示的背景图片


    /*热数据*/
    private List<ActivityPo> mList = new ArrayList<>();//数据集合
    /**
     * One-based page index; load-more increments it before requesting, and a failed load-more
     * decrements it again so the same page is retried.
     */
    private int page = 1;//页码
    /**
     * Null until the detail request succeeds; it is passed as an extra to every screen this one
     * opens.
     */
    private MarketDetailPo marketDetailPo;
    /**
     * Starts as the intent extra and is replaced by the id in the returned detail.
     */
    private int marketId;//商圈id

    private GridView gv_hot_destination;//热门目的地GridView控件
    private HotDestinationAdapter hotDestinationAdapter;//热门目的地适配器

    private IALocationManager mLocationManager;//IndoorAtlas位置监听
    private AMapLocationClient mLocationClient = null;//定位
    private AMapLocationClientOption mLocationOption = null;//定位

    /**
     * True only until the first onResume; location updates for the first visit are started by
     * checkLocationPermission after the detail loads.
     */
    private boolean isOncreate = true;
    /**
     * Maps a floor name to its index in floorPlans, so an IndoorAtlas floor-plan region name can
     * be turned into a floor index.
     */
    private Map<String, Integer> floorPickerData;//楼层选择
    private List<FloorPlanPo> floorPlans = new ArrayList<>();//集合楼层

    /**
     * Index into floorPlans, not a floor number; onLocationChanged multiplies it by 5 to get the
     * height of an uploaded point.
     */
    private int currentPeopleFloor = 0;//当前人所在的楼层(默认值：0)1F

    /**
     * Time in milliseconds of the last accepted IndoorAtlas fix; starting at 0 lets the first fix
     * through.
     */
    private long time = 0;//记录调用接口时间

    @Override
    protected void initView() {
        // The IndoorAtlas manager comes from a shared utility, and this screen only registers and
        // removes its own listeners on it.
        mLocationManager = IndoorAtlasLocationUtils.getInstance();//初始化
        rl_go_to_map = findViewById(R.id.rl_go_to_map);
        rl_gudie_back = findViewById(R.id.rl_gudie_back);
        tv_serach = findViewById(R.id.tv_serach);
        lv_content = findViewById(R.id.lv_content);
        refreshLayout = findViewById(R.id.refreshLayout);
        rl_outdoors_guide = findViewById(R.id.rl_outdoors_guide);
        rl_go_to_here = findViewById(R.id.rl_go_to_here);
        rl_close = findViewById(R.id.rl_close);
        ll_background = findViewById(R.id.ll_background);
        // The header must be inflated before addHeaderView and before bindListener, which sets a
        // listener on the header's grid.
        createHeadView();
        // The header is added before setAdapter, so it scrolls as the first row of the activity
        // list.
        lv_content.addHeaderView(headerView);
        mAdapter = new HotActivityAdapter(mContext);
        lv_content.setAdapter(mAdapter);
    }

    @Override
    protected void bindListener() {
        rl_go_to_map.setOnClickListener(this);
        rl_gudie_back.setOnClickListener(this);
        tv_serach.setOnClickListener(this);
        rl_go_to_here.setOnClickListener(this);
        rl_close.setOnClickListener(this);
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Incremented before the request; the failure branch of sendDataMessage undoes
                // this.
                page++;
                getActivityList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh restarts at page 1, and the success branch clears the list only when
                // page is 1.
                page = 1;
                getActivityList();
            }
        });

        gv_hot_destination.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter exists only after a non-empty hot-destination list has arrived.
                if (hotDestinationAdapter != null) {
                    MerchantTypePo merchantTypePo = (MerchantTypePo) hotDestinationAdapter.getItem(position);
                    Intent intent = new Intent(mContext, MapViewActivity.class);
                    intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
                    // The flag and the selected type tell the map screen that it was opened from a
                    // hot-destination item.
                    intent.putExtra(GlobalVarUtil.INTENT_KEY_IS_FROM_HOT_DESTINATION, true);
                    intent.putExtra(GlobalVarUtil.INTENT_KEY_MERCHANT_TYPE, merchantTypePo);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_gudie_back:
                finish();
                break;
            case R.id.tv_serach:
                intent = new Intent(mContext, GuideSearchActivity.class);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID, marketId);
                // Started for a result, so a chosen search hit returns to onActivityResult and
                // opens route planning.
                startActivityForResult(intent, GUIDE_SEARCH_CODE);
                break;
            // This view sits in the list header and gets its click listener in createHeadView, yet
            // it still ends up here.
            case R.id.rl_find_car:
                intent = new Intent(mContext, ParkingLotActivity.class);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
                startActivity(intent);
                break;
            case R.id.rl_close:
                rl_outdoors_guide.setVisibility(View.GONE);
                break;
            case R.id.rl_go_to_here:
                intent = new Intent(mContext, OutdoorNavigationActivity.class);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
                mContext.startActivity(intent);
                break;
            case R.id.rl_go_to_map:
                intent = new Intent(mContext, MapViewActivity.class);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData() {
        // -1 is the default when the extra is absent; any negative id closes the screen before any
        // request is made.
        marketId = getIntent().getIntExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID, -1);
        if (marketId < 0) {
            finish();
            return;
        }
        // Called before the detail request, and so before any location source is started on this
        // screen.
        MyApplication.getInstance().cleanLocation();
        getMarketDetail();
        // The banner request does not depend on the detail, so it runs alongside it.
        getBanner();
    }

    @Override
    protected void sendDataMessage(Message message) {
        List<MerchantTypePo> list;
        switch (message.what) {
            case HANDLER_MESSAGE_CALCULATE_THE_DISTANCE:
                // Runs only after an AMap fix has stored "longitude,latitude" and only when the
                // market has its own coordinate string.
                if (!StringUtils.isEmpty(GlobalVarUtil.CURRENT_LAT_LNG)) {
                    if (!StringUtils.isEmpty(marketDetailPo.getLal())) {
                        int distance = LocationUtils.getDistance(GlobalVarUtil.CURRENT_LAT_LNG, marketDetailPo.getLal());
                        // A distance above 200, as returned by LocationUtils.getDistance, shows
                        // the outdoor guide prompt; 200 or less hides it.
                        if (distance > 200) {
                            rl_outdoors_guide.setVisibility(View.VISIBLE);
                        } else {
                            rl_outdoors_guide.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_MARKET_DETAIL_SUCCESSED://商圈详情
                marketDetailPo = (MarketDetailPo) message.obj;
                // A null detail or a negative id skips every follow-up request and leaves location
                // off.
                if (marketDetailPo != null && marketDetailPo.getId() >= 0) {
                    //商圈id
                    marketId = marketDetailPo.getId();
                    //获取热门活动数据,来自网络
                    getActivityList();
                    //分页商户类型
                    getMerchantTypeList();
                    //获取热门目的地
                    getHotDestinationList();
                    //获取停车场数据
                    //根据 isParking 判断是否有停车场数据，有则显示，否则，则不显示
                    List<FloorPlanPo> data = marketDetailPo.getFloorList();
                    // Set to true if any floor has isParking equal to 1; a null floor list hides
                    // the parking icon.
                    boolean isParking = false;
                    for (int i = 0; data != null && i < data.size(); i++) {
                        if (data.get(i).getIsParking() == 1) {
                            isParking = true;
                        }
                    }
                    if (isParking) {
                        rl_parking.setVisibility(View.VISIBLE);
                    } else {
                        rl_parking.setVisibility(View.GONE);
                    }
                    // An empty or null floor list leaves floorPlans as it was, so createFloorPlan
                    // rebuilds the index from the earlier list.
                    if (marketDetailPo.getFloorList() != null && marketDetailPo.getFloorList().size() > 0) {
                        if (floorPlans == null) {
                            floorPlans = new ArrayList<>();
                        } else {
                            floorPlans.clear();
                        }
                        floorPlans.addAll(marketDetailPo.getFloorList());
                    }
                    //初始化楼层
                    createFloorPlan();
                    //开启定位
                    mLocationManager.registerRegionListener(this);
                    // Region listening is registered first, so floor changes are tracked as soon
                    // as checkLocationPermission starts updates.
                    checkLocationPermission();
                }
                break;
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_ACTIVITY_LIST_SUCCESSED://热门活动
                // Page 1 ends the refresh animation and clears the old rows; any later page only
                // ends the load-more animation.
                if (page == 1) {
                    refreshLayout.finishRefresh();
                    if (mList != null) {
                        mList.clear();
                    } else {
                        mList = new ArrayList<>();
                    }
                } else {
                    refreshLayout.finishLoadMore();
                }

                List<ActivityPo> activityList = (List<ActivityPo>) message.obj;
                if (activityList != null && activityList.size() > 0) {
                    mList.addAll(activityList);
                } else {
                    // An empty first page shows nothing here; the empty view below covers that
                    // case.
                    if (page != 1) {
                        ToastUtils.showToast("\u6682\u65e0\u66f4\u591a\u6570\u636e...");
                    }
                }
                // The adapter is refreshed only while the list has rows; otherwise only the empty
                // view is shown.
                if (mList != null && mList.size() > 0) {
                    rl_not_content.setVisibility(View.GONE);
                    mAdapter.notifyData(mList);
                } else {
                    //空数据
                    rl_not_content.setVisibility(View.VISIBLE);
                }
                break;
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_ACTIVITY_LIST_FAILLED://热门活动获取失败
                // A failed load-more rolls the page back; a failed first page shows the empty
                // view.
                if (page > 1) {
                    refreshLayout.finishLoadMore();
                    page--;
                } else {
                    rl_not_content.setVisibility(View.VISIBLE);
                    refreshLayout.finishRefresh();
                }
                break;
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_MERCHANT_TYPE_LIST_SUCCESSED://商户类型
                list = (List<MerchantTypePo>) message.obj;
                // A null or empty list hides the whole merchant-type section.
                createTypeViewPageData(list);
                break;
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_HOT_DESTINATION_LIST_SUCCESSED:
                //热门目的地
                List<MerchantTypePo> hotDestinationList = (List<MerchantTypePo>) message.obj;
                setHotDestinationData(hotDestinationList);
                break;
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_BANNER_SUCCESSED://Banner数据
                //banner 1~N
                iv_banner.setVisibility(View.VISIBLE);
                List<BannerPo> bannerPos = (List<BannerPo>) message.obj;
                if (bannerPos != null && bannerPos.size() > 0) {
                    ImageUtil.getInstance().showImage(bannerPos.get(0).getUrl(), iv_banner);
                } else {
                    ImageUtil.getInstance().showImage("drawable://" + R.drawable.iv_default_banner, iv_banner);
                }
                break;
            case GuidePresenterImpl.HANDLER_MESSAE_GET_BANNER_FAILLED://Banner获取失败
                iv_banner.setVisibility(View.VISIBLE);
                ImageUtil.getInstance().showImage("drawable://" + R.drawable.iv_default_banner, iv_banner);
                break;
            default:
                break;
        }
    }

    @Override
    protected void cancelHttpRequest() {
        if (mLocationClient != null) {
            // The AMap client exists only once checkLocationPermission has run, that is after a
            // successful detail reply.
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        // The presenter cancels the requests that were tagged with TAG.
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_market_detail;
    }

    @Override
    protected void onResume() {
        // The first resume comes before the detail loads, so updates are not started yet; later
        // resumes re-add what onPause removed.
        if (isOncreate) {
            isOncreate = false;
        } else {
            mLocationManager.requestLocationUpdates(IALocationRequest.create(), this);
            mLocationManager.registerRegionListener(this);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // IndoorAtlas updates and region events stop while the screen is paused, which also stops
        // the trajectory upload.
        mLocationManager.removeLocationUpdates(this);
        mLocationManager.unregisterRegionListener(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling search or returning no data does nothing.
        if (requestCode == GUIDE_SEARCH_CODE && data != null && resultCode == Activity.RESULT_OK) {
            GuideSearchResultPo guideSearchResultPo = (GuideSearchResultPo) data.getSerializableExtra(GlobalVarUtil.INTENT_KEY_GUIDE_SEARCH);
            // The search result's axis values are copied into an end point for the route plan
            // screen, along with the current market detail.
            if (guideSearchResultPo != null && guideSearchResultPo.getId() >= 0) {
                GuideEndPointPo guideEndPointPo = new GuideEndPointPo();
                guideEndPointPo.setDestinationName(guideSearchResultPo.getName());
                guideEndPointPo.setEndX(guideSearchResultPo.getxAxis());
                guideEndPointPo.setEndY(guideSearchResultPo.getyAxis());
                guideEndPointPo.setEndZ(guideSearchResultPo.getzAxis());
                Intent routePlanIntent = new Intent(MarketDetailActivity.this, RoutePlanActivity.class);
                routePlanIntent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
                routePlanIntent.putExtra(GlobalVarUtil.INTENT_KEY_GUIDE_END_POINT, guideEndPointPo);
                startActivity(routePlanIntent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PermissionUtils.LOCATION_REQUEST_CODE) {
            // Only the first grant result is checked; a denial leaves both location sources off.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // if the permission has been granted, start the locating
                mLocationClient.startLocation();
                mLocationManager.requestLocationUpdates(IALocationRequest.create(), this);
            }
        }
    }

    /**
     * description：获取最新的定位信息
     */
    @Override
    public void onLocationChanged(IALocation iaLocation) {
        // Example: with time at 0, the first fix passes the check below; a fix 600 ms after an
        // accepted one is dropped, and one 1200 ms after it is handled.
        double lat = iaLocation.getLatitude();
        double lon = iaLocation.getLongitude();
        long endTime = System.currentTimeMillis();
        long startTime = time;
        if (endTime - startTime > 1000) {
            // The coordinate string is built longitude first, in the same order as the AMap
            // callback writes it.
            int distance = LocationUtils.getDistance(lon + "," + lat, marketDetailPo.getLal());
            /*超过1秒记录调用时间*/
            time = System.currentTimeMillis();
            // Example: floor index 2 gives a height of 10, passed as the z value of the Web
            // Mercator point.
            int height = currentPeopleFloor * 5;
            // The fix is treated as GCJ-02 and converted to WGS84; the upload is skipped unless
            // exactly two values come back.
            double[] latLng = GPSUtil.gcj02_To_Gps84(lat, lon);
            if (latLng != null && latLng.length == 2) {
                Point locationPoint = CoordinateUtil.wgs84ToWebMercatorHaveZ(latLng[0], latLng[1], height);//转成3857坐标
                // Points are uploaded only when the distance is under 200, so fixes far from the
                // market are not stored.
                if (distance < 200) {
                    saveTrajectory(Double.toString(latLng[0]), Double.toString(latLng[1]), locationPoint);
                }
            }
        }
    }

    /**
     * description：进入楼层区域事件
     */
    @Override
    public void onEnterRegion(IARegion iaRegion) {
        //楼层平面图区域
        if (iaRegion.getType() == IARegion.TYPE_FLOOR_PLAN) {
            floorChange(iaRegion.getName());
        }
    }

    /**
     * description: 退出楼层区域事件
     */
    @Override
    public void onExitRegion(IARegion iaRegion) {
    }

    /**
     * description: Location Status，提供者状态和其他可以随意使用的附加参数。无需实现。
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // An error code of 0 means a valid fix; any other code leaves the shared location
            // unchanged and posts no message.
            if (amapLocation.getErrorCode() == 0) {
                // Stored in shared global state as "longitude,latitude", the format the distance
                // check reads.
                GlobalVarUtil.CURRENT_LAT_LNG = amapLocation.getLongitude() + "," + amapLocation.getLatitude();
                GlobalVarUtil.CURRENT_CITY_CODE = amapLocation.getCityCode();
                Message message = new Message();
                message.what = HANDLER_MESSAGE_CALCULATE_THE_DISTANCE;
                // Posted through the handler, so the outdoor prompt is changed in sendDataMessage
                // and not inside the location callback.
                myHandler.sendMessage(message);
            }
        }
    }

    /**
     * description：检查定位权限
     */
    private void checkLocationPermission() {
        // A new client is built on each call; cancelHttpRequest stops and destroys only the last
        // one.
        mLocationClient = new AMapLocationClient(mContext);
        setAMapLocationClientOption();
        mLocationClient.setLocationOption(mLocationOption);
        // 设置定位监听
        mLocationClient.setLocationListener(this);
        // With the permission, both location sources start at once; otherwise they wait for
        // onRequestPermissionsResult.
        if (PermissionUtils.hasLocationPermission(MarketDetailActivity.this)) {
            mLocationClient.startLocation();
            mLocationManager.requestLocationUpdates(IALocationRequest.create(), this);
        } else {
            PermissionUtils.requestLocationPermissions(MarketDetailActivity.this);
        }
    }

    /**
     * description：设置定位属性
     */
    private void setAMapLocationClientOption() {
        // The client takes a single fix in battery-saving mode, waits for the latest result, and
        // uses neither mock locations nor cache.
        mLocationOption = new AMapLocationClientOption();
        /*设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。*/
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        /*设置是否只定位一次,默认为false*/
        mLocationOption.setOnceLocation(true);
        /*设置单次定位时获取最新的定位结果*/
        mLocationOption.setOnceLocationLatest(true);
        /*设置是否允许模拟位置,默认为false，不允许模拟位置*/
        mLocationOption.setMockEnable(false);
        /*设置是否开启缓存*/
        mLocationOption.setLocationCacheEnable(false);
    }

    /**
     * description：获取商圈详细内容
     */
    private void getMarketDetail() {
        Map<String, String> params = new HashMap<>();
        // The id was checked in loadData to be zero or greater.
        params.put("id", String.valueOf(marketId));
        mPresenter.getMarketDetail("https://guide.example/merchantguide-v1.0/api/market/ex/findOne", params, TAG);
    }


    /**
     * description：获取活动
     */
    private void getActivityList() {
        Map<String, String> params = new HashMap<>();
        // The page size comes from the shared constant; pageIndex follows the page field that
        // refresh and load-more change.
        params.put("pageSize", String.valueOf(GlobalVarUtil.PAGE_NUMBER));
        params.put("pageIndex", String.valueOf(page));
        params.put("type", "1");
        params.put("marketId", String.valueOf(marketId));
        mPresenter.getActivityList("https://guide.example/merchantguide-v1.0/api/activity/ex/findList", params, TAG);
    }

    /**
     * description：获得商圈分页下的所有业态分类
     */
    private void getMerchantTypeList() {
        Map<String, String> params = new HashMap<>();
        params.put("marketId", String.valueOf(marketId));
        // This request and getHotDestinationList call the same endpoint and differ only in
        // placeFlag and in the presenter method, which decides the reply's message code.
        params.put("placeFlag", "1");// 0-热门目的地；1-所有业务类型
        mPresenter.getMerchantTypeList("https://guide.example/merchantguide-v1.0/api/business/getTypeList", params, false, TAG);
    }

    /**
     * description：获取热门目的地
     */
    private void getHotDestinationList() {
        Map<String, String> params = new HashMap<>();
        params.put("marketId", String.valueOf(marketId));
        params.put("placeFlag", "0");// 0-热门目的地；1-所有业务类型
        mPresenter.getHotDestinationList("https://guide.example/merchantguide-v1.0/api/business/getTypeList", params, TAG);
    }

    /**
     * description：获取Bannner数据
     */
    private void getBanner() {
        Map<String, String> params = new HashMap<>();
        params.put("remark", "marketDetailBanner");
        mPresenter.getBanner("https://guide.example/merchantguide-v1.0/api/file/getBanner", params, TAG);
    }

    /**
     * description：创建ListView控件展示细头部
     */
    private void createHeadView() {
        // Inflated without a parent; lv_content's addHeaderView attaches it.
        headerView = View.inflate(mContext, R.layout.layout_fn_market_detail_top, null);
        vp_type = headerView.findViewById(R.id.vp_type);
        indicator = headerView.findViewById(R.id.indicator);
        rl_find_car = headerView.findViewById(R.id.rl_find_car);
        rl_parking = headerView.findViewById(R.id.rl_parking);
        gv_hot_destination = headerView.findViewById(R.id.gv_hot_destination);
        ll_hot_destination = headerView.findViewById(R.id.ll_hot_destination);
        rl_not_content = headerView.findViewById(R.id.rl_not_content);
        ll_merchant_typ = headerView.findViewById(R.id.ll_merchant_typ);
        iv_banner = headerView.findViewById(R.id.iv_banner);
        // Stays hidden until a banner reply, success or failure, makes it visible.
        iv_banner.setVisibility(View.GONE);//默认不显示
        // The click is handled by this activity's onClick like the other buttons.
        rl_find_car.setOnClickListener(this);
    }

    /**
     * description：商户类型ViewPage的数据
     *
     * @param list
     */
    private void createTypeViewPageData(List<MerchantTypePo> list) {
        if (list != null && list.size() > 0) {
            ll_merchant_typ.setVisibility(View.VISIBLE);
            // Example: 19 types give three pages of 8, 8 and 3, each shown by its own fragment.
            List<List<MerchantTypePo>> group = ListUtils.fixedGrouping(list, 8);//0、1、2...7为一页，最后不满8个的为一页
            List<Fragment> fragments = new ArrayList<>();//Fragment集合
            for (int i = 0; i < group.size(); i++) {
                MerchantTypeInMarketDetailFragment fragment = MerchantTypeInMarketDetailFragment.newInstance();
                // Each fragment gets its slice and the market id, which by now comes from the
                // loaded detail.
                fragment.setData(group.get(i), marketId);
                fragments.add(fragment);
            }
            FragmentViewPageAdapter fragmentVpAdapter = new FragmentViewPageAdapter(getSupportFragmentManager(), fragments);//商户分类的Fragment
            vp_type.setAdapter(fragmentVpAdapter);
            // The indicator is bound again whenever a new adapter is set, so its dot count follows
            // the number of pages.
            indicator.setViewPager(vp_type);
        } else {
            ll_merchant_typ.setVisibility(View.GONE);
        }
    }

    /**
     * description：gv_hot_destination控件的数据填充
     */
    private void setHotDestinationData(List<MerchantTypePo> list) {
        if (list != null && list.size() > 0) {
            ll_hot_destination.setVisibility(View.VISIBLE);
            // A new adapter is created for each reply; the item-click listener reads from
            // whichever adapter is current.
            hotDestinationAdapter = new HotDestinationAdapter(mContext, list);
            gv_hot_destination.setAdapter(hotDestinationAdapter);
        } else {
            ll_hot_destination.setVisibility(View.GONE);
        }
    }

    /**
     * description：初始化楼层
     */
    private void createFloorPlan() {
        // Rebuilt from scratch on every call; if two floors share a name, the later index wins.
        floorPickerData = new HashMap<>();
        for (int i = 0; i < floorPlans.size(); i++) {
            // If several floors have isFirstshow, the last one sets the starting floor; if none
            // does, the index stays as it was, 0 at first.
            if (floorPlans.get(i).isFirstshow()) {
                currentPeopleFloor = i;
            }
            floorPickerData.put(floorPlans.get(i).getFloorName(), i);
        }
    }

    /**
     * description：切换楼层
     *
     * @param floorName
     */
    private void floorChange(String floorName) {
        // The map is null until the detail has loaded, so region events before that are ignored.
        if (floorPickerData != null) {
            Integer index = floorPickerData.get(floorName);
            // An unknown floor name leaves the current floor unchanged.
            if (index != null) {
                currentPeopleFloor = index;
            }
        }

    }

    /**
     * description：保存坐标日志
     */
    private void saveTrajectory(String lat, String lon, Point mapPoint) {
        Map<String, String> params = new HashMap<>();
        // With no logged-in user, the upload uses userId "0".
        if (GlobalVarUtil.USER_INFO != null) {
            params.put("userId", String.valueOf(GlobalVarUtil.USER_INFO.getId()));
        } else {
            params.put("userId", "0");
        }
        params.put("marketId", String.valueOf(marketId));
        params.put("phoneInfo", "");
        params.put("uvId", MyApplication.getInstance().getSaveCoordinatesLogUUID());
        // The timestamp is taken when the upload is built, not when the fix was received.
        params.put("createTime", DateUtils.getTime(System.currentTimeMillis()));
        params.put("sign", "");
        params.put("longitude", lon);
        params.put("latitude", lat);
        // The Web Mercator x and y are re-parsed as BigDecimal from Double.toString text, while z
        // is sent as the plain Double.toString result.
        params.put("xAxis", new BigDecimal(Double.toString(mapPoint.getX())).toString());
        params.put("yAxis", new BigDecimal(Double.toString(mapPoint.getY())).toString());
        params.put("zAxis", Double.toString(mapPoint.getZ()));
        mPresenter.saveCoordinatesLog("https://guide.example/merchantguide-v1.0/api/coordinatesLog/ex/insertCoordinatesLog", params, TAG);
    }

}

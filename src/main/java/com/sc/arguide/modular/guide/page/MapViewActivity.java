/*
 * Shows a market's indoor map, tracks the user's position through the IndoorAtlas manager, and
 * opens the search, merchant list, parking and route-planning screens. loadData reads the market
 * from the Intent and finishes when it is missing. It builds the floor list from the floor plans
 * held by MapViewUtils and, when opened from a hot-destination entry, requests that category's
 * merchants. Location fixes reach onLocationChanged, where they are throttled and turned into a
 * map Point with a Z of floor index times 5. They are posted through myHandler so sendDataMessage
 * moves the marker, while floor-plan region entries change currentPeopleFloor and the shown floor.
 * Presenter responses also return through sendDataMessage, filling the hot-destination panel or
 * the per-floor merchant groups used by the share-location dialog.
 */
package com.sc.arguide.modular.guide.page;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.indooratlas.android.sdk.IALocation;
import com.indooratlas.android.sdk.IALocationListener;
import com.indooratlas.android.sdk.IALocationManager;
import com.indooratlas.android.sdk.IALocationRequest;
import com.indooratlas.android.sdk.IARegion;
import com.jaeger.library.StatusBarUtil;
import com.ruffian.library.widget.RLinearLayout;
import com.sc.arguide.MyApplication;
import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.dialog.ListDialog;
import com.sc.arguide.base.dialog.OneButtonDialog;
import com.sc.arguide.base.dialog.TowButtonDialog;
import com.sc.arguide.base.utils.APKVersionCodeUtils;
import com.sc.arguide.base.utils.BitmapUtils;
import com.sc.arguide.base.utils.DateUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.FloorPlanPo;
import com.sc.arguide.bean.GuideEndPointPo;
import com.sc.arguide.bean.GuideSearchResultPo;
import com.sc.arguide.bean.MapModel;
import com.sc.arguide.bean.MarketDetailPo;
import com.sc.arguide.bean.MerchantPo;
import com.sc.arguide.bean.MerchantTypePo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.dialog.ShareLocationDialog;
import com.sc.arguide.modular.guide.adapter.FloorAdapter;
import com.sc.arguide.modular.guide.adapter.GuideSearchAdapter;
import com.sc.arguide.modular.guide.impl.GuideModelImpl;
import com.sc.arguide.modular.guide.impl.GuidePresenterImpl;
import com.sc.arguide.utils.BluetoothUtils;
import com.sc.arguide.utils.CoordinateUtil;
import com.sc.arguide.utils.DataConversionUtils;
import com.sc.arguide.utils.GPSUtil;
import com.sc.arguide.utils.IndoorAtlasLocationUtils;
import com.sc.arguide.utils.LocationUtils;
import com.sc.arguide.utils.MapViewUtils;
import com.sc.arguide.utils.PermissionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商户地图页面
 */
public class MapViewActivity extends BaseMvpActivity<GuidePresenterImpl, GuideModelImpl> implements View.OnClickListener, IALocationListener, IARegion.Listener {
    /**
     * Passed to the presenter with every request and when cancelling, so it acts as the tag for
     * this screen's HTTP calls.
     */
    private final String TAG = MapViewActivity.class.getSimpleName();
    /**
     * Request code for the search screen opened from the search bar; onActivityResult acts only on
     * this code.
     */
    private final int GUIDE_SEARCH_CODE = 3;

    private IALocationManager mLocationManager;

    private MapViewUtils mapViewUtils;  //地图工具类

    private MarketDetailPo marketDetailPo;

    private Activity mActivity;

    private MapView mapView;
    private RelativeLayout rl_gudie_back; //返回

    private LinearLayout ll_search_top; //搜索框
    private RelativeLayout rl_location;
    private RelativeLayout rl_floor_change; //楼层切换
    //楼层切换
    private ListView lv_floor;
    private LinearLayout ll_floor_change;
    private FloorAdapter floorAdapter;  //楼层适配器
    private RelativeLayout rl_floor; //楼层
    private RelativeLayout rl_add; //放大
    private RelativeLayout rl_reduce; //缩小
    private RelativeLayout rl_merchant; //商户
    private RelativeLayout rl_find_car; //找到停车场

    // 热门目的地|开始
    private TextView tv_hot_destination_num; //商户数量
    private TextView tv_floor_num; //楼层数量
    private TextView tv_hot_destination_floor; //楼层
    private LinearLayout ll_hot_destination_floor; //楼层
    private ListView lv_hot_destination; //热门目的地数据
    private GuideSearchAdapter hotDestinationAdapter;
    private RLinearLayout ll_hot_destination;
    private TextView tv_tip; //热门目的地|提示
    private TextView tv_hot_destination_name;//热门目的地|名称
    private ListDialog hotDestiantionFloorDialog;
    /**
     * Keyed by floor name; rebuilt for each hot-destination result and read by the floor-choice
     * dialog.
     */
    private Map<String, List<GuideSearchResultPo>> hotDestiantionGroup; //热门目的地
    // 热门目的地|结束
    private RelativeLayout rl_share_location; //分享定位

    /**
     * Floor name to its index in floorPlans, filled by createFloorPlan; floorChange uses it to
     * turn a region name into a floor index.
     */
    private Map<String, Integer> floorPickerData; //楼层|插入数据
    private List<FloorPlanPo> floorPlans; //楼层平面图

    /**
     * Name of the plan flagged isFirstshow; stays null when none is flagged, and the
     * hot-destination panel then falls back to the first result's floor.
     */
    private String firstFloorName;
    private Point currentPoint; //当前坐标点
    /**
     * Index into floorPlans; times 5 it gives the Z used for location points and the key into
     * allMerchantListGroup.
     */
    private int currentPeopleFloor; //当前所在楼层

    private int marketId; //当前商户ID

    /**
     * True until the first onResume, which skips re-registering because setup has already started
     * location updates and region listening.
     */
    private boolean isOncreate = true;
    /**
     * Time in ms of the last processed location fix; starting at 0 lets the first fix through.
     */
    private long time = 0L;
    /**
     * what code for location messages posted to myHandler and handled in sendDataMessage.
     */
    private final int HANDLER_MESSAGE_LOCATION_CHANGE = 2;
    /**
     * Merchants keyed by their Z truncated to int; null until the all-merchant response arrives,
     * then reused by later share taps.
     */
    private Map<Integer, List<MerchantPo>> allMerchantListGroup; //全部商户分组

    private ShareLocationDialog shareLocationDialog; //分享位置|弹窗
    private TowButtonDialog bluetoothDialog; //是否需要打开蓝牙|弹窗


    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_mapview;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    @Override
    protected void initView() {
        mActivity = this;
        // Shared location manager; loadData, onResume and onPause add and remove this activity's
        // listeners on it.
        this.mLocationManager = IndoorAtlasLocationUtils.getInstance();

        mapViewUtils = new MapViewUtils(this, MapModel.COMMON.ordinal()); //地图工具类

        mapView = findViewById(R.id.mapView); //地图

        rl_gudie_back = findViewById(R.id.rl_gudie_back); //返回
        ll_search_top = findViewById(R.id.ll_search_top); //搜索栏
        rl_location = findViewById(R.id.rl_location); //定位
        rl_floor_change = findViewById(R.id.rl_floor_change); //楼层切换
        lv_floor = findViewById(R.id.lv_floor); //楼层切换|列表数据
        ll_floor_change = findViewById(R.id.ll_floor_change); //楼层切换|列表背景
        rl_floor = findViewById(R.id.rl_floor); //楼层
        rl_add = findViewById(R.id.rl_add); //放大
        rl_reduce = findViewById(R.id.rl_reduce); //缩小
        rl_merchant = findViewById(R.id.rl_merchant); //商户
        rl_find_car = findViewById(R.id.rl_find_car); //找到停车场

        tv_hot_destination_num = findViewById(R.id.tv_hot_destination_num); //商户数量
        tv_floor_num = findViewById(R.id.tv_floor_num); //楼层数量
        tv_hot_destination_floor = findViewById(R.id.tv_hot_destination_floor); //楼层
        ll_hot_destination_floor = findViewById(R.id.ll_hot_destination_floor); //楼层选择
        lv_hot_destination = findViewById(R.id.lv_hot_destination); //数据
        ll_hot_destination = findViewById(R.id.ll_hot_destination); //热门目的地
        tv_tip = findViewById(R.id.tv_tip); //提示
        tv_hot_destination_name = findViewById(R.id.tv_hot_destination_name); //热门目的地|名称
        rl_share_location = findViewById(R.id.rl_share_location); //分享地图

        //设置地图
        mapViewUtils.setMapView(mapView);
        //楼层
        floorAdapter = new FloorAdapter(this);
        lv_floor.setAdapter(floorAdapter);
        //热门目的地|数据
        hotDestinationAdapter = new GuideSearchAdapter(this);
        lv_hot_destination.setAdapter(hotDestinationAdapter);

        // Called last because, when permission is already held, it starts location updates whose
        // callbacks use the views and mapViewUtils set up above.
        checkLocationPermission(); //检查定位权限
    }

    @Override
    protected void bindListener() {
        rl_gudie_back.setOnClickListener(this); //返回
        ll_search_top.setOnClickListener(this); //搜索栏
        rl_location.setOnClickListener(this); //定位
        rl_add.setOnClickListener(this); //放大
        rl_reduce.setOnClickListener(this); //缩小
        rl_merchant.setOnClickListener(this); //商户
        rl_find_car.setOnClickListener(this); //找到停车场
        rl_floor_change.setOnClickListener(this); //楼层切换
        //热门目的地选楼层
        ll_hot_destination_floor.setOnClickListener(this);
        //分享地图
        rl_share_location.setOnClickListener(this);

        //楼层选择
        lv_floor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (floorAdapter != null) {
                    // The tapped item, cast to int, is used as the floor index for both the list
                    // highlight and the map.
                    int floor = (int) floorAdapter.getItem(position);
                    switchFloor(floor);
                }
            }
        });
        //热门目的地点击
        lv_hot_destination.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (hotDestinationAdapter != null) {
                    GuideSearchResultPo guideSearchResultPo = (GuideSearchResultPo) hotDestinationAdapter.getItem(position);
                    // Only items with a non-negative id start routing; the merchant's x, y and z
                    // become the route end point, and this screen finishes so RoutePlanActivity
                    // replaces it.
                    if (guideSearchResultPo != null && guideSearchResultPo.getId() >= 0) {
                        GuideEndPointPo guideEndPointPo = new GuideEndPointPo();
                        guideEndPointPo.setDestinationName(guideSearchResultPo.getName());
                        guideEndPointPo.setEndX(guideSearchResultPo.getxAxis());
                        guideEndPointPo.setEndY(guideSearchResultPo.getyAxis());
                        guideEndPointPo.setEndZ(guideSearchResultPo.getzAxis());
                        Intent intent = new Intent(mActivity, RoutePlanActivity.class);
                        intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
                        intent.putExtra(GlobalVarUtil.INTENT_KEY_GUIDE_END_POINT, guideEndPointPo);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * 绑定点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_gudie_back: //返回
                finish();
                break;
            case R.id.ll_search_top: {
                //搜索栏
                Intent intent = new Intent(mContext, GuideSearchActivity.class);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID, marketId);
                startActivityForResult(intent, GUIDE_SEARCH_CODE);
            }
            break;
            case R.id.rl_location: //定位
                // Does nothing until a first processed location fix has set currentPoint.
                if (currentPoint != null) {
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            mapView.setViewpointCenterAsync(currentPoint);
                        }
                    });
                }
                break;
            case R.id.rl_add: //放大
                mapViewUtils.mapZoomAdd();
                break;
            case R.id.rl_reduce: //缩小
                mapViewUtils.mapZoomReduce();
                break;
            case R.id.rl_merchant: { //商户
                Intent intent = new Intent(mContext, MerchantListActivity.class);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID, marketId);
                mContext.startActivity(intent);
            }
            break;
            case R.id.rl_find_car: { //找到停车场
                Intent intent = new Intent(mContext, ParkingLotActivity.class);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
                startActivity(intent);
            }
            break;
            case R.id.rl_floor_change: //楼层切换
                // Only GONE and VISIBLE are toggled; any other visibility leaves the floor list as
                // it is.
                if (ll_floor_change.getVisibility() == View.GONE) {
                    ll_floor_change.setVisibility(View.VISIBLE);
                } else if (ll_floor_change.getVisibility() == View.VISIBLE) {
                    ll_floor_change.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_hot_destination_floor: //选择楼层
                // The dialog exists only after a hot-destination result has arrived, so before
                // that the tap does nothing.
                if (hotDestiantionFloorDialog != null) {
                    hotDestiantionFloorDialog.show();
                }
                break;
            case R.id.rl_share_location: { //分享定位
                // Sharing needs a location fix; the return leaves onClick at once.
                if (currentPoint == null) {
                    ToastUtils.showToast("无法获取您的当前位置...");
                    return;
                }

                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        mapView.setViewpointCenterAsync(currentPoint);
                    }
                });

                // The first share fetches all merchants, and the dialog is then filled from the
                // response in sendDataMessage; later taps reuse the cached groups.
                if (allMerchantListGroup == null || allMerchantListGroup.isEmpty()) {
                    //获取全部商户数据
                    getAllMerchantList();
                } else {
                    //展示弹窗
                    List<MerchantPo> merchantList = allMerchantListGroup.get(currentPeopleFloor * 5);
                    shareLocation(merchantList);
                }
            }
            break;
        }
    }

    @Override
    protected void loadData() {
        //获取传递过来的商户
        marketDetailPo = (MarketDetailPo) getIntent().getSerializableExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL);

        boolean isFromHotDestination = getIntent().getBooleanExtra(GlobalVarUtil.INTENT_KEY_IS_FROM_HOT_DESTINATION, false);


        // Without a market with a non-negative id the screen finishes before any setup, since
        // everything below depends on marketId and the floor plans.
        if (marketDetailPo != null && marketDetailPo.getId() >= 0) {
            //设置商户
            mapViewUtils.setMarketDetailPo(marketDetailPo);
        } else {
            finish();
            return;
        }

        marketId = marketDetailPo.getId();
        // Read after setMarketDetailPo has handed the market to mapViewUtils; createFloorPlan, the
        // hot-destination conversion and shareLocation all use this list.
        floorPlans = mapViewUtils.getFloorPlans();  //楼层平面图
        //楼层切换
        createFloorPlan();

        //设置地图视图
        mapViewUtils.setMapViewInfo();

        // Region listening starts here, while location updates start from the permission path;
        // onResume skips both on its first call.
        mLocationManager.registerRegionListener(this);

        if (isFromHotDestination) {
            //热门目的地点击过来
            //从获取热门目的地数据
            MerchantTypePo merchantTypePo = (MerchantTypePo) getIntent().getSerializableExtra(GlobalVarUtil.INTENT_KEY_MERCHANT_TYPE);
            // When no category was passed, the hot-destination panel stays as laid out.
            if (merchantTypePo != null) {
                tv_tip.setVisibility(View.GONE);
                tv_hot_destination_name.setVisibility(View.VISIBLE);
                tv_hot_destination_name.setText(merchantTypePo.getValue());
                //获取热门目的地数据
                getHotDestination(merchantTypePo.getCode());
            }
        }
    }

    @Override
    protected void cancelHttpRequest() {
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    @Override
    protected void sendDataMessage(@NonNull Message msg) {
        switch (msg.what) {
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_MERCHANT_LIST_SUCCESSED: {
                //热门目的地
                List<MerchantPo> merchantList = (List<MerchantPo>) msg.obj;
                // Converting with floorPlans gives each result a floor, which
                // setHotDestiantionData groups on; an empty conversion shows a toast and leaves
                // the panel unchanged.
                List<GuideSearchResultPo> guideSearchResultList = DataConversionUtils.merchantListAddFloor(merchantList, floorPlans);
                if (guideSearchResultList == null || guideSearchResultList.size() == 0) {
                    ToastUtils.showToast("没有找到对应商户...");
                    return;
                }
                //展示搜索数据
                setHotDestiantionData(guideSearchResultList);
            }
            break;
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_MERCHANT_LIST_BY_MARKET_ID_SUCCESSED: {
                //全部商户
                List<MerchantPo> list = (List<MerchantPo>) msg.obj;
                // An empty list leaves allMerchantListGroup unset, so the next share tap requests
                // the merchants again.
                if (list == null || list.size() <= 0) {
                    return;
                }
                //商户分组
                merchantGroup(list);

                //展示弹窗
                List<MerchantPo> merchantList = allMerchantListGroup.get(currentPeopleFloor * 5);
                shareLocation(merchantList);
            }
            break;
            case HANDLER_MESSAGE_LOCATION_CHANGE: {
                //定位变更
                Point point = (Point) msg.obj;
                // Runs on the handler after onLocationChanged posts the converted point.
                mapViewUtils.updateLocation(point);
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        // Later resumes restore the location updates and region listener that onPause removed.
        if (isOncreate) {
            isOncreate = false;
        } else {
            this.mLocationManager.requestLocationUpdates(IALocationRequest.create(), this);
            this.mLocationManager.registerRegionListener(this);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Both listeners are removed while paused, and onResume adds them back, so no fixes or
        // region events are handled in between.
        mLocationManager.removeLocationUpdates(this);
        mLocationManager.unregisterRegionListener(this);
        super.onPause();
    }

    @Override
    public void onLocationChanged(IALocation location) {
        double old_lat = location.getLatitude();
        double old_lng = location.getLongitude();

        long current_time = System.currentTimeMillis();
        // Fixes within 1000 ms of the last processed one are dropped: after one at 5000 ms, a fix
        // at 5800 ms is skipped and one at 6100 ms is kept.
        if (current_time - time > 1000) {
            // LocationUtils gets "lng,lat" and the market's stored coordinate string; the
            // resulting distance gates both the share button and trajectory saving.
            String fromCoordinate = old_lng + "," + old_lat;    //原始位置的坐标
            String toCoordinate = marketDetailPo.getLal();  //商户坐标
            int distance = LocationUtils.getDistance(fromCoordinate, toCoordinate); //两点的距离
            // Once shown, the share button stays visible; nothing here hides it when the distance
            // grows again.
            if (distance < 200) {
                //显示分享定位
                rl_share_location.setVisibility(View.VISIBLE);
            }
            time = current_time;
            int peopleFloor = currentPeopleFloor; //当前所在的楼层 （0 - n）
            // e.g. floor index 3 gives z = 15.
            int z = peopleFloor * 5;
            //火星坐标转wgs84
            double[] gps84 = GPSUtil.gcj02_To_Gps84(old_lat, old_lng);
            if (gps84 != null && gps84.length == 2) {

                currentPoint = CoordinateUtil.wgs84ToWebMercatorHaveZ(gps84[0], gps84[1], z);
                if (distance < 200) {
                    //保存轨迹
                    saveTrajectory(Double.toString(gps84[0]), Double.toString(gps84[1]), currentPoint);
                }
                // Sent through myHandler so that the map update runs in sendDataMessage.
                Message completeMsg = new Message();
                completeMsg.obj = currentPoint;
                completeMsg.what = HANDLER_MESSAGE_LOCATION_CHANGE;
                myHandler.sendMessage(completeMsg);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onEnterRegion(IARegion region) {
        // Only floor-plan regions count, and their name is looked up in floorPickerData.
        if (region.getType() == IARegion.TYPE_FLOOR_PLAN) {
            floorChange(region.getName());
        }
    }

    @Override
    public void onExitRegion(IARegion region) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PermissionUtils.LOCATION_REQUEST_CODE:
                // Only the first grant result is checked; on grant, the same steps run as in
                // checkLocationPermission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //请求定位权限|成功
                    checkBluetoothIsOpen(); //检查蓝牙是否打开
                    this.mLocationManager.requestLocationUpdates(IALocationRequest.create(), this);
                } else {
                    //添加提问权限失败弹窗
                    OneButtonDialog oneButtonDialog = new OneButtonDialog(this, R.style.MyDialogStyle, false, false);
                    oneButtonDialog.setTitle("警告");
                    oneButtonDialog.setContent("您已拒绝 " + APKVersionCodeUtils.getAppName(this) + " 的定位权限" + "\n请前往设置->应用->" + APKVersionCodeUtils.getAppName(this) + "->权限管理中打开相关权限，否则应用将无法准确定位您的当前位置！");
                    oneButtonDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GUIDE_SEARCH_CODE:
                // Same routing as a hot-destination tap: a result with a non-negative id becomes
                // the end point, and this screen finishes.
                if (data != null && resultCode == RESULT_OK) {
                    GuideSearchResultPo guideSearchResultPo = (GuideSearchResultPo) data.getSerializableExtra(GlobalVarUtil.INTENT_KEY_GUIDE_SEARCH);
                    if (guideSearchResultPo != null && guideSearchResultPo.getId() >= 0) {
                        GuideEndPointPo guideEndPointPo = new GuideEndPointPo();
                        guideEndPointPo.setDestinationName(guideSearchResultPo.getName());
                        guideEndPointPo.setEndX(guideSearchResultPo.getxAxis());
                        guideEndPointPo.setEndY(guideSearchResultPo.getyAxis());
                        guideEndPointPo.setEndZ(guideSearchResultPo.getzAxis());
                        Intent intent = new Intent(mActivity, RoutePlanActivity.class);
                        intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
                        intent.putExtra(GlobalVarUtil.INTENT_KEY_GUIDE_END_POINT, guideEndPointPo);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * 获取热门目的地
     **/
    private void getHotDestination(String merchantType) {
        // Needs marketId set, as loadData does first; the response arrives in sendDataMessage as
        // HANDLER_MESSAGE_GET_MERCHANT_LIST_SUCCESSED.
        Map<String, String> params = new HashMap<>();
        params.put("marketId", String.valueOf(marketId));
        params.put("type", merchantType);
        params.put("placeFlag", "0");
        mPresenter.getMerchantList("https://www.merchant-guide.example/merchantguide-v1.0/api/business/getBy", params, TAG);
    }

    /***
     * 获取全部商户
     */
    private void getAllMerchantList() {
        // Only marketId filters this request; the response arrives as
        // HANDLER_MESSAGE_GET_MERCHANT_LIST_BY_MARKET_ID_SUCCESSED and feeds merchantGroup.
        Map<String, String> params = new HashMap<>();
        params.put("marketId", String.valueOf(marketId));
        mPresenter.getAllMerchantListByMarketId("https://www.merchant-guide.example/merchantguide-v1.0/api/business/getBy", params, TAG);
    }

    /**
     * 请求定位权限
     */
    private void checkLocationPermission() {
        // When permission is missing, the answer arrives in onRequestPermissionsResult, whose
        // grant branch repeats the steps below.
        if (PermissionUtils.hasLocationPermission(this)) {
            //请求定位权限|成功
            checkBluetoothIsOpen(); //检查蓝牙是否打开
            this.mLocationManager.requestLocationUpdates(IALocationRequest.create(), this);
        } else {
            //申请定位权限
            PermissionUtils.requestLocationPermissions(this);
        }
    }

    /**
     * 检查蓝牙是否打开
     */
    private void checkBluetoothIsOpen() {
        // The dialog is built once and reused, and it is shown only while Bluetooth is off.
        if (!BluetoothUtils.getInstance().checkBluetoothIsOpen()) {
            if (bluetoothDialog == null) {
                createBluetoothDialog();
            }
            bluetoothDialog.show();
        }
    }

    /**
     * 创建蓝牙|开启弹窗
     */
    private void createBluetoothDialog() {
        bluetoothDialog = new TowButtonDialog(this, R.style.MyDialogStyle, true, true);
        bluetoothDialog.setTitle("提示");
        bluetoothDialog.setContent("您当前蓝牙未开启，是否开启蓝牙提高定位精度");
        bluetoothDialog.setOnDialogButtonClickListener(new TowButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onClickListener(int tag) {
                // Tag 0 is the button that turns Bluetooth on; other tags do nothing here.
                if (tag == 0) {
                    //开启蓝牙
                    BluetoothUtils.getInstance().openBluetooth();
                }
            }
        });
    }

    /**
     * 楼层切换
     *
     * @param currentFloorName
     */
    private void floorChange(String currentFloorName) {
        // Region names missing from floorPickerData are ignored, so currentPeopleFloor keeps its
        // last value.
        if (floorPickerData != null) {
            Integer floor = floorPickerData.get(currentFloorName);
            if (floor != null) {
                currentPeopleFloor = floor;

                if (floorAdapter != null) {
                    switchFloor(floor);
                }
            }
        }
    }

    /**
     * 切换楼层
     *
     * @param floor
     */
    private void switchFloor(int floor) {
        floorAdapter.updateFloor(floor);
        // The list shows floors in reverse plan order, so index i sits at position count - (i +
        // 1); with 5 floors, floor 1 is at position 3.
        int scrollPosition = floorAdapter.getCount() - (floor + 1);
        lv_floor.smoothScrollToPosition(scrollPosition);
        //切换地图
        mapViewUtils.switchFloor(floor);
    }

    /**
     * 建立楼层平面图
     */
    private void createFloorPlan() {
        // The name-to-index map is rebuilt on each call, and the index is the position in
        // floorPlans.
        floorPickerData = new HashMap<>();
        rl_floor.setVisibility(View.VISIBLE);
        ll_floor_change.setVisibility(View.VISIBLE);

        List<String> floorList = new ArrayList<>();
        //是否存在停车场
        boolean hasParking = false;
        for (int i = 0; i < floorPlans.size(); i++) {
            if (floorPlans.get(i).getIsParking() == 1) {
                hasParking = true;
            }
            //添加楼层数据
            floorList.add(0, floorPlans.get(i).getFloorName());
            //保存楼层Code
            floorPickerData.put(floorPlans.get(i).getFloorName(), i);

            // If several plans are flagged, the last one wins; if none is, currentPeopleFloor
            // keeps its value, 0 at start.
            if (floorPlans.get(i).isFirstshow()) {
                firstFloorName = floorPlans.get(i).getFloorName();
                currentPeopleFloor = i; //主要楼层
            }
        }
        // Any parking floor shows the find-car button in place of the merchant button.
        if (hasParking) {
            //存在停车场
            rl_find_car.setVisibility(View.VISIBLE);
            rl_merchant.setVisibility(View.GONE);
        } else {
            //无停车场
            rl_find_car.setVisibility(View.GONE);
            rl_merchant.setVisibility(View.VISIBLE);
        }

        //显示楼层数据
        if (floorAdapter == null) {
            floorAdapter = new FloorAdapter(this);
            lv_floor.setAdapter(floorAdapter);
        }
        floorAdapter.notifyData(floorList);
        floorAdapter.updateFloor(currentPeopleFloor);
        // Scrolls to the current floor using the same reversed position as switchFloor.
        int scrollPosition = floorAdapter.getCount() - (currentPeopleFloor + 1);
        lv_floor.smoothScrollToPosition(scrollPosition);
    }

    /**
     * 设置热门目的地数据
     *
     * @param merchantList
     */
    private void setHotDestiantionData(List<GuideSearchResultPo> merchantList) {
        ll_hot_destination.setVisibility(View.VISIBLE);

        //商户数量
        tv_hot_destination_num.setText(String.valueOf(merchantList.size()));

        //按照楼层分组
        hotDestiantionGroup = new HashMap<>();
        for (GuideSearchResultPo guideSearchResultPo : merchantList) {
            // Each floor's list keeps the order of the results.
            String currentFloorCode = guideSearchResultPo.getFloor().getFloorName();
            List<GuideSearchResultPo> value = hotDestiantionGroup.get(currentFloorCode); //获取当前层的商户
            if (value == null) {
                value = new ArrayList<>();
            }
            value.add(guideSearchResultPo);
            hotDestiantionGroup.put(currentFloorCode, value);
        }

        //获取第一个楼层商户数据
        List<GuideSearchResultPo> merchantFirstFloor;
        // Prefers the main floor's group; otherwise it shows the first result's floor, which
        // exists because the caller rejects empty lists.
        if (hotDestiantionGroup.get(firstFloorName) != null && hotDestiantionGroup.get(firstFloorName).size() > 0) {
            merchantFirstFloor = hotDestiantionGroup.get(firstFloorName);
            tv_hot_destination_floor.setText("楼层" + firstFloorName);
            // Counts only the floors that have results, not every floor of the market.
            tv_floor_num.setText(String.valueOf(hotDestiantionGroup.size()));
        } else {
            String firstResultFloorName = merchantList.get(0).getFloor().getFloorName();
            tv_hot_destination_floor.setText("楼层" + firstResultFloorName);
            tv_floor_num.setText(String.valueOf(hotDestiantionGroup.size()));
            merchantFirstFloor = hotDestiantionGroup.get(firstResultFloorName);
        }
        if (merchantFirstFloor == null) {
            merchantFirstFloor = new ArrayList<>();
        }

        if (hotDestinationAdapter == null) {
            hotDestinationAdapter = new GuideSearchAdapter(this);
            lv_hot_destination.setAdapter(hotDestinationAdapter);
        }
        hotDestinationAdapter.notifyData(merchantFirstFloor);

        //创建楼层弹窗
        List<String> floorList = new ArrayList<>();
        for (String s : hotDestiantionGroup.keySet()) {
            floorList.add(s);
        }
        //正序排列
        Collections.sort(floorList);
        //反转-倒序
        Collections.reverse(floorList);

        // A new dialog replaces the previous one for each result.
        createHotDestiantionFloorDialog(floorList);
    }

    /**
     * 创建热门目的地|楼层
     *
     * @param floorList
     */
    private void createHotDestiantionFloorDialog(List<String> floorList) {
        hotDestiantionFloorDialog = new ListDialog(this, R.style.MyDialogStyle, floorList, true, true);
        hotDestiantionFloorDialog.setTitle("楼层选择");
        hotDestiantionFloorDialog.setOnDialogItemClickListener(new ListDialog.OnDialogItemClickListener() {
            @Override
            public void onItemClickListener(String floorName) {
                //设置楼层名称
                tv_hot_destination_floor.setText("楼层" + floorName);
                //楼层数据
                List<GuideSearchResultPo> floorMerchantList = hotDestiantionGroup.get(floorName); //获取当前楼层商户数据
                // A floor without entries shows an empty list.
                if (floorMerchantList == null) {
                    floorMerchantList = new ArrayList<>();
                }

                if (hotDestinationAdapter == null) {
                    hotDestinationAdapter = new GuideSearchAdapter(mActivity);
                    lv_hot_destination.setAdapter(hotDestinationAdapter);
                }
                hotDestinationAdapter.notifyData(floorMerchantList);
            }
        });
    }

    /**
     * 商户分组
     *
     * @param allMerchantList
     */
    private void merchantGroup(List<MerchantPo> allMerchantList) {
        allMerchantListGroup = new HashMap<>();
        for (MerchantPo merchantPo : allMerchantList) {
            // Z is truncated, e.g. 10.7 lands under key 10, so shareLocation gets only merchants
            // whose truncated Z equals floor index times 5.
            int zAxis = (int) merchantPo.getzAxis();

            List<MerchantPo> value = allMerchantListGroup.get(zAxis); //获取当前层的商户
            if (value == null) {
                value = new ArrayList<>();
            }
            value.add(merchantPo);
            allMerchantListGroup.put(zAxis, value);
        }
    }

    /**
     * 创建分享位置弹窗
     */
    private void createShareLocationDialog() {
        shareLocationDialog = new ShareLocationDialog(this, R.style.MyDialogStyle, false, false);
    }

    /**
     * 分享位置
     *
     * @param merchantPoList
     */
    private void shareLocation(List<MerchantPo> merchantPoList) {
        // The dialog is created once and reused; each call refreshes its data.
        if (shareLocationDialog == null) {
            createShareLocationDialog();
        }
        String currentPeopleFloorName = "";
        // Uses an empty floor name when currentPeopleFloor is past the end of the plan list.
        if (floorPlans != null && currentPeopleFloor < floorPlans.size()) {
            currentPeopleFloorName = floorPlans.get(currentPeopleFloor).getFloorName();
        }

        // The map is captured as a bitmap, encoded to bytes and decoded back before going to the
        // dialog with the point, market and floor name.
        Bitmap mapViewBitmap = BitmapUtils.getMapViewBitmap(mapView);
        byte[] bytes = BitmapUtils.BitmapToBytes(mapViewBitmap);
        mapViewBitmap = BitmapUtils.BytesToBimap(bytes);

        shareLocationDialog.setData(currentPoint, marketId, currentPeopleFloorName, merchantPoList, mapViewBitmap);
    }

    /**
     * 保存轨迹
     *
     * @param currentLat   当前纬度
     * @param currentLng   当前经度
     * @param currentPoint 转换后x/y点
     */
    private void saveTrajectory(String currentLat, String currentLng, Point currentPoint) {
        //保存轨迹
        Map<String, String> params = new HashMap<>();
        //会员数据
        if (GlobalVarUtil.USER_INFO != null) {
            params.put("userId", String.valueOf(GlobalVarUtil.USER_INFO.getId()));
        } else {
            // Sends "0" as the user id when no user info is held.
            params.put("userId", "0");
        }
        //商户ID
        params.put("marketId", String.valueOf(marketId));
        params.put("phoneInfo", "");
        // uvId is read from the application instance on each save.
        params.put("uvId", MyApplication.getInstance().getSaveCoordinatesLogUUID());
        params.put("createTime", DateUtils.getTime(System.currentTimeMillis()));
        params.put("sign", "");

        params.put("longitude", currentLng);
        params.put("latitude", currentLat);
        //设置坐标不用科学计数
        params.put("xAxis", new BigDecimal(Double.toString(currentPoint.getX())).toString());
        params.put("yAxis", new BigDecimal(Double.toString(currentPoint.getY())).toString());
        // Z is sent as Double.toString, e.g. floor 2 gives "10.0".
        params.put("zAxis", Double.toString(currentPoint.getZ()));
        // Called for each processed fix with a distance under 200, so at most about once a second.
        mPresenter.saveCoordinatesLog("https://www.merchant-guide.example/merchantguide-v1.0/api/coordinatesLog/ex/insertCoordinatesLog", params, TAG);
    }

}

/*
 * Runs outdoor car navigation to a market with the AMap navigation SDK while scanning for BLE
 * beacons to notice when the user reaches the indoor area. loadData reads the market from the
 * intent, and also the guide end point when the user came from route planning. It then checks
 * location permission and GPS/Bluetooth and starts the beacon scan. onInitNaviSuccess routes to
 * the market's coordinate, and onCalculateRouteSuccess starts navigation. A matching beacon posts
 * a message to myHandler; sendDataMessage then stops scanning, shows a notice and, two seconds
 * later, opens the indoor route planner or the indoor map and finishes.
 */
package com.sc.arguide.modular.guide.page;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.a1anwang.okble.beacon.OKBLEBeacon;
import com.a1anwang.okble.beacon.OKBLEBeaconManager;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.dialog.OneButtonDialog;
import com.sc.arguide.base.dialog.TowButtonDialog;
import com.sc.arguide.base.utils.APKVersionCodeUtils;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.GuideEndPointPo;
import com.sc.arguide.bean.MarketDetailPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.guide.impl.GuideModelImpl;
import com.sc.arguide.modular.guide.impl.GuidePresenterImpl;
import com.sc.arguide.utils.BluetoothUtils;
import com.sc.arguide.utils.GPSUtil;
import com.sc.arguide.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class OutdoorNavigationActivity extends BaseMvpActivity<GuidePresenterImpl, GuideModelImpl> implements AMapNaviListener, AMapNaviViewListener {

    /**
     * Passed to the presenter in cancelHttpRequest so requests tagged with this activity are
     * cancelled.
     */
    private final String TAG = OutdoorNavigationActivity.class.getSimpleName();

    /**
     * Request code for the system location settings screen; onActivityResult matches it to act
     * once the user comes back.
     */
    private final int OPEN_GPS_REQUEST_CODE = 0;

    /* UI */
    private AMapNaviView navi_view;
    private RelativeLayout rl_back;
    private TowButtonDialog gpsAndBlueNotOpenDialog;
    private OneButtonDialog enterIndoorDiaolg;
    /* UI */

    /* 高德导航 */
    private AMapNavi mAMapNavi;
    /* 高德导航 */

    private MarketDetailPo marketDetailPo;
    /* 扫描beacon */
    private OKBLEBeaconManager scanManager;
    /**
     * Message codes for sendDataMessage: the beacon callback posts the first, and handling it
     * posts the second with a 2000 ms delay to switch to the indoor screen.
     */
    private final int HANDLER_MESSAGE_ENTER_INDOOR = 1;
    private final int HANDLER_MESSAGE_OPEN_INDOOR_MAP = 2;
    /**
     * loadData starts the first scan, so the first onResume skips starting it; every later resume
     * restarts the scan that onPause stopped.
     */
    private boolean isFirstResume = true;
    /**
     * Read from the intent in loadData; true sends the user on to RoutePlanActivity with
     * guideEndPointPo, false to MapViewActivity.
     */
    private boolean isFromRoutePlan = false;
    private GuideEndPointPo guideEndPointPo;
    /* 扫描beacon */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation view follows the activity lifecycle: onCreate here, onResume and onPause
        // below, onDestroy in cancelHttpRequest.
        navi_view.onCreate(savedInstanceState);
        navigationSet();
    }


    @Override
    protected void initView() {
        // Obtained as a shared instance with the application context; it is stopped and destroyed
        // in cancelHttpRequest.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        navi_view = findViewById(R.id.navi_view);
        rl_back = findViewById(R.id.rl_back);
    }

    @Override
    protected void bindListener() {
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void sendDataMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_MESSAGE_ENTER_INDOOR:
                // Stopping the scan first keeps further beacon hits from arriving while the switch
                // is pending.
                if (scanManager.isScanning()) {
                    scanManager.stopScan();
                }
                // The dialog is built once and reused; the isShowing check keeps repeated messages
                // from showing it again.
                if (enterIndoorDiaolg == null) {
                    createEnterIndoorDiaolg();
                }
                if (!enterIndoorDiaolg.isShowing()) {
                    enterIndoorDiaolg.show();
                }
                // Hits queued before the scan stopped post no second open.
                if (!myHandler.hasMessages(HANDLER_MESSAGE_OPEN_INDOOR_MAP)) {
                    Message m = new Message();
                    m.what = HANDLER_MESSAGE_OPEN_INDOOR_MAP;
                    // The 2000 ms delay leaves the notice on screen for two seconds before the
                    // indoor screen opens.
                    myHandler.sendMessageDelayed(m, 2000);
                }
                break;
            case HANDLER_MESSAGE_OPEN_INDOOR_MAP:
                // Only a dialog still on screen is dismissed before the next activity starts.
                if (enterIndoorDiaolg != null && enterIndoorDiaolg.isShowing()) {
                    enterIndoorDiaolg.dismissDialog();
                }
                // From route planning, the market, the guide end point and the outdoor-to-indoor
                // flag go to RoutePlanActivity; otherwise only the market goes to MapViewActivity.
                // This activity finishes in both cases.
                if(isFromRoutePlan){
                    Intent mRouteIntent = new Intent(mContext, RoutePlanActivity.class);
                    mRouteIntent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
                    mRouteIntent.putExtra(GlobalVarUtil.INTENT_KEY_GUIDE_END_POINT, guideEndPointPo);
                    mRouteIntent.putExtra(GlobalVarUtil.INTENT_KEY_IS_OUTDOOR_TO_INDOOR, true);
                    mContext.startActivity(mRouteIntent);
                    finish();
                } else{
                    Intent mapIntent = new Intent(mContext, MapViewActivity.class);
                    mapIntent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
                    mContext.startActivity(mapIntent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void loadData() {
        marketDetailPo = (MarketDetailPo) getIntent().getSerializableExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL);
        isFromRoutePlan	= getIntent().getBooleanExtra(GlobalVarUtil.INTENT_KEY_IS_FROM_ROUTE_PLAN,false);
        // guideEndPointPo is read only when the route-planning flag is set and stays null
        // otherwise.
        if(isFromRoutePlan){
            guideEndPointPo	= (GuideEndPointPo) getIntent().getSerializableExtra(GlobalVarUtil.INTENT_KEY_GUIDE_END_POINT);
        }
        // A missing market or a negative id ends the activity at once, with no permission check
        // and no scan.
        if (marketDetailPo != null && marketDetailPo.getId() >= 0) {
            // The permission check may show the GPS/Bluetooth dialog or request permission, but
            // scanning starts right after without waiting for either outcome.
            checkLocationPermission();
            scanManager = new OKBLEBeaconManager(this);
            scanManager.setBeaconScanCallback(scanCallBack);
            scanManager.startScanBeacon();
        } else {
            finish();
        }
    }


    @Override
    protected void cancelHttpRequest() {
        mPresenter.setCancelHttpRequestTAG(TAG);
        navi_view.onDestroy();
        mAMapNavi.stopNavi();
        mAMapNavi.destroy();
        scanManager.stopScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        navi_view.onResume();
        if (!isFirstResume) {
            scanManager.startScanBeacon();
        }
        isFirstResume = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning stops whenever the activity leaves the foreground; onResume restarts it after
        // the first resume.
        scanManager.stopScan();
        navi_view.onPause();
    }


    /**
     * 设置导航视图选项
     */
    private void navigationSet() {
        // Registering as the navigation listener is what delivers onInitNaviSuccess, which starts
        // route calculation.
        mAMapNavi.addAMapNaviListener(this);
        // 设置使用内部语音播报
        mAMapNavi.setUseInnerVoice(true);

        navi_view.setAMapNaviViewListener(this);

        AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
        viewOptions.setScreenAlwaysBright(true);
        navi_view.setViewOptions(viewOptions);
    }

    @Override
    public void onInitNaviSuccess() {
        // Stays 0 if strategyConvert throws, so route calculation still runs with the default
        // strategy.
        int strategy = 0;
        try {
            strategy = mAMapNavi.strategyConvert(true, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //获取终点信息
        if(marketDetailPo!=null && !StringUtils.isEmpty(marketDetailPo.getLal())){
            // The coordinate string holds longitude first: "120.15,30.28" gives latitude 30.28 and
            // longitude 120.15. Any part count other than two computes no route.
            String[] la_al = marketDetailPo.getLal().split(",");
            if(la_al!=null && la_al.length==2){
                double latitude = Double.parseDouble(la_al[1]);
                double longitude = Double.parseDouble(la_al[0]);
                NaviLatLng naviLatLng = new NaviLatLng(latitude, longitude);
                // The three-argument calculateDriveRoute takes destinations, then waypoints, and
                // starts from the current position, so the market point is the only destination
                // and no waypoints are given.
                List<NaviLatLng> sList = new ArrayList<>();
                sList.add(naviLatLng);
                List<NaviLatLng> eList = new ArrayList<>();
                mAMapNavi.calculateDriveRoute(sList, eList, strategy);
            }
        }
    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
        if(aMapNaviLocation!=null){
            aMapNaviLocation.getCoord();
        }
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
        // 1: real GPS navigation
        mAMapNavi.startNavi(1);
        // Navigation in real GPS mode needs location fixes, so GPS is started when the navigator
        // reports it is not ready.
        if(!mAMapNavi.isGpsReady()){
            mAMapNavi.startGPS();
        }
    }

    @Override
    public void onNaviCancel() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from location settings: if GPS is now on, Bluetooth is switched on when it is off;
        // if GPS is still off, a toast warns that entering the indoor area can't be detected
        // automatically.
        if (requestCode == OPEN_GPS_REQUEST_CODE) {
            if (GPSUtil.isOPenGPS(mContext)) {
                if (!BluetoothUtils.getInstance().checkBluetoothIsOpen()) {
                    BluetoothUtils.getInstance().openBluetooth();
                }
            } else {
                ToastUtils.showToast("由于您未打开GPS/蓝牙，将无法自动检测是否进入室内场景");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the location request is handled. The GPS/Bluetooth prompt is shown whether or not
        // the permission was granted.
        if (requestCode == PermissionUtils.LOCATION_REQUEST_CODE) {
            if (!isOpenGPSAndBlue()) {
                if (gpsAndBlueNotOpenDialog == null) {
                    createGPSAndBlueNotOpenDialog();
                }
                gpsAndBlueNotOpenDialog.show();
            }
            // An empty result array counts as a denial; the warning names the app and points the
            // user to its permission settings.
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                OneButtonDialog dialog = new OneButtonDialog(this, R.style.MyDialogStyle, false, false);
                dialog.setTitle("警告");
                dialog.setContent("您已拒绝 " + APKVersionCodeUtils.getAppName(this) + " 的定位权限\n" +
                        "请前往设置->应用->" + APKVersionCodeUtils.getAppName(this) + "->权限管理中打开相关权限，否则应用将可能无法进行导航！");
                dialog.show();
            }
        }
    }

    /**
     * True only when both GPS and Bluetooth are on, which the dialogs treat as needed for indoor
     * detection.
     */
    private boolean isOpenGPSAndBlue() {
        if (!GPSUtil.isOPenGPS(this)) {
            return false;
        }
        if (!BluetoothUtils.getInstance().checkBluetoothIsOpen()) {
            return false;
        }
        return true;
    }

    /**
     * Built once and reused by checkLocationPermission and onRequestPermissionsResult. Button 0
     * handles one step at a time: with GPS off it opens location settings for a result, and
     * onActivityResult then turns on Bluetooth. With GPS already on, it turns on Bluetooth
     * directly. Other buttons take no action here.
     */
    private void createGPSAndBlueNotOpenDialog() {
        gpsAndBlueNotOpenDialog = new TowButtonDialog(this, R.style.MyDialogStyle, true, true);
        gpsAndBlueNotOpenDialog.setTitle("提示");
        gpsAndBlueNotOpenDialog.setContent("您当前蓝牙/GPS未开启，是否开启蓝牙/GPS以检测是否到底室内场景");
        gpsAndBlueNotOpenDialog.setOnDialogButtonClickListener(new TowButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onClickListener(int which) {
                switch (which) {
                    case 0:
                        if (!GPSUtil.isOPenGPS(mContext)) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, OPEN_GPS_REQUEST_CODE);
                        } else {
                            if (!BluetoothUtils.getInstance().checkBluetoothIsOpen()) {
                                BluetoothUtils.getInstance().openBluetooth();
                            }
                        }
                        break;
                }
            }
        });
    }

    private void createEnterIndoorDiaolg() {
        enterIndoorDiaolg = new OneButtonDialog(this, R.style.MyDialogStyle, true, true);
        enterIndoorDiaolg.setTitle("提示");
        enterIndoorDiaolg.setContent("检测到您已进入室内区域，正在为您切换至室内地图，请稍后");
    }

    /**
     * 监测定位权限
     */
    private void checkLocationPermission() {
        // With permission already held, only the GPS/Bluetooth state is checked. Without it, the
        // result arrives in onRequestPermissionsResult, which repeats that check.
        if (PermissionUtils.hasLocationPermission(this)) {
            if (!isOpenGPSAndBlue()) {
                if (gpsAndBlueNotOpenDialog == null) {
                    createGPSAndBlueNotOpenDialog();
                }
                gpsAndBlueNotOpenDialog.show();
            }
        } else {
            PermissionUtils.requestLocationPermissions(this);
        }
    }


    /* beacon扫描监听器 */
    OKBLEBeaconManager.OKBLEBeaconScanCallback scanCallBack = new OKBLEBeaconManager.OKBLEBeaconScanCallback() {
        @Override
        public void onScanBeacon(OKBLEBeacon okbleBeacon) {
            // A beacon with an empty UUID is ignored. A beacon whose UUID exactly matches either
            // of the two fixed strings (case-sensitive) posts ENTER_INDOOR, so the dialog and the
            // screen switch happen in sendDataMessage.
            if (!StringUtils.isEmpty(okbleBeacon.getUuid())) {
                if (okbleBeacon.getUuid().equals("AB8190D5-D11E-4941-ACC4-42F30510B408") || okbleBeacon.getUuid().equals("FDA50693-A4E2-4FB1-AFCF-C6EB07647825")) {
                    Message msg = new Message();
                    msg.what = HANDLER_MESSAGE_ENTER_INDOOR;
                    myHandler.sendMessage(msg);
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_outdoor_navigation;
    }

    /**
     * From here on every callback has an empty body except onNaviBackClick, which returns false.
     * Route or init failures therefore leave the screen open with no navigation while the beacon
     * scan keeps running.
     */
    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onNaviMapMode(int i) {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onNaviViewLoaded() {

    }

    @Override
    public void onMapTypeChanged(int i) {

    }

    @Override
    public void onNaviViewShowMode(int i) {

    }

    @Override
    public boolean onNaviBackClick() {
        // Returns false without any handling of its own.
        return false;
    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void onGpsSignalWeak(boolean b) {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onLockMap(boolean b) {

    }

    @Override
    public void onPlayRing(int i) {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    /**
     * A failed init never reaches onInitNaviSuccess, so no route is calculated.
     */
    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] arg0) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

}

/*
 * Shows a market's indoor map with a route from the user's position to a chosen destination, then
 * hands off to the indoor or outdoor guidance page. loadData reads the market and end point from
 * the intent, builds the floor list and asks for location permission. A one-shot AMap fix decides
 * by distance whether to open outdoor navigation or start IndoorAtlas updates. The first indoor
 * fix, or a new search result, calls planRoute; its result comes back as a handler message, is
 * split per floor into lineGroup and drawn for currentShowFloor. Floor taps and IndoorAtlas region
 * entries redraw the route, arrows and markers.
 */
package com.sc.arguide.modular.guide.page;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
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
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.esri.arcgisruntime.geometry.ImmutablePartCollection;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.symbology.MarkerSymbol;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.TextSymbol;
import com.indooratlas.android.sdk.IALocation;
import com.indooratlas.android.sdk.IALocationListener;
import com.indooratlas.android.sdk.IALocationManager;
import com.indooratlas.android.sdk.IALocationRequest;
import com.indooratlas.android.sdk.IARegion;
import com.jaeger.library.StatusBarUtil;
import com.sc.arguide.MyApplication;
import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.dialog.OneButtonDialog;
import com.sc.arguide.base.dialog.TowButtonDialog;
import com.sc.arguide.base.utils.APKVersionCodeUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.FloorPlanPo;
import com.sc.arguide.bean.GuideEndPointPo;
import com.sc.arguide.bean.GuideSearchResultPo;
import com.sc.arguide.bean.MapModel;
import com.sc.arguide.bean.MarketDetailPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.guide.adapter.FloorAdapter;
import com.sc.arguide.modular.guide.impl.GuideModelImpl;
import com.sc.arguide.modular.guide.impl.GuidePresenterImpl;
import com.sc.arguide.utils.BluetoothUtils;
import com.sc.arguide.utils.CoordinateUtil;
import com.sc.arguide.utils.GPSUtil;
import com.sc.arguide.utils.IndoorAtlasLocationUtils;
import com.sc.arguide.utils.LocationUtils;
import com.sc.arguide.utils.MapViewUtils;
import com.sc.arguide.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 导航规划路线页
 */
public class RoutePlanActivity extends BaseMvpActivity<GuidePresenterImpl, GuideModelImpl> implements View.OnClickListener, IALocationListener, IARegion.Listener,AMapLocationListener {
    /**
     * 日志的tag
     */
    private final String TAG = RoutePlanActivity.class.getSimpleName();

    /**
     * handler类型
     */
    // 未获取到当前位置
    private final int MESSAGE_NOT_CURRENT_LOCCATION = 0;
    // handle-定位改变
    private final int HANDLER_MESSAGE_LOCATION_CHANGE = 2;
    // 搜索终点页的请求码
    private final int GUIDE_SEARCH_CODE = 3;
    /**
     * 室外定位-定位成功
     */
    private final int HANLDER_MESSAGE_GET_AMAP_LOCATION_SUCCESSED = 3;
    /**
     * Shared IndoorAtlas manager. Updates are requested after the AMap check, or at once for
     * outdoor-to-indoor, and again on later resumes; every pause removes them. Its region events
     * drive floorChange.
     */
    private IALocationManager mLocationManager;
    /**
     * 楼层
     */
    private Map<String, Integer> floorPickerData;
    // 用户当前楼层
    private int currentPeopleFloor = 0;
    // 当前显示楼层
    private int currentShowFloor = 0;

    /**
     * Views bound in initView. ll_floor_change is the floor panel that rl_floor_change toggles.
     * ll_start_guide is shown only after a route is drawn and hidden whenever locating or planning
     * starts.
     */
    private RelativeLayout rl_route_plan_back;
    private RelativeLayout rl_floor_change;
    private ListView lv_floor;
    private LinearLayout ll_floor_change;
    private RelativeLayout rl_floor;
    private TextView tv_destination_floor;
    private LinearLayout ll_start_guide;

    /**
     * Lists floor names top floor first, so floor index i sits at list position getCount() - (i +
     * 1).
     */
    private FloorAdapter floorAdapter;
    /**
     * Built on first need and reused each time Bluetooth is found off.
     */
    private TowButtonDialog bluetoothDialog;

    private MapView mapView;
    /**
     * Floor plans from mapViewUtils, indexed by floor index. A route point's floor index is its Z
     * divided by 5, checked against this list's size before use.
     */
    private List<FloorPlanPo> floorPlans;
    /**
     * Latest indoor position in Web Mercator, with Z set to currentPeopleFloor * 5. It is null
     * until the first accepted fix, and planRoute checks for that.
     */
    private Point currentPoint;
    private MapViewUtils mapViewUtils;
    /**
     * Destination coordinates, taken from the intent's end point or from a search result. endZ is
     * used only when the start point has Z.
     */
    private double endX;
    private double endY;
    private double endZ;
    /**
     * Start and end points of the last route request, rebuilt by each planRoute call.
     */
    private Point endPoint;
    private Point startPoint;
    /**
     * True until the first onResume, so only later resumes re-request IndoorAtlas updates and the
     * region listener.
     */
    private boolean isOncreate = true;
    private TextView tv_end_point;
    private RelativeLayout rl_location;
    /**
     * Time in milliseconds of the last accepted IndoorAtlas fix, used to drop fixes less than a
     * second apart.
     */
    private long time = 0;
    private RelativeLayout rl_start_guide;

    /**
     * Route from the last successful plan. Only its first part is read, and it reaches
     * MapGuideActivity through MyApplication.
     */
    private Polyline guidePolyline;

    private GraphicsOverlay routeOverlay;
    private GraphicsOverlay arrowOverlay;
    /**
     * marketDetailPo supplies the market id, location string and planning URL. guideEndPointPo
     * holds the destination and is replaced when a search result arrives.
     */
    private MarketDetailPo marketDetailPo;
    private GuideEndPointPo guideEndPointPo;
    /**
     * First and last points of the route's first part. Their Z divided by 5 gives the floor on
     * which each marker is drawn.
     */
    private Point routeStartPoint;
    private Point routeEndPoint;
    private GraphicsOverlay startAndEndOverlay;
    /**
     * Marker symbols built and loaded once, then reused on every redraw.
     */
    private PictureMarkerSymbol endSymbol;
    private PictureMarkerSymbol startSymbol;
    /**
     * Route split by mapViewUtils into one polyline per floor index and looked up with
     * currentShowFloor. Each planRoute clears it.
     */
    private Map<Integer, Polyline> lineGroup;
    /**
     * 室外定位-坐标字符串
     */
    private String latlogString;
    /**
     * Set while the next indoor fix should start route planning. It is cleared when planning
     * starts or the timeout fires, and set again by a new search result.
     */
    private boolean isNeedPlanRoute = true;
    /**
     * Sent to MapGuideActivity as the destination name; it is empty until loadData or a search
     * result sets it.
     */
    private String destinationName = "";
    /**
     * When true, the AMap distance check is skipped and indoor updates start at once. A successful
     * route then opens MapGuideActivity instead of being drawn.
     */
    private boolean isOutdoorToIndoor = false;
    private RelativeLayout rl_add;
    private RelativeLayout rl_reduce;

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_route_plan;
    }

    @Override
    protected void initView() {
        // mapViewUtils is built for the common map model and bound to mapView below.
        mLocationManager = IndoorAtlasLocationUtils.getInstance();
        mapViewUtils = new MapViewUtils(this, MapModel.COMMON.ordinal());
        mapView = findViewById(R.id.mapView);
        rl_route_plan_back = findViewById(R.id.rl_route_plan_back);
        tv_end_point = findViewById(R.id.tv_end_point);
        rl_location = findViewById(R.id.rl_location);
        rl_floor_change = findViewById(R.id.rl_floor_change);
        lv_floor = findViewById(R.id.lv_floor);
        ll_floor_change = findViewById(R.id.ll_floor_change);
        rl_floor = findViewById(R.id.rl_floor);
        tv_destination_floor = findViewById(R.id.tv_destination_floor);
        rl_start_guide = findViewById(R.id.rl_start_guide);
        ll_start_guide = findViewById(R.id.ll_start_guide);
        rl_add = findViewById(R.id.rl_add);
        rl_reduce = findViewById(R.id.rl_reduce);

        mapViewUtils.setMapView(mapView);

        floorAdapter = new FloorAdapter(this);
        lv_floor.setAdapter(floorAdapter);

        // Overlays are added in this order, so the markers draw above the arrows and the arrows
        // above the route line.
        startAndEndOverlay = new GraphicsOverlay();
        routeOverlay = new GraphicsOverlay();
        arrowOverlay = new GraphicsOverlay();
        mapView.getGraphicsOverlays().add(routeOverlay);
        mapView.getGraphicsOverlays().add(arrowOverlay);
        mapView.getGraphicsOverlays().add(startAndEndOverlay);
    }

    @Override
    protected void bindListener() {
        rl_route_plan_back.setOnClickListener(this);
        tv_end_point.setOnClickListener(this);
        rl_location.setOnClickListener(this);
        rl_floor_change.setOnClickListener(this);
        rl_start_guide.setOnClickListener(this);
        rl_add.setOnClickListener(this);
        rl_reduce.setOnClickListener(this);

        // The adapter item for a row is its floor index, so a tap switches straight to that floor.
        lv_floor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (floorAdapter != null) {
                    int floor = (int) floorAdapter.getItem(position);
                    switchFloor(floor);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_route_plan_back:
                finish();
                break;
            case R.id.tv_end_point:
                // Opens the destination search for this market. Its result comes back in
                // onActivityResult under GUIDE_SEARCH_CODE.
                intent = new Intent(mContext, GuideSearchActivity.class);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID, marketDetailPo.getId());
                startActivityForResult(intent, GUIDE_SEARCH_CODE);
                break;
            case R.id.rl_start_guide:
                // Hands the current route to the indoor guidance page and closes this one.
                intent = new Intent(mContext, MapGuideActivity.class);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_DESTINATION_NAME, destinationName);
                // 将规划路线存储,在导航指引中使用
                MyApplication.getInstance().setLastGuidePolyline(guidePolyline);
                startActivity(intent);
                finish();
                break;
            case R.id.rl_location:
                if (currentPoint != null) {
                    // Recenters on the last indoor fix. Before the first fix the tap does nothing.
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            mapView.setViewpointCenterAsync(currentPoint);
                        }
                    });
                }
                break;
            case R.id.rl_floor_change:
                // Toggles the floor panel. A panel in the INVISIBLE state is left unchanged.
                if (ll_floor_change.getVisibility() == View.GONE) {
                    ll_floor_change.setVisibility(View.VISIBLE);
                } else if (ll_floor_change.getVisibility() == View.VISIBLE) {
                    ll_floor_change.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_add:
                mapViewUtils.mapZoomAdd();
                break;
            case R.id.rl_reduce:
                mapViewUtils.mapZoomReduce();
                break;
        }
    }

    @Override
    protected void sendDataMessage(Message message) {
        // Handles the codes this page posts to myHandler and the plan results that
        // mapViewUtils.planRoute sends to it.
        switch (message.what) {
            case MESSAGE_NOT_CURRENT_LOCCATION:
                // Timeout: stop waiting for a position. Later fixes still move the marker but no
                // longer plan a route.
                isNeedPlanRoute = false;
                hideLoading();
                ToastUtils.showToast("无法获取当前位置...");
                break;
            case HANDLER_MESSAGE_LOCATION_CHANGE:
                // 地图刷新用户当前坐标点
                Point point = (Point) message.obj;
                // Every accepted fix moves the location marker. Only the first fix after
                // isNeedPlanRoute is set also cancels the pending timeout and plans a route.
                mapViewUtils.updateLocation(point);
                if (isNeedPlanRoute) {
                    isNeedPlanRoute = false;
                    if (myHandler.hasMessages(MESSAGE_NOT_CURRENT_LOCCATION)) {
                        myHandler.removeMessages(MESSAGE_NOT_CURRENT_LOCCATION);
                    }
                    planRoute();
                }
                break;
            // 路线规划请求成功
            case MapViewUtils.MESSAGE_PLAN_ROUTE_SUCCESSED:
                hideLoading();
                guidePolyline = (Polyline) message.obj;
                // A null or empty result is treated as a failure and leaves the start button
                // hidden.
                if (guidePolyline != null && !guidePolyline.getParts().isEmpty()) {
                    if(!isOutdoorToIndoor){
                        ll_start_guide.setVisibility(View.VISIBLE);
                        routeStartPoint = guidePolyline.getParts().get(0).getStartPoint();
                        routeEndPoint = guidePolyline.getParts().get(0).getEndPoint();
                        // Floors are stored as Z = floor index * 5, so casting Z to int and
                        // dividing by 5 recovers the index. For example, Z 10.0 gives 10 / 5 = 2.
                        // An index past floorPlans hides the label.
                        int floorIndex = (int) routeEndPoint.getZ() / 5;
                        if (floorIndex < floorPlans.size()) {
                            tv_destination_floor.setVisibility(View.VISIBLE);
                            // The label shows the plan's floor number, not the list index.
                            int floor = floorPlans.get(floorIndex).getFloor();
                            tv_destination_floor.setText("目的地:" + floor + "楼");
                        } else {
                            tv_destination_floor.setVisibility(View.GONE);
                        }

                        drawRouteStartAndEndPointInMap();

                        // 按楼层分组,并保存起来
                        Iterator<Point> partIterator = guidePolyline.getParts().get(0).getPoints().iterator();
                        List<Point> points = new ArrayList<>();
                        while (partIterator.hasNext()) {
                            points.add(partIterator.next());
                        }
                        lineGroup = mapViewUtils.lineGroup(points);

                        // 当前楼层,绘制导航路线
                        drawableGuideRouteAndArrow();
                    }else{
                        // 跳转到室内导航指引页
                        Intent intent = new Intent(mContext, MapGuideActivity.class);
                        intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
                        intent.putExtra(GlobalVarUtil.INTENT_KEY_DESTINATION_NAME, destinationName);
                        // 将规划路线存储,在导航指引中使用
                        MyApplication.getInstance().setLastGuidePolyline(guidePolyline);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    ToastUtils.showToast("规划路线失败,请重试...");
                }
                break;
            // 路线规划请求失败
            case MapViewUtils.MESSAGE_PLAN_ROUTE_FAILLED:
                hideLoading();
                ToastUtils.showToast("规划路线失败...");
                break;
            case HANLDER_MESSAGE_GET_AMAP_LOCATION_SUCCESSED:
                // 定位成功,取消handler
                if (myHandler.hasMessages(MESSAGE_NOT_CURRENT_LOCCATION)) {
                    myHandler.removeMessages(MESSAGE_NOT_CURRENT_LOCCATION);
                }
                // 判断两点位置是否>200
                if (LocationUtils.getDistance(latlogString, marketDetailPo.getLal()) > 200) {
                    // 关闭loading页,并跳转到室外导航指引页
                    hideLoading();
                    Intent intent = new Intent(mContext, OutdoorNavigationActivity.class);
                    intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
                    intent.putExtra(GlobalVarUtil.INTENT_KEY_GUIDE_END_POINT, guideEndPointPo);
                    intent.putExtra(GlobalVarUtil.INTENT_KEY_IS_FROM_ROUTE_PLAN, true);
                    startActivity(intent);
                    finish();
                } else {
                    // 8秒内室内定位没有成功,判为失败
                    myHandler.sendEmptyMessageDelayed(MESSAGE_NOT_CURRENT_LOCCATION, 8000);
                    if (!checkBluetoothIsOpen()) {
                        if (bluetoothDialog == null) {
                            createBluetoothDialog();
                        }
                        bluetoothDialog.show();
                    }
                    // Fixes arrive in onLocationChanged(IALocation), and the first one plans the
                    // route.
                    mLocationManager.requestLocationUpdates(IALocationRequest.create(), RoutePlanActivity.this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData() {
        marketDetailPo= (MarketDetailPo) getIntent().getSerializableExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL);
        guideEndPointPo= (GuideEndPointPo) getIntent().getSerializableExtra(GlobalVarUtil.INTENT_KEY_GUIDE_END_POINT);
        // 是否为室外到室内导航
        isOutdoorToIndoor = getIntent().getBooleanExtra(GlobalVarUtil.INTENT_KEY_IS_OUTDOOR_TO_INDOOR,false);

        // Both extras must be present and the market id must be 0 or more; otherwise the page
        // closes at once.
        if (guideEndPointPo != null && marketDetailPo != null && marketDetailPo.getId() >= 0) {
            destinationName = guideEndPointPo.getDestinationName();
            tv_end_point.setText(destinationName);
            endX = guideEndPointPo.getEndX();
            endY = guideEndPointPo.getEndY();
            endZ = guideEndPointPo.getEndZ();
            mapViewUtils.setMarketDetailPo(marketDetailPo);
            mapViewUtils.setMapViewInfo();
            // The floor list is read from mapViewUtils after the market is set on it, and
            // createFloorPlan builds the picker from that list.
            floorPlans = mapViewUtils.getFloorPlans();
            createFloorPlan();
            // 申请位置权限
            checkLocationPermission();
            // Region events start now, so a floor change can arrive before the first location fix.
            mLocationManager.registerRegionListener(RoutePlanActivity.this);
        } else {
            finish();
        }
    }

    @Override
    protected void cancelHttpRequest() {
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    @Override
    protected void onResume() {
        if (isOncreate) {
            isOncreate = false;
        }else{
            mLocationManager.requestLocationUpdates(IALocationRequest.create(), this);
            mLocationManager.registerRegionListener(this);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Indoor updates stop on every pause. The AMap client is torn down only when the page is
        // finishing or being recreated, so it survives a pause that is followed by a resume.
        mLocationManager.removeLocationUpdates(this);
        mLocationManager.unregisterRegionListener(this);
        if (isFinishing() || isChangingConfigurations()) {
            if(mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
        }
        super.onPause();
    }

    @Override
    public void onLocationChanged(IALocation location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();

        // 设置更新位置的时间,1秒钟更新一次位置
        if (System.currentTimeMillis() - time > 1000) {
            time = System.currentTimeMillis();
            int z = currentPeopleFloor * 5;

            // 高德坐标转Gps84
            double[] latLng = GPSUtil.gcj02_To_Gps84(lat, lng);
            // A null or wrong-length conversion result drops the fix.
            if (latLng != null && latLng.length == 2) {
                currentPoint = CoordinateUtil.wgs84ToWebMercatorHaveZ(latLng[0], latLng[1], z);
                Message message = new Message();
                message.obj = currentPoint;
                message.what = HANDLER_MESSAGE_LOCATION_CHANGE;
                // Posted rather than handled here, so the marker update and route planning run in
                // sendDataMessage.
                myHandler.sendMessage(message);
            }

        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onEnterRegion(IARegion region) {
        // Only floor-plan regions change floors. Their name is looked up in floorPickerData.
        if (region.getType() == IARegion.TYPE_FLOOR_PLAN) {
            floorChange(region.getName());
        }
    }

    @Override
    public void onExitRegion(IARegion region) {

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        if (amapLocation != null) {
            // A non-zero error code is ignored, which leaves the 8-second timeout to report the
            // failure.
            if (amapLocation.getErrorCode() == 0) {
                // Stored as longitude,latitude for LocationUtils.getDistance.
                latlogString = amapLocation.getLongitude() + "," + amapLocation.getLatitude();
                Message message = new Message();
                message.what = HANLDER_MESSAGE_GET_AMAP_LOCATION_SUCCESSED;
                myHandler.sendMessage(message);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled. On grant, locating starts as when the permission was
        // already held: the loading dialog, the timeout and the AMap check.
        if (requestCode == PermissionUtils.LOCATION_REQUEST_CODE) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                getUserLocation();
            } else {
                // On denial only this warning is shown. No loading dialog, timeout or location
                // request starts, so no route is planned.
                OneButtonDialog oneButtonDialog = new OneButtonDialog(this, R.style.MyDialogStyle, false, false);
                oneButtonDialog.setTitle("警告");
                oneButtonDialog.setContent("您已拒绝 " + APKVersionCodeUtils.getAppName(this) + " 的定位权限\n请前往设置->应用->" + APKVersionCodeUtils.getAppName(this) + "->权限管理中打开相关权限，否则应用将无法准确定位您的当前位置！");
                oneButtonDialog.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A valid search result replaces the destination and replans from the current position.
        // With no fix yet, planRoute posts a 5-second timeout, and a fix that arrives before it
        // plans instead.
        if (requestCode == GUIDE_SEARCH_CODE) {
            if (data != null && resultCode == RESULT_OK) {
                GuideSearchResultPo po = (GuideSearchResultPo) data.getSerializableExtra(GlobalVarUtil.INTENT_KEY_GUIDE_SEARCH);
                if (po != null && po.getId() >= 0) {
                    // A fresh end point is built so a later hand-off to outdoor navigation carries
                    // the new destination.
                    guideEndPointPo = new GuideEndPointPo();
                    isNeedPlanRoute = true;
                    destinationName = po.getName();
                    tv_end_point.setText(destinationName);
                    endX = po.getxAxis();
                    endY = po.getyAxis();
                    endZ = po.getzAxis();
                    guideEndPointPo.setDestinationName(destinationName);
                    guideEndPointPo.setEndX(endX);
                    guideEndPointPo.setEndY(endY);
                    guideEndPointPo.setEndZ(endZ);
                    planRoute();
                }
            }
        }
    }

    /**
     * Null until getAMapLocation runs. onPause checks for null before releasing it.
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * 初始化高德地图定位
     */
    private void setAMapLocationClientOption(){
        // A new option object is built on each call. It asks for a single fresh high-accuracy fix,
        // so each startLocation yields one result.
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置单次定位
        mLocationOption.setOnceLocation(true);
        //设置是否返回最近的定位信息
        mLocationOption.setOnceLocationLatest(true);
        // Mock positions are refused.
        mLocationOption.setMockEnable(false);
        //设置是否开启缓存（获取的定位信息持续一段时间不变）
        mLocationOption.setLocationCacheEnable(false);
    }

    public AMapLocationClientOption mLocationOption = null;
    /**
     * 申请位置权限
     */
    private void checkLocationPermission() {
        // With permission already held, locating starts at once. Otherwise the answer arrives in
        // onRequestPermissionsResult.
        if (PermissionUtils.hasLocationPermission(this)) {
            getUserLocation();
        } else {
            PermissionUtils.requestLocationPermissions(this);
        }
    }

    /**
     * 定位
     */
    private void getUserLocation() {
        setLoadingMessage("定位中...");
        showLoading();
        // The start button stays hidden until a new route succeeds.
        ll_start_guide.setVisibility(View.GONE);
        // 8秒内定位不出当前位置，提示当前位置获取失败
        myHandler.sendEmptyMessageDelayed(MESSAGE_NOT_CURRENT_LOCCATION, 8000);
        // Outdoor-to-indoor skips the AMap distance check and goes straight to indoor positioning.
        if(isOutdoorToIndoor){
            if (!checkBluetoothIsOpen()) {
                if (bluetoothDialog == null) {
                    createBluetoothDialog();
                }
                bluetoothDialog.show();
            }
            mLocationManager.requestLocationUpdates(IALocationRequest.create(), this);
        }else{
            // 获取高德当前定位
            getAMapLocation();
        }
    }

    /**
     * 高德地图定位
     */
    private void getAMapLocation(){
        // A new client is created per call. onPause releases it only when the page is finishing or
        // being recreated.
        mLocationClient = new AMapLocationClient(mContext);
        //设置定位参数
        setAMapLocationClientOption();
        mLocationClient.setLocationOption(mLocationOption);
        //设置定位监听
        mLocationClient.setLocationListener(this);
        // 获取当前定位
        mLocationClient.startLocation();
    }

    /**
     * 检测蓝牙是否打开
     */
    private boolean checkBluetoothIsOpen() {
        if (!BluetoothUtils.getInstance().checkBluetoothIsOpen()) {
            return false;
        }
        return true;
    }

    /**
     * 创建蓝牙未开启弹窗
     */
    private void createBluetoothDialog() {
        bluetoothDialog = new TowButtonDialog(RoutePlanActivity.this, R.style.MyDialogStyle, true, true);
        bluetoothDialog.setTitle("提示");
        bluetoothDialog.setContent("您当前蓝牙未开启，是否开启蓝牙提高定位精度");
        bluetoothDialog.setOnDialogButtonClickListener(new TowButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onClickListener(int id) {
                // Button id 0 turns Bluetooth on. Any other id does nothing here.
                if (id == 0) {
                    BluetoothUtils.getInstance().openBluetooth();
                }

            }
        });
    }

    /**
     * 楼层切换
     */
    private void floorChange(String floorName) {
        // 楼层自动切换
        if (floorPickerData != null) {
            // Unknown region names are ignored. A known name moves both the user's floor and the
            // shown floor.
            Integer floor = floorPickerData.get(floorName);
            if (floor != null) {
                currentPeopleFloor = floor;
                if (floorAdapter != null) {
                    switchFloor(currentPeopleFloor);
                }
            }
        }
    }

    /**
     * 楼层切换
     */
    private void switchFloor(int floor) {
        // 切换楼层在地图上显示
        currentShowFloor = floor;
        // 显示楼层高亮
        floorAdapter.updateFloor(currentShowFloor);
        // The list shows the top floor first. With 4 floors, index 0 is at position 4 - (0 + 1) =
        // 3.
        int position = floorAdapter.getCount() - (floor + 1);
        lv_floor.smoothScrollToPosition(position);
        // Redraws after the map switches, because both drawing methods filter by currentShowFloor.
        mapViewUtils.switchFloor(floor);

        // 绘制当前楼层导航路线
        drawableGuideRouteAndArrow();
        // 绘制当前楼层起点和终点.
        drawRouteStartAndEndPointInMap();
    }

    /**
     * 创建楼层
     */
    private void createFloorPlan() {
        // Maps each floor name to its index in floorPlans, so IndoorAtlas region names can be
        // turned into floors.
        floorPickerData = new HashMap<>();
        // 设置楼层显示
        rl_floor.setVisibility(View.VISIBLE);
        ll_floor_change.setVisibility(View.VISIBLE);
        List<String> floors = new ArrayList<>();
        for (int i = 0; i < floorPlans.size(); i++) {
            // Inserting at the front reverses the order, so the highest index is listed first.
            floors.add(0, floorPlans.get(i).getFloorName());
            // 设置楼层数据
            floorPickerData.put(floorPlans.get(i).getFloorName(), i);
            // If several plans are flagged, the last one wins. With none flagged, both floors keep
            // their earlier values.
            if (floorPlans.get(i).isFirstshow()) {
                currentPeopleFloor = i;
                currentShowFloor = i;
            }
        }

        if(floorAdapter == null){
            floorAdapter = new FloorAdapter(this);
            lv_floor.setAdapter(floorAdapter);
        }
        floorAdapter.notifyData(floors);
        // 高亮当前楼层
        floorAdapter.updateFloor(currentPeopleFloor);
        // Same reversed-position rule as switchFloor.
        int position = floorAdapter.getCount() - (currentPeopleFloor + 1);
        lv_floor.smoothScrollToPosition(position);
    }

    /**
     * 规划路线
     */
    private void planRoute() {
        setLoadingMessage("路线规划中...");
        // Loading shows even without a fix. The timeout message then hides it.
        showLoading();
        ll_start_guide.setVisibility(View.GONE);
        if (currentPoint != null) {
            // Cleared before the request so later fixes do not start a second plan.
            isNeedPlanRoute = false;
            // 清除之前的规划路线
            if (lineGroup != null) {
                // Old route data and all graphics are removed, so nothing from the previous
                // destination stays on screen.
                lineGroup.clear();
            }

            startAndEndOverlay.getGraphics().clear();
            routeOverlay.getGraphics().clear();
            arrowOverlay.getGraphics().clear();
            // 设置起点和终点坐标
            if (currentPoint.hasZ()) {
                endPoint = new Point(endX, endY, endZ, SpatialReferences.getWebMercator());
                startPoint = new Point(currentPoint.getX(), currentPoint.getY(), currentPoint.getZ(), SpatialReferences.getWebMercator());
            } else {
                endPoint = new Point(endX, endY, SpatialReferences.getWebMercator());
                startPoint = new Point(currentPoint.getX(), currentPoint.getY(), SpatialReferences.getWebMercator());
            }

            // The result arrives later on myHandler as a plan-success or plan-failure message.
            mapViewUtils.planRoute(marketDetailPo.getPlanningUrl(), startPoint, endPoint, myHandler);
        } else {
            // 5秒后提示无法获取当前位置
            myHandler.sendEmptyMessageDelayed(MESSAGE_NOT_CURRENT_LOCCATION, 5000);
        }
    }

    /**
     * 绘制起点和终点
     */
    private void drawRouteStartAndEndPointInMap() {
        if (startAndEndOverlay == null) {
            return;
        }
        // Cleared first, so switching floors removes markers that are not on the shown floor.
        startAndEndOverlay.getGraphics().clear();
        if (routeStartPoint == null || routeEndPoint == null) {
            return;
        }

        // Same Z / 5 floor rule as the route. A start at Z 5 is floor index 1.
        int startFloor = (int) routeStartPoint.getZ() / 5;
        int endFloor = (int) routeEndPoint.getZ() / 5;

        // 绘制当前楼层起点
        if (startFloor == currentShowFloor) {
            // The symbol is built and loaded on first use. The graphic is added by a done-loading
            // listener, so it appears only once the picture is ready.
            if (startSymbol == null) {
                BitmapDrawable red_point = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.icon_map_start_ponit);
                startSymbol = new PictureMarkerSymbol(red_point);
                startSymbol.setHeight(30f);
                startSymbol.setWidth(30f);
                startSymbol.setOffsetY(15);
                startSymbol.loadAsync();
            }
            startSymbol.addDoneLoadingListener(new Runnable() {
                @Override
                public void run() {
                    Graphic startGraphic = new Graphic(routeStartPoint, startSymbol);
                    startAndEndOverlay.getGraphics().add(startGraphic);
                }
            });
        }

        // 绘制当前楼层终点
        if (endFloor == currentShowFloor) {
            if (endSymbol == null) {
                BitmapDrawable blue_point = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.icon_map_end_ponit);
                endSymbol = new PictureMarkerSymbol(blue_point);
                endSymbol.setHeight(30f);
                endSymbol.setWidth(30f);
                endSymbol.setOffsetY(15);
                endSymbol.loadAsync();
            }

            endSymbol.addDoneLoadingListener(new Runnable() {
                @Override
                public void run() {
                    Graphic endGraphic = new Graphic(routeEndPoint, endSymbol);
                    startAndEndOverlay.getGraphics().add(endGraphic);
                }
            });
        }
    }

    /**
     * 绘制路线和箭头
     */
    private void drawableGuideRouteAndArrow() {
        // Both layers are cleared first, so a floor without a route segment shows nothing.
        routeOverlay.getGraphics().clear();
        arrowOverlay.getGraphics().clear();
        if (lineGroup == null || lineGroup.isEmpty()) {
            return;
        }
        if (currentShowFloor >= 0) {
            // 绘制所在楼层路线
            Polyline multiPoints = lineGroup.get(currentShowFloor);
            if (multiPoints != null) {
                // 绘制规划线路的背景样式
                int readColor = getResources().getColor(R.color.route_bg);
                // Wide background line drawn under the arrows.
                SimpleLineSymbol lineSym = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, readColor, 9);
                Graphic graphic = new Graphic(multiPoints, lineSym);
                // 绘制寻径的路线
                routeOverlay.getGraphics().add(graphic);

                // 获取路线点集合
                ImmutablePartCollection parts = multiPoints.getParts();
                Iterator<Point> pointIterator = parts.get(0).getPoints().iterator();
                List<Point> pointList = new ArrayList<>();
                while (pointIterator.hasNext()) {
                    pointList.add(pointIterator.next());
                }

                // 绘制路线上的方向箭头
                for (int i = 0; i < pointList.size() - 1; i++) {
                    Point point1 = pointList.get(i);
                    Point point2 = pointList.get(i + 1);
                    double middleX = (point1.getX() + point2.getX()) / 2;
                    double middleY = (point1.getY() + point2.getY()) / 2;
                    double z = point1.getZ();
                    Point pointMiddle = new Point(middleX, middleY, z, SpatialReferences.getWebMercator());
                    // The arrow glyph is rotated by the segment's azimuth. MAP alignment ties that
                    // rotation to the map, so arrows keep pointing along the route when the map
                    // rotates.
                    double twoPointAzimuth = CoordinateUtil.getTwoPointAzimuth(point1, point2);

                    TextSymbol textSymbol = new TextSymbol(14, "∧", getResources().getColor(R.color.white), TextSymbol.HorizontalAlignment.CENTER, TextSymbol.VerticalAlignment.MIDDLE);
                    textSymbol.setAngle((float) twoPointAzimuth);
                    textSymbol.setAngleAlignment(MarkerSymbol.AngleAlignment.MAP);
                    Graphic arrowGraphic = new Graphic(pointMiddle, textSymbol);
                    arrowOverlay.getGraphics().add(arrowGraphic);
                }
            }
        }
    }
}

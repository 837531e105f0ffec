/*
 * Runs turn-by-turn indoor navigation on an ArcGIS map along a route that an earlier screen
 * planned and stored in MyApplication. loadData splits that route into per-floor polylines, route
 * segments (arGuidePos) and a map matcher, then starts location and floor-region updates. Each
 * location update, at most about one per second, is converted to Web Mercator with the floor
 * encoded as Z = floor index * 5, snapped to the route, and turned into spoken and on-screen
 * prompts, a floor-change dialog, a replanning request or a blue-dot move. Replanning results,
 * blue-dot moves and floor arrivals come back through myHandler into sendDataMessage. Shared flags
 * such as isPlanRountAgain, isTakeElevator and isArriveEnd decide which of these paths each update
 * takes.
 */
package com.sc.arguide.modular.guide.page;

import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.PointCollection;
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
import com.sc.arguide.base.utils.DateUtils;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.ARGuidePo;
import com.sc.arguide.bean.DeviationPointPo;
import com.sc.arguide.bean.FloorPlanPo;
import com.sc.arguide.bean.MapModel;
import com.sc.arguide.bean.MarketDetailPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.dialog.TakeElevatorTipDialog;
import com.sc.arguide.modular.guide.impl.GuideModelImpl;
import com.sc.arguide.modular.guide.impl.GuidePresenterImpl;
import com.sc.arguide.popupwindow.GuideEvaluatePopupWindow;
import com.sc.arguide.utils.ARServiceUtils;
import com.sc.arguide.utils.BluetoothUtils;
import com.sc.arguide.utils.CoordinateUtil;
import com.sc.arguide.utils.DoubleUtils;
import com.sc.arguide.utils.GPSUtil;
import com.sc.arguide.utils.GuideUtils;
import com.sc.arguide.utils.IndoorAtlasLocationUtils;
import com.sc.arguide.utils.LocationUtils;
import com.sc.arguide.utils.MapMatchingUtils;
import com.sc.arguide.utils.MapViewUtils;
import com.sc.arguide.utils.PermissionUtils;
import com.sc.arguide.utils.SensorUtils;
import com.sc.arguide.utils.SpeechUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Works as its own click, IndoorAtlas location and region listener. The presenter and model types
 * come from the guide module and are used only to post feedback and trajectory logs.
 */
public class MapGuideActivity extends BaseMvpActivity<GuidePresenterImpl, GuideModelImpl>
        implements View.OnClickListener, IALocationListener, IARegion.Listener {

    /**
     * Also passed as the request tag with both presenter calls at the bottom of the file.
     */
    private final String TAG = MapGuideActivity.class.getSimpleName();
    /**
     * These codes share sendDataMessage's switch with MapViewUtils.MESSAGE_PLAN_ROUTE_* constants,
     * so their values must differ from those or the switch will not compile.
     */
    private final int HANDLER_MESSAGE_LOCATION_CHANGE = 2;
    private final int HANDLER_MESSAGE_CANNOT_GET_LOCATION = 3;
    private final int HANDLER_MESSAGE_REACH_TARGET_FLOOR = 4;

    private RelativeLayout rl_add, rl_reduce, rl_end_guide;
    private ImageView iv_guide_tip;
    private TextView tv_current_floor,tv_destination_floor_text;
    private TextView tv_guide_tip;
    private LinearLayout ll_current_floor,ll_end_guide,ll_guide_tip,ll_background;
    private MapView mapView;
    private MapViewUtils mMapViewUtils;
    private IALocationManager mLocationManager;
    private GuideEvaluatePopupWindow guideEvaluatePopupWindow;
    private GraphicsOverlay arrowOverlay;
    private GraphicsOverlay routeOverlay;
    private GraphicsOverlay startAndEndOverlay;
    private PictureMarkerSymbol startSymbol, endSymbol;

    /**
     * Maps a floor name, as reported by IndoorAtlas floor-plan regions, to its index in
     * floorPlans. If two plans share a name, the later index wins.
     */
    private Map<String, Integer> floorPickerData;
    private List<FloorPlanPo> floorPlans;
    /**
     * Index into floorPlans of the floor the user is on. It also selects which polyline in
     * lineGroup and which start or end markers are drawn.
     */
    private int currentPeopleFloor = 0;

    private SensorUtils sensorUtils;

    private List<ARGuidePo> arGuidePos;
    private MarketDetailPo marketDetailPo;
    /**
     * Per-floor pieces of the route, keyed by floor index, as built by MapViewUtils.lineGroup from
     * the route's points.
     */
    private Map<Integer, Polyline> lineGroup;
    /**
     * Both come from the first part of guidePolyline. Their Z divided by 5 gives the start and end
     * floor indexes.
     */
    private Point routeStartPoint, routeEndPoint;
    private Polyline guidePolyline;
    private MapMatchingUtils mapMatchingUtils;
    private TakeElevatorTipDialog elevatorTipDialog;
    private TowButtonDialog bluetoothDialog;
    private String destinationName;

    /**
     * True until the first onResume, which checks permissions instead of re-registering listeners.
     * loadData has already registered the listeners by then.
     */
    private boolean isOncreate = true;

    @Override
    protected void setStatusBar() {
        // Makes the status bar transparent so the map can draw beneath it.
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    @Override
    protected void initView() {
        // Gets the IndoorAtlas manager from a utility class. loadData, onResume and onPause
        // register and unregister this activity on it.
        mLocationManager = IndoorAtlasLocationUtils.getInstance();
        mMapViewUtils = new MapViewUtils(this, MapModel.NAVIGATION.ordinal());
        mapView = findViewById(R.id.mapView);
        iv_guide_tip = findViewById(R.id.iv_guide_tip);
        tv_current_floor = findViewById(R.id.tv_current_floor);
        ll_current_floor = findViewById(R.id.ll_current_floor);
        tv_guide_tip = findViewById(R.id.tv_guide_tip);
        rl_add = findViewById(R.id.rl_add);
        rl_reduce = findViewById(R.id.rl_reduce);
        rl_end_guide = findViewById(R.id.rl_end_guide);
        tv_destination_floor_text = findViewById(R.id.tv_destination_floor_text);
        ll_end_guide = findViewById(R.id.ll_end_guide);
        ll_guide_tip = findViewById(R.id.ll_guide_tip);
        ll_background = findViewById(R.id.ll_background);

        //添加导航评价弹出框
        createGuideEvaluatePopupWindow();

        // The prompt bar stays hidden until guide() runs for the first time.
        ll_guide_tip.setVisibility(View.GONE);

        mMapViewUtils.setMapView(mapView);
        startAndEndOverlay = new GraphicsOverlay();
        routeOverlay = new GraphicsOverlay();
        arrowOverlay = new GraphicsOverlay();
        // Overlays draw in list order, so direction arrows sit on top of the route line and the
        // start and end markers sit on top of both.
        mapView.getGraphicsOverlays().add(routeOverlay);
        mapView.getGraphicsOverlays().add(arrowOverlay);
        mapView.getGraphicsOverlays().add(startAndEndOverlay);

        // Starts the orientation sensor here. onPause unregisters it and onResume registers it
        // again on every resume after the first.
        sensorUtils = new SensorUtils(mContext);
        sensorUtils.registerSensor();
    }

    @Override
    protected void bindListener() {
        rl_add.setOnClickListener(this);
        rl_reduce.setOnClickListener(this);
        rl_end_guide.setOnClickListener(this);
        // Only the heading angle is forwarded; it turns the location symbol through
        // MapViewUtils.updateCourse.
        sensorUtils.setOnSensorChangeListener(new SensorUtils.OnSensorChangeListener() {
            @Override
            public void onAngleChangeListener(double angle, double pitch, double amplitude) {
                if (mMapViewUtils != null) {
                    mMapViewUtils.updateCourse(angle);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The end-guide button closes the activity without showing the evaluation popup.
        switch (v.getId()) {
            case R.id.rl_add:
                mMapViewUtils.mapZoomAdd();
                break;
            case R.id.rl_reduce:
                mMapViewUtils.mapZoomReduce();
                break;
            case R.id.rl_end_guide:
                finish();
                break;
        }
    }

    @Override
    protected void loadData() {
        // The activity needs a market detail with a non-negative id and a route polyline already
        // stored in MyApplication; if either is missing it closes at once.
        marketDetailPo = (MarketDetailPo) getIntent().getSerializableExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL);
        destinationName = getIntent().getStringExtra(GlobalVarUtil.INTENT_KEY_DESTINATION_NAME);
        guidePolyline = MyApplication.getInstance().getLastGuidePolyline();
        if (marketDetailPo == null || marketDetailPo.getId() < 0 || guidePolyline == null) {
            finish();
            return;
        }
        //初始化楼层信息
        mMapViewUtils.setMarketDetailPo(marketDetailPo);
        mMapViewUtils.setMapViewInfo();
        // floorPlans must be read after setMapViewInfo, since MapViewUtils fills them there.
        floorPlans = mMapViewUtils.getFloorPlans();
        floorPickerData = new HashMap<>();
        // Builds the name-to-index lookup that floorChange uses to turn IndoorAtlas region names
        // into floor indexes.
        for (int i = 0; i < floorPlans.size(); i++) {
            floorPickerData.put(floorPlans.get(i).getFloorName(), i);
        }
        // Starts on the floor flagged isFirstshow; if several are flagged the last one wins, and
        // if none is flagged the floor stays 0.
        for (int i = 0; i < floorPlans.size(); i++) {
            if (floorPlans.get(i).isFirstshow()) {
                currentPeopleFloor = i;
            }
        }
        // Only the first part of the polyline is used, both for the end points and for the point
        // list below.
        routeStartPoint = guidePolyline.getParts().get(0).getStartPoint();
        routeEndPoint = guidePolyline.getParts().get(0).getEndPoint();
        drawRouteStartAndEndPointInMap();
        //绑定路线
        PointCollection pointCollection = guidePolyline.getParts().get(0).getPoints();
        // The same ordered point list feeds the per-floor split, the map matcher and the
        // route-segment list, so their segment numbers refer to the same route.
        List<Point> points = new ArrayList<>();
        Iterator<Point> iterator = pointCollection.iterator();
        while (iterator.hasNext()) {
            Point point = iterator.next();
            points.add(point);
        }
        //绑定多层路线
        lineGroup = mMapViewUtils.lineGroup(points);
        //添加匹配类
        mapMatchingUtils = new MapMatchingUtils(points, MapGuideActivity.this);
        //获取AR列表
        arGuidePos = ARServiceUtils.getARGuideList(points);
        //绘制路线和方位标识
        drawableGuideRouteAndArrow();

        // Shows the floor labels and switches the map to the starting floor before location
        // updates begin.
        setFloorData();
        mMapViewUtils.switchFloor(currentPeopleFloor);

        // 定位初始化
        mLocationManager.requestLocationUpdates(IALocationRequest.create(), this);
        mLocationManager.registerRegionListener(this);

        //初始化语音播报工具类
        speechUtils = new SpeechUtils(mContext);

        //设置导航评价弹出框数据
        setPopupWindowData();

        //若超过5秒还未返回蓝点位置，则提示用户
        myHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_CANNOT_GET_LOCATION, 1000 * 5);
    }

    @Override
    protected void sendDataMessage(Message msg) {
        // Handles MapViewUtils route-planning results as well as this activity's own message
        // codes.
        switch (msg.what) {
            case MapViewUtils.MESSAGE_PLAN_ROUTE_SUCCESSED:
                // A new route replaces the stored one in MyApplication as well, so the stored
                // polyline and this screen stay in step.
                guidePolyline = (Polyline) msg.obj;
                MyApplication.getInstance().setLastGuidePolyline(guidePolyline);
                routeStartPoint = guidePolyline.getParts().get(0).getStartPoint();
                routeEndPoint = guidePolyline.getParts().get(0).getEndPoint();
                // Rebuilds every route-derived structure in the same order as loadData so segment
                // numbers, floor pieces and matcher agree with the new route.
                PointCollection pointCollection = guidePolyline.getParts().get(0).getPoints();
                List<Point> points = new ArrayList<>();
                Iterator<Point> iterator = pointCollection.iterator();
                while (iterator.hasNext()) {
                    Point point = iterator.next();
                    points.add(point);
                }
                //绑定多层路线
                lineGroup = mMapViewUtils.lineGroup(points);
                //添加匹配类
                mapMatchingUtils = new MapMatchingUtils(points, MapGuideActivity.this);
                //获取AR列表
                arGuidePos = ARServiceUtils.getARGuideList(points);
                //绘制路线
                drawRouteStartAndEndPointInMap();
                drawableGuideRouteAndArrow();
                //标识无需重新规划
                isPlanRountAgain = false;
                continuityDeviateNum = 0;
                setPopupWindowData();
                break;
            case MapViewUtils.MESSAGE_PLAN_ROUTE_FAILLED:
                // On failure the flags are cleared too, so five more consecutive off-route updates
                // will trigger another planning attempt.
                isPlanRountAgain = false;
                continuityDeviateNum = 0;
                ToastUtils.showToast("规划路线失败...");
                break;
            case HANDLER_MESSAGE_LOCATION_CHANGE:
                Point point = (Point) msg.obj;
                // Moves the blue location dot to the given Web Mercator point.
                mMapViewUtils.updateLocation(point);
                break;
            case HANDLER_MESSAGE_CANNOT_GET_LOCATION:
                ToastUtils.showToast("无法获取您的当前位置，请检查是否开启定位权限...");
                break;
            case HANDLER_MESSAGE_REACH_TARGET_FLOOR:
                // Sent by floorChange when the user enters the floor chosen in the elevator
                // dialog; clearing isTakeElevator lets location updates reach guide() again.
                if(elevatorTipDialog != null){
                    elevatorTipDialog.dismissDialog();
                }
                isTakeElevator = false;
                takeElevatorTargetFloor = -1;
                break;
        }
    }

    @Override
    public void onLocationChanged(IALocation location) {
        // The first location update cancels the pending 5-second "cannot get location" warning
        // from loadData.
        if (myHandler.hasMessages(HANDLER_MESSAGE_CANNOT_GET_LOCATION)) {
            myHandler.removeMessages(HANDLER_MESSAGE_CANNOT_GET_LOCATION);
        }
        double latitude = location.getLatitude();//纬度
        double longitude = location.getLongitude();//经度
        // Updates closer than 1000 ms to the last handled one are dropped; time is only advanced
        // when an update gets through.
        if ((System.currentTimeMillis() - time) > 1000) {
            // Distance from the raw position, as a "longitude,latitude" string, to the market's
            // stored coordinates. It only decides whether the trajectory is logged.
            int distance = LocationUtils.getDistance(longitude + "," + latitude, marketDetailPo.getLal());
            time = System.currentTimeMillis();
            // Encodes the floor into the point's height: floor index 2 gives z = 10, and dividing
            // Z by 5 elsewhere recovers index 2.
            int z = currentPeopleFloor * 5;
            double lon, lat;
            // 将火星坐标转换成84坐标
            double[] gps84 = GPSUtil.gcj02_To_Gps84(latitude, longitude);
            if (gps84 != null && gps84.length == 2) {
                lat = gps84[0];
                lon = gps84[1];
                com.esri.arcgisruntime.geometry.Point webMercatorPoint =
                        CoordinateUtil.wgs84ToWebMercatorHaveZ(lat, lon, z);
                // Trajectory points are only posted while the computed distance to the market is
                // under 200.
                if (distance < 200) {
                    saveTrajectory(Double.toString(lat),Double.toString(lon),webMercatorPoint);
                }
                // While the elevator dialog is pending, updates are neither guided nor drawn. Once
                // the end is reached or a replan is running, they only move the blue dot and skip
                // snapping and prompts.
                if(!isTakeElevator) {
                    if(!isArriveEnd){
                        if(!isPlanRountAgain) {
                            guide(webMercatorPoint);
                        } else {
                            //更新蓝点位置
                            Message msg = new Message();
                            msg.obj = webMercatorPoint;
                            msg.what = HANDLER_MESSAGE_LOCATION_CHANGE;
                            myHandler.sendMessage(msg);
                        }
                    } else {
                        //更新蓝点位置
                        Message msg = new Message();
                        msg.obj = webMercatorPoint;
                        msg.what = HANDLER_MESSAGE_LOCATION_CHANGE;
                        myHandler.sendMessage(msg);
                    }
                }

            }

        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onEnterRegion(IARegion region) {
        // Only floor-plan regions change floors; the region name must match a FloorPlanPo floor
        // name exactly to be found.
        if (region.getType() == IARegion.TYPE_FLOOR_PLAN) {
            floorChange(region.getName());
        }
    }

    @Override
    public void onExitRegion(IARegion region) {

    }

    @Override
    protected void onResume() {
        // The first resume only checks location permission and Bluetooth, because sensors and
        // location updates were registered in initView and loadData.
        if (isOncreate) {
            isOncreate = false;
            //判断是否具有定位权限
            checkLocationPermission();
        } else {
            // Later resumes re-register what onPause removed.
            sensorUtils.registerSensor();
            mLocationManager.requestLocationUpdates(IALocationRequest.create(), this);
            mLocationManager.registerRegionListener(this);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops sensors and location updates while the screen is not in front.
        sensorUtils.unRegisterSensor();
        mLocationManager.removeLocationUpdates(this);
        mLocationManager.unregisterRegionListener(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PermissionUtils.LOCATION_REQUEST_CODE:
                // 如果请求被取消，则结果数组为空。
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    // 权限已被允许
                    checkBluetoothIsOpen();
                } else {
                    // On denial the dialog only explains how to enable the permission in system
                    // settings; nothing requests it again.
                    OneButtonDialog oneButtonDialog = new OneButtonDialog(MapGuideActivity.this, R.style.MyDialogStyle, false, false);
                    oneButtonDialog.setTitle("警告");
                    oneButtonDialog.setContent("您已拒绝 " + APKVersionCodeUtils.getAppName(this)
                            + " 的定位权限\n" + "请前往设置->应用->" + APKVersionCodeUtils.getAppName(this)
                            + "->权限管理中打开相关权限，否则应用将无法准确定位您的当前位置！");
                    oneButtonDialog.show();
                }
                break;
        }
    }

    private void setFloorData() {
        //当前楼层
        if (currentPeopleFloor < floorPlans.size()) {
            String floorName = floorPlans.get(currentPeopleFloor).getFloorName();
            tv_current_floor.setText(floorName);
        }
        //目标楼层
        int endFloor = (int) routeEndPoint.getZ() / 5;
        if (endFloor < floorPlans.size()) {
            tv_destination_floor_text.setVisibility(View.VISIBLE);
            String floorName = floorPlans.get(endFloor).getFloorName();
            if(!StringUtils.isEmpty(destinationName)){
                // The floor name and destination name are joined with no separator.
                tv_destination_floor_text.setText(floorName + destinationName);
            } else {
                tv_destination_floor_text.setText(floorName);
            }

        } else {
            tv_destination_floor_text.setVisibility(View.GONE);
        }
    }

    private void floorChange(String floorName) {
        if (floorPickerData != null) {
            Integer floor = floorPickerData.get(floorName);
            if (floor != null) {
                int i = floor.intValue();
                // Reports the elevator target as reached only while the elevator dialog is active
                // and the new floor index equals the one chosen in guide().
                if(isTakeElevator && takeElevatorTargetFloor > -1 && i == takeElevatorTargetFloor){
                    Message msg = new Message();
                    msg.what = HANDLER_MESSAGE_REACH_TARGET_FLOOR;
                    myHandler.sendMessage(msg);
                }
                // The floor index is updated before redrawing, because the drawing methods read
                // currentPeopleFloor.
                currentPeopleFloor = i;
                switchFloor(i);
                setFloorData();
            }
        }
    }

    private void switchFloor(int floor) {
        // Switches the map layers first, then redraws the route piece and markers that belong to
        // the new floor.
        mMapViewUtils.switchFloor(floor);
        drawableGuideRouteAndArrow();
        drawRouteStartAndEndPointInMap();
    }

    private void drawRouteStartAndEndPointInMap() {
        if (startAndEndOverlay != null) {
            //绘制起点终点
            startAndEndOverlay.getGraphics().clear();
            if(routeStartPoint != null && routeEndPoint != null) {
                int startFloor = (int) routeStartPoint.getZ() / 5;
                if (startFloor == currentPeopleFloor) {
                    // Each symbol is built and loaded once, then reused on later redraws.
                    if (startSymbol == null) {
                        BitmapDrawable startUpDrawable = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.icon_map_start_ponit);
                        startSymbol = new PictureMarkerSymbol(startUpDrawable);
                        startSymbol.setHeight(30);
                        startSymbol.setWidth(30);
                        // Raising the 30-pixel icon by half its height, 15, puts its bottom edge
                        // on the route point instead of its center.
                        startSymbol.setOffsetY(15);
                        startSymbol.loadAsync();
                    }
                    // The graphic is added from the load-complete callback because loadAsync may
                    // still be running when this line is reached.
                    startSymbol.addDoneLoadingListener(new Runnable() {
                        @Override
                        public void run() {
                            Graphic graphic = new Graphic(routeStartPoint, startSymbol);
                            startAndEndOverlay.getGraphics().add(graphic);
                        }
                    });
                }
                int endFloor = (int) routeEndPoint.getZ() / 5;
                if (endFloor == currentPeopleFloor) {
                    if (endSymbol == null) {
                        BitmapDrawable endUpDrawable = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.icon_map_end_ponit);
                        endSymbol = new PictureMarkerSymbol(endUpDrawable);
                        endSymbol.setHeight(30);
                        endSymbol.setWidth(30);
                        endSymbol.setOffsetY(15);
                        endSymbol.loadAsync();
                    }
                    endSymbol.addDoneLoadingListener(new Runnable() {
                        @Override
                        public void run() {
                            Graphic graphic = new Graphic(routeEndPoint, endSymbol);
                            startAndEndOverlay.getGraphics().add(graphic);
                        }
                    });
                }
            }
        }
    }

    private void drawableGuideRouteAndArrow() {
        // Both overlays are cleared on every call, so a floor with no route piece ends up showing
        // nothing.
        routeOverlay.getGraphics().clear();
        arrowOverlay.getGraphics().clear();
        // Only the piece of the route on the current floor is drawn; the other floors' pieces stay
        // in lineGroup.
        if (lineGroup != null && !lineGroup.isEmpty() && currentPeopleFloor >= 0) {
            Polyline nowFloorPolyline = lineGroup.get(currentPeopleFloor);
            if (nowFloorPolyline != null) {
                //绘制线路
                int lineColor = getResources().getColor(R.color.route_bg);
                // 创建使用线色符号
                SimpleLineSymbol routeLineSymbol = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, lineColor, 9);
                // 创建当前楼层路线图形
                Graphic routeGraphic = new Graphic(nowFloorPolyline, routeLineSymbol);
                routeOverlay.getGraphics().add(routeGraphic);
                //计算角度
                PointCollection pointCollection = nowFloorPolyline.getParts().get(0).getPoints();
                Iterator<Point> iterator = pointCollection.iterator();
                List<Point> points = new ArrayList<>();
                while (iterator.hasNext()) {
                    Point next = iterator.next();
                    points.add(next);
                }
                // Places one arrow per segment, so n points give n-1 arrows.
                for (int i = 0; i < points.size() - 1; i++) {
                    Point startPoint = points.get(i);
                    Point endPoint = points.get(i + 1);
                    // Each arrow sits at the segment's midpoint: from (0,0) to (10,20) it lands at
                    // (5,10), with the start point's Z.
                    double x = (startPoint.getX() + endPoint.getX()) / 2;
                    double y = (startPoint.getY() + endPoint.getY()) / 2;
                    Point tmpPoint = new Point(x, y, startPoint.getZ(), SpatialReferences.getWebMercator());
                    double twoPointAzimuth = CoordinateUtil.getTwoPointAzimuth(startPoint, endPoint);
                    // The arrow is a text symbol "∧" rotated by the segment's azimuth. MAP
                    // alignment keeps it pointing along the route when the map itself rotates.
                    TextSymbol ts = new TextSymbol(14, "∧", getResources().getColor(R.color.white), TextSymbol.HorizontalAlignment.CENTER, TextSymbol.VerticalAlignment.MIDDLE);
                    ts.setAngle((float) twoPointAzimuth);
                    ts.setAngleAlignment(MarkerSymbol.AngleAlignment.MAP);
                    Graphic graphic = new Graphic(tmpPoint, ts);
                    arrowOverlay.getGraphics().add(graphic);
                }
            }
        }
    }

    /**
     * 检查定位权限
     */
    private void checkLocationPermission() {
        // 检查权限
        if (!PermissionUtils.hasLocationPermission(this)) {
            // 无授权，编写申请权限代码
            PermissionUtils.requestLocationPermissions(this);
        } else {
            // With permission already granted, goes straight to the Bluetooth check.
            checkBluetoothIsOpen();
        }
    }

    private void checkBluetoothIsOpen() {
        // The dialog is only shown when Bluetooth is off; it is created once and reused.
        if (!BluetoothUtils.getInstance().checkBluetoothIsOpen()) {
            if (bluetoothDialog == null) {
                createBluetoothDialog();
            }
            bluetoothDialog.show();
        }
    }

    private void createBluetoothDialog() {
        bluetoothDialog = new TowButtonDialog(this, R.style.MyDialogStyle, true, true);
        bluetoothDialog.setTitle("提示");
        bluetoothDialog.setContent("您当前蓝牙未开启，是否开启蓝牙提高定位精度");
        bluetoothDialog.setOnDialogButtonClickListener(new TowButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onClickListener(int type) {
                // Only button type 0 turns Bluetooth on; any other button just closes the dialog.
                if (type == 0) {
                    BluetoothUtils.getInstance().openBluetooth();
                }
            }
        });
    }

    private void createGuideEvaluatePopupWindow() {
        // The popup is attached to ll_background. Submitting it posts the feedback; closing it
        // does nothing more.
        guideEvaluatePopupWindow = new GuideEvaluatePopupWindow(this, ll_background);
        guideEvaluatePopupWindow.setOnPopupWindowButtonClickListener(new GuideEvaluatePopupWindow
                .OnPopupWindowButtonClickListener() {
            @Override
            public void onSaveClickListener(int grade, String gdtype) {
                saveGuideEndFeedback(grade, gdtype);
            }

            @Override
            public void onCloseClikcListener() {

            }
        });
    }

    private void setPopupWindowData() {
        // Creates the popup if it is missing so this method also works when called after a replan.
        if (guideEvaluatePopupWindow == null) {
            createGuideEvaluatePopupWindow();
        }
        // Start and end floor indexes come from Z / 5. An index with no plan leaves the floor name
        // as an empty string.
        int startFloorIndex = (int) (routeStartPoint.getZ() / 5);
        String startFloorName = "";
        if (startFloorIndex < floorPlans.size()) {
            startFloorName = floorPlans.get(startFloorIndex).getFloorName();
        }
        int endFloorIndex = (int) (routeEndPoint.getZ() / 5);
        String endFloorName = "";
        if (endFloorIndex < floorPlans.size()) {
            endFloorName = floorPlans.get(endFloorIndex).getFloorName();
        }
        guideEvaluatePopupWindow.setData(startFloorName, endFloorName, destinationName);
    }

    /**
     * time holds the last handled location update for the 1-second throttle. nextSeq holds the
     * route segment the user is heading toward, where -1 forces a recompute, and nowSeq holds the
     * segment the latest update matched.
     */
    private long time = 0;
    private int nextSeq = -1, currentSeq = -1, nowSeq;
    /**
     * Each prompt type keeps its own last-spoken time, so a distance prompt cannot silence a turn,
     * deviation or arrival prompt.
     */
    private long straightLineVoiceTipTime = 0, breakPointVoiceTipTime1 = 0, breakPointVoiceTipTime2 = 0,
            endVoiceTipTime = 0, deviateVoiceTipTime = 0;
    /**
     * Counts consecutive off-route updates; any on-route match resets it to 0.
     */
    private int continuityDeviateNum = 0;
    private boolean isPlanRountAgain = false;
    /**
     * In seconds; each check multiplies by 1000, so any one kind of prompt is spoken at most once
     * every 20000 ms.
     */
    private int VOICE_TIP_TIME_INTERVAL = 20; //单位：秒
    private SpeechUtils speechUtils;
    /**
     * isArriveEnd is set once the user is within 3 of the end, and nothing shown here clears it.
     * isTakeElevator is set while the elevator dialog waits for the target floor.
     */
    private boolean isArriveEnd = false, isTakeElevator = false;
    private int takeElevatorTargetFloor = -1;

    /**
     * Snaps the position onto the route, picks the prompt for the current segment, and always ends
     * by moving the blue dot to the snapped point. The prompt depends on whether the user is on
     * the last segment and on the distance to the next segment's start: more than 5, more than 3
     * up to 5, or 3 and under.
     */
    private void guide(Point webMercatorPoint) {
        ll_guide_tip.setVisibility(View.VISIBLE);
        if (mapMatchingUtils != null) {
            // A negative sequence number from the matcher means the position did not match any
            // route segment, so it counts as off route.
            DeviationPointPo deviationPointPo = mapMatchingUtils.createEdgeTable(webMercatorPoint);
            nowSeq = deviationPointPo.getSeq();
            if (nowSeq >= 0) {
                //偏离距离小于指定的距离，表示着在路线上走，则上一次偏离继续计数置空
                continuityDeviateNum = 0;
                //下一阶段数值情况
                if (nowSeq >= nextSeq) {
                    nextSeq = ARServiceUtils.getNextSeq(arGuidePos, nowSeq);
                }

                if (nowSeq >= 0) {
                    if (nowSeq != currentSeq) {
                        currentSeq = nowSeq;
                    }
                    // On the last segment, the distance is measured to that segment's end instead
                    // of the next segment's start.
                    if (nextSeq == arGuidePos.size() - 1) {
                        //到达终点
                        double towPointDistance = CoordinateUtil.getTowPointDistance(deviationPointPo.getMatchPoint(),
                                arGuidePos.get(nextSeq).getEndPoint());
                        ImageUtil.getInstance().showImage("drawable://" + R.drawable.guide_tip_icon, iv_guide_tip);
                        String voiceText = "";
                        // Arrival is a distance of 3.0 or less: 2.4 gives the arrival message and
                        // 7.8 gives a countdown prompt.
                        if (Double.compare(towPointDistance, 3.0) == -1 || Double.compare(towPointDistance, 3.0) == 0) {
                            voiceText = "到达终点";
                            tv_guide_tip.setText("到达终点");
                            // The evaluation popup is shown only the first time arrival is
                            // detected, and from then on onLocationChanged only moves the blue
                            // dot.
                            if(!isArriveEnd){
                                isArriveEnd = true;
                                guideEvaluatePopupWindow.show();
                            }
                        } else {
                            voiceText = "前方" + towPointDistance + "米到达终点";
                            tv_guide_tip.setText(voiceText);
                        }
                        if ((System.currentTimeMillis() - endVoiceTipTime) > (VOICE_TIP_TIME_INTERVAL * 1000)) {
                            speechUtils.voiceAnnouncements(voiceText);
                            endVoiceTipTime = System.currentTimeMillis();
                        }
                    } else {
                        //直线距离大于5米直接语音告知还剩下多少米
                        double towPointDistance = CoordinateUtil.getTowPointDistance(deviationPointPo.getMatchPoint(),
                                arGuidePos.get(nextSeq).getStartPoint());
                        // More than 5 from the next turn, only a keep-walking prompt with the
                        // remaining distance is given.
                        if (Double.compare(towPointDistance, 5.0) == 1) {
                            ImageUtil.getInstance().showImage("drawable://" + R.drawable.guide_tip_icon, iv_guide_tip);
                            String voiceText = "沿当前道路行走" + towPointDistance + "米";
                            tv_guide_tip.setText(voiceText);
                            if ((System.currentTimeMillis() - straightLineVoiceTipTime) > (VOICE_TIP_TIME_INTERVAL * 1000)) {
                                speechUtils.voiceAnnouncements(voiceText);
                                straightLineVoiceTipTime = System.currentTimeMillis();
                            }
                        } else {
                            // Between 3 and 5 from the next turn, the upcoming action is announced
                            // together with its distance.
                            if (Double.compare(towPointDistance, 3.0) == 1) {
                                if (arGuidePos.get(nextSeq).isChangeFloor()) {
                                    // Finds the first segment at or after nextSeq that does not
                                    // change floor; its end Z / 5 is the floor the user should
                                    // reach. If every remaining segment changes floor, no prompt
                                    // is shown.
                                    int changeFloorSeq = -1;
                                    for (int i = nextSeq; i < arGuidePos.size(); i++) {
                                        boolean changeFloor = arGuidePos.get(i).isChangeFloor();
                                        if (!changeFloor) {
                                            changeFloorSeq = i;
                                            break;
                                        }
                                    }
                                    if (changeFloorSeq > -1) {
                                        int endFloorIndex = (int) arGuidePos.get(changeFloorSeq).getEndPoint().getZ() / 5;
                                        if (endFloorIndex < floorPlans.size()) {
                                            // The spoken number is the plan's floor value, not its
                                            // list index.
                                            int endFloor = floorPlans.get(endFloorIndex).getFloor();
                                            ImageUtil.getInstance().showImage("drawable://" + R.drawable.elevator_icon, iv_guide_tip);
                                            String voiceText = "";
                                            // The market's isElevator value chooses between
                                            // elevator wording (1) and stairs wording (anything
                                            // else).
                                            if (marketDetailPo.getIsElevator() == 1) {
                                                voiceText = "前方" + towPointDistance + "米乘电梯至" + endFloor + "层";
                                            } else {
                                                voiceText = "前方" + towPointDistance + "米走楼梯至" + endFloor + "层";
                                            }
                                            tv_guide_tip.setText(voiceText);
                                            if ((System.currentTimeMillis() - breakPointVoiceTipTime1) > (VOICE_TIP_TIME_INTERVAL * 1000)) {
                                                speechUtils.voiceAnnouncements(voiceText);
                                                breakPointVoiceTipTime1 = System.currentTimeMillis();
                                            }
                                        }
                                    }
                                } else {
                                    // The turn is the next segment's azimuth minus the current
                                    // one's; GuideUtils maps that difference to both the direction
                                    // text and the icon.
                                    double angle = DoubleUtils.sub(arGuidePos.get(nextSeq).getAzimuth(),
                                            arGuidePos.get(nowSeq).getAzimuth());
                                    String instructions = GuideUtils.getDirection(angle);
                                    int instructionsImage = GuideUtils.getInstructionsImage(angle);
                                    ImageUtil.getInstance().showImage("drawable://" + instructionsImage, iv_guide_tip);
                                    String voiceText = "前方" + towPointDistance + "米" + instructions;
                                    tv_guide_tip.setText(voiceText);
                                    if ((System.currentTimeMillis() - breakPointVoiceTipTime1) > (VOICE_TIP_TIME_INTERVAL * 1000)) {
                                        speechUtils.voiceAnnouncements(voiceText);
                                        breakPointVoiceTipTime1 = System.currentTimeMillis();
                                    }
                                }
                            } else {
                                if (arGuidePos.get(nextSeq).isChangeFloor()) {
                                    int changeFloorSeq = -1;
                                    for (int i = nextSeq; i < arGuidePos.size(); i++) {
                                        boolean changeFloor = arGuidePos.get(i).isChangeFloor();
                                        if (!changeFloor) {
                                            changeFloorSeq = i;
                                            break;
                                        }
                                    }
                                    if (changeFloorSeq > -1) {
                                        int endFloorIndex = (int) arGuidePos.get(changeFloorSeq).getEndPoint().getZ() / 5;
                                        if (endFloorIndex < floorPlans.size()) {
                                            int endFloor = floorPlans.get(endFloorIndex).getFloor();
                                            ImageUtil.getInstance().showImage("drawable://" + R.drawable.elevator_icon, iv_guide_tip);
                                            String voiceText = "";
                                            if (marketDetailPo.getIsElevator() == 1) {
                                                voiceText = "前方乘电梯至" + endFloor + "层";
                                            } else {
                                                voiceText = "前方走楼梯至" + endFloor + "层";
                                            }
                                            tv_guide_tip.setText(voiceText);
                                            if ((System.currentTimeMillis() - breakPointVoiceTipTime2) > (VOICE_TIP_TIME_INTERVAL * 1000)) {
                                                speechUtils.voiceAnnouncements(voiceText);
                                                breakPointVoiceTipTime2 = System.currentTimeMillis();
                                            }
                                            // The dialog opens once per floor change;
                                            // isTakeElevator then pauses guidance until
                                            // floorChange sees the target floor index stored here.
                                            if(!isTakeElevator){
                                                takeElevatorTargetFloor = endFloorIndex;
                                                if(elevatorTipDialog == null){
                                                    createTakeElevatorTipDilaog();
                                                }
                                                elevatorTipDialog.setFloorName(String.valueOf(endFloor), endFloorIndex);
                                                elevatorTipDialog.show();
                                                isTakeElevator = true;
                                            }
                                        }
                                    }
                                } else {
                                    double angle = DoubleUtils.sub(arGuidePos.get(nextSeq).getAzimuth(),
                                            arGuidePos.get(nowSeq).getAzimuth());
                                    String instructions = GuideUtils.getDirection(angle);
                                    int instructionsImage = GuideUtils.getInstructionsImage(angle);
                                    ImageUtil.getInstance().showImage("drawable://" + instructionsImage, iv_guide_tip);
                                    tv_guide_tip.setText(instructions);
                                    if ((System.currentTimeMillis() - breakPointVoiceTipTime2) > (VOICE_TIP_TIME_INTERVAL * 1000)) {
                                        speechUtils.voiceAnnouncements(instructions);
                                        breakPointVoiceTipTime2 = System.currentTimeMillis();
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Each off-route update adds one; the first four only warn, and the fifth in a row
                // starts a replan.
                continuityDeviateNum++;
                //偏离路线
                if (continuityDeviateNum < 5) {
                    String voiceText = "已偏离路线";
                    tv_guide_tip.setText(voiceText);
                    ImageUtil.getInstance().showImage("drawable://" + R.drawable.return_add_tip, iv_guide_tip);
                    if ((System.currentTimeMillis() - deviateVoiceTipTime) > (VOICE_TIP_TIME_INTERVAL * 1000)) {
                        speechUtils.voiceAnnouncements("您已偏离路线");
                        deviateVoiceTipTime = System.currentTimeMillis();
                    }
                } else {
                    // isPlanRountAgain allows only one planning request at a time. It and the
                    // counter are cleared when a Polyline or the failure arrives in
                    // sendDataMessage. While it is set, fixes only move the blue dot.
                    if (!isPlanRountAgain) {
                        isPlanRountAgain = true;
                        // Resetting nextSeq makes the first update on the new route look up its
                        // next segment again.
                        nextSeq = -1;
                        tv_guide_tip.setText("正在为您重新规划路线");
                        speechUtils.voiceAnnouncements("您已偏离路线，正在为您重新规划路线");
                        // Plans from the snapped point to the old end point; the result returns
                        // through myHandler as a success or failure message.
                        mMapViewUtils.planRoute(marketDetailPo.getPlanningUrl(), deviationPointPo.getMatchPoint(), routeEndPoint, myHandler);
                    }
                }
            }
            //更新蓝点位置
            Message msg = new Message();
            msg.obj = deviationPointPo.getMatchPoint();
            msg.what = HANDLER_MESSAGE_LOCATION_CHANGE;
            myHandler.sendMessage(msg);
        }

    }

    private void createTakeElevatorTipDilaog(){
        // isElevator == 1 puts the dialog in elevator mode; any other value uses stairs mode.
        // Closing the dialog ends the whole guide screen.
        elevatorTipDialog = new TakeElevatorTipDialog(this, R.style.MyDialogStyle, false, false);
        if(marketDetailPo.getIsElevator() == 1){
            elevatorTipDialog.setMode(true);
        } else {
            elevatorTipDialog.setMode(false);
        }
        elevatorTipDialog.setOnDialogButtonClickListener(new TakeElevatorTipDialog.OnDialogButtonClickListener() {
            @Override
            public void onClickListener(int type) {

            }

            @Override
            public void onCloseClickListener() {
                finish();
            }
        });
    }

    /**
     * 用户导航结束评价反馈
     * @param grade                 评价分数
     * @param gdtype                反馈内容
     */
    private void saveGuideEndFeedback(int grade, String gdtype) {
        // Every value is sent as a string, and a missing user or market is sent as "0".
        Map<String, String> params = new HashMap<>();
        //用户ID
        if(GlobalVarUtil.USER_INFO != null){
            params.put("userId", String.valueOf(GlobalVarUtil.USER_INFO.getId()));
        } else {
            params.put("userId", "0");
        }
        //商铺（导航）ID
        if(marketDetailPo != null){
            params.put("marketId", String.valueOf(marketDetailPo.getId()));
        } else {
            params.put("marketId", "0");
        }
        //评分
        params.put("grade", String.valueOf(grade));
        //反馈内容
        if(!StringUtils.isEmpty(gdtype)){
            // An empty or missing feedback text is sent as an empty string.
            params.put("gdtype", gdtype);
        } else {
            params.put("gdtype", "");
        }
        //起点
        String startPointLAL = "";
        String startPointLocation = "";
        if(routeStartPoint != null){
            // Start and end are sent as "floorName(x,y)" in map coordinates, for example
            // "F1(100.5,200.25)"; the floor name is left empty if the index has no plan.
            startPointLAL = routeStartPoint.getX() + "," + routeStartPoint.getY();
            int startFloorIndex = (int) (routeStartPoint.getZ() / 5);
            if(startFloorIndex < floorPlans.size()){
                startPointLocation = floorPlans.get(startFloorIndex).getFloorName();
            }
        }
        params.put("startpoint", startPointLocation + "(" + startPointLAL + ")");
        //终点
        String endPointLAL = "";
        String endPointLocation = "";
        if(routeEndPoint != null){
            endPointLAL = routeEndPoint.getX() + "," + routeEndPoint.getY();
            int endFloorIndex = (int) (routeEndPoint.getZ() / 5);
            if(endFloorIndex < floorPlans.size()){
                endPointLocation = floorPlans.get(endFloorIndex).getFloorName();
            }
        }
        params.put("endpoint", endPointLocation + "(" + endPointLAL + ")");
        //备注
        params.put("remarks", "");
        // The request goes through the presenter, tagged with TAG.
        mPresenter.saveGuideEndFeedback("https://api.example/merchantguide-v1.0/api/feedback/ex/insertFeedback", params, TAG);
    }

    /**
     * 保存运动轨迹数据
     * @param latitude                      纬度
     * @param longitude                     经度
     * @param webMercatorPoint              墨卡托坐标系
     */
    private void saveTrajectory(String latitude,String longitude,com.esri.arcgisruntime.geometry.Point webMercatorPoint) {
        // Called at most once per handled location update, and only near the market; the user id
        // falls back to "0".
        Map<String, String> params = new HashMap<>();
        //用户ID
        if(GlobalVarUtil.USER_INFO != null){
            params.put("userId", String.valueOf(GlobalVarUtil.USER_INFO.getId()));
        } else {
            params.put("userId", "0");
        }
        //商铺（导航）ID
        params.put("marketId", String.valueOf(marketDetailPo.getId()));
        //手机信息
        params.put("phoneInfo", "");
        //设备UVID
        params.put("uvId", MyApplication.getInstance().getSaveCoordinatesLogUUID());
        //创建时间
        params.put("createTime", DateUtils.getTime(System.currentTimeMillis()));
        //签名
        params.put("sign", "");
        //经纬度
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        //墨卡托坐标系
        params.put("xAxis", new BigDecimal(Double.toString(webMercatorPoint.getX())).toString());
        params.put("yAxis",new BigDecimal(Double.toString(webMercatorPoint.getY())).toString());
        params.put("zAxis", Double.toString(webMercatorPoint.getZ()));
        mPresenter.saveCoordinatesLog("https://api.example/merchantguide-v1.0/api/coordinatesLog/ex/insertCoordinatesLog", params, TAG);
    }

    @Override
    protected void cancelHttpRequest() {
    }

    @Override
    protected int getLayoutId() {
        // Layout that holds every view looked up in initView.
        return R.layout.layout_activity_map_guide;
    }
}

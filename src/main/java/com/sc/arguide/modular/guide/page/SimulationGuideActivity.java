/*
 * Simulates an AR walking guide along a route solved by a routing service: a map shows the route
 * with a moving position marker, and an OpenGL arrow overlay sits above the camera preview.
 * Loading asks for the camera permission, builds the map, then solves a route between two fixed
 * stops. The route feeds a map-matching helper and the guide-segment list. Tapping start launches
 * a one-second timer that advances a simulated point, matches it to a segment and posts text,
 * icon, arrow data and marker updates to the UI thread. Meanwhile the rotation-vector listener
 * drives arrow and map rotation, and it shares isGuide, currentSeq and arGuidePos with the timer.
 */
package com.sc.arguide.modular.guide.page;

import android.Manifest;
import android.app.Service;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.arcgisservices.LabelDefinition;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.layers.ArcGISTiledLayer;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.security.AuthenticationManager;
import com.esri.arcgisruntime.security.DefaultAuthenticationChallengeHandler;
import com.esri.arcgisruntime.symbology.MarkerSymbol;
import com.esri.arcgisruntime.symbology.SimpleFillSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;
import com.esri.arcgisruntime.symbology.SimpleRenderer;
import com.esri.arcgisruntime.symbology.TextSymbol;
import com.esri.arcgisruntime.tasks.networkanalysis.Route;
import com.esri.arcgisruntime.tasks.networkanalysis.RouteParameters;
import com.esri.arcgisruntime.tasks.networkanalysis.RouteResult;
import com.esri.arcgisruntime.tasks.networkanalysis.RouteTask;
import com.esri.arcgisruntime.tasks.networkanalysis.Stop;
import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.dialog.OneButtonDialog;
import com.sc.arguide.base.utils.APKVersionCodeUtils;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.ARGuidePo;
import com.sc.arguide.bean.DeviationPointPo;
import com.sc.arguide.modular.guide.impl.GuideModelImpl;
import com.sc.arguide.modular.guide.impl.GuidePresenterImpl;
import com.sc.arguide.utils.ARServiceUtils;
import com.sc.arguide.utils.CoordinateUtil;
import com.sc.arguide.utils.DoubleUtils;
import com.sc.arguide.utils.GuideUtils;
import com.sc.arguide.utils.MapMatchingUtils;
import com.sc.arguide.widget.AbstractMyRender;
import com.sc.arguide.widget.CameraSurfaceView;
import com.sc.arguide.widget.MultiArrow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * 此页面主要是模拟实景导航时，真实效果 text
 *
 */
public class SimulationGuideActivity extends BaseMvpActivity<GuidePresenterImpl, GuideModelImpl>
        implements View.OnClickListener {
    /**
     * Step added to the along-route distance on each one-second timer tick. It is measured in the
     * units of the route polyline's spatial reference, which is Web Mercator here, so the
     * simulated walker moves 0.5 units per second.
     */
    private static final double distanceInterval = 0.5;
    /**
     * Request code for the camera permission; onRequestPermissionsResult only reacts to results
     * carrying this code.
     */
    private final int WRITE_COARSE_CAMERA_REQUEST_CODE = 1;
    private MapView mapView;
    private RelativeLayout rl_start_guide;
    private ImageView iv_test;
    private TextView tv_test;
    private RelativeLayout rl_top;
    /**
     * Set true by the start tap and false once the matched point reaches the route's end; the
     * sensor listener rotates nothing while it is false.
     */
    private boolean isGuide = false;
    /**
     * Index into arGuidePos of the segment the UI last showed; it stays -1 until the first posted
     * UI update, so sensor rotation waits for that update too.
     */
    private int currentSeq = -1;
    private int screenWidth;
    /**
     * Stays null until the route is solved; onClick uses null to mean the route is not ready.
     */
    private List<ARGuidePo> arGuidePos;
    /**
     * Route geometry from the solve callback; the timer reads it to place each simulated point and
     * to detect the route's end.
     */
    private Polyline testPolyline;
    private MapMatchingUtils testUtils;
    private Timer mTimer;
    /**
     * Along-route distance of the next simulated point, starting at 0 and growing by
     * distanceInterval per tick.
     */
    private double distance = 0.0;
    private CameraSurfaceView camera;
    private GLSurfaceView gl_camera;
    private GraphicsOverlay currentLocationOverlay;
    private GraphicsOverlay routeOverlay;

    /**
     * Segment index matched on the current tick; a negative value means the point was not matched
     * and the tick only advances distance.
     */
    private int nowSeq;
    /**
     * Starts at -1 so the first matched tick (nowSeq >= 0 >= -1) always computes it.
     */
    private int nextSeq = -1;
    private AbstractMyRender render;
    private SensorManager sm = null;
    // 旋转矢量Sensor
    private Sensor aSensor = null;

    /**
     * 旋转矢量传感器的监听器
     */
    final SensorEventListener myListener = new SensorEventListener() {
        // Turns the rotation vector into a quaternion (w, x, y, z) and then into Euler angles with
        // the standard quaternion formulas. For the identity quaternion (w = 1, others 0),
        // heading, pitch and roll all come out as 0.
        public void onSensorChanged(SensorEvent sensorEvent) {
            double[] r = new double[4];
            CoordinateUtil.getQuaternionFromVector(r, sensorEvent.values);
            double w = r[0];
            double x = r[1];
            double y = r[2];
            double z = r[3];
            double sqx = x * x;
            double sqy = y * y;
            double sqz = z * z;
            double xx = w * z + x * y;
            double yy = w * x + y * z;
            double zz = w * y - z * x;
            // Yaw about z, negated. Example: a 90° turn about z gives w = z ≈ 0.7071, so xx = 0.5,
            // 1 - 2·sqz = 0, and atan2(1, 0) = 90°, giving heading = -90°.
            double heading = -Math.atan2(2 * xx, 1 - 2 * (sqy + sqz));
            double pitch = -Math.atan2(2 * yy, 1 - 2 * (sqx + sqy));
            double roll = Math.asin(2 * zz);
            double azimuth = Math.toDegrees(heading);
            // Events before guidance starts, or before the first UI tick sets currentSeq, are
            // dropped; the bounds check also keeps currentSeq inside arGuidePos.
            if (isGuide && currentSeq >= 0 && currentSeq < arGuidePos.size()) {
                // Pitch tilts the arrows about x and azimuth turns them about z. requestRender is
                // required because the surface only redraws on demand (RENDERMODE_WHEN_DIRTY).
                render.xrotate = (float) Math.toDegrees(pitch);
                render.zrotate = (float) azimuth;
                gl_camera.requestRender();
                // The map rotation is posted to the map view's queue rather than applied inside
                // the sensor callback.
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        mapView.setViewpointRotationAsync(azimuth);
                    }
                });
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

    @Override
    protected void initView() {
        // 在使用 MapView 之前调用一次
        ArcGISRuntimeEnvironment.setLicense("YOUR_ARCGIS_RUNTIME_LICENSE_KEY");
        // Views are looked up before the sensor and GL setup below, which use gl_camera.
        camera = findViewById(R.id.camera);
        gl_camera = findViewById(R.id.gl_camera);
        mapView = findViewById(R.id.mapView);
        rl_start_guide = findViewById(R.id.rl_start_guide);
        iv_test = findViewById(R.id.iv_test);
        tv_test = findViewById(R.id.tv_test);
        rl_top = findViewById(R.id.rl_top);

        //实例化传感器管理者
        sm = (SensorManager) getSystemService(Service.SENSOR_SERVICE);
        // 获取旋转矢量Sensor
        aSensor = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // GLSurfaceView accepts setEGLConfigChooser only before setRenderer. The RGBA8888 config
        // with a 16-bit depth buffer, on-top z-order and a translucent holder format let the
        // camera preview show wherever no arrow is drawn.
        render = new MultiArrow();
        gl_camera.setZOrderOnTop(true);
        gl_camera.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        gl_camera.setZOrderMediaOverlay(true);
        gl_camera.setRenderer(render);
        gl_camera.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        gl_camera.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mapView.setAttributionTextVisible(false);
        // The overlays are created here but attached to the map in setMapView, so they exist
        // before the route callback and the timer touch them.
        currentLocationOverlay = new GraphicsOverlay();
        routeOverlay = new GraphicsOverlay();
    }

    @Override
    protected void cancelHttpRequest() {

    }

    @Override
    protected void bindListener() {
        rl_start_guide.setOnClickListener(this);
    }

    /**
     * Guidance starts only after the route is solved. The renderer gets the segment list before
     * isGuide turns true, and hiding the button stops this button from starting a second timer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_start_guide:
                if (arGuidePos != null) {
                    render.setArGuidePos(arGuidePos);
                    isGuide = true;
                    rl_start_guide.setVisibility(View.GONE);
                    test();
                } else {
                    ToastUtils.showToast("路线真正规划中在，请稍后...");
                }
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_simulation_guide;
    }

    @Override
    protected void loadData() {
        // The permission request is asynchronous and does not block map setup. The challenge
        // handler is installed before setMapView creates the service-backed layers and the route
        // task.
        checkCamerAPermission();
        setupOAuthManager();
        setMapView();
    }

    @Override
    protected void sendDataMessage(Message msg) {

    }

    @Override
    protected void onResume() {
        // The listener is active only while the activity is in the foreground, paired with the
        // unregister in onPause.
        super.onResume();
        //重写onResume方法，注册方向传感器的监听器，当调用此方法的时候才开始监听
        sm.registerListener(myListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        //当不使用的时候注销方向传感器的监听器
        sm.unregisterListener(myListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further ticks from posting UI work; mTimer is null when
        // guidance never started.
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array, as when the request is interrupted, is treated like a
        // denial. The dialog only explains how to enable the permission and does not ask again.
        if (requestCode == WRITE_COARSE_CAMERA_REQUEST_CODE) {
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Show dialog explaining why we need the camera
                OneButtonDialog oneButtonDialog = new OneButtonDialog(this, R.style.MyDialogStyle,
                        false, false);
                oneButtonDialog.setTitle("警告");
                oneButtonDialog.setContent("您已拒绝 " + APKVersionCodeUtils.getAppName(SimulationGuideActivity.this)
                        + " 的相机权限\n请前往设置->应用->" + APKVersionCodeUtils.getAppName(this) + "->权限管理中打开相关权限，否则将" +
                        "无法开启实景导航！");
                oneButtonDialog.show();
            }
        }
    }

    /**
     * 检查相机权限
     */
    private void checkCamerAPermission() {
        // The request is made only when the permission is missing, and its outcome arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA},
                    WRITE_COARSE_CAMERA_REQUEST_CODE);
        }
    }

    /**
     * The map is a tiled basemap plus a polygon feature layer drawn with a white fill and a blue
     * outline. Zoom is limited to scales between 1:450 and 1:200, and labels only show at 1:400 or
     * closer, per the label definition.
     */
    private void setMapView() {
        if (mapView != null) {
            // create a basemap
            Basemap basemap = new Basemap();
            // create a tiled layer
            ArcGISTiledLayer tiledLayer = new ArcGISTiledLayer("https://gis" +
                    ".example/arcgis/rest/services/demo/office_floorplan/MapServer");
            // add tiled layer to the basemap
            basemap.getBaseLayers().add(tiledLayer);
            // create a map with the basemap
            ArcGISMap map = new ArcGISMap(basemap);
            // limit the map scale range
            map.setMinScale(450);
            map.setMaxScale(200);
            ServiceFeatureTable table = new
                    ServiceFeatureTable("https://gis.example/arcgis/rest/services/demo" +
                    "/poi_featureservice/FeatureServer/0");

            FeatureLayer featureLayer = new FeatureLayer(table);
            String json = createLabelDefinitionString();
            // The label JSON is null when building it threw, and the layer then has no label
            // definition.
            if (!TextUtils.isEmpty(json)) {
                LabelDefinition labelDefinition = LabelDefinition.fromJson(json);
                featureLayer.getLabelDefinitions().add(labelDefinition);
            }
            SimpleLineSymbol lineSymbol = new SimpleLineSymbol();
            lineSymbol.setColor(getResources().getColor(R.color.bg_button_blue_color));
            lineSymbol.setWidth(2);
            SimpleFillSymbol fillSymbol = new SimpleFillSymbol();
            fillSymbol.setColor(getResources().getColor(R.color.white));
            fillSymbol.setOutline(lineSymbol);
            featureLayer.setRenderer(new SimpleRenderer(fillSymbol));
            featureLayer.setLabelsEnabled(true);
            map.getOperationalLayers().add(featureLayer);
            mapView.setMap(map);
            // 设置初始化的时候地图地位置
            mapView.setViewpointCenterAsync(new Point(117.01608359813692, 25.085236944135325, SpatialReferences.getWgs84()));
            // The overlays are added after the layers so they draw above them. routePlan runs last
            // because its callback adds to routeOverlay.
            mapView.getGraphicsOverlays().add(currentLocationOverlay);
            mapView.getGraphicsOverlays().add(routeOverlay);
            routePlan();
        }
    }

    private void setupOAuthManager() {
        // Static and process-wide: it routes credential challenges from any secured ArcGIS service
        // to the runtime's default prompts.
        AuthenticationManager.setAuthenticationChallengeHandler(new DefaultAuthenticationChallengeHandler(this));
    }

    /**
     * 路线规划
     */
    private void routePlan() {
        // A one-element array lets the lambdas reach the task. The chain is: load the task, create
        // default parameters, solve, and each step starts from the previous future's done
        // listener.
        final RouteTask[] routeTask = new RouteTask[1];
        routeTask[0] = new RouteTask(getApplicationContext(), "https://gis.example/arcgis/rest/services/demo/network/NAServer/Route");
        routeTask[0].loadAsync();
        routeTask[0].addDoneLoadingListener(() -> {
            // If loading fails, nothing further runs, arGuidePos stays null and the start button
            // keeps showing the waiting toast.
            if (routeTask[0].getLoadStatus() == LoadStatus.LOADED) {
                final ListenableFuture<RouteParameters> routeParametersFuture = routeTask[0].createDefaultParametersAsync();
                routeParametersFuture.addDoneListener(() -> {
                    try {
                        // 创建规划目的地
                        RouteParameters routeParameters = routeParametersFuture.get();
                        List<Stop> stops = new ArrayList<>();
                        //测试起点 32东 B1 32B10A11
                        Point startPoint = new Point(1.3026174406E7, 2.886215252700001E6, SpatialReferences.getWebMercator());
                        //测试终点 62 B1 负载器 62B10A13
                        Point endPoint = new Point(1.3026189236200001E7, 2.8862400604999997E6, SpatialReferences.getWebMercator());
                        stops.add(new Stop(startPoint));
                        stops.add(new Stop(endPoint));
                        routeParameters.setStops(stops);
                        routeParameters.setReturnDirections(true);
                        routeParameters.setPreserveFirstStop(false);
                        routeParameters.setPreserveLastStop(false);
                        // Web Mercator output keeps the route geometry in the same reference as
                        // the stops, so distances along it use that reference's units.
                        routeParameters.setOutputSpatialReference(SpatialReferences.getWebMercator());
                        final ListenableFuture<RouteResult> routeResultFuture = routeTask[0]
                                .solveRouteAsync(routeParameters);
                        routeResultFuture.addDoneListener(() -> {
                            try {
                                RouteResult routeResult = routeResultFuture.get();
                                // Only the first route and its first polyline part are used.
                                // testPolyline and testUtils are set before arGuidePos, so the
                                // non-null check in onClick also means everything test() reads is
                                // ready.
                                Route firstRoute = routeResult.getRoutes().get(0);
                                Polyline routePolyline = firstRoute.getRouteGeometry();
                                testPolyline = routePolyline;
                                SimpleLineSymbol routeSymbol = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.BLUE, 4.0f);
                                Graphic routeGraphic = new Graphic(routePolyline, routeSymbol);
                                routeOverlay.getGraphics().add(routeGraphic);
                                // The raw iterator copies the part's vertices in order into a list
                                // of Point for the matcher and the segment builder.
                                Iterator it = routePolyline.getParts().get(0).getPoints().iterator();
                                List<Point> points = new ArrayList<>();
                                while (it.hasNext()) {
                                    points.add((Point) it.next());
                                }
                                testUtils = new MapMatchingUtils(points, SimulationGuideActivity.this);
                                arGuidePos = ARServiceUtils.getARGuideList(points);
                            } catch (InterruptedException | ExecutionException e) {
                                ToastUtils.showToast("规划路线失败...");
                                e.printStackTrace();
                            }
                        });
                    } catch (InterruptedException | ExecutionException e) {
                        // A failure to create the parameters is only logged; no route is solved.
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    private void test() {
        // A non-daemon timer thread whose first tick runs immediately and then once every 1000 ms.
        // Each tick places a point, matches it, updates the indices, posts UI work, advances
        // distance and checks for the end.
        mTimer = new Timer("MyLocationDataSource Timer", false);
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Point nextPoint;
                nextPoint = GeometryEngine.createPointAlong(testPolyline, distance);
                // The matcher snaps the raw along-route point to a segment; its seq and matched
                // point drive everything else in the tick.
                DeviationPointPo deviationPointPo = testUtils.createEdgeTable(nextPoint);
                nowSeq = deviationPointPo.getSeq();
                if (nowSeq >= 0) {
                    // nextSeq is recomputed only when the walker reaches or passes it. Example:
                    // nextSeq = -1 and nowSeq = 0 gives, say, nextSeq = 3; ticks with nowSeq 1 and
                    // 2 keep 3, and nowSeq 3 triggers a new lookup.
                    if (nowSeq >= nextSeq) {
                        nextSeq = ARServiceUtils.getNextSeq(arGuidePos, nowSeq);
                    }
                    // Views and overlays are touched only through post, never directly from the
                    // Timer thread. deviationPointPo and both indices are captured per tick, so
                    // each posted update draws its own matched point and segments.
                    final int nowSeq = SimulationGuideActivity.this.nowSeq, nextSeq = SimulationGuideActivity.this.nextSeq;
                    rl_top.post(new Runnable() {
                        @Override
                        public void run() {
                            if (nowSeq >= 0) {
                                // currentSeq is written here on the UI thread, which is what lets
                                // the sensor listener begin rotating.
                                if (nowSeq != currentSeq) {
                                    currentSeq = nowSeq;
                                }
                                // Before the last segment, distance is measured to the start of
                                // the next segment, where the turn is. On the last segment it is
                                // measured to that segment's end point, the destination.
                                if (nextSeq != (arGuidePos.size() - 1)) {
                                    rl_top.setVisibility(View.VISIBLE);
                                    double distance = CoordinateUtil.getTowPointDistance(deviationPointPo.getMatchPoint(), arGuidePos.get(nextSeq).getStartPoint());
                                    render.setFirstSeq(nowSeq);
                                    render.setFirstDistance(distance);
                                    // Three bands: above 3 means go straight with the distance,
                                    // above 1 up to 3 means the distance plus the turn, and 1 or
                                    // less shows the turn alone. Example: 2.4 gives compare(2.4,
                                    // 3) = -1 and compare(2.4, 1) = 1, so the middle band. Turn
                                    // bands read segment nextSeq - 1, so they need nextSeq >= 1.
                                    if (Double.compare(distance, 3.0) == 1) {
                                        ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_ar_go_straight, iv_test);
                                        String arrowText = "沿当前道路行走" + distance + "米";
                                        tv_test.setText(arrowText);
                                    } else if (Double.compare(distance, 1.0) == 1) {
                                        // The turn angle is the next segment's azimuth minus the
                                        // previous one's, and GuideUtils maps it to direction text
                                        // and an icon.
                                        double angle = DoubleUtils.sub(arGuidePos.get(nextSeq).getAzimuth(),
                                                arGuidePos.get(nextSeq - 1).getAzimuth());
                                        String chinese = GuideUtils.getDirection(angle);
                                        int instructionsImage = GuideUtils.getInstructionsImage(angle);
                                        ImageUtil.getInstance().showImage("drawable://" + instructionsImage, iv_test);
                                        String arrowText = "前方" + distance + "米" + chinese;
                                        tv_test.setText(arrowText);
                                    } else {
                                        double angle = DoubleUtils.sub(arGuidePos.get(nextSeq).getAzimuth(),
                                                arGuidePos.get(nextSeq - 1).getAzimuth());
                                        String chinese = GuideUtils.getDirection(angle);
                                        int instructionsImage = GuideUtils.getInstructionsImage(angle);
                                        ImageUtil.getInstance().showImage("drawable://" + instructionsImage, iv_test);
                                        tv_test.setText(chinese);
                                    }
                                } else {
                                    double distance = CoordinateUtil.getTowPointDistance(deviationPointPo.getMatchPoint(), arGuidePos.get(nextSeq).getEndPoint());
                                    render.setFirstSeq(nowSeq);
                                    render.setFirstDistance(distance);
                                    ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_ar_go_straight, iv_test);
                                    // The two comparisons together mean distance <= 0.5, which
                                    // shows the arrival text; a larger distance also shows how far
                                    // is left.
                                    if (Double.compare(distance, 0.5) == -1 || Double.compare(distance, 0.5) == 0) {
                                        tv_test.setText("到点终点");
                                    } else {
                                        String arrowText = "前方" + distance + "到点终点";
                                        tv_test.setText(arrowText);
                                    }
                                }
                                // The overlay is cleared first so only one position dot remains.
                                // SCREEN alignment keeps the dot unrotated while the sensor
                                // rotates the map.
                                currentLocationOverlay.getGraphics().clear();
                                SimpleMarkerSymbol markerSymbol = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, Color.rgb(226, 119, 40), 10.0f);
                                markerSymbol.setOutline(new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.BLUE, 2f));
                                markerSymbol.setAngleAlignment(MarkerSymbol.AngleAlignment.SCREEN);
                                Graphic pointGraphic = new Graphic(deviationPointPo.getMatchPoint(), markerSymbol);
                                currentLocationOverlay.getGraphics().add(pointGraphic);
                                // The map recenters on this tick's matched point, captured by this
                                // runnable.
                                mapView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mapView.setViewpointCenterAsync(deviationPointPo.getMatchPoint());
                                    }
                                });
                            }
                        }
                    });
                }
                // Advanced on the timer thread after posting; the posted runnable uses its own
                // local distance, not this field.
                distance += distanceInterval;
                // Stops only when the matched point equals the first part's last vertex exactly in
                // both x and y. Clearing isGuide freezes sensor rotation, and cancelling the timer
                // from inside its own task ends all further ticks.
                if ((Double.compare(deviationPointPo.getMatchPoint().getX(), testPolyline.getParts().get(0).getEndPoint().getX()) == 0) &&
                        (Double.compare(deviationPointPo.getMatchPoint().getY(), testPolyline.getParts().get(0).getEndPoint().getY()) == 0)) {
                    isGuide = false;
                    mTimer.cancel();
                }
            }
        }, 0, 1000);
    }

    /**
     * Builds label JSON: 14-point black text with a white halo, kept horizontal on polygons, only
     * for features with a non-empty Name, shown from scale 400 inward (0 leaves no inner limit),
     * with the text from the Arcade expression $feature.Name. It returns null if any step throws.
     */
    private String createLabelDefinitionString() {
        String json = null;
        try {
            // create a text symbol to define the appearance of the labels
            TextSymbol textSymbol = new TextSymbol();
            textSymbol.setSize(14);
            textSymbol.setColor(getResources().getColor(R.color.black));
            textSymbol.setHaloColor(getResources().getColor(R.color.white));
            textSymbol.setHaloWidth(1);
            textSymbol.setAngle(0);
            // define the label using a JSONObject
            JSONObject defFoodPoints = new JSONObject();
            defFoodPoints.put("symbol", new JSONObject(textSymbol.toJson()));
            defFoodPoints.put("labelPlacement", "esriServerPolygonPlacementAlwaysHorizontal");
            defFoodPoints.put("where", "Name <> ''");
            defFoodPoints.put("maxScale", 0);
            defFoodPoints.put("minScale", 400);

            JSONObject expressioninfo = new JSONObject();
            expressioninfo.put("expression", "$feature.Name");
            defFoodPoints.put("labelExpressionInfo", expressioninfo);
            json = defFoodPoints.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}

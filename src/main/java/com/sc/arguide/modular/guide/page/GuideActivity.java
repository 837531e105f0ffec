/*
 * Runs an indoor mall map with turn-by-turn guidance. It loads a market's detail, builds one
 * ArcGIS tiled layer and one feature layer per floor, and feeds throttled IndoorAtlas fixes into a
 * custom location data source. It plans routes through an ArcGIS route service and, while guiding,
 * snaps each fix to the route to produce text, icon and iFlytek voice prompts. Floors are shared
 * state in two forms: an index into floorPlans, both layer lists and the floor adapter, and a Z
 * value of five times that index on every point. Guidance expects this order: market detail,
 * setMapView, a first fix, setRoutePlanInfo, routePlan, startGuide; endGuide resets it.
 */
package com.sc.arguide.modular.guide.page;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.arcgisservices.LabelDefinition;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.PointCollection;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.layers.ArcGISTiledLayer;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.LocationDisplay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.security.AuthenticationManager;
import com.esri.arcgisruntime.security.DefaultAuthenticationChallengeHandler;
import com.esri.arcgisruntime.symbology.MarkerSymbol;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.symbology.SimpleFillSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.SimpleRenderer;
import com.esri.arcgisruntime.symbology.TextSymbol;
import com.esri.arcgisruntime.tasks.networkanalysis.Route;
import com.esri.arcgisruntime.tasks.networkanalysis.RouteParameters;
import com.esri.arcgisruntime.tasks.networkanalysis.RouteResult;
import com.esri.arcgisruntime.tasks.networkanalysis.RouteTask;
import com.esri.arcgisruntime.tasks.networkanalysis.Stop;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.indooratlas.android.sdk.IALocation;
import com.indooratlas.android.sdk.IALocationListener;
import com.indooratlas.android.sdk.IALocationManager;
import com.indooratlas.android.sdk.IALocationRequest;
import com.indooratlas.android.sdk.IARegion;
import com.jaeger.library.StatusBarUtil;
import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.dialog.OneButtonDialog;
import com.sc.arguide.base.dialog.TowButtonDialog;
import com.sc.arguide.base.utils.APKVersionCodeUtils;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.ARGuidePo;
import com.sc.arguide.bean.CarLocationInfoPo;
import com.sc.arguide.bean.DeviationPointPo;
import com.sc.arguide.bean.FloorPlanPo;
import com.sc.arguide.bean.GuideSearchResultPo;
import com.sc.arguide.bean.MarketDetailPo;
import com.sc.arguide.bean.MarketPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.dialog.FindCarByNumDialog;
import com.sc.arguide.dialog.TakeElevatorTipDialog;
import com.sc.arguide.modular.guide.adapter.FloorAdapter;
import com.sc.arguide.modular.guide.impl.GuideModelImpl;
import com.sc.arguide.modular.guide.impl.GuidePresenterImpl;
import com.sc.arguide.utils.ARServiceUtils;
import com.sc.arguide.utils.CoordinateUtil;
import com.sc.arguide.utils.DoubleUtils;
import com.sc.arguide.utils.GPSUtil;
import com.sc.arguide.utils.GuideUtils;
import com.sc.arguide.utils.IndoorAtlasLocationUtils;
import com.sc.arguide.utils.MapMatchingUtils;
import com.sc.arguide.widget.MyLocationDataSource;
import com.yetland.ratingbar.DtRatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * The overridden hooks (getLayoutId, initView, bindListener, loadData, sendDataMessage and the
 * rest) plug into BaseMvpActivity. The activity itself receives view clicks, IndoorAtlas location
 * fixes in onLocationChanged and IndoorAtlas region events in onEnterRegion. The location and
 * region listeners are registered on the manager returned by
 * IndoorAtlasLocationUtils.getInstance().
 */
public class GuideActivity extends BaseMvpActivity<GuidePresenterImpl, GuideModelImpl> implements View.OnClickListener, IALocationListener, IARegion.Listener {

    /**
     * The same string is passed with every presenter request made here and to
     * setCancelHttpRequestTAG when requests are cancelled, so both must keep using this one field.
     */
    private final String TAG = GuideActivity.class.getSimpleName();

    /**
     * 请求位置权限
     */
    private final int WRITE_COARSE_LOCATION_REQUEST_CODE = 1;

    /**
     * 更新Hanlder的请求
     */
    private final int HANDLER_MESSAGE_LOCATION_CHANGE = 2;

    /**
     * 商户搜索界面
     */
    private final int GUIDE_SEARCH_CODE = 3;

    /**
     * 车位地图页面
     */
    private final int FIND_CAR_REQUEST_CODE = 4;

    /**
     * 是否首次进入onResume，用于只注册一次传感器监听
     */
    private boolean isOncreate = true;

    /**
     * 蓝牙管理类
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * IALocation管理类
     */
    private IALocationManager mLocationManager;

    /**
     * 蓝牙提示弹出框
     */
    private TowButtonDialog bluetoothDialog;

    /**
     * 地图View
     */
    private MapView mapView;

    /**
     * ArcGIS底图
     */
    private ArcGISMap map;

    /**
     * 地图View定位管理类
     */
    private LocationDisplay locationDisplay;

    /**
     * 本地数据源声明
     */
    private MyLocationDataSource locationDataSource;

    /**
     * 起点终点标记图层
     */
    private GraphicsOverlay startAndEndOverlay;

    /**
     * 线图层
     */
    private GraphicsOverlay routeOverlay;

    /**
     * 箭头图层
     */
    private GraphicsOverlay arrowOverlay;

    /**
     * 顶部搜索框
     */
    private LinearLayout ll_search_top;

    /**
     * 定位按钮
     */
    private RelativeLayout rl_location;

    /**
     * 楼层显示大框
     */
    private RelativeLayout rl_floor;

    /**
     * 楼层切换箭头
     */
    private RelativeLayout rl_floor_change;

    /**
     * 楼层切换框
     */
    private LinearLayout ll_floor_change;

    /**
     * 楼层信息列表
     */
    private ListView lv_floor;

    /**
     * 楼层适配器
     */
    private FloorAdapter floorAdapter;

    /**
     * 开始导航布局
     */
    private LinearLayout ll_start_guide;

    /**
     * 开始导航布局2
     */
    private RelativeLayout rl_start_guide;

    /**
     * 目的地楼层显示
     */
    private TextView tv_destination_floor;

    /**
     * 当前楼层
     */
    private TextView tv_current_floor;

    /**
     * 目的地显示
     */
    private TextView tv_destination_floor_text;

    /**
     * 搜索框路线规划返回按钮
     */
    private RelativeLayout rl_route_plan_back;

    /**
     * 终点商户名称显示
     */
    private TextView tv_end_point;

    /**
     * 路线规划搜索框
     */
    private LinearLayout ll_route_plan_top;

    /**
     * 分类列表
     */
    private RelativeLayout rl_merchant;

    /**
     * 当前楼层
     */
    private LinearLayout ll_current_floor;

    /**
     * 结束导航图层
     */
    private LinearLayout ll_end_guide;

    /**
     * 结束导航按钮
     */
    private RelativeLayout rl_end_guide;

    /**
     * 导航结束返回按钮
     */
    private RelativeLayout rl_gudie_back;

    /**
     * 缩小地图按钮
     */
    private RelativeLayout rl_reduce;

    /**
     * 放大地图按钮
     */
    private RelativeLayout rl_add;

    /**
     * 开始楼层
     */
    private TextView tv_start_floor;

    /**
     * 结束楼层
     */
    private TextView tv_end_floor;

    /**
     * 结束文本
     */
    private TextView tv_end_floor_text;

    /**
     * 提示框区域
     */
    private LinearLayout ll_guide_tip;

    /**
     * 导航提示框图标
     */
    private ImageView iv_guide_tip;

    /**
     * 导航提示框文本
     */
    private TextView tv_guide_tip;

    /**
     * 路线绘制起点
     */
    private Point startPoint;

    /**
     * 路线绘制终点
     */
    private Point endPoint;

    /**
     * 路线绘制起点
     */
    private Point routeStartPoint;

    /**
     * 路线绘制终点
     */
    private Point routeEndPoint;

    /**
     * 当前位置
     */
    private Point currentPoint;

    /**
     * 路线绘制Polyline
     */
    private Polyline polyline;

    /**
     * 开始绘制点符号
     */
    private PictureMarkerSymbol startSymbol;

    /**
     * 结束绘制点符号
     */
    private PictureMarkerSymbol endSymbol;

    /**
     * 路网规划服务地址
     */
    private String routePlanUrl;

    /**
     * 商户ID
     */
    private int marketId;

    /**
     * 商户详情实体对象
     */
    private MarketDetailPo marketDetailPo;

    /**
     * 楼层数据集合
     */
    private Map<String, Integer> floorPickerData;

    /**
     * 路线集合
     */
    private Map<Integer, Polyline> lineGroup;

    /**
     * 路线节点集合
     */
    private Map<Integer, List<Point>> pointGroup;

    /**
     * 导航方向符号
     */
    private PictureMarkerSymbol guideArrowSymbol;

    /**
     * AR导航数据
     */
    private List<ARGuidePo> arGuidePos;

    /**
     * 路径吸附对象声明
     */
    private MapMatchingUtils mapMatchingUtils;

    /**
     * 导航评分弹出框布局
     */
    private LinearLayout ll_guide_evaluate;

    /**
     * 结束导航评分控件
     */
    private DtRatingBar db_guide_evaluate;

    /**
     * 导航反馈--定位不准复选框
     */
    private CheckBox cb_location_forbid;

    /**
     * 导航反馈--体验不好复选框
     */
    private CheckBox cb_bad_experience;

    /**
     * 导航反馈--播报有误复选框
     */
    private CheckBox cb_misbroadcast;

    /**
     * 导航反馈--起点/终点不准复选框
     */
    private CheckBox cb_start_or_end_forbid;

    /**
     * 保存评分和选中情况按钮
     */
    private RelativeLayout rl_save_evaluate;

    /**
     * 关闭评分界面按钮
     */
    private RelativeLayout rl_close_evaluate;

    /**
     * 导航评价分数
     */
    private float guideEvaluate;

    /**
     * 导航结束反馈
     */
    private String guideEndFeedback;

    /**
     * 当前匹配到的路线序号
     */
    private int nowSeq;

    /**
     * 当前序号
     */
    private int currentSeq = -1;

    /**
     * 记录下一个点的编号
     */
    private int nextSeq = -1;

    /**
     * 是否开始导航标志位
     */
    private boolean isGuide = false;

    /**
     * IndoorAtlas定时刷新时间
     */
    private long time = 0;

    /**
     * 当前显示楼层
     */
    private int currentShowFloor = 1;

    /**
     * 当前人所在楼层
     */
    private int currentPeopleFloor = 1;

    /**
     * 楼层平面数据集合
     */
    private List<FloorPlanPo> floorPlans = new ArrayList<>();

    /**
     * 直行提示上次播报时间
     */
    private long straightLineVoiceTipTime = 0;

    /**
     * 即将转向提示上次播报时间
     */
    private long breakPointVoiceTipTime1 = 0;

    /**
     * 转向提示上次播报时间
     */
    private long breakPointVoiceTipTime2 = 0;

    /**
     * 到达终点提示上次播报时间
     */
    private long endVoiceTipTime = 0;

    /**
     * 偏离路线提示上次播报时间
     */
    private long deviateVoiceTipTime = 0;

    /**
     * 终点商户名称
     */
    private String endPointName;

    /**
     * 起点楼层名称
     */
    private String startFloorName;

    /**
     * 起点坐标
     */
    private String startXY;

    /**
     * 终点楼层名称
     */
    private String endFloorName;

    /**
     * 地图最大比例尺
     */
    private int MAP_MAX_ZOOM = 5000;

    /**
     * 地图最小比例尺
     */
    private int MAP_MIN_ZOOM = 200;

    /**
     * 地图当前比例尺
     */
    private int MAP_CURRENT_ZOOM = 1000;

    /**
     * 地图比例尺步长
     */
    private int MAP_ZOOM_PROPORTION = 100;

    /**
     * 语音提示间隔时间
     */
    private int VOICE_TIP_TIME_INTERVAL = 20;

    /**
     * 方向传感器对象
     */
    private SensorManager sm = null;

    /**
     * 方向传感器属性
     */
    private Sensor aSensor = null;

    /**
     * 连续偏离路线次数
     */
    private int continuityDeviateNum = 0;

    /**
     * 是否重新规划路线
     */
    private boolean isPlanRountAgain = false;

    /**
     * 是否正在乘坐电梯
     */
    private boolean isTakeElevator = false;

    /**
     * 是否有停车场
     */
    private boolean haveParking = false;

    /**
     * 乘坐电梯提示框
     */
    private TakeElevatorTipDialog elevatorTipDialog;

    /**
     * 按照车牌号查找车位信息框
     */
    private FindCarByNumDialog findCarByNumDialog;

    /**
     * 找车按钮
     */
    private RelativeLayout rl_find_car;

    /**
     * 讯飞语音合成对象
     */
    private SpeechSynthesizer mTts;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_guide;
    }

    @Override
    protected void initView() {
        /**
         * 初始化IndoorAtlas对象
         */
        mLocationManager = IndoorAtlasLocationUtils.getInstance();
        // bindListener dereferences mLocationManager and the views found below, so it depends on
        // initView having filled them. A device without Bluetooth leaves mBluetoothAdapter null,
        // which checkBluetoothIsOpen and the dialog listener both test for.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The rotation-vector sensor drives the heading arrow through myListener. The listener is
        // registered once in onResume and released in onPause only when finishing or changing
        // configuration.
        aSensor = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        /**
         * 初始化ArcGIS授权信息
         */
        ArcGISRuntimeEnvironment.setLicense("YOUR_ARCGIS_RUNTIME_LICENSE_KEY");

        /**
         * 初始化页面布局控件
         */
        mapView = findViewById(R.id.mapView);
        ll_search_top = findViewById(R.id.ll_search_top);
        rl_route_plan_back = findViewById(R.id.rl_route_plan_back);
        tv_end_point = findViewById(R.id.tv_end_point);
        ll_route_plan_top = findViewById(R.id.ll_route_plan_top);
        rl_start_guide = findViewById(R.id.rl_start_guide);
        rl_end_guide = findViewById(R.id.rl_end_guide);
        rl_gudie_back = findViewById(R.id.rl_gudie_back);
        ll_guide_tip = findViewById(R.id.ll_guide_tip);
        iv_guide_tip = findViewById(R.id.iv_guide_tip);
        tv_guide_tip = findViewById(R.id.tv_guide_tip);
        rl_merchant = findViewById(R.id.rl_merchant);
        ll_end_guide = findViewById(R.id.ll_end_guide);
        rl_location = findViewById(R.id.rl_location);
        rl_floor = findViewById(R.id.rl_floor);
        rl_floor_change = findViewById(R.id.rl_floor_change);
        lv_floor = findViewById(R.id.lv_floor);
        rl_reduce = findViewById(R.id.rl_reduce);
        rl_add = findViewById(R.id.rl_add);
        ll_floor_change = findViewById(R.id.ll_floor_change);
        ll_start_guide = findViewById(R.id.ll_start_guide);
        tv_destination_floor = findViewById(R.id.tv_destination_floor);
        tv_current_floor = findViewById(R.id.tv_current_floor);
        tv_destination_floor_text = findViewById(R.id.tv_destination_floor_text);
        ll_current_floor = findViewById(R.id.ll_current_floor);
        tv_start_floor = findViewById(R.id.tv_start_floor);
        tv_end_floor = findViewById(R.id.tv_end_floor);
        tv_end_floor_text = findViewById(R.id.tv_end_floor_text);
        db_guide_evaluate = findViewById(R.id.db_guide_evaluate);
        cb_location_forbid = findViewById(R.id.cb_location_forbid);
        cb_bad_experience = findViewById(R.id.cb_bad_experience);
        cb_misbroadcast = findViewById(R.id.cb_misbroadcast);
        cb_start_or_end_forbid = findViewById(R.id.cb_start_or_end_forbid);
        rl_save_evaluate = findViewById(R.id.rl_save_evaluate);
        rl_close_evaluate = findViewById(R.id.rl_close_evaluate);
        ll_guide_evaluate = findViewById(R.id.ll_guide_evaluate);
        rl_find_car = findViewById(R.id.rl_find_car);

        floorAdapter = new FloorAdapter(this);
        lv_floor.setAdapter(floorAdapter);

        /**
         * 初始化mapView相关信息
         */
        mapView.setAttributionTextVisible(false);
        // The three overlays exist from initView on, so the clear() calls in onClick,
        // setRoutePlanInfo and endGuide work even before setMapView attaches them to the view.
        startAndEndOverlay = new GraphicsOverlay();
        routeOverlay = new GraphicsOverlay();
        arrowOverlay = new GraphicsOverlay();

        /**
         * 检查相关权限
         */
        checkLocationPermission();

        /**
         * 地图相关初始化操作
         */
        setupOAuthManager();

    }

    @Override
    protected void bindListener() {
        // Region callbacks go to onEnterRegion, which changes the user's and the shown floor when
        // the user walks onto another floor plan, but only while not guiding.
        mLocationManager.registerRegionListener(this);
        ll_start_guide.setOnClickListener(this);
        rl_add.setOnClickListener(this);
        rl_reduce.setOnClickListener(this);
        rl_floor_change.setOnClickListener(this);
        rl_location.setOnClickListener(this);
        ll_search_top.setOnClickListener(this);
        rl_start_guide.setOnClickListener(this);
        rl_route_plan_back.setOnClickListener(this);
        tv_end_point.setOnClickListener(this);
        rl_end_guide.setOnClickListener(this);
        rl_gudie_back.setOnClickListener(this);
        rl_merchant.setOnClickListener(this);
        ll_route_plan_top.setOnClickListener(this);
        ll_end_guide.setOnClickListener(this);
        rl_save_evaluate.setOnClickListener(this);
        rl_close_evaluate.setOnClickListener(this);
        rl_find_car.setOnClickListener(this);

        /**
         * 反馈评分控件点击事件监听
         */
        db_guide_evaluate.setEnabled(true);
        // The rating is only cached in guideEvaluate. It is read when the evaluation is saved, and
        // both the save and the close buttons reset the bar to zero.
        db_guide_evaluate.setOnRatingChangeListener(new DtRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(float count, int fromUser) {
                guideEvaluate = count;
            }
        });

        /**
         * 楼层列表点击事件
         */
        lv_floor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a floor row only changes which floor is displayed. currentPeopleFloor,
                // which sets the Z of new fixes and the start floor name, stays as it was.
                if (floorAdapter != null) {
                    int floor = (int) floorAdapter.getItem(i);
                    switchFloor(floor);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        /**
         * 接收传递过来的商户信息
         */
        MarketPo marketPo = (MarketPo) getIntent().getSerializableExtra(GlobalVarUtil.INTENT_KEY_MARKET);

        // Without a market, or with a negative id, there is nothing to load, so the screen closes
        // before any request is sent or the synthesizer is created.
        if (marketPo == null || marketPo.getId() < 0) {
            finish();
            return;
        }

        // The detail arrives asynchronously in sendDataMessage; floors, layers and routing URL
        // exist only after that message.
        getMarketDetail(marketPo.getId());

        /**
         * 初始化语音合成对象
         */
        mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_merchant:
                //跳转到分类列表界面
                Intent intent = new Intent(mContext, MerchantListActivity.class);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID, marketId);
                mContext.startActivity(intent);
                break;
            case R.id.rl_gudie_back:
                finish();
                break;
            case R.id.ll_search_top:
            case R.id.tv_end_point:
                Intent intent1 = new Intent(mContext, GuideSearchActivity.class);
                intent1.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID, marketId);
                startActivityForResult(intent1, GUIDE_SEARCH_CODE);
                break;
            // Cancelling a planned route drops the route points, both per-floor groups and all
            // three overlays' graphics. It then restores either the find-car or the merchant
            // button, depending on whether any floor is a car park.
            case R.id.rl_route_plan_back:
                //清空规划绘制
                routeStartPoint = null;
                routeEndPoint = null;
                if (lineGroup != null) {
                    lineGroup.clear();
                }
                if (pointGroup != null) {
                    pointGroup.clear();
                }
                if (haveParking) {
                    rl_find_car.setVisibility(View.VISIBLE);
                    rl_merchant.setVisibility(View.GONE);
                } else {
                    rl_find_car.setVisibility(View.GONE);
                    rl_merchant.setVisibility(View.VISIBLE);
                }
                ll_route_plan_top.setVisibility(View.GONE);
                ll_start_guide.setVisibility(View.GONE);
                isGuide = false;
                startAndEndOverlay.getGraphics().clear();
                routeOverlay.getGraphics().clear();
                arrowOverlay.getGraphics().clear();
                break;
            case R.id.rl_end_guide:
                //点击结束导航
                endGuide();
                break;
            case R.id.rl_location:
                // Recentring needs a fix. Before the first processed IndoorAtlas update
                // currentPoint is null, and the tap does nothing.
                if (currentPoint != null) {
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            mapView.setViewpointCenterAsync(currentPoint);
                        }
                    });
                }
                break;
            case R.id.rl_floor_change:
                if (ll_floor_change.getVisibility() == View.GONE) {
                    ll_floor_change.setVisibility(View.VISIBLE);
                } else if (ll_floor_change.getVisibility() == View.VISIBLE) {
                    ll_floor_change.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_reduce:
                if (null != mapView) {
                    // The map scale is a denominator, so adding the step zooms out. A current
                    // scale of 1000 becomes 1100, and anything past 5000 is held at MAP_MAX_ZOOM,
                    // the same bound setMapView puts on the map.
                    MAP_CURRENT_ZOOM = (int) mapView.getMapScale();
                    MAP_CURRENT_ZOOM = MAP_CURRENT_ZOOM + MAP_ZOOM_PROPORTION;
                    if (MAP_CURRENT_ZOOM > MAP_MAX_ZOOM) {
                        MAP_CURRENT_ZOOM = MAP_MAX_ZOOM;
                    }
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            mapView.setViewpointScaleAsync(MAP_CURRENT_ZOOM);
                        }
                    });
                }
                break;
            case R.id.rl_add:
                if (null != mapView) {
                    // Subtracting the step zooms in. For example, a scale of 250 becomes 150,
                    // which is below MAP_MIN_ZOOM and is raised to 200.
                    MAP_CURRENT_ZOOM = (int) mapView.getMapScale();
                    MAP_CURRENT_ZOOM = MAP_CURRENT_ZOOM - MAP_ZOOM_PROPORTION;
                    if (MAP_CURRENT_ZOOM < MAP_MIN_ZOOM) {
                        MAP_CURRENT_ZOOM = MAP_MIN_ZOOM;
                    }
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            mapView.setViewpointScaleAsync(MAP_CURRENT_ZOOM);
                        }
                    });
                }
                break;
            case R.id.rl_start_guide:
                startGuide();
                break;
            // The feedback text must be built from the checkboxes before the save request. The
            // checkboxes and rating are cleared only afterwards; in the reverse order the request
            // would carry no selections and a zero grade.
            case R.id.rl_save_evaluate:
                //保存评分
                ll_guide_evaluate.setVisibility(View.GONE);
                createGuideEndFeedback();
                saveGuideEndFeedback();
                db_guide_evaluate.setRating(0);
                cb_bad_experience.setChecked(false);
                cb_location_forbid.setChecked(false);
                cb_misbroadcast.setChecked(false);
                cb_start_or_end_forbid.setChecked(false);
                break;
            case R.id.rl_close_evaluate:
                //关闭评分
                ll_guide_evaluate.setVisibility(View.GONE);
                db_guide_evaluate.setRating(0);
                cb_bad_experience.setChecked(false);
                cb_location_forbid.setChecked(false);
                cb_misbroadcast.setChecked(false);
                cb_start_or_end_forbid.setChecked(false);
                break;
            // ParkingLotActivity gets the whole market detail and answers through
            // onActivityResult, with either a car-number location or a search-style destination.
            case R.id.rl_find_car:
                Intent parkingIntent = new Intent(mContext, ParkingLotActivity.class);
                parkingIntent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
                startActivityForResult(parkingIntent, FIND_CAR_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == WRITE_COARSE_LOCATION_REQUEST_CODE) {
            // The grant path does the same as the already-granted branch of
            // checkLocationPermission: a Bluetooth prompt if needed, then IndoorAtlas updates
            // delivered to onLocationChanged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkBluetoothIsOpen();
                mLocationManager.requestLocationUpdates(IALocationRequest.create(), this);
            } else {
                //未获得授权
                OneButtonDialog oneButtonDialog = new OneButtonDialog(this, R.style.MyDialogStyle, false, false);
                oneButtonDialog.setTitle("警告");
                oneButtonDialog.setContent("您已拒绝 " + APKVersionCodeUtils.getAppName(this) + " 的定位权限\n请前往设置->应用->" + APKVersionCodeUtils.getAppName(this)
                        + "->权限管理中打开相关权限，否则应用将无法准确定位您的当前位置！");
                oneButtonDialog.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GUIDE_SEARCH_CODE:
                // A search result is used only when it is present, the result is OK and its id is
                // 0 or more. Its x, y and z go straight to setRoutePlanInfo, which treats them as
                // Web Mercator coordinates with the floor held in z.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    GuideSearchResultPo guideSearchResultPo = (GuideSearchResultPo) data.getSerializableExtra(GlobalVarUtil.INTENT_KEY_GUIDE_SEARCH);
                    if (guideSearchResultPo != null && guideSearchResultPo.getId() >= 0) {
                        setRoutePlanInfo(guideSearchResultPo.getxAxis(),
                                guideSearchResultPo.getyAxis(),
                                guideSearchResultPo.getzAxis(),
                                guideSearchResultPo.getName());
                    }
                }
                break;
            case FIND_CAR_REQUEST_CODE:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    boolean isCarNum = data.getBooleanExtra(GlobalVarUtil.INTENT_KEY_IS_CAR_NUM, false);
                    // For a car-number lookup, the dialog shows the car location together with the
                    // user's floor name. When floorPlans has no entry for currentPeopleFloor, the
                    // raw index is shown instead. Picking the car in the dialog starts planning
                    // through the listener set in createFindCarByNumDialog.
                    if (isCarNum) {
                        CarLocationInfoPo carLocationInfoPo = (CarLocationInfoPo) data.getSerializableExtra(GlobalVarUtil.INTENT_KEY_CAR_LOCATIONG);
                        if (findCarByNumDialog == null) {
                            createFindCarByNumDialog();
                        }
                        String floorName;
                        if (currentPeopleFloor < floorPlans.size()) {
                            floorName = floorPlans.get(currentPeopleFloor).getFloorName();
                        } else {
                            floorName = String.valueOf(currentPeopleFloor);
                        }
                        findCarByNumDialog.setData(carLocationInfoPo, floorName);
                        findCarByNumDialog.show();
                    } else {
                        // A parking result that is not a car-number lookup is treated exactly like
                        // a search result, with the same id check.
                        GuideSearchResultPo guideSearchResultPo = (GuideSearchResultPo) data.getSerializableExtra(GlobalVarUtil.INTENT_KEY_GUIDE_SEARCH);
                        if (guideSearchResultPo != null && guideSearchResultPo.getId() >= 0) {
                            setRoutePlanInfo(guideSearchResultPo.getxAxis(),
                                    guideSearchResultPo.getyAxis(),
                                    guideSearchResultPo.getzAxis(),
                                    guideSearchResultPo.getName());
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void sendDataMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_MESSAGE_LOCATION_CHANGE:
                // Position messages come from onLocationChanged outside guidance (the projected
                // fix) and from guide during guidance (the route-matched point). Before setMapView
                // there is no data source, and they are dropped.
                if (locationDataSource != null) {
                    Point point = (Point) msg.obj;
                    if (point != null) {
                        locationDataSource.updatePoint(point);
                    }
                }
                break;
            case GuidePresenterImpl.HANDLER_MESSAGE_GET_MARKET_DETAIL_SUCCESSED:
                //获取商户详情成功
                marketDetailPo = (MarketDetailPo) msg.obj;
                // The map is built only from a non-empty floor list. addFloorPlan runs first
                // because it fills floorPickerData, currentShowFloor and the adapter rows;
                // switchFloor later uses currentShowFloor as an index into the layers setMapView
                // creates.
                if (marketDetailPo != null) {
                    marketId = marketDetailPo.getId();
                    routePlanUrl = marketDetailPo.getPlanningUrl();
                    if (marketDetailPo.getFloorList() != null && marketDetailPo.getFloorList().size() > 0) {
                        floorPlans = marketDetailPo.getFloorList();
                        addFloorPlan();
                        setMapView();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Registers the rotation sensor only once across resumes. It is unregistered only when the
        // activity is finishing or being recreated.
        if (isOncreate) {
            isOncreate = false;
            sm.registerListener(myListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Location updates and listeners stay active through ordinary pauses and are released only
        // when finishing or being recreated for a configuration change.
        if (isFinishing() || isChangingConfigurations()) {
            mLocationManager.removeLocationUpdates(this);
            mLocationManager.unregisterRegionListener(this);
            sm.unregisterListener(myListener);
        }
        super.onPause();
    }

    @Override
    protected void cancelHttpRequest() {
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    @Override
    public void onLocationChanged(IALocation location) {
        // Fixes are ignored while a replan is running or the elevator dialog is open. This keeps
        // them from being matched against a route about to be replaced, or from being given the
        // old floor's Z.
        if (isPlanRountAgain || isTakeElevator) {
            return;
        }
        double latitude = location.getLatitude();//纬度
        double longitude = location.getLongitude();//经度
        // At most one fix per second is processed; fixes arriving sooner are dropped, not queued.
        if (System.currentTimeMillis() - time > 1000) {
            time = System.currentTimeMillis();
            // Z carries the floor index the user is believed to be on. Index 2 gives z = 10, and
            // every later z / 5 division in this class recovers 2.
            int z = 5 * currentPeopleFloor;
            double[] gps84 = GPSUtil.gcj02_To_Gps84(latitude, longitude);
            // A conversion result that is null or not a two-element array drops the fix. Because
            // time has already been advanced, the next fix still has to wait a full second.
            if (gps84 == null || gps84.length != 2) {
                return;
            }
            currentPoint = CoordinateUtil.wgs84ToWebMercatorHaveZ(gps84[0], gps84[1], z);
            // Outside guidance the projected point goes to the map marker through the handler.
            // During guidance, guide() snaps it to the route first and posts the snapped point
            // itself.
            if (!isGuide) {
                Message msg = new Message();
                msg.obj = currentPoint;
                msg.what = HANDLER_MESSAGE_LOCATION_CHANGE;
                myHandler.sendMessage(msg);
            } else {
                guide(currentPoint);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onEnterRegion(IARegion region) {
        // 类型1为楼层区域，切换到对应楼层
        if (!isGuide && region.getType() == IARegion.TYPE_FLOOR_PLAN) {
            // floorChange acts only when the region name is a key in floorPickerData, so regions
            // whose names are not floor names change nothing.
            floorChange(region.getName());
        }
    }

    @Override
    public void onExitRegion(IARegion region) {
    }

    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d("a", "InitListener init() code = " + code);
            // Only a zero code counts as success and applies setParam; any other code is just
            // logged.
            if (code != 0) {
                Log.d("a", "初始化失败,错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
            } else {
                // 初始化成功，之后可以调用
                setParam();
            }
        }
    };

    /**
     * 参数设置
     */
    private void setParam() {
        // 清空参数
        mTts.setParameter("params", null);
        // 使用云端合成引擎
        mTts.setParameter("engine_type", "cloud");
        // 开启合成数据回调
        mTts.setParameter("tts_data_notify", "1");
        // 设置发音人
        mTts.setParameter("voice_name", "xiaoyan");
        //设置合成语速
        mTts.setParameter("speed", "50");
        //设置合成音调
        mTts.setParameter("pitch", "50");
        //设置合成音量
        mTts.setParameter("volume", "50");
        //设置播放器音频流类型
        mTts.setParameter("stream_type", "3");
        // 播放合成音频时不请求音频焦点
        mTts.setParameter("request_audio_focus", "false");
        // 设置音频保存格式和路径
        mTts.setParameter("audio_format", "pcm");
        mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.pcm");
    }

    /**
     * Only the two progress callbacks do anything, and they only log the percentage; begin, pause,
     * resume, completion and event callbacks are empty.
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {

            Log.e("MscSpeechLog_", "percent =" + percent);
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            Log.e("MscSpeechLog_", "percent =" + percent);
        }

        @Override
        public void onCompleted(SpeechError error) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    public void voiceAnnouncements(String text) {
        // Callers throttle announcements themselves with per-prompt timestamps. This method speaks
        // whatever it is given, and mTts exists only once loadData has run.
        mTts.startSpeaking(text, mTtsListener);
    }

    /**
     * 获取商户详情
     */
    private void getMarketDetail(int id) {
        // The reply reaches sendDataMessage as HANDLER_MESSAGE_GET_MARKET_DETAIL_SUCCESSED,
        // carrying a MarketDetailPo; the same TAG lets cancelHttpRequest cancel it.
        Map<String, String> httpMap = new HashMap<>();
        httpMap.put("id", String.valueOf(id));
        mPresenter.getMarketDetail("https://guide-server.example/merchantguide-v1.0/api/market/ex/findOne", httpMap, TAG);
    }

    /**
     * 检查位置权限
     */
    private void checkLocationPermission() {
        // Only coarse location is checked. If it is already granted, the flow continues here as in
        // the grant path of onRequestPermissionsResult; otherwise that callback resumes it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //请求
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, WRITE_COARSE_LOCATION_REQUEST_CODE);
        } else {
            checkBluetoothIsOpen();
            mLocationManager.requestLocationUpdates(IALocationRequest.create(), this);
        }
    }

    /**
     * 检查蓝牙是否被打开
     */
    private void checkBluetoothIsOpen() {
        // A device without a Bluetooth adapter also gets the prompt. The dialog is built on the
        // first need and reused on later checks.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            //如果没开启就弹出一个提示框，提示用户是否打开
            if (bluetoothDialog == null) {
                createBluetoothDialog();
            }
            bluetoothDialog.show();
        }
    }

    /**
     * 创建蓝牙提示框
     */
    private void createBluetoothDialog() {
        bluetoothDialog = new TowButtonDialog(this, R.style.MyDialogStyle, true, true);
        bluetoothDialog.setTitle("提示");
        bluetoothDialog.setContent("您当前蓝牙未开启，是否开启蓝牙提高定位精度");
        bluetoothDialog.setOnDialogButtonClickListener(new TowButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onClickListener(int type) {
                //如果点击确定
                if (type == 0) {
                    // Type 0 is the confirm button. Bluetooth is then enabled through the adapter
                    // directly, which is skipped when the device has none.
                    if (mBluetoothAdapter != null) {
                        mBluetoothAdapter.enable();//开启蓝牙
                    }
                }
            }
        });
    }

    /**
     * 添加楼层地图
     */
    private void setMapView() {
        /**
         * 设置相关属性，加载图层，配置路线显示Symbol
         */
        if (mapView != null) {
            // Each floor adds one tiled base layer and one feature layer, appended in floorPlans
            // order, so index i in getBaseLayers() and in getOperationalLayers() both mean
            // floorPlans.get(i). switchFloor relies on this, and only floors flagged isFirstshow
            // start visible.
            Basemap mBasemap = new Basemap();//定义底图
            List baseLayers = new ArrayList();//底图所有图层集合
            List floorLayers = new ArrayList();//要素图层集合

            /**
             * 线样式
             */
            SimpleLineSymbol mOutlineSymbol = new SimpleLineSymbol();
            // Every floor's features share one white fill with a 1-wide outline in
            // bg_button_blue_color; the only per-floor difference is the label filter.
            mOutlineSymbol.setColor(getResources().getColor(R.color.bg_button_blue_color));
            mOutlineSymbol.setWidth(1);

            /**
             * 填充样式
             */
            SimpleFillSymbol mFillSymbol = new SimpleFillSymbol();
            mFillSymbol.setColor(getResources().getColor(R.color.white));
            mFillSymbol.setOutline(mOutlineSymbol);

            for (int i = 0; i < floorPlans.size(); i++) {
                ArcGISTiledLayer tiledLayer = new ArcGISTiledLayer(floorPlans.get(i).getMapUrl());
                tiledLayer.setVisible(floorPlans.get(i).isFirstshow());
                baseLayers.add(tiledLayer);

                ServiceFeatureTable serviceFeatureTable = new ServiceFeatureTable(floorPlans.get(i).getFeatureserviceUrl());
                FeatureLayer featureLayer = new FeatureLayer(serviceFeatureTable);
                String labelDefinitionStr = createLabelDefinitionString(floorPlans.get(i).getFloorNum());
                // When the label JSON could not be built, that floor's features stay unlabeled but
                // are still drawn.
                if (!TextUtils.isEmpty(labelDefinitionStr)) {
                    LabelDefinition labelDef = LabelDefinition.fromJson(labelDefinitionStr);
                    featureLayer.getLabelDefinitions().add(labelDef);
                }
                featureLayer.setRenderer(new SimpleRenderer(mFillSymbol));//填充样式渲染要素图层
                featureLayer.setLabelsEnabled(true);
                featureLayer.setVisible(floorPlans.get(i).isFirstshow());
                floorLayers.add(featureLayer);
            }
            mBasemap.getBaseLayers().addAll(baseLayers);
            map = new ArcGISMap(mBasemap);
            // The map cannot be zoomed out beyond 1:5000 or in beyond 1:200, the same limits the
            // zoom buttons clamp to.
            map.setMinScale(MAP_MAX_ZOOM);
            map.setMaxScale(MAP_MIN_ZOOM);
            map.getOperationalLayers().addAll(floorLayers);
            mapView.setMap(map);
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    mapView.setViewpointScaleAsync(MAP_CURRENT_ZOOM);
                }
            });

            /**
             * 添加图形图层
             */
            mapView.getGraphicsOverlays().add(routeOverlay);
            // Overlays draw in the order they are added, so the arrows sit on top of the route
            // line and the start and end markers sit above both.
            mapView.getGraphicsOverlays().add(arrowOverlay);
            mapView.getGraphicsOverlays().add(startAndEndOverlay);

            /**
             * 将另一个源附加到定位显示
             */
            locationDisplay = mapView.getLocationDisplay();
            // Auto-pan starts off. The listener below switches it to compass navigation while
            // guiding and back to off otherwise, checking on every location change.
            locationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.OFF);
            BitmapDrawable guideDrawable = (BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.icon_guide_arrow);
            PictureMarkerSymbol.createAsync(guideDrawable);
            // The heading arrow is sized 15 by 23.5 and is set as the heading symbol only while
            // isGuide is true.
            guideArrowSymbol = new PictureMarkerSymbol(guideDrawable);
            guideArrowSymbol.setWidth(15);
            guideArrowSymbol.setHeight(23.5f);
            guideArrowSymbol.loadAsync();

            locationDisplay.addLocationChangedListener(new LocationDisplay.LocationChangedListener() {
                @Override
                public void onLocationChanged(LocationDisplay.LocationChangedEvent locationChangedEvent) {
                    if (isGuide) {
                        if (locationDisplay.getAutoPanMode() != LocationDisplay.AutoPanMode.COMPASS_NAVIGATION) {
                            locationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.COMPASS_NAVIGATION);
                        }
                        locationDisplay.setHeadingSymbol(guideArrowSymbol);
                    } else {
                        if (locationDisplay.getAutoPanMode() != LocationDisplay.AutoPanMode.OFF) {
                            locationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.OFF);
                        }
                    }
                }
            });

            // Positions reach the display only through MyLocationDataSource: sendDataMessage
            // pushes points and myListener pushes headings. The device's own location provider is
            // not used by the display.
            locationDataSource = new MyLocationDataSource();
            locationDisplay.setLocationDataSource(locationDataSource);
            locationDisplay.startAsync();
            locationDataSource.startAsync();

        }
    }

    /**
     * ArcGIS地图设置
     */
    private void setupOAuthManager() {
        //用于显示登录提示和从身份验证服务器获取OAuth访问令牌的助手类
        DefaultAuthenticationChallengeHandler authenticationChallengeHandler = new DefaultAuthenticationChallengeHandler(this);
        AuthenticationManager.setAuthenticationChallengeHandler(authenticationChallengeHandler);
    }

    /**
     * 路网规划
     */
    private void routePlan() {
        // Planning is a chain of three asynchronous steps: load the task, fetch its default
        // parameters, then solve. Each step continues inside the previous one's done listener. An
        // empty routePlanUrl starts nothing.
        if (!StringUtils.isEmpty(routePlanUrl)) {
            // create a route task from the route service url
            final RouteTask task = new RouteTask(GuideActivity.this.getApplicationContext(), routePlanUrl);
            task.loadAsync();
            task.addDoneLoadingListener(() -> {
                if (task.getLoadStatus() == LoadStatus.LOADED) {
                    // get the initial parameters
                    final ListenableFuture<RouteParameters> routeParamsFuture = task.createDefaultParametersAsync();
                    routeParamsFuture.addDoneListener(() -> {
                        try {
                            // get the route parameters

                            RouteParameters routeParameters = routeParamsFuture.get();

                            // create start and end stops from the input points
                            List<Stop> stops = new ArrayList<>();
                            // The stops come from the startPoint and endPoint fields.
                            // setRoutePlanInfo fills them for a user-chosen destination; on a
                            // replan, guide sets startPoint to the matched point.
                            stops.add(new Stop(startPoint));
                            stops.add(new Stop(endPoint));
                            routeParameters.setStops(stops);


                            // no directions are needed, only the route geometry
                            routeParameters.setReturnDirections(false);
                            routeParameters.setPreserveFirstStop(false);
                            routeParameters.setPreserveLastStop(false);
                            // Asking for Web Mercator output keeps the route geometry in the same
                            // reference as the map, the marker points and the z / 5 floor
                            // arithmetic.
                            routeParameters.setOutputSpatialReference(SpatialReferences.getWebMercator());
                            // solve the route using the route parameters
                            final ListenableFuture<RouteResult> routeResultFuture = task.solveRouteAsync(routeParameters);
                            routeResultFuture.addDoneListener(() -> {
                                try {
                                    hideLoading();
                                    // A solved route resets the deviation count, so a replan needs
                                    // five fresh off-route fixes before another one starts. Only
                                    // the first route, and the first part of its geometry, are
                                    // used.
                                    continuityDeviateNum = 0;
                                    // get the route result
                                    RouteResult result = routeResultFuture.get();
                                    // get the first route
                                    Route route = result.getRoutes().get(0);
                                    // create a line geometry from the route geometry
                                    polyline = route.getRouteGeometry();
                                    // routeStartPoint and routeEndPoint come from the solved line,
                                    // not the requested stops, so the markers sit where the route
                                    // actually begins and ends.
                                    routeStartPoint = polyline.getParts().get(0).getStartPoint();
                                    routeEndPoint = polyline.getParts().get(0).getEndPoint();
                                    ll_start_guide.setVisibility(View.VISIBLE);

                                    // The destination floor follows the z convention: an endPoint
                                    // z of 15 gives index 3, whose floor number and name are
                                    // shown. An index outside floorPlans hides both destination
                                    // labels.
                                    int floor = (int) (endPoint.getZ() / 5);
                                    if (floor < floorPlans.size()) {
                                        tv_destination_floor.setVisibility(View.VISIBLE);
                                        tv_destination_floor_text.setVisibility(View.VISIBLE);
                                        int floorNum = floorPlans.get(floor).getFloor();
                                        tv_destination_floor.setText("目的地:" + floorNum + "楼");
                                        String floorName = floorPlans.get(floor).getFloorName();
                                        if (!StringUtils.isEmpty(endPointName)) {
                                            tv_destination_floor_text.setText(floorName + endPointName);
                                        } else {
                                            tv_destination_floor_text.setText(floorName);
                                        }
                                        tv_end_floor.setText(floorName);
                                        endFloorName = floorName;
                                    } else {
                                        tv_destination_floor_text.setVisibility(View.GONE);
                                        tv_destination_floor.setVisibility(View.GONE);
                                    }

                                    //创建起点和终点
                                    drawRouteStartAndEndPointInMap();

                                    // The copied vertex list drives three things: per-floor
                                    // drawing through lineGroup, snapping through
                                    // MapMatchingUtils, and the AR segment list whose indices
                                    // guide() uses as sequence numbers.
                                    List<Point> pointList = new ArrayList();
                                    PointCollection pc = polyline.getParts().get(0).getPoints();
                                    for (Point p : pc) {
                                        pointList.add(p);
                                    }
                                    lineGroup(pointList);
                                    mapMatchingUtils = new MapMatchingUtils(pointList, GuideActivity.this);
                                    //获取当前路线绑定的AR导航集合
                                    arGuidePos = ARServiceUtils.getARGuideList(pointList);
                                    // After an automatic replan, guidance restarts at once. A
                                    // route the user asked for waits for the start button instead.
                                    if (isPlanRountAgain) {
                                        isPlanRountAgain = false;
                                        startGuide();
                                    }
                                } catch (ExecutionException | InterruptedException e) {
                                    // Every failure path clears isPlanRountAgain, which lets
                                    // onLocationChanged process fixes again. A failed replan keeps
                                    // the previous route data in place.
                                    isPlanRountAgain = false;
                                    ToastUtils.showToast("规划路线失败，请重试...");
                                    e.printStackTrace();
                                }
                            });
                        } catch (InterruptedException | ExecutionException e) {
                            hideLoading();
                            isPlanRountAgain = false;
                            ToastUtils.showToast("规划路线失败，请重试...");
                            e.printStackTrace();
                        }
                    });
                } else {
                    hideLoading();
                    isPlanRountAgain = false;
                    ToastUtils.showToast("规划路线失败，请重试...");
                }
            });
        }
    }

    /**
     * 绘制路线起点和终点
     **/
    private void drawRouteStartAndEndPointInMap() {
        // Markers are drawn only for the floor on screen. Each endpoint's z / 5 is compared with
        // currentShowFloor, so a route from index 1 to index 3 shows only the start marker on
        // floor 1 and only the end marker on floor 3.
        if (startAndEndOverlay != null) {
            startAndEndOverlay.getGraphics().clear();
            if (routeStartPoint != null && routeEndPoint != null) {
                int startPointZ = (int) (routeStartPoint.getZ() / 5);
                if (startPointZ == currentShowFloor) {
                    // Both symbols are created and loaded once, then reused. Each graphic is added
                    // from the symbol's done-loading listener, so it is never drawn with an image
                    // that has not loaded.
                    if (startSymbol == null) {
                        BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(GuideActivity.this, R.drawable.icon_map_start_ponit);
                        startSymbol = new PictureMarkerSymbol(drawable);
                        startSymbol.setHeight(30);
                        startSymbol.setWidth(30);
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

                int endPointZ = (int) (routeEndPoint.getZ() / 5);
                if (endPointZ == currentShowFloor) {
                    if (endSymbol == null) {
                        BitmapDrawable endDrawable = (BitmapDrawable) ContextCompat.getDrawable(GuideActivity.this, R.drawable.icon_map_end_ponit);
                        endSymbol = new PictureMarkerSymbol(endDrawable);
                        endSymbol.setHeight(30);
                        endSymbol.setWidth(30);
                        endSymbol.setOffsetY(15);
                        endSymbol.loadAsync();
                    }

                    endSymbol.addDoneLoadingListener(new Runnable() {
                        @Override
                        public void run() {
                            Graphic finishGraphic = new Graphic(routeEndPoint, endSymbol);
                            startAndEndOverlay.getGraphics().add(finishGraphic);
                        }
                    });
                }
            }
        }
    }

    /**
     * 导航过程中提示
     */
    private void guide(Point currentPoint) {
        /**
         * 显示导航提示框
         */
        ll_guide_tip.setVisibility(View.VISIBLE);
        // The fix is snapped by MapMatchingUtils. A sequence number of 0 or more means the fix
        // matched that AR segment; a negative one means it is off the route.
        if (mapMatchingUtils != null) {
            DeviationPointPo deviationPointPo = mapMatchingUtils.createEdgeTable(currentPoint);
            nowSeq = deviationPointPo.getSeq();
            if (nowSeq >= 0) {
                continuityDeviateNum = 0;
                //判断当前序号和下一个点的序号
                if (nowSeq >= nextSeq) {
                    nextSeq = ARServiceUtils.getNextSeq(arGuidePos, nowSeq);
                }
                if (nowSeq >= 0) {
                    if (nowSeq != currentSeq) {
                        currentSeq = nowSeq;
                    }
                    //下一个点不是最后一个点
                    if (nextSeq != arGuidePos.size() - 1) {//等于最后一个点，就直接到达终点
                        // Before the last segment, the distance runs from the snapped point to the
                        // start of segment nextSeq and picks the prompt. Above 5 m means go
                        // straight; above 3 m up to 5 m announces the coming turn or lift; 3 m or
                        // less gives the turn or lift itself.
                        double distance = CoordinateUtil.getTowPointDistance(deviationPointPo.getMatchPoint(), arGuidePos.get(nextSeq).getStartPoint());
                        if (Double.compare(distance, 5) == 1) {//大于5米，直行
                            ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_current_direction, iv_guide_tip);
                            String text = "沿当前道路行走" + distance + "米";
                            tv_guide_tip.setText(text);
                            // Each prompt kind has its own timestamp. With VOICE_TIP_TIME_INTERVAL
                            // at 20, a kind is spoken at most once every 20 000 ms, while the
                            // on-screen text updates on every fix.
                            if (System.currentTimeMillis() - straightLineVoiceTipTime > VOICE_TIP_TIME_INTERVAL * 1000) {
                                voiceAnnouncements(text);
                                straightLineVoiceTipTime = System.currentTimeMillis();
                            }
                        } else if (Double.compare(distance, 3) == 1) {//在3-5米，即将转向
                            if (arGuidePos.get(nextSeq).isChangeFloor()) {//下个点是乘坐电梯
                                // For a lift, the loop scans forward from nextSeq to the first
                                // segment that does not change floor; that segment's end z / 5 is
                                // the arrival floor. If segments 4 and 5 change floor and segment
                                // 6 ends at z 15, the prompt names floorPlans.get(3).getFloor().
                                // If no such segment exists, no prompt is given.
                                int changeIndex = -1;
                                for (int i = nextSeq; i < arGuidePos.size(); i++) {
                                    if (!arGuidePos.get(i).isChangeFloor()) {
                                        //这一段不是换楼层的了
                                        changeIndex = i;
                                        break;
                                    }
                                }
                                if (changeIndex > -1) {
                                    int floor = (int) (arGuidePos.get(changeIndex).getEndPoint().getZ() / 5);
                                    if (floor < floorPlans.size()) {
                                        int floorNum = floorPlans.get(floor).getFloor();
                                        ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_guide_elevator, iv_guide_tip);
                                        String text = "前方" + distance + "米乘电梯至" + floorNum + "层";
                                        tv_guide_tip.setText(text);
                                        if (System.currentTimeMillis() - breakPointVoiceTipTime1 > VOICE_TIP_TIME_INTERVAL * 1000) {
                                            voiceAnnouncements(text);
                                            breakPointVoiceTipTime1 = System.currentTimeMillis();
                                        }
                                    }
                                }
                            } else {
                                // The turn is the upcoming segment's azimuth minus the current
                                // one's, for example 90 - 0 = 90. GuideUtils maps that difference
                                // to both the spoken direction and the icon.
                                double azimuthA = DoubleUtils.sub(arGuidePos.get(nextSeq).getAzimuth(), arGuidePos.get(nowSeq).getAzimuth());
                                String guideStr = GuideUtils.getDirection(azimuthA);
                                int imgId = GuideUtils.getInstructionsImage(azimuthA);
                                ImageUtil.getInstance().showImage("drawable://" + imgId, iv_guide_tip);
                                String text = "前方" + distance + "米" + guideStr;
                                tv_guide_tip.setText(text);
                                if (System.currentTimeMillis() - breakPointVoiceTipTime1 > VOICE_TIP_TIME_INTERVAL * 1000) {
                                    voiceAnnouncements(text);
                                    breakPointVoiceTipTime1 = System.currentTimeMillis();
                                }
                            }
                        } else {//小于3米，不提示距离，方向行走
                            if (arGuidePos.get(nextSeq).isChangeFloor()) {//下个点是乘坐电梯
                                int changeIndex = -1;
                                for (int i = nextSeq; i < arGuidePos.size(); i++) {
                                    if (!arGuidePos.get(i).isChangeFloor()) {
                                        //这一段不是换楼层的了
                                        changeIndex = i;
                                        break;
                                    }
                                }
                                if (changeIndex > -1) {
                                    int floor = (int) (arGuidePos.get(changeIndex).getEndPoint().getZ() / 5);
                                    if (floor < floorPlans.size()) {
                                        int floorNum = floorPlans.get(floor).getFloor();
                                        ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_guide_elevator, iv_guide_tip);
                                        String text = "前方乘电梯至" + floorNum + "层";
                                        tv_guide_tip.setText(text);
                                        if (System.currentTimeMillis() - breakPointVoiceTipTime2 > VOICE_TIP_TIME_INTERVAL * 1000) {
                                            voiceAnnouncements(text);
                                            breakPointVoiceTipTime2 = System.currentTimeMillis();
                                        }
                                        // The lift dialog is created once and reused. It gets both
                                        // the display number and the floor index, so a choice
                                        // inside floorPlans can later set currentPeopleFloor and
                                        // the shown floor.
                                        if (elevatorTipDialog == null) {
                                            createTakeElevatorTipDilaog();
                                        }
                                        elevatorTipDialog.setFloorName(String.valueOf(floorNum), floor);
                                        elevatorTipDialog.show();
                                        // Blocks location handling until the elevator dialog
                                        // reports the chosen floor or is closed.
                                        isTakeElevator = true;
                                    }
                                }
                            } else {
                                //计算转向方向
                                double azimuthA = DoubleUtils.sub(arGuidePos.get(nextSeq).getAzimuth(), arGuidePos.get(nowSeq).getAzimuth());
                                String guideStr = GuideUtils.getDirection(azimuthA);
                                int imgId = GuideUtils.getInstructionsImage(azimuthA);
                                ImageUtil.getInstance().showImage("drawable://" + imgId, iv_guide_tip);
                                tv_guide_tip.setText(guideStr);
                                if (System.currentTimeMillis() - breakPointVoiceTipTime2 > VOICE_TIP_TIME_INTERVAL * 1000) {
                                    voiceAnnouncements(guideStr);
                                    breakPointVoiceTipTime2 = System.currentTimeMillis();
                                }
                            }
                        }
                    } else {
                        // On the final segment, the distance is measured to its end point. Three
                        // metres or less counts as arrival: the rating panel opens and guidance
                        // ends, and with isGuide false, later fixes no longer reach this method.
                        double distance = CoordinateUtil.getTowPointDistance(deviationPointPo.getMatchPoint(), arGuidePos.get(nextSeq).getEndPoint());
                        ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_current_direction, iv_guide_tip);
                        String text1;
                        if (Double.compare(distance, 3) == -1 || Double.compare(distance, 3) == 0) {
                            text1 = "到达终点";
                            tv_guide_tip.setText(text1);
                            ll_guide_evaluate.setVisibility(View.VISIBLE);
                            endGuide();
                        } else {
                            text1 = "前方" + distance + "米到达终点";
                            tv_guide_tip.setText(text1);
                        }
                        if (System.currentTimeMillis() - endVoiceTipTime > VOICE_TIP_TIME_INTERVAL * 1000) {
                            voiceAnnouncements(text1);
                            endVoiceTipTime = System.currentTimeMillis();
                        }

                    }

                }
            } else {
                //偏离路线
                continuityDeviateNum++;
                // Off-route fixes are counted. The first four only warn; the fifth in a row starts
                // a replan from the snapped point. Any matched fix resets the count to zero.
                if (continuityDeviateNum < 5) {
                    String text1 = "已偏离路线";
                    tv_guide_tip.setText(text1);
                    ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_reset_plan, iv_guide_tip);
                    if (System.currentTimeMillis() - deviateVoiceTipTime > VOICE_TIP_TIME_INTERVAL * 1000) {
                        voiceAnnouncements("您已偏离路线");
                        deviateVoiceTipTime = System.currentTimeMillis();
                    }
                } else {
                    // isPlanRountAgain lets the replan start only once and stops onLocationChanged
                    // from processing fixes until routePlan finishes. nextSeq is reset so the next
                    // instruction point is found on the new route.
                    if (!isPlanRountAgain) {
                        isPlanRountAgain = true;
                        nextSeq = -1;
                        String text1 = "正在为您重新规划路线";
                        tv_guide_tip.setText(text1);
                        voiceAnnouncements("您已偏离路线，正在为您重新规划路线");
                        startPoint = deviationPointPo.getMatchPoint();
                        routePlan();
                    }
                }
            }
            // The marker follows the point returned by createEdgeTable, whether or not it matched,
            // so while matching works the displayed position stays on the route.
            Message msg = new Message();
            msg.obj = deviationPointPo.getMatchPoint();
            msg.what = HANDLER_MESSAGE_LOCATION_CHANGE;
            myHandler.sendMessage(msg);
        }
    }

    /**
     * 获取楼层标注信息
     *
     * @param floorNum 楼层编号
     * @return 标注定义JSON，出错时为null
     */
    private String createLabelDefinitionString(String floorNum) {
        // Builds a label definition as JSON text, embedding the text symbol as serialized by
        // ArcGIS. The where clause keeps only features with a non-empty Name on this floor; for
        // floorNum 3 it reads Name <> ''and Floor = '3'. Labels show only between scales 1:1000
        // and 1:200, and any error gives null, which setMapView skips.
        String labelJson = null;
        try {
            //标注文字样式
            TextSymbol markerSymbol = new TextSymbol();
            markerSymbol.setSize(8);
            markerSymbol.setColor(getResources().getColor(R.color.black));
            markerSymbol.setHaloColor(getResources().getColor(R.color.white));
            markerSymbol.setHaloWidth(1);
            markerSymbol.setAngle(0);
            //将对象转换为JSONObject
            JSONObject textSymbol = new JSONObject(markerSymbol.toJson());
            //定义JSONObject以指定标签的外观
            JSONObject labelDefinition = new JSONObject();
            labelDefinition.put("symbol", textSymbol);
            labelDefinition.put("labelPlacement", "esriServerPolygonPlacementAlwaysHorizontal");
            String where = "Name <> ''" + "and Floor = " + "'" + floorNum + "'";
            labelDefinition.put("where", where);
            //标注显示的比例尺范围
            labelDefinition.put("maxScale", 200);
            labelDefinition.put("minScale", 1000);
            JSONObject exp = new JSONObject();
            exp.put("expression", "$feature.Name");
            labelDefinition.put("labelExpressionInfo", exp);
            labelJson = labelDefinition.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return labelJson;
    }

    /**
     * 切换楼层
     *
     * @param faloor 楼层名称
     */
    private void floorChange(String faloor) {
        // floorPickerData maps a floor name to its index, and names it lacks change nothing. A
        // match moves both the user's floor, which sets the Z of new fixes and the start floor
        // name, and the displayed floor.
        if (floorPickerData != null) {
            Integer floor = floorPickerData.get(faloor);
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
     * @param floor 楼层序号
     */
    private void switchFloor(int floor) {
        floorAdapter.updateFloor(floor);
        // The adapter lists floors top first, so the row for an index is count - (floor + 1): with
        // 5 floors, index 1 is row 3.
        int position = floorAdapter.getCount() - (floor + 1);
        lv_floor.smoothScrollToPosition(position);
        // Visibility moves from the current index to the target in both layer lists, which must be
        // in floorPlans order. Then the route line, arrows and markers are redrawn for the new
        // floor.
        if (currentShowFloor >= 0 && map != null) {
            ArcGISTiledLayer currentBase = (ArcGISTiledLayer) map.getBasemap().getBaseLayers().get(currentShowFloor);
            ArcGISTiledLayer nextBase = (ArcGISTiledLayer) map.getBasemap().getBaseLayers().get(floor);

            currentBase.setVisible(false);
            nextBase.setVisible(true);

            FeatureLayer currentFloor = (FeatureLayer) map.getOperationalLayers().get(currentShowFloor);
            FeatureLayer nextFloor = (FeatureLayer) map.getOperationalLayers().get(floor);

            currentFloor.setVisible(false);
            nextFloor.setVisible(true);

            currentShowFloor = floor;
            drawableGuideRouteAndArrow();
            drawRouteStartAndEndPointInMap();
        }
        // An index outside floorPlans hides the floor name rather than reading past the list.
        if (currentShowFloor < floorPlans.size()) {
            ll_current_floor.setVisibility(View.VISIBLE);
            String floorName = floorPlans.get(currentShowFloor).getFloorName();
            tv_current_floor.setText(floorName);
        } else {
            ll_current_floor.setVisibility(View.GONE);
        }

    }

    /**
     * 添加楼层信息
     */
    private void addFloorPlan() {
        // Walks floorPlans once. A floor with isParking 1 switches on the find-car button, and
        // each name is mapped to its index for region lookups. The last floor flagged isFirstshow
        // becomes both the shown and the user's floor; if none is flagged, the earlier values
        // stay.
        floorPickerData = new HashMap<>();
        rl_floor.setVisibility(View.VISIBLE);
        ll_floor_change.setVisibility(View.VISIBLE);
        List floorList = new ArrayList();
        for (int i = 0; i < floorPlans.size(); i++) {
            if (floorPlans.get(i).getIsParking() == 1) {
                haveParking = true;
            }
            // Names are inserted at the front, so the list is reversed: floors B1, 1F, 2F in
            // floorPlans appear as 2F, 1F, B1, which is why the row arithmetic counts from the
            // end.
            floorList.add(0, floorPlans.get(i).getFloorName());
            floorPickerData.put(floorPlans.get(i).getFloorName(), i);
            if (floorPlans.get(i).isFirstshow()) {
                currentShowFloor = i;
                currentPeopleFloor = i;
            }
        }
        if (haveParking) {
            rl_find_car.setVisibility(View.VISIBLE);
            rl_merchant.setVisibility(View.GONE);
        } else {
            rl_find_car.setVisibility(View.GONE);
            rl_merchant.setVisibility(View.VISIBLE);
        }

        ll_current_floor.setVisibility(View.VISIBLE);
        String floorName = floorPlans.get(currentShowFloor).getFloorName();
        tv_current_floor.setText(floorName);

        // 修改楼层文字
        if (floorAdapter == null) {
            floorAdapter = new FloorAdapter(this);
            lv_floor.setAdapter(floorAdapter);
        }
        floorAdapter.notifyData(floorList);
        floorAdapter.updateFloor(currentShowFloor);
        // Uses the same row arithmetic as switchFloor, so the list opens scrolled to the shown
        // floor.
        int position = floorAdapter.getCount() - (currentShowFloor + 1);
        lv_floor.smoothScrollToPosition(position);
    }

    /**
     * 按照楼层分组路径点
     *
     * @param pointList 路线节点
     */
    private void lineGroup(List<Point> pointList) {
        // Route vertices are grouped by z / 5, keeping route order within each group. Points with
        // z 5, 5, 10, 10 form two lists, floors 1 and 2, and each list becomes its own Web
        // Mercator polyline.
        if (pointGroup == null) {
            pointGroup = new HashMap<>();
        }
        pointGroup.clear();
        if (pointList == null || pointList.size() == 0) { //如果跨楼层寻址失败或者规划线路为0
            return;
        }
        for (Point item : pointList) {
            int pointFloor = (int) (item.getZ() / 5);
            List<Point> pointList1 = pointGroup.get(pointFloor);
            if (pointList1 == null) {
                pointList1 = new ArrayList<>();
            }
            pointList1.add(item);
            pointGroup.put(pointFloor, pointList1);
        }

        if (lineGroup == null) {
            lineGroup = new HashMap<>();
        }
        lineGroup.clear();
        Set<Map.Entry<Integer, List<Point>>> entrySet = pointGroup.entrySet();
        for (Map.Entry<Integer, List<Point>> item : entrySet) {
            List<Point> value = item.getValue();
            PointCollection pointCollection = new PointCollection(value, SpatialReferences.getWebMercator());
            Polyline polyline = new Polyline(pointCollection, SpatialReferences.getWebMercator());
            lineGroup.put(item.getKey(), polyline);
        }

        // Redraws at once, so the shown floor's part of the new route appears without needing a
        // floor switch.
        drawableGuideRouteAndArrow();
    }

    /**
     * 开始导航
     */
    private void startGuide() {
        // Setting isGuide makes onLocationChanged pass fixes to guide and the display listener
        // switch to compass navigation. Switching to currentPeopleFloor puts the user's floor, and
        // its route part, on screen.
        ll_route_plan_top.setVisibility(View.GONE);
        ll_start_guide.setVisibility(View.GONE);
        ll_search_top.setVisibility(View.GONE);
        ll_end_guide.setVisibility(View.VISIBLE);
        ll_floor_change.setVisibility(View.GONE);
        isGuide = true;
        switchFloor(currentPeopleFloor);
    }

    /**
     * 结束馆内导航
     */
    private void endGuide() {
        //清空规划绘制
        routeStartPoint = null;
        // Resets the route points, groups and sequence counters so a later route starts clean. The
        // view rotation goes back to 0 because compass navigation rotates the map while guiding.
        // mapMatchingUtils and arGuidePos are left as they are until the next plan replaces them.
        routeEndPoint = null;
        if (lineGroup != null) {
            lineGroup.clear();
        }
        if (pointGroup != null) {
            pointGroup.clear();
        }
        currentSeq = -1;
        nextSeq = -1;
        isGuide = false;
        if (haveParking) {
            rl_find_car.setVisibility(View.VISIBLE);
            rl_merchant.setVisibility(View.GONE);
        } else {
            rl_find_car.setVisibility(View.GONE);
            rl_merchant.setVisibility(View.VISIBLE);
        }
        ll_search_top.setVisibility(View.VISIBLE);
        ll_end_guide.setVisibility(View.GONE);
        ll_guide_tip.setVisibility(View.GONE);
        startAndEndOverlay.getGraphics().clear();
        routeOverlay.getGraphics().clear();
        arrowOverlay.getGraphics().clear();
        mapView.post(new Runnable() {
            @Override
            public void run() {
                mapView.setViewpointRotationAsync(0);
            }
        });
    }

    /**
     * 绘制当前显示楼层的路线和方向箭头
     */
    private void drawableGuideRouteAndArrow() {
        // Both overlays are cleared first, so a floor with no route part ends up empty rather than
        // showing another floor's line.
        routeOverlay.getGraphics().clear();
        arrowOverlay.getGraphics().clear();
        if (lineGroup == null || lineGroup.isEmpty() || currentShowFloor < 0) {
            return;
        }
        Polyline polyline = lineGroup.get(currentShowFloor);
        if (polyline != null) {
            int routeColor = getResources().getColor(R.color.route_bg);
            SimpleLineSymbol lineSymbol = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, routeColor, 9.0f);
            Graphic routeGraphic = new Graphic(polyline, lineSymbol);
            routeOverlay.getGraphics().add(routeGraphic);
        }
        if (pointGroup == null || pointGroup.isEmpty()) {
            return;
        }
        List<Point> pointList = pointGroup.get(currentShowFloor);
        if (pointList == null) {
            return;
        }
        // Draws one arrow per pair of consecutive vertices, at the segment midpoint with the first
        // vertex's z, rotated by the pair's azimuth. Map angle alignment keeps each arrow along
        // its segment when the map rotates; n vertices give n - 1 arrows.
        for (int i = 0; i < pointList.size() - 1; i++) {
            Point point1 = pointList.get(i);
            Point point2 = pointList.get(i + 1);
            Point point3 = new Point((point1.getX() + point2.getX()) / 2, (point1.getY() + point2.getY()) / 2, point1.getZ(), SpatialReferences.getWebMercator());
            double angle = CoordinateUtil.getTwoPointAzimuth(point1, point2);
            TextSymbol myPathArrowSymbol = new TextSymbol(14, "∧", getResources().getColor(R.color.white), TextSymbol.HorizontalAlignment.CENTER, TextSymbol.VerticalAlignment.MIDDLE);
            myPathArrowSymbol.setAngle((float) angle);
            myPathArrowSymbol.setAngleAlignment(MarkerSymbol.AngleAlignment.MAP);
            Graphic arrowGraphic = new Graphic(point3, myPathArrowSymbol);
            arrowOverlay.getGraphics().add(arrowGraphic);
        }

    }

    /**
     * 创建评价反馈
     */
    private void createGuideEndFeedback() {
        // Joins the checked labels with commas in fixed checkbox order. Checking the first and
        // third gives 定位不准,播报有误, and checking nothing leaves an empty string.
        guideEndFeedback = "";
        if (cb_location_forbid.isChecked()) {
            if (StringUtils.isEmpty(guideEndFeedback)) {
                guideEndFeedback = "定位不准";
            } else {
                guideEndFeedback = guideEndFeedback + "," + "定位不准";
            }
        }

        if (cb_bad_experience.isChecked()) {
            if (StringUtils.isEmpty(guideEndFeedback)) {
                guideEndFeedback = "体验不好";
            } else {
                guideEndFeedback = guideEndFeedback + "," + "体验不好";
            }
        }

        if (cb_misbroadcast.isChecked()) {
            if (StringUtils.isEmpty(guideEndFeedback)) {
                guideEndFeedback = "播报有误";
            } else {
                guideEndFeedback = guideEndFeedback + "," + "播报有误";
            }
        }

        if (cb_start_or_end_forbid.isChecked()) {
            if (StringUtils.isEmpty(guideEndFeedback)) {
                guideEndFeedback = "终点/起点不准";
            } else {
                guideEndFeedback = guideEndFeedback + "," + "终点/起点不准";
            }
        }
    }

    /**
     * 保存导航结束反馈
     */
    private void saveGuideEndFeedback() {
        // Without a logged-in user the id is sent as 0. The rating is rounded, so 3.5 is sent as
        // 4. The start is sent as the floor name followed by the x,y pair in brackets; the end is
        // sent as the floor name followed by the destination name.
        Map<String, String> httpMap = new HashMap<>();
        if (GlobalVarUtil.USER_INFO != null) {
            httpMap.put("userId", String.valueOf(GlobalVarUtil.USER_INFO.getId()));
        } else {
            httpMap.put("userId", "0");
        }
        httpMap.put("marketId", String.valueOf(marketId));
        httpMap.put("grade", String.valueOf(Math.round(guideEvaluate)));
        if (!StringUtils.isEmpty(guideEndFeedback)) {
            httpMap.put("gdtype", guideEndFeedback);
        } else {
            httpMap.put("gdtype", "");
        }
        httpMap.put("startpoint", startFloorName + "(" + startXY + ")");
        httpMap.put("endpoint", endFloorName + "(" + endPointName + ")");
        httpMap.put("remarks", "");
        mPresenter.saveGuideEndFeedback("https://guide-server.example/merchantguide-v1.0/api/feedback/ex/insertFeedback", httpMap, TAG);
    }

    /**
     * 创建乘坐电梯弹出框
     */
    private void createTakeElevatorTipDilaog() {
        // Both buttons clear isTakeElevator so fixes are processed again. A chosen floor inside
        // floorPlans becomes both the user's and the shown floor, so the next fixes get the new
        // floor's z.
        elevatorTipDialog = new TakeElevatorTipDialog(this, R.style.MyDialogStyle, false, false);
        elevatorTipDialog.setOnDialogButtonClickListener(new TakeElevatorTipDialog.OnDialogButtonClickListener() {
            @Override
            public void onClickListener(int floor) {
                isTakeElevator = false;
                if (floor < floorPlans.size()) {
                    currentPeopleFloor = floor;
                    switchFloor(floor);
                }
            }

            @Override
            public void onCloseClickListener() {
                isTakeElevator = false;
            }
        });
    }

    /**
     * 创建按照车牌号找车的弹出框
     */
    private void createFindCarByNumDialog() {
        // Selecting the car plans a route to its coordinates, with the space number as the
        // destination name, the same way a search result is handled.
        findCarByNumDialog = new FindCarByNumDialog(this, R.style.MyDialogStyle, true, true);
        findCarByNumDialog.setOnDialogButtonClickListener(new FindCarByNumDialog.OnDialogButtonClickListener() {
            @Override
            public void onClickListener(CarLocationInfoPo carLocationInfoPo) {
                setRoutePlanInfo(carLocationInfoPo.getxAxis(), carLocationInfoPo.getyAxis(), carLocationInfoPo.getzAxis(), carLocationInfoPo.getSpaceNo());
            }
        });
    }

    /**
     * 方向传感器变化事件监听
     */
    final SensorEventListener myListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // The rotation vector is converted to a w, x, y, z quaternion and then to Euler angles
            // with the standard formulas; only yaw is passed to the marker.
            double[] values4 = new double[4];
            CoordinateUtil.getQuaternionFromVector(values4, sensorEvent.values);
            double w = values4[0];
            double x = values4[1];
            double y = values4[2];
            double z = values4[3];
            // 首先从这些值（w，x，y，z）计算欧拉角（pitch，roll，yaw）。
            double sinr_cosp = 2 * (w * x + y * z);
            double cosr_cosp = 1 - 2 * (x * x + y * y);
            double roll = Math.atan2(sinr_cosp, cosr_cosp);
            double sinp = 2 * (w * y - z * x);
            double pitch = Math.asin(sinp);
            double siny_cosp = 2 * (w * z + x * y);
            double cosy_cosp = 1 - 2 * (y * y + z * z);
            // Yaw is negated before conversion to degrees, so the result lies from -180 up to but
            // not including 180; an atan2 of π/2 becomes -90. The heading is applied only while
            // guiding with a currentSeq inside arGuidePos.
            double yaw = -Math.atan2(siny_cosp, cosy_cosp);
            double azimuthA = Math.toDegrees(yaw);
            if (isGuide && currentSeq >= 0 && currentSeq < arGuidePos.size()) {
                //修改导航marker方向
                if (locationDataSource != null) {
                    locationDataSource.updateCourse(azimuthA);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * 设置规划线路信息
     *
     * @param xAxis 终点X坐标
     * @param yAxis 终点Y坐标
     * @param zAxis 终点Z坐标
     * @param name  终点名称
     */
    private void setRoutePlanInfo(double xAxis, double yAxis, double zAxis, String name) {
        // Planning needs a current fix; without one, only a toast appears. The old route graphics
        // and groups are cleared before the new request.
        if (currentPoint != null) {
            //清空规划绘制
            routeStartPoint = null;
            routeEndPoint = null;
            if (lineGroup != null) {
                lineGroup.clear();
            }
            if (pointGroup != null) {
                pointGroup.clear();
            }
            startAndEndOverlay.getGraphics().clear();
            routeOverlay.getGraphics().clear();
            arrowOverlay.getGraphics().clear();
            // The start and end points get a Z only when the fix has one. The destination's zAxis
            // then carries its floor as five times the index, matching the route's z / 5 floor
            // checks.
            if (currentPoint.hasZ()) {
                endPoint = new Point(xAxis, yAxis, zAxis, SpatialReferences.getWebMercator());
                startPoint = new Point(currentPoint.getX(), currentPoint.getY(), currentPoint.getZ(), SpatialReferences.getWebMercator());
            } else {
                endPoint = new Point(xAxis, yAxis, SpatialReferences.getWebMercator());
                startPoint = new Point(currentPoint.getX(), currentPoint.getY(), SpatialReferences.getWebMercator());
            }
            rl_merchant.setVisibility(View.GONE);
            rl_find_car.setVisibility(View.GONE);
            ll_route_plan_top.setVisibility(View.VISIBLE);
            tv_end_point.setText(name);
            tv_end_floor_text.setText(name);
            endPointName = name;
            String floorName;
            // The start floor name and the x,y text are stored for the feedback request. When
            // currentPeopleFloor is outside floorPlans, both keep their previous values.
            if (currentPeopleFloor < floorPlans.size()) {
                floorName = floorPlans.get(currentPeopleFloor).getFloorName();
                tv_start_floor.setText(floorName);
                startFloorName = floorName;

                startXY = startPoint.getX() + "," + startPoint.getY();

            }
            // routePlan's callbacks hide the loading indicator when the route is solved and on
            // each failure path.
            setLoadingMessage("路线规划中...");
            showLoading();
            routePlan();
        } else {
            ToastUtils.showToast("无法获取您当前所在位置...");
        }
    }
}

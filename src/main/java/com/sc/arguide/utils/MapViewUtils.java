/*
 * Builds and drives an ArcGIS indoor map for a venue with several floors. setMarketDetailPo
 * supplies the floor list and the floor shown first, and setMapView supplies the view.
 * setMapViewInfo then creates one tiled base layer and one labelled feature layer per floor in
 * list order, so a floor's position indexes both layer lists, which switchFloor relies on. A
 * custom location data source fed through updateLocation and updateCourse drives the location
 * symbol, which becomes a compass-following arrow in navigation mode. planRoute solves a two-stop
 * route asynchronously and reports through Handler messages, and lineGroup splits route points
 * into elevation bands.
 */
package com.sc.arguide.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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
import com.esri.arcgisruntime.mapping.view.LocationDisplay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.security.AuthenticationManager;
import com.esri.arcgisruntime.security.DefaultAuthenticationChallengeHandler;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.symbology.SimpleFillSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.SimpleRenderer;
import com.esri.arcgisruntime.symbology.TextSymbol;
import com.esri.arcgisruntime.tasks.networkanalysis.RouteParameters;
import com.esri.arcgisruntime.tasks.networkanalysis.RouteResult;
import com.esri.arcgisruntime.tasks.networkanalysis.RouteTask;
import com.esri.arcgisruntime.tasks.networkanalysis.Stop;
import com.sc.arguide.MyApplication;
import com.sc.arguide.R;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.bean.FloorPlanPo;
import com.sc.arguide.bean.MapModel;
import com.sc.arguide.bean.MarketDetailPo;
import com.sc.arguide.widget.MyLocationDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * @desc esri工具类
 */
public class MapViewUtils {

    private Activity mActivity;
    /**
     * Compared against MapModel ordinals; only MapModel.NAVIGATION puts the location display into
     * arrow and compass mode.
     */
    private int mapModel;
    private MapView mMapView;
    private LocationDisplay locationDisplay;    //地图定位点样式
    private MyLocationDataSource locationDataSource;   //定位数据源

    private PictureMarkerSymbol guideArrowSymbol;   //导航过程中定位点样式[蓝色箭头]

    /**
     * A floor's position in this list equals the position of its layers in both the basemap and
     * the operational layers.
     */
    private List<FloorPlanPo> floorPlans = new ArrayList<>();   //存放格楼层信息：地图线数据url、要素集合数据url
    /**
     * Index into floorPlans of the visible floor; switchFloor hides the layers at this index
     * before showing the new ones.
     */
    private int currentShowFloor = 0;   //当前楼层
    /**
     * Target scale denominator set by the zoom methods and read later inside the posted Runnable.
     */
    private int MAP_CURRENT_ZOOM;   //地图当前的比例
    /**
     * These are scale denominators, so a larger value means further out: 5000 is the furthest the
     * map zooms out and 200 the closest it zooms in.
     */
    private final int MAP_MAX_ZOOM = 5000;  //地图最大的比例
    private final int MAP_MIN_ZOOM = 200;   //地图最小的比例
    private final int MAP_ZOOM_PROPORTION = 100;    //地图缩放比例
    private final int MAP_DEFAULF_ZOOM = 1000;      //地图默认的初始比例

    private ArcGISMap map;
    private MarketDetailPo marketDetailPo;

    /** 地图操作 **/
    public static final int MESSAGE_PLAN_ROUTE_SUCCESSED = 10000;  //规划路线成功
    public static final int MESSAGE_PLAN_ROUTE_FAILLED = 10001;  //规划路线失败

    public MapViewUtils(Activity mActivity,int MapModel) {
        this.mActivity = mActivity;
        this.mapModel = MapModel;
        // Set in the constructor so the license is applied before setMapViewInfo creates any map
        // objects.
        ArcGISRuntimeEnvironment.setLicense("YOUR_ARCGIS_RUNTIME_LICENSE_KEY");       //设置ArcGIS Runtime许可
    }

    public void setMapView(MapView mMapView) {
        this.mMapView = mMapView;
    }

    /**
     * 获取地图基本信息
     */
    public MarketDetailPo getMarketDetailPo() {
        return marketDetailPo;
    }

    /**
     * 设置地图信息
     */
    public void setMarketDetailPo(MarketDetailPo marketDetailPo) {
        this.marketDetailPo = marketDetailPo;
        // A null detail or an empty floor list leaves the previous floorPlans and current floor
        // unchanged. If several floors are flagged first-shown the last one wins; if none is,
        // currentShowFloor keeps its old value, which is 0 on a new instance.
        if(marketDetailPo != null && marketDetailPo.getFloorList() != null && marketDetailPo.getFloorList().size() > 0){
            this.floorPlans = marketDetailPo.getFloorList();
            for(int i=0;i<floorPlans.size();i++){
                FloorPlanPo modelPlanPo =  floorPlans.get(i);
                if(modelPlanPo.isFirstshow()){
                    currentShowFloor = i;
                }
            }
        }
    }

    /**
     * 获取路线规划url
     */
    public String getRoutePlanUrl(){
        // An empty result makes planRoute report MESSAGE_PLAN_ROUTE_FAILLED without contacting any
        // service.
        if(marketDetailPo != null){
            return marketDetailPo.getPlanningUrl();
        }
        return "";
    }

    /**
     * 获取地图的楼层信息
     */
    public List<FloorPlanPo> getFloorPlans() {
        return floorPlans;
    }

    /**
     * 查看详情：地图图层初始化
     */
    public void setMapViewInfo(){
        // Does nothing until setMapView has been called. floorPlans should already be set through
        // setMarketDetailPo, because an empty list gives a map with no layers.
        if(mMapView != null){

            // 将oAuth管理器设置为访问受保护的item服务的身份验证质询处理程序
            setupOAuthManager();

            //去除esri标志
            mMapView.setAttributionTextVisible(false);

            //初始化地图底图/图层数据
            final Basemap basemap = new Basemap();

            //用于存放多个地图线图层
            final List<ArcGISTiledLayer> arcGISTiledLayers = new ArrayList<>();

            //存放多个地图要素集图层
            final List<FeatureLayer> operationalLayers = new ArrayList<>();

            //; 线符号, 用不于线要素以及线区域的边界线
            final SimpleLineSymbol simpleLineSymbol = new SimpleLineSymbol();
            // One line symbol and one fill symbol are shared by every floor's renderer, so all
            // polygons share one style.
            simpleLineSymbol.setColor(mActivity.getResources().getColor(R.color.bg_button_blue_color));
            simpleLineSymbol.setWidth(1);
            //填充符号, 用于面要素的绘制
            final SimpleFillSymbol simpleFillSymbol = new SimpleFillSymbol();
            simpleFillSymbol.setColor(mActivity.getResources().getColor(R.color.white));
            simpleFillSymbol.setOutline(simpleLineSymbol);


            // Each pass adds floor i's base layer and feature layer to their lists in the same
            // order; only floors flagged first-shown start visible.
            for(int i=0;i<floorPlans.size();i++){
                //将地图线数据图层添加入基底
                ArcGISTiledLayer urlLayer = new ArcGISTiledLayer(floorPlans.get(i).getMapUrl());
                urlLayer.setVisible(floorPlans.get(i).isFirstshow());
                arcGISTiledLayers.add(urlLayer);

                //创建服务要素表, 不传入服务端图层id
                ServiceFeatureTable serviceFeatureTable = new ServiceFeatureTable(floorPlans.get(i).getFeatureserviceUrl());
                //创建要素图层并将其添加到地图的操作图层中
                final FeatureLayer featureLayer = new FeatureLayer(serviceFeatureTable);

                //地图标注排版
                String ls = createLabelDefinitionString(floorPlans.get(i).getFloorNum());
                // A null label string means building the JSON failed; this floor then gets no
                // labels, but its layer is still added.
                if(!TextUtils.isEmpty(ls)){
                    LabelDefinition stallLabelDef = LabelDefinition.fromJson(ls);
                    featureLayer.getLabelDefinitions().add(stallLabelDef);
                }

                //要素渲染器, 用于统一设置同类要素的样式
                SimpleRenderer simpleRenderer = new SimpleRenderer(simpleFillSymbol);
                featureLayer.setRenderer(simpleRenderer);

                featureLayer.setLabelsEnabled(true);
                featureLayer.setVisible(floorPlans.get(i).isFirstshow());
                operationalLayers.add(featureLayer);

            }
            basemap.getBaseLayers().addAll(arcGISTiledLayers);
            map = new ArcGISMap(basemap);

            //设置地图的比例范围
            map.setMinScale(MAP_MAX_ZOOM);
            map.setMaxScale(MAP_MIN_ZOOM);

            map.getOperationalLayers().addAll(operationalLayers);
            mMapView.setMap(map);
            // Posted to the view's queue so the initial 1:1000 scale is applied on the UI thread
            // after setMap, not during this call.
            mMapView.post(new Runnable() {
                @Override
                public void run() {
                    mMapView.setViewpointScaleAsync(MAP_DEFAULF_ZOOM);
                }
            });

            //地图操作：获取设备定位对象并关闭自动平移
            locationDisplay = mMapView.getLocationDisplay();
            // Off at the start; the listener below turns on compass following only in navigation
            // mode.
            locationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.OFF);
            //初始化导航箭头
            BitmapDrawable arrow = (BitmapDrawable) ContextCompat.getDrawable(mActivity,R.drawable.icon_guide_arrow);
            PictureMarkerSymbol.createAsync(arrow);
            // The arrow is sized 15 × 23.5 and becomes the heading symbol during navigation.
            guideArrowSymbol = new PictureMarkerSymbol(arrow);
            guideArrowSymbol.setWidth(15f);
            guideArrowSymbol.setHeight(23.5f);
            guideArrowSymbol.loadAsync();

            //导航模式下定位点使用箭头样式并跟随罗盘方向，其他模式关闭自动平移
            locationDisplay.addLocationChangedListener(new LocationDisplay.LocationChangedListener() {
                @Override
                public void onLocationChanged(LocationDisplay.LocationChangedEvent locationChangedEvent) {
                    // Runs on every location update; checking the current mode first avoids
                    // setting the auto-pan mode again when it is already right.
                    if(mapModel == MapModel.NAVIGATION.ordinal()){
                        if(locationDisplay.getAutoPanMode() != LocationDisplay.AutoPanMode.COMPASS_NAVIGATION){
                            locationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.COMPASS_NAVIGATION);
                        }
                        locationDisplay.setHeadingSymbol(guideArrowSymbol);
                    }else{
                        if(locationDisplay.getAutoPanMode() != LocationDisplay.AutoPanMode.OFF){
                            locationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.OFF);
                        }
                    }
                }
            });
            // Positions come from this data source rather than straight from the device.
            // updateLocation and updateCourse push values into it and do nothing before it exists.
            locationDataSource = new MyLocationDataSource();
            //设置设备定位数据源
            locationDisplay.setLocationDataSource(locationDataSource);
            //启动locationDisplay
            locationDisplay.startAsync();
            //启动定位数据源
            locationDataSource.startAsync();
        }
    }

    /**
     * 配置esri地图标注的显示类型
     */
    public String createLabelDefinitionString(String floorStr){
        // Stays null if any step throws, and the caller skips labels in that case.
        String result = null;
        try {
            TextSymbol textSymbol = new TextSymbol();
            textSymbol.setSize(8);
            textSymbol.setColor(mActivity.getResources().getColor(R.color.black));
            textSymbol.setHaloColor(mActivity.getResources().getColor(R.color.white));
            textSymbol.setHaloWidth(1);
            textSymbol.setAngle(0);

            //转义单引号，避免楼层值破坏查询条件
            String floor = floorStr == null ? null : floorStr.replace("'", "''");

            JSONObject jsonLd = new JSONObject();
            jsonLd.put("symbol",new JSONObject(textSymbol.toJson()));
            jsonLd.put("labelPlacement", "esriServerPolygonPlacementAlwaysHorizontal");
            // Labels only features on this floor that have a non-empty Name.
            jsonLd.put("where", "Name <> ''and Floor = '" + floor + "'");
            //图层显示的最大比例
            jsonLd.put("maxScale", MAP_MIN_ZOOM);
            //图层显示的最小比例
            jsonLd.put("minScale", MAP_MAX_ZOOM/5);
            JSONObject jsonEI = new JSONObject();
            // Arcade expression: each label's text is the feature's Name attribute.
            jsonEI.put("expression", "$feature.Name");
            jsonLd.put("labelExpressionInfo", jsonEI);
            result = jsonLd.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return  result;
    }

    /**
     * 登录: 实现了权限验证
     */
    private void setupOAuthManager() {
        //帮助处理身份验证
        DefaultAuthenticationChallengeHandler authenticationChallengeHandler = new DefaultAuthenticationChallengeHandler(mActivity);
        //设置身份验证
        AuthenticationManager.setAuthenticationChallengeHandler(authenticationChallengeHandler);
    }

    /******************************************** 地图操作 Start****************************************************************/
    /**
     * 地图放大
     */
    public void mapZoomAdd(){
        if(mMapView != null){
            // getMapScale returns the current denominator, so subtracting 100 zooms in: 1000
            // becomes 900, and the result is clamped at 200.
            MAP_CURRENT_ZOOM = (int) mMapView.getMapScale() - MAP_ZOOM_PROPORTION;
            if(MAP_CURRENT_ZOOM < MAP_MIN_ZOOM){
                MAP_CURRENT_ZOOM = MAP_MIN_ZOOM;
            }
            mMapView.post(new Runnable() {
                @Override
                public void run() {
                    mMapView.setViewpointScaleAsync(MAP_CURRENT_ZOOM);
                }
            });
        }
    }

    /**
     * 地图缩小
     */
    public void mapZoomReduce(){
        if(mMapView != null){
            // Adding 100 zooms out: 4950 becomes 5050, which is clamped to 5000.
            MAP_CURRENT_ZOOM = (int) mMapView.getMapScale() + MAP_ZOOM_PROPORTION;
            if(MAP_CURRENT_ZOOM > MAP_MAX_ZOOM){
                MAP_CURRENT_ZOOM = MAP_MAX_ZOOM;
            }
            mMapView.post(new Runnable() {
                @Override
                public void run() {
                    mMapView.setViewpointScaleAsync(MAP_CURRENT_ZOOM);
                }
            });
        }
    }

    /**
     * 切换楼层
     */
    public void switchFloor(int newFloorPosition){
        // Base layers and operational layers share one floor index because setMapViewInfo adds
        // them in floor order, so newFloorPosition must be valid in both lists. Passing the
        // current floor hides and then shows the same layers, so they stay visible.
        if(currentShowFloor >= 0 && map != null){
            // The casts hold for layers created by setMapViewInfo, where each base layer is an
            // ArcGISTiledLayer and each operational layer a FeatureLayer.
            ArcGISTiledLayer oldPosLayer = (ArcGISTiledLayer)map.getBasemap().getBaseLayers().get(currentShowFloor);
            ArcGISTiledLayer newPosLayer = (ArcGISTiledLayer)map.getBasemap().getBaseLayers().get(newFloorPosition);
            oldPosLayer.setVisible(false);
            newPosLayer.setVisible(true);

            //切换要素集数据
            FeatureLayer oldFeatureLayer = (FeatureLayer) map.getOperationalLayers().get(currentShowFloor);
            FeatureLayer newFeatureLayer = (FeatureLayer) map.getOperationalLayers().get(newFloorPosition);
            oldFeatureLayer.setVisible(false);
            newFeatureLayer.setVisible(true);
            currentShowFloor = newFloorPosition;
        }
    }

    /**
     * 定位变动的点坐标
     */
    public void updateLocation(Point point){
        // Ignored when the point is null or before setMapViewInfo has created the data source.
        if(locationDataSource != null && point != null){
            locationDataSource.updatePoint(point);
        }
    }

    /**
     * 定位改变方向
     */
    public void updateCourse(double courseValue){
        if(locationDataSource != null){
            locationDataSource.updateCourse(courseValue);
        }
    }

    /**
     * 路线规划
     * @param url       规划接口
     * @param startPoint    起始坐标
     * @param endPoint      结束坐标
     * @param callBackHandler   回调结果接口
     */
    public void planRoute(String url, final Point startPoint, final Point endPoint, final Handler callBackHandler){

        // The steps run in a chain: load the task, create default parameters, then solve. Each
        // step runs in the previous step's done listener, and each failure path handled here sends
        // MESSAGE_PLAN_ROUTE_FAILLED.
        if(!StringUtils.isEmpty(url)){
            //设计解决方案路由资源寻址, 这里, 可以使用在线资源/离线资源
            final RouteTask mRouteTask = new RouteTask(MyApplication.getInstance(),url);
            mRouteTask.loadAsync();

            mRouteTask.addDoneLoadingListener(() -> {
                // Any load status other than LOADED, such as a failed load, is reported as a
                // failure.
                if(mRouteTask.getLoadStatus() == LoadStatus.LOADED){
                    final ListenableFuture<RouteParameters> mFutureParameters =  mRouteTask.createDefaultParametersAsync();
                    mFutureParameters.addDoneListener(() -> {
                        try{
                            //创建一个路线参数对象
                            RouteParameters mParameters = mFutureParameters.get();
                            //创建停止点
                            final List<Stop> stops = new ArrayList<>();
                            stops.add(new Stop(startPoint));
                            stops.add(new Stop(endPoint));
                            mParameters.setStops(stops);

                            // Directions are not requested; only the route geometry is used.
                            mParameters.setReturnDirections(false);
                            mParameters.setPreserveFirstStop(false);
                            mParameters.setPreserveLastStop(false);
                            // Output is in Web Mercator, matching the points created by
                            // MapMatchingUtils and lineGroup.
                            mParameters.setOutputSpatialReference(SpatialReferences.getWebMercator());

                            //解决网络策略并获取计算结果
                            final ListenableFuture<RouteResult> mRouteFuture = mRouteTask.solveRouteAsync(mParameters);
                            //创建添加完成监听器
                            mRouteFuture.addDoneListener(() -> {
                                try{
                                    //获取规划路线结果
                                    RouteResult mRouteResult = mRouteFuture.get();
                                    if(mRouteResult != null){
                                        //获取第一条路线
                                        Polyline lineGeometry = mRouteResult.getRoutes().get(0).getRouteGeometry();
                                        if(callBackHandler != null){
                                            // sendMessage delivers to the handler's own thread, so
                                            // the caller gets the result on the thread that owns
                                            // callBackHandler.
                                            Message message = new Message();
                                            message.what = MESSAGE_PLAN_ROUTE_SUCCESSED;
                                            message.obj = lineGeometry;
                                            callBackHandler.sendMessage(message);
                                        }
                                    }else{
                                        if(callBackHandler != null){
                                            Message message = new Message();
                                            message.what = MESSAGE_PLAN_ROUTE_FAILLED;
                                            callBackHandler.sendMessage(message);
                                        }
                                    }

                                } catch (InterruptedException | ExecutionException e) {
                                    e.printStackTrace();
                                    if(callBackHandler != null){
                                        Message message = new Message();
                                        message.what = MESSAGE_PLAN_ROUTE_FAILLED;
                                        callBackHandler.sendMessage(message);
                                    }
                                }
                            });
                        }catch (InterruptedException | ExecutionException e){
                            e.printStackTrace();
                            if(callBackHandler != null){
                                Message message = new Message();
                                message.what = MESSAGE_PLAN_ROUTE_FAILLED;
                                callBackHandler.sendMessage(message);
                            }
                        }

                    });
                }else if(callBackHandler != null){
                    Message message = new Message();
                    message.what = MESSAGE_PLAN_ROUTE_FAILLED;
                    callBackHandler.sendMessage(message);
                }
            });
        }else{
            // An empty url fails synchronously, before this method returns.
            if(callBackHandler != null){
                Message messages = new Message();
                messages.what = MESSAGE_PLAN_ROUTE_FAILLED;
                callBackHandler.sendMessage(messages);
            }
        }
    }

    /******************************************** 地图操作 Ending ****************************************************************/

    /**
     * 按高程将点分组，每组生成一条Polyline；笔记：高程将会影响地图的展示；
     */
    public Map<Integer ,Polyline> lineGroup(List<Point> pointCollection){
        // The band key is the elevation divided by 5 and truncated toward zero: z 12 goes to band
        // 2, and both z 4.9 and z −3 go to band 0. Points keep their input order within a band.
        Map<Integer,Polyline> polylineMap = new HashMap<>();

        //高程按5米为一个单位；每遇高程不同,数组换组,并将所有组合成一条新的线段(Polyline)
        Map<Integer,List<Point>> pointMap = new HashMap<>();

        //将数据分组
        if(pointCollection != null && pointCollection.size() != 0){
            for (Point point : pointCollection){
                Integer zValue = (int) (point.getZ()/5);
                List<Point> pointListGroup = pointMap.get(zValue);
                if(pointListGroup == null){
                    pointListGroup = new ArrayList<>();
                }
                pointListGroup.add(point);
                pointMap.put(zValue,pointListGroup);
            }
        }
        polylineMap.clear();
        // Each band becomes one Web Mercator polyline joining its points in input order, even
        // points that were not next to each other in the input; null or empty input returns an
        // empty map.
        for(Map.Entry<Integer, List<Point>> entry : pointMap.entrySet()){
            PointCollection collection = new PointCollection(entry.getValue(), SpatialReferences.getWebMercator());
            Polyline polyline = new Polyline(collection,SpatialReferences.getWebMercator());
            polylineMap.put(entry.getKey(),polyline);
        }

        return polylineMap;

    }
}

/*
 * Opens an indoor route preview from a link: it reads a market id and target x/y/z from the
 * launching URI's query, fetches the market's details through the presenter, then takes a single
 * AMap fix to choose between outdoor navigation and indoor positioning. IndoorAtlas fixes arrive
 * through myHandler as Web Mercator points, and the first one after a destination is set triggers
 * planRoute. The returned polyline is split per floor and drawn with start and end markers and
 * direction arrows on the shown floor. Every async result funnels into sendDataMessage on the
 * handler, so fields such as currentPoint, marketDetailPo and isNeedPlanRoute are state shared
 * between callbacks. A delayed MESSAGE_NOT_CURRENT_LOCCATION message acts as the location timeout
 * and is removed when a fix arrives in time.
 */
package com.sc.arguide.modular.guide.page;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import com.esri.arcgisruntime.geometry.ImmutablePart;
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
import com.sc.arguide.MyApplication;
import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.dialog.OneButtonDialog;
import com.sc.arguide.base.dialog.TowButtonDialog;
import com.sc.arguide.base.utils.APKVersionCodeUtils;
import com.sc.arguide.base.utils.StringUtils;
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
 * 外部链接打开地图引导的路线规划界面
 */
public class UrlOpenRoutePlanActivity extends BaseMvpActivity<GuidePresenterImpl, GuideModelImpl> implements View.OnClickListener, IALocationListener, IARegion.Listener, AMapLocationListener {

	private final String TAG = UrlOpenRoutePlanActivity.class.getSimpleName();
	/**
	 * Message codes share one handler with the presenter's and MapViewUtils' codes below (1002,
	 * 10000 and 10001), so a new constant must not reuse any of these. GUIDE_SEARCH_CODE is a
	 * request code, not a message code, so its clash with the value 3 does not matter.
	 */
	private final int MESSAGE_NOT_CURRENT_LOCCATION = 0, HANDLER_MESSAGE_LOCATION_CHANGE = 2, GUIDE_SEARCH_CODE = 3, HANLDER_MESSAGE_GET_AMAP_LOCATION_SUCCESSED = 3;
	/**
	 * Both are indices into floorPlans, not printed floor numbers: currentPeopleFloor is where the
	 * user is (from a floor-plan region or the plan marked first-shown), currentShowFloor is what
	 * the map displays.
	 */
	private int currentPeopleFloor = 0, currentShowFloor = 0;
	private String destinationName = "";
	private MapViewUtils mapViewUtils;
	private List<FloorPlanPo> floorPlans;
	private Map<String, Integer> floorPickerData;
	private FloorAdapter floorAdapter;
	private IALocationManager mLocationManager;
	private GraphicsOverlay startAndEndOverlay, routeOverlay, arrowOverlay;
	private PictureMarkerSymbol startSymbol, endSymbol;
	/**
	 * startPoint and endPoint are the points sent to the route request; currentPoint is the latest
	 * indoor fix; routeStartPoint and routeEndPoint are the first and last vertices of the
	 * returned route's first part and place the markers.
	 */
	private Point endPoint, startPoint, currentPoint, routeStartPoint, routeEndPoint;
	private MarketDetailPo marketDetailPo;
	private GuideEndPointPo guideEndPointPo;
	private Polyline guidePolyline;
	/**
	 * Route pieces keyed by floor index as produced by mapViewUtils.lineGroup, looked up with
	 * currentShowFloor when drawing.
	 */
	private Map<Integer, Polyline> lineGroup;
	private LinearLayout ll_start_guide, ll_floor_change;
	private RelativeLayout rl_route_plan_back, rl_location, rl_floor_change, rl_add, rl_reduce, rl_floor, rl_start_guide;
	private TextView tv_end_point, tv_destination_floor;
	private MapView mapView;
	private ListView lv_floor;
	private TowButtonDialog bluetoothDialog;
	/**
	 * Time in milliseconds of the last accepted indoor fix; starting at 0 means the first fix is
	 * always accepted.
	 */
	private long time = 0;
	/**
	 * isOncreate makes the first onResume skip starting indoor updates; isNeedPlanRoute lets only
	 * one indoor fix per destination start route planning.
	 */
	private boolean isOncreate = true, isNeedPlanRoute = true;
	/**
	 * Destination coordinates, used as Web Mercator values when planRoute builds endPoint.
	 */
	private double endX, endY, endZ;
	/**
	 * Holds "longitude,latitude" from the AMap fix, compared with the market's getLal value.
	 */
	private String latlogString;
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;

	@Override
	protected int getLayoutId() {
		return R.layout.layout_activity_url_open_route_plan;
	}

	@Override
	protected void initView() {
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

		// Overlays are added route, arrows, then markers, so later ones draw on top: markers over
		// arrows over the route line.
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
		lv_floor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
			                        long l) {
				if (null != floorAdapter) {
					// The adapter item is cast to the floor index that switchFloor and lineGroup
					// expect.
					int floor = (int) floorAdapter.getItem(i);
					switchFloor(floor);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_add:
				mapViewUtils.mapZoomAdd();
				break;
			case R.id.rl_floor_change:
				// Only toggles between GONE and VISIBLE; an INVISIBLE panel is left unchanged.
				if (View.GONE == ll_floor_change.getVisibility()) {
					ll_floor_change.setVisibility(View.VISIBLE);
				} else if (View.VISIBLE == ll_floor_change.getVisibility()) {
					ll_floor_change.setVisibility(View.GONE);
				}
				break;
			case R.id.rl_location:
				if (currentPoint != null) {
					// Centering is posted to the map view's queue and does nothing until an indoor
					// fix has set currentPoint.
					mapView.post(new Runnable() {
						@Override
						public void run() {
							mapView.setViewpointCenterAsync(currentPoint);
						}
					});
				}
				break;
			case R.id.rl_reduce:
				mapViewUtils.mapZoomReduce();
				break;
			case R.id.rl_route_plan_back:
				finish();
				break;
			case R.id.rl_start_guide:
				// The polyline is not put into the intent; it is handed over through the
				// application singleton, so it must be set before MapGuideActivity starts.
				Intent intentGuide = new Intent(mContext, MapGuideActivity.class);
				intentGuide.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL, marketDetailPo);
				intentGuide.putExtra(GlobalVarUtil.INTENT_KEY_DESTINATION_NAME, destinationName);
				MyApplication.getInstance().setLastGuidePolyline(guidePolyline);
				startActivity(intentGuide);
				finish();
				break;
			case R.id.tv_end_point:
				// Search needs the market id, so it is only reachable after market details load;
				// the choice comes back through onActivityResult under GUIDE_SEARCH_CODE.
				if (null != marketDetailPo) {
					Intent intent = new Intent(mContext, GuideSearchActivity.class);
					intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID, marketDetailPo.getId());
					startActivityForResult(intent, GUIDE_SEARCH_CODE);
				}
				break;
		}
	}

	@Override
	protected void loadData() {
		// Any missing or unparsable piece of the URI finishes the activity before a market request
		// is made.
		guideEndPointPo = new GuideEndPointPo();
		String url = getIntent().getStringExtra(GlobalVarUtil.INTENT_KEY_URL_URI);
		if (StringUtils.isEmpty(url)) {
			finish();
		} else {
			Uri uri = Uri.parse(url);
			if (uri == null) {
				finish();
			} else {
				// A link of the form ...?mid=12&x=..&y=..&z=..&taddr=.. supplies the market id,
				// destination coordinates and optional name.
				String marketId = uri.getQueryParameter("mid");
				if (StringUtils.isEmpty(marketId)) {
					finish();
				} else {
					String x = uri.getQueryParameter("x");
					String y = uri.getQueryParameter("y");
					String z = uri.getQueryParameter("z");
					destinationName = uri.getQueryParameter("taddr");
					if (StringUtils.isEmpty(destinationName)) {
						destinationName = "未知目的地";
					}
					tv_end_point.setText(destinationName);
					// Double.valueOf throws on a missing parameter (null) or on non-numeric text,
					// and either case finishes the activity and returns.
					try {
						endX = Double.valueOf(x);
						endY = Double.valueOf(y);
						endZ = Double.valueOf(z);

						guideEndPointPo.setDestinationName(destinationName);
						guideEndPointPo.setEndX(endX);
						guideEndPointPo.setEndY(endY);
						guideEndPointPo.setEndZ(endZ);

					} catch (Exception e) {
						finish();
						return;
					}
					// The result arrives later as HANDLER_MESSAGE_GET_MARKET_DETAIL_SUCCESSED in
					// sendDataMessage.
					getMarketDetail(marketId);
				}
			}
		}
	}

	/**
	 * 查询商场详情信息
	 */
	private void getMarketDetail(String marketId) {
		Map<String, String> data = new HashMap<>();
		data.put("id", marketId);
		String url = "https://guide-server.example/merchantguide-v1.0/api/market/ex/findOne";
		// The request is tagged with TAG so cancelHttpRequest can cancel it by the same tag.
		mPresenter.getMarketDetail(url, data, TAG);
	}

	@Override
	protected void sendDataMessage(Message msg) {
		Point point;
		switch (msg.what) {
			case MESSAGE_NOT_CURRENT_LOCCATION:
				// Clearing isNeedPlanRoute makes a late indoor fix only move the location marker
				// instead of starting a route request.
				isNeedPlanRoute = false;
				hideLoading();
				ToastUtils.showToast("无法获取当前位置...");
				break;
			case HANLDER_MESSAGE_GET_AMAP_LOCATION_SUCCESSED:
				// The AMap fix came in time, so the pending timeout is dropped.
				if (myHandler.hasMessages(MESSAGE_NOT_CURRENT_LOCCATION)) {
					myHandler.removeMessages(MESSAGE_NOT_CURRENT_LOCCATION);
				}
				// Distance between the AMap fix and the market's stored coordinates decides the
				// mode: above 200 opens outdoor navigation with the destination, otherwise indoor
				// positioning starts.
				double current2EndPointDistance = LocationUtils.getDistance(latlogString,
						marketDetailPo.getLal());
				if (current2EndPointDistance > 200) {
					hideLoading();
					//跳转到室外导航界面
					Intent intentOutDoor = new Intent(mContext,
							OutdoorNavigationActivity.class);
					intentOutDoor.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_DETAIL,
							marketDetailPo);
					intentOutDoor.putExtra(GlobalVarUtil.INTENT_KEY_GUIDE_END_POINT,
							guideEndPointPo);
					intentOutDoor.putExtra(GlobalVarUtil.INTENT_KEY_IS_FROM_ROUTE_PLAN, true);
					startActivity(intentOutDoor);
					finish();
				} else {
					//启动室内定位，执行路线规划
					myHandler.sendEmptyMessageDelayed(MESSAGE_NOT_CURRENT_LOCCATION, 8000);
					boolean isOpen = checkBluetoothIsOpen();
					if (!isOpen) {
						if (null == bluetoothDialog) {
							createBluetoothDialog();
						}
						bluetoothDialog.show();
					}
					// Updates are requested even while the Bluetooth prompt is showing; the prompt
					// only offers to switch Bluetooth on.
					mLocationManager.requestLocationUpdates(IALocationRequest.create(), this);
				}
				break;
			case HANDLER_MESSAGE_LOCATION_CHANGE:
				// Every accepted fix moves the location marker; only the first one while
				// isNeedPlanRoute is true cancels the timeout and plans the route.
				point = (Point) msg.obj;
				mapViewUtils.updateLocation(point);
				if (isNeedPlanRoute) {
					isNeedPlanRoute = false;
					if (myHandler.hasMessages(MESSAGE_NOT_CURRENT_LOCCATION)) {
						myHandler.removeMessages(MESSAGE_NOT_CURRENT_LOCCATION);
					}
					planRoute();
				}
				break;
			//商场详情获取成功
			case GuidePresenterImpl.HANDLER_MESSAGE_GET_MARKET_DETAIL_SUCCESSED:
				marketDetailPo = (MarketDetailPo) msg.obj;
				// A null result or a negative id counts as a failed lookup and closes the screen.
				if (null == marketDetailPo || marketDetailPo.getId() < 0) {
					finish();
				} else {
					mapViewUtils.setMarketDetailPo(marketDetailPo);
					// Map setup must come before getFloorPlans and createFloorPlan, and the floor
					// data must exist before region events call floorChange.
					mapViewUtils.setMapViewInfo();
					floorPlans = mapViewUtils.getFloorPlans();
					createFloorPlan();
					// Leads to getUserLocation either now or after the permission result, which
					// starts the AMap step.
					checkLocationPermission();
					mLocationManager.registerRegionListener(this);
				}
				break;
			//室内路线规划成功
			case MapViewUtils.MESSAGE_PLAN_ROUTE_SUCCESSED:
				hideLoading();
				// A null or empty polyline is reported as a failure and leaves the start-guide
				// button hidden.
				guidePolyline = (Polyline) msg.obj;
				if (null != guidePolyline && !guidePolyline.getParts().isEmpty()) {
					ll_start_guide.setVisibility(View.VISIBLE);
					routeStartPoint = guidePolyline.getParts().get(0).getStartPoint();
					routeEndPoint = guidePolyline.getParts().get(0).getEndPoint();
					// Z is cast to int and then divided by 5, matching the height of floor index
					// times 5 used for fixes; for example Z 12.0 gives 12 / 5 = 2, so
					// floorPlans.get(2) supplies the label.
					int endPointFloor = (int) routeEndPoint.getZ() / 5;
					if (endPointFloor < floorPlans.size()) {
						tv_destination_floor.setVisibility(View.VISIBLE);
						int floor = floorPlans.get(endPointFloor).getFloor();
						tv_destination_floor.setText("目的地:" + floor + "楼");
					} else {
						tv_destination_floor.setVisibility(View.GONE);
					}
					drawRouteStartAndEndPointInMap();
					// Only the first part's vertices are collected and handed to lineGroup, which
					// splits them by floor before drawing.
					ImmutablePartCollection partCollection = guidePolyline.getParts();
					Iterable<Point> pointCollection = partCollection.get(0).getPoints();
					Iterator<Point> iterator = pointCollection.iterator();
					List<Point> list = new ArrayList();
					while (iterator.hasNext()) {
						point = iterator.next();
						list.add(point);
					}
					lineGroup = mapViewUtils.lineGroup(list);
					drawableGuideRouteAndArrow();
				} else {
					ToastUtils.showToast("规划路线失败,请重试...");
				}

				break;
			//室内路线规划失败
			case MapViewUtils.MESSAGE_PLAN_ROUTE_FAILLED:
				hideLoading();
				ToastUtils.showToast("规划路线失败...");
				break;
			default:
				break;
		}
	}

	@Override
	protected void cancelHttpRequest() {
		mPresenter.setCancelHttpRequestTAG(TAG);
	}

	/**
	 * 检查定位权限
	 */
	private void checkLocationPermission() {
		// With permission the fix starts at once; otherwise onRequestPermissionsResult continues
		// the flow.
		if (PermissionUtils.hasLocationPermission(this)) {
			getUserLocation();
		} else {
			PermissionUtils.requestLocationPermissions(this);
		}
	}

	@Override
	protected void onResume() {
		// Indoor updates are first requested by the AMap step, so the first resume skips them;
		// later resumes restart what onPause removed.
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
		// Indoor updates stop on every pause. The AMap client is destroyed only when the activity
		// is finishing or being recreated.
		mLocationManager.removeLocationUpdates(this);
		mLocationManager.unregisterRegionListener(this);
		if (isFinishing() || isChangingConfigurations()) {
			if (null != mLocationClient) {
				mLocationClient.stopLocation();
				mLocationClient.onDestroy();
			}
		}
		super.onPause();
	}

	@Override
	public void onLocationChanged(IALocation iaLocation) {
		double latitude = iaLocation.getLatitude();
		double longitude = iaLocation.getLongitude();
		Message message;
		// Throttles fixes to one per second: with fixes at 1000, 1500 and 2100 ms after the last
		// accepted one at 0, the 1500 fix is dropped (500 ms gap) and 2100 is kept.
		long diff = System.currentTimeMillis() - time;
		if (diff > 1000) {
			time = System.currentTimeMillis();
			// Height is floor index times 5, the inverse of the Z / 5 used to read floors back;
			// floor index 2 gives Z 10.
			int height = currentPeopleFloor * 5;
			// The fix passes through GPSUtil.gcj02_To_Gps84 and is used only if that returns a
			// two-element array, which becomes a Web Mercator point with Z.
			double[] latlon = GPSUtil.gcj02_To_Gps84(latitude, longitude);
			if (latlon != null && latlon.length == 2) {
				currentPoint = CoordinateUtil.wgs84ToWebMercatorHaveZ(latlon[0], latlon[1], height);
				message = new Message();
				message.obj = currentPoint;
				message.what = HANDLER_MESSAGE_LOCATION_CHANGE;
				// Map work is done in sendDataMessage via the handler rather than in this
				// listener.
				myHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 检查蓝牙是否打开
	 */
	private boolean checkBluetoothIsOpen() {
		BluetoothUtils bluetoothUtils = BluetoothUtils.getInstance();
		// Returns exactly what BluetoothUtils reports.
		boolean isOpen = bluetoothUtils.checkBluetoothIsOpen();
		if (!isOpen) {
			return false;
		}
		return true;
	}

	/**
	 * 权限请求返回
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		if (requestCode == PermissionUtils.LOCATION_REQUEST_CODE) {
			// Only the first grant result is checked, which covers a request whose first
			// permission is location.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getUserLocation();
			} else {
				// On denial no location request starts, so no loading indicator or timeout is
				// begun; the dialog only explains how to grant it.
				OneButtonDialog oneButtonDialog = new OneButtonDialog(this, R.style.MyDialogStyle,
						false,
						false);
				oneButtonDialog.setTitle("警告");
				oneButtonDialog.setContent("您已拒绝 " + APKVersionCodeUtils.getAppName(this) + " 的定位权限" +
						"\n请前往设置->应用->" + APKVersionCodeUtils.getAppName(this) + "->权限管理中打开相关权限，否则应用将" +
						"无法准确定位您的当前位置！");
				oneButtonDialog.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is ignored unless it is this screen's search request, it has data and the
		// user confirmed.
		if (requestCode == GUIDE_SEARCH_CODE && data != null && resultCode == RESULT_OK) {
			GuideSearchResultPo searchResult = (GuideSearchResultPo) data.getSerializableExtra(GlobalVarUtil.INTENT_KEY_GUIDE_SEARCH);
			if (null != searchResult && searchResult.getId() >= 0) {
				// A new end-point object replaces the old one, and isNeedPlanRoute is set so that
				// if planRoute finds no fix yet, the next indoor fix plans the route.
				guideEndPointPo = new GuideEndPointPo();
				isNeedPlanRoute = true;
				destinationName = searchResult.getName();
				tv_end_point.setText(destinationName);
				endX = searchResult.getxAxis();
				endY = searchResult.getyAxis();
				endZ = searchResult.getzAxis();

				guideEndPointPo.setDestinationName(destinationName);
				guideEndPointPo.setEndX(endX);
				guideEndPointPo.setEndY(endY);
				guideEndPointPo.setEndZ(endZ);
				planRoute();
			}
		}
	}

	@Override
	public void onEnterRegion(IARegion region) {
		// Only floor-plan regions change the floor; the region name must match a key built in
		// createFloorPlan.
		if (region.getType() == IARegion.TYPE_FLOOR_PLAN) {
			floorChange(region.getName());
		}
	}

	@Override
	public void onExitRegion(IARegion iaRegion) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * 创建蓝牙未打开提示对话框
	 */
	private void createBluetoothDialog() {
		bluetoothDialog = new TowButtonDialog(this,
				R.style.MyDialogStyle, true,
				true);
		bluetoothDialog.setTitle("提示");
		bluetoothDialog.setContent("您当前蓝牙未开启，是否开启蓝牙提高定位精度");
		bluetoothDialog.setOnDialogButtonClickListener(new TowButtonDialog.OnDialogButtonClickListener() {
			@Override
			public void onClickListener(int index) {
				// Button index 0 opens Bluetooth; any other index only closes the dialog.
				if (index == 0) {
					BluetoothUtils bluetoothUtils = BluetoothUtils.getInstance();
					bluetoothUtils.openBluetooth();
				}
			}
		});
	}

	/**
	 * 楼层切换
	 */
	private void switchFloor(int floor) {
		currentShowFloor = floor;
		floorAdapter.updateFloor(floor);
		// The list shows the top floor first, so index floor sits at count - (floor + 1); with 5
		// floors, index 0 is row 4.
		int position = floorAdapter.getCount() - (floor + 1);
		lv_floor.smoothScrollToPosition(position);
		mapViewUtils.switchFloor(floor);
		// Route pieces and markers are redrawn so only those on the newly shown floor appear.
		drawableGuideRouteAndArrow();
		drawRouteStartAndEndPointInMap();
	}

	/**
	 * 楼层切换
	 */
	private void floorChange(String floorName) {
		// Region events can arrive before createFloorPlan has run, in which case the map is null
		// and the event is ignored.
		if (null != floorPickerData) {
			Integer floor = floorPickerData.get(floorName);
			if (null != floor) {
				currentPeopleFloor = floor;
				if (null != floorAdapter) {
					switchFloor(currentPeopleFloor);
				}
			}
		}
	}


	/**
	 * 楼层规划数据初始化
	 */
	private void createFloorPlan() {
		floorPickerData = new HashMap<>();
		rl_floor.setVisibility(View.VISIBLE);
		ll_floor_change.setVisibility(View.VISIBLE);
		List<String> floorDatas = new ArrayList<>();
		// Inserting at position 0 reverses the order so the top floor is listed first;
		// floorPickerData maps each floor name to its index, and if several plans are flagged
		// first-shown the last one wins.
		for (int i = 0; i < floorPlans.size(); i++) {
			floorDatas.add(0, floorPlans.get(i).getFloorName());
			floorPickerData.put(floorPlans.get(i).getFloorName(), i);
			if (floorPlans.get(i).isFirstshow()) {
				currentPeopleFloor = i;
				currentShowFloor = currentPeopleFloor;
			}
		}

		// initView normally creates the adapter, so this only covers its absence.
		if (null == floorAdapter) {
			floorAdapter = new FloorAdapter(this);
			lv_floor.setAdapter(floorAdapter);
		}
		floorAdapter.notifyData(floorDatas);
		floorAdapter.updateFloor(currentPeopleFloor);
		int position = floorAdapter.getCount() - (currentPeopleFloor + 1);
		lv_floor.smoothScrollToPosition(position);
	}

	/**
	 * 获取用户位置信息
	 */
	private void getUserLocation() {
		setLoadingMessage("定位中...");
		showLoading();
		ll_start_guide.setVisibility(View.GONE);
		// If no AMap fix removes this message within 8 seconds, the timeout case hides loading and
		// reports no location.
		myHandler.sendEmptyMessageDelayed(MESSAGE_NOT_CURRENT_LOCCATION, 8000);
		getAMapLocation();
	}

	/**
	 * 设置定位参数
	 */
	private void setAMapLocationClientOption() {
		// 初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置单次定位
		mLocationOption.setOnceLocation(true);
		//设置单次定位最新结果
		mLocationOption.setOnceLocationLatest(true);
		// 不允许模拟定位
		mLocationOption.setMockEnable(false);
		//关闭缓存机制
		mLocationOption.setLocationCacheEnable(false);
	}

	/**
	 * 使用高德地图进行定位
	 */
	private void getAMapLocation() {
		// 创建mLocationClient对象
		mLocationClient = new AMapLocationClient(mContext);
		// The option object must be built before it is given to the client; a new client is
		// created on each call.
		setAMapLocationClientOption();
		// 给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		// 设置定位监听
		mLocationClient.setLocationListener(this);
		mLocationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		Message msg;
		if (aMapLocation != null) {
			// A null fix or a nonzero error code sends nothing, leaving the pending timeout to
			// report the failure.
			if (aMapLocation.getErrorCode() == 0) {
				latlogString = aMapLocation.getLongitude() + "," + aMapLocation.getLatitude();
				msg = new Message();
				msg.what = HANLDER_MESSAGE_GET_AMAP_LOCATION_SUCCESSED;
				myHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 规划路线
	 */
	private void planRoute() {
		setLoadingMessage("路线规划中...");
		showLoading();
		ll_start_guide.setVisibility(View.GONE);
		// With no indoor fix yet, a 5-second timeout is armed and isNeedPlanRoute stays as it was,
		// so a fix while it is still true plans the route.
		if (null == currentPoint) {
			myHandler.sendEmptyMessageDelayed(MESSAGE_NOT_CURRENT_LOCCATION, 5000);
		} else {
			// The old route, its floor pieces and all drawn graphics are cleared before the new
			// request.
			isNeedPlanRoute = false;
			if (null != lineGroup) {
				lineGroup.clear();
			}
			startAndEndOverlay.getGraphics().clear();
			routeOverlay.getGraphics().clear();
			arrowOverlay.getGraphics().clear();
			// Z is passed only when the current fix has one; otherwise both points are built
			// without Z and endZ is not used.
			if (currentPoint.hasZ()) {
				endPoint = new Point(endX, endY, endZ, SpatialReferences.getWebMercator());
				startPoint = new Point(currentPoint.getX(), currentPoint.getY(), currentPoint.getZ(), SpatialReferences.getWebMercator());
			} else {
				endPoint = new Point(endX, endY, SpatialReferences.getWebMercator());
				startPoint = new Point(currentPoint.getX(), currentPoint.getY(), SpatialReferences.getWebMercator());
			}
			// The planner answers on myHandler with MESSAGE_PLAN_ROUTE_SUCCESSED or
			// MESSAGE_PLAN_ROUTE_FAILLED.
			mapViewUtils.planRoute(marketDetailPo.getPlanningUrl(), startPoint, endPoint, myHandler);
		}
	}

	/**
	 * 地图绘制路线的起点/终点图标
	 */
	private void drawRouteStartAndEndPointInMap() {
		if (null != startAndEndOverlay) {
			// Clearing first means a floor switch removes markers from the previous floor even
			// when nothing new is drawn.
			startAndEndOverlay.getGraphics().clear();
			if (null == routeStartPoint || null == routeEndPoint) {
				return;
			}
			// Same Z / 5 floor index as elsewhere; a marker appears only when its floor is the
			// shown one.
			int routeStartFloor = (int) routeStartPoint.getZ() / 5;
			if (routeStartFloor == currentShowFloor) {
				// Each marker symbol is built and loaded once, then reused on later redraws.
				if (null == startSymbol) {
					BitmapDrawable markIcon = (BitmapDrawable) ContextCompat.getDrawable(this,
							R.drawable.icon_map_start_ponit);
					startSymbol = new PictureMarkerSymbol(markIcon);
					startSymbol.setHeight(30);
					startSymbol.setWidth(30);
					startSymbol.setOffsetY(15f);
					startSymbol.loadAsync();
				}
				// The graphic is added once the symbol has loaded; for an already loaded symbol
				// the listener runs immediately.
				startSymbol.addDoneLoadingListener(new Runnable() {
					@Override
					public void run() {
						Graphic startPointGraphic = new Graphic(routeStartPoint, startSymbol);
						startAndEndOverlay.getGraphics().add(startPointGraphic);
					}
				});
			}
			int routeEndFloor = (int) routeEndPoint.getZ() / 5;
			if (routeEndFloor == currentShowFloor) {
				if (null == endSymbol) {
					BitmapDrawable markIcon = (BitmapDrawable) ContextCompat.getDrawable(this,
							R.drawable.icon_map_end_ponit);
					endSymbol = new PictureMarkerSymbol(markIcon);
					endSymbol.setHeight(30);
					endSymbol.setWidth(30);
					endSymbol.setOffsetY(15f);
					endSymbol.loadAsync();
				}
				endSymbol.addDoneLoadingListener(new Runnable() {
					@Override
					public void run() {
						Graphic endPointGraphic = new Graphic(routeEndPoint, endSymbol);
						startAndEndOverlay.getGraphics().add(endPointGraphic);
					}
				});
			}
		}
	}

	/**
	 * 绘制路线图
	 */
	private void drawableGuideRouteAndArrow() {
		// Clearing first means a floor with no route piece shows nothing from the previous floor.
		routeOverlay.getGraphics().clear();
		arrowOverlay.getGraphics().clear();
		if (null == lineGroup || lineGroup.isEmpty() || currentShowFloor < 0) {
			return;
		}
		// Looks up the route piece for the shown floor index; a floor the route does not cross has
		// no entry and draws nothing.
		Polyline polylineFloor = lineGroup.get(currentShowFloor);
		if (null != polylineFloor) {
			int routeBackgroundColor = getResources().getColor(R.color.route_bg);
			// A 9-pixel background line under the white arrow glyphs drawn below.
			SimpleLineSymbol routeSymbolBackground = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, routeBackgroundColor, 9);
			Graphic backgroundGraphic = new Graphic(polylineFloor, routeSymbolBackground);
			routeOverlay.getGraphics().add(backgroundGraphic);
			ImmutablePartCollection partCollection = polylineFloor.getParts();
			ImmutablePart part = partCollection.get(0);
			Iterable<Point> pointCollection = part.getPoints();
			Iterator<Point> iterator = pointCollection.iterator();
			List<Point> allPoints = new ArrayList();
			while (iterator.hasNext()) {
				Point point = iterator.next();
				allPoints.add(point);
			}
			// One arrow per segment, placed at its midpoint with the first point's Z; a piece with
			// 4 vertices gets 3 arrows.
			for (int k = 0; k < allPoints.size() - 1; k++) {
				Point fromPoint = allPoints.get(k);
				Point toPoint = allPoints.get(k + 1);
				Point middlePoint = new Point((fromPoint.getX() + toPoint.getX()) / 2,
						(fromPoint.getY() + toPoint.getY()) / 2, fromPoint.getZ(), SpatialReferences.getWebMercator());
				double angle = CoordinateUtil.getTwoPointAzimuth(fromPoint, toPoint);
				TextSymbol arrowFlagSymbol = new TextSymbol(14, "∧", getResources().getColor(R.color.white), TextSymbol.HorizontalAlignment.CENTER, TextSymbol.VerticalAlignment.MIDDLE);
				arrowFlagSymbol.setAngle((float) angle);
				// The angle is the segment azimuth and is aligned to the map, so arrows keep
				// pointing along the route when the map rotates.
				arrowFlagSymbol.setAngleAlignment(MarkerSymbol.AngleAlignment.MAP);
				Graphic arrowFlagGraphic = new Graphic(middlePoint, arrowFlagSymbol);
				arrowOverlay.getGraphics().add(arrowFlagGraphic);
			}
		}
	}
}

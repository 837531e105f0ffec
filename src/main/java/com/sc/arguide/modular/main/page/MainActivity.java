/*
 * Hosts the app's three bottom-navigation tabs and drives start-up: loadData takes a one-shot
 * location fix, and each fix or location-permission denial runs initData, which opens the first
 * tab and asks the presenter for an update record. The presenter's reply comes back through
 * sendDataMessage. The update path then runs in order: update dialog, storage permission,
 * download, package check, unknown-sources permission, installer. The fields downloadAPKURL,
 * apkInstallPath and mLocationClient carry state between these callbacks. startUp separately
 * routes a URI passed in the launch intent to route planning or a merchant page.
 */
package com.sc.arguide.modular.main.page;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bolts.Task;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jaeger.library.StatusBarUtil;
import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.db.DbManager;
import com.sc.arguide.base.dialog.DownLoadProgressDialog;
import com.sc.arguide.base.dialog.OneButtonDialog;
import com.sc.arguide.base.dialog.TowButtonDialog;
import com.sc.arguide.base.http.HttpRequestUtils;
import com.sc.arguide.base.listener.FileDowloadListener;
import com.sc.arguide.base.utils.APKVersionCodeUtils;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.AppCheckUpdatePo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.activity.page.ActivityMainFragment;
import com.sc.arguide.modular.guide.page.GuideMainFragment;
import com.sc.arguide.modular.guide.page.MerchantDetailActivity;
import com.sc.arguide.modular.guide.page.UrlOpenRoutePlanActivity;
import com.sc.arguide.modular.login.page.LoginActivity;
import com.sc.arguide.modular.main.impl.MainModelImpl;
import com.sc.arguide.modular.main.impl.MainPresenterImpl;
import com.sc.arguide.modular.my.page.MyFragment;
import com.sc.arguide.utils.IndoorAtlasLocationUtils;
import com.sc.arguide.utils.PermissionUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * <p>描述：主页面，三个fragment的承载Activity。<p/>
 */
public class MainActivity extends BaseMvpActivity<MainPresenterImpl, MainModelImpl> implements View.OnClickListener, AMapLocationListener {
    /**
     * Tag given to the presenter for the update request and to the file download, and passed again
     * in cancelHttpRequest, so requests from this screen share one tag.
     */
    public static final String TAG = "MainActivity";

    private BottomNavigationView navigation;
    private FrameLayout fragment_content;

    /**
     * Request codes that let onRequestPermissionsResult and onActivityResult tell their callbacks
     * apart; code 1 is used for the coarse-plus-fine location request.
     */
    private final int WRITE_COARSE_LOCATION_REQUEST_CODE = 1;
    private final int CODE_FOR_WRITE_PERMISSION = 2;
    private final int CODE_FOR_APP_INSTALL_PERMISSION = 3;

    /**
     * Tab fragments are created lazily by setChioceTob and set back to null by onNewIntent, so
     * null means that tab has not been added yet.
     */
    private Fragment guideMainFragment;
    private Fragment myFragment;
    private Fragment activityMainFragment;
    private int selectPosition = 0;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long mPressedTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_main;
    }

    @Override
    protected void initView() {
        navigation = findViewById(R.id.navigation);
        fragment_content = findViewById(R.id.fragment_content);
        setNavigation();
    }

    @Override
    protected void bindListener() {
        // Returning false leaves the current tab selected. The second and third tabs need a
        // logged-in user (USER_INFO non-null with id of at least 1); otherwise the login screen
        // opens and the tab does not change.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_arguide:
                        setChioceTob(0);
                        return true;
                    case R.id.navigation_activity:
                        if (GlobalVarUtil.USER_INFO == null || GlobalVarUtil.USER_INFO.getId() < 1) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                            return false;
                        }
                        setChioceTob(1);
                        return true;
                    case R.id.navigation_my:
                        if (GlobalVarUtil.USER_INFO == null || GlobalVarUtil.USER_INFO.getId() < 1) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                            return false;
                        }
                        setChioceTob(2);
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void loadData() {
        //获取位置信息
        getUserLocation();
        // Deep-link handling does not wait for the location flow; the first tab and the update
        // check appear later, from initData.
        startUp(getIntent());
    }

    @Override
    protected void sendDataMessage(Message message) {
        // The update dialog appears only for a record with a positive id whose versionCode is
        // above the installed one. For example, installed 12 and remote 13 shows it; remote 12
        // shows nothing.
        if (message.what == MainPresenterImpl.HANLDER_MESSAGE_APP_UPDATA_SUCCESSED) {
            //检查app更新
            AppCheckUpdatePo appCheckUpdatePo = (AppCheckUpdatePo) message.obj;
            if (appCheckUpdatePo != null && appCheckUpdatePo.getId() > 0 && appCheckUpdatePo.getVersionCode() > APKVersionCodeUtils.getVersionCode(this)) {
                // isForced 0 gives an optional update. Any other value makes the second button,
                // index 1, end the whole process through System.exit instead of just closing the
                // dialog.
                if (appCheckUpdatePo.getIsForced() == 0) {
                    TowButtonDialog dialog = new TowButtonDialog(this, R.style.MyDialogStyle, false, false);
                    dialog.setContentGravity();
                    dialog.setTitle("发现新版本" + appCheckUpdatePo.getVersionName());
                    dialog.setContent(appCheckUpdatePo.getDetail());
                    dialog.setConfirmButtonText("升级");
                    dialog.show();
                    dialog.setOnDialogButtonClickListener(new TowButtonDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClickListener(int which) {
                            if (which == 0) {
                                //下载APK
                                downloadAPKURL = appCheckUpdatePo.getVersionUrl().replaceAll("\\\\", "");
                                checkAPPPermission();
                            }
                        }
                    });
                } else {
                    TowButtonDialog dialog = new TowButtonDialog(this, R.style.MyDialogStyle, false, false);
                    dialog.setContentGravity();
                    dialog.setTitle("强制更新" + appCheckUpdatePo.getVersionName());
                    dialog.setContent(appCheckUpdatePo.getDetail());
                    dialog.setConfirmButtonText("升级");
                    dialog.show();
                    dialog.setOnDialogButtonClickListener(new TowButtonDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClickListener(int which) {
                            switch (which) {
                                case 0:
                                    //下载APK
                                    downloadAPKURL = appCheckUpdatePo.getVersionUrl().replaceAll("\\\\", "");
                                    checkAPPPermission();
                                    break;
                                case 1:
                                    System.exit(0);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void cancelHttpRequest() {
        // Hands the presenter this screen's tag, the same one attached to its requests.
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only a RESULT_OK return from the unknown-sources settings screen retries installProcess,
     * which checks the permission again before installing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_FOR_APP_INSTALL_PERMISSION:
                    //安装应用
                    installProcess();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hides every existing tab, then adds the chosen fragment on first use or shows the existing
     * one. Fragment instances, and their state, survive tab switches. commitAllowingStateLoss lets
     * the switch run even after the activity state is saved, such as from a late location
     * callback, but the change may be lost on restore.
     */
    private void setChioceTob(int selectPosition) {
        this.selectPosition = selectPosition;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideFragment(fragmentTransaction);
        switch (selectPosition) {
            case 0:
                if (guideMainFragment == null) {
                    guideMainFragment = new GuideMainFragment();
                    fragmentTransaction.add(R.id.fragment_content, guideMainFragment);
                } else {
                    fragmentTransaction.show(guideMainFragment);
                }
                break;
            case 1:
                if (activityMainFragment == null) {
                    activityMainFragment = new ActivityMainFragment();
                    fragmentTransaction.add(R.id.fragment_content, activityMainFragment);
                } else {
                    fragmentTransaction.show(activityMainFragment);
                }
                break;
            case 2:
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    fragmentTransaction.add(R.id.fragment_content, myFragment);
                } else {
                    fragmentTransaction.show(myFragment);
                }
                break;
            default:
                break;
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Null checks are needed because only tabs already visited have fragments.
     */
    private void hideFragment(FragmentTransaction fragmentTransaction) {
        if (guideMainFragment != null) {
            fragmentTransaction.hide(guideMainFragment);
        }
        if (myFragment != null) {
            fragmentTransaction.hide(myFragment);
        }
        if (activityMainFragment != null) {
            fragmentTransaction.hide(activityMainFragment);
        }
    }

    private void setNavigation() {
        // Each state row pairs with the colour at the same index, and the first matching row wins:
        // {-state_checked} matches unchecked items and {state_checked} matches the selected one.
        int[][] states = new int[][]{{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
        int[] colors = new int[]{getResources().getColor(R.color.main_menu_not_check), getResources().getColor(R.color.main_menu_checked)};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        navigation.setItemTextColor(colorStateList);
        navigation.setItemIconTintList(colorStateList);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. For example, a press at 10000 ms shows the toast; a
        // press at 11500 ms (difference 1500) exits; a press at 12500 ms instead (difference 2500)
        // shows the toast again and resets the time.
        long mNowTime = System.currentTimeMillis();//获取本次按键时间
        if ((mNowTime - mPressedTime) > 2000) {//比较两次按键时间差
            ToastUtils.showToast("再按一次退出程序");
            mPressedTime = mNowTime;
        } else {//退出程序
            //关闭数据库
            DbManager.getInstance().closeDb();
            //销毁定位相关
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            //销毁IndoorAtlas
            IndoorAtlasLocationUtils.destroy();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁定位相关
        mLocationClient.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent removes every tab fragment and clears its reference, so the next
        // setChioceTob builds fresh instances. Location and the update check then run again, and
        // the new intent's deep link is handled.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (guideMainFragment != null) {
            fragmentTransaction.remove(guideMainFragment);
            guideMainFragment = null;
        }
        if (myFragment != null) {
            fragmentTransaction.remove(myFragment);
            myFragment = null;
        }
        if (activityMainFragment != null) {
            fragmentTransaction.remove(activityMainFragment);
            activityMainFragment = null;
        }
        // A plain commit() is used here, so unlike setChioceTob it throws if the state is already
        // saved.
        fragmentTransaction.commit();
        navigation.setSelectedItemId(R.id.navigation_arguide);
        //获取位置信息
        getUserLocation();
        startUp(intent);
    }

    // 声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // initData runs on every callback, even a failed fix, so the UI always continues. Only
        // error code 0 updates the globals. The coordinate is longitude first, for example
        // longitude 116.4 and latitude 39.9 give "116.4,39.9".
        initData();
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                GlobalVarUtil.CURRENT_LAT_LNG = aMapLocation.getLongitude() + "," + aMapLocation.getLatitude();
                GlobalVarUtil.CURRENT_CITY_CODE = aMapLocation.getCityCode();
            }
        }
    }

    private void setAMapLocationClientOption() {
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为低功耗模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        //单次定位时获取最新的定位结果
        mLocationOption.setOnceLocationLatest(true);
        //关闭模拟位置
        mLocationOption.setMockEnable(false);
        //关闭缓存
        mLocationOption.setLocationCacheEnable(false);
    }

    private void getUserLocation() {
        // The loading indicator shown here is hidden by initData. That runs after the fix arrives
        // or after the location permission is denied.
        showLoading();
        //销毁上一次的定位
        if (mLocationClient != null) {
            // Destroys the previous client first, so a repeat call from onNewIntent does not leave
            // an older client running with this activity as its listener.
            mLocationClient.onDestroy();
        }
        //初始化定位
        mLocationClient = new AMapLocationClient(mContext);
        //设置定位参数
        setAMapLocationClientOption();
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //设置定位监听
        mLocationClient.setLocationListener(this);

        if (PermissionUtils.hasLocationPermission(this)) {
            //装载完毕后，调用startLocation()开始定位
            mLocationClient.startLocation();
        } else {
            // Without permission, location does not start here; onRequestPermissionsResult starts
            // it once granted, or runs initData on denial.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, WRITE_COARSE_LOCATION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case WRITE_COARSE_LOCATION_REQUEST_CODE:
                // Only the first result is checked, so granting coarse location is enough. An
                // empty result array, from a cancelled request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //装载完毕后，调用startLocation()开始定位
                    mLocationClient.startLocation();
                } else {
                    initData();
                }
                break;
            case CODE_FOR_WRITE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadAPK();
                } else {
                    // After a storage denial no download starts; the dialog only tells the user to
                    // enable the permission in settings.
                    OneButtonDialog dialog = new OneButtonDialog(this, R.style.MyDialogStyle, false, false);
                    dialog.setTitle("警告");
                    dialog.setContent("您已拒绝 " + APKVersionCodeUtils.getAppName(mContext) + " 的文件夹访问权限\n请前往设置->应用->" + APKVersionCodeUtils.getAppName(mContext) + "->权限管理中打开相关权限，否则应用将无法升级！");
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    private void initData() {
        hideLoading();
        setChioceTob(0);
        //检查APP更新
        checkAppUpdate();
    }

    /**
     * 检查app升级
     */
    private void checkAppUpdate() {
        Map<String, String> map = new HashMap<>();
        // Sends the installed version code with type "0". The answer comes back through the
        // presenter as the message that sendDataMessage handles.
        map.put("versionCode", String.valueOf(APKVersionCodeUtils.getVersionCode(mContext)));
        map.put("type", "0");
        mPresenter.appUpdate("https://www.app-updates.example/merchantguide-v1.0/api/apptype/ex/getNew", map, TAG);
    }

    /**
     * 下载APK权限检查
     */
    private void checkAPPPermission() {
        // If storage permission is already held, the download starts at once; otherwise
        // downloadAPK runs from onRequestPermissionsResult after the grant.
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            downloadAPK();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_FOR_WRITE_PERMISSION);
        }
    }

    /**
     * Set by the update dialog just before checkAPPPermission and read later by downloadAPK,
     * possibly after the permission callback.
     */
    private String downloadAPKURL;

    /**
     * 下载并安装升级包
     */
    private void downloadAPK() {
        // An empty URL does nothing, with no dialog and no request. The file is saved as
        // "ARGuide.apk" under the "download" folder name passed to the helper.
        if (!StringUtils.isEmpty(downloadAPKURL)) {
            downLoadDialog = new DownLoadProgressDialog(this, R.style.MyDialogStyle, false, false);
            downLoadDialog.show();
            HttpRequestUtils.dowloadFile(downloadAPKURL, "download", "ARGuide.apk", TAG, new FileDowloadListener() {
                @Override
                public void onProgressChange(final int progress) {
                    // Progress updates are posted to the UI thread through the Bolts UI executor
                    // before they touch the dialog.
                    Task.call(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            downLoadDialog.setProgress(progress);
                            return true;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }

                @Override
                public void onFinish() {
                    downLoadDialog.dismissDialog();
                }

                @Override
                public void onSuccessed(String savePath) {
                    // The path is stored before installation is scheduled, so a later retry from
                    // onActivityResult can install the same file.
                    apkInstallPath = savePath;
                    Task.call(new Callable<Void>() {
                        @Override
                        public Void call() {
                            installProcess();
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }

                @Override
                public void onFailed(String msg) {
                    showError(msg);
                }
            });
        }
    }

    private DownLoadProgressDialog downLoadDialog;
    private String apkInstallPath;

    /**
     * API>=26的特殊性，因此<26继续之前的安装逻辑,>=26弹出允许安装未知来源的提醒框，然后在安装。
     */
    private void installProcess() {
        // On Android 8.0 and later, installing needs the unknown-sources permission. Without it, a
        // dialog leads to the settings screen and this method returns; onActivityResult calls it
        // again afterwards. Older versions install straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                OneButtonDialog dialog = new OneButtonDialog(this, R.style.MyDialogStyle, false, false);
                dialog.setTitle("提示");
                dialog.setContent("安装应用需要打开未知来源权限，请去设置中开启权限");
                dialog.setOnDialogButtonClickListener(new OneButtonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClickListener() {
                        // This repeated version check keeps the call to the API-26-only method
                        // legal for lint.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startInstallPermissionSettingActivity();
                        }
                    }
                });
                dialog.show();
                return;
            }
        }
        apkInstall();
    }

    /**
     * 开启安装未知来源权限
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // A "package:" URI opens the unknown-sources settings page for this app rather than the
        // general list.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, CODE_FOR_APP_INSTALL_PERMISSION);
    }

    private void apkInstall() {
        if (!StringUtils.isEmpty(apkInstallPath)) {
            Intent intent = new Intent();
            // 执行动作
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);

            // 执行的数据类型
            File file = new File(apkInstallPath);
            // The downloaded file must pass the package-name and signature check before the
            // installer is launched; otherwise an error is shown and nothing is installed.
            if (!isSignedLikeThisApp(file)) {
                showError("安装包校验失败");
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //android7.0以上版本使用FileProvider
                Uri apkUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                //安卓版本小于7.0则无需使用FileProvider
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            startActivity(intent);
        }
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // A null result means the file could not be parsed as a package. A different package name
        // also fails the check.
        if (archive == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSignatures = archive.signatures;
            Signature[] installedSignatures = installed.signatures;
            // Both signature arrays must be non-empty, or the check fails.
            if (archiveSignatures == null || archiveSignatures.length == 0 || installedSignatures == null || installedSignatures.length == 0) {
                return false;
            }
            // Signatures are compared as sets, so order and duplicates do not matter, but the sets
            // must be equal. For example, {A} against {A} passes, while {A,B} against {A} fails.
            return new HashSet<>(Arrays.asList(archiveSignatures)).equals(new HashSet<>(Arrays.asList(installedSignatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 处理外部跳转
     */
    private void startUp(Intent intent) {
        // Only the "type" query parameter chooses the target. Type "1" passes the whole URI to
        // route planning. Type "2" passes the "mcid" parameter, which is null when absent, to
        // merchant details. Any other type is ignored.
        if (intent.hasExtra(GlobalVarUtil.INTENT_KEY_URL_URI)) {
            String uriStr = intent.getStringExtra(GlobalVarUtil.INTENT_KEY_URL_URI);
            if (!StringUtils.isEmpty(uriStr)) {
                Uri uri = Uri.parse(uriStr);
                if (uri != null) {
                    String type = uri.getQueryParameter("type");
                    if (!StringUtils.isEmpty(type)) {
                        if (type.equals("1")) {
                            //打开路径规划
                            Intent intentMain = new Intent(mContext, UrlOpenRoutePlanActivity.class);
                            intentMain.putExtra(GlobalVarUtil.INTENT_KEY_URL_URI, uri.toString());
                            mContext.startActivity(intentMain);
                        } else if (type.equals("2")) {
                            //打开商家详情
                            String mcid = uri.getQueryParameter("mcid");
                            Intent intentMain = new Intent(mContext, MerchantDetailActivity.class);
                            intentMain.putExtra(GlobalVarUtil.INTENT_KEY_MERCHANT_ID, mcid);
                            mContext.startActivity(intentMain);
                        }
                    }
                }
            }
        }
    }

}

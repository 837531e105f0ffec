/*
 * Application object that, in onCreate, initialises speech recognition, usage analytics with
 * automatic page collection and crash capture, and the image loader's caches, hides the hidden-API
 * warning dialog on Android P and later, and registers with the WeChat SDK. It keeps a static
 * reference to itself, so other code can reach the shared guide polyline, the WeChat API handle
 * and the coordinate-log ID through getInstance(). getInstance() returns null until onCreate has
 * run.
 */
package com.sc.arguide;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.esri.arcgisruntime.geometry.Polyline;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sc.arguide.base.utils.DateUtils;
import com.sc.arguide.base.utils.SharedPreferencesUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.common.GlobalVarUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MyApplication extends Application {

    /**
     * Assigned only in onCreate, so it stays null before the application object is created.
     */
    private static MyApplication instance;
    /**
     * Held in memory only, so it is lost when the process ends; cleanLocation() resets it to null.
     */
    private Polyline lastGuidePolyline;
    private Context mContext;

    public static MyApplication getInstance() {return instance;}

    private String WXID = "YOUR_WX_APP_ID";

    private IWXAPI weiXinAPI;


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK and loader setup below, so getInstance() is non-null for any code
        // that runs later in the process.
        instance=this;
        mContext=this;
        //语音识别
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));

        //基础统计接口
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE,null);
        //页面使用统计，自动采集页面
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        //错误日志信息采集
        MobclickAgent.setCatchUncaughtExceptions(true);

        createImageLoader();
        disableAPIDialog();
        registerWeiXin();
    }

    /**
     * ImageLoader.init must run before any ImageLoader display call. The thread priority works out
     * to 5 - 2 = 3, and the disk cache is capped at both 52,428,800 bytes and 200 files.
     */
    private void createImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2) // 线程优先级
                .denyCacheImageMultipleSizesInMemory() // 同一图片不在内存中缓存多种尺寸
                .diskCacheSize(50 * 1024 * 1024) // 50M 缓存到磁盘中的最大容量
                .diskCacheFileCount(200) // 磁盘缓存文件的最大个数
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()) // 设置缓存文件的命名规则
                .build();
        ImageLoader.getInstance().init(config);
    }

    public Context getmContext() {
        return mContext;
    }

    public Polyline getLastGuidePolyline() {
        return lastGuidePolyline;
    }

    public void setLastGuidePolyline(Polyline lastGuidePolyline) {
        this.lastGuidePolyline = lastGuidePolyline;
    }

    public void cleanLocation() {
        this.lastGuidePolyline = null;
    }

    /**
     * 隐藏hidden API的弹框
     */
    private void disableAPIDialog() {

        // Returns early below API 28, so the reflective lookups below run only on P and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        // The lookups go through reflection on framework internals, so a build without this method
        // or field throws here; any exception is caught and printed, and startup goes on.
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Setting the flag to true on the current ActivityThread makes the framework treat the
            // warning as already shown.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates a new handle on every call and replaces the previous one; onCreate calls it, and
     * getWeiXinAPI calls it again when the handle is null.
     */
    public void registerWeiXin() {

        weiXinAPI = WXAPIFactory.createWXAPI(this, WXID, true);
        weiXinAPI.registerApp(WXID);
    }

    /**
     * Lazily re-registers if the handle was never created, so callers always get a non-null
     * handle.
     */
    public IWXAPI getWeiXinAPI() {
        if (weiXinAPI == null) {
            registerWeiXin();
        }
        return weiXinAPI;
    }
    /**
     * Only a cache of the last value returned; the getter re-reads preferences on every call.
     */
    private String saveCoordinatesLogUUID;

    /**
     * Returns the persisted ID if there is one. Otherwise it builds "AZ" plus the three
     * DateUtils.getYearOrMonthOrDay parts for arguments 1, 2 and 3, followed by
     * StringUtils.getRandom(10). It saves the result so later calls, including after a restart,
     * return the same ID.
     */
    public String getSaveCoordinatesLogUUID(){
        String sp = SharedPreferencesUtil.getInstance(this).getStringSP(GlobalVarUtil.SAVE_COORDINATES_LOG_UUID_KEY);
        // A missing or empty stored value counts as absent and triggers a new ID.
        if (!StringUtils.isEmpty(sp)){
            saveCoordinatesLogUUID = sp;
        }else {
            saveCoordinatesLogUUID = "AZ" +  DateUtils.getYearOrMonthOrDay(1)
                    +  DateUtils.getYearOrMonthOrDay(2)
                    +  DateUtils.getYearOrMonthOrDay(3)
                    + StringUtils.getRandom(10);
            SharedPreferencesUtil.getInstance(this).putStringSP(GlobalVarUtil.SAVE_COORDINATES_LOG_UUID_KEY,saveCoordinatesLogUUID);
        }
        return saveCoordinatesLogUUID;
    }
}

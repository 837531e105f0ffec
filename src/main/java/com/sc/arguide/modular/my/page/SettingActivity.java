/*
 * Settings screen that shows the app version and cache size, clears the cache, logs out, and runs
 * the in-app update. The update moves across several callbacks. `checkUpdate` sends the installed
 * version code through the presenter, and the reply arrives in `sendDataMessage`. Confirming the
 * dialog stores `downloadAPKURL` and calls `checkAPPPermission`, which downloads either at once or
 * after `onRequestPermissionsResult`. Download success stores `apkInstallPath` and calls
 * `installProcess`. On Android O and later that may detour through system settings and come back
 * via `onActivityResult` before `apkInstall` checks the signature and opens the installer. The two
 * path fields carry state between these asynchronous steps.
 */
package com.sc.arguide.modular.my.page;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import bolts.Continuation;
import bolts.Task;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.db.DbManager;
import com.sc.arguide.base.dialog.DownLoadProgressDialog;
import com.sc.arguide.base.dialog.OneButtonDialog;
import com.sc.arguide.base.dialog.TowButtonDialog;
import com.sc.arguide.base.http.HttpRequestUtils;
import com.sc.arguide.base.listener.FileDowloadListener;
import com.sc.arguide.base.utils.APKVersionCodeUtils;
import com.sc.arguide.base.utils.FileUtils;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.AppCheckUpdatePo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.main.page.MainActivity;
import com.sc.arguide.modular.my.impl.MyModelImpl;
import com.sc.arguide.modular.my.impl.MyPresenterImpl;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class SettingActivity extends BaseMvpActivity<MyPresenterImpl, MyModelImpl> implements View.OnClickListener{
    /**
     * Tag attached to the update-check and download requests, and the same tag passed to
     * `cancelHttpRequest`, so requests started here can be cancelled together.
     */
    private final String TAG = SettingActivity.class.getSimpleName();

    private RelativeLayout rl_back, rl_check_update, rl_clean_cache, rl_logout;
    private TextView tv_title,tv_version,tv_clean_cache;

    /**
     * Created on the first logout tap and reused afterwards.
     */
    private TowButtonDialog logoutDialog;
    /**
     * Held as a field because downloading may only start later, inside the permission-result
     * callback.
     */
    private String downloadAPKURL; /*APK文件下载地址*/
    /**
     * Held as a field so that `installProcess`, when re-entered from `onActivityResult` after the
     * settings screen, can still find the downloaded file.
     */
    private String apkInstallPath; /*APk安装地址*/
    private DownLoadProgressDialog downLoadDialog;
    /**
     * The two request codes keep the permission-result and activity-result callbacks apart; each
     * callback acts only on its own code.
     */
    private final int CODE_FOR_WRITE_PERMISSION = 1;/*授权需要写入文件权限 从写*/
    private final int CODE_FOR_APP_INSTALL_PERMISSION = 998; /*授权 用户安装APP的Activity回调码*/
    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_setting;
    }

    @Override
    protected void initView() {
        rl_back = findViewById(R.id.rl_back);
        tv_title = findViewById(R.id.tv_title);
        tv_version = findViewById(R.id.tv_version);
        rl_check_update = findViewById(R.id.rl_check_update);
        rl_clean_cache = findViewById(R.id.rl_clean_cache);
        rl_logout = findViewById(R.id.rl_logout);
        tv_clean_cache = findViewById(R.id.tv_clean_cache);
    }

    @Override
    protected void bindListener() {
        rl_back.setOnClickListener(this);
        rl_check_update.setOnClickListener(this);
        rl_clean_cache.setOnClickListener(this);
        rl_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.rl_back:
                SettingActivity.this.finish();
                break;
            case R.id.rl_check_update:
                checkUpdate();
                break;
            case R.id.rl_clean_cache:
                cleanCache();
                break;
            case R.id.rl_logout:
                // Lazy creation means the dialog and its listener are built once per activity
                // instance.
                if(logoutDialog == null) {
                    createlogoutDialog();
                }
                logoutDialog.show();
                break;
        }
    }

    @Override
    protected void loadData() {
        tv_version.setText("版本" + APKVersionCodeUtils.getVerName(mContext));
        /*获取缓存文件*/
        File cacheDirectory = StorageUtils.getCacheDirectory(mContext);
        if (cacheDirectory != null) {
            // Totals the cache folder's bytes, then formats that total for the label. A missing
            // cache directory shows `0M` instead.
            String cacheSize = FileUtils.FormetFileSize(FileUtils.getFolderSize(cacheDirectory));
            tv_clean_cache.setText(cacheSize);
        } else {
            tv_clean_cache.setText("0M");
        }
    }

    @Override
    protected void sendDataMessage(Message message) {
        // Only the update-check reply is handled; other messages are ignored. Nothing is shown
        // when the payload is null or its id is not positive.
        if (message.what == MyPresenterImpl.HANLDER_MESSAGE_APP_UPDATA_SUCCESSED) {
            final AppCheckUpdatePo appCheckUpdatePo = (AppCheckUpdatePo) message.obj;
            if (appCheckUpdatePo != null && appCheckUpdatePo.getId() > 0) {
                // Compares the server's version code with the installed one. For example, server
                // 12 against installed 11 shows a dialog, while 11 against 11 shows the up-to-date
                // toast.
                if (appCheckUpdatePo.getVersionCode() > APKVersionCodeUtils.getVersionCode(this)) {
                    // `isForced` 0 means an optional update; any other value takes the forced
                    // branch.
                    if (appCheckUpdatePo.getIsForced() == 0) {
                        final TowButtonDialog dialog = new TowButtonDialog(this, R.style.MyDialogStyle, false, false);
                        dialog.setContentGravity();
                        dialog.setTitle("发现新版本" + appCheckUpdatePo.getVersionName());
                        dialog.setContent(appCheckUpdatePo.getDetail());
                        dialog.setConfirmButtonText("升级");
                        dialog.show();

                        dialog.setOnDialogButtonClickListener(new TowButtonDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onClickListener(int which) {
                                // which 0 is the confirm button.
                                if (which == 0) {
                                    // The regex `\\\\` matches one literal backslash, so every
                                    // backslash is removed. For example, `a\/b.apk` becomes
                                    // `a/b.apk`.
                                    downloadAPKURL = appCheckUpdatePo.getVersionUrl().replaceAll("\\\\", "");
                                    checkAPPPermission();
                                }
                            }
                        });
                    } else {
                        final TowButtonDialog dialog = new TowButtonDialog(this, R.style.MyDialogStyle, false, false);
                        dialog.setContentGravity();
                        dialog.setTitle("强制更新" + appCheckUpdatePo.getVersionName());
                        dialog.setContent(appCheckUpdatePo.getDetail());
                        dialog.setConfirmButtonText("升级");
                        dialog.show();
                        dialog.setOnDialogButtonClickListener(new TowButtonDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onClickListener(int which) {
                                // In the forced dialog the second button (which 1) ends the
                                // process with `System.exit(0)`, so the old version cannot keep
                                // running. Button 0 starts the same download path as the optional
                                // dialog.
                                switch (which) {
                                    case 0:
                                        downloadAPKURL = appCheckUpdatePo.getVersionUrl().replaceAll("\\\\", "");
                                        checkAPPPermission();
                                        break;
                                    case 1:
                                        System.exit(0);
                                        break;
                                }
                            }
                        });
                    }
                } else {
                    ToastUtils.showToast("当前已是最新版本...");
                }
            }
        }
    }



    @Override
    protected void cancelHttpRequest() {
        // Hands this screen's tag to the presenter so that requests made with it can be cancelled.
        mPresenter.setCancelHttpRequestTAG(TAG);
    }


    /**
     * 安装权限申请回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any result other than `RESULT_OK` is ignored, so the install only resumes on
        // `RESULT_OK`.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_FOR_APP_INSTALL_PERMISSION:
                    // Goes back through `installProcess` rather than `apkInstall`, so the install
                    // permission is checked again and the prompt reappears if it is still missing.
                    installProcess();
                    break;
            }
        }
    }

    /**
     * 权限申请或拒绝
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        /*APK下载需要写入权限*/
        if (requestCode == CODE_FOR_WRITE_PERMISSION) {
            //如果用户同意权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only one permission is requested, so index 0 holds its result. An empty results
                // array counts as a denial.
                downloadAPK();
            } else {
                //如果拒绝权限
                final OneButtonDialog dialog = new OneButtonDialog(this, R.style.MyDialogStyle, false, false);
                // After a denial the user is only told where to enable the permission; no new
                // request is made from here.
                dialog.setTitle("警告");
                dialog.setContent("您已拒绝 " + APKVersionCodeUtils.getAppName(mContext) + " 的文件夹访问权限\n" + "请前往设置->应用->" + APKVersionCodeUtils.getAppName(mContext) + "->权限管理中打开相关权限，否则应用将无法升级！");
                dialog.show();
            }
        }
    }


    /**
     * @desc: 清理本地已下载的文件的缓存
     */
    private void cleanCache() {
        setLoadingMessage("清理中...");
        showLoading();
        // Clearing the files runs off the UI thread. The task returns the formatted number of
        // bytes freed, or null when there is no cache directory.
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                File cacheDirectory = StorageUtils.getCacheDirectory(mContext);
                String cacheSize = null;
                if (cacheDirectory != null) {
                    cacheSize = FileUtils.FormetFileSize(FileUtils.clearCache(cacheDirectory));
                }
                return cacheSize;
            }
        }).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                // The continuation runs on `Task.UI_THREAD_EXECUTOR`, so hiding the loader and
                // updating the label happen on the main thread. The loader is hidden whatever the
                // task returned.
                hideLoading();
                String cacheSize = task.getResult();
                // A null or empty size leaves the label as it is and shows no toast.
                if (!StringUtils.isEmpty(cacheSize)) {
                    tv_clean_cache.setText("0M");
                    ToastUtils.showToast("已清理本地缓存" + cacheSize);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
    /**
     * 退出登录
     */
    private void createlogoutDialog() {
        logoutDialog = new TowButtonDialog(this, R.style.MyDialogStyle, true, true);
        logoutDialog.setTitle("提示");
        logoutDialog.setContent("是否退出登录?");
        logoutDialog.setOnDialogButtonClickListener(new TowButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onClickListener(int which) {
                switch (which) {
                    case 0:
                        // The global user is cleared synchronously, so any screen that checks
                        // `USER_INFO` after this sees no logged-in user. The stored record is
                        // deleted in the background.
                        GlobalVarUtil.USER_INFO = null;
                        deleteUserInfo();
                        /*退出登录 清除该用户信息 然后更新页面*/
                        Intent intent = new Intent(mContext, MainActivity.class);
                        mContext.startActivity(intent);
                        break;
                }
            }
        });
    }
    /**
     * 清除用户登录信息
     */
    private void deleteUserInfo() {
        // Nothing waits for this background task, so `MainActivity` may open before the database
        // row is gone.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                DbManager.getInstance().deleteUserInfo();
                return null;
            }
        });
    }

    /**
     * @desc: 检查App更新
     */
    private void checkUpdate() {
        Map<String, String> map = new HashMap<>();
        // Sends the installed version code and `type` "0". The presenter's reply comes back as
        // `HANLDER_MESSAGE_APP_UPDATA_SUCCESSED` in `sendDataMessage`.
        map.put("versionCode", String.valueOf(APKVersionCodeUtils.getVersionCode(mContext)));
        map.put("type", "0");
        mPresenter.appUpdate("https://api.example/merchantguide-v1.0/api/apptype/ex/getNew", map, TAG);
    }

    /**
     * @desc: 检查APP授权
     */
    private void checkAPPPermission() {
        /*检查app读写权限 是否已授权*/
        int checkSelfPermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // If write permission is already granted the download starts now. Otherwise the flow
        // continues in `onRequestPermissionsResult` with `CODE_FOR_WRITE_PERMISSION`.
        if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
            downloadAPK();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_FOR_WRITE_PERMISSION);
        }
    }

    /**
     * @desc: app新版APP安装包
     */
    private void downloadAPK() {
        // An empty or null URL does nothing, and no progress dialog is shown.
        if (!StringUtils.isEmpty(downloadAPKURL)) {
            downLoadDialog = new DownLoadProgressDialog(this, R.style.MyDialogStyle, false, false);
            downLoadDialog.show();
            // Saves the package as `ARGuide.apk` in the `download` location and tags the request
            // with `TAG` so that it can be cancelled.
            HttpRequestUtils.dowloadFile(downloadAPKURL, "download", "ARGuide.apk", TAG, new FileDowloadListener() {
                @Override
                public void onProgressChange(final int progress) {
                    // Each progress update is posted to the UI thread before it touches the
                    // dialog.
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
                public void onSuccessed(String filePath) {
                    // The path is stored before `installProcess` is queued, so it is in place when
                    // that runs and still available if the install resumes from
                    // `onActivityResult`.
                    apkInstallPath = filePath;
                    Task.call(new Callable<Void>() {
                        @Override
                        public Void call() {
                            installProcess();
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }

                @Override
                public void onFailed(String desc) {
                    showError(desc);
                }
            });
        }
    }

    /**
     * 安装过程
     */
    private void installProcess() {
        boolean haveInstallPermission;

        // Before Android O there is no per-app unknown-sources permission to check, so the code
        // goes straight to `apkInstall`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //先获取是否有安装未知来源应用的权限
            haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {//没有权限
                final OneButtonDialog dialog = new OneButtonDialog(this, R.style.MyDialogStyle, false, false);
                dialog.setTitle("提示");
                dialog.setContent("安装应用需要打开未知来源权限，请去设置中开启权限");
                dialog.setOnDialogButtonClickListener(new OneButtonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClickListener() {
                        // This repeats the version guard so that the call to the `@RequiresApi(O)`
                        // method sits inside an O-or-later branch.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startInstallPermissionSettingActivity();
                        }
                    }
                });
                dialog.show();
                // Returning here means the install continues only when the settings screen comes
                // back through `onActivityResult`.
                return;
            }
        }
        apkInstall();
    }

    /**
     * 用于打开权限管理中的对应页面进行权限授予
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // The `package:` URI with this app's name opens this app's own unknown-sources entry. The
        // result returns under `CODE_FOR_APP_INSTALL_PERMISSION`.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                packageURI);
        startActivityForResult(intent, CODE_FOR_APP_INSTALL_PERMISSION);
    }

    /**
     * @desc: app更新 若当前系统版本>=7.0 则使用FileProvider(注：使用同authorities)ContentProvider 读取路径 否则直接读取路径
     */
    private void apkInstall() {
        if (!StringUtils.isEmpty(apkInstallPath)) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            File apkfile = new File(apkInstallPath);
            // The installer is opened only after the downloaded package passes the package-name
            // and signature check. On a mismatch a toast is shown and the method stops.
            if (!isSignedAsThisApp(apkfile)) {
                ToastUtils.showToast("安装包签名与当前应用不一致，无法安装");
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", apkfile);//在AndroidManifest中的android:authorities值
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            }
            startActivity(intent);
        }
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean isSignedAsThisApp(File apkfile) {
        PackageManager pm = getPackageManager();
        try {
            // Reads the package name and signatures from the downloaded archive. An unparseable
            // file, missing signatures or a different package name all yield false.
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || !getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // `Arrays.equals` compares the two signature arrays element by element in order. For
            // example, one matching signer on each side gives true, and a different signer or a
            // different count gives false.
            return installedInfo.signatures != null && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package info cannot be found, the package is treated as unverified
            // and the install does not proceed.
            return false;
        }
    }
}

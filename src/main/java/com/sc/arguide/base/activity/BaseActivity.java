/*
 * Abstract activity base that fixes the creation order for subclasses: register with the activity
 * manager, inflate getLayoutId(), build the loading dialog, run initView() and then
 * bindListener(), and finally style the status bar. It implements BaseView, so a presenter can
 * drive one shared loading dialog and report errors. showError posts a message with what 999 to
 * the UIHandler, which toasts it, while every other message goes to sendDataMessage. A finishing
 * activity is removed from the manager in onPause.
 */
package com.sc.arguide.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.jaeger.library.StatusBarUtil;
import com.sc.arguide.R;
import com.sc.arguide.base.dialog.LoadingDialog;
import com.sc.arguide.base.utils.ActivityManagerUtils;
import com.sc.arguide.base.utils.MyStatusBarUtil;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.base.view.BaseView;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    protected Context mContext;
    /**
     * Reserved message code: a subclass message that uses 999 would be toasted, and its obj cast
     * to String, instead of reaching sendDataMessage.
     */
    private final int SHOW_ERROR_TOAST = 999;

    //初始化UIHandler
    protected Handler myHandler = new UIHandler();//注意该对象的引用的问题
    //Activity管理工具类
    protected ActivityManagerUtils appManagerUtils = ActivityManagerUtils.getInstance();

    // 自定义等待框
    protected LoadingDialog loadingDialog;
    protected LoadingDialog.Builder builder;

    protected abstract int getLayoutId();//返回layout布局的id

    protected abstract void initView();//用来控件绑定的方法

    protected abstract void bindListener();//用来绑定点击事件的

    protected abstract void sendDataMessage(Message message);//处理handler发送过来的msg。

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initView and bindListener, so subclasses can use mContext inside them.
        mContext = this;
        //加入管理
        appManagerUtils.addActivity(this);
        //设置布局
        setContentView(getLayoutId());
        //初始化dialog
        createLoadingDialog();
        //初始化View
        initView();
        //绑定事件监听
        bindListener();
        // setStatusBar is overridable and runs before the light-mode call, so a subclass colour
        // change still gets dark status-bar text afterwards.
        setStatusBar();
        //设置状态栏黑色字体
        MyStatusBarUtil.StatusBarLightMode(this);
    }

    /**
     * White status bar with a statusBarAlpha of 0, so no translucent overlay is drawn on top of
     * the colour.
     */
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
    }

    @Override
    public void showLoading() {
        // The isShowing check keeps repeated showLoading calls from calling show() again on a
        // dialog that is already visible.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();//显示加载等待框
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();//取消加载等待框
        }
    }

    @Override
    public void setLoadingMessage(String msg) {
        if (builder != null) {
            builder.setMessage(msg);//设置加载等待框中的提示消息 例如正在加载 、正在下载等等 。。。
        }
    }

    @Override
    public void showError(String msg) {
        // The handler is created on the thread that builds the activity, so the toast is shown on
        // the main thread even when a presenter calls this from a background thread.
        if (myHandler != null) {
            Message msgError = new Message();
            msgError.what = SHOW_ERROR_TOAST;
            msgError.obj = msg;
            myHandler.sendMessage(msgError);
        }
    }

    /**
     * Runs in onCreate before initView. The dialog cannot be dismissed by the back key or by
     * touching outside it, so only hideLoading closes it.
     */
    public void createLoadingDialog() {
        builder = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false) //是否可以取消
                .setCancelOutside(false);//点击外部是否可以取消
        //创建等待框
        loadingDialog = builder.create();
    }

    /**
     * 子类复写方法处理 handler传递过来的 msg
     */
    class UIHandler extends Handler {
        /**
         * super runs normal dispatch first, including any posted Runnable or handleMessage. After
         * that, every message whose what is not 999 also reaches sendDataMessage, including posted
         * Runnables with what 0.
         */
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what != SHOW_ERROR_TOAST) {
                sendDataMessage(msg);//子类处理handler传递过来的非错误信息
            } else {
                // Assumes obj is a String, which showError guarantees for its own messages.
                ToastUtils.showToast((String) msg.obj);//弹出错误信息
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing separates a real finish from the activity merely going into the background,
        // so only finished activities leave the manager.
        if (this.isFinishing()) {
            appManagerUtils.finishActivity(this);//在onpause()方法中如果是finish掉了就关闭掉该activity
        }
    }
}

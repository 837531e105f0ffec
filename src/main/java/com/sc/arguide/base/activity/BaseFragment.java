/*
 * Abstract fragment base that inflates its layout once and reuses the same view on later
 * onCreateView calls, detaching it from any old parent first. initData runs at most once per
 * instance, and only when the view exists and the fragment is user-visible. It is called from
 * onActivityCreated if the fragment is already visible, or from setUserVisibleHint once the view
 * has been created. showToast posts a what 999 message that UIHandler toasts; all other messages
 * go to sendDataMessage.
 */
package com.sc.arguide.base.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sc.arguide.base.utils.ToastUtils;

public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected Activity mActivity;
    protected View view;
    /**
     * Guards setUserVisibleHint, which can be called before onCreateView, from running initData
     * against views that are not bound yet.
     */
    protected boolean isViewCreated = false;
    /**
     * Once true, neither onActivityCreated nor setUserVisibleHint calls initData again for this
     * instance.
     */
    protected boolean isInitData = false;

    //初始化UIHandler
    protected Handler myHandler = new UIHandler();//注意该对象的引用的问题
    /**
     * Reserved code; subclass messages must avoid 999 or they are treated as toasts.
     */
    private final int SHOW_TOAST = 999;


    protected abstract int setViewLayout();//返回layout布局的id

    protected abstract void initView();//用来控件绑定的方法

    protected abstract void initData();//用来初始化数据

    protected abstract void bindEvent();//用来绑定点击事件等

    protected abstract void sendDataMessage(Message message);//处理handler发送过来的msg


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast assumes the host context is an Activity.
        mActivity = (Activity) context;
    }

    //创建view
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is null only on the first call, so initView and bindEvent run only once per
        // fragment instance.
        if (view == null) {//避免多次加载view
            view = inflater.inflate(setViewLayout(), container, false);
            isViewCreated = true;
            // 控件绑定
            initView();
            // 事件绑定
            bindEvent();
        } else {
            //避免多次创建fragment 的view
            ViewGroup vg = (ViewGroup) view.getParent();
            // A view can have only one parent; adding the reused view to the new container without
            // removing it first would throw IllegalStateException.
            if (vg != null) {
                vg.removeView(view);
            }
        }
        return view;
    }

    //activity创建完成
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getUserVisibleHint defaults to true, so a fragment that never receives
        // setUserVisibleHint loads its data here.
        if (getUserVisibleHint() && !isInitData) {
            isInitData = true;
            initData();
        }
    }

    //是否显示在前台。
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers the fragment becoming visible after its view was created; if the hint arrives
        // earlier, onActivityCreated handles it instead.
        if (isVisibleToUser && isViewCreated && !isInitData) {
            isInitData = true;
            initData();
        }
    }

    /**
     * 子类复写方法处理 handler传递过来的 msg
     */
    class UIHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what != SHOW_TOAST) {
                sendDataMessage(msg);//子类处理handler传递过来的非错误信息
            } else {
                ToastUtils.showToast((String) msg.obj);//弹出错误信息
            }
        }

    }


    public void showToast(String msg){

        if (myHandler != null) {
            Message msgError = new Message();
            msgError.what = SHOW_TOAST;
            msgError.obj = msg;
            myHandler.sendMessage(msgError);
        }
    }
}

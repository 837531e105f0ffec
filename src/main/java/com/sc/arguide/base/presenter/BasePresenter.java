/*
 * Gives subclasses the model, view and handler set in onAttach; onDetach clears view and handler
 * but keeps mModel, so a late network callback must check getView() and myHandler for null before
 * using them.
 */
package com.sc.arguide.base.presenter;

import android.os.Handler;

import com.sc.arguide.base.http.HttpRequestUtils;

/**
 * Presenter基类：持有Model、View和View的Handler。
 * onAttach 之后 getView() 返回View，onDetach 之后返回null，myHandler 也置为null，
 * 所以网络回调到来时页面已关闭的话，不再更新页面。
 */
public abstract class BasePresenter<M, V> {

    protected M mModel;
    protected Handler myHandler;
    private V mView;

    /**
     * 与View建立关联
     */
    public void onAttach(M model, V view, Handler handler) {
        mModel = model;
        mView = view;
        myHandler = handler;
    }

    /**
     * 与View解除关联
     */
    public void onDetach() {
        mView = null;
        myHandler = null;
    }

    public V getView() {
        return mView;
    }

    /**
     * 取消带有该tag的所有网络请求
     */
    public void setCancelHttpRequestTAG(Object tag) {
        // Matching uses equals, so pass the same tag given when the requests were made; a null tag
        // cancels nothing.
        HttpRequestUtils.cancelHttpRequest(tag);
    }
}

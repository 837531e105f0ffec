/*
 * Implements the activity model by sending every request through HttpRequestUtils.getData, passing
 * the caller's URL, parameters, tag and listener unchanged. The four methods differ only in which
 * presenter call reaches them. Which endpoint is hit depends entirely on the URL passed in, and
 * results arrive only through the listener.
 */
package com.sc.arguide.modular.activity.impl;

import com.sc.arguide.base.http.HttpRequestUtils;
import com.sc.arguide.base.listener.HttpRequestListener;
import com.sc.arguide.modular.activity.ActivityContract;

import java.util.Map;

/**
 * @explain：活动Model 实现层
 */
public class ActivityModelImpl implements ActivityContract.ActivityModel {

    @Override
    public void getActivityList(String url, Map<String, String> params, Object tag, HttpRequestListener listener) {
        HttpRequestUtils.getData(url, params, tag, listener);
    }

    @Override
    public void getCouponList(String url, Map<String, String> params, Object tag, HttpRequestListener listener) {
        HttpRequestUtils.getData(url, params, tag, listener);
    }

    @Override
    public void receiveCoupon(String url, Map<String, String> params, Object tag, HttpRequestListener listener) {
        HttpRequestUtils.getData(url, params, tag, listener);
    }

    @Override
    public void activityClickAdd(String url, Map<String, String> params, Object tag, HttpRequestListener listener) {
        HttpRequestUtils.getData(url, params, tag, listener);
    }
}

/*
 * Model for the main module: the update check simply hands its URL, params, tag and listener to
 * HttpRequestUtils.getData, which delivers the result to the listener.
 */
package com.sc.arguide.modular.main.impl;

import com.sc.arguide.base.http.HttpRequestUtils;
import com.sc.arguide.base.listener.HttpRequestListener;
import com.sc.arguide.modular.main.MainContract;

import java.util.Map;

/**
 * MainModel层实现类
 *
 */
public class MainModelImpl implements MainContract.MainModel {
    @Override
    public void appUpdate(String url, Map<String, String> params, Object tag, HttpRequestListener listener) {
        HttpRequestUtils.getData(url, params, tag, listener);
    }
}

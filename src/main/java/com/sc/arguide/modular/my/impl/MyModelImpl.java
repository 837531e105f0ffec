/*
 * Implements the profile model by passing every request straight to HttpRequestUtils and choosing
 * only the transport. Profile, password, phone and feedback changes go out as form POSTs; the
 * verification code, coupon list and update check go out as GETs; the avatar goes out as a file
 * upload. The url, parameters, tag and listener are handed on unchanged, so response parsing and
 * error handling happen in the presenter's listeners.
 */
package com.sc.arguide.modular.my.impl;

import com.sc.arguide.base.http.HttpRequestUtils;
import com.sc.arguide.base.listener.FileHttpRequestListener;
import com.sc.arguide.base.listener.HttpRequestListener;
import com.sc.arguide.modular.my.MyContract;

import java.util.Map;

public class MyModelImpl implements MyContract.MyModel {

    @Override
    public void updateUserInfo(String url, Map<String, String> map, Object tag, HttpRequestListener httpRequestListener) {
        HttpRequestUtils.postFormData(url, map, tag, httpRequestListener);
    }

    @Override
    public void updatePassword(String url, Map<String, String> map, Object tag, HttpRequestListener httpRequestListener) {
        HttpRequestUtils.postFormData(url, map, tag, httpRequestListener);
    }

    @Override
    public void getVerificationCode(String url, Map<String, String> map, Object tag, HttpRequestListener httpRequestListener) {
        // GET parameters travel in the same map type as the POST ones; how they are attached to
        // the request is left to HttpRequestUtils.
        HttpRequestUtils.getData(url, map, tag, httpRequestListener);
    }

    @Override
    public void updatePhone(String url, Map<String, String> map, Object tag, HttpRequestListener httpRequestListener) {
        HttpRequestUtils.postFormData(url, map, tag, httpRequestListener);
    }

    @Override
    public void updateUserCover(String url, String key, String filePath, Map<String, String> map, Object tag, FileHttpRequestListener httpRequestListener) {
        // The key names the form field for the file at filePath; the FileHttpRequestListener also
        // receives the progress and finish callbacks that the presenter relies on.
        HttpRequestUtils.postFile(url, key, filePath, map, tag, httpRequestListener);
    }

    @Override
    public void getMyCouponList(String url, Map<String, String> map, Object tag, HttpRequestListener httpRequestListener) {
        HttpRequestUtils.getData(url, map, tag, httpRequestListener);
    }

    @Override
    public void appUpdate(String url, Map<String, String> map, Object tag, HttpRequestListener httpRequestListener) {
        HttpRequestUtils.getData(url, map, tag, httpRequestListener);
    }

    @Override
    public void saveFeedback(String url, Map<String, String> map, Object tag, HttpRequestListener httpRequestListener) {
        HttpRequestUtils.postFormData(url, map, tag, httpRequestListener);
    }
}

package com.sc.arguide.base.listener;

import okhttp3.Response;

/**
 * 网络请求回调，在OkHttp的线程中调用。
 */
public interface HttpRequestListener {

    /**
     * 服务器已应答（HTTP 2xx）；响应体尚未读取，由回调读取。
     */
    void onSuccessed(Response response);

    /**
     * 请求失败；erroMessage 直接展示给用户。
     */
    void onErrored(String erroMessage);
}

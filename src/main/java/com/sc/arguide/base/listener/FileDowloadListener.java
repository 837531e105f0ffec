/*
 * HttpRequestUtils.dowloadFile drives these calls; progress stays 0 throughout when the server
 * sends no length, and a cancelled download that fails gets no onFinish.
 */
package com.sc.arguide.base.listener;

/**
 * 下载文件的回调，在OkHttp的线程中调用：先是下载进度，下载结束时 onFinish，然后是 onSuccessed 或 onFailed。
 */
public interface FileDowloadListener {

    /**
     * @param progress 已下载的百分比 0-100
     */
    void onProgressChange(int progress);

    void onFinish();

    /**
     * @param savePath 文件保存的路径
     */
    void onSuccessed(String savePath);

    /**
     * @param msg 直接展示给用户的提示
     */
    void onFailed(String msg);
}

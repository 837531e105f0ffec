/*
 * HttpRequestUtils.postFile drives these calls; totalSize is the whole multipart body, so it is
 * larger than the file alone.
 */
package com.sc.arguide.base.listener;

/**
 * 上传文件的回调：先是上传进度，上传结束时 onFinish，然后是 onSuccessed 或 onErrored。
 */
public interface FileHttpRequestListener extends HttpRequestListener {

    /**
     * @param totalSize   请求体的总字节数
     * @param totalLength 已上传的字节数
     */
    void onProgressChange(long totalSize, long totalLength);

    void onFinish();
}

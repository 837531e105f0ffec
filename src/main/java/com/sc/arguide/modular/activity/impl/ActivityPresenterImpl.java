/*
 * Runs the activity screen's network calls. The list and claim methods fetch the current view,
 * show a loading state, ask the model to send the request, then parse the JSON reply and report
 * back. Results reach the screen in two ways: error text shown on the view, and Message objects
 * posted to the inherited myHandler, whose what field is one of the constants below and whose obj
 * holds the parsed rows on list success. The view is captured once per call, so all callbacks of
 * that request use the same view. activityClickAdd skips the loading state and ignores its reply.
 */
package com.sc.arguide.modular.activity.impl;

import android.os.Message;

import com.sc.arguide.base.bean.HttpRespListPo;
import com.sc.arguide.base.bean.HttpRespPo;
import com.sc.arguide.base.listener.HttpRequestListener;
import com.sc.arguide.base.utils.JsonUtils;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.view.BaseView;
import com.sc.arguide.bean.ActivityPo;
import com.sc.arguide.bean.CouponRespPo;
import com.sc.arguide.modular.activity.ActivityContract;

import java.util.Map;

import okhttp3.Response;

/**
 * @explain：活动Presenter 实现层
 */
public class ActivityPresenterImpl extends ActivityContract.ActivityPresenter {

    // 获取集市活动列表成功
    public static final int HANDLER_MESSAGE_GET_ACTIVITY_LIST_SUCCESSED = 1000;
    // 获取集市活动列表失败
    public static final int HANDLER_MESSAGE_GET_ACTIVITY_LIST_FAILLED = 1001;
    // 获取优惠券列表成功
    public static final int HANDLER_MESSAGE_GET_COUPON_LIST_SUCCESSED = 1002;
    // 获取优惠券列表失败
    public static final int HANDLER_MESSAGE_GET_COUPON_LIST_FAILLED = 1003;
    // 领取优惠券成功
    public static final int HANDLER_MESSAGE_RECEIVE_COUPON_SUCCESSED = 1004;

    @Override
    public void getActivityList(String url, Map<String, String> params, Object tag) {
        // If no view is attached, the method returns before any request is sent, so neither a
        // loading state nor a handler message is produced.
        final BaseView mView = getView();
        if (mView == null) {
            return;
        }
        mView.setLoadingMessage("加载中...");
        mView.showLoading();
        mModel.getActivityList(url, params, tag, new HttpRequestListener() {
            @Override
            public void onSuccessed(Response response) {
                // Loading is closed before parsing, so it is dismissed on every reply path,
                // including the catch below.
                mView.hideLoading();
                try {
                    // The body is read once as a string and parsed as a list envelope of
                    // ActivityPo. A code of 1 means success, and any other code is a failure.
                    HttpRespListPo po = JsonUtils.fromJsonHaveList(response.body().string(), ActivityPo.class);
                    if (po.getCode() == 1) {
                        if (myHandler != null) {
                            Message message = new Message();
                            message.what = HANDLER_MESSAGE_GET_ACTIVITY_LIST_SUCCESSED;
                            // obj is set only on success; failure messages carry no payload.
                            message.obj = po.getRows();
                            myHandler.sendMessage(message);
                        }
                    } else {
                        // The server's message is preferred, and the generic text is shown only
                        // when that message is empty.
                        if (!StringUtils.isEmpty(po.getMsg())) {
                            mView.showError(po.getMsg());
                        } else {
                            mView.showError("加载失败...");
                        }
                        if (myHandler != null) {
                            Message message = new Message();
                            message.what = HANDLER_MESSAGE_GET_ACTIVITY_LIST_FAILLED;
                            myHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing, including a null body or envelope,
                    // is treated like a failed response, so the handler still gets the failure
                    // code.
                    e.printStackTrace();
                    mView.showError("加载失败...");

                    if (myHandler != null) {
                        Message message = new Message();
                        message.what = HANDLER_MESSAGE_GET_ACTIVITY_LIST_FAILLED;
                        myHandler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onErrored(String errorMsg) {
                // Transport errors show the listener's message as given, then post the same
                // failure code as a parsing or server failure.
                mView.hideLoading();
                mView.showError(errorMsg);

                if (myHandler != null) {
                    Message message = new Message();
                    message.what = HANDLER_MESSAGE_GET_ACTIVITY_LIST_FAILLED;
                    myHandler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void getCouponList(String url, Map<String, String> params, Object tag) {
        // Follows the same flow as getActivityList, but the rows are parsed as CouponRespPo and
        // the coupon codes 1002 and 1003 are posted.
        final BaseView mView = getView();
        if (mView == null) {
            return;
        }
        mView.setLoadingMessage("加载中...");
        mView.showLoading();
        mModel.getCouponList(url, params, tag, new HttpRequestListener() {
            @Override
            public void onSuccessed(Response response) {
                mView.hideLoading();
                try {
                    HttpRespListPo po = JsonUtils.fromJsonHaveList(response.body().string(), CouponRespPo.class);
                    if (po.getCode() == 1) {
                        if (myHandler != null) {
                            Message message = new Message();
                            message.what = HANDLER_MESSAGE_GET_COUPON_LIST_SUCCESSED;
                            message.obj = po.getRows();
                            myHandler.sendMessage(message);
                        }
                    } else {
                        if (!StringUtils.isEmpty(po.getMsg())) {
                            mView.showError(po.getMsg());
                        } else {
                            mView.showError("加载失败...");
                        }
                        if (myHandler != null) {
                            Message message = new Message();
                            message.what = HANDLER_MESSAGE_GET_COUPON_LIST_FAILLED;
                            myHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mView.showError("加载失败...");

                    if (myHandler != null) {
                        Message message = new Message();
                        message.what = HANDLER_MESSAGE_GET_COUPON_LIST_FAILLED;
                        myHandler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onErrored(String errorMsg) {
                mView.hideLoading();
                mView.showError(errorMsg);

                if (myHandler != null) {
                    Message message = new Message();
                    message.what = HANDLER_MESSAGE_GET_COUPON_LIST_FAILLED;
                    myHandler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void receiveCoupon(String url, Map<String, String> params, Object tag) {
        final BaseView mView = getView();
        if (mView == null) {
            return;
        }
        mView.setLoadingMessage("领取中...");
        mView.showLoading();
        mModel.receiveCoupon(url, params, tag, new HttpRequestListener() {
            @Override
            public void onSuccessed(Response response) {
                mView.hideLoading();
                try {
                    // The reply is parsed as a single-object envelope with an untyped payload, and
                    // only its code and message are used.
                    HttpRespPo po = JsonUtils.fromJsonNotList(response.body().string(), Object.class);
                    if (po.getCode() == 1) {
                        // Only success posts a message, and that message carries no payload. A
                        // refused claim, a parse error or a transport error only shows an error on
                        // the view, so the handler sees nothing in those cases.
                        if (myHandler != null) {
                            Message message = new Message();
                            message.what = HANDLER_MESSAGE_RECEIVE_COUPON_SUCCESSED;
                            myHandler.sendMessage(message);
                        }
                    } else {
                        if (!StringUtils.isEmpty(po.getMsg())) {
                            mView.showError(po.getMsg());
                        } else {
                            mView.showError("领取失败...");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mView.showError("领取失败...");
                }
            }

            @Override
            public void onErrored(String errorMsg) {
                mView.hideLoading();
                mView.showError(errorMsg);
            }
        });
    }

    @Override
    public void activityClickAdd(String url, Map<String, String> params, Object tag) {
        // The view is fetched only as an attachment check; no loading state is shown.
        final BaseView mView = getView();
        if (mView == null) {
            return;
        }
        // Both callbacks are empty, so the reply, including any failure, is dropped and nothing
        // reaches the view or the handler.
        mModel.activityClickAdd(url, params, tag, new HttpRequestListener() {
            @Override
            public void onSuccessed(Response response) {
            }

            @Override
            public void onErrored(String errorMsg) {
            }
        });
    }
}

/*
 * Drives the profile screen's requests. Each public method takes the current view, returns early
 * if there is none, usually shows a loading message, and passes the request to the inherited
 * mModel with an anonymous listener. That listener hides loading where it was shown, parses the
 * JSON body into HttpRespPo or HttpRespListPo, and treats code 1 as success. Error text goes
 * straight to the view, while results and some failures are posted as Messages to the inherited
 * myHandler, when one is set, using the what codes declared below. The view is captured once,
 * before the request, and reused by the callbacks.
 */
package com.sc.arguide.modular.my.impl;

import android.os.Message;

import com.sc.arguide.base.bean.HttpRespListPo;
import com.sc.arguide.base.bean.HttpRespPo;
import com.sc.arguide.base.listener.FileHttpRequestListener;
import com.sc.arguide.base.listener.HttpRequestListener;
import com.sc.arguide.base.utils.JsonUtils;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.view.BaseView;
import com.sc.arguide.bean.AppCheckUpdatePo;
import com.sc.arguide.bean.MyCouponPo;
import com.sc.arguide.bean.UserInfoPo;
import com.sc.arguide.modular.my.MyContract;

import java.util.Map;

import okhttp3.Response;

public class MyPresenterImpl extends MyContract.MyPresenter {
    /**
     * Message what codes posted to myHandler; the receiver tells outcomes apart by these values,
     * so each must stay unique. Password, phone, update-check and feedback failures have no code
     * and reach only the view.
     */
    public static final int HANDLER_MESSAGE_UPDATE_USER_INFO_SUCCESSED = 1000;
    public static final int HANDLER_MESSAGE_UPDATE_USER_INFO_FAILLED = 1001;
    public static final int HANDLER_MESSAGE_UPDATE_PASSWORD_SUCCESSED = 1002;
    public static final int HANDLER_MESSAGE_UPDATE_PHONE_SUCCESSED = 1003;
    /**
     * Progress messages carry an Integer percentage in obj.
     */
    public static final int HANDLER_MESSAGE_UPDATE_USER_COVER_PROGRESS = 1004;
    public static final int HANDLER_MESSAGE_UPDATE_USER_COVER_SUCCESSED = 1005;
    public static final int HANDLER_MESSAGE_UPDATE_USER_COVER_FAILLED = 1006;
    public static final int HANDLER_MESSAGE_UPDATE_USER_COVER_FINISH = 1007;
    public static final int HANDLER_GET_MY_COUPON_LIST_SUCCESSED = 1008;
    public static final int HANDLER_GET_MY_COUPON_LIST_FAILLED = 1009;
    //检测更新成功
    public static final int HANLDER_MESSAGE_APP_UPDATA_SUCCESSED = 1010;
    //保存成功
    public static final int HANDLER_MESSAGE_SAVE_FEEDBACK_SUCCESSED = 1011;

    /**
     * Sends the profile edit. Success posts the parsed UserInfoPo row; a non-1 code, a parse
     * exception or a network error each shows an error and posts the failure code.
     */
    @Override
    public void updateUserInfo(String url, Map<String, String> map, Object tag) {
        // The view is read once and kept in a local so the anonymous callbacks below can use it;
        // with no view attached, no request is sent at all.
        BaseView view = getView();
        if (view == null) {
            return;
        }
        view.setLoadingMessage("处理中...");
        view.showLoading();
        mModel.updateUserInfo(url, map, tag, new HttpRequestListener() {
            @Override
            public void onSuccessed(Response response) {
                // Loading is hidden before parsing, so it is dismissed whether the body parses,
                // reports failure or throws.
                view.hideLoading();
                try {
                    // UserInfoPo.class tells JsonUtils the row's type, so the row passed to the
                    // handler on success is parsed as UserInfoPo.
                    HttpRespPo repsPo = JsonUtils.fromJsonNotList(response.body().string(), UserInfoPo.class);
                    if (repsPo.getCode() == 1) {
                        if (myHandler != null) {
                            Message msg = new Message();
                            msg.what = HANDLER_MESSAGE_UPDATE_USER_INFO_SUCCESSED;
                            msg.obj = repsPo.getRow();
                            myHandler.sendMessage(msg);
                        }
                        return;
                    } else {
                        // A server message is shown when present, otherwise the generic 修改失败 text.
                        if (!StringUtils.isEmpty(repsPo.getMsg())) {
                            view.showError(repsPo.getMsg());
                        } else {
                            view.showError("修改失败...");
                        }
                        if (myHandler != null) {
                            Message msg = new Message();
                            msg.what = HANDLER_MESSAGE_UPDATE_USER_INFO_FAILLED;
                            myHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Covers an unreadable body and malformed JSON alike; any exception here is
                    // handled like a server-side failure.
                    e.printStackTrace();
                    view.showError("修改失败...");
                    if (myHandler != null) {
                        Message msg = new Message();
                        msg.what = HANDLER_MESSAGE_UPDATE_USER_INFO_FAILLED;
                        myHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onErrored(String errorMessage) {
                // Network-level failure: the listener's error text is shown as is and the same
                // failure code is posted.
                view.hideLoading();
                view.showError(errorMessage);
                if (myHandler != null) {
                    Message msg = new Message();
                    msg.what = HANDLER_MESSAGE_UPDATE_USER_INFO_FAILLED;
                    myHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Same flow as updateUserInfo, except the row is parsed as a plain Object and not passed on.
     * Success posts its code with no obj, and failures reach only the view, with no handler
     * message.
     */
    @Override
    public void updatePassword(String url, Map<String, String> map, Object tag) {
        BaseView view = getView();
        if (view == null) {
            return;
        }
        view.setLoadingMessage("处理中...");
        view.showLoading();
        mModel.updatePassword(url, map, tag, new HttpRequestListener() {
            @Override
            public void onSuccessed(Response response) {
                view.hideLoading();
                try {
                    // Object.class suffices because nothing from the row is used.
                    HttpRespPo repsPo = JsonUtils.fromJsonNotList(response.body().string(), Object.class);
                    if (repsPo.getCode() == 1) {
                        if (myHandler != null) {
                            Message msg = new Message();
                            msg.what = HANDLER_MESSAGE_UPDATE_PASSWORD_SUCCESSED;
                            myHandler.sendMessage(msg);
                        }
                        return;
                    } else {
                        if (!StringUtils.isEmpty(repsPo.getMsg())) {
                            view.showError(repsPo.getMsg());
                        } else {
                            view.showError("修改失败...");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showError("修改失败...");
                }
            }

            @Override
            public void onErrored(String errorMessage) {
                view.hideLoading();
                view.showError(errorMessage);
            }
        });
    }

    /**
     * Runs without a loading indicator, and success produces no message at all; only a non-1 code
     * or a network error reaches the view.
     */
    @Override
    public void getVerificationCode(String url, Map<String, String> map, Object tag) {
        BaseView view = getView();
        if (view == null) {
            return;
        }
        mModel.getVerificationCode(url, map, tag, new HttpRequestListener() {
            @Override
            public void onSuccessed(Response response) {
                try {
                    HttpRespPo repsPo = JsonUtils.fromJsonNotList(response.body().string(), Object.class);
                    if (repsPo.getCode() == 1) {
                        return;
                    }
                    // Shown even when the server message is empty, since this method has no
                    // fallback text.
                    view.showError(repsPo.getMsg());
                } catch (Exception e) {
                    // Parse failures are only logged, so the user sees nothing in that case.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrored(String errorMessage) {
                view.showError(errorMessage);
            }
        });
    }

    /**
     * Like updateUserInfo, posting the parsed UserInfoPo row on success, but with 绑定失败 as the
     * fallback text and no failure message to the handler.
     */
    @Override
    public void updatePhone(String url, Map<String, String> map, Object tag) {
        BaseView view = getView();
        if (view == null) {
            return;
        }
        view.setLoadingMessage("处理中...");
        view.showLoading();
        mModel.updatePhone(url, map, tag, new HttpRequestListener() {
            @Override
            public void onSuccessed(Response response) {
                view.hideLoading();
                try {
                    HttpRespPo repsPo = JsonUtils.fromJsonNotList(response.body().string(), UserInfoPo.class);
                    if (repsPo.getCode() == 1) {
                        if (myHandler != null) {
                            Message msg = new Message();
                            msg.what = HANDLER_MESSAGE_UPDATE_PHONE_SUCCESSED;
                            msg.obj = repsPo.getRow();
                            myHandler.sendMessage(msg);
                        }
                        return;
                    } else {
                        if (!StringUtils.isEmpty(repsPo.getMsg())) {
                            view.showError(repsPo.getMsg());
                        } else {
                            view.showError("绑定失败...");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showError("绑定失败...");
                }
            }

            @Override
            public void onErrored(String errorMessage) {
                view.hideLoading();
                view.showError(errorMessage);
            }
        });
    }

    /**
     * Uploads the avatar without the loading dialog. The handler instead receives progress
     * percentages, a finish notice, and either the success code with the row parsed as a String or
     * the failure code.
     */
    @Override
    public void updateUserCover(String url, String key, String filePath, Map<String, String> map, Object tag) {
        BaseView view = getView();
        if (view == null) {
            return;
        }
        mModel.updateUserCover(url, key, filePath, map, tag, new FileHttpRequestListener() {
            @Override
            public void onProgressChange(long totalSize, long totalLength) {
                // Whole percentage of totalLength over totalSize: totalLength 512 and totalSize
                // 2048 give 0.25 × 100 = 25. The float cast avoids long division, which would
                // yield 0 for every value below the total.
                int temp = (int) (((float) totalLength / totalSize) * 100);
                if (myHandler != null) {
                    Message msg = new Message();
                    msg.what = HANDLER_MESSAGE_UPDATE_USER_COVER_PROGRESS;
                    msg.obj = temp;
                    myHandler.sendMessage(msg);
                }

            }

            @Override
            public void onFinish() {
                // Carries no obj; it is sent whenever the upload listener reports finish,
                // separately from the success and failure codes.
                if (myHandler != null) {
                    Message msg = new Message();
                    msg.what = HANDLER_MESSAGE_UPDATE_USER_COVER_FINISH;
                    myHandler.sendMessage(msg);
                }
            }

            @Override
            public void onSuccessed(Response response) {
                try {
                    // String.class sets the type of the row that the success message carries in
                    // obj.
                    HttpRespPo respPo = JsonUtils.fromJsonNotList(response.body().string(), String.class);
                    if (respPo.getCode() == 1) {
                        if (myHandler != null) {
                            Message msg = new Message();
                            msg.what = HANDLER_MESSAGE_UPDATE_USER_COVER_SUCCESSED;
                            msg.obj = respPo.getRow();
                            myHandler.sendMessage(msg);
                        }
                    } else {
                        // In this method the failure code is posted before the error text is
                        // shown, and the fallback text is 上传失败.
                        if (myHandler != null) {
                            Message msg = new Message();
                            msg.what = HANDLER_MESSAGE_UPDATE_USER_COVER_FAILLED;
                            myHandler.sendMessage(msg);
                        }
                        if (!StringUtils.isEmpty(respPo.getMsg())) {
                            view.showError(respPo.getMsg());
                        } else {
                            view.showError("上传失败,请重试....");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (myHandler != null) {
                        Message msg = new Message();
                        msg.what = HANDLER_MESSAGE_UPDATE_USER_COVER_FAILLED;
                        myHandler.sendMessage(msg);
                    }
                    view.showError("上传失败,请重试...");
                }
            }

            @Override
            public void onErrored(String errorMessage) {
                // A transport error shows the listener's text and posts the same failure code as
                // the parse-failure path.
                view.showError(errorMessage);
                if (myHandler != null) {
                    Message msg = new Message();
                    msg.what = HANDLER_MESSAGE_UPDATE_USER_COVER_FAILLED;
                    myHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Loads the user's coupons under a 加载中 message. On code 1 the rows list becomes msg.obj; every
     * failure path shows an error and posts the list failure code.
     */
    @Override
    public void getMyCouponList(String url, Map<String, String> map, Object tag) {
        BaseView view = getView();
        if (view == null) {
            return;
        }
        view.setLoadingMessage("加载中...");
        view.showLoading();
        mModel.getMyCouponList(url, map, tag, new HttpRequestListener() {
            @Override
            public void onSuccessed(Response response) {
                view.hideLoading();
                try {
                    // fromJsonHaveList is used because this response holds rows rather than a
                    // single row, so getRows() is read instead of getRow().
                    HttpRespListPo listPo = JsonUtils.fromJsonHaveList(response.body().string(), MyCouponPo.class);
                    if (listPo.getCode() == 1) {
                        if (myHandler != null) {
                            Message msg = new Message();
                            msg.what = HANDLER_GET_MY_COUPON_LIST_SUCCESSED;
                            msg.obj = listPo.getRows();
                            myHandler.sendMessage(msg);
                        }
                    } else {
                        if (!StringUtils.isEmpty(listPo.getMsg())) {
                            view.showError(listPo.getMsg());
                        } else {
                            view.showError("加载失败...");
                        }
                        if (myHandler != null) {
                            Message msg = new Message();
                            msg.what = HANDLER_GET_MY_COUPON_LIST_FAILLED;
                            myHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showError("加载失败...");
                    if (myHandler != null) {
                        Message msg = new Message();
                        msg.what = HANDLER_GET_MY_COUPON_LIST_FAILLED;
                        myHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onErrored(String errorMessage) {
                view.hideLoading();
                view.showError(errorMessage);
                if (myHandler != null) {
                    Message msg = new Message();
                    msg.what = HANDLER_GET_MY_COUPON_LIST_FAILLED;
                    myHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Checks for an app update under a 检测中 loading message. The AppCheckUpdatePo row is posted on
     * success, and failures reach only the view.
     */
    @Override
    public void appUpdate(String url, Map<String, String> map, Object tag) {
        BaseView view = getView();
        if (view == null) {
            return;
        }
        view.setLoadingMessage("检测中...");
        view.showLoading();
        mModel.appUpdate(url, map, tag, new HttpRequestListener() {
            @Override
            public void onSuccessed(Response response) {
                view.hideLoading();
                try {
                    // AppCheckUpdatePo.class sets the type of the row that the success message
                    // carries.
                    HttpRespPo repsPo = JsonUtils.fromJsonNotList(response.body().string(), AppCheckUpdatePo.class);
                    if (repsPo.getCode() == 1) {
                        if (myHandler != null) {
                            Message msg = new Message();
                            msg.what = HANLDER_MESSAGE_APP_UPDATA_SUCCESSED;
                            msg.obj = repsPo.getRow();
                            myHandler.sendMessage(msg);
                        }
                        return;
                    } else {
                        if (!StringUtils.isEmpty(repsPo.getMsg())) {
                            view.showError(repsPo.getMsg());
                        } else {
                            view.showError("检测失败，请重试...");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showError("检测失败，请重试...");
                }
            }

            @Override
            public void onErrored(String errorMessage) {
                view.hideLoading();
                view.showError(errorMessage);
            }
        });
    }

    /**
     * Submits feedback under a 保存中 loading message. Success posts a code with no obj, and failures
     * reach only the view, with 保存失败 as the fallback text.
     */
    @Override
    public void saveFeedback(String url, Map<String, String> map, Object tag) {
        BaseView view = getView();
        if (view == null) {
            return;
        }
        view.setLoadingMessage("保存中...");
        view.showLoading();
        mModel.saveFeedback(url, map, tag, new HttpRequestListener() {
            @Override
            public void onSuccessed(Response response) {
                view.hideLoading();
                try {
                    HttpRespPo repsPo = JsonUtils.fromJsonNotList(response.body().string(), Object.class);
                    if (repsPo.getCode() == 1) {
                        if (myHandler != null) {
                            Message msg = new Message();
                            msg.what = HANDLER_MESSAGE_SAVE_FEEDBACK_SUCCESSED;
                            myHandler.sendMessage(msg);
                        }
                        return;
                    } else {
                        if (!StringUtils.isEmpty(repsPo.getMsg())) {
                            view.showError(repsPo.getMsg());
                        } else {
                            view.showError("保存失败，请重试...");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showError("保存失败，请重试...");
                }
            }

            @Override
            public void onErrored(String errorMessage) {
                view.hideLoading();
                view.showError(errorMessage);
            }
        });
    }
}

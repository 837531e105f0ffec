/*
 * Drives the six login-module requests. Each public method checks that a view is attached, may
 * show a loading message, asks the model to send the request and supplies a listener that parses
 * the reply into an HttpRespPo through JsonUtils, where code 1 counts as success. Success goes out
 * as an android Message through the inherited myHandler, with one of the constants below as what
 * and, where there is one, the parsed row in obj. Most failures go to the view's showError,
 * preferring the server's msg over a fixed fallback text.
 */
package com.sc.arguide.modular.login.impl;

import android.os.Message;

import com.sc.arguide.base.bean.HttpRespPo;
import com.sc.arguide.base.listener.HttpRequestListener;
import com.sc.arguide.base.utils.JsonUtils;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.view.BaseView;
import com.sc.arguide.bean.UserInfoPo;
import com.sc.arguide.modular.login.LoginContract;

import java.util.Map;

import okhttp3.Response;

public class LoginPresenterImpl extends LoginContract.LoginPresenter{

    /**
     * Message codes 1000 to 1005 are distinct so one handler can tell every outcome apart;
     * ForgetPassword1Activity's sendDataMessage switches on them.
     */
    public static final int HANDLER_MESSAGE_LOGIN_SUCCESSED = 1000;
    public static final int HANDLER_MESSAGE_REGISTER_SUCCESSED = 1001;
    public static final int HANDLER_MESSAGE_GET_USERINFO_BY_ID_SUCCESSED = 1002;
    public static final int HANDLER_MESSAGE_GET_USERINFO_BY_ID_FAILLED = 1003;
    public static final int HANDLER_MESSAGE_CHECK_VERIFICATION_CODE_SUCCESSED = 1004;
    public static final int HANDLER_MESSAGE_FORGET_PASSWORD_SUCCESSED = 1005;

    @Override
    public void login(String url, Map<String, String> map, Object tag) {
        // The view is read once and captured by the listener, so callbacks use the view present
        // when the request started; with no view attached the request is never sent.
        BaseView mView = getView();
        if(mView == null){
            return;
        }
        // Loading is shown before the call and hidden as the first step of both callbacks, so
        // every reply path, parsed or not, clears it.
        mView.setLoadingMessage("登录中...");
        mView.showLoading();
        mModel.login(url, map, tag, new HttpRequestListener() {
            @Override
            public void onSuccessed(Response response) {
                mView.hideLoading();
                try {
                    // OkHttp's body().string() reads the whole body and can be consumed only once;
                    // any read or parse failure, a null body included, lands in the catch below.
                    HttpRespPo po = JsonUtils.fromJsonNotList(response.body().string(),UserInfoPo.class);
                    // Only code 1 is success; any other code, e.g. 0, shows the server's msg, or
                    // the fixed login-failed text when msg is empty.
                    if(po.getCode() == 1){
                        // Without a handler a successful login produces no visible result, since
                        // loading is already hidden and no message is sent.
                        if(myHandler != null){
                            Message message = new Message();
                            message.what = HANDLER_MESSAGE_LOGIN_SUCCESSED;
                            message.obj = po.getRow();
                            myHandler.sendMessage(message);
                        }
                    }else{
                        if(!StringUtils.isEmpty(po.getMsg())){
                            mView.showError(po.getMsg());
                        }else {
                            mView.showError("登录失败...");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    mView.showError("登录失败...");
                }
            }

            @Override
            public void onErrored(String errorMessage) {
                mView.hideLoading();
                // Transport failures show the listener's own message as given, with no fallback
                // text.
                mView.showError(errorMessage);
            }
        });
    }

    @Override
    public void register(String url, Map<String, String> map, Object tag) {
        BaseView mView = getView();
        if(mView == null){
            return;
        }
        mView.setLoadingMessage("注册中...");
        mView.showLoading();
        // Register mirrors login step for step, differing only in its texts and success code 1001.
        mModel.register(url, map, tag, new HttpRequestListener() {
            @Override
            public void onSuccessed(Response response) {
                mView.hideLoading();
                try {
                    HttpRespPo po = JsonUtils.fromJsonNotList(response.body().string(),UserInfoPo.class);
                    if(po.getCode() == 1){
                        if(myHandler != null){
                            Message message = new Message();
                            message.what = HANDLER_MESSAGE_REGISTER_SUCCESSED;
                            message.obj = po.getRow();
                            myHandler.sendMessage(message);
                        }
                    }else{
                        if(!StringUtils.isEmpty(po.getMsg())){
                            mView.showError(po.getMsg());
                        }else {
                            mView.showError("注册失败...");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    mView.showError("注册失败...");
                }
            }

            @Override
            public void onErrored(String errorMessage) {
                mView.hideLoading();
                mView.showError(errorMessage);
            }
        });
    }

    @Override
    public void getVerificationCode(String url, Map<String, String> map, Object tag) {
        BaseView mView = getView();
        if(mView == null){
            return;
        }
        // No loading is shown and no success message is sent; the view hears only about failures.
        mModel.getVerificationCode(url, map, tag, new HttpRequestListener() {
            @Override
            public void onSuccessed(Response response) {
                try {
                    // The row type is Object because only code and msg are read.
                    HttpRespPo po = JsonUtils.fromJsonNotList(response.body().string(),Object.class);
                    if(po.getCode() != 1){
                        // Unlike the other methods there is no fallback text, so msg is passed to
                        // showError as it is, empty or not.
                        mView.showError(po.getMsg());
                    }
                }catch (Exception e){
                    // A parse failure is only printed; the user gets no error text.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrored(String errorMessage) {
                mView.showError(errorMessage);
            }
        });
    }

    @Override
    public void getUserInfoById(String url, Map<String, String> map, Object tag) {
        BaseView mView = getView();
        if(mView == null){
            return;
        }
        // Runs without any view feedback: success, a non-1 code, a parse failure and a transport
        // error are all reported only as message 1002 or 1003, and only when myHandler exists.
        mModel.getUserInfoById(url, map, tag, new HttpRequestListener() {
            @Override
            public void onSuccessed(Response response) {
                try {
                    HttpRespPo po = JsonUtils.fromJsonNotList(response.body().string(),UserInfoPo.class);
                    if(po.getCode() == 1){
                        if(myHandler != null){
                            Message message = new Message();
                            message.what = HANDLER_MESSAGE_GET_USERINFO_BY_ID_SUCCESSED;
                            message.obj = po.getRow();
                            myHandler.sendMessage(message);
                        }
                    }else{
                        if(myHandler != null){
                            Message message = new Message();
                            // The failure message carries no obj.
                            message.what = HANDLER_MESSAGE_GET_USERINFO_BY_ID_FAILLED;
                            myHandler.sendMessage(message);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(myHandler != null){
                        Message message = new Message();
                        message.what = HANDLER_MESSAGE_GET_USERINFO_BY_ID_FAILLED;
                        myHandler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onErrored(String errorMessage) {
                if(myHandler != null){
                    Message message = new Message();
                    message.what = HANDLER_MESSAGE_GET_USERINFO_BY_ID_FAILLED;
                    myHandler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void checkVerificationCode(String url, Map<String, String> map, Object tag) {
        BaseView mView = getView();
        if(mView == null){
            return;
        }
        mView.setLoadingMessage("处理中...");
        mView.showLoading();
        mModel.checkVerificationCode(url, map, tag, new HttpRequestListener() {
            @Override
            public void onSuccessed(Response response) {
                mView.hideLoading();
                try {
                    HttpRespPo po = JsonUtils.fromJsonNotList(response.body().string(),UserInfoPo.class);
                    if(po.getCode() == 1){
                        if(myHandler != null){
                            Message message = new Message();
                            message.what = HANDLER_MESSAGE_CHECK_VERIFICATION_CODE_SUCCESSED;
                            // The row is parsed as UserInfoPo, and ForgetPassword1Activity casts
                            // obj back to that type before forwarding it.
                            message.obj = po.getRow();
                            myHandler.sendMessage(message);
                        }
                    }else{
                        if(!StringUtils.isEmpty(po.getMsg())){
                            mView.showError(po.getMsg());
                        }else {
                            mView.showError("校验失败...");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    mView.showError("校验失败...");
                }
            }

            @Override
            public void onErrored(String errorMessage) {
                mView.hideLoading();
                mView.showError(errorMessage);
            }
        });
    }

    @Override
    public void forgetPassword(String url, Map<String, String> map, Object tag) {
        BaseView mView = getView();
        if(mView == null){
            return;
        }
        mView.setLoadingMessage("提交中...");
        mView.showLoading();
        mModel.forgetPassword(url, map, tag, new HttpRequestListener() {
            @Override
            public void onSuccessed(Response response) {
                mView.hideLoading();
                try {
                    // Parsed against Object because the success message carries no row; receivers
                    // get only the what code 1005.
                    HttpRespPo po = JsonUtils.fromJsonNotList(response.body().string(),Object.class);
                    if(po.getCode() == 1){
                        if(myHandler != null){
                            Message message = new Message();
                            message.what = HANDLER_MESSAGE_FORGET_PASSWORD_SUCCESSED;
                            myHandler.sendMessage(message);
                        }
                    }else{
                        if(!StringUtils.isEmpty(po.getMsg())){
                            mView.showError(po.getMsg());
                        }else {
                            mView.showError("提交失败...");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    mView.showError("提交失败...");
                }
            }

            @Override
            public void onErrored(String errorMessage) {
                // hideLoading comes first here too, so a transport error never leaves the loading
                // view showing.
                mView.hideLoading();
                mView.showError(errorMessage);
            }
        });
    }
}

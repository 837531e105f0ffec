/*
 * Presenter for the app-update check: it asks the model to fetch update data, parses a successful
 * response into an update object and posts it to the handler as a message. Failures and
 * non-success codes produce no message.
 */
package com.sc.arguide.modular.main.impl;

import android.os.Message;

import com.sc.arguide.base.bean.HttpRespPo;
import com.sc.arguide.base.listener.HttpRequestListener;
import com.sc.arguide.base.utils.JsonUtils;
import com.sc.arguide.base.view.BaseView;
import com.sc.arguide.bean.AppCheckUpdatePo;
import com.sc.arguide.modular.main.MainContract;

import java.util.Map;

import okhttp3.Response;

/**
 * MainPresenter层实现类
 *
 */
public class MainPresenterImpl extends MainContract.MainPresenter {

    /**
     * Message id the view must match to read the AppCheckUpdatePo in msg.obj.
     */
    public static final int HANLDER_MESSAGE_APP_UPDATA_SUCCESSED = 1000;

    @Override
    public void appUpdate(String url, Map<String, String> params, Object tag) {
        BaseView baseView = getView();
        // With no attached view, no request is sent at all.
        if (baseView == null) {
            return;
        }
        mModel.appUpdate(url, params, tag, new HttpRequestListener() {
            @Override
            public void onSuccessed(Response response) {
                try {
                    String responseBody = response.body().string();
                    HttpRespPo<AppCheckUpdatePo> httpRespPo =
                            JsonUtils.fromJsonNotList(responseBody, AppCheckUpdatePo.class);
                    // Only code 1 is treated as success; any other code is silently dropped.
                    if (httpRespPo.getCode() == 1) {
                        if (myHandler != null) {
                            Message message = new Message();
                            message.what = HANLDER_MESSAGE_APP_UPDATA_SUCCESSED;
                            message.obj = httpRespPo.getRow();
                            myHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrored(String erroMessage) {

            }
        });
    }
}

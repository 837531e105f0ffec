/*
 * Implements LoginModel as a stateless pass-through to HttpRequestUtils. Login, register, code
 * check and password reset go out as form-data POSTs, while fetching a verification code and
 * fetching user info use getData. In every case the map, tag and listener are handed on untouched,
 * so parsing the reply and reporting errors belong entirely to the listener the presenter
 * supplies.
 */
package com.sc.arguide.modular.login.impl;

import com.sc.arguide.base.http.HttpRequestUtils;
import com.sc.arguide.base.listener.HttpRequestListener;
import com.sc.arguide.modular.login.LoginContract;

import java.util.Map;

public class LoginModelImpl implements LoginContract.LoginModel{

    @Override
    public void login(String url, Map<String, String> map, Object tag, HttpRequestListener listener) {
        HttpRequestUtils.postFormData(url,map,tag,listener);
    }

    @Override
    public void register(String url, Map<String, String> map, Object tag, HttpRequestListener listener) {
        HttpRequestUtils.postFormData(url,map,tag,listener);
    }

    @Override
    public void getVerificationCode(String url, Map<String, String> map, Object tag, HttpRequestListener listener) {
        HttpRequestUtils.getData(url,map,tag,listener);
    }

    @Override
    public void getUserInfoById(String url, Map<String, String> map, Object tag, HttpRequestListener listener) {
        HttpRequestUtils.getData(url,map,tag,listener);
    }

    @Override
    public void checkVerificationCode(String url, Map<String, String> map, Object tag, HttpRequestListener listener) {
        HttpRequestUtils.postFormData(url,map,tag,listener);
    }

    @Override
    public void forgetPassword(String url, Map<String, String> map, Object tag, HttpRequestListener listener) {
        HttpRequestUtils.postFormData(url,map,tag,listener);
    }
}

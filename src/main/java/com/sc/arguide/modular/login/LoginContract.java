/*
 * Declares the login module's model and presenter pair. LoginModel sends six asynchronous
 * requests. Each request takes an address, a map of string parameters, a tag and a listener that
 * receives the outcome. LoginPresenter is bound through BasePresenter to a LoginModel and a
 * BaseView, and offers the same six calls without the listener. Each presenter implementation must
 * therefore build its own listener and turn the reply into view updates or handler messages.
 */
package com.sc.arguide.modular.login;

import com.sc.arguide.base.listener.HttpRequestListener;
import com.sc.arguide.base.model.BaseModel;
import com.sc.arguide.base.presenter.BasePresenter;
import com.sc.arguide.base.view.BaseView;

import java.util.Map;

public interface LoginContract {

    interface LoginModel extends BaseModel {

        void login(String url, Map<String,String> map, Object tag, HttpRequestListener listener);
        void register(String url, Map<String,String> map, Object tag, HttpRequestListener listener);
        void getVerificationCode(String url, Map<String,String> map, Object tag, HttpRequestListener listener);
        void getUserInfoById(String url, Map<String,String> map, Object tag, HttpRequestListener listener);
        void checkVerificationCode(String url, Map<String,String> map, Object tag, HttpRequestListener listener);
        void forgetPassword(String url, Map<String,String> map, Object tag, HttpRequestListener listener);
    }

    /**
     * Subclasses reach the model through the inherited mModel and report back through getView and
     * myHandler, as LoginPresenterImpl does.
     */
    abstract class LoginPresenter extends BasePresenter<LoginModel, BaseView>{

        public abstract void login(String url, Map<String,String> map, Object tag);
        public abstract void register(String url, Map<String,String> map, Object tag);
        public abstract void getVerificationCode(String url, Map<String,String> map, Object tag);
        public abstract void getUserInfoById(String url, Map<String,String> map, Object tag);
        public abstract void checkVerificationCode(String url, Map<String,String> map, Object tag);
        public abstract void forgetPassword(String url, Map<String,String> map, Object tag);
    }
}

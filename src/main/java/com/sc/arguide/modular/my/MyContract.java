/*
 * Declares the contract for the user-profile screen. A model sends each request (profile edit,
 * password, verification code, phone rebinding, avatar upload, coupon list, update check,
 * feedback) and reports back through a listener. A presenter has matching methods that take no
 * listener, so it must build the callbacks itself and hand them to the model.
 */
package com.sc.arguide.modular.my;

import com.sc.arguide.base.listener.FileHttpRequestListener;
import com.sc.arguide.base.listener.HttpRequestListener;
import com.sc.arguide.base.model.BaseModel;
import com.sc.arguide.base.presenter.BasePresenter;
import com.sc.arguide.base.view.BaseView;

import java.util.Map;

public interface MyContract {
    /**
     * Each call takes the endpoint url, the request parameters and a tag, and gives its outcome
     * only through the given listener, never as a return value.
     */
    interface MyModel extends BaseModel {
        //修改用户信息
        void updateUserInfo(String url, Map<String, String> map, Object tag, HttpRequestListener httpRequestListener);

        //修改密码
        void updatePassword(String url, Map<String, String> map, Object tag, HttpRequestListener httpRequestListener);

        //获取验证码
        void getVerificationCode(String url, Map<String, String> map, Object tag, HttpRequestListener httpRequestListener);

        //更换绑定手机
        void updatePhone(String url, Map<String, String> map, Object tag, HttpRequestListener httpRequestListener);

        //修改用户头像
        void updateUserCover(String url, String key, String filePath, Map<String, String> map, Object tag, FileHttpRequestListener httpRequestListener);

        //获取我的优惠券
        void getMyCouponList(String url, Map<String, String> map, Object tag, HttpRequestListener httpRequestListener);

        //检测更新
        void appUpdate(String url, Map<String, String> map, Object tag, HttpRequestListener httpRequestListener);

        //保存意见
        void saveFeedback(String url, Map<String, String> map, Object tag, HttpRequestListener httpRequestListener);
    }

    /**
     * Binds the presenter to MyModel and the generic BaseView, so subclasses report results to the
     * view and keep the listener-based callbacks internal.
     */
    abstract class MyPresenter extends BasePresenter<MyModel, BaseView> {
        public abstract void updateUserInfo(String url, Map<String, String> map, Object tag);

        public abstract void updatePassword(String url, Map<String, String> map, Object tag);

        public abstract void getVerificationCode(String url, Map<String, String> map, Object tag);

        public abstract void updatePhone(String url, Map<String, String> map, Object tag);

        /**
         * Besides url, parameters and tag, the upload needs the form field name (key) and the
         * local path of the file to send.
         */
        public abstract void updateUserCover(String url, String key, String filePath, Map<String, String> map, Object tag);

        public abstract void getMyCouponList(String url, Map<String, String> map, Object tag);

        public abstract void appUpdate(String url, Map<String, String> map, Object tag);

        public abstract void saveFeedback(String url, Map<String, String> map, Object tag);
    }
}

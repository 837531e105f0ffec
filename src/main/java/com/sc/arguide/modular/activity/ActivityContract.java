/*
 * Defines the model and presenter pair for the activity screen. Each of the four presenter calls
 * takes a URL, a parameter map and a tag, and is served by the model method of the same name,
 * which also takes the listener that receives the HTTP result. The presenter is typed over this
 * model and a plain BaseView.
 */
package com.sc.arguide.modular.activity;

import com.sc.arguide.base.listener.HttpRequestListener;
import com.sc.arguide.base.model.BaseModel;
import com.sc.arguide.base.presenter.BasePresenter;
import com.sc.arguide.base.view.BaseView;

import java.util.Map;

public interface ActivityContract {

    /**
     * Model 接口
     */
    interface ActivityModel extends BaseModel {

        /**
         * All four model methods share one signature, which lets the implementation route them
         * through a single request helper.
         */
        void getActivityList(String url, Map<String, String> params, Object tag, HttpRequestListener listener);

        void getCouponList(String url, Map<String, String> params, Object tag, HttpRequestListener listener);

        void receiveCoupon(String url, Map<String, String> params, Object tag, HttpRequestListener listener);

        void activityClickAdd(String url, Map<String, String> params, Object tag, HttpRequestListener listener);
    }

    /**
     * Presenter 抽象类
     */
    abstract class ActivityPresenter extends BasePresenter<ActivityContract.ActivityModel, BaseView> {

        public abstract void getActivityList(String url, Map<String, String> params, Object tag);

        public abstract void getCouponList(String url, Map<String, String> params, Object tag);

        public abstract void receiveCoupon(String url, Map<String, String> params, Object tag);

        public abstract void activityClickAdd(String url, Map<String, String> params, Object tag);
    }

}

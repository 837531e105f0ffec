/*
 * Declares the contract for the guide screens as fourteen network requests, each taking an
 * endpoint URL, a map of string parameters and a tag object. GuideModel carries out these requests
 * and reports each outcome through an HttpRequestListener. GuidePresenter lists the same fourteen
 * operations but leaves out the listener argument, so its callers supply only what to send and the
 * tag. BasePresenter's type arguments tie the presenter to a GuideModel and a plain BaseView.
 */
package com.sc.arguide.modular.guide;

import com.sc.arguide.base.listener.HttpRequestListener;
import com.sc.arguide.base.model.BaseModel;
import com.sc.arguide.base.presenter.BasePresenter;
import com.sc.arguide.base.view.BaseView;

import java.util.Map;

public interface GuideContract {

    /**
     * All methods share one shape: URL, key-value parameters, a tag and the listener that receives
     * the outcome. None returns a value, so results reach the caller only through that listener.
     */
    interface GuideModel extends BaseModel {

        void getMarketList(String url, Map<String, String> params, Object tag, HttpRequestListener callback);

        void getHotDestinationList(String url, Map<String, String> params, Object tag, HttpRequestListener callback);

        void getMarketDetail(String url, Map<String, String> params, Object tag, HttpRequestListener callback);

        void guideSearch(String url, Map<String, String> params, Object tag, HttpRequestListener callback);

        void getAllMerchantListByMarketId(String url, Map<String, String> params, Object tag, HttpRequestListener callback);

        void getActivityList(String url, Map<String, String> params, Object tag, HttpRequestListener callback);

        void getBanner(String url, Map<String, String> params, Object tag, HttpRequestListener callback);

        void saveCoordinatesLog(String url, Map<String, String> params, Object tag, HttpRequestListener callback);

        void getMerchantTypeList(String url, Map<String, String> params, Object tag, HttpRequestListener callback);

        void getMerchantList(String url, Map<String, String> params, Object tag, HttpRequestListener callback);

        void getMerchantInfoById(String url, Map<String, String> params, Object tag, HttpRequestListener callback);

        void saveGuideEndFeedback(String url, Map<String, String> params, Object tag, HttpRequestListener callback);

        void seeMerchant(String url, Map<String, String> params, Object tag, HttpRequestListener callback);

        void getCarLocationByCarNum(String url, Map<String, String> params, Object tag, HttpRequestListener callback);

    }

    /**
     * Mirrors GuideModel name for name but drops the HttpRequestListener from each signature. The
     * tag is still accepted, so a subclass can forward it to the model method of the same name.
     */
    abstract class GuidePresenter extends BasePresenter<GuideModel, BaseView> {

        public abstract void getMarketList(String url, Map<String, String> params, Object tag);

        public abstract void getHotDestinationList(String url, Map<String, String> params, Object tag);

        public abstract void getMarketDetail(String url, Map<String, String> params, Object tag);

        public abstract void guideSearch(String url, Map<String, String> params, Object tag);

        public abstract void getAllMerchantListByMarketId(String url, Map<String, String> params, Object tag);

        public abstract void getActivityList(String url, Map<String, String> params, Object tag);

        public abstract void getBanner(String url, Map<String, String> params, Object tag);

        public abstract void saveCoordinatesLog(String url, Map<String, String> params, Object tag);

        /**
         * The only request with an extra flag, isShowLoading. The model's getMerchantTypeList has
         * no such parameter.
         */
        public abstract void getMerchantTypeList(String url, Map<String, String> params, boolean isShowLoading, Object tag);

        public abstract void getMerchantList(String url, Map<String, String> params, Object tag);

        public abstract void getMerchantInfoById(String url, Map<String, String> params, Object tag);

        public abstract void saveGuideEndFeedback(String url, Map<String, String> params, Object tag);

        public abstract void seeMerchant(String url, Map<String, String> params, Object tag);

        public abstract void getCarLocationByCarNum(String url, Map<String, String> params, Object tag);

    }

}

package com.sc.arguide.modular.main;

import com.sc.arguide.base.listener.HttpRequestListener;
import com.sc.arguide.base.model.BaseModel;
import com.sc.arguide.base.presenter.BasePresenter;
import com.sc.arguide.base.view.BaseView;

import java.util.Map;

/**
 * Main契约类
 *
 */
public interface MainContract {
    /**
     * MainModel层
     *
     */
    interface MainModel extends BaseModel {
        /**
         * 检查APP更新
         * @param url
         * @param params
         * @param tag
         * @param listener
         */
        void appUpdate(String url, Map<String, String> params, Object tag, HttpRequestListener listener);
    }

    /**
     * MainPresenter层
     *
     */
    abstract class MainPresenter extends BasePresenter<MainModel, BaseView> {
        /**
         * 检查APP更新
         * @param url
         * @param params
         * @param tag
         */
        public abstract void appUpdate(String url, Map<String, String> params, Object tag);
    }
}

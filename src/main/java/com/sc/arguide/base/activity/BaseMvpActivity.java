/*
 * Activity base that builds its presenter and model by reflection from the subclass's generic
 * arguments (indexes 0 and 1), after BaseActivity's setup. It attaches both to the presenter
 * together with the UI handler, then calls loadData(). On destroy it cancels HTTP requests before
 * detaching the presenter.
 */
package com.sc.arguide.base.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.sc.arguide.base.model.BaseModel;
import com.sc.arguide.base.presenter.BasePresenter;
import com.sc.arguide.base.utils.ReflectUtil;

public abstract class BaseMvpActivity<T extends BasePresenter, M extends BaseModel>  extends BaseActivity {

    protected T mPresenter;
    protected M mModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super runs first, so the layout and views exist before the presenter is attached and
        // loadData starts.
        super.onCreate(savedInstanceState);
        //presenter 的初始化
        mPresenter = ReflectUtil.getT(this, 0);
        //model 的初始化
        mModel = ReflectUtil.getT(this, 1);
        //presenter 与View建立关联
        mPresenter.onAttach(mModel, this, myHandler);
        //加载数据
        loadData();
    }

    @Override
    protected void onDestroy() {
        // cancelHttpRequest runs before onDetach, so cancelled requests can still find their
        // presenter while they are being cancelled.
        super.onDestroy();
        //取消请求访问网络
        cancelHttpRequest();
        //将presenter与view解除绑定,释放资源。
        mPresenter.onDetach();

    }

    /**
     * 加载数据，需要子类覆写的
     */
    protected abstract void loadData();

    /**
     * 取消网络请求，需要子类覆写的
     */
    protected abstract void cancelHttpRequest();
}

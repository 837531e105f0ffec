/*
 * Fragment base that creates its presenter and model the same way as BaseMvpActivity, but in
 * onAttach, before any view exists. It also builds a loading dialog there that the user cannot
 * dismiss, using the attached context. It implements BaseView: the loading calls drive that
 * dialog, and showError posts a what 999 message that BaseFragment's UIHandler shows as a toast.
 */
package com.sc.arguide.base.activity;

import android.content.Context;
import android.os.Message;

import com.sc.arguide.base.dialog.LoadingDialog;
import com.sc.arguide.base.model.BaseModel;
import com.sc.arguide.base.presenter.BasePresenter;
import com.sc.arguide.base.utils.ReflectUtil;
import com.sc.arguide.base.view.BaseView;

public abstract class BaseMvpFragment<T extends BasePresenter, M extends BaseModel> extends BaseFragment implements BaseView {

    protected T mPresenter;
    protected M mModel;

    //加载框相关
    protected LoadingDialog loadingDialog;
    protected LoadingDialog.Builder builder;
    /**
     * Same value as BaseFragment's private SHOW_TOAST, which is what makes the inherited UIHandler
     * toast these error messages.
     */
    private final int SHOW_ERROR_TOAST = 999;

    @Override
    public void onAttach(Context context) {
        // super.onAttach sets mContext, which createLoadingDialog needs, so it must run first.
        super.onAttach(context);
        //presenter 的初始化
        mPresenter = ReflectUtil.getT(this, 0);
        //model 的初始化
        mModel = ReflectUtil.getT(this, 1);
        //presenter 与View建立关联
        mPresenter.onAttach(mModel, this, myHandler);
        //初始化加载框
        createLoadingDialog();

    }

    /**
     * BaseView 接口方法
     */

    @Override
    public void showLoading() {
        // Unlike BaseActivity, there is no isShowing check here before show().
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void setLoadingMessage(String msg) {
        if (builder != null) {
            builder.setMessage(msg);
        }
    }

    @Override
    public void showError(String msg) {
        if (myHandler != null) {
            Message msgError = new Message();
            msgError.what = SHOW_ERROR_TOAST;
            msgError.obj = msg;
            myHandler.sendMessage(msgError);
        }
    }

    public void createLoadingDialog() {
        // Uses mContext from onAttach, so this only works after the fragment is attached.
        builder = new LoadingDialog.Builder(mContext)
                .setMessage("加载中...")
                .setCancelable(false)//是否可以取消等待框
                .setCancelOutside(false);//点击外部是否可以取消

        loadingDialog = builder.create();
    }


}

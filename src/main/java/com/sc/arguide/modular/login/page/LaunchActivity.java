/*
 * Launch screen that settles the stored login before opening MainActivity. loadData records the
 * data URI of a VIEW intent. getLocalUserInfo then reads the stored UserInfoPo rows on a
 * background thread and continues on the UI thread: with a stored user it asks the presenter to
 * fetch that user again by id, phone and password, and with none it posts a delayed message. Every
 * message handled in sendDataMessage opens MainActivity, passing the URI as a string when one was
 * captured, and finishes this screen; the cases differ only in what happens to the stored user.
 */
package com.sc.arguide.modular.login.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import bolts.Continuation;
import bolts.Task;

import com.jaeger.library.StatusBarUtil;
import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.db.DbManager;
import com.sc.arguide.bean.UserInfoPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.login.impl.LoginModelImpl;
import com.sc.arguide.modular.login.impl.LoginPresenterImpl;
import com.sc.arguide.modular.main.page.MainActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LaunchActivity extends BaseMvpActivity<LoginPresenterImpl, LoginModelImpl> {

    private final String TAG = LaunchActivity.class.getSimpleName();

    /**
     * Local code for the path with no stored user. It is posted to myHandler with a 3000 ms delay
     * and handled in sendDataMessage next to the presenter's codes.
     */
    private final int HANDLER_MESSAGE_INTENT_MAINACTIVITY = 1;

    /**
     * Set only when the launch intent is ACTION_VIEW with a non-null data URI; it guards every use
     * of fromUrlURI, which otherwise stays null.
     */
    private boolean isFromURL = false;

    private Uri fromUrlURI;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_launch;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected void loadData() {
        Intent mIntent = getIntent();
        String mAction = mIntent.getAction();

        if (Intent.ACTION_VIEW.equals(mAction)) {
            fromUrlURI = mIntent.getData();
            if (null != fromUrlURI) {
                isFromURL = true;
            }
        }

        getLocalUserInfo();
    }

    @Override
    protected void sendDataMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_MESSAGE_INTENT_MAINACTIVITY:
                Intent intent = new Intent(mContext, MainActivity.class);
                if(isFromURL){
                    intent.putExtra(GlobalVarUtil.INTENT_KEY_URL_URI, fromUrlURI.toString());
                }
                mContext.startActivity(intent);
                finish();
                break;
            // The fetch failed, so the stored user is deleted and GlobalVarUtil.USER_INFO cleared
            // before MainActivity opens.
            case LoginPresenterImpl.HANDLER_MESSAGE_GET_USERINFO_BY_ID_FAILLED:
                DbManager.getInstance().deleteUserInfo();
                GlobalVarUtil.USER_INFO = null;
                Intent intentMain = new Intent(mContext, MainActivity.class);
                if(isFromURL){
                    intentMain.putExtra(GlobalVarUtil.INTENT_KEY_URL_URI, fromUrlURI.toString());
                }
                mContext.startActivity(intentMain);
                finish();
                break;
            case LoginPresenterImpl.HANDLER_MESSAGE_GET_USERINFO_BY_ID_SUCCESSED:
                UserInfoPo po = (UserInfoPo) msg.obj;
                // The stored row is always deleted first; a fresh copy is saved and made global
                // only when the result is non-null with an id above 0.
                DbManager.getInstance().deleteUserInfo();
                if (null != po && po.getId() > 0) {
                    GlobalVarUtil.USER_INFO = po;
                    DbManager.getInstance().insert(po);
                }
                Intent intent1 = new Intent(mContext, MainActivity.class);
                if(isFromURL){
                    intent1.putExtra(GlobalVarUtil.INTENT_KEY_URL_URI, fromUrlURI.toString());
                }
                mContext.startActivity(intent1);
                finish();
                break;
        }
    }

    @Override
    protected void cancelHttpRequest() {
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    /**
     * 1.判断本地是否有用户信息,如果存在则取出id再次调用接口进行验证,如果失败则退出登录,如果登录则转到首页
     * 2.如果本地没有用户信息存在,则延迟一个时间进入首页
     */
    private void getLocalUserInfo() {
        // The database read runs on a background thread; continueWith with Task.UI_THREAD_EXECUTOR
        // runs the next step on the main thread.
        Task.callInBackground(new Callable<List<UserInfoPo>>() {
            @Override
            public List<UserInfoPo> call() throws Exception {
                return DbManager.getInstance().queryObj(UserInfoPo.class, "");
            }
        }).continueWith(new Continuation<List<UserInfoPo>, Object>() {
            @Override
            public Object then(Task<List<UserInfoPo>> task) throws Exception {
                List<UserInfoPo> list = task.getResult();
                // Only the first row is used when several exist; a null or empty list falls
                // through to the launch that waits 3000 ms.
                if (null != list && list.size() >= 1) {
                    getUserInfoById(list.get(0));
                } else {
                    Message msg = new Message();
                    msg.what = HANDLER_MESSAGE_INTENT_MAINACTIVITY;
                    myHandler.sendMessageDelayed(msg, 3000);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 根据ID或取本地用户信息
     *
     * @param po
     */
    private void getUserInfoById(UserInfoPo po) {
        // The stored id, telephone and password are sent again to check the saved login; the
        // answer comes back through sendDataMessage as the SUCCESSED or FAILLED code.
        Map<String, String> param = new HashMap<>();
        param.put("id", String.valueOf(po.getId()));
        param.put("telephone", po.getTelephone());
        param.put("password", po.getPassword());
        mPresenter.getUserInfoById("https://www.app-server.example/merchantguide-v1.0/api/user/ex/findOne", param, TAG);
    }
}

/*
 * Shows the signed-in user's profile from GlobalVarUtil.USER_INFO and starts an edit for each
 * field. Nickname and phone open child screens for a result, gender uses a popup whose choices
 * come back into onClick, password opens a plain child screen, and the avatar uses a one-image
 * picker followed by an upload. Presenter messages arrive in sendDataMessage, which replaces or
 * patches USER_INFO and saves it in the background, or redraws from USER_INFO when an update
 * fails. bindUserData is the only place that maps USER_INFO onto the views.
 */
package com.sc.arguide.modular.my.page;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.ruffian.library.widget.RImageView;
import com.sc.arguide.R;
import com.sc.arguide.base.activity.BaseMvpActivity;
import com.sc.arguide.base.db.DbManager;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.UserInfoPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.my.impl.MyModelImpl;
import com.sc.arguide.modular.my.impl.MyPresenterImpl;
import com.sc.arguide.popupwindow.SexSelectionPopupWindow;
import com.sc.arguide.utils.GlideEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 个人信息界面
 */
public class UserInfoActivity extends BaseMvpActivity<MyPresenterImpl, MyModelImpl> implements View.OnClickListener {

    /**
     * Tag for both sending and cancelling this screen's requests.
     */
    private final String TAG = UserInfoActivity.class.getSimpleName();

    //查询更新用户信息result key
    private final int RESULT_MESSAGE_UPDATE_USER_INFO = 1;

    private RelativeLayout rl_back;
    private TextView tv_title;
    private RImageView iv_user_cover;
    private ProgressBar pb_upload_user_cover;
    private LinearLayout ll_upload_user_cover;
    private RelativeLayout rl_user_cover;
    private TextView tv_user_nickname;
    private RelativeLayout rl_user_nickname;
    private TextView tv_sex;
    private RelativeLayout rl_sex;
    private TextView tv_mobile_number;
    private RelativeLayout rl_mobile_number;
    private RelativeLayout rl_update_password;
    private LinearLayout ll_background;

    /**
     * Created on the first tap of the sex row with this activity passed in, then reused; onClick
     * handles its rl_man, rl_woman and rl_secrecy ids, which bindListener never binds.
     */
    private SexSelectionPopupWindow sexSelectionPopupWindow;

    /**
     * Local path of the last picked image, or the cropped path when a crop was made.
     * updateUserCover returns early while it is empty.
     */
    private String picturePath;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_user_info;
    }

    @Override
    protected void initView() {
        rl_back = findViewById(R.id.rl_back);
        tv_title = findViewById(R.id.tv_title);
        iv_user_cover = findViewById(R.id.iv_user_cover);
        pb_upload_user_cover = findViewById(R.id.pb_upload_user_cover);
        ll_upload_user_cover = findViewById(R.id.ll_upload_user_cover);
        tv_user_nickname = findViewById(R.id.tv_user_nickname);
        rl_user_nickname = findViewById(R.id.rl_user_nickname);
        tv_sex = findViewById(R.id.tv_sex);
        rl_sex = findViewById(R.id.rl_sex);
        tv_mobile_number = findViewById(R.id.tv_mobile_number);
        rl_mobile_number = findViewById(R.id.rl_mobile_number);
        rl_update_password = findViewById(R.id.rl_update_password);
        ll_background = findViewById(R.id.ll_background);
        rl_user_cover = findViewById(R.id.rl_user_cover);
    }

    @Override
    protected void bindListener() {
        rl_back.setOnClickListener(this);
        rl_user_cover.setOnClickListener(this);
        rl_mobile_number.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_update_password.setOnClickListener(this);
        rl_user_nickname.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Without a user with a positive id there is nothing to show, so the screen closes before
        // bindUserData reads USER_INFO.
        if (GlobalVarUtil.USER_INFO == null || GlobalVarUtil.USER_INFO.getId() < 1) {
            finish();
            return;
        }
        bindUserData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_man:
                if (sexSelectionPopupWindow != null) {
                    sexSelectionPopupWindow.dismiss();
                }
                // The label is set before the request is sent. A failure message runs
                // bindUserData, which restores the stored gender. Code 2 matches the 男 branch of
                // bindUserData.
                tv_sex.setText("男");
                updateUserSex(2);
                break;
            case R.id.rl_mobile_number:
                Intent intent = new Intent(mContext, ChangePhoneActivity.class);
                // Shares its request code with the nickname screen, so onActivityResult redraws
                // from USER_INFO on RESULT_OK for either one.
                startActivityForResult(intent, RESULT_MESSAGE_UPDATE_USER_INFO);
                break;
            case R.id.rl_secrecy:
                if (sexSelectionPopupWindow != null) {
                    sexSelectionPopupWindow.dismiss();
                }
                tv_sex.setText("保密");
                // Code 0 is the 保密 branch of bindUserData.
                updateUserSex(0);
                break;
            case R.id.rl_sex:
                if (sexSelectionPopupWindow == null) {
                    // The popup is built only once and kept for later taps.
                    sexSelectionPopupWindow = new SexSelectionPopupWindow(this, this, ll_background);
                }
                sexSelectionPopupWindow.show();
                break;
            case R.id.rl_update_password:
                intent = new Intent(mContext, UpdatePasswordActivity.class);
                // Started without a result, because the password is not shown on this screen.
                mContext.startActivity(intent);
                break;
            case R.id.rl_user_cover:
                // Picks one image from the gallery or camera and crops it at a 1:1 ratio without
                // compression. The pick comes back in onActivityResult under
                // PictureConfig.CHOOSE_REQUEST.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .theme(R.style.picture_my_style)
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .selectionMode(PictureConfig.SINGLE)
                        .isPreviewImage(true)
                        .isPreviewVideo(false)
                        .isCamera(true)
                        .isZoomAnim(true)// 图片列表点击 缩放效果
                        .isEnableCrop(true)// 是否裁剪
                        .isCompress(false)// 是否压缩
                        .synOrAsy(false)//同步true或异步false 压缩
                        .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                        .isGif(false)// 是否显示gif图片
                        .freeStyleCropEnabled(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.rl_user_nickname:
                intent = new Intent(mContext, UpdateUserInfoActivity.class);
                // Type 1 selects the nickname editor in UpdateUserInfoActivity; values below 1
                // would make that screen close at once.
                intent.putExtra(GlobalVarUtil.INTENT_KEY_UPDATE_USER_INFO_TYPE, 1);
                startActivityForResult(intent, RESULT_MESSAGE_UPDATE_USER_INFO);
                break;
            case R.id.rl_woman:
                if (sexSelectionPopupWindow != null) {
                    sexSelectionPopupWindow.dismiss();
                }
                tv_sex.setText("女");
                // Code 1 is the 女 branch of bindUserData.
                updateUserSex(1);
                break;
        }
    }

    @Override
    protected void sendDataMessage(Message msg) {
        switch (msg.what) {
            case MyPresenterImpl.HANDLER_MESSAGE_UPDATE_USER_INFO_SUCCESSED:// 修改用户相关数据
                ToastUtils.showToast("修改成功...");
                UserInfoPo userInfoPo = (UserInfoPo) msg.obj;
                // A returned user with a positive id replaces USER_INFO and is saved, and the
                // label set in onClick stays as it is. Any other payload redraws from the old
                // USER_INFO, which undoes that label.
                if (userInfoPo != null && userInfoPo.getId() > 0) {
                    GlobalVarUtil.USER_INFO = userInfoPo;
                    updateLocalUserInfo();
                } else {
                    bindUserData();
                }
                break;
            case MyPresenterImpl.HANDLER_MESSAGE_UPDATE_USER_INFO_FAILLED:// 查询更新数据
                bindUserData();
                break;
            case MyPresenterImpl.HANDLER_MESSAGE_UPDATE_USER_COVER_PROGRESS:// 上传封面进度变化
                // msg.obj must hold an Integer for this unboxing cast to succeed.
                int progress = (int) msg.obj;
                pb_upload_user_cover.setProgress(progress);
                break;
            case MyPresenterImpl.HANDLER_MESSAGE_UPDATE_USER_COVER_SUCCESSED:// 上传封面成功
                ToastUtils.showToast("上传成功");
                String imagePath = (String) msg.obj;
                // Only the head image path is patched into USER_INFO. The preview already shows
                // the local file, so the views are not redrawn.
                GlobalVarUtil.USER_INFO.setHeadImage(imagePath);
                updateLocalUserInfo();
                break;
            case MyPresenterImpl.HANDLER_MESSAGE_UPDATE_USER_COVER_FAILLED:
                // Redraws from USER_INFO, so the local preview is replaced by the stored avatar or
                // the default drawable.
                bindUserData();
                break;
            case MyPresenterImpl.HANDLER_MESSAGE_UPDATE_USER_COVER_FINISH:
                // Undoes what updateUserCover set up before the upload: progress is reset, the
                // overlay is hidden and the avatar is clickable again.
                pb_upload_user_cover.setProgress(0);
                ll_upload_user_cover.setVisibility(View.GONE);
                iv_user_cover.setClickable(true);
                break;
        }
    }

    @Override
    protected void cancelHttpRequest() {
        mPresenter.setCancelHttpRequestTAG(TAG);
    }

    /**
     * 绑定用户信息数据
     */
    private void bindUserData() {
        // Requires USER_INFO to be non-null. Gender codes map 0 to 保密, 1 to 女 and 2 to 男, and any
        // other code leaves tv_sex unchanged. An empty head image falls back to the default
        // drawable.
        tv_user_nickname.setText(GlobalVarUtil.USER_INFO.getUsername());
        if (GlobalVarUtil.USER_INFO.getGender() == 0) {
            tv_sex.setText("保密");
        } else if (GlobalVarUtil.USER_INFO.getGender() == 1) {
            tv_sex.setText("女");
        } else if (GlobalVarUtil.USER_INFO.getGender() == 2) {
            tv_sex.setText("男");
        }
        tv_mobile_number.setText(GlobalVarUtil.USER_INFO.getTelephone());
        if (!StringUtils.isEmpty(GlobalVarUtil.USER_INFO.getHeadImage())) {
            ImageUtil.getInstance().showImage(GlobalVarUtil.USER_INFO.getHeadImage(), iv_user_cover);
        } else {
            ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_default_user_cover, iv_user_cover);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The child screens have already updated USER_INFO, so a redraw is enough. A cancelled
            // child leaves the views as they are.
            case RESULT_MESSAGE_UPDATE_USER_INFO:
                if (resultCode == RESULT_OK) {
                    bindUserData();
                }
                break;
            case PictureConfig.CHOOSE_REQUEST:
                // Continues only with a non-null data intent, RESULT_OK and at least one picked
                // item. Only the first item is used, since the picker allows a single selection.
                if (data != null) {
                    switch (resultCode) {
                        case RESULT_OK:
                            List<LocalMedia> obtainMultipleResult = PictureSelector.obtainMultipleResult(data);
                            if (obtainMultipleResult != null && obtainMultipleResult.size() > 0) {
                                // A cropped image is read from getCutPath, and an uncropped one
                                // from getPath.
                                if (obtainMultipleResult.get(0).isCut()) {
                                    picturePath = obtainMultipleResult.get(0).getCutPath();
                                } else {
                                    picturePath = obtainMultipleResult.get(0).getPath();
                                }
                                // Shows the local file at once, before the upload finishes.
                                ImageUtil.getInstance().showImage("file://" + picturePath, iv_user_cover);
                                updateUserCover();
                            }
                            break;
                    }
                }
                break;
        }
    }

    /**
     * 修改用户性别
     */
    private void updateUserSex(int sex) {
        // Without a signed-in user no request is sent, and the label already set in onClick stays.
        if (GlobalVarUtil.USER_INFO == null || GlobalVarUtil.USER_INFO.getId() <= 0) {
            return;
        }
        Map<String, String> dataParams = new HashMap<>();
        dataParams.put("id", String.valueOf(GlobalVarUtil.USER_INFO.getId()));
        dataParams.put("gender", String.valueOf(sex));
        mPresenter.updateUserInfo("https://api.example/merchantguide-v1.0/api/user/ex/update", dataParams, TAG);
    }

    /**
     * 更新用户封面
     */
    public void updateUserCover() {
        // Returns without any request when there is no user or no picked path, so the overlay
        // never appears without an upload.
        if (GlobalVarUtil.USER_INFO == null || GlobalVarUtil.USER_INFO.getId() <= 0 || StringUtils.isEmpty(picturePath)) {
            return;
        }
        // The finish message in sendDataMessage reverses these three steps.
        iv_user_cover.setClickable(false);
        ll_upload_user_cover.setVisibility(View.VISIBLE);
        pb_upload_user_cover.setProgress(0);
        Map<String, String> dataParams = new HashMap<>();
        dataParams.put("id", String.valueOf(GlobalVarUtil.USER_INFO.getId()));
        // Uploads the file under the form field name "image", together with the user id. Progress,
        // result and finish come back as separate presenter messages.
        mPresenter.updateUserCover("https://api.example/merchantguide-v1.0/api/user/ex/updateHead", "image", picturePath, dataParams, TAG);
    }

    /**
     * 更新本地用户数据
     */
    private void updateLocalUserInfo() {
        // Saves USER_INFO on a bolts background thread, without waiting for the result.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                DbManager.getInstance().update(GlobalVarUtil.USER_INFO);
                return null;
            }
        });
    }

}

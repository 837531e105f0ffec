/*
 * Shows a bottom sheet where the user rates a finished route on a star bar and ticks problem
 * checkboxes, then reports the result through OnPopupWindowButtonClickListener. initView builds
 * and wires everything once. The rating listener keeps guideEvaluate current, and on save
 * createGuideEndFeedback reads the checkboxes before dismissPopupWindow clears them. Any dismissal
 * reaches the dismiss listener, which finishes the owning activity and hides the optional overlay
 * that show() made visible. setData fills the floor labels and may be called at any point after
 * construction.
 */
package com.sc.arguide.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sc.arguide.R;
import com.sc.arguide.base.utils.StringUtils;
import com.yetland.ratingbar.DtRatingBar;

/**
 * @ClassName GuideEvaluatePopupWindow
 * @Description 路径导航评价弹出窗
 */
public class GuideEvaluatePopupWindow extends PopupWindow implements View.OnClickListener {
    private View mView;
    /**
     * Optional overlay made visible by show() and hidden on dismissal; it is null with the
     * one-argument constructor, and then every visibility step is skipped.
     */
    private View backgroundView;
    private LinearLayout ll_guide_evaluate;
    private TextView tv_start_floor;
    private TextView tv_end_floor;
    private TextView tv_end_floor_text;
    private DtRatingBar db_guide_evaluate;
    private CheckBox cb_location_forbid;
    private CheckBox cb_bad_experience;
    private CheckBox cb_misbroadcast;
    private CheckBox cb_start_or_end_forbid;
    private RelativeLayout rl_save_evaluate;
    private RelativeLayout rl_close_evaluate;
    /**
     * Last rating reported by the bar, kept as a float; it starts at 0, so saving without touching
     * the bar reports 0.
     */
    private float guideEvaluate = 0;
    /**
     * Activity that is finished when the window is dismissed, so closing the sheet also leaves
     * that screen.
     */
    private Activity mActivity;
    // 回调接口
    private OnPopupWindowButtonClickListener mListener;

    public GuideEvaluatePopupWindow(Activity context) {
        super(context);
        this.mActivity = context;
        initView(context);
    }

    public GuideEvaluatePopupWindow(Activity context, View backgroundView) {
        super(context);
        this.mActivity = context;
        this.backgroundView = backgroundView;
        initView(context);
    }

    private void initView(Activity mActivity) {
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.layout_fn_popupwindow_guide_evaluate, null);

        tv_start_floor = mView.findViewById(R.id.tv_start_floor);
        tv_end_floor = mView.findViewById(R.id.tv_end_floor);
        tv_end_floor_text = mView.findViewById(R.id.tv_end_floor_text);
        db_guide_evaluate = mView.findViewById(R.id.db_guide_evaluate);
        cb_location_forbid = mView.findViewById(R.id.cb_location_forbid);
        cb_bad_experience = mView.findViewById(R.id.cb_bad_experience);
        cb_misbroadcast = mView.findViewById(R.id.cb_misbroadcast);
        cb_start_or_end_forbid = mView.findViewById(R.id.cb_start_or_end_forbid);
        rl_save_evaluate = mView.findViewById(R.id.rl_save_evaluate);
        rl_close_evaluate = mView.findViewById(R.id.rl_close_evaluate);
        ll_guide_evaluate = mView.findViewById(R.id.ll_guide_evaluate);

        db_guide_evaluate.setEnabled(true);

        rl_close_evaluate.setOnClickListener(this);
        rl_save_evaluate.setOnClickListener(this);

        db_guide_evaluate.setOnRatingChangeListener(new DtRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(float v, int i) {
                // Only this listener writes guideEvaluate; v is the new rating value.
                guideEvaluate = v;
            }
        });
        // 设置PopupWindow的View
        this.setContentView(mView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        this.setTouchable(true);
        // 设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.popwin_anim_style);
        // 实例化一个ColorDrawable颜色为全透明
        ColorDrawable dw = new ColorDrawable(0x00FFFFFF);
        // 设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // The panel's top within mView is the boundary, and anything above it counts as
                // outside: with top 300, a release at y 120 dismisses and a release at y 450 does
                // not.
                int height = mView.findViewById(R.id.ll_guide_evaluate).getTop();

                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismissPopupWindow();
                    }
                }
                // Returning true claims the gesture at ACTION_DOWN, which is what lets the
                // matching ACTION_UP reach this listener.
                return true;
            }
        });

        // Runs for every dismissal, including a plain dismiss() that skips dismissPopupWindow, so
        // the activity is finished and the overlay hidden either way.
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mActivity != null) {
                    mActivity.finish();
                }
                if (backgroundView != null) {
                    backgroundView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void show() {
        int[] location = new int[2];
        mView.getLocationOnScreen(location);
        // Anchored to the bottom of the window, with mView's own screen y negated as the vertical
        // offset; the overlay is shown after the sheet is requested.
        showAtLocation(mView, Gravity.BOTTOM, 0, -location[1]);
        if (backgroundView != null) {
            backgroundView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_close_evaluate:
                // Close resets and dismisses first, so dismissal is already requested when
                // onCloseClikcListener runs.
                dismissPopupWindow();
                if (mListener != null) {
                    mListener.onCloseClikcListener();
                }
                break;
            case R.id.rl_save_evaluate:
                if (mListener != null) {
                    // The callback must run before dismissPopupWindow, which unchecks every box;
                    // reversed, the feedback would always be empty. Math.round turns a rating of
                    // 3.5 into 4 and 3.4 into 3.
                    mListener.onSaveClickListener(Math.round(guideEvaluate), createGuideEndFeedback());
                }
                dismissPopupWindow();
                break;
            default:
                break;
        }
    }
    public void setOnPopupWindowButtonClickListener(OnPopupWindowButtonClickListener listener) {
        this.mListener = listener;
    }

    /**
     * @ClassName OnPopupWindowButtonClickListener
     * @Description 按钮接口回调
     */
    public interface OnPopupWindowButtonClickListener {

        void onCloseClikcListener();

        void onSaveClickListener(int guideEvaluate, String feedback);
    }

    /**
     * Clears the rating and all four boxes so a reused window opens blank, and hides the overlay.
     * It dismisses only while showing, so a second call just repeats the resets.
     */
    private void dismissPopupWindow() {
        db_guide_evaluate.setRating(0);
        cb_bad_experience.setChecked(false);
        cb_location_forbid.setChecked(false);
        cb_misbroadcast.setChecked(false);
        cb_start_or_end_forbid.setChecked(false);
        if (backgroundView != null) {
            backgroundView.setVisibility(View.GONE);
        }
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Each argument goes straight to its label; the null checks only skip a label the layout did
     * not provide.
     */
    public void setData(String start_floor, String end_floor, String end_floor_text) {
        if (tv_start_floor != null) {
            tv_start_floor.setText(start_floor);
        }
        if (tv_end_floor != null) {
            tv_end_floor.setText(end_floor);
        }
        if (tv_end_floor_text != null) {
            tv_end_floor_text.setText(end_floor_text);
        }
    }

    /**
     * Joins the labels of the checked boxes in a fixed order with commas and no leading comma:
     * with the first and third checked it returns "定位不准,播报有误", and with none checked it returns an
     * empty string.
     */
    private String createGuideEndFeedback() {
        StringBuilder builder = new StringBuilder();
        if (cb_location_forbid.isChecked()) {
            // The emptiness test decides whether a separator is needed; each later box repeats the
            // same test.
            if (StringUtils.isEmpty(builder.toString())) {
                builder.append("定位不准");
            } else {
                builder.append(",定位不准");
            }
        }
        if (cb_bad_experience.isChecked()) {
            if (StringUtils.isEmpty(builder.toString())) {
                builder.append("体验不好");
            } else {
                builder.append(",体验不好");
            }
        }
        if (cb_misbroadcast.isChecked()) {
            if (StringUtils.isEmpty(builder.toString())) {
                builder.append("播报有误");
            } else {
                builder.append(",播报有误");
            }
        }
        if (cb_start_or_end_forbid.isChecked()) {
            if (StringUtils.isEmpty(builder.toString())) {
                builder.append("终点/起点不准");
            } else {
                builder.append(",终点/起点不准");
            }
        }
        return builder.toString();
    }

}

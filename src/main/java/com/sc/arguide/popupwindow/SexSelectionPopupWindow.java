/*
 * Shows a bottom sheet with three gender rows and a cancel row. The three rows share the caller's
 * click listener, which must tell them apart by view id. Choosing a row does not close the window
 * in this class; cancel and a release above the panel do. show() reveals the optional overlay, and
 * the dismiss listener hides it again.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.sc.arguide.R;

/**
 * @Description 性别选择
 */

public class SexSelectionPopupWindow extends PopupWindow {

    private View mView;
    /**
     * Optional overlay; null unless the three-argument constructor is used, and then the
     * visibility steps are skipped.
     */
    private View backgroundView;

    public SexSelectionPopupWindow(Activity context, View.OnClickListener itemsOnClick, View backgroundView) {
        super(context);
        initView(context, itemsOnClick);
        // Stored after initView, which still works because the dismiss listener reads the field
        // only when the window closes.
        this.backgroundView = backgroundView;
    }

    public SexSelectionPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        initView(context, itemsOnClick);
    }
    /**
     * Without a listener the three gender rows get no click handler, so only cancel or an outside
     * release does anything.
     */
    public SexSelectionPopupWindow(Activity context) {
        super(context);
        initView(context, null);
    }



    private void initView(Activity context, View.OnClickListener itemsOnClick) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 拿到我们对应的布局视图
        mView = inflater.inflate(R.layout.layout_fn_popupwindow_sex_selection, null);
        // 拿到控件
        RelativeLayout man = mView.findViewById(R.id.rl_man);
        RelativeLayout woman = mView.findViewById(R.id.rl_woman);
        RelativeLayout secrecy = mView.findViewById(R.id.rl_secrecy);
        RelativeLayout rl_cancel = mView.findViewById(R.id.rl_cancel);

        // 设置点击事件
        rl_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 消除对应的pop窗口
                dismiss();
            }
        });

        if (null != itemsOnClick) {
            man.setOnClickListener(itemsOnClick);
            woman.setOnClickListener(itemsOnClick);
            secrecy.setOnClickListener(itemsOnClick);
        }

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
                // The panel's top in mView's coordinates is the boundary: with top 400, a release
                // at y 150 dismisses and a release at y 500 does not.
                int height = mView.findViewById(R.id.ll_popup).getTop();

                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Claiming ACTION_DOWN with true is what lets the matching ACTION_UP reach this
                // listener.
                return true;
            }
        });


        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Covers cancel, outside release and any direct dismiss() call alike, so the
                // overlay is hidden after each of them.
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
        // offset; the overlay becomes visible after the sheet is requested.
        showAtLocation(mView, Gravity.BOTTOM, 0, -location[1]);
        if (backgroundView != null) {
            backgroundView.setVisibility(View.VISIBLE);
        }
    }
}

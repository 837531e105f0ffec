/*
 * Shows a titleless message dialog with a title, body text and one confirm button. The full
 * constructor builds the window in initDialog and then finds the views in initValue. initValue
 * also registers the dialog itself as the button's click handler. Callers fill the texts through
 * the setters and register a listener; pressing the button closes the dialog and then calls that
 * listener.
 */
package com.sc.arguide.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sc.arguide.R;

/**
 * 一个按钮的dialog
 */

public class OneButtonDialog extends Dialog implements View.OnClickListener {

    private OnDialogButtonClickListener listener;            // 按钮点击回调

    protected View myLayoutView;   //dialog 布局

    protected Activity myActivity;     //上下文

    private boolean isCancelable = false; // 返回键是否能够关闭
    private boolean isCancelOutside = false; //点击dialog外部是否能够关闭

    private TextView tv_title;
    private TextView tv_content;
    private Button btn_dialog_confirm;

    /**
     * 初始化
     *
     * @param activity        activity
     * @param themeId         主题
     * @param isCanCel        返回键是否能够关闭dialog
     * @param isCanCelOutSide 点击外部是否能够关闭dialog
     */
    public OneButtonDialog(Activity activity, int themeId, boolean isCanCel, boolean isCanCelOutSide) {
        super(activity, themeId);
        myActivity = activity;
        isCancelable = isCanCel;
        isCancelOutside = isCanCelOutSide;
        initDialog();
        initValue();
    }

    public OneButtonDialog(@NonNull Context context) {
        super(context);
    }


    //  初始化UI
    private void initDialog() {
        myLayoutView = myActivity.getLayoutInflater().inflate(R.layout.layout_fn_dialog_one_button, null);
        // Called before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        myActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Width is 80% of the screen with integer division first, e.g. 1440 pixels gives 144 * 8 =
        // 1152; the height passed to setContentView is MATCH_PARENT.
        int dialogWidth = (dm.widthPixels / 10) * 8;
        int dialogHeight = dm.heightPixels;

        setCancelable(isCancelable);
        setCanceledOnTouchOutside(isCancelOutside);
        if (myLayoutView != null) {
            setContentView(myLayoutView,
                    new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    // 初始化数据
    private void initValue() {
        tv_title = myLayoutView.findViewById(R.id.tv_title);
        tv_content = myLayoutView.findViewById(R.id.tv_content);
        btn_dialog_confirm = myLayoutView.findViewById(R.id.btn_dialog_confirm);

        btn_dialog_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm id is handled; the dialog is dismissed before the listener runs, so the
        // listener sees it already closed.
        switch (v.getId()) {
            case R.id.btn_dialog_confirm:
                dismissDialog();
                if (listener != null) {
                    listener.onClickListener();
                }
                break;
        }
    }

    public void setTitle(String title) {
        // The setters null-check their view because the Context-only constructor skips inflation;
        // on such a dialog they do nothing.
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    public void setContent(String content) {
        if (tv_content != null) {
            tv_content.setText(content);
        }
    }

    public void setButtonText(String text) {
        if (btn_dialog_confirm != null) {
            btn_dialog_confirm.setText(text);
        }
    }

    /**
     * 设置内容居中
     */
    public void setContentGravity() {
        // Unlike the setters this is not null-checked, so it needs the full constructor, and the
        // cast requires tv_content to sit in a LinearLayout or it throws ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_content.getLayoutParams();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        tv_content.setLayoutParams(lp);
    }

    /**
     * 按钮点击事件回调
     *
     * @param listener 回调
     */
    public void setOnDialogButtonClickListener(OnDialogButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * dialog 按钮点击回调
     */
    public interface OnDialogButtonClickListener {
        void onClickListener();
    }

    /**
     * 消失dialog
     */
    public void dismissDialog() {
        // Checks isShowing first so repeated calls are harmless.
        if (this.isShowing()) {
            this.dismiss();
        }
    }
}

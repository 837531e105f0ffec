/*
 * Shows a titleless confirm dialog with a title, body text, and cancel and confirm buttons. The
 * full constructor builds the window in initDialog. initValue then finds the views and makes the
 * dialog the click handler of both buttons. Either button closes the dialog and then passes a code
 * to the single listener: 1 for cancel, 0 for confirm. Texts and content alignment are set through
 * the public setters after construction.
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
 * 两个按钮的dialog
 */

public class TowButtonDialog extends Dialog implements View.OnClickListener {

    private OnDialogButtonClickListener listener;            // 按钮点击回调

    protected View myLayoutView;   //dialog 布局

    protected Activity myActivity;     //上下文

    private boolean isCancelable = false; // 返回键是否能够关闭
    private boolean isCancelOutside = false; //点击dialog外部是否能够关闭

    private TextView tv_title;
    private TextView tv_content;
    private Button btn_dialog_cancel;
    private Button btn_dialog_confirm;

    /**
     * 初始化
     *
     * @param activity        activity
     * @param themeId         主题
     * @param isCanCel        返回键是否能够关闭dialog
     * @param isCanCelOutSide 点击外部是否能够关闭dialog
     */
    public TowButtonDialog(Activity activity, int themeId, boolean isCanCel, boolean isCanCelOutSide) {
        super(activity, themeId);
        myActivity = activity;
        isCancelable = isCanCel;
        isCancelOutside = isCanCelOutSide;
        initDialog();
        initValue();
    }

    public TowButtonDialog(@NonNull Context context) {
        super(context);
    }


    //  初始化UI
    private void initDialog() {
        myLayoutView = myActivity.getLayoutInflater().inflate(R.layout.layout_fn_dialog_tow_button, null);
        // Precedes setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        myActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // 80% of screen width, divided first: 1080 pixels gives 108 * 8 = 864.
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
        btn_dialog_cancel = myLayoutView.findViewById(R.id.btn_dialog_cancel);
        btn_dialog_confirm = myLayoutView.findViewById(R.id.btn_dialog_confirm);

        btn_dialog_cancel.setOnClickListener(this);
        btn_dialog_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes before the callback in both branches, so the dialog is closed whatever
        // the listener does next; without a listener a click only closes it.
        switch (v.getId()) {
            case R.id.btn_dialog_cancel:
                dismissDialog();
                if (listener != null) {
                    // Cancel reports 1; confirm below reports 0, the codes
                    // OnDialogButtonClickListener receives.
                    listener.onClickListener(1);
                }
                break;
            case R.id.btn_dialog_confirm:
                dismissDialog();
                if (listener != null) {
                    listener.onClickListener(0);
                }
                break;
        }
    }

    public void setTitle(String title) {
        // Null-checked because the Context-only constructor never inflates the layout; the text
        // and button setters guard the same way.
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    public void setContent(String content) {
        if (tv_content != null) {
            tv_content.setText(content);
        }
    }

    /**
     * 设置内容居左
     */
    public void setContentGravity() {
        // Not null-checked, so it is only valid after the full constructor, and the cast requires
        // tv_content's parent to be a LinearLayout. Gravity.LEFT then sets tv_content's own
        // placement within that parent.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_content.getLayoutParams();
        lp.gravity = Gravity.LEFT;
        tv_content.setLayoutParams(lp);
    }

    public void setConfirmButtonText(String text) {
        if (btn_dialog_confirm != null) {
            btn_dialog_confirm.setText(text);
        }
    }

    public void setCancelButtonText(String text) {
        if (btn_dialog_cancel != null) {
            btn_dialog_cancel.setText(text);
        }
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
     * dialog 按钮点击回调，取消为1，确认为0
     */
    public interface OnDialogButtonClickListener {
        void onClickListener(int position);
    }

    /**
     * 消失dialog
     */
    private void dismissDialog() {
        // Only the button clicks call this, and the isShowing check keeps a second call from
        // dismissing twice.
        if (this.isShowing()) {
            this.dismiss();
        }
    }
}

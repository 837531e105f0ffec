/*
 * Shows a titleless progress dialog whose bar and percentage label the caller updates. The full
 * constructor inflates the layout, sets cancel behaviour and sizes the window in initDialog. It
 * then looks up the bar and label in initValue and resets them to 0 and "0%". setProgress relies
 * on that lookup, so it needs the full constructor.
 */
package com.sc.arguide.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sc.arguide.R;

/**
 * 进度条弹框
 */
public class DownLoadProgressDialog extends Dialog {

    protected View myLayoutView;   //dialog 布局

    protected Activity myActivity;     //上下文

    private boolean isCancelable = false; // 返回键是否能够关闭
    private boolean isCancelOutside = false; //点击dialog外部是否能够关闭

    private ProgressBar pb_download;
    private TextView tv_download_progress;

    /**
     * 初始化
     *
     * @param activity        activity
     * @param themeId         主题
     * @param isCanCel        返回键是否能够关闭dialog
     * @param isCanCelOutSide 点击外部是否能够关闭dialog
     */
    public DownLoadProgressDialog(Activity activity, int themeId, boolean isCanCel, boolean isCanCelOutSide) {
        super(activity, themeId);
        myActivity = activity;
        isCancelable = isCanCel;
        isCancelOutside = isCanCelOutSide;
        initDialog();
        initValue();
    }

    public DownLoadProgressDialog(@NonNull Context context) {
        super(context);
    }


    //  初始化UI
    private void initDialog() {
        myLayoutView = myActivity.getLayoutInflater().inflate(R.layout.layout_fn_dialog_download_progress, null);
        // Must run before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        myActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Width is 80% of the screen, divided first: a 1080-pixel screen gives 108 * 8 = 864, and
        // 1085 pixels also gives 864.
        int dialogWidth = (dm.widthPixels / 10) * 8;
        int dialogHeight = dm.heightPixels;

        setCancelable(isCancelable);
        setCanceledOnTouchOutside(isCancelOutside);
        if (myLayoutView != null) {
            setContentView(myLayoutView,
                    new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private void initValue() {
        pb_download = myLayoutView.findViewById(R.id.pb_download);
        tv_download_progress = myLayoutView.findViewById(R.id.tv_download_progress);
        pb_download.setProgress(0);
        tv_download_progress.setText("0%");
    }

    /**
     * The value goes to the bar unchanged and to the label with a % suffix, e.g. 42 shows "42%";
     * no range check is made here.
     */
    public void setProgress(int progress) {
        pb_download.setProgress(progress);
        tv_download_progress.setText(progress + "%");
    }

    /**
     * Only dismisses while showing, so it can be called more than once.
     */
    public void dismissDialog() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }
}

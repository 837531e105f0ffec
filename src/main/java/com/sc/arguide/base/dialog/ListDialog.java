/*
 * Shows a titleless dialog listing strings and reports the tapped one to a listener. The full
 * constructor stores the list and builds the window in initDialog. initValue then binds the list
 * to a ListDialogAdapter and wires item clicks. A tap dismisses the dialog first and then passes
 * the item text to the listener set through setOnDialogItemClickListener, which may be set any
 * time before the tap.
 */
package com.sc.arguide.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sc.arguide.R;
import com.sc.arguide.base.dialog.adapter.ListDialogAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表dialog
 */
public class ListDialog extends Dialog {

    private OnDialogItemClickListener mListener;            // 列表项点击回调

    protected View myLayoutView;   //dialog 布局

    protected Activity myActivity;     //上下文

    private boolean isCancelable = false; // 返回键是否能够关闭
    private boolean isCancelOutside = false; //点击dialog外部是否能够关闭

    private ListView lv_content;
    private TextView tv_title;
    private List<String> mList;
    private ListDialogAdapter mAdapter;

    /**
     * 初始化
     *
     * @param activity        activity
     * @param themeId         主题
     * @param mList           数据源
     * @param isCanCel        返回键是否能够关闭dialog
     * @param isCanCelOutSide 点击外部是否能够关闭dialog
     */
    public ListDialog(Activity activity, int themeId, List<String> mList, boolean isCanCel, boolean isCanCelOutSide) {
        super(activity, themeId);
        myActivity = activity;
        isCancelable = isCanCel;
        isCancelOutside = isCanCelOutSide;
        // A non-empty list is kept as given, not copied. A null or empty one is replaced by a new
        // list, so later changes to the caller's list are then not seen by this dialog.
        if (mList != null && mList.size() > 0) {
            this.mList = mList;
        } else {
            this.mList = new ArrayList<>();
        }
        initDialog();
        initValue();
    }

    public ListDialog(@NonNull Context context) {
        super(context);
    }

    //  初始化UI
    private void initDialog() {
        myLayoutView = myActivity.getLayoutInflater().inflate(R.layout.layout_fn_dialog_list, null);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        myActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // 80% of screen width with integer division, e.g. 720 pixels gives 72 * 8 = 576.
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

        lv_content = myLayoutView.findViewById(R.id.lv_content);
        mAdapter = new ListDialogAdapter(myActivity, mList);
        lv_content.setAdapter(mAdapter);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissDialog();
                // The size check keeps position inside mList; with no listener the tap still
                // closes the dialog.
                if (mListener != null && position < mList.size()) {
                    mListener.onItemClickListener(mList.get(position));
                }
            }
        });
    }

    public void setTitle(String title) {
        // Null-checked because the Context-only constructor never inflates the layout, leaving
        // tv_title null; the call then does nothing.
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * 列表项点击事件回调
     *
     * @param listener 回调
     */
    public void setOnDialogItemClickListener(OnDialogItemClickListener listener) {
        mListener = listener;
    }

    /**
     * dialog item 点击回调
     */
    public interface OnDialogItemClickListener {
        void onItemClickListener(String item);
    }

    private void dismissDialog() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }
}

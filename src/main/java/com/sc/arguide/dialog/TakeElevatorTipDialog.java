/*
 * Tells the user to go to a target floor by elevator or by stairs, with a fixed tip image, a floor
 * label and two buttons. The caller sets the floor and the mode after construction. The arrive
 * button then reports the stored floor number to the listener, and the close button calls the
 * close callback. Both buttons dismiss the dialog before notifying the listener.
 */
package com.sc.arguide.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ruffian.library.widget.RImageView;
import com.sc.arguide.R;
import com.sc.arguide.base.utils.ImageUtil;

public class TakeElevatorTipDialog extends Dialog implements View.OnClickListener {

    protected Activity myActivity;
    private boolean isCancelable = false;
    private boolean isCancelOutside = false;
    protected View myLayoutView;

    private TextView tv_floor;
    private RImageView iv_tip;
    private TextView tv_mode;
    private RelativeLayout rl_arrive_target_floor;
    private RelativeLayout rl_close;

    private OnDialogButtonClickListener listener;
    /**
     * Stays 0 until setFloorName is called, and the arrive button reports whatever value it holds.
     */
    private int targetFloorNum;

    public TakeElevatorTipDialog(Activity mActivity, int themeResId, boolean cancelable, boolean cancelOutside) {
        super(mActivity, themeResId);
        myActivity = mActivity;
        isCancelable = cancelable;
        isCancelOutside = cancelOutside;
        initDialog();
        initValue();
    }

    public TakeElevatorTipDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * The no-title feature is requested before setContentView, since Android refuses feature
     * requests once content exists. The width comes from the 300dp dimension in pixels.
     */
    private void initDialog() {
        myLayoutView = myActivity.getLayoutInflater().inflate(R.layout.layout_fn_dialog_tip_take_elevator, null);
        //无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(isCancelable);
        // 点击外部区域是否消失
        setCanceledOnTouchOutside(isCancelOutside);
        // 设置宽高
        int width = myActivity.getResources().getDimensionPixelOffset(R.dimen.dimen_300dp);
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        if (null != myLayoutView) {
            setContentView(myLayoutView, new LinearLayout.LayoutParams(width, height));
        }
    }

    private void initValue() {
        tv_floor = myLayoutView.findViewById(R.id.tv_floor);
        iv_tip = myLayoutView.findViewById(R.id.iv_tip);
        tv_mode = myLayoutView.findViewById(R.id.tv_mode);
        rl_arrive_target_floor = myLayoutView.findViewById(R.id.rl_arrive_target_floor);
        rl_close = myLayoutView.findViewById(R.id.rl_close);
        rl_arrive_target_floor.setOnClickListener(this);
        rl_close.setOnClickListener(this);
        // The tip image is loaded through ImageUtil from a drawable URI built from the resource
        // id, so callers never set it.
        ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_take_elevator_tip, iv_tip);
    }

    /**
     * The floor number is stored even when the label view is absent. The label shows the floor
     * name followed by the floor suffix.
     */
    public void setFloorName(String floor,int floorNum) {
        targetFloorNum = floorNum;
        if (tv_floor != null)tv_floor.setText(floor+"层");
    }

    /**
     * true selects the elevator prompt and false the stairs prompt. tv_mode must already be looked
     * up, because this method has no null check.
     */
    public void setMode(boolean isUse) {
        if (isUse) {
            tv_mode.setText("请乘电梯前往");
        }else {
            tv_mode.setText("请走楼梯前往");
        }
    }

    public void dismissDialog() {
        if (this.isShowing()) this.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_arrive_target_floor:
                dismissDialog();
                if (listener != null) {
                    listener.onClickListener(targetFloorNum);
                }
                break;
            case R.id.rl_close:
                dismissDialog();
                if (listener != null) {
                    listener.onCloseClickListener();
                }
                break;
            default:
                break;
        }
    }

    public interface OnDialogButtonClickListener {
        void onClickListener(int targetFloorNum);
        void onCloseClickListener();
    }

    /**
     * With no listener set, both buttons only close the dialog.
     */
    public void setOnDialogButtonClickListener(OnDialogButtonClickListener listner) {
        listener = listner;
    }

}

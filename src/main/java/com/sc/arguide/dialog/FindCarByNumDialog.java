/*
 * Shows a fixed-width dialog with a car's plate, parking spot, photo and its current and target
 * floors, and hands the car record back when the map-guide area is tapped. The Activity
 * constructor inflates the layout and configures the window. It then looks up the views and
 * registers the click handler, so setData can fill them afterwards. setData stores the record that
 * onClick later passes to the listener. The listener fires only after the dialog is dismissed, and
 * only when both a listener and a record are set.
 */
package com.sc.arguide.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sc.arguide.R;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.bean.CarLocationInfoPo;

public class FindCarByNumDialog extends Dialog implements View.OnClickListener {

    protected Activity myActivity;
    private boolean isCancelable = false;
    private boolean isCancelOutside = false;
    protected View myLayoutView;

    private TextView tv_car_num;
    private TextView tv_parking_lot;
    private ImageView iv_car;
    private TextView tv_current_floor;
    private TextView tv_current_location;
    private TextView tv_target_floor;
    private TextView tv_target_location;
    private RelativeLayout rl_map_guide;

    private CarLocationInfoPo mCarLocationInfoPo;

    private OnDialogButtonClickListener listener;

    /**
     * Inflation must come before initValue, because every view lookup searches the inflated
     * layout.
     */
    public FindCarByNumDialog(Activity mActivity, int themeResId, boolean cancelable, boolean cancelOutside) {
        super(mActivity, themeResId);
        myActivity = mActivity;
        isCancelable = cancelable;
        isCancelOutside = cancelOutside;
        initDialog();
        initValue();
    }

    /**
     * This constructor skips inflation and view lookup, so the views and the record stay null;
     * setData depends on the views found by the Activity constructor.
     */
    public FindCarByNumDialog(@NonNull Context context) {
        super(context);
    }

    private void initDialog() {
        // The root is inflated with a null parent, so its size comes from the layout params given
        // to setContentView below. The title-less feature must be requested before content is
        // added, because Android rejects feature requests once the content is set.
        myLayoutView = myActivity.getLayoutInflater().inflate(R.layout.layout_fn_dialog_find_car_by_num, null);
        //无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(isCancelable);
        // 点击外部区域是否消失
        setCanceledOnTouchOutside(isCancelOutside);
        // 设置宽高
        int width = myActivity.getResources().getDimensionPixelOffset(R.dimen.dimen_300dp);
        // Width is the 300dp dimension resource converted to pixels; height fills the parent.
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        if (null != myLayoutView) {
            setContentView(myLayoutView, new LinearLayout.LayoutParams(width, height));
        }
    }

    private void initValue(){
        tv_car_num = myLayoutView.findViewById(R.id.tv_car_num);
        tv_parking_lot = myLayoutView.findViewById(R.id.tv_parking_lot);
        iv_car = myLayoutView.findViewById(R.id.iv_car);
        tv_current_floor = myLayoutView.findViewById(R.id.tv_current_floor);
        tv_current_location = myLayoutView.findViewById(R.id.tv_current_location);
        tv_target_floor = myLayoutView.findViewById(R.id.tv_target_floor);
        tv_target_location = myLayoutView.findViewById(R.id.tv_target_location);
        rl_map_guide = myLayoutView.findViewById(R.id.rl_map_guide);
        rl_map_guide.setOnClickListener(this);
    }

    /**
     * The spot text is the floor name, the floor suffix and then the space number, so floor B2 and
     * space 018 show as B2层018. An empty or null current level clears the current-floor text
     * rather than leaving text from an earlier call.
     */
    public void setData(CarLocationInfoPo carLocationInfoPo,String  currleve){
        mCarLocationInfoPo = carLocationInfoPo;
        tv_car_num.setText(carLocationInfoPo.getPlateNo());
        tv_parking_lot.setText(carLocationInfoPo.getFloorName() + "层"+carLocationInfoPo.getSpaceNo());
        ImageUtil.getInstance().showImage(carLocationInfoPo.getCarImage(),iv_car);
        if(!StringUtils.isEmpty(currleve))tv_current_floor.setText(currleve);
        else tv_current_floor.setText("");
        tv_target_floor.setText(carLocationInfoPo.getFloorName());
        tv_target_location.setText(carLocationInfoPo.getFloorName() + "层"+carLocationInfoPo.getSpaceNo());
    }

    private void dismissDialog() {
        if (this.isShowing())
            this.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_map_guide:
                // The dialog is dismissed before the listener runs. A tap before setData only
                // closes the dialog, because the record check then fails.
                dismissDialog();
                if (listener != null && mCarLocationInfoPo != null) {
                    listener.onClickListener(mCarLocationInfoPo);
                }
                break;
            default:
                break;
        }
    }

    public interface OnDialogButtonClickListener {
        void onClickListener(CarLocationInfoPo carLocationInfoPo);
    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickListener listner) {
        listener = listner;
    }

}

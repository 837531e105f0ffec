/*
 * Shows a coupon title and an image of where to use it, in a dialog sized to 80% of the screen
 * width. After construction the caller fills both through setTitle and setUseAddress. The dialog
 * registers no click handling of its own.
 */
package com.sc.arguide.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sc.arguide.R;
import com.sc.arguide.base.utils.ImageUtil;

public class UseCouponDialog extends Dialog {

    protected Activity myActivity;
    private boolean isCancelable = false;
    private boolean isCancelOutside = false;
    protected View myLayoutView;

    private TextView tv_coupon_name;
    private ImageView iv_use_address;

    public UseCouponDialog(Activity mActivity, int themeResId, boolean cancelable, boolean cancelOutside) {
        super(mActivity, themeResId);
        myActivity = mActivity;
        isCancelable = cancelable;
        isCancelOutside = cancelOutside;
        initDialog();
        initValue();
    }

    public UseCouponDialog(@NonNull Context context) {
        super(context);
    }

    private void initDialog() {
        myLayoutView = myActivity.getLayoutInflater().inflate(R.layout.layout_fn_dialog_use_coupon, null);
        //无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        myActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Integer division happens before the multiplication, so the width rounds down to whole
        // tenths. A 1080 px screen gives 108 × 8 = 864, and 1085 px also gives 864.
        int dialogWidth = (displayMetrics.widthPixels / 10) * 8;
        int dialogHeight = displayMetrics.heightPixels;
        setCancelable(isCancelable);
        // 点击外部区域是否消失
        setCanceledOnTouchOutside(isCancelOutside);
        // 设置宽高
        int width = dialogWidth;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        if (null != myLayoutView) {
            // The inflated root has no parent, so these params alone set its size: the computed
            // width and a height that fills the parent.
            setContentView(myLayoutView, new LinearLayout.LayoutParams(width, height));
        }
    }

    private void initValue() {
        tv_coupon_name = myLayoutView.findViewById(R.id.tv_coupon_name);
        iv_use_address = myLayoutView.findViewById(R.id.iv_use_address);
    }

    /**
     * This overloads Dialog.setTitle, so a String argument lands here and fills the coupon-name
     * view, not the window title. It does nothing when the view was never looked up, as with the
     * Context-only constructor.
     */
    public void setTitle(String title) {
        if (tv_coupon_name != null) {
            tv_coupon_name.setText(title);
        }
    }

    /**
     * The url is passed unchanged to ImageUtil, and the call is skipped when the image view is
     * absent.
     */
    public void setUseAddress(String url) {
        if (iv_use_address != null) {
            ImageUtil.getInstance().showImage(url, iv_use_address);
        }
    }

    private void dismissDialog() {
        if (this.isShowing())
            this.dismiss();
    }

}

/*
 * Builds a share card for a location. From a point and a merchant list it finds the nearest
 * merchant, shows a cover image and an address line naming that merchant, and opens itself.
 * Tapping share sends a link carrying the market id, the coordinates and that label through
 * ShareUtils. setData decides whether the dialog shows at all, and share reads the point, market
 * id and label that setData stored. The dialog holds the cover bitmap passed in and recycles it
 * when the dialog is dismissed from a showing state, so callers should not draw that bitmap
 * afterwards.
 */
package com.sc.arguide.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.ruffian.library.widget.RImageView;
import com.sc.arguide.R;
import com.sc.arguide.base.utils.BitmapUtils;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.base.utils.ToastUtils;
import com.sc.arguide.bean.MerchantPo;
import com.sc.arguide.bean.NearbyMerchantPo;
import com.sc.arguide.utils.CoordinateUtil;
import com.sc.arguide.utils.ShareUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareLocationDialog extends Dialog implements View.OnClickListener {

    protected Activity myActivity;
    private boolean isCancelable = false;
    private boolean isCancelOutside = false;
    protected View myLayoutView;

    private RImageView iv_cover;
    private TextView tv_address;
    private RelativeLayout rl_share;
    private RelativeLayout rl_close;
    /**
     * Holds the nearest merchant's name plus the nearby suffix. It is reset to empty on every
     * setData call and goes URI-encoded into the share link.
     */
    private String address;
    private Bitmap cover;
    private Point sharePoint;
    private int marketId;

    public ShareLocationDialog(Activity mActivity, int themeResId, boolean cancelable, boolean cancelOutside) {
        super(mActivity, themeResId);
        myActivity = mActivity;
        isCancelable = cancelable;
        isCancelOutside = cancelOutside;
        initDialog();
        initValue();
    }

    public ShareLocationDialog(@NonNull Context context) {
        super(context);
    }

    private void initDialog() {
        myLayoutView = myActivity.getLayoutInflater().inflate(R.layout.layout_fn_dialog_share_location, null);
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

    private void initValue(){
        iv_cover = myLayoutView.findViewById(R.id.iv_cover);
        tv_address = myLayoutView.findViewById(R.id.tv_address);
        rl_share = myLayoutView.findViewById(R.id.rl_share);
        rl_close = myLayoutView.findViewById(R.id.rl_close);
        rl_share.setOnClickListener(this);
        rl_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_close:
                dismissDialog();
                break;
            // Sharing runs while the dialog is still showing; the dismiss that follows then
            // recycles the cover.
            case R.id.rl_share:
                share();
                dismissDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The cover is recycled and cleared only on this path, and only while the dialog is showing,
     * which keeps a second call from recycling it again.
     */
    private void dismissDialog() {
        if (this.isShowing()){
            if (cover != null && !cover.isRecycled()) {
                cover.recycle();
                cover = null;
            }
            this.dismiss();
        }
    }

    public void setData(Point point,int marketId,String address,List<MerchantPo> merchantPoList,Bitmap bitmap){
        this.address = "";
        // The new point copies x, y and z and tags them as Web Mercator without projecting them,
        // so the input coordinates must already be in that system.
        sharePoint = new Point(point.getX(),point.getY(),point.getZ(), SpatialReferences.getWebMercator());
        this.marketId = marketId;
        cover = bitmap;
        if (cover != null)iv_cover.setImageBitmap(cover);
        // A null or empty merchant list gives a toast, and the dialog is never shown.
        if (merchantPoList != null && merchantPoList.size()>0){
            List<NearbyMerchantPo> nearbyMerchantPoList = new ArrayList<NearbyMerchantPo>();
            for (int i = 0;i < merchantPoList.size();i++){
                // Each merchant's axis values become a Web Mercator point. Only merchants whose
                // distance from the share point, as returned by
                // CoordinateUtil.getTowPointDistance, is under 50 are kept, along with that
                // distance.
                Point merchantPoint = new Point(merchantPoList.get(i).getxAxis(),merchantPoList.get(i).getyAxis(),merchantPoList.get(i).getzAxis(), SpatialReferences.getWebMercator());
                double distance = CoordinateUtil.getTowPointDistance(sharePoint,merchantPoint);
                if (distance < 50){
                    NearbyMerchantPo nmp = new NearbyMerchantPo();
                    nmp.setDistance(distance);
                    nmp.setMerchantPo(merchantPoList.get(i));
                    nearbyMerchantPoList.add(nmp);
                }
            }
            // Sorts ascending by distance, so 30, 12 and 45 become 12, 30, 45, and the merchant at
            // 12 supplies the label. Equal distances compare as 0.
            Collections.sort(nearbyMerchantPoList, new Comparator<NearbyMerchantPo>() {
                @Override
                public int compare(NearbyMerchantPo t1, NearbyMerchantPo t2) {
                    if (t1.getDistance() > t2.getDistance()) {
                        return 1;
                    }
                    if (t1.getDistance() == t2.getDistance()) {
                        return 0;
                    }
                    return -1;
                }
            });
            if (nearbyMerchantPoList.size() > 0){
                tv_address.setVisibility(View.VISIBLE);
                // The field stores only the merchant name and suffix. The shown text adds a label
                // prefix and, when it is not empty, the address parameter before the name; that
                // parameter shadows the field.
                this.address = nearbyMerchantPoList.get(0).getMerchantPo().getName()+"附近";
                if (!StringUtils.isEmpty(address))tv_address.setText("位置："+address+nearbyMerchantPoList.get(0).getMerchantPo().getName()+"附近");
                else tv_address.setText("位置："+nearbyMerchantPoList.get(0).getMerchantPo().getName()+"附近");
                // The dialog shows itself only when at least one merchant is in range; otherwise a
                // toast appears and it stays hidden.
                show();
            }else {
                ToastUtils.showToast("没有找到附近的商户...");
            }
        }else {
            ToastUtils.showToast("没有找到附近的商户...");
        }
    }

    private void share(){
        // Nothing is shared if setData never set the point. The link carries the market id, x, y,
        // z and the URI-encoded label. The thumbnail comes from a drawable resource passed through
        // BitmapUtils.BitmapBytesAppointLength with 32, not from the cover bitmap.
        if (sharePoint != null)ShareUtils.shareMyLocationToWechat("http://share.example/h5/goApp.html?type=1&mid="+marketId+"&x="+sharePoint.getX()+"&y="+sharePoint.getY()+"&z="+sharePoint.getZ()+"&taddr="+Uri.encode(address), BitmapUtils.BitmapBytesAppointLength(BitmapUtils.getBitmapFormResources(myActivity, R.drawable.icon_share_cover),32));
    }
}

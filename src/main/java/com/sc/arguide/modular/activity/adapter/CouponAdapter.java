/*
 * Shows coupon entries in a RecyclerView, filling each row from a CouponRespPo held in an internal
 * list that notifyData replaces wholesale. Binding chooses the cover image, the colour of the
 * remaining-count badge and the received count for each row. It also attaches a click handler that
 * forwards the entry's id to the one registered OnCouponItemClickListener. Callers set the
 * listener and push data; the adapter itself fetches nothing.
 */
package com.sc.arguide.modular.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ruffian.library.widget.RImageView;
import com.sc.arguide.R;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.bean.CouponRespPo;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain：优惠券适配器
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The adapter owns this list, and notifyData clears and refills it, so later adds or removes
     * on the caller's list do not reach the adapter.
     */
    private List<CouponRespPo> mList = new ArrayList<>();
    /**
     * Stays null until setOnItemClickListener is called; taps are dropped while it is null.
     */
    private OnCouponItemClickListener onItemClickListener = null;

    public CouponAdapter(Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_coupon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Falls back to the default cover when the business is missing or its image URL is empty,
        // so a recycled row never keeps the previous item's picture.
        if (mList.get(position).getBusiness() != null && !StringUtils.isEmpty(mList.get(position).getBusiness().getImageUrl())) {
            ImageUtil.getInstance().showImage(mList.get(position).getBusiness().getImageUrl(), holder.iv_coupon_cover);
        } else {
            ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_default_cover, holder.iv_coupon_cover);
        }
        // The merchant name is blanked rather than left unset when no business is attached,
        // because the row view may be recycled from another item.
        holder.tv_merchant_name.setText(mList.get(position).getBusiness() != null ? mList.get(position).getBusiness().getName() : "");
        holder.tv_coupon_title.setText(mList.get(position).getCoupon().getTitle());
        // Both branches set the background, since a recycled row would otherwise keep the colour
        // of the item it showed before. For example, a number of 5 gives a blue badge reading 5, 0
        // gives a gray badge reading 0, and -3 gives a gray badge reading 0.
        if (mList.get(position).getCoupon().getNumber() > 0) {
            // 剩余数量>0，可以领取，背景色蓝色
            holder.rl_state.setBackgroundResource(R.drawable.shape_bg_btn_blue_20dp);
            holder.tv_surplus_num.setText(String.valueOf(mList.get(position).getCoupon().getNumber()));
        } else {
            // 剩余数量<=0，不可以领取，背景色灰色
            holder.rl_state.setBackgroundResource(R.drawable.shape_bg_btn_gray_20dp);
            // 剩余数量为负时显示0
            if (mList.get(position).getCoupon().getNumber() < 0) {
                holder.tv_surplus_num.setText("0");
            } else {
                holder.tv_surplus_num.setText(String.valueOf(mList.get(position).getCoupon().getNumber()));
            }
        }
        // Zero and negative received counts both display as 0.
        if (mList.get(position).getAcquired() > 0) {
            holder.tv_have_received_num.setText(String.valueOf(mList.get(position).getAcquired()));
        } else {
            holder.tv_have_received_num.setText("0");
        }
        // A new click listener is set on every bind, replacing whatever handler the recycled row
        // carried.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // id有效且剩余数量>0时才回调点击
                if (onItemClickListener != null && mList.get(position).getId() > 0 && mList.get(position).getCoupon().getNumber() > 0) {
                    onItemClickListener.onItemClick(position, mList.get(position).getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        RImageView iv_coupon_cover;
        TextView tv_have_received_num;
        TextView tv_surplus_num;
        TextView tv_merchant_name;
        TextView tv_coupon_title;
        LinearLayout ll_item;
        RelativeLayout rl_state;

        public ViewHolder(View itemView) {
            super(itemView);

            iv_coupon_cover = itemView.findViewById(R.id.iv_coupon_cover);
            tv_have_received_num = itemView.findViewById(R.id.tv_have_received_num);
            tv_surplus_num = itemView.findViewById(R.id.tv_surplus_num);
            tv_merchant_name = itemView.findViewById(R.id.tv_merchant_name);
            tv_coupon_title = itemView.findViewById(R.id.tv_coupon_title);
            ll_item = itemView.findViewById(R.id.ll_item);
            rl_state = itemView.findViewById(R.id.rl_state);
        }
    }

    public interface OnCouponItemClickListener {
        void onItemClick(int position, int id);
    }

    public void setOnItemClickListener(OnCouponItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * A null list is ignored and leaves the current rows on screen, while an empty list clears
     * them. The whole list is redrawn because no per-item change is computed.
     */
    public void notifyData(List<CouponRespPo> list) {
        if (list != null) {
            this.mList.clear();
            this.mList.addAll(list);
            notifyDataSetChanged();
        }
    }
}

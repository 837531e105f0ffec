/*
 * Shows a user's coupons in an adapter-backed list. Each row gets the business image (or a default
 * cover), the coupon title, the business name and the end time, plus a state button whose text,
 * colour and clickability follow the coupon's state and expire values. Rows reuse their child
 * views through a ViewHolder stored as the view tag. Clicks on a usable coupon's button are
 * forwarded to an optional OnMyCouponClickListener with the coupon's address and title.
 */
package com.sc.arguide.modular.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ruffian.library.widget.RImageView;
import com.sc.arguide.R;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.bean.MyCouponPo;

import java.util.List;

public class MyCouponAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater myInflater;
    /**
     * Backing list, held by reference; getCount and getView read it directly, so it must not be
     * null.
     */
    private List<MyCouponPo> mList;
    private OnMyCouponClickListener onMyCouponClickListener = null;

    public MyCouponAdapter(Context context, List<MyCouponPo> list) {
        this.mContext = context;
        this.mList = list;
        this.myInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Returns the position itself, not the MyCouponPo at that position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflates a row and creates its ViewHolder only when there is no view to recycle; a
        // recycled convertView already carries its holder in the tag.
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.layout_item_my_coupon, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (!StringUtils.isEmpty(mList.get(position).getBusiness().getImageUrl())) {
            ImageUtil.getInstance().showImage(mList.get(position).getBusiness().getImageUrl(), viewHolder.iv_coupon_cover);
        } else {
            ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_default_cover, viewHolder.iv_coupon_cover);
        }
        viewHolder.tv_coupon_name.setText(mList.get(position).getCoupon().getTitle());
        viewHolder.tv_market_name.setText(mList.get(position).getBusiness().getName());
        viewHolder.tv_due_time.setText(mList.get(position).getCoupon().getEndTime());
        // Three outcomes: state 0 with expire below 3 (e.g. 2) shows 去使用 on the blue background;
        // state 0 with expire 3 or more shows 已过期 in gray; any non-zero state shows 已使用 in gray.
        if (mList.get(position).getState() == 0) {
            if (mList.get(position).getExpire() < 3) {
                viewHolder.tv_state.setText("去使用");
                viewHolder.rl_state.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_btn_blue_20dp, null));
            } else {
                viewHolder.tv_state.setText("已过期");
                viewHolder.rl_state.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_btn_gray_20dp, null));
            }
        } else {
            viewHolder.tv_state.setText("已使用");
            viewHolder.rl_state.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_btn_gray_20dp, null));
        }
        // A new listener bound to this position is set on every bind, because a recycled row may
        // previously have shown a different coupon.
        viewHolder.rl_state.setOnClickListener(new stateOnClick(position));
        return convertView;
    }

    public void setOnItemClickListener(OnMyCouponClickListener listener) {
        onMyCouponClickListener = listener;
    }

    /**
     * Only onStateClick is called from this adapter; onItemClick is never invoked here.
     */
    public interface OnMyCouponClickListener {
        void onItemClick(int position, int type);

        void onStateClick(String address, String title);
    }

    /**
     * Repeats the getView test, so only a button labelled 去使用 triggers onStateClick; taps in the
     * other states do nothing, as does any tap while no listener is set.
     */
    class stateOnClick implements View.OnClickListener {
        private int position;

        public stateOnClick(int position) {
            this.position = position;
        }


        @Override
        public void onClick(View v) {
            if (mList.get(position).getState() == 0 && mList.get(position).getExpire() < 3) {
                if (onMyCouponClickListener != null)
                    onMyCouponClickListener.onStateClick(mList.get(position).getAddress(), mList.get(position).getCoupon().getTitle());
            }
        }
    }


    /**
     * Looks up the row's child views once per inflated row, so getView can rebind them without
     * repeated findViewById calls.
     */
    public static class ViewHolder {
        public View rootView;
        public RImageView iv_coupon_cover;
        public TextView tv_state;
        public RelativeLayout rl_state;
        public TextView tv_coupon_name;
        public TextView tv_market_name;
        public TextView tv_due_time;
        public LinearLayout ll_item;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.iv_coupon_cover = rootView.findViewById(R.id.iv_coupon_cover);
            this.tv_state = rootView.findViewById(R.id.tv_state);
            this.rl_state = rootView.findViewById(R.id.rl_state);
            this.tv_coupon_name = rootView.findViewById(R.id.tv_coupon_name);
            this.tv_market_name = rootView.findViewById(R.id.tv_market_name);
            this.tv_due_time = rootView.findViewById(R.id.tv_due_time);
            this.ll_item = rootView.findViewById(R.id.ll_item);
        }


    }
}

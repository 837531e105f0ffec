/*
 * Lists market activities in a RecyclerView, binding each row from an ActivityPo in an internal
 * list that notifyData replaces. Binding sets the cover (or a default), the name and the detail
 * text. When both coordinates are known, it also shows the distance from the current position to
 * the activity's market. Taps on a row with a positive id hand the whole ActivityPo and its
 * position to the single registered OnActivityItemClickListener.
 */
package com.sc.arguide.modular.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ruffian.library.widget.RImageView;
import com.sc.arguide.R;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.bean.ActivityPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.utils.LocationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain：集市活动适配器
 */
public class MarketActivityAdapter extends RecyclerView.Adapter<MarketActivityAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The adapter owns this list of rows; notifyData clears and refills it.
     */
    private List<ActivityPo> mList = new ArrayList<>();
    private OnActivityItemClickListener onItemClickListener = null;

    public MarketActivityAdapter(Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_market_activity, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // An empty image URL falls back to the bundled default cover, so recycled rows do not keep
        // an old image.
        if (!StringUtils.isEmpty(mList.get(position).getImageUrl())) {
            ImageUtil.getInstance().showImage(mList.get(position).getImageUrl(), holder.iv_activity_cover);
        } else {
            ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_default_cover, holder.iv_activity_cover);
        }
        holder.tv_activity_name.setText(mList.get(position).getName());
        // The participant-count view is filled from the activity's detail string as is.
        holder.tv_participants_num.setText(mList.get(position).getDetail());
        // GlobalVarUtil.CURRENT_LAT_LNG is shared global state read at bind time. Rows bound
        // before it is set show no distance until they are bound again.
        if (mList.get(position).getMarket() != null && !StringUtils.isEmpty(mList.get(position).getMarket().getLal()) && !StringUtils.isEmpty(GlobalVarUtil.CURRENT_LAT_LNG)) {
            // 集市经纬度和当前经纬度都存在时，计算并显示距离
            holder.tv_distance.setVisibility(View.VISIBLE);
            // getDistance takes the current position first and the market's lal string second, and
            // its integer result is shown only through distanceFormat.
            int distance = LocationUtils.getDistance(GlobalVarUtil.CURRENT_LAT_LNG, mList.get(position).getMarket().getLal());
            holder.tv_distance.setText(LocationUtils.distanceFormat(distance));
        } else {
            holder.tv_distance.setVisibility(View.GONE);
        }
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows whose id is 0 or negative ignore taps. Unlike the coupon adapter, this
                // listener receives the full object rather than just the id.
                if (onItemClickListener != null && mList.get(position).getId() > 0) {
                    onItemClickListener.onItemClick(position, mList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        RImageView iv_activity_cover;
        TextView tv_activity_name;
        TextView tv_distance;
        TextView tv_participants_num;
        LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);

            iv_activity_cover = itemView.findViewById(R.id.iv_activity_cover);
            tv_activity_name = itemView.findViewById(R.id.tv_activity_name);
            tv_distance = itemView.findViewById(R.id.tv_distance);
            tv_participants_num = itemView.findViewById(R.id.tv_participants_num);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }

    public interface OnActivityItemClickListener {
        void onItemClick(int position, ActivityPo po);
    }

    public void setOnItemClickListener(OnActivityItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Null input is ignored; any other list, including an empty one, replaces all rows and redraws
     * the whole list.
     */
    public void notifyData(List<ActivityPo> list) {
        if (list != null) {
            this.mList.clear();
            this.mList.addAll(list);
            notifyDataSetChanged();
        }
    }
}

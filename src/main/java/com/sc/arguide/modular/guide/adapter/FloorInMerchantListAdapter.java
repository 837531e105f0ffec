/*
 * Backs a floor filter in which an extra first row labelled 全部 (all) comes before one row per
 * FloorPlanPo. Selection is tracked by floor id, not by row: a negative id selects the all row,
 * and any other value highlights the floor with that id. getItem maps rows onto the same scheme,
 * returning -1 for the all row and the floor's id otherwise, so its value fits updateFloor.
 */
package com.sc.arguide.modular.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sc.arguide.R;
import com.sc.arguide.bean.FloorPlanPo;

import java.util.ArrayList;
import java.util.List;

public class FloorInMerchantListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater myInflater;

    /**
     * The constructor replaces this with the caller's list itself, without copying it, so later
     * changes the caller makes to that list appear on the next redraw. The list must not be null,
     * because getCount calls size() on it.
     */
    private List<FloorPlanPo> mList = new ArrayList<>();

    /**
     * Id of the selected floor; any negative value selects the all row.
     */
    private int selectecId;

    public FloorInMerchantListAdapter(Context context, List<FloorPlanPo> list, int selectecId) {
        mContext = context;
        this.mList = list;
        this.selectecId = selectecId;
        myInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One more than the number of floors, to make room for the leading all row: 3 floors give
        // 4 rows.
        return mList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return -1;
        }
        // Row positions are shifted by one to skip the all row: with floors [id 3, id 7], position
        // 2 returns 7.
        return mList.get(position - 1).getId();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.layout_item_floor_in_merchant_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position == 0) {
            holder.tv_floor_name.setText("全部");
        } else {
            holder.tv_floor_name.setText(mList.get(position - 1).getFloorName());
        }
        // Every branch sets both the text colour and the background, so a recycled row never keeps
        // the previous row's highlight. If several floors share the selected id, all of them are
        // highlighted.
        if (selectecId < 0) {
            if (position == 0) {
                holder.tv_floor_name.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.rl_item.setBackground(mContext.getResources().getDrawable(R.drawable.bg_shape_merchant_type_selected, null));
            } else {
                holder.tv_floor_name.setTextColor(mContext.getResources().getColor(R.color.tab_text_color));
                holder.rl_item.setBackground(mContext.getResources().getDrawable(R.drawable.bg_shape_merchant_type_unselected, null));
            }
        } else {
            if (position == 0) {
                holder.tv_floor_name.setTextColor(mContext.getResources().getColor(R.color.tab_text_color));
                holder.rl_item.setBackground(mContext.getResources().getDrawable(R.drawable.bg_shape_merchant_type_unselected, null));
            } else if (mList.get(position - 1).getId() == selectecId) {
                holder.tv_floor_name.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.rl_item.setBackground(mContext.getResources().getDrawable(R.drawable.bg_shape_merchant_type_selected, null));
            } else {
                holder.tv_floor_name.setTextColor(mContext.getResources().getColor(R.color.tab_text_color));
                holder.rl_item.setBackground(mContext.getResources().getDrawable(R.drawable.bg_shape_merchant_type_unselected, null));
            }
        }
        return convertView;
    }

    /**
     * ViewHolder提升列表速度，辅助显示
     */
    public static class ViewHolder {
        public View rootView;
        public TextView tv_floor_name;
        public RelativeLayout rl_item;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_floor_name = rootView.findViewById(R.id.tv_floor_name);
            this.rl_item = rootView.findViewById(R.id.rl_item);
        }

    }

    /**
     * 更新楼层显示
     */
    public void updateFloor(int currentFloor) {
        // Takes a floor id, not a row position. Passing a negative value such as -1 moves the
        // highlight back to the all row.
        this.selectecId = currentFloor;
        notifyDataSetChanged();
    }


}

/*
 * Backs a vertical list of floor names and highlights one floor, whose index is counted from the
 * end of the list rather than from the top. notifyData replaces the names and updateFloor moves
 * the highlight; both redraw the list through notifyDataSetChanged. getItem turns a row position
 * into the same end-relative index that updateFloor expects.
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

import java.util.ArrayList;
import java.util.List;

public class FloorAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater myInflater;

    private List<String> mList = new ArrayList<>();

    /**
     * Index of the highlighted floor counted from the last entry, so 0 is the bottom row. It stays
     * 0 until updateFloor is called.
     */
    private int currentShowFloor;

    public FloorAdapter(Context context) {
        mContext = context;
        myInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns an Integer index, not the floor name: with 5 floors, position 0 gives 4 and
        // position 4 gives 0.
        return (mList.size() - (position + 1));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.layout_item_floor, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_floor_name.setText(mList.get(position));
        // Uses the same end-relative rule as getItem: with 5 floors and currentShowFloor 1, the
        // row at position 3 is drawn white on blue. Every other row is set back to subheading text
        // on white, which also resets a recycled row that was highlighted before.
        if (position == (mList.size() - (currentShowFloor + 1))) {
            holder.tv_floor_name.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.rl_item.setBackgroundColor(mContext.getResources().getColor(R.color.bg_button_blue_color));
        } else {
            holder.tv_floor_name.setTextColor(mContext.getResources().getColor(R.color.item_subheading_text_color));
            holder.rl_item.setBackgroundColor(mContext.getResources().getColor(R.color.white));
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
     * 进行数据处理
     */
    public void notifyData(List<String> list) {
        // A null list is ignored and the current floors stay. Otherwise the entries are copied
        // into the adapter's own list, so later changes to the caller's list do not show until
        // notifyData is called again.
        if (list != null) {
            if (mList == null) {
                mList = new ArrayList<>();
            }
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 更新楼层显示
     */
    public void updateFloor(int currentFloor) {
        this.currentShowFloor = currentFloor;
        notifyDataSetChanged();
    }


}

/*
 * List adapter for search results. notifyData copies in a new list and redraws. getView inflates a
 * row or reuses one, keeps the row's two TextViews in a ViewHolder set as the view's tag, and
 * fills in the merchant name and floor name. The adapter keeps its own list, so later changes to a
 * caller's list show only after another notifyData call.
 */
package com.sc.arguide.modular.guide.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sc.arguide.R;
import com.sc.arguide.bean.GuideSearchResultPo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果和热门目的地列表：每行显示商户名称和所在楼层
 */
public class GuideSearchAdapter extends BaseAdapter {

    private final LayoutInflater myInflater;
    private final List<GuideSearchResultPo> mList = new ArrayList<>();

    public GuideSearchAdapter(Activity activity) {
        myInflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Returns the GuideSearchResultPo of the row.
     */
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across notifyData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and given a ViewHolder; a recycled row already carries one
        // in its tag, which saves the findViewById lookups.
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.layout_item_guide_search, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GuideSearchResultPo item = mList.get(position);
        holder.tv_merchant_name.setText(item.getName());
        // A result with no floor gets an empty floor text, which also clears whatever a recycled
        // row showed before.
        holder.tv_floor_name.setText(item.getFloor() != null ? item.getFloor().getFloorName() : "");
        return convertView;
    }

    /**
     * Replaces the rows with a copy of the list; null is ignored.
     */
    public void notifyData(List<GuideSearchResultPo> list) {
        if (list != null) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        TextView tv_merchant_name;
        TextView tv_floor_name;

        ViewHolder(View rootView) {
            tv_merchant_name = rootView.findViewById(R.id.tv_merchant_name);
            tv_floor_name = rootView.findViewById(R.id.tv_floor_name);
        }
    }
}

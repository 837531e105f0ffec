/*
 * Shows hot destinations, each a MerchantTypePo drawn as a cover image captioned with its value,
 * capped at eight entries. The list passed to the constructor is used directly, and this class has
 * no method to replace it. The displayed entries therefore change only when that list changes and
 * the view is redrawn.
 */
package com.sc.arguide.modular.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sc.arguide.R;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.bean.MerchantTypePo;

import java.util.ArrayList;
import java.util.List;

public class HotDestinationAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater myInflater;

    /**
     * Must not be null, because getCount calls size() on it.
     */
    private List<MerchantTypePo> mList = new ArrayList<>();

    public HotDestinationAdapter(Context context, List<MerchantTypePo> list) {
        mContext = context;
        mList = list;
        myInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Caps the display at eight cells: 12 destinations show only the first 8, while 5
        // destinations show all 5.
        if (mList.size() < 8) {
            return mList.size();
        } else {
            return 8;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the MerchantTypePo itself. Positions beyond 7 are never requested, because
        // getCount stops at eight.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.layout_item_hot_destination, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_destination_name.setText(mList.get(position).getValue());
        // The image URL is passed to ImageUtil as it is, with no default cover for an empty URL.
        ImageUtil.getInstance().showImage(mList.get(position).getImageUrl(), holder.iv_destination_cover);
        return convertView;
    }

    /**
     * ViewHolder提升列表速度，辅助显示
     */
    public static class ViewHolder {
        public View rootView;
        public ImageView   iv_destination_cover;
        public TextView tv_destination_name;
        public LinearLayout ll_item;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.iv_destination_cover = rootView.findViewById(R.id.iv_destination_cover);
            this.tv_destination_name = rootView.findViewById(R.id.tv_destination_name);
            this.ll_item = rootView.findViewById(R.id.ll_item);
        }
    }

}

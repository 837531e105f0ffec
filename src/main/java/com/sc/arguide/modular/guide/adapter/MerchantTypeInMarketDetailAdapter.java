/*
 * Shows MerchantTypePo entries as rows with a type icon and name, for a fixed list supplied at
 * construction. No method replaces the list and no click handling is attached. getItem returns the
 * entry's code.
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

public class MerchantTypeInMarketDetailAdapter extends BaseAdapter
{

    private List<MerchantTypePo> mList = new ArrayList<MerchantTypePo>();

    private Context mContext;
    private LayoutInflater myInflater;
    /**
     * Stores the caller's list by reference; the list must be non-null because getCount reads its
     * size.
     */
    public MerchantTypeInMarketDetailAdapter(Context context, List<MerchantTypePo> list)
    {
        mContext = context;
        mList = list;
        myInflater = (LayoutInflater) mContext

                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mList.get(arg0).getCode();
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parentView) {
        View convertChildView = convertView;
        ViewHolder holder = null;
        if (convertChildView == null) {
            convertChildView = myInflater.inflate(R.layout.layout_item_merchant_type_in_market_detail,
                    null);
            holder = new ViewHolder(convertChildView);
            convertChildView.setTag(holder);
        } else {
            holder = (ViewHolder) convertChildView.getTag();
        }

        holder.tv_type_name.setText(mList.get(position).getValue());
        // The image URL goes straight to ImageUtil with no default-image fallback, unlike the
        // other adapters, so what ImageUtil does with an empty URL decides what this row shows.
        ImageUtil.getInstance().showImage(mList.get(position).getImageUrl(),holder.iv_type_cover);

        return convertChildView;
    }


    /**
     * Caches the icon, name and ll_item views of one row so recycled rows skip findViewById.
     */
    public static class ViewHolder {

        public View rootView;

        public ImageView iv_type_cover;//类别图标
        public TextView tv_type_name;//类别名称
        public LinearLayout ll_item;


        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.iv_type_cover = rootView.findViewById(R.id.iv_type_cover);
            this.tv_type_name = rootView.findViewById(R.id.tv_type_name);
            this.ll_item = rootView.findViewById(R.id.ll_item);
        }
    }

}

/*
 * Binds MerchantPo records to list rows that show a cover image, the merchant name and an optional
 * address line, and opens the merchant detail screen when a row is tapped. notifyData swaps in a
 * new list and triggers a redraw. getView recycles rows through a ViewHolder tag, and each bind
 * attaches a listener that holds the row position.
 */
package com.sc.arguide.modular.guide.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ruffian.library.widget.RImageView;
import com.sc.arguide.R;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.bean.MerchantPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.guide.page.MerchantDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class MerchantAdapter extends BaseAdapter
{

    private List<MerchantPo> mList = new ArrayList<MerchantPo>();

    private Context mContext;
    private LayoutInflater myInflater;
    public MerchantAdapter(Context context)
    {
        mContext = context;
        myInflater = (LayoutInflater) mContext

                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position, not the MerchantPo.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        View convertChildView = convertView;
        ViewHolder holder = null;
        // Inflates a new row only when no recycled view is supplied; otherwise it reuses the
        // ViewHolder cached in the tag.
        if (convertChildView == null) {
            convertChildView = myInflater.inflate(R.layout.layout_item_merchant,
                    null);
            holder = new ViewHolder(convertChildView);
            convertChildView.setTag(holder);
        } else {
            holder = (ViewHolder) convertChildView.getTag();
        }

        holder.tv_merchant_name.setText(mList.get(position).getName());
        // The address line appears only when a location is present. A non-empty business number is
        // appended directly after the location with no separator, so location "B2" and number "15"
        // give "位置：B215". Without a location the view is GONE and takes no space.
        if (!StringUtils.isEmpty(mList.get(position).getLocation())) {
            holder.tv_address.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(mList.get(position).getBusinessNum()))
            holder.tv_address.setText("位置：" + mList.get(position).getLocation() + mList.get(position).getBusinessNum());
            else
                holder.tv_address.setText("位置：" + mList.get(position).getLocation());
        }
        else
            holder.tv_address.setVisibility(View.GONE);

        // Falls back to the bundled default merchant cover when the image URL is empty.
        if(!StringUtils.isEmpty(mList.get(position).getImageUrl()))
            ImageUtil.getInstance().showImage(mList.get(position).getImageUrl(),holder.iv_merchant_cover);
        else
            ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_default_merchant_cover,holder.iv_merchant_cover);

        holder.ll_item.setOnClickListener(new itemOnClick(position));
        return convertChildView;
    }

    /**
     * Ignores a null list; otherwise it replaces the contents of mList with the given items and
     * redraws.
     */
    public void notifyData(List<MerchantPo> list) {
        if (list != null) {
            if (mList == null) {
                mList = new ArrayList<>();
            }
            mList.clear();
            mList.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    public static class ViewHolder {

        public View rootView;

        public RImageView iv_merchant_cover;//商家封面
        public TextView tv_merchant_name;//商家名
        public TextView tv_address;//地址
        public LinearLayout ll_item;


        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.iv_merchant_cover = rootView.findViewById(R.id.iv_merchant_cover);
            this.tv_merchant_name = rootView.findViewById(R.id.tv_merchant_name);
            this.tv_address = rootView.findViewById(R.id.tv_address);
            this.ll_item = rootView.findViewById(R.id.ll_item);
        }
    }

    /**
     * Opens MerchantDetailActivity with the merchant id as a String under INTENT_KEY_MERCHANT_ID.
     * The size check skips the tap if the list has shrunk below the captured position since the
     * row was bound.
     */
    class itemOnClick implements View.OnClickListener {
        private int position;

        public itemOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(mList.size()>position)
            {
                Intent intent = new Intent(mContext, MerchantDetailActivity.class);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_MERCHANT_ID,String.valueOf(mList.get(position).getId()));
                mContext.startActivity(intent);
            }
        }
    }
}

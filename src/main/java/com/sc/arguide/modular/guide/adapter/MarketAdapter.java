/*
 * Binds a list of MarketPo records to rows of a list widget and turns taps on a row into
 * navigation to other screens. notifyData replaces the backing list and triggers a redraw. getView
 * then inflates or recycles a row, caches its child views in a ViewHolder, and fills in the cover
 * image, name, description, distance from the current location and up to three hot merchant names.
 * Each bind attaches new click listeners that capture the row position. At click time they look
 * the record up again in mList and open the market detail, merchant list or merchant detail screen
 * only when the market's state is 1.
 */
package com.sc.arguide.modular.guide.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ruffian.library.widget.RImageView;
import com.sc.arguide.R;
import com.sc.arguide.base.utils.ImageUtil;
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.bean.MarketPo;
import com.sc.arguide.bean.MerchantPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.guide.page.MarketDetailActivity;
import com.sc.arguide.modular.guide.page.MerchantDetailActivity;
import com.sc.arguide.modular.guide.page.MerchantListActivity;
import com.sc.arguide.utils.LocationUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketAdapter extends BaseAdapter
{

    /**
     * Starts empty so getCount returns 0 before the first notifyData; notifyData replaces its
     * contents rather than adding to them.
     */
    private List<MarketPo> mList = new ArrayList<MarketPo>();

    private Context mContext;
    private LayoutInflater myInflater;
    private Activity mActivity;

    /**
     * The context serves both for obtaining the inflater and for starting activities from the
     * click listeners.
     */
    public MarketAdapter(Context context,Activity activity)
    {
        mContext = context;
        mActivity = activity;
        myInflater = (LayoutInflater) mContext

                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position itself, not the MarketPo at that position.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parentView) {
        View convertChildView = convertView;
        ViewHolder holder = null;
        // A recycled row arrives with its ViewHolder stored as the tag, so findViewById runs only
        // once per inflated row.
        if (convertChildView == null) {
            convertChildView = myInflater.inflate(R.layout.layout_item_market,
                    null);
            holder = new ViewHolder(convertChildView);
            convertChildView.setTag(holder);
        } else {
            holder = (ViewHolder) convertChildView.getTag();
        }

        // When StringUtils reports the image URL empty, a string built from the bundled default
        // cover's resource id is passed to ImageUtil instead.
        if(!StringUtils.isEmpty(mList.get(position).getImageUrl()))
        ImageUtil.getInstance().showImage(mList.get(position).getImageUrl(),holder.iv_market_cover);
        else
            ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_default_cover,holder.iv_market_cover);

        holder.tv_market_name.setText(mList.get(position).getName());
        holder.tv_market_describe.setText(mList.get(position).getDetail());
        // Distance is shown only when both the device position in GlobalVarUtil.CURRENT_LAT_LNG
        // and the market's coordinate string are present. Otherwise the text is cleared so a
        // recycled row does not keep the previous market's distance.
        if(!StringUtils.isEmpty(GlobalVarUtil.CURRENT_LAT_LNG)&&!StringUtils.isEmpty(mList.get(position).getLal())){
            int distance = LocationUtils.getDistance(GlobalVarUtil.CURRENT_LAT_LNG,mList.get(position).getLal());
            holder.tv_distance.setText(LocationUtils.distanceFormat(distance));
        }
        else
            holder.tv_distance.setText("");

        // State 1 hides the rl_uncultivated overlay and any other state shows it; the click
        // listeners below also do nothing unless the state is 1.
        if(mList.get(position).getState()==1)
            holder.rl_uncultivated.setVisibility(View.GONE);
        else
            holder.rl_uncultivated.setVisibility(View.VISIBLE);

        // All three hot-merchant slots are hidden first because a recycled row may still show
        // slots from the market it displayed before; INVISIBLE keeps their space in the layout.
        holder.rl_hot_merchant_1.setVisibility(View.INVISIBLE);
        holder.rl_hot_merchant_2.setVisibility(View.INVISIBLE);
        holder.rl_hot_merchant_3.setVisibility(View.INVISIBLE);
        // A null or empty business list leaves all three slots hidden. Otherwise the list size
        // picks how many slots to fill: 1 fills the first slot, 2 fills the first two, and any
        // larger size (for example 5) fills all three with items 0 to 2 and ignores the rest.
        if(mList.get(position).getBusinessList()!=null&&mList.get(position).getBusinessList().size() > 0)
        {
            // Show up to three hot merchants
            switch (mList.get(position).getBusinessList().size())
            {
                case 1:
                    holder.rl_hot_merchant_1.setVisibility(View.VISIBLE);
                    holder.tv_hot_merchant_1.setText(mList.get(position).getBusinessList().get(0).getName());
                    break;

                case 2:
                    holder.rl_hot_merchant_1.setVisibility(View.VISIBLE);
                    holder.tv_hot_merchant_1.setText(mList.get(position).getBusinessList().get(0).getName());
                    holder.rl_hot_merchant_2.setVisibility(View.VISIBLE);
                    holder.tv_hot_merchant_2.setText(mList.get(position).getBusinessList().get(1).getName());
                    break;

                default:
                    holder.rl_hot_merchant_1.setVisibility(View.VISIBLE);
                    holder.tv_hot_merchant_1.setText(mList.get(position).getBusinessList().get(0).getName());
                    holder.rl_hot_merchant_2.setVisibility(View.VISIBLE);
                    holder.tv_hot_merchant_2.setText(mList.get(position).getBusinessList().get(1).getName());
                    holder.rl_hot_merchant_3.setVisibility(View.VISIBLE);
                    holder.tv_hot_merchant_3.setText(mList.get(position).getBusinessList().get(2).getName());
                    break;
            }
        }

        // Listeners are replaced on every bind so each one captures the current position. The
        // three hot-merchant listeners get slot indexes 0 to 2 even when a slot is hidden, and
        // their onClick rechecks the list size.
        holder.fl_item.setOnClickListener(new itemOnClick(position));
        holder.rl_search_merchant.setOnClickListener(new searchMerchantOnClick(position));
        holder.rl_hot_merchant_1.setOnClickListener(new hostMerchantOnClick(position,0));
        holder.rl_hot_merchant_2.setOnClickListener(new hostMerchantOnClick(position,1));
        holder.rl_hot_merchant_3.setOnClickListener(new hostMerchantOnClick(position,2));

        return convertChildView;
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the items are copied into mList
     * with clear and addAll, so the adapter keeps its own list object, and notifyDataSetChanged
     * makes the list view call getView again.
     */
    public void notifyData(List<MarketPo> list) {
        if (list != null) {
            if (mList == null) {
                mList = new ArrayList<>();
            }
            mList.clear();
            mList.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Holds direct references to one row's child views, looked up once in the constructor.
     */
    public static class ViewHolder {

        public View rootView;

        public RImageView iv_market_cover;//市场封面
        public TextView tv_distance;//距离
        public TextView tv_market_name;//市场名
        public TextView tv_market_describe;//市场简介
        public RelativeLayout rl_search_merchant;//查找商家按钮
        public TextView tv_hot_merchant_1;//热门商家1
        public RelativeLayout rl_hot_merchant_1;
        public TextView tv_hot_merchant_2;//热门商家2
        public RelativeLayout rl_hot_merchant_2;
        public TextView tv_hot_merchant_3;//热门商家3
        public RelativeLayout rl_hot_merchant_3;
        public FrameLayout fl_item;
        public RelativeLayout rl_uncultivated;


        public ViewHolder(View rootView)
        {
            this.rootView = rootView;
            this.iv_market_cover = rootView.findViewById(R.id.iv_market_cover);
            this.tv_distance = rootView.findViewById(R.id.tv_distance);
            this.tv_market_name = rootView.findViewById(R.id.tv_market_name);
            this.tv_market_describe = rootView.findViewById(R.id.tv_market_describe);
            this.rl_search_merchant = rootView.findViewById(R.id.rl_search_merchant);
            this.tv_hot_merchant_1 = rootView.findViewById(R.id.tv_hot_merchant_1);
            this.rl_hot_merchant_1 = rootView.findViewById(R.id.rl_hot_merchant_1);
            this.tv_hot_merchant_2 = rootView.findViewById(R.id.tv_hot_merchant_2);
            this.rl_hot_merchant_2 = rootView.findViewById(R.id.rl_hot_merchant_2);
            this.tv_hot_merchant_3 = rootView.findViewById(R.id.tv_hot_merchant_3);
            this.rl_hot_merchant_3 = rootView.findViewById(R.id.rl_hot_merchant_3);
            this.fl_item = rootView.findViewById(R.id.fl_item);
            this.rl_uncultivated = rootView.findViewById(R.id.rl_uncultivated);
        }
    }

    /**
     * Opens MarketDetailActivity with the market id under INTENT_KEY_MARKET_ID. The record is read
     * from mList when the tap happens, not when the row was bound, and nothing happens for a state
     * other than 1.
     */
    class itemOnClick implements View.OnClickListener {
        private int position;

        public itemOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(mList.get(position).getState()==1) {
                Intent intent = new Intent(mContext, MarketDetailActivity.class);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID, mList.get(position).getId());
                mContext.startActivity(intent);
            }

        }
    }

    /**
     * Uses the same state check as itemOnClick, but opens MerchantListActivity for the market id.
     */
    class searchMerchantOnClick implements View.OnClickListener {
        private int position;

        public searchMerchantOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(mList.get(position).getState()==1){
                Intent intent = new Intent(mContext, MerchantListActivity.class);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_MARKET_ID,mList.get(position).getId());
                mContext.startActivity(intent);
            }

        }
    }

    /**
     * Opens MerchantDetailActivity for the business in slot item and sends its id as a String.
     * Because of the size check, a tap on slot 2 of a market with two businesses (size 2, item 2)
     * does nothing.
     */
    class hostMerchantOnClick implements View.OnClickListener {
        private int position;
        private int item;

        public hostMerchantOnClick(int position,int item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if(mList.get(position).getState()==1&&mList.get(position).getBusinessList()!=null&&mList.get(position).getBusinessList().size()>item){
                Intent intent = new Intent(mContext, MerchantDetailActivity.class);
                intent.putExtra(GlobalVarUtil.INTENT_KEY_MERCHANT_ID,String.valueOf(mList.get(position).getBusinessList().get(item).getId()));
                mContext.startActivity(intent);
            }
        }
    }

}

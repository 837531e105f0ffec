/*
 * Shows ActivityPo entries as cards with a cover image, name and detail text. When both the
 * activity's market position and the user's current position are known, the card also shows the
 * distance between them. notifyData replaces the entries and redraws the list. Tapping a card
 * checks the global user info: a logged-in user goes to the activity detail screen with the
 * ActivityPo attached, and anyone else goes to the login screen. Location and login state are read
 * from GlobalVarUtil each time a row is bound or tapped.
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
import com.sc.arguide.bean.ActivityPo;
import com.sc.arguide.common.GlobalVarUtil;
import com.sc.arguide.modular.activity.page.ActivityDetailActivity;
import com.sc.arguide.modular.login.page.LoginActivity;
import com.sc.arguide.utils.LocationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotActivityAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater myInflater;

    private List<ActivityPo> mList = new ArrayList<>();

    private int currentShowFloor;

    public HotActivityAdapter(Context context) {
        mContext = context;
        myInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns an Integer counted from the end of the list, not the ActivityPo: with 4 entries,
        // position 0 gives 3.
        return (mList.size() - (position + 1));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.layout_item_market_activity, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (!StringUtils.isEmpty(mList.get(position).getImageUrl())) {
            ImageUtil.getInstance().showImage(mList.get(position).getImageUrl(), holder.iv_activity_cover);
        } else {
            ImageUtil.getInstance().showImage("drawable://" + R.drawable.icon_default_cover, holder.iv_activity_cover);
        }
        holder.tv_activity_name.setText(mList.get(position).getName());
        holder.tv_participants_num.setText(mList.get(position).getDetail());
        // The distance is shown only when the activity has a market with a non-empty lal string
        // and the current position is known. Otherwise the view is hidden, which also clears a
        // distance left on a recycled row.
        if (mList.get(position).getMarket() != null && !StringUtils.isEmpty(mList.get(position).getMarket().getLal()) && !StringUtils.isEmpty(GlobalVarUtil.CURRENT_LAT_LNG)) {
            holder.tv_distance.setVisibility(View.VISIBLE);
            // LocationUtils.getDistance takes both positions as strings and returns an int, which
            // distanceFormat turns into display text.
            int distance = LocationUtils.getDistance(GlobalVarUtil.CURRENT_LAT_LNG, mList.get(position).getMarket().getLal());
            holder.tv_distance.setText(LocationUtils.distanceFormat(distance));
        } else {
            holder.tv_distance.setVisibility(View.GONE);
        }
        // A new listener carrying this row's position is attached on every bind, so a recycled
        // view never fires for the row it showed before.
        holder.ll_item.setOnClickListener(new itemOnclick(position));
        return convertView;
    }

    /**
     * ViewHolder提升列表速度，辅助显示
     */
    public static class ViewHolder {
        RImageView iv_activity_cover;
        TextView   tv_activity_name;
        TextView   tv_distance;
        TextView   tv_participants_num;
        LinearLayout ll_item;

        public ViewHolder(View rootView) {
            this.iv_activity_cover = rootView.findViewById(R.id.iv_activity_cover);
            this.tv_activity_name = rootView.findViewById(R.id.tv_activity_name);
            this.tv_distance = rootView.findViewById(R.id.tv_distance);
            this.tv_participants_num = rootView.findViewById(R.id.tv_participants_num);
            this.ll_item = rootView.findViewById(R.id.ll_item);
        }
    }

    public void notifyData(List<ActivityPo> list) {
        // A null list leaves the current entries in place. Otherwise the items are copied into the
        // adapter's own list.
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
     * This inner class is non-static so it can reach mContext and mList. When clicked, it looks up
     * the entry at the position captured when the row was bound.
     */
    class itemOnclick implements View.OnClickListener {
        private int position;

        public itemOnclick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A user counts as logged in only when USER_INFO is set and its id is positive.
            if (GlobalVarUtil.USER_INFO != null && GlobalVarUtil.USER_INFO.getId() > 0) {
                Intent intent = new Intent(mContext, ActivityDetailActivity.class);
                // The cast requires ActivityPo to implement Serializable; otherwise a
                // ClassCastException is thrown when the card is tapped.
                intent.putExtra(GlobalVarUtil.INTENT_KEY_ACTIVITY_INFO, (Serializable) mList.get(position));
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        }
    }

}

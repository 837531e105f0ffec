/*
 * Renders a list of MerchantTypePo entries as selectable type labels. The entry whose code equals
 * selectedCode gets white text and the selected background; every other entry gets the tab text
 * colour and the unselected background. updateSelectedCode changes the highlighted code and
 * redraws the rows. getItem returns an entry's code rather than the entry itself.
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
import com.sc.arguide.base.utils.StringUtils;
import com.sc.arguide.bean.MerchantTypePo;

import java.util.ArrayList;
import java.util.List;

public class MerchantTypeAdapter extends BaseAdapter {
    private List<MerchantTypePo> mList = new ArrayList<MerchantTypePo>();

    private Context mContext;
    private LayoutInflater myInflater;
    private String selectedCode;

    /**
     * The caller's list is kept by reference, not copied, so it must not be null, and later
     * changes to it appear after the next notifyDataSetChanged. An empty code starts with nothing
     * highlighted.
     */
    public MerchantTypeAdapter(Context context, List<MerchantTypePo> list, String code) {
        mContext = context;
        mList = list;
        selectedCode = code;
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
    public View getView(int position, View convertView, ViewGroup parentView) {
        View convertChildView = convertView;
        ViewHolder holder = null;
        if (convertChildView == null) {
            convertChildView = myInflater.inflate(R.layout.layout_item_merchant_type,
                    null);
            holder = new ViewHolder(convertChildView);
            convertChildView.setTag(holder);
        } else {
            holder = (ViewHolder) convertChildView.getTag();
        }

        holder.tv_type.setText(mList.get(position).getValue());

        // Example: with selectedCode "B", the row whose code is "B" gets the selected style and
        // every other row gets the unselected one. Both branches set the colour and the
        // background, so a recycled row never keeps a stale highlight.
        if (!StringUtils.isEmpty(selectedCode) && mList.get(position).getCode().equals(selectedCode)) {
            holder.tv_type.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.rl_item.setBackground(mContext.getResources().getDrawable(R.drawable.bg_shape_merchant_type_selected, null));
        } else {
            holder.tv_type.setTextColor(mContext.getResources().getColor(R.color.tab_text_color));
            holder.rl_item.setBackground(mContext.getResources().getDrawable(R.drawable.bg_shape_merchant_type_unselected, null));
        }


        return convertChildView;
    }

    /**
     * Only the stored code changes; notifyDataSetChanged makes every visible row re-run the
     * comparison in getView.
     */
    public void updateSelectedCode(String code) {
        this.selectedCode = code;
        notifyDataSetChanged();
    }

    public static class ViewHolder {

        public View rootView;

        public TextView tv_type;//类型名称
        public RelativeLayout rl_item;


        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_type = rootView.findViewById(R.id.tv_type);
            this.rl_item = rootView.findViewById(R.id.rl_item);
        }
    }
}

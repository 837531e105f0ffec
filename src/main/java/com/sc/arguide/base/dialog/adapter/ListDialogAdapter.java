/*
 * Feeds a list dialog one text row per string, reusing recycled row views so only the text is
 * rebound; the list is held by reference, not copied here.
 */
package com.sc.arguide.base.dialog.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sc.arguide.R;

import java.util.List;

/**
 * 列表dialog的适配器：每行一个文字
 */
public class ListDialogAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<String> mList;

    public ListDialogAdapter(Activity activity, List<String> list) {
        mActivity = activity;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names whatever string is at that index, not a
        // fixed item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot false keeps the parent's layout params for the row without adding it,
            // since the list view adds rows itself.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.layout_item_dialog_list, parent, false);
        }
        TextView tv_item_name = convertView.findViewById(R.id.tv_item_name);
        tv_item_name.setText(mList.get(position));
        return convertView;
    }
}

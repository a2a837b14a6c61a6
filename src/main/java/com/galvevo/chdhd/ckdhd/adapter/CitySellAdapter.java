/*
 * Adapts a list of QuickloginFormBean entries for a ListView, showing each entry's city name in a
 * single TextView.
 */
package com.galvevo.chdhd.ckdhd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevo.chdhd.R;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;

import java.util.List;

/**
 * 城市选择
 */
public class CitySellAdapter extends BaseAdapter {
    /**
     * Held by reference, so the owner's later changes show after notifyDataSetChanged.
     */
    private List<QuickloginFormBean> list_QuickloginFormBean;

    private Context context;

    public CitySellAdapter(Context context, List<QuickloginFormBean> list_QuickloginFormBean) {
        this.list_QuickloginFormBean = list_QuickloginFormBean;
        this.context = context;
    }

    /** item总数 */
    @Override
    public int getCount() {
        return list_QuickloginFormBean.size();
    }

    @Override
    public QuickloginFormBean getItem(int position) {
        return list_QuickloginFormBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates a row only when no recycled view is given; the ViewHolder kept in the tag saves
        // the findViewById lookup on reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_citysel_item, null);
            viewHolder.csmc_tv = (TextView) convertView.findViewById(R.id.csmc_tv); //城市名称
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every call, because a recycled row still shows the city of its previous position.
        viewHolder.csmc_tv.setText(list_QuickloginFormBean.get(position).getCsmc());
        return convertView;
    }

    class ViewHolder {
        TextView csmc_tv; //城市名称
    }
}

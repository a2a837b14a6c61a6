/*
 * Lists bank cards held in QuickloginFormBean records, one row each, with the bank name, the card
 * number and a default-card tag whose visibility is set from sfmr. Views are recycled through a
 * ViewHolder kept in the tag. The list is read by reference, so changes made by the caller appear
 * after the adapter is notified.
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
 * 银行卡adapter
 */
public class YhkAdapter extends BaseAdapter {
    private List<QuickloginFormBean> list_QuickloginFormBean;

    private Context context;


    public YhkAdapter(Context context, List<QuickloginFormBean> list_QuickloginFormBean) {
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
        // Ids are positions and change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up only when a row is first inflated; a recycled row takes its holder
        // from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_yhk_item, null);

            /**
             * 银行名称
             */
            viewHolder.yhmc_tv = (TextView) convertView.findViewById(R.id.yhmc_tv);
            /**
             * 银行卡号
             */
            viewHolder.yhkh_tv = (TextView) convertView.findViewById(R.id.yhkh_tv);
            /**
             * 是否默认
             */
            viewHolder.ismr_tv = (TextView) convertView.findViewById(R.id.ismr_tv);

                convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.yhmc_tv.setText(list_QuickloginFormBean.get(position).getYhmc());
        viewHolder.yhkh_tv.setText(list_QuickloginFormBean.get(position).getYhkh());
     // sfmr is compared as the string "0" with the constant first, so a null value takes the else
     // branch instead of throwing.
     if ("0".equals(list_QuickloginFormBean.get(position).getSfmr()))
     {
         viewHolder.ismr_tv.setVisibility(View.GONE);
     }
     else
     {
         viewHolder.ismr_tv.setVisibility(View.GONE);
     }

        return convertView;
    }

    class ViewHolder {

        /**
         * 银行名称
         */
        TextView yhmc_tv;
        /**
         * 银行卡号
         */
        TextView yhkh_tv;
        /**
         * 是否默认
         */
        TextView ismr_tv;

    }
}

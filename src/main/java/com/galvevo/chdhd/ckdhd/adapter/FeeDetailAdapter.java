/*
 * Shows a list of BljlFormBean fee records, one row per bean, with the order id, fee description,
 * amount and time in four text fields. The constructor keeps the caller's list by reference, so
 * later changes to it only appear once the adapter is notified.
 */
package com.galvevo.chdhd.ckdhd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevo.chdhd.R;
import com.galvevo.chdhd_App_interface.bljl.BljlFormBean;

import java.util.List;

/**
 * 计费记录页面
 */
public class FeeDetailAdapter extends BaseAdapter{


    private List<BljlFormBean> list_BljlFormBean;
    private Context context;

    public FeeDetailAdapter(Context context, List<BljlFormBean> list_BljlFormBean) {
        this.list_BljlFormBean = list_BljlFormBean;
        this.context = context;
    }

    /** item总数 */
    @Override
    public int getCount() {
        return list_BljlFormBean.size();
    }

    @Override
    public BljlFormBean getItem(int position) {
        return list_BljlFormBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Each row is inflated once and then recycled. The ViewHolder kept in the view's tag saves
        // the findViewById lookups, and all four fields are rewritten on every call, so no text
        // from an earlier record is left behind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_fee_detail_item, null);

            /** 订单ID */
            viewHolder.order_id_tv = (TextView) convertView.findViewById(R.id.order_id_tv);
            /** 费用描述*/
            viewHolder.fee_detail_tv = (TextView) convertView.findViewById(R.id.fee_detail_tv);
            /** 费用*/
            viewHolder.fee_tv = (TextView) convertView.findViewById(R.id.fee_tv);
            /** 时间*/
            viewHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.order_id_tv.setText(list_BljlFormBean.get(position).getOrderid());
        viewHolder.fee_detail_tv.setText(list_BljlFormBean.get(position).getFxqmc());
        // The amount gets a space and the yuan unit appended, so an fyje of 12.5 is shown as "12.5
        // 元".
        viewHolder.fee_tv.setText(list_BljlFormBean.get(position).getFyje()+" 元");
        viewHolder.time_tv.setText(list_BljlFormBean.get(position).getJfsj());

        return convertView;
    }

    class ViewHolder {
        /** 订单ID */
        TextView order_id_tv;
        /** 费用描述*/
        TextView fee_detail_tv;
        /** 费用*/
        TextView fee_tv;
        /** 时间*/
        TextView time_tv;
    }
}

/*
 * Renders refund progress entries from BljlFormBean records, one row each, with a status text, a
 * time, a status icon and a small arrow. The arrow appears under every row except the last. Rows
 * are reused through a ViewHolder kept in the view tag, so the icon and the arrow visibility are
 * set explicitly on every call.
 */
package com.galvevo.chdhd.ckdhd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevo.chdhd.R;
import com.galvevo.chdhd_App_interface.bljl.BljlFormBean;

import java.util.List;

/**
 * Tkjd Adapter
 */
public class TkjdAdapter extends BaseAdapter {
    private List<BljlFormBean> list_BljlFormBean;

    private Context context;


    public TkjdAdapter(Context context, List<BljlFormBean> list_BljlFormBean) {
        this.list_BljlFormBean = list_BljlFormBean;
        this.context = context;
    }

    /**
     *
     * @return item总数
     */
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_tkjd_item, null);
            /** 退款文字*/
            viewHolder.tk_txt_tv = (TextView) convertView.findViewById(R.id.tk_txt_tv);
            /**时间*/
            viewHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            /** 图标*/
            viewHolder.tk_icon_iv=(ImageView) convertView.findViewById(R.id.tk_icon_iv);
            viewHolder.tk_icon_xx_iv=(ImageView) convertView.findViewById(R.id.tk_icon_xx_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The small arrow is hidden only on the final row. With three records, positions 0 and 1
        // show it and position 2 does not.
        if(position==(list_BljlFormBean.size()-1))
        {
            viewHolder.tk_icon_xx_iv.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.tk_icon_xx_iv.setVisibility(View.VISIBLE);
        }
        // A recycled row may carry the rejected icon; every row starts from the layout's icon.
        viewHolder.tk_icon_iv.setBackgroundResource(android.R.drawable.presence_online);
        // Maps thzt to row content: 0 is the refund request with thsj, and 1 is refunded with the
        // thje amount and time. 2 and 3 both read under review with an empty time, and 4 is
        // rejected with its time and a separate icon. A null thzt throws NullPointerException, as
        // any string switch does on null.
        switch (list_BljlFormBean.get(position).getThzt()) {
            case "0":
                /** 退款申请*/
                viewHolder.tk_txt_tv.setText("退款申请");
                viewHolder.time_tv.setText(list_BljlFormBean.get(position).getThsj());
                break;
            case "1":
                /** 已退款*/
                viewHolder.tk_txt_tv.setText("已退款："+list_BljlFormBean.get(position).getThje() + "元");
                viewHolder.time_tv.setText(list_BljlFormBean.get(position).getThsj());
                break;
            case "2":
                /** 审核中*/
                viewHolder.tk_txt_tv.setText("审核中");
                viewHolder.time_tv.setText("");
                break;
            case "3":
                /** 审核中*/
                viewHolder.tk_txt_tv.setText("审核中");
                viewHolder.time_tv.setText("");
                break;
            case "4":
                /** 审核未通过*/
                viewHolder.tk_txt_tv.setText("审核未通过");
                viewHolder.time_tv.setText(list_BljlFormBean.get(position).getThsj());
                // Only the rejected status changes the icon; it is reset above for every row.
                viewHolder.tk_icon_iv.setBackgroundResource(R.drawable.icon_tk2);
                break;
        }
        return convertView;
    }

    class ViewHolder {
        /** 退款文字*/
        TextView tk_txt_tv;
        /** 时间*/
        TextView time_tv;
        /** 图标*/
        ImageView tk_icon_iv;
        /** 小箭头*/
        ImageView tk_icon_xx_iv;
    }
}

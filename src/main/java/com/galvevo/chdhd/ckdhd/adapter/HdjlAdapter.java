/*
 * Binds battery-swap records (HdlcFormBean) to list rows that show the battery code, the take and
 * put slot names, and the borrow and return times. Rows are recycled through a ViewHolder kept in
 * the view tag. Each call rewrites all five fields, so a reused view never keeps the previous
 * record's text.
 */
package com.galvevo.chdhd.ckdhd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevo.chdhd.R;
import com.galvevo.chdhd_App_interface.hdlc.HdlcFormBean;

import java.util.List;

/**
 * 换电记录
 */
public class HdjlAdapter extends BaseAdapter {
    private List<HdlcFormBean> list_HdlcFormBean;

    private Context context;


    public HdjlAdapter(Context context, List<HdlcFormBean> list_HdlcFormBean) {
        this.list_HdlcFormBean = list_HdlcFormBean;
        this.context = context;
    }

    /** item总数 */
    @Override
    public int getCount() {
        return list_HdlcFormBean.size();
    }

    @Override
    public HdlcFormBean getItem(int position) {
        return list_HdlcFormBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions. getItem and getView index the caller's list directly, so a position
        // outside its size throws.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       ViewHolder viewHolder;
        // Views are only looked up on first inflation; recycled rows reuse the holder from the
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_hdjl_item, null);

            viewHolder.dcbh_tv = (TextView) convertView.findViewById(R.id.dcbh_tv); //电池编号
            viewHolder.qcg_tv = (TextView) convertView.findViewById(R.id.qcg_tv);
            viewHolder.frg_tv = (TextView) convertView.findViewById(R.id.frg_tv);
            viewHolder.borrow_time_tv = (TextView) convertView.findViewById(R.id.borrow_time_tv); //借取时间
            viewHolder.return_time_tv = (TextView) convertView.findViewById(R.id.return_time_tv); //归还时间
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.dcbh_tv.setText(list_HdlcFormBean.get(position).getDcdm());
        // The take slot shows qjgmc and the put slot shows fjgmc.
        viewHolder.qcg_tv.setText(list_HdlcFormBean.get(position).getQjgmc());
        viewHolder.frg_tv.setText(list_HdlcFormBean.get(position).getFjgmc());
        viewHolder.borrow_time_tv.setText(list_HdlcFormBean.get(position).getJqsj());
        viewHolder.return_time_tv.setText(list_HdlcFormBean.get(position).getGhsj());
        return convertView;
    }

    class ViewHolder {

        TextView dcbh_tv;
        TextView qcg_tv; //取车格
        TextView frg_tv; //放车格
        TextView borrow_time_tv; //借取时间
        TextView return_time_tv; //归还时间

    }
}

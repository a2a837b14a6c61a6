/*
 * Shows rental records (HdlcFormBean) with a bike number and times whose labels depend on scbs.
 * For scbs 0 and 1 the single time jqsj is labelled as lock or unlock time and the return-time row
 * is hidden. For 2 the return row is shown with ghsj, and jqsj is labelled as the rental time.
 * Views are recycled through a ViewHolder kept in the tag, so each matched branch sets the row's
 * visibility itself.
 */
package com.galvevo.chdhd.ckdhd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevo.chdhd.R;
import com.galvevo.chdhd_App_interface.hdlc.HdlcFormBean;

import java.util.List;

/**
 * 租车记录Adapter
 */
public class ZcjlAdapter extends BaseAdapter {
	private List<HdlcFormBean> list_HdlcFormBean;

	private Context context;

	public ZcjlAdapter(Context context, List<HdlcFormBean> list_HdlcFormBean) {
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
		// Ids are positions and change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.layout_zcjl_item, null);

			/** 单车编号 */
			viewHolder.ddcbh_tv = (TextView) convertView
					.findViewById(R.id.ddcbh_tv);

			/** 借取时间,开锁时间，关锁时间 */
			viewHolder.borrow_time_tv = (TextView) convertView
					.findViewById(R.id.borrow_time_tv); // 借取时间
			/** 时间标签 */
			viewHolder.name_txt_tv = (TextView) convertView
					.findViewById(R.id.name_txt_tv); // 租车时间 开锁时间 关锁时间
			/** 归还时间 */
			viewHolder.return_time_tv = (TextView) convertView
					.findViewById(R.id.return_time_tv); // 归还时间
			/**
			 * 还车时间隐藏的组件
			 */
			viewHolder.hcsj_ll = (LinearLayout) convertView
					.findViewById(R.id.hcsj_ll);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.ddcbh_tv.setText(list_HdlcFormBean.get(position).getDdcdm());
		// scbs is compared as a string with the constant first, so a null value matches no branch
		// instead of throwing.
		String scbs = list_HdlcFormBean.get(position).getScbs();
		if ("0".equals(scbs))
		{
			viewHolder.hcsj_ll.setVisibility(View.GONE);
			viewHolder.borrow_time_tv
					.setText(list_HdlcFormBean.get(position).getJqsj());
			viewHolder.name_txt_tv.setText("关锁时间：");
		}
else if ("1".equals(scbs))
		{
			viewHolder.hcsj_ll.setVisibility(View.GONE);
			viewHolder.borrow_time_tv
					.setText(list_HdlcFormBean.get(position).getJqsj());
			viewHolder.name_txt_tv.setText("开锁时间：");
		}
		 else if ("2".equals(scbs))
		{
			// Only this case shows hcsj_ll; cases 0 and 1 hide it again on recycled rows where it
			// was visible.
			viewHolder.hcsj_ll.setVisibility(View.VISIBLE);
			 viewHolder.return_time_tv
					.setText(list_HdlcFormBean.get(position).getGhsj());
			viewHolder.borrow_time_tv
					.setText(list_HdlcFormBean.get(position).getJqsj());
			viewHolder.name_txt_tv.setText("租车时间：");
		}

		return convertView;
	}

	class ViewHolder {

		/** 单车编号 */
		TextView ddcbh_tv;

		/** 关锁时间,租取时间,开锁时间 */
		TextView borrow_time_tv;
		/** 时间标签 */
		TextView name_txt_tv;
		/** 还时间 */
		TextView return_time_tv;
		//还时间控件布局对象
		LinearLayout hcsj_ll;

	}
}

/*
 * Builds a city-picker dialog that lists QuickloginFormBean entries and reports the tapped one to
 * a PriorityListener. The Builder keeps the caller's context, listener, list and fromWhere flag.
 * create() inflates the layout, fills the ListView through a CitySellAdapter and sizes the list to
 * its rows. It then sets the window width to 60% of the screen and caps the list at half the
 * screen height. A tap either reports at once or, when fromWhere is "1", asks for confirmation
 * first, and the picker is dismissed in every path.
 */
package com.galvevo.chdhd.ckdhd.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galvevo.chdhd.R;
import com.galvevo.chdhd.ckdhd.adapter.CitySellAdapter;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class CitySelDialog extends Dialog
{
    
    public CitySelDialog(Context context)
    {
        super(context);
    }
    
    public CitySelDialog(Context context, int theme)
    {
        super(context, theme);
    }
    
    /**
     * Each create() call builds a new dialog and repoints the listview and mCitySellAdapter fields
     * at it, so those fields describe only the most recently created dialog.
     */
    public static class Builder
    {
        private Context context;
        private String fromWhere;
        
        private CitySellAdapter mCitySellAdapter;
        private ListView listview;
        
        private PriorityListener listener;
        /**
         * The constructor replaces this empty list with the caller's list; the click handler looks
         * entries up in it by clicked position, so it must keep the same order as the adapter's
         * rows.
         */
        private List<QuickloginFormBean> list_QuickloginFormBean = new ArrayList<QuickloginFormBean>();
        private DecimalFormat DF = new DecimalFormat("######0.00");
        
        public Builder(Context context, PriorityListener listener,
            List<QuickloginFormBean> list_QuickloginFormBean, String fromWhere)
        {
            this.context = context;
            this.listener = listener;
            this.list_QuickloginFormBean = list_QuickloginFormBean;
            this.fromWhere = fromWhere;
        }
        
        /**
         * Create the custom dialog
         */
        public CitySelDialog create()
        {
            // instantiate the dialog with the custom Theme
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_dialog_citysel, null);
            final CitySelDialog dialog = new CitySelDialog(context, R.style.MyDialog);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
            window.setWindowAnimations(R.style.MyDialogAnim);
            dialog.setCanceledOnTouchOutside(true); // 点击外部可取消
            dialog.setContentView(layout);
            
            listview = (ListView)layout.findViewById(R.id.listview);
            mCitySellAdapter = new CitySellAdapter(context, list_QuickloginFormBean);
            listview.setAdapter(mCitySellAdapter);
            // Makes the list as tall as all its rows plus dividers so the dialog wraps it; the
            // screen-height check below may shrink it again.
            setListViewHeight(listview);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                // ps is the clicked row and indexes list_QuickloginFormBean directly; it is final
                // so the AlertDialog's button listeners can still read it later.
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, final int ps, long arg3)
                {
                    if("1".equals(fromWhere))
                    {// 先确认再切换
                        new AlertDialog.Builder(context).setTitle("提示")
                            .setMessage("确定将您的位置切换到 " + list_QuickloginFormBean.get(ps).getCsmc())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface mdialog, int which)
                                {
                                    // Confirm reports the entry and then closes both the picker
                                    // and the confirmation; Cancel below also closes both, so
                                    // choosing again means reopening the picker.
                                    listener.refreshPriorityUI(list_QuickloginFormBean.get(ps));
                                    dialog.dismiss();
                                    mdialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface mdialog, int which)
                                {
                                    dialog.dismiss();
                                    mdialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                    }
                    else
                    {// 直接切换
                        listener.refreshPriorityUI(list_QuickloginFormBean.get(ps));
                        dialog.dismiss();
                    }
                    
                }
                
            });
            
            // The context must be an Activity here, or the cast throws ClassCastException; this
            // display's size drives both the width and the height cap.
            WindowManager wm = ((Activity)context).getWindowManager();
            Display d = wm.getDefaultDisplay();
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            // A 1080 px wide display gives 648 px; the int cast drops any fraction.
            p.width = (int)(d.getWidth() * 0.6); // 宽度设置为屏幕的0.6
            // If the rows are taller than 50% of the screen, the list is capped at 50% of the
            // screen. On a 1920 px screen, rows over 960 px become a 960 px list.
            if (getTotalHeightofListView(listview) > d.getHeight() * 0.5)
            {
                ViewGroup.LayoutParams params = listview.getLayoutParams();
                params.height = (int)(d.getHeight() * 0.5);
                listview.setLayoutParams(params);
            }
            
            // p is the window's attribute object, and handing it back through setAttributes makes
            // the new width take effect.
            dialog.getWindow().setAttributes(p); // 设置生效
            
            return dialog;
        }
        
        /**
         * Sums the measured height of every row, asking the adapter for a fresh view per position;
         * unlike setListViewHeight it leaves out dividers. A null or empty adapter gives 0.
         */
        public int getTotalHeightofListView(ListView list)
        {
            ListAdapter mAdapter = list.getAdapter();
            
            if (mAdapter == null)
            {
                // when adapter is null
                return 0;
            }
            
            int totalHeight = 0;
            
            for (int i = 0; i < mAdapter.getCount(); i++)
            {
                View mView = mAdapter.getView(i, null, list);
                mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += mView.getMeasuredHeight();
            }
            
            return totalHeight;
        }
        
        public void setListViewHeight(ListView listView)
        {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter != null)
            {
                int totalHeight = 0;
                for (int i = 0; i < listAdapter.getCount(); i++)
                {
                    View listItem = listAdapter.getView(i, null, listView);
                    // measure(0, 0) passes size 0 in UNSPECIFIED mode, the same as the explicit
                    // specs in getTotalHeightofListView, so each row reports its natural height.
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                // Dividers sit only between rows, hence count minus one: three 100 px rows with 2
                // px dividers give 300 + 2 * 2 = 304 px.
                params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
                listView.setLayoutParams(params);
            }
        }
        
        /**
         * Receives the chosen QuickloginFormBean on the UI thread, before the picker is dismissed.
         */
        public interface PriorityListener
        {
            public void refreshPriorityUI(QuickloginFormBean mQuickloginFormBean);
        }
        
    }
}

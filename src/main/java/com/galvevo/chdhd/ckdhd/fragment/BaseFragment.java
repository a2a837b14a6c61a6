/*
 * Base fragment offering toast helpers and one loading dialog held in a field. createLoadingDialog
 * builds and shows the dialog and records the show time in mPreClickTime, and dismisProgressDialog
 * closes whatever dialog that field holds. Key presses on the dialog cancel the ThreadPoolManager
 * task: at once when cancelable, and otherwise only after more than 60 seconds.
 */
package com.galvevo.chdhd.ckdhd.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevo.chdhd.R;
import com.galvevo.chdhd.common.util.ThreadPoolManager;

public class BaseFragment extends Fragment
{
    /**
     * Time the loading dialog was shown, in milliseconds; the starting point of the 60-second wait
     * for a non-cancelable dialog.
     */
    private long mPreClickTime;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    public void showMessage(String text)
    {
        showMessage(text, Toast.LENGTH_SHORT);
    }
    
    public void showMessage(String text, int duration)
    {
        Toast.makeText(getActivity(), text, duration).show();
    }
    
    /**
     * Only one dialog is tracked: a second createLoadingDialog replaces the reference, leaving
     * dismisProgressDialog able to close only the newest one.
     */
    private Dialog loadingDialog;
    
    /**
     * 得到自定义的progressDialog
     * 
     * @param context
     * @param msg
     * @return
     */
    @SuppressLint("InflateParams")
    public Dialog createLoadingDialog(Context context, String msg, final boolean cancelable)
    {
        try
        {
            
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
            LinearLayout layout = (LinearLayout)v.findViewById(R.id.dialog_view);// 加载布局
            TextView tipTextView = (TextView)v.findViewById(R.id.tipTextView);// 提示文字
            
            tipTextView.setText(msg);// 设置加载信息
            loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
            
            loadingDialog.setCancelable(cancelable);// 是否可以用“返回键”取消
            loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
            loadingDialog.show();
            mPreClickTime = System.currentTimeMillis();
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    // Every key event, presses and releases alike, reaches this listener, so a
                    // cancelable dialog cancels the task on the first key touched.
                    if (cancelable)
                    {
                        ThreadPoolManager.getInstance().cancelTask();
                    }
                    else
                    {
                        // 超过60秒后才允许取消
                        long mCurClickTime = System.currentTimeMillis();
                        // The long division truncates to whole seconds before the float
                        // conversion: 60,999 ms gives 60, which is not over 60, so unlocking needs
                        // at least 61 s.
                        float timeD = (mCurClickTime - mPreClickTime) / 1000;
                        if (timeD > 60)
                        {
                            if (loadingDialog != null)
                            {
                                // Once unlocked the dialog accepts back-key cancellation, and
                                // returning false below leaves the key to the dialog's own
                                // handling.
                                loadingDialog.setCancelable(true);
                                mPreClickTime = 0;
                                ThreadPoolManager.getInstance().cancelTask();
                            }
                        }
                        Log.e("=====================", (mCurClickTime - mPreClickTime) + "========");
                    }
                    return false;
                }
            });
            
        }
        catch (Throwable e)
        {
            Log.e("dailog", "create dailog fail");
        }
        return loadingDialog;
    }
    
    /**
     * 销毁等待页面
     */
    protected void dismisProgressDialog()
    {
        try
        {
            if (loadingDialog != null)
            {
                loadingDialog.dismiss();
            }
        }
        catch (Throwable e)
        {
            Log.e("BaseFragment", "dismis progress dialog fail");
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
}

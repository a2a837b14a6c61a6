/*
 * Side-menu fragment that shows the user's battery, swap count and expiry time and opens account
 * screens. onCreateView inflates the layout, and initView binds the views and fills them from the
 * stored user info. Two runnables are then queued on ThreadPoolManager. Each posts a JSON form to
 * the server and always sends one Message to the handler: what 1 with an HdlcFormBean, what 31
 * with a QuickloginFormBean, or -1 on failure. The handler runs on the looper of the thread that
 * creates the fragment and applies the results to the text views; onClick routes taps to
 * activities.
 */
package com.galvevo.chdhd.ckdhd.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvevo.chdhd.R;
import com.galvevo.chdhd.ckdhd.activity.MainActivity;
import com.galvevo.chdhd.ckdhd.activity.MyAccountActivity;
import com.galvevo.chdhd.ckdhd.activity.MyHdjlActivity;
import com.galvevo.chdhd.ckdhd.activity.MyZcjlActivity;
import com.galvevo.chdhd.ckdhd.activity.SetActivity;
import com.galvevo.chdhd.ckdhd.activity.UserInfoActivity;
import com.galvevo.chdhd.ckdhd.activity.WsxxActivity;
import com.galvevo.chdhd.ckdhd.bean.BaseAppDto;
import com.galvevo.chdhd.common.receiver.NetBroadCastReciver;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.OkHttpUtil;
import com.galvevo.chdhd.common.util.ThreadPoolManager;
import com.galvevo.chdhd_App_interface.hdlc.HdlcFormBean;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class DrawerMenuFragment extends Fragment implements View.OnClickListener, NetBroadCastReciver.EventHandler,
    MainActivity.changeLayout
{
    private LinearLayout back_ll, my_zcjl_ll;
    private RelativeLayout set_rl, my_account_rl, my_hdjl_rl, my_info_rl;
    private TextView dc_num_tv, hd_cs_tv, gq_time_tv;
    /**
     * Only what 1 and 31 change the views; the -1 sent after a failed or rejected request falls to
     * default and leaves the menu as it was.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            
                case 1:
                    HdlcFormBean mHdlcFormBean = (HdlcFormBean)msg.obj;
                    // An empty hdcs is shown as 0; any other value is shown exactly as sent.
                    String q = mHdlcFormBean.getHdcs();
                    if (CommonUtils.isEmpty(q))
                    {
                        hd_cs_tv.setText("今日换电： 0次");
                    }
                    else
                    {
                        hd_cs_tv.setText("今日换电： " + q + "次");
                    }
                    break;
                case 31:// 到期时间
                    String time_out_dc = "";
                    
                    QuickloginFormBean mQuickloginFormBeanq = (QuickloginFormBean)msg.obj;
                    Gson mGson = new Gson();
                    // getList() holds a JSON array of string maps; Gson returns null for a null or
                    // empty string, which the loop guard below handles.
                    List<Map<String, String>> list =
                        mGson.fromJson(mQuickloginFormBeanq.getList(), new TypeToken<List<Map<String, String>>>()
                        {
                        }.getType());
                    // The last entry with fylb "1" and fylxdm "2" (the latest rent paid) supplies the
                    // end time jssj; a null list or no match hides the expiry text.
                    for(int i = 0; list != null && i < list.size(); i++)
                    {
                        // With two matching entries whose jssj is "A" and then "B", the later one
                        // overwrites the earlier and "B" is shown; entries matching only one of
                        // the two keys are skipped.
                        if("1".equals(list.get(i).get("fylb"))
                                && "2".equals(list.get(i).get("fylxdm")))
                        {
                            time_out_dc = list.get(i).get("jssj");
                        }
                    }
                    
                     // Hiding the view on an empty result keeps an earlier date from staying on
                     // screen.
                     if(CommonUtils.isEmpty(time_out_dc))
                     {
                    	 gq_time_tv.setVisibility(View.GONE);
                     }
                     else
                     {
                    	 gq_time_tv.setVisibility(View.VISIBLE);
                    	 gq_time_tv.setText(time_out_dc +" 过期");
                     }
                     // 在借电池按最新的用户信息显示
                     dc_num_tv.setText(CommonUtils.isEmpty(mQuickloginFormBeanq.getDcdm()) ? "" : "在借电池: " + mQuickloginFormBeanq.getDcdm());
                    
                    break;
                
                default:
                    break;
            }
        }
    };
    
    /**
     * Network-change events from NetBroadCastReciver arrive here and are ignored.
     */
    @Override
    public void onMessage(String flag)
    {
    }
    
    /**
     * Asks HdcjlCs.action for the count that case 1 displays, for the stored user_id. It runs on a
     * pool thread, so it only hands its result to the handler and never touches views.
     */
    private Runnable Runnable_query_hdcs = new Runnable()
    {
        
        @Override
        public void run()
        {
            Gson mGson = new Gson();
            Message msg = new Message();
            // Stays -1 unless the server answers with code "1", so the finally block sends exactly
            // one message whether the request succeeds or not.
            msg.what = -1;
            
            FormBody.Builder formBody;
            Request request;
            Response response;
            HdlcFormBean q;
            String url = ConstantValue.SERVER_ADDRESS_SYS + "HdcjlCs.action";
            HdlcFormBean mhdlcFormBean = new HdlcFormBean();
            mhdlcFormBean.setUser_id(CommonUtils.getUserInfo(getActivity()).getUser_id());
            try
            {
                formBody = new FormBody.Builder();
                // The server reads a single form field, inputParameter, holding the bean
                // serialized as JSON.
                formBody.add("inputParameter", mGson.toJson(mhdlcFormBean));
                request = new Request.Builder().url(url).post(formBody.build()).build();
                response = OkHttpUtil.execute(request);
                BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
                if ("1".equals(baseAppDto.getCode()))
                {
                    // getData() is written back to JSON and parsed again to turn the generic data
                    // into an HdlcFormBean.
                    q = mGson.fromJson(mGson.toJson(baseAppDto.getData()), HdlcFormBean.class);
                    msg.what = 1;
                    msg.obj = q;
                }
                
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Sending from finally means the handler hears back even when the request or
                // parsing throws.
                handler.sendMessage(msg);
            }
        }
    };
    // 查询用户信息
    private Runnable Runnable_query_user_info = new Runnable()
    {
        
        @Override
        public void run()
        {
            Gson mGson = new Gson();
            Message msg = new Message();
            msg.what = -1;
            
            FormBody.Builder formBody;
            Request request;
            Response response;
            QuickloginFormBean q;
            String url = ConstantValue.SERVER_ADDRESS_SYS + "qLogin.action";
            // Sends the whole stored user info, not just the user id, to qLogin.action; the reply
            // refreshes the expiry and battery text through what 31.
            QuickloginFormBean mQuickloginFormBean = CommonUtils.getUserInfo(getActivity());
            try
            {
                formBody = new FormBody.Builder();
                formBody.add("inputParameter", mGson.toJson(mQuickloginFormBean));
                request = new Request.Builder().url(url).post(formBody.build()).build();
                response = OkHttpUtil.execute(request);
                BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
                if ("1".equals(baseAppDto.getCode()))
                {
                    q = mGson.fromJson(mGson.toJson(baseAppDto.getData()), QuickloginFormBean.class);
                    msg.what = 31;
                    msg.obj = q;
                }
                
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                handler.sendMessage(msg);
            }
        }
    };
    
    /**
     * Required by MainActivity.changeLayout; does nothing here.
     */
    @Override
    public void onChangeLayout()
    {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @SuppressLint({"InflateParams", "SetJavaScriptEnabled"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.drawer_menu_fragment_layout, null);
        
        // Views are bound before the queries are queued, so the text views exist by the time the
        // handler receives results.
        initView(view);
        
        // 查询今日换电次数
        ThreadPoolManager.getInstance().addTask(Runnable_query_hdcs);
        // 查询用户信息，更新到期时间
        ThreadPoolManager.getInstance().addTask(Runnable_query_user_info);
        
        return view;
    }
    
    private void initView(View view)
    {
        
        dc_num_tv = (TextView)view.findViewById(R.id.dc_num_tv);
        // The battery code first comes from the stored user info; the user query (what 31) then
        // shows the server's current one.
        String dcdm = CommonUtils.getUserInfo(getActivity()).getDcdm();
        if (!CommonUtils.isEmpty(dcdm))
        {
            dc_num_tv.setText("在借电池: " + dcdm);
        }
        else
        {
            dc_num_tv.setText("");
        }
        set_rl = (RelativeLayout)view.findViewById(R.id.set_rl);
        set_rl.setOnClickListener(this);
        back_ll = (LinearLayout)view.findViewById(R.id.back_ll);
        back_ll.setOnClickListener(this);
        my_hdjl_rl = (RelativeLayout)view.findViewById(R.id.my_hdjl_rl);
        my_hdjl_rl.setOnClickListener(this);
        my_account_rl = (RelativeLayout)view.findViewById(R.id.my_account_rl);
        my_account_rl.setOnClickListener(this);
        my_info_rl = (RelativeLayout)view.findViewById(R.id.my_info_rl);
        my_info_rl.setOnClickListener(this);
        hd_cs_tv = (TextView)view.findViewById(R.id.hd_cs_tv);
        gq_time_tv = (TextView)view.findViewById(R.id.gq_time_tv);
        my_zcjl_ll = (LinearLayout)view.findViewById(R.id.my_zcjl_ll);
        my_zcjl_ll.setOnClickListener(this);
        // my_zcjl_ll is shown only when sfddc is "1", so its click case below is reachable only
        // then.
        String sfddc = CommonUtils.getUserInfo(getActivity()).getSfddc();
        if ("1".equals(sfddc))
        {
            my_zcjl_ll.setVisibility(View.VISIBLE);
        }
        else
        {
            my_zcjl_ll.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // Any exception while handling a tap is printed, and the tap is ignored.
        try
        {
            switch (v.getId())
            {
                case R.id.back_ll:// 返回键
                    getActivity().finish();
                    break;
                case R.id.my_info_rl:// 个人信息
                    // Without an idcard, the user is told to verify first and sent to WsxxActivity
                    // instead of UserInfoActivity.
                    if (CommonUtils.isEmpty(CommonUtils.getUserInfo(getActivity()).getIdcard()))
                    {
                        Toast.makeText(getActivity(), "请先认证", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), WsxxActivity.class));
                    }
                    else
                    {
                        startActivity(new Intent(getActivity(), UserInfoActivity.class));
                    }
                    break;
                case R.id.my_hdjl_rl:// 换电记录
                    startActivity(new Intent(getActivity(), MyHdjlActivity.class));
                    break;
                case R.id.my_zcjl_ll:
                    startActivity(new Intent(getActivity(), MyZcjlActivity.class));
                    break;
                case R.id.my_account_rl:// 我的账户
                    startActivity(new Intent(getActivity(), MyAccountActivity.class));
                    break;
                case R.id.set_rl:// 设置
                    startActivity(new Intent(getActivity(), SetActivity.class));
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @SuppressLint("NewApi")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
    }
    
}

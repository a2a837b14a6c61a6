/*
 * Collects a user's name, 18-character ID card number and city, and posts them to the server's
 * updateUser.action endpoint. onCreate queues a background fetch of the city list, and the result
 * is copied into list_QuickloginFormBean through the shared handler. The city dialog is built from
 * that same list and stores the user's pick in QuickloginFormBean_perfect. Submitting checks the
 * fields, fills the chosen bean and queues submit_data_runnable on the thread pool. Each runnable
 * ends by sending exactly one Message to handler, which dismisses the loading dialog and, on a
 * successful submit, updates the locally saved user info before closing the screen.
 */
package com.galvevo.chdhd.ckdhd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvevo.chdhd.R;
import com.galvevo.chdhd.ckdhd.bean.BaseAppDto;
import com.galvevo.chdhd.ckdhd.dialog.CitySelDialog;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.FileUtil;
import com.galvevo.chdhd.common.util.OkHttpUtil;
import com.galvevo.chdhd.common.util.ThreadPoolManager;
import com.galvevo.chdhd.common.view.EditTextWithDelete;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 完善资料界面
 */

public class WsxxActivity extends BaseActivity {

    private static final String TAG = "com.galvevo.chdhd.WsxxActivity";

    private LinearLayout back_ll;// 返回
    /**
     * Starts empty and is only ever refilled in place by the city-list result (message 11), so a
     * city dialog opened before that result arrives is given an empty list.
     */
    private List<QuickloginFormBean> list_QuickloginFormBean = new ArrayList<QuickloginFormBean>();
    /**
     * City picked in the dialog; it stays null until a pick is made. Submit fills in the name, ID
     * number, area and user id on this same object and serializes it as the request body.
     */
    private QuickloginFormBean QuickloginFormBean_perfect;
    /**
     * 选择城市布局
     */
    private RelativeLayout city_sel_rl;
    private TextView city_tv;
    /**
     * 姓名
     */
    private EditTextWithDelete name_et;
    /**
     * 身份证号
     */
    private EditTextWithDelete id_card_et;

    /**
     * 提交按钮
     */
    private Button submit_btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wsxx);

        initParameter();
        initView();
    }

    /**
     * Only starts the city-list fetch; its outcome arrives later on handler as message 10, 11 or
     * 12.
     */
    private void initParameter() {
        //获取城市列表
        ThreadPoolManager.getInstance().addTask(Runnable_city_Sel);

    }

    private void initView() {
        name_et = (EditTextWithDelete) findViewById(R.id.name_et);
        id_card_et = (EditTextWithDelete) findViewById(R.id.id_card_et);
        back_ll = (LinearLayout) findViewById(R.id.back_ll);
        back_ll.setOnClickListener(this);

        /** 选择城市 */
        city_sel_rl = (RelativeLayout) findViewById(R.id.city_sel_rl);
        // The row and its text view both open the city dialog and share one case in onClick.
        city_sel_rl.setOnClickListener(this);
        city_tv = (TextView) findViewById(R.id.city_tv);
        city_tv.setOnClickListener(this);

        submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.back_ll:
                    finish();
                    break;
                case R.id.city_tv:
                case R.id.city_sel_rl:
                    /** 城市选择*/
                    CitySelDialog.Builder citySelBuilder = new CitySelDialog.Builder(this, new CitySelDialog.Builder.PriorityListener() {
                        @Override
                        public void refreshPriorityUI(QuickloginFormBean mQuickloginFormBean) {
                            // Keeps the picked bean for submit and shows its name; submit still
                            // rejects the pick if its csdm or csmc is empty.
                            QuickloginFormBean_perfect = mQuickloginFormBean;
                            city_tv.setText(mQuickloginFormBean.getCsmc());
                        }
                    }, list_QuickloginFormBean, "");

                    citySelBuilder.create().show();
                    break;
                case R.id.submit_btn:
                    //提交
                    String idCard = "" + id_card_et.getText();
                    String name = "" + name_et.getText();
                    // Checks run in the order name, ID card, length, city, and only the first
                    // failure is shown. Both strings come from "" + getText(), so a null text
                    // becomes the four-character string "null" rather than a null reference.
                    // Example: a 17-character ID number passes the empty check and then fails the
                    // length check with 身份证号格式有误.
                    if (CommonUtils.isEmpty(name)) {
                        showMessage("姓名不能为空");
                    } else if (CommonUtils.isEmpty(idCard)) {
                        showMessage("身份证号不能为空");
                    } else if (idCard != null && idCard.length() != 18) {
                        showMessage("身份证号格式有误");
                    } else {
                        if (QuickloginFormBean_perfect == null || CommonUtils.isEmpty(QuickloginFormBean_perfect.getCsdm()) || CommonUtils.isEmpty(QuickloginFormBean_perfect.getCsmc())) {
                            showMessage("请选择城市");
                        } else {
                            // Copies the city code into area_id so the serialized bean carries it
                            // alongside the real name and ID number.
                            QuickloginFormBean_perfect.setArea_id(QuickloginFormBean_perfect.getCsdm());
                            QuickloginFormBean_perfect.setUser_realname(name);
                            QuickloginFormBean_perfect.setIdcard(idCard);
                            // The loading dialog opened here is closed by handler whichever
                            // message the runnable ends up sending.
                            createLoadingDialog(this, "正在提交", true);
                            ThreadPoolManager.getInstance().addTask(submit_data_runnable);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread during construction, so handleMessage runs there and may touch
     * views. Codes 0, 1 and 2 come from the submit runnable and 10, 11 and 12 from the city fetch.
     * Every message dismisses the progress dialog first, city results included.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismisProgressDialog();
            try {
                switch (msg.what) {
                    case 0:
                        //提交失败
                        String txt = msg.obj == null ? null : ((BaseAppDto) msg.obj).getMessage();
                        // Shows the server's own message when it has one, otherwise a fixed retry
                        // text.
                        if (!CommonUtils.isEmpty(txt)) {
                            showMessage(txt);
                        } else {
                            showMessage("提交失败，请重试");
                        }
                        break;
                    case 1:
                        //提交成功
                        showMessage("提交成功");
                        // The saved user info is updated from the text fields as they read now,
                        // with ztm set to "1" and the picked city code as area_id, and then
                        // written back under "user_info".
                        QuickloginFormBean QuickloginFormBean_local = CommonUtils.getUserInfo(WsxxActivity.this);
                        QuickloginFormBean_local.setZtm("1");
                        QuickloginFormBean_local.setUser_realname("" + name_et.getText());
                        QuickloginFormBean_local.setIdcard("" + id_card_et.getText());
                        QuickloginFormBean_local.setArea_id(QuickloginFormBean_perfect.getCsdm());
                        FileUtil.saveFile(WsxxActivity.this, "user_info", QuickloginFormBean_local);
                        finish();
                        break;
                    case 2:
                        //网络连接失败
                        String txt2 = msg.obj == null ? null : ((BaseAppDto) msg.obj).getMessage();
                        // The submit runnable never sets obj when it fails with an exception, so
                        // this branch always falls back to the fixed network text.
                        if (!CommonUtils.isEmpty(txt2)) {
                            showMessage(txt2);
                        } else {
                            showMessage("网络连接失败，请重试");
                        }
                        break;
                    case 11:
                        //城市列表获取成功
                        List<QuickloginFormBean> list = (List<QuickloginFormBean>) msg.obj;
                        // Replaces the contents rather than the list object, so the field handed
                        // to each new city dialog stays the same instance.
                        list_QuickloginFormBean.clear();
                        list_QuickloginFormBean.addAll(list);
                        break;
                    // Codes 10 and 12 leave the city list as it was, which is still empty if no
                    // fetch has succeeded.
                    case 10:
                        //城市列表获取 失败

                        break;
                    case 12:
                        //城市列表获取 网络链接失败

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        ;
    };

    /**
     * 提交数据
     */
    private Runnable submit_data_runnable = new Runnable() {
        @Override
        public void run() {
            Gson mGson = new Gson();
            Message msg = new Message();
            FormBody.Builder formBody;
            String url = ConstantValue.SERVER_ADDRESS_SYS + "updateUser.action";
            formBody = new FormBody.Builder();

            // Runs on a pool thread. The user id is taken from the saved user info just before the
            // chosen bean is serialized, and the whole bean travels as JSON in the single
            // inputParameter form field.
            QuickloginFormBean_perfect.setUser_id(CommonUtils.getUserInfo(WsxxActivity.this).getUser_id());
            try {
                formBody.add("inputParameter", mGson.toJson(QuickloginFormBean_perfect));
                Request request = new Request.Builder().url(url).post(formBody.build()).build();
                Response response = OkHttpUtil.execute(request);
                String result = response.body().string();
                BaseAppDto baseAppDto = mGson.fromJson(result, BaseAppDto.class);
                // A code of "1" means success. Any other code goes to handler as 0 together with
                // the parsed reply, so that its message can be shown.
                if ("1".equals(baseAppDto.getCode())) {
                    msg.what = 1;
                    QuickloginFormBean mQuickloginFormBean = mGson.fromJson(mGson.toJson(baseAppDto.getData()), QuickloginFormBean.class);
                    msg.obj = baseAppDto;
                } else {
                    msg.what = 0;
                    msg.obj = baseAppDto;
                }
            } catch (Exception e) {
                // Any exception, including a null parsed reply, becomes code 2. It is always
                // raised before a line that would set obj, so obj stays null.
                msg.what = 2;
                e.printStackTrace();
            } finally {
                // Sent in finally so the loading dialog is closed whatever the outcome.
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * 获取城市列表
     */
    private Runnable Runnable_city_Sel = new Runnable() {
        @Override
        public void run() {
            Gson mGson = new Gson();
            Message msg = new Message();
            FormBody.Builder formBody = new FormBody.Builder();
            String url = ConstantValue.SERVER_ADDRESS_SYS + "quickCs.action";
            // An empty bean is serialized as the inputParameter JSON for the city query.
            QuickloginFormBean mQuickloginFormBean = new QuickloginFormBean();
            try {
                formBody.add("inputParameter", mGson.toJson(mQuickloginFormBean));
                Request request = new Request.Builder().url(url).post(formBody.build()).build();
                Response response = OkHttpUtil.execute(request);
                String result = response.body().string();
                BaseAppDto baseAppDto = mGson.fromJson(result, BaseAppDto.class);
                if ("1".equals(baseAppDto.getCode())) {
                    // The list comes as a JSON string under "list" in the reply's data, so it is
                    // cast to String and parsed a second time into beans. A value that is not a
                    // string throws and is reported as code 12.
                    List<QuickloginFormBean> list = mGson.fromJson((String) baseAppDto.getData().get("list"), new TypeToken<List<QuickloginFormBean>>() {
                    }.getType());
                    msg.what = 11;
                    msg.obj = list;
                } else {
                    msg.what = 10;
                }
            } catch (Exception e) {
                msg.what = 12;
                e.printStackTrace();
            } finally {
                // Sent in finally so exactly one of 10, 11 or 12 reaches handler.
                handler.sendMessage(msg);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key event is still passed on to the superclass
        // handler.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

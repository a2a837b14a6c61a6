/*
 * Main map screen of a rental app. It shows the user's position and the rental stations on a Baidu
 * map, lets the user scan, toggle a lock or pay only when the stored user's status flags allow it,
 * and sends those requests to the server. Location fixes arrive by broadcast from LocationService
 * and go into LocChangeAction. Station, user, fee, problem-phone and hotline lookups run as
 * Runnables on ThreadPoolManager and report back as Message codes to handler, which updates fields
 * and views on the main thread. Stations live in two index-aligned lists plus a map keyed by
 * station code, and startMapAction draws and frames them in a fixed order. The stored user info
 * saved as "user_info" is the state that updateUserInfo, onClick, message handling and
 * onChangeLayout all read and rewrite.
 */
package com.galvevo.chdhd.ckdhd.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.caltaren.CaptureZXingActivity;
import com.caltaren.CaptureZbarActivity;
import com.galvevo.chdhd.R;
import com.galvevo.chdhd.ckdhd.bean.BDLocationBean;
import com.galvevo.chdhd.ckdhd.bean.BaseAppDto;
import com.galvevo.chdhd.ckdhd.fragment.DrawerMenuFragment;
import com.galvevo.chdhd.common.receiver.NetBroadCastReciver;
import com.galvevo.chdhd.common.service.GeTuiIntentService;
import com.galvevo.chdhd.common.service.GeTuiPushService;
import com.galvevo.chdhd.common.service.LocationService;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.FileUtil;
import com.galvevo.chdhd.common.util.MapNaviUtils;
import com.galvevo.chdhd.common.util.MapUtil.GeoHasher;
import com.galvevo.chdhd.common.util.NetUtil;
import com.galvevo.chdhd.common.util.OkHttpUtil;
import com.galvevo.chdhd.common.util.PreferencesUtil;
import com.galvevo.chdhd.common.util.ThreadPoolManager;
import com.galvevo.chdhd.common.util.WeixinUtil.Weixin;
import com.galvevo.chdhd.common.view.NetListenerView;
import com.galvevo.chdhd.common.view.SlidingMenu;
import com.galvevo.chdhd_App_interface.bljl.BljlFormBean;
import com.galvevo.chdhd_App_interface.hdlc.HdlcFormBean;
import com.galvevo.chdhd_App_interface.problemphone.ProblemPhoneBean;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;
import com.galvevo.chdhd_App_interface.zdjg.ZdjgFormBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements NetBroadCastReciver.EventHandler for network changes and Weixin.changeLayoutWeixin
 * for fee results; onCreate adds this activity to both static listener lists and onDestroy removes
 * it again.
 */
@SuppressWarnings("unused")
public class MainActivity extends BaseActivity implements NetBroadCastReciver.EventHandler ,Weixin.changeLayoutWeixin{

	private final static String TAG="com.galvevo.chdhd.activity.MainActivity";
	
	/**
	 * Replaced on every location update by LocChangeAction; the self marker is placed at this
	 * position when the map is first drawn or redrawn.
	 */
	private LatLng currLatLng;//当前位置坐标

	/**
	 * Request code for the combined storage and phone-state request made by requestPermission;
	 * onRequestPermissionsResult initialises the push SDK only for this code.
	 */
	private static final int REQUEST_PERMISSION = 0; //版本判断
	/**
	 * Request code shared by both scanner activities; onActivityResult acts only on results that
	 * come back under it.
	 */
	private static final int CODE_SCAN = 1000; //二维码扫描
	private ImageView side_pull_iv, map_refresh_iv, map_reloc_iv, code_scan_iv, kefu_iv, ks_iv; //侧滑按钮,地图刷新/重置视角,扫码,客服,开关锁
	private LinearLayout side_pull_ll, main_ll ,sys_tip_ll; //侧滑按钮布局,用于出发动画
	private MapView mMapView = null; //地图控件
	private BaiduMap mBaiduMap; //地图信息
	private DrawerMenuFragment mDrawerMenuFragment; //侧滑菜单
	private FragmentTransaction transaction; //Fragment加载
	private SlidingMenu mSlidingMenu; //侧滑
	private Button operate_btn; 
	/**
	 * Station beans keyed by station code (getZddm), rebuilt on message 11 and read by the marker
	 * click listener through the marker title; when two stations share a code only the last one is
	 * kept.
	 */
	private Map<String, ZdjgFormBean> map_ZdjgFormBean = new HashMap<String, ZdjgFormBean>();
	private ValueAnimator valueAnimator; //属性动画
	/**
	 * Most recent fix from the location broadcast, kept so a station reload, which clears every
	 * overlay, can redraw the self marker without waiting for the next fix.
	 */
	private BDLocationBean mBDLocationBean;
	private String permissionInfo;
	private InfoWindow infoWindow;
	private TextView tip_enabled_tv;
	/**
	 * content_code_scan is sent as zlbj and flag_dgOrdc as hdcbj by Runnable_scan; flag "3" is
	 * used for the lock button and carid scans, "2" for JSON code scans and "0" for raw text, as
	 * set in onActivityResult and the ks_iv click.
	 */
	private String content_code_scan,flag_dgOrdc;
	
	private MarkerOptions option;
	private final int SDK_PERMISSION_REQUEST = 127;
    /**
     * Receives the service_baidu_location broadcast registered in initParameter; the local
     * variable shadows the field, so the explicit MainActivity.this assignment is what keeps the
     * fix for later redraws, and the map is panned to it.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			BDLocationBean mBDLocationBean = (BDLocationBean) intent.getSerializableExtra("service_baidu_location");
			MainActivity.this.mBDLocationBean = mBDLocationBean;
			LocChangeAction(mBDLocationBean,true);
		}
	};
	
	public static ArrayList<changeLayout> clList = new ArrayList<MainActivity.changeLayout>();
	
	/**
	 * Bounding box of all station positions, filled by getMax and read by calculateDistance and
	 * setCenter; when getMax fails on an empty list the previous values stay in place.
	 */
	private double maxLatitude;
	private double maxLongitude;
	private double minLatitude;
	private double minLongitude;
	/**
	 * Distance between the box's two opposite corners as returned by GeoHasher.GetDistance;
	 * getLevel multiplies it by 1000 before comparing with its thresholds.
	 */
	private double distance;
	/**
	 * Station positions, kept at the same indexes as list_ZdjgFormBean because message 11 appends
	 * to both lists in the same step and showLineMarker reads both by index.
	 */
	private List<LatLng> list_LatLng = new ArrayList<LatLng>();
	private List<Double> latitudeList = new ArrayList<Double>();
	private List<Double> longitudeList = new ArrayList<Double>();
	private LatLng center;
	private float level;
	/**
	 * Device models for which scanning uses the ZXing activity instead of Zbar; replaced by
	 * message 41 only when the server returns a non-empty list.
	 */
	private List<ProblemPhoneBean> list_ProblemPhoneBean = new ArrayList<ProblemPhoneBean>();
    /**
     * 创建DrawerListener对象
     * 用于对抽屉进行滑动状态的监听
     */
    private DrawerLayout.DrawerListener DrawerListener = new DrawerLayout.DrawerListener() {
        // Replays the side button rotation when the drawer enters the settling state; an exception
        // from the animator is caught and only logged.
        @Override
        public void onDrawerStateChanged(int state) {
            //抽屉滑动状态发生变化时触发的事件

            //DrawerLayout.STATE_DRAGGING、DrawerLayout.STATE_IDLE、DrawerLayout.STATE_SETTLING三个常量
            //（1）、此抽屉处理闲置状态时间  DrawerLayout.STATE_IDLE = 0;
            //（2）、此抽屉是否处于拖动状态 DrawerLayout.STATE_DRAGGING = 1;
            //（3）、此抽屉正处于设置状态 DrawerLayout.STATE_SETTLING = 2;

            if(DrawerLayout.STATE_SETTLING == state){
                try {
					valueAnimator.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }
    };
	
    /**
     * Set by the refresh button; message 11 reads it to decide whether to animate to the stations'
     * centre and then clears it, so only the reload started by that click recentres.
     */
    private boolean isFreshAction = false; //点击刷新
    /**
     * Chooses lock wording instead of scan wording in the result messages 90, 91 and 92; each of
     * those branches resets it to false.
     */
    private boolean isLockAction = false; //点击开关锁
    /**
     * Request code for the storage and camera requests made before scanning;
     * onRequestPermissionsResult here acts only on REQUEST_PERMISSION, so the user must tap scan
     * again after granting.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
	/**
	 * True for two seconds after the first back press; a second press inside that window finishes
	 * the activity.
	 */
	private boolean exitAble = false;
	
	/**
	 * Startup order: ask for an app update, request permissions, start location, register
	 * listeners, set up push, then build parameters and views before queuing the background
	 * lookups whose results need the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mainactivity);
		
		// Asks the app's SysService to check for an update through an explicit package; a failure
		// to start it is only logged and does not stop startup.
		try {
			//去更新程序
			Intent it = new Intent("com.galvevo.chdhd.common.service.SysService");
			it.setPackage("com.galvevo.chdhd");
			it.putExtra("updateApp", "updateApp");
			startService(it);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//获取运行时权限
		getPersimmions();

		//打开定位服务
		startLocService();
		
		//绑定广播接收器
		NetBroadCastReciver.ehList.add(this);
		// Both registrations are entries in static lists; onDestroy removes them so callbacks stop
		// reaching a finished activity.
		Weixin.clList.add(this);
		
		PackageManager pkgManager = getPackageManager();

		// 检查读写 sd card 与读取电话状态权限
		boolean sdCardWritePermission =
				pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
		boolean phoneSatePermission =
				pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

		// The push SDK is initialised at once only when the check passes; otherwise
		// requestPermission asks, and onRequestPermissionsResult initialises it once both
		// permissions are granted.
		if (Build.VERSION.SDK_INT >= 23 && !sdCardWritePermission || !phoneSatePermission) {
			requestPermission();
		} else {
			PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiPushService.class);
		}
		// The push intent service is registered whatever the permission outcome, after the
		// initialise decision above.
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GeTuiIntentService.class);

		
		//初始化参数
		initParameter();
		
		//初始化控件
		initView();
		
		// User info is refreshed from the server only when a stored user with an id exists; the
		// problem-phone, phone-type and hotline lookups are queued on every start.
		QuickloginFormBean q = CommonUtils.getUserInfo(MainActivity.this);
		if(q != null && !CommonUtils.isEmpty(q.getUser_id())){
			ThreadPoolManager.getInstance().addTask(Runnable_query_user_info);
		}
		
		ThreadPoolManager.getInstance().addTask(Runnable_getProblemPhone); 
		ThreadPoolManager.getInstance().addTask(Runnable_update_user_phoneType); 
		ThreadPoolManager.getInstance().addTask(Runnable_kfdh);
	}
	
	/**
	 * Asks for storage and phone-state together under REQUEST_PERMISSION, so a full answer
	 * produces a two-element result array, which onRequestPermissionsResult checks for.
	 */
	private void requestPermission() {
		ActivityCompat.requestPermissions(this, new String[] {
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE }, REQUEST_PERMISSION);
	}

    /**
     * On API 23 and later, adds the missing location permissions unconditionally and storage and
     * phone-state only when no rationale is due, then asks for all of them in one call under
     * SDK_PERMISSION_REQUEST; below 23 nothing is requested.
     */
    @TargetApi(23)
    private void getPersimmions() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<String>();
            /***
             * 定位权限为必须权限，用户如果禁止，则每次进入都会申请
             */
            // 定位精确位置
            if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            /*
             * 读写权限和电话状态权限非必要权限(建议授予)只会申请一次，用户同意或者禁止，只会弹一次
             */
            // 读写权限
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            // 读取电话状态权限
            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
                permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }

            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }


    /**
     * Adds the permission to the list and returns false only when it is not granted and no
     * rationale should be shown; it returns true both when the permission is already granted and
     * when a rationale is due, and getPersimmions then appends a note to permissionInfo.
     */
    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)){
                return true;
            }else{
                permissionsList.add(permission);
                return false;
            }

        }else{
            return true;
        }
    }


    /**
     * Initialises push only for REQUEST_PERMISSION with exactly two grants; a partial grant, a
     * denial or any other request code changes nothing here.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	if (requestCode == REQUEST_PERMISSION && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
    			&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
    		PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiPushService.class);
    	}
    }
	
	/**
	 * 启动定位服务
	 */
	private void startLocService() {
		// Used both at startup and by the relocate button; starting a service that is already
		// running delivers a new start command to it rather than creating a second instance.
		try {
			startService(new Intent(MainActivity.this, LocationService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化参数
	 */
	private void initParameter() {
		// Registers the location receiver that onDestroy unregisters, creates the drawer fragment
		// and prepares the side button animation.
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("service_baidu_location");
			registerReceiver(broadcastReceiver,filter);
			mDrawerMenuFragment = new DrawerMenuFragment();
			
			// Animates from 0 to 360 over 500 ms and applies each value as the side button's Y
			// rotation; started by a side button click and when the drawer settles.
			valueAnimator = ValueAnimator.ofFloat(360); //侧滑按钮属性动画
			valueAnimator.setDuration(500);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					side_pull_iv.setRotationY((Float) animation.getAnimatedValue());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 用户定位位置变化
	 */
	private void LocChangeAction(BDLocationBean mBDLocationBean, boolean isNeedAnim){
		 // Builds currLatLng from the fix and pans the map there only when isNeedAnim is true; the
		 // station reload passes false so the self marker is restored without moving the camera.
		 try {
			currLatLng = new LatLng(mBDLocationBean.getLatitude(), mBDLocationBean.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currLatLng);
			if(isNeedAnim){
				mBaiduMap.animateMapStatus(u); 
			}

			// isFirstLoad makes the self marker be added once per map clear; message 11 sets it
			// back to true right after mBaiduMap.clear().
			if(isFirstLoad){
				isFirstLoad = false;
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_me);
				OverlayOptions option = new MarkerOptions().position(currLatLng).icon(bitmap);
				mBaiduMap.addOverlay(option);
			}
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}
		
	/**
	 * 初始化控件
	 */
	private void initView() {
		// Every clickable view uses this activity as its listener, so all taps are dispatched by
		// view id in onClick.
		main_ll = (LinearLayout) findViewById(R.id.main_ll);
		main_ll.setOnClickListener(this);
		sys_tip_ll = (LinearLayout) findViewById(R.id.sys_tip_ll);
		tip_enabled_tv = (TextView) findViewById(R.id.tip_enabled_tv);
		operate_btn = (Button) findViewById(R.id.operate_btn);
		operate_btn.setOnClickListener(this);
		side_pull_ll = (LinearLayout) findViewById(R.id.side_pull_ll);
		side_pull_ll.setOnClickListener(this);
		side_pull_iv = (ImageView) findViewById(R.id.side_pull_iv);
		code_scan_iv = (ImageView) findViewById(R.id.code_scan_iv);
		code_scan_iv.setOnClickListener(this);
		kefu_iv = (ImageView) findViewById(R.id.kefu_iv);
		kefu_iv.setOnClickListener(this);
		map_refresh_iv = (ImageView) findViewById(R.id.map_refresh_iv);
		map_refresh_iv.setOnClickListener(this);
		map_reloc_iv = (ImageView) findViewById(R.id.map_reloc_iv);
		map_reloc_iv.setOnClickListener(this);
		
		// mBaiduMap must be assigned before any location broadcast or station reload reaches the
		// map code, because both use it directly.
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
			}
		});
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);   
		mMapView.setLogoPosition(LogoPosition.logoPostionleftBottom);
		mMapView.showZoomControls(false);
		ks_iv = (ImageView) findViewById(R.id.ks_iv);
		ks_iv.setOnClickListener(this);
	}
	

	/**
	 * 更新用户信息,控制按钮是否显示
	 */
	private void updateUserInfo(){
		// Reads the stored user on every call, so it reflects saves made by message 31, the lock
		// result in message 91 and onChangeLayout.
		try {
			QuickloginFormBean mQuickloginFormBean = CommonUtils.getUserInfo(MainActivity.this);
			String ztm = mQuickloginFormBean.getZtm();
			String battery_yj = mQuickloginFormBean.getYj(); // 押金
			String battery_zj = mQuickloginFormBean.getZj(); // 租金
			String ddcdm = mQuickloginFormBean.getDdcdm(); // 电动车锁
			//根据调度车的不同显示不同的控制按钮
			if(!CommonUtils.isEmpty(ddcdm)){
				// A non-empty ddcdm shows the lock button and mirrors the lock type and vehicle
				// code into preferences, where the ks_iv click and message 91 read them; lock type
				// "1" shows the open icon and any other value the lock icon.
				ks_iv.setVisibility(View.VISIBLE);
				String ddc_lock_type = mQuickloginFormBean.getDdc_lock_type();
				PreferencesUtil.setPreferences(MainActivity.this, "ddc_lock_type", ddc_lock_type);
				PreferencesUtil.setPreferences(MainActivity.this, "curDdcdm", ddcdm);
				//调度车关着就点开
				if("1".equals(ddc_lock_type)){
					ks_iv.setBackgroundResource(R.drawable.icon_map_open);
				}else{
					ks_iv.setBackgroundResource(R.drawable.icon_map_lock);
				}
			}else{
				ks_iv.setVisibility(View.GONE);
			}
			
			// Checks in priority order (verification, then deposit, then rent) and shows the
			// banner for the first flag not equal to "1"; for example ztm "1" with yj "0" shows
			// the deposit prompt even when zj is also unpaid.
			if(!"1".equals(ztm)){
				sys_tip_ll.setVisibility(View.VISIBLE);
				operate_btn.setText("立刻认证");
				tip_enabled_tv.setText(getResources().getString(R.string.tip_enabled_wsxx));
			}else if(!"1".equals(battery_yj)){
				sys_tip_ll.setVisibility(View.VISIBLE);
				operate_btn.setText("缴纳押金");
				tip_enabled_tv.setText(getResources().getString(R.string.tip_enabled_yj));
			}else if(!"1".equals(battery_zj)){
				sys_tip_ll.setVisibility(View.VISIBLE);
				operate_btn.setText("缴纳租金");
				tip_enabled_tv.setText(getResources().getString(R.string.tip_enabled_zj));
			}else{
				sys_tip_ll.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 地图操作集合
	 */
	private void startMapAction(boolean isNeedMove){
		// Order matters: markers are drawn from the lists, getMax fills the bounding box,
		// calculateDistance and getLevel read it to set zoom, setCenter reads it to centre, and
		// the click listener is installed last.
		showLineMarker();
		getMax();
		calculateDistance();
		getLevel();
		setCenter(isNeedMove);
		setMarkerClick();
	}
	
	/**
	 * 获取站点坐标
	 */
	private void getPoints(){
		// The result comes back as message 11 on handler, which rebuilds the station data and
		// redraws the map.
		ThreadPoolManager.getInstance().addTask(Runnable_getZd);
	}
	
	/**
	 * 站点信息集合
	 */
	private List<ZdjgFormBean> list_ZdjgFormBean = new ArrayList<ZdjgFormBean>();
	
	/**
	 * For each station, inflates a label with opening hours and address, turns it into a bitmap
	 * icon and adds a growing, flat marker at the matching position; the title stores the station
	 * code for the click listener, and both lists must stay index-aligned or labels land on the
	 * wrong positions.
	 */
	@SuppressLint("InflateParams")
	private void showLineMarker() {
		for (int i = 0; i < list_LatLng.size(); i++) {
			View view_mark = LayoutInflater.from(this).inflate(R.layout.layout_map_maker, null);
			TextView time_tv = (TextView) view_mark.findViewById(R.id.time_tv);
			TextView loc_tv = (TextView) view_mark.findViewById(R.id.loc_tv);
			
			time_tv.setText("营业时间:" + list_ZdjgFormBean.get(i).getKssj() + "-" + list_ZdjgFormBean.get(i).getJssj());
			loc_tv.setText(list_ZdjgFormBean.get(i).getZddz());
			
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view_mark);
			option = new MarkerOptions().icon(bitmap).position(list_LatLng.get(i));
			option.animateType(MarkerOptions.MarkerAnimateType.grow);
			
			Marker mMarkerA = (Marker) mBaiduMap.addOverlay(option);
			mMarkerA.setPerspective(true);
			mMarkerA.setToTop();
			mMarkerA.setFlat(true);
			
			mMarkerA.setTitle(list_ZdjgFormBean.get(i).getZddm());
			
			option.zIndex(i);
		}
	}
	
	/**
	 * 获取最大最小经纬度
	 */
	private void getMax(){
		// Collects every latitude and longitude and takes their extremes; with no stations
		// Collections.max throws NoSuchElementException, which is caught, so the previous box
		// stays in use.
		try {
			latitudeList.clear();
			longitudeList.clear();
			LatLng point1;
			for (int i = 0; i < list_LatLng.size(); i++) {
				point1 = list_LatLng.get(i);
				double latitude = point1.latitude;
				double longitude = point1.longitude;
				latitudeList.add(latitude);
				longitudeList.add(longitude);
			}
			maxLatitude = Collections.max(latitudeList);
			minLatitude = Collections.min(latitudeList);
			maxLongitude = Collections.max(longitudeList);
			minLongitude = Collections.min(longitudeList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 算出最大最小两点间的距离 
	 */
	private void calculateDistance(){
        // Measures across the box diagonal, from the maximum corner to the minimum corner, so one
        // value covers both latitude and longitude spread.
        distance = GeoHasher.GetDistance(maxLatitude, maxLongitude, minLatitude, minLongitude);
	}
	
	/**
	 * 算出zoom大小
	 */
	private void getLevel(){
		// Picks the first threshold greater than distance * 1000 and sets zoom to 24 minus its
		// index. For distance 0.3 the value 300 first falls below 500 at index 5, giving level 19;
		// for 0.005 the value 5 is below 10 at index 0, giving 24; if no threshold is larger, zoom
		// is left as it was.
		int zoom[] = { 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000, 2000000 };
		int zoomNow = 0;
		Log.i("info", "maxLatitude==" + maxLatitude + ";minLatitude==" + minLatitude + ";maxLongitude==" + maxLongitude + ";minLongitude==" + minLongitude);
		Log.i("info", "distance==" + distance);
		for (int i = 0; i < zoom.length; i++) {
			zoomNow = zoom[i];
			if ((zoomNow - distance * 1000) > 0) {
				level = 18 - i + 6;
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(level).build()));
				break;
			}
		}
	}
	
	/**
	 * 地图中心点设置
	 */
	private void setCenter(boolean isNeedMove){
		// The centre is the midpoint of the box, for example latitudes 30.0 and 30.2 give 30.1;
		// the map animates there over 500 ms only when isNeedMove is true, otherwise only the zoom
		// from getLevel applies.
		center = new LatLng((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2);
		Log.i("info", "center==" + center);
		MapStatusUpdate status1 = MapStatusUpdateFactory.newLatLng(center);
		if(isNeedMove){
			mBaiduMap.animateMapStatus(status1,500);
		}
	}
	
	/**
	 * 售卖点点击事件
	 */
	private void setMarkerClick(){
		// A click opens Baidu Map navigation only when the marker sits at a station position, so
		// the self marker does nothing; returning true consumes every marker click.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				LatLng ll = marker.getPosition();
				// Looks up the station by the marker title, which showLineMarker set to the
				// station code, and passes its address to navigation as the destination name.
				ZdjgFormBean z = map_ZdjgFormBean.get(marker.getTitle());
				boolean isHdd = false;
				for (int j = 0; j < list_LatLng.size(); j++) {
					LatLng point = list_LatLng.get(j);
					if (ll.equals(point)) {
						isHdd = true;
					}
				}
				
				if (isHdd) {
					if(MapNaviUtils.isBaiduMapInstalled()){
						MapNaviUtils.openBaiDuNavi(MainActivity.this, 0, 0, null, ll.latitude, ll.longitude, z.getZddz());
					} else {
						// Without Baidu Map installed, shows a message and a dialog whose download
						// button opens the download page as a view intent.
						showMessage("您还未安装百度地图！");
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
						.setTitle("温馨提示")
						.setMessage("下载百度地图？")
						.setNegativeButton("取消", null)
						.setPositiveButton("下载",
								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog,
											final int which) {
										startActivity(new Intent("android.intent.action.VIEW",
												Uri.parse("http://map.baidu.com/zt/client/index/")));
										dialog.dismiss();
									}
								});
						builder.setCancelable(true);
						builder.show();
					}
				}
				return true;
			}
		});
	}
	
	public void closeDrawer(){
		mSlidingMenu.toggle_click_zpm();
	}

	/**
	 * The stored user is read before the switch, so every click works with the latest status flags
	 * saved by the handlers and onChangeLayout.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		try {
			QuickloginFormBean mQuickloginFormBean = CommonUtils.getUserInfo(MainActivity.this);
			String ztm = mQuickloginFormBean.getZtm();
			String battery_yj = mQuickloginFormBean.getYj(); // 押金
			String battery_zj = mQuickloginFormBean.getZj(); // 租金
			
			switch (v.getId()) {
			case R.id.side_pull_ll://侧滑按钮 
				valueAnimator.start(); //启动属性动画
				startActivity(new Intent(MainActivity.this,DrawerActivity.class));
				break;
			// Follows updateUserInfo's order: an unverified user goes to WsxxActivity; otherwise
			// fee category "1" with type "1" for deposit or "2" for rent goes into mBljlFormBean,
			// Runnable_query_fee fetches the amount, and message 21 starts payment.
			case R.id.operate_btn: //立刻认证,缴纳押金,缴纳租金
				if(!"1".equals(ztm)){
					startActivity(new Intent(MainActivity.this,WsxxActivity.class));
				}else if(!"1".equals(battery_yj)){
					mBljlFormBean.setFylb("1");
					mBljlFormBean.setFylxdm("1");
					createLoadingDialog(this, "正在处理", true);
					ThreadPoolManager.getInstance().addTask(Runnable_query_fee); 
				}else{
					mBljlFormBean.setFylb("1");
					mBljlFormBean.setFylxdm("2");
					createLoadingDialog(this, "正在处理", true);
					ThreadPoolManager.getInstance().addTask(Runnable_query_fee); 
				}
				
				break;
			case R.id.code_scan_iv: //扫码
				// On API 23 and later, storage and then camera permission are asked one at a time
				// and the click ends after asking; scanning starts only on a later tap once both
				// are granted.
				if(Build.VERSION.SDK_INT>=23) {
					int storagePermis = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					int cameraPermis = checkSelfPermission(Manifest.permission.CAMERA);
					if (storagePermis != PackageManager.PERMISSION_GRANTED) {
						// 申请授权
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE_ASK_PERMISSIONS );
						break;
					}
					if(cameraPermis!= PackageManager.PERMISSION_GRANTED){
						requestPermissions(new String[]{Manifest.permission.CAMERA},REQUEST_CODE_ASK_PERMISSIONS );
						break;
					}
				}
				
				// Scanning also requires verification, deposit and rent all equal to "1", checked
				// in that order, with one message naming the first missing step.
				if(!"1".equals(ztm)){
					showMessage("您还未实名认证无法租借设备");
					break;
				}
				if(!"1".equals(battery_yj)){
					showMessage("您还未缴纳押金无法租借设备");
					break;
				}
				
				if(!"1".equals(battery_zj)){
					showMessage("您还未缴纳租金无法租借设备");
					break;
				}
				//机型在问题机型列表中时改用ZXing扫码
				String model = CommonUtils.getSystemModel();
				boolean isProblemPhone = false;
				
				try {
					for (int i = 0; i < list_ProblemPhoneBean.size(); i++) {
						// The comparison ignores case and spaces, so "Mi Note 3" and "MI NOTE3"
						// both become "minote3" and match.
						String modelName = model.toLowerCase().replace(" ", "");
						String phoneTypeName = list_ProblemPhoneBean.get(i).getPhoneType().toLowerCase().replace(" ", "");
						if(modelName.equals(phoneTypeName)){
							isProblemPhone = true;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Both scanner activities return under CODE_SCAN and are handled alike in
				// onActivityResult.
				if(isProblemPhone){
					startActivityForResult(new Intent(MainActivity.this,CaptureZXingActivity.class),CODE_SCAN);
				} else {
					startActivityForResult(new Intent(MainActivity.this,CaptureZbarActivity.class),CODE_SCAN);
				}
				
				break;
			case R.id.kefu_iv: //客服电话
				// kfdh is filled by Runnable_kfdh on a worker thread; until that lookup succeeds
				// the user is asked to re-enter and try again.
				if(CommonUtils.isEmpty(kfdh)){
					showMessage("网络状态不好，请重进系统后再试");
				} else {
					CommonUtils.callPhone(MainActivity.this,kfdh);
				}
				break;
			case R.id.map_reloc_iv: //重新定位
				startLocService();
				break;
			case R.id.map_refresh_iv: //刷新
				// Spins the refresh icon for one second while stations reload; setting
				// isFreshAction makes the coming message 11 animate the map to the stations'
				// centre.
				Animation circle_anim = AnimationUtils.loadAnimation(this, R.anim.anim_round_rotate);  
		        LinearInterpolator interpolator = new LinearInterpolator();  
		        circle_anim.setInterpolator(interpolator);  
		        if (circle_anim != null) {  
		        	map_refresh_iv.startAnimation(circle_anim);  
		        	
                    new Handler().postDelayed(new Runnable() {  
                         
                        @Override  
                        public void run() {  
                            // 在run方法中清空动画;  
                        	map_refresh_iv.clearAnimation();  
                        }  
                    }, 1000);  
		        }  
		        isFreshAction = true;
		        getPoints();
				break;
			// Toggles the stored vehicle's lock by sending its saved code with flag "3" through
			// the same request as a scan; isLockAction switches the result messages to lock
			// wording.
			case R.id.ks_iv:
				PreferencesUtil.getStringPreferences(this, "ddc_lock_type");
				isLockAction = true;
				content_code_scan = PreferencesUtil.getStringPreferences(this, "curDdcdm");
				flag_dgOrdc = "3";
				createLoadingDialog(this, "正在处理", true);
				ThreadPoolManager.getInstance().addTask(Runnable_scan);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each resume refreshes the banner from stored data, reloads stations without recentring
	 * unless isFreshAction is set, and runs Runnable_kfdh1, whose answer goes to handle.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			mMapView.onResume();
			updateUserInfo();
			getPoints();
			ThreadPoolManager.getInstance().addTask(Runnable_kfdh1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			mMapView.onPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
	}
	
	/**
	 * The first back press shows a hint, sets exitAble and returns without calling super, so that
	 * press does not close the screen; a thread clears the flag after 2000 ms, and a second press
	 * within that window finishes the activity.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		
		 if (KeyEvent.KEYCODE_BACK == keyCode) {//虚拟返回键
			 if(!exitAble){
				showMessage("请再点一次，退出程序");
	     		exitAble = true;
	     		new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.currentThread().sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						exitAble = false;
					}
				}).start();
	     		return false;
			 }else{
				 finish();
			 }
	            
	    }
		 return super.onKeyDown(keyCode, event);
	};

	/**
	 * Removes the static registrations made in onCreate, releases the map view and unregisters the
	 * location receiver; a failure at any step is logged and skips the later steps.
	 */
	protected void onDestroy() {
		super.onDestroy();
		try {
			//解除注册
			NetBroadCastReciver.ehList.remove(this);
			Weixin.clList.remove(this);
			mMapView.onDestroy();
			unregisterReceiver(broadcastReceiver);
			NetListenerView.unregisterReceiver_net();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Only a non-cancelled CODE_SCAN result is handled; it fills content_code_scan and flag_dgOrdc
	 * and then sends them to the server through Runnable_scan.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CODE_SCAN:
			if(resultCode != RESULT_CANCELED){
				try {
					Gson mGson = new Gson();
					String result = data.getStringExtra("result");
					try {
						Map<String, String> map = mGson.fromJson(result, new TypeToken<Map<String, String>>() {}.getType());
						// The scan text is parsed as a JSON object: a carid key gives flag "3", a
						// code key flag "2", and text that is not such JSON is sent raw with flag
						// "0"; JSON with neither key keeps the previous code and flag.
						if(map.containsKey("carid")){
							content_code_scan = map.get("carid");
							flag_dgOrdc = "3";
						}else if(map.containsKey("code")){
							content_code_scan = map.get("code");
							flag_dgOrdc = "2";
						}
					} catch (Exception e) {
						e.printStackTrace();
						content_code_scan = result;
						flag_dgOrdc = "0";
					}
					
					createLoadingDialog(this, "正在处理", true);
					ThreadPoolManager.getInstance().addTask(Runnable_scan);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	/**
	 * 扫码请求
	 */
	private Runnable Runnable_scan = new Runnable() {
		// Each request in this class posts one form field, inputParameter, holding the Gson JSON
		// of a bean, to SERVER_ADDRESS_SYS plus an action name, and treats a BaseAppDto code of
		// "1" as success. Here success sends 91, any other code 90 and an exception 92, with the
		// DTO when one was parsed; finally sends the message in every case, so the loading dialog
		// is dismissed.
		public void run() {
			Gson mGson = new Gson();
			Message msg = new Message();
			FormBody.Builder formBody = new FormBody.Builder();
			String url = ConstantValue.SERVER_ADDRESS_SYS + "HdlcCz.action";
			HdlcFormBean mHdlcFormBean = new HdlcFormBean();
			// content_code_scan and flag_dgOrdc are read here on the worker thread, so they must
			// be set before the task is queued, as onActivityResult and the ks_iv click do.
			mHdlcFormBean.setUser_id(CommonUtils.getUserInfo(MainActivity.this).getUser_id());
			mHdlcFormBean.setZlbj(content_code_scan);
			mHdlcFormBean.setHdcbj(flag_dgOrdc);
			try {
				formBody.add("inputParameter", mGson.toJson(mHdlcFormBean));
				Request request = new Request.Builder().url(url).post(formBody.build()).build();
				Response response = OkHttpUtil.execute(request);
				BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
				if ("1".equals(baseAppDto.getCode())) {
					msg.what = 91;
					msg.obj = baseAppDto;
				} else{
					msg.what = 90;
					msg.obj = baseAppDto;
				}
			}catch (Exception e) {
				msg.what = 92;
				e.printStackTrace();
			}finally{
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Limits the query to the stored user's area when one is set; only success sets what 11 with
	 * the list decoded from the JSON string under "list", otherwise what stays 0 and the handler
	 * only dismisses the dialog, keeping the old stations.
	 */
	private Runnable Runnable_getZd = new Runnable() {
		@Override
		public void run() {
			Gson mGson = new Gson();
			Message msg = new Message();
			FormBody.Builder formBody = new FormBody.Builder();
			String url = ConstantValue.SERVER_ADDRESS_SYS+"queryCsZd.action";
			ZdjgFormBean mZdjgFormBean = new ZdjgFormBean();
			if(!CommonUtils.isEmpty(CommonUtils.getUserInfo(MainActivity.this).getArea_id())){
				mZdjgFormBean.setCsdm(CommonUtils.getUserInfo(MainActivity.this).getArea_id()); //城市编号
			}
			try {
				formBody.add("inputParameter", mGson.toJson(mZdjgFormBean));
				Request request = new Request.Builder().url(url).post(formBody.build()).build();
				Response response = OkHttpUtil.execute(request);
				BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
				if ("1".equals(baseAppDto.getCode())) {
					List<ZdjgFormBean> list = mGson.fromJson((String) baseAppDto.getData().get("list"), new TypeToken<List<ZdjgFormBean>>(){}.getType());
					msg.what = 11;
					msg.obj = list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * what starts at 20, so a bad code or an exception reports a payment failure; success sends 21
	 * with the decoded fee info. It reads the shared mBljlFormBean that onClick filled with
	 * category and type.
	 */
	private Runnable Runnable_query_fee =new Runnable() { //查询车辆费用
		public void run() {
			Gson mGson = new Gson();
			Message msg = new Message();
			msg.what = 20;
			FormBody.Builder formBody = new FormBody.Builder();
			String url = ConstantValue.SERVER_ADDRESS_SYS + "queryFyxx.action";
			mBljlFormBean.setUser_id(CommonUtils.getUserInfo(MainActivity.this).getUser_id());
			try {
				formBody.add("inputParameter", mGson.toJson(mBljlFormBean));
				Request request = new Request.Builder().url(url).post(formBody.build()).build();
				Response response = OkHttpUtil.execute(request);
				BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
				if ("1".equals(baseAppDto.getCode())) {
					BljlFormBean b = mGson.fromJson(mGson.toJson(baseAppDto.getData()), BljlFormBean.class); //查询费用信息
					msg.what = 21;
					msg.obj = b;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	};
	
	private BljlFormBean mBljlFormBean = new BljlFormBean();
	
	/**
	 * Posts the stored user to qLogin; on success message 31 saves the returned user as user_info
	 * and refreshes the banner, on failure only the dialog is dismissed.
	 */
	private Runnable Runnable_query_user_info = new Runnable() {
		
		@Override
		public void run() {
			Gson mGson = new Gson();
			Message msg = new Message();
			FormBody.Builder formBody = new FormBody.Builder();
			String url = ConstantValue.SERVER_ADDRESS_SYS + "qLogin.action";
			QuickloginFormBean mQuickloginFormBean = CommonUtils.getUserInfo(MainActivity.this);
			try {
				formBody.add("inputParameter",mGson.toJson(mQuickloginFormBean));
				Request request = new Request.Builder().url(url).post(formBody.build()).build();
				Response response = OkHttpUtil.execute(request);
	  			BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
	  			if ("1".equals(baseAppDto.getCode())) { 
	  				QuickloginFormBean q = mGson.fromJson(mGson.toJson(baseAppDto.getData()), QuickloginFormBean.class); //查询用户信息
	  				msg.what = 31;
					msg.obj = q;
	  			} 
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Sends an empty bean; the returned list reaches list_ProblemPhoneBean through message 41, and
	 * only a non-empty list replaces the current one.
	 */
	private Runnable Runnable_getProblemPhone = new Runnable() {
		
		@Override
		public void run() {
			Gson mGson = new Gson();
			Message msg = new Message();
			FormBody.Builder formBody = new FormBody.Builder();
			String url = ConstantValue.SERVER_ADDRESS_SYS+"queryProblemphone.action";
			ProblemPhoneBean mProblemPhoneBean = new ProblemPhoneBean();
			try {
				formBody.add("inputParameter", mGson.toJson(mProblemPhoneBean));
				Request request = new Request.Builder().url(url).post(formBody.build()).build();
				Response response = OkHttpUtil.execute(request);
				BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
				if ("1".equals(baseAppDto.getCode())) {
					List<ProblemPhoneBean> list = mGson.fromJson((String) baseAppDto.getData().get("list"), new TypeToken<List<ProblemPhoneBean>>(){}.getType());
					msg.what = 41;
					msg.obj = list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	};
		
	/**
	 * Writes the device model into the stored user's sjlx and posts it; the response is closed
	 * without being read, and the empty message sent in finally only dismisses the dialog.
	 */
	private Runnable Runnable_update_user_phoneType = new Runnable() {
		
		@Override
		public void run() {
			Gson mGson = new Gson();
			Message msg = new Message();
			FormBody.Builder formBody = new FormBody.Builder();
			String url = ConstantValue.SERVER_ADDRESS_SYS + "updateSjlx.action";
			QuickloginFormBean mQuickloginFormBean = CommonUtils.getUserInfo(MainActivity.this);
			mQuickloginFormBean.setSjlx(CommonUtils.getSystemModel());
			try {
				formBody.add("inputParameter",mGson.toJson(mQuickloginFormBean));
				Request request = new Request.Builder().url(url).post(formBody.build()).build();
				Response response = OkHttpUtil.execute(request);
				response.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	};
	
	private String kfdh; //客服电话号码
	
	/**
	 * On success writes the hotline number straight into kfdh from the worker thread; the message
	 * it sends has what 0 and only dismisses the dialog.
	 */
	private Runnable Runnable_kfdh = new Runnable() {

		@Override
		public void run() {
			Gson mGson = new Gson();
			Message msg = new Message();
			FormBody.Builder formBody = new FormBody.Builder();
			String url = ConstantValue.SERVER_ADDRESS_SYS + "queryKfdh.action";
			BljlFormBean mbljlFormBean = new BljlFormBean();
			try {
				formBody.add("inputParameter", mGson.toJson(mbljlFormBean));
				Request request = new Request.Builder().url(url).post(formBody.build()).build();
				Response response = OkHttpUtil.execute(request);
				BaseAppDto baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
				if ("1".equals(baseAppDto.getCode())) {
					BljlFormBean q = mGson.fromJson(mGson.toJson(baseAppDto.getData()), BljlFormBean.class);
					kfdh = q.getKfdh(); //赋值客服电话
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Unlike the other tasks, it sends a message only when a DTO with code "1" was parsed, and
	 * sends it to handle rather than handler, so it never dismisses the loading dialog.
	 */
	private Runnable Runnable_kfdh1 = new Runnable() {

		@Override
		public void run() {
			Gson mGson = new Gson();
			Message msg = new Message();
			FormBody.Builder formBody = new FormBody.Builder();
			String url = ConstantValue.SERVER_ADDRESS_SYS + "queryS.action";
			BljlFormBean mbljlFormBean = new BljlFormBean();
			BaseAppDto baseAppDto = null;
			try {
				formBody.add("inputParameter", mGson.toJson(mbljlFormBean));
				Request request = new Request.Builder().url(url).post(formBody.build()).build();
				Response response = OkHttpUtil.execute(request);
				 baseAppDto = mGson.fromJson(response.body().string(), BaseAppDto.class);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			if (baseAppDto != null && "1".equals(baseAppDto.getCode())) {
				BljlFormBean q = mGson.fromJson(mGson.toJson(baseAppDto.getData()), BljlFormBean.class);
				
				msg.what = 51;
				msg.obj = q;
				
				handle.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Handles only what 51, passing the kfdh from the queryS answer to checkPhone; other codes are
	 * ignored.
	 */
	private Handler handle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 51:
				BljlFormBean b = (BljlFormBean) msg.obj;
				checkPhone(b.getKfdh());
				break;
			}
			
		};
	};
	
	/**
	 * Input that CommonUtils.isEmpty rejects becomes "", so the loop runs zero times; otherwise
	 * one log line is written per character and nothing is stored.
	 */
	private void checkPhone(String phone){
		if(CommonUtils.isEmpty(phone)){
			phone = "";
		}
		phone = phone.toString();
		for (int i = 0; i < phone.length(); i++) {
			char c = phone.charAt(i);
			if(!CommonUtils.isEmpty(c + "")){
				Log.i("checkPhone","1");
			}else{
				Log.i("checkPhone","1");
			}
		}
	}
	
	/**
	 * Runs on the main thread and dismisses the loading dialog for every message, including the
	 * what 0 messages from failed lookups, before dispatching on the codes the tasks set.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismisProgressDialog();
			try {
				switch (msg.what) {
				case 11:
					List<ZdjgFormBean> list = (List<ZdjgFormBean>) msg.obj;
					// Rebuilds the station list, the positions and the code map from scratch,
					// skipping stations with a blank latitude or longitude, so positions and beans
					// keep matching indexes.
					list_ZdjgFormBean = new ArrayList<ZdjgFormBean>();
					list_LatLng.clear();
					map_ZdjgFormBean.clear();
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							ZdjgFormBean z = list.get(i);
							if (!CommonUtils.isEmpty(z.getZdwd()) && !CommonUtils.isEmpty(z.getZdjd())) {
								// zdwd is read as latitude and zdjd as longitude; a non-numeric
								// value throws, the outer catch ends the case, and the lists stay
								// partly rebuilt with the map not redrawn.
								LatLng l = new LatLng(Double.parseDouble(z.getZdwd()), Double.parseDouble(z.getZdjd()));
								list_LatLng.add(l);
								list_ZdjgFormBean.add(z);
								map_ZdjgFormBean.put(z.getZddm(), z);
							}
						}
					}
					// clear() removes every overlay, the self marker included, so isFirstLoad is
					// reset and the last fix is redrawn without panning before the stations are
					// drawn.
					mBaiduMap.clear();
					isFirstLoad =true;
					if(mBDLocationBean != null){
						LocChangeAction(mBDLocationBean,false); //展示小红人
					}
					
					if(isFreshAction){
						startMapAction(true);
					}else{
						startMapAction(false);
					}
					isFreshAction =false;
					break;
				case 21:
					String fee = ((BljlFormBean)msg.obj).getFyje(); //费用金额
					
					// Pays through Weixin with the amount and fee detail code from the server and
					// the type and category chosen in onClick; the shared bean is then replaced so
					// the next payment starts empty.
					Weixin weixin = new Weixin(MainActivity.this, fee, mBljlFormBean.getFylxdm(), mBljlFormBean.getFylb(), ((BljlFormBean)msg.obj).getFyxqdm());
					
					weixin.doPay();
					mBljlFormBean = new BljlFormBean();
					break;
				case 20: 
					showMessage("支付失败，请重试");
					break;
				case 31: //保存最新的用户信息
					// Saves the refreshed user before updateUserInfo reads it, so the banner and
					// lock button reflect the server's latest flags.
					FileUtil.saveFile(MainActivity.this, "user_info", ((QuickloginFormBean)msg.obj));
					updateUserInfo();
					break;
				case 41: //获取问题机型
					List<ProblemPhoneBean> l = (List<ProblemPhoneBean>) msg.obj;
					if (l != null && l.size() > 0) {
						list_ProblemPhoneBean.clear();
						list_ProblemPhoneBean.addAll(l);
					}
					break;
				// Server rejected the scan or lock: shows the server message when there is one,
				// else generic wording chosen by isLockAction; the scanned code and the lock flag
				// are then cleared.
				case 90:
					if((BaseAppDto) msg.obj == null){
						if(isLockAction){
							showMessage("开/关锁失败，请重试");
						}else{
							showMessage("扫码失败，请重试");
						}
					}else{
						String message = ((BaseAppDto) msg.obj).getMessage();
						if(!CommonUtils.isEmpty(message)){
							showMessage(message);
						}else{
							if(isLockAction){
								showMessage("开/关锁失败，请重试");
							}else{
								showMessage("扫码失败，请重试");
							}
						}
					}
					content_code_scan = "";
					isLockAction = false;
					break;
				// Success: shows the server message or a generic success text, then acts on
				// flag_dgOrdc below before clearing the code and the lock flag.
				case 91:
					if((BaseAppDto) msg.obj == null){
						if(isLockAction){
							showMessage("开/关锁失败，请重试");
						}else{
							showMessage("扫码失败，请重试");
						}
					}else{
						String message = ((BaseAppDto) msg.obj).getMessage();
						if(!CommonUtils.isEmpty(message)){
							showMessage(message);
						}else{
							if(isLockAction){
								showMessage("开/关锁成功");
							}else{
								showMessage("扫码成功");
							}
						}
						// When the message contains 登录成功 after a raw-text scan (flag "0"), the
						// Zbar scanner is reopened for the next code.
						if(message != null && message.contains("登录成功") && "0".equals(flag_dgOrdc)){
							startActivityForResult(new Intent(MainActivity.this,CaptureZbarActivity.class), CODE_SCAN);
						}else if("3".equals(flag_dgOrdc)){
							Gson mGson = new Gson();
							HdlcFormBean h = mGson.fromJson(mGson.toJson(((BaseAppDto) msg.obj).getData()), HdlcFormBean.class);
							String ddcdm = h.getZlbj();
							PreferencesUtil.setPreferences(MainActivity.this, "curDdcdm", ddcdm);
							String ddc_lock_type = PreferencesUtil.getStringPreferences(MainActivity.this, "ddc_lock_type");
							if("1".equals(ddc_lock_type)){
								PreferencesUtil.setPreferences(MainActivity.this, "ddc_lock_type","0");
							}else{
								PreferencesUtil.setPreferences(MainActivity.this, "ddc_lock_type","1");
							}
							QuickloginFormBean mQuickloginFormBean = CommonUtils.getUserInfo(MainActivity.this);
							mQuickloginFormBean.setDdcdm(ddcdm);
							mQuickloginFormBean.setDdc_lock_type(PreferencesUtil.getStringPreferences(MainActivity.this, "ddc_lock_type"));
							FileUtil.saveFile(MainActivity.this, "user_info", mQuickloginFormBean);
							if(!CommonUtils.isEmpty(ddcdm)){
								ks_iv.setVisibility(View.VISIBLE);
							}
							
							if("1".equals(ddc_lock_type)){
								ks_iv.setBackgroundResource(R.drawable.icon_map_lock); 
							}else{
								ks_iv.setBackgroundResource(R.drawable.icon_map_open);
							}
						}
					}
					content_code_scan = "";
					isLockAction = false;
					break;
				// The request threw before a DTO was read; shows the failure wording for a lock or
				// a scan and does the same cleanup as 90.
				case 92:
					if(isLockAction){
						showMessage("开/关锁失败，请重试");
					}else{
						showMessage("扫码失败，请重试");
					}
					content_code_scan = "";
					isLockAction = false;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * 网络状态变化回调
	 */
	@Override
	public void onMessage(String flag) {
		// Called through NetBroadCastReciver.ehList, where onCreate registers this activity; any
		// exception from the check is only logged.
		try {
			NetUtil.isNetConnected(MainActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private float maxZoomLevel;
	
	/**
	 * Zooms to the map's maximum level minus offset; for example a maximum of 21 and an offset of
	 * 3 gives zoom 18.
	 */
	private void setMap(int offset){
		try {
			maxZoomLevel = mBaiduMap.getMaxZoomLevel();
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(maxZoomLevel-offset));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Element type of the static clList declared above; a single callback with no arguments.
	 */
	public interface changeLayout{
		public void onChangeLayout();
	}
	
	/**
	 * Marks a fee as paid in the stored user: category "0" sets the ddc deposit or rent, category
	 * "1" the battery deposit or rent, with fylxdm "1" meaning deposit and any other value rent,
	 * and other categories save the user unchanged. For example fylb "1" with fylxdm "2" sets zj
	 * to "1", and with ztm and yj already "1" updateUserInfo then hides the banner.
	 */
	@Override
	public void onChangeLayout(String fylxdm,String fylb,String fyxqdm) {
		try {
			QuickloginFormBean q = CommonUtils.getUserInfo(MainActivity.this);
			switch (fylb) {
			case "0":
				if("1".equals(fylxdm)){
					q.setDdcyj("1");
				} else {
					q.setDdczj("1");
				}
				break;
			case "1":
				if("1".equals(fylxdm)){
					q.setYj("1");
				} else {
					q.setZj("1");
				}
				break;
			}
			FileUtil.saveFile(MainActivity.this, "user_info", q);
			updateUserInfo();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
}

/*
 * Robolectric tests that drive the main screen, side menu, scanners, map and lock against the
 * shared test server from AppTestBase, then check views, toasts, started intents and the server's
 * stored users. Users are shaped by logging in and posting changes or payment notices before a
 * screen is built, because several screens read the saved or refreshed user while they start. Some
 * state lives outside any one screen and is shared across tests: the thread pool's futures, the
 * static handler list of NetBroadCastReciver, ConstantValue.SERVER_ADDRESS_SYS and the device
 * model set through ShadowBuild.
 */
package com.galvevo.chdhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.caltaren.CaptureZXingActivity;
import com.caltaren.CaptureZbarActivity;
import com.caltaren.customview.QRCodeView;
import com.galvevo.chdhd.ckdhd.activity.BaseActivity;
import com.galvevo.chdhd.ckdhd.activity.DrawerActivity;
import com.galvevo.chdhd.ckdhd.activity.MainActivity;
import com.galvevo.chdhd.ckdhd.activity.MyAccountActivity;
import com.galvevo.chdhd.ckdhd.activity.MyHdjlActivity;
import com.galvevo.chdhd.ckdhd.activity.MyZcjlActivity;
import com.galvevo.chdhd.ckdhd.activity.SetActivity;
import com.galvevo.chdhd.ckdhd.activity.UserInfoActivity;
import com.galvevo.chdhd.ckdhd.activity.WsxxActivity;
import com.galvevo.chdhd.common.receiver.NetBroadCastReciver;
import com.galvevo.chdhd.common.service.GeTuiIntentService;
import com.galvevo.chdhd.common.service.GeTuiPushService;
import com.galvevo.chdhd.common.service.LocationService;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.ThreadPoolManager;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/** The main screen, its map, scanner, lock, side menu, exit, network and push. */
public class MainJobsTest extends AppTestBase {

	/**
	 * The application set before each test; used for its shadow's started services, broadcasts,
	 * package manager and shared preferences.
	 */
	private Application app;

	/**
	 * Runs before each test, so the permissions are already granted when any screen is built and
	 * checks for them find them granted.
	 */
	@Before
	public void userGrantsPermissions() {
		app = (Application) context();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	// ---------------------------------------------------------------- helpers

	private MainActivity main() {
		// Builds the screen through create, start and resume; requests it sends while starting may
		// still be running when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The main screen once its start requests (problem phones, service number, user query) have answered. */
	private MainActivity mainLoaded() {
		return answered(main());
	}

	/**
	 * Waits until every future the pool holds is done, then idles the main looper so results
	 * posted from those threads reach the screen. The check repeats until true, and an empty
	 * futures list passes at once because allMatch on no elements is true. The final assert proves
	 * the start requests filled the problem-phone list and the service number.
	 */
	private MainActivity answered(MainActivity main) {
		ThreadPoolManager pool = ThreadPoolManager.getInstance();
		waitFor(() -> {
			// The futures list is read while holding the pool's own monitor.
			synchronized (pool) {
				return ((List<?>) field(pool, "futures")).stream().allMatch(f -> ((Future<?>) f).isDone());
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!((List<?>) field(main, "list_ProblemPhoneBean")).isEmpty() && field(main, "kfdh") != null);
		return main;
	}

	/** A new user: verified in 南京市, battery deposit and rent paid as asked; saved as logged in. */
	private QuickloginFormBean user(String phone, boolean verified, boolean deposit, boolean rent) throws Exception {
		QuickloginFormBean u = loginAs(phone);
		if (verified) {
			post("updateUser.action", Map.of("user_id", u.getUser_id(), "user_realname", "李四",
					"idcard", "320102199202021234", "area_id", "3201"));
		}
		if (deposit) {
			server.payNotify(u.getUser_id(), "1", "1");
		}
		if (rent) {
			server.payNotify(u.getUser_id(), "1", "2");
		}
		return loginAs(phone);
	}

	/**
	 * Reads a field by name through reflection, walking up the superclasses until one declares it.
	 * When no class declares it, getSuperclass eventually returns null, the next lookup throws
	 * NullPointerException, and that is rethrown as RuntimeException.
	 */
	private static Object field(Object o, String name) {
		try {
			Class<?> c = o.getClass();
			while (true) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(o);
				} catch (NoSuchFieldException e) {
					c = c.getSuperclass();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void waitForToastContaining(String part) {
		waitFor(() -> toast() != null && toast().contains(part));
	}

	/** Taps code_scan_iv and answers the scanner it opens with the text read. */
	private Intent scan(MainActivity main, String text) {
		click(main, R.id.code_scan_iv);
		IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("result", text));
		return r.intent;
	}

	/**
	 * Station markers carry their station code as the title; this returns the first match, or null
	 * when no marker has that title.
	 */
	private static Marker station(BaiduMap map, String zddm) {
		for (Marker m : map.getMarkers()) {
			if (zddm.equals(m.getTitle())) {
				return m;
			}
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/**
	 * Reports the drawable resource the background was inflated from, so lock and open icons can
	 * be compared by resource ID.
	 */
	private static int iconOf(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** A 640x480 NV21 camera frame showing the QR code of the text. */
	private static byte[] frameWithQr(String text) throws Exception {
		int w = 640, h = 480;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360);
		byte[] nv21 = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int qx = x - (w - 360) / 2, qy = y - (h - 360) / 2;
				boolean black = qx >= 0 && qy >= 0 && qx < 360 && qy < 360 && m.get(qx, qy);
				nv21[y * w + x] = (byte) (black ? 0 : 255);
			}
		}
		for (int i = w * h; i < nv21.length; i++) {
			nv21[i] = (byte) 128;
		}
		return nv21;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void mainScreenBannerFollowsTheUserRefreshedFromServer() throws Exception {
		QuickloginFormBean u = user("13900000601", false, false, false);
		// Set before the screen is built; the server later stores this model as the user's sjlx.
		ShadowBuild.setModel("HONOR 9X");
		MainActivity main = mainLoaded();
		assertEquals(View.VISIBLE, main.findViewById(R.id.sys_tip_ll).getVisibility());
		assertEquals("立刻认证", ((Button) main.findViewById(R.id.operate_btn)).getText().toString());
		assertEquals("您还未实名认证，认证后才能租借设备", text(main, R.id.tip_enabled_tv));
		waitFor(() -> "HONOR 9X".equals(field(((Map<?, ?>) field(server, "users")).get(u.getUser_id()), "sjlx")));
		click(main, R.id.operate_btn);
		assertEquals(WsxxActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		// the server knows more than the saved user: the screen follows the server's answer
		post("updateUser.action", Map.of("user_id", u.getUser_id(), "user_realname", "李四",
				"idcard", "320102199202021234", "area_id", "3201"));
		// No new login here, so the saved user is still unverified; the button changing shows that
		// the screen acts on the user the server returns.
		MainActivity again = main();
		waitFor(() -> "缴纳押金".equals(((Button) again.findViewById(R.id.operate_btn)).getText().toString()));
		assertEquals("您还未缴纳押金，缴纳后才能租借设备", text(again, R.id.tip_enabled_tv));
		server.payNotify(u.getUser_id(), "1", "1");
		MainActivity third = main();
		waitFor(() -> "缴纳租金".equals(((Button) third.findViewById(R.id.operate_btn)).getText().toString()));
		server.payNotify(u.getUser_id(), "1", "2");
		MainActivity paid = main();
		waitFor(() -> paid.findViewById(R.id.sys_tip_ll).getVisibility() == View.GONE);
	}

	@Test
	public void stationsOnTheMapRefreshOwnMarkerAndRouteOnTap() throws Exception {
		loginAs("13900000001");
		MainActivity main = main();
		BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
		waitFor(() -> map.getMarkers().size() == 3);
		View icon = station(map, "ZD001").getIcon().getView();
		assertEquals("营业时间:07:00-22:00", text(icon, R.id.time_tv));
		assertEquals("秦淮区中山南路88号", text(icon, R.id.loc_tv));

		Marker before = map.getMarkers().get(0);
		click(main, R.id.map_refresh_iv);
		waitFor(() -> map.getMarkers().size() == 3 && map.getMarkers().get(0) != before);

		Intent started;
		Intent locService = null;
		// Drains every started service and keeps the last one aimed at LocationService. An intent
		// without a component is counted as no match instead of throwing.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			locService = LocationService.class.getName().equals(started.getComponent() == null ? null
					: started.getComponent().getClassName()) ? started : locService;
		}
		assertNotNull(locService);
		// Flags 0 and start ID 1 run the service as a normal first start, so it can begin
		// listening before the fix below is simulated.
		Robolectric.buildService(LocationService.class, locService).create().startCommand(0, 1);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.05);
		fix.setLongitude(118.78);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The fourth marker only appears once the simulated fix reaches the screen; being added
		// after the three stations, it sits at index 3.
		waitFor(() -> map.getMarkers().size() == 4);
		Marker me = map.getMarkers().get(3);
		assertNull(me.getIcon().getView());
		assertEquals(32.05, me.getPosition().latitude, 1e-9);

		// a tap on the user's own marker does nothing
		Marker zd001 = station(map, "ZD001");
		map.performMarkerClick(me);
		assertNull(nextStarted(main));

		map.performMarkerClick(zd001);
		assertEquals("您还未安装百度地图！", toast());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下载百度地图？", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://map.baidu.com/zt/client/index/", nextStarted(main).getDataString());

		PackageInfo baiduMap = new PackageInfo();
		baiduMap.packageName = "com.baidu.BaiduMap";
		// After this, package lookups find Baidu Map installed, so the same tap takes the routing
		// branch instead of the download offer.
		shadowOf(app.getPackageManager()).installPackage(baiduMap);
		map.performMarkerClick(zd001);
		Intent route = nextStarted(main);
		assertEquals("com.baidu.BaiduMap", route.getPackage());
		// The destination in the route URI comes from the station's coordinates and address shown
		// on its marker.
		assertTrue(route.getDataString(), route.getDataString().startsWith("baidumap://map/direction?destination=latlng:32.0417,118.7843|name:秦淮区中山南路88号"));
	}

	@Test
	public void serviceButtonDialsTheServersNumber() throws Exception {
		loginAs("13900000001");
		int closed;
		// Binding port 0 and closing the socket at once gives a local port with no listener, so
		// every request to it fails.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		ConstantValue.SERVER_ADDRESS_SYS = "http://127.0.0.1:" + closed + "/ckdhd/";
		MainActivity offline = main();
		click(offline, R.id.kefu_iv);
		// With no service number loaded, the tap gives a message and starts no dialer.
		assertEquals("网络状态不好，请重进系统后再试", toast());
		assertNull(nextStarted(offline));

		ConstantValue.SERVER_ADDRESS_SYS = server.baseUrl();
		MainActivity main = main();
		waitFor(() -> field(main, "kfdh") != null);
		click(main, R.id.kefu_iv);
		Intent dial = nextStarted(main);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-600-1234", dial.getDataString());
	}

	@Test
	public void scanGatesScannerChoiceAndSwapFollowedBySideMenu() throws Exception {
		// Each later user() call for this phone adds one step on the server, so the taps meet the
		// next missing requirement in order: verification, deposit, then rent.
		QuickloginFormBean u = user("13900000901", false, false, false);
		MainActivity main = mainLoaded();
		click(main, R.id.code_scan_iv);
		assertEquals("您还未实名认证无法租借设备", toast());
		user("13900000901", true, false, false);
		click(main, R.id.code_scan_iv);
		assertEquals("您还未缴纳押金无法租借设备", toast());
		user("13900000901", false, true, false);
		click(main, R.id.code_scan_iv);
		assertEquals("您还未缴纳租金无法租借设备", toast());
		user("13900000901", false, false, true);

		// The scanner class depends on the model read at tap time: this model opens the ZXing
		// scanner, the other one below opens the Zbar scanner.
		ShadowBuild.setModel("Redmi Note 5");
		click(main, R.id.code_scan_iv);
		assertEquals(CaptureZXingActivity.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		ShadowBuild.setModel("Pixel 7");
		click(main, R.id.code_scan_iv);
		IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CaptureZbarActivity.class.getName(), r.intent.getComponent().getClassName());

		// the camera sees the cabinet's QR code
		CaptureZbarActivity scanner = Robolectric.buildActivity(CaptureZbarActivity.class, r.intent).setup().get();
		QRCodeView view = (QRCodeView) scanner.findViewById(com.example.qrcodetest.R.id.ZXingView);
		Camera camera = (Camera) field(view, "mCamera");
		byte[] frame = frameWithQr("{\"code\":\"JG1001\"}");
		// Frames keep being fed until the scanner finishes; it is checked first so no frame is fed
		// to a finishing scanner.
		waitFor(() -> {
			if (!scanner.isFinishing()) {
				shadowOf(camera).invokePreviewCallback(frame);
			}
			return scanner.isFinishing();
		});
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		Intent read = shadowOf(scanner).getResultIntent();
		assertEquals("{\"code\":\"JG1001\"}", read.getStringExtra("result"));
		shadowOf(main).receiveResult(r.intent, Activity.RESULT_OK, read);
		waitForToastContaining("取电成功，请取走电池");

		// a cabinet code that does not exist
		scan(main, "{\"code\":\"JG9999\"}");
		waitForToastContaining("柜机不存在：JG9999");
		scan(main, "{\"code\":\"JG1001\"}");
		waitForToastContaining("换电成功，请取走电池");
		// The battery code is cut from the toast starting at its first "DC"; if the toast lacked
		// it, indexOf would give -1 and substring would throw.
		String battery = toast().substring(toast().indexOf("DC"));

		click(main, R.id.side_pull_ll);
		Intent drawer = nextStarted(main);
		assertEquals(DrawerActivity.class.getName(), drawer.getComponent().getClassName());
		DrawerActivity menu = Robolectric.buildActivity(DrawerActivity.class, drawer).setup().get();
		// Both scans of JG1001 count, so the menu shows two swaps today and the battery from the
		// latest one.
		waitFor(() -> "今日换电： 2次".equals(text(menu, R.id.hd_cs_tv))
				&& ("在借电池: " + battery).equals(text(menu, R.id.dc_num_tv)));
	}

	@Test
	public void bikeQrUnlocksAndLockButtonToggles() throws Exception {
		loginAs("13900000001");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		// The controller is kept so the same screen can be taken through pause, stop, restart and
		// resume below.
		MainActivity main = answered(screen.get());
		ImageView ks = main.findViewById(R.id.ks_iv);
		assertEquals(View.GONE, ks.getVisibility());
		scan(main, "{\"carid\":\"DDC9999\"}");
		waitForToastContaining("电动车不存在：DDC9999");
		assertEquals(View.GONE, ks.getVisibility());

		scan(main, "{\"carid\":\"DDC3001\"}");
		waitForToast("开锁成功");
		assertEquals(View.VISIBLE, ks.getVisibility());
		assertEquals(R.drawable.icon_map_open, iconOf(ks));
		// leaving the screen and coming back keeps the bike and its lock state
		screen.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, ks.getVisibility());
		assertEquals(R.drawable.icon_map_open, iconOf(ks));
		click(main, R.id.ks_iv);
		waitForToast("关锁成功");
		assertEquals(R.drawable.icon_map_lock, iconOf(ks));

		// on a new install the logged-in user's bike is known from the server alone
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
		loginAs("13900000001");
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity fresh = answered(again.get());
		ImageView ks2 = fresh.findViewById(R.id.ks_iv);
		// No scan happens on this screen, so the bike and its locked icon can only come from the
		// server's answer.
		waitFor(() -> ks2.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.icon_map_lock, iconOf(ks2));
		click(fresh, R.id.ks_iv);
		waitForToast("开锁成功");
		assertEquals(R.drawable.icon_map_open, iconOf(ks2));
		again.pause().stop().restart().start().resume();
		assertEquals(R.drawable.icon_map_open, iconOf(ks2));
		click(fresh, R.id.ks_iv);
		waitForToast("关锁成功");
		assertEquals(R.drawable.icon_map_lock, iconOf(ks2));
	}

	@Test
	public void sideMenuShowsDayRentBatteryAndOpensRows() throws Exception {
		QuickloginFormBean u = user("13900001201", false, false, false);
		DrawerActivity menu = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		waitFor(() -> "今日换电： 0次".equals(text(menu, R.id.hd_cs_tv))
				&& menu.findViewById(R.id.gq_time_tv).getVisibility() == View.GONE);
		assertEquals("", text(menu, R.id.dc_num_tv));
		assertEquals(View.GONE, menu.findViewById(R.id.my_zcjl_ll).getVisibility());
		click(menu, R.id.my_info_rl);
		assertEquals("请先认证", toast());
		assertEquals(WsxxActivity.class.getName(), nextStarted(menu).getComponent().getClassName());

		// the seeded user: verified, rent paid yesterday, holds a battery and has had bikes
		loginAs("13900000001");
		DrawerActivity full = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		String end = LocalDate.now().plusDays(28).toString();
		waitFor(() -> (end + " 过期").equals(text(full, R.id.gq_time_tv)));
		assertEquals("在借电池: DC2009", text(full, R.id.dc_num_tv));
		assertEquals(View.VISIBLE, full.findViewById(R.id.my_zcjl_ll).getVisibility());
		// Rows and the screens they should open are paired by index.
		int[] rows = {R.id.my_info_rl, R.id.my_hdjl_rl, R.id.my_zcjl_ll, R.id.my_account_rl, R.id.set_rl};
		Class<?>[] screens = {UserInfoActivity.class, MyHdjlActivity.class, MyZcjlActivity.class,
				MyAccountActivity.class, SetActivity.class};
		for (int i = 0; i < rows.length; i++) {
			click(full, rows[i]);
			assertEquals(screens[i].getName(), nextStarted(full).getComponent().getClassName());
		}
		click(full, R.id.back_ll);
		assertTrue(full.isFinishing());

		// rent paid twice: the menu shows when the paid rent really ends
		user("13900001201", true, true, true);
		server.payNotify(u.getUser_id(), "1", "2");
		loginAs("13900001201");
		DrawerActivity renewed = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		waitFor(() -> text(renewed, R.id.gq_time_tv).endsWith(" 过期"));
		// Two payments push the end to today plus 59 days, not the end of a single payment.
		assertEquals(LocalDate.now().plusDays(59) + " 过期", text(renewed, R.id.gq_time_tv));
	}

	@Test
	public void backTwiceExitsAndSystemExitClosesScreens() throws Exception {
		loginAs("13900000001");
		MainActivity main = main();
		// The first back press only warns and leaves the screen open; the second one finishes it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("请再点一次，退出程序", toast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());

		MainActivity open = main();
		DrawerActivity menu = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		// A single broadcast finishes every open screen, here both the main screen and the menu.
		app.sendBroadcast(new Intent(BaseActivity.SYSTEM_EXIT));
		waitFor(() -> open.isFinishing() && menu.isFinishing());
	}

	@Test
	public void connectivityChangeReachesHandlersAndPushGetsServices() throws Exception {
		loginAs("13900000001");
		MainActivity main = main();
		// Building the main screen adds it to the static handler list.
		assertTrue(NetBroadCastReciver.ehList.contains(main));
		List<Class<?>> services = PushManager.getInstance().getServices();
		assertTrue(services.contains(GeTuiPushService.class));
		assertTrue(services.contains(GeTuiIntentService.class));
		List<String> heard = new ArrayList<String>();
		// The handler receives the network message as a String, which is collected here.
		NetBroadCastReciver.EventHandler listener = heard::add;
		NetBroadCastReciver.ehList.add(listener);
		try {
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			waitFor(() -> !heard.isEmpty());
			assertEquals("网络已连接", heard.get(0));
		} finally {
			// The list is static, so the listener is removed even when an assert fails, keeping it
			// out of later tests.
			NetBroadCastReciver.ehList.remove(listener);
		}
	}
}

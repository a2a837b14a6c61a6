/*
 * Exercises the login and registration screens, the SMS code countdown, remembered login fields,
 * the web pages opened from login and settings, and the server switch screen, all against
 * StubServer. Codes are read with server.lastCode, and a wrong code is a six-digit string chosen
 * to differ from the real one. An unreachable server is loopback port 1, and the base class
 * restores the real address before each test.
 */
package com.galvevo.chdhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galvevo.chdhd.ckdhd.activity.LoginActivity;
import com.galvevo.chdhd.ckdhd.activity.MainActivity;
import com.galvevo.chdhd.ckdhd.activity.RegistActivity;
import com.galvevo.chdhd.ckdhd.activity.SetActivity;
import com.galvevo.chdhd.ckdhd.activity.TiaoshiActivity;
import com.galvevo.chdhd.ckdhd.activity.WebActivity;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.view.MyViewPager;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Login code, log in, the web pages, registration and the server switch. */
public class LoginJobsTest extends AppTestBase {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void tick(Activity a, int id, boolean checked) {
		((CheckBox) a.findViewById(id)).setChecked(checked);
	}

	/** The page WebActivity opens from the intent a screen started: its title and loaded url. */
	private static void assertPage(Intent it, String title, String page) {
		// Checks the intent targets WebActivity, builds it, and compares the title and the loaded
		// URL, which for page yhxy is the base URL followed by portal/pages/yhxy/yhxy.jsp.
		assertEquals(WebActivity.class.getName(), it.getComponent().getClassName());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, it).setup().get();
		assertEquals(title, text(web, R.id.title_tv));
		WebView view = (WebView) web.findViewById(R.id.webview);
		assertEquals(server.baseUrl() + "portal/pages/" + page + "/" + page + ".jsp", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void loginCodeIsSentAndButtonCountsDown() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.user_phone_et, "1390000");
		click(a, R.id.get_sms_btn);
		// A seven-digit number fails the format check before any request, so the toast is read at
		// once without waiting.
		assertEquals("手机号码格式有误，请重新输入", toast());

		type(a, R.id.user_phone_et, "13912345678");
		click(a, R.id.get_sms_btn);
		waitForToast("短信发送成功,请注意查收");
		assertNotNull(server.lastCode("13912345678"));
		Button btn = (Button) a.findViewById(R.id.get_sms_btn);
		assertFalse(btn.isEnabled());
		// 60 or 59 is accepted because one countdown tick may already have run while waiting for
		// the toast.
		assertTrue(btn.getText().toString().matches("获取验证码\\((60|59)\\)"));

		// idleFor moves the looper clock 61 seconds forward, running every pending tick, so the
		// countdown ends and the button comes back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(btn.isEnabled());
		assertEquals("获取验证码", btn.getText().toString());
	}

	@Test
	public void loginWithWrongThenRightCodeOpensMain() throws Exception {
		String phone = "13912340001";
		// The code is sent before the screen opens, so it is known when typed.
		post("sendShortMessage.action", phoneBean(phone));
		String code = server.lastCode(phone);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tick(a, R.id.yhxy_cb, true);
		type(a, R.id.user_phone_et, phone);
		// Always differs from the real code: a real 000000 gets 111111, anything else gets 000000.
		type(a, R.id.sms_code_et, code.equals("000000") ? "111111" : "000000");
		click(a, R.id.login_btn);
		waitForToast("用户名或验证码不正确,请重试");
		// No screen was started after the rejected code.
		assertNull(nextStarted(a));

		type(a, R.id.sms_code_et, "");
		type(a, R.id.sms_code_et, code);
		click(a, R.id.login_btn);
		// Success finishes the login screen; then the saved user, the remembered phone and code,
		// and the auto-login flag are checked.
		waitFor(() -> a.isFinishing());
		assertEquals("登录成功", toast());
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		QuickloginFormBean user = CommonUtils.getUserInfo(a);
		assertEquals(phone, user.getUser_phone());
		assertNotNull(user.getUser_id());
		SharedPreferences sp = a.getSharedPreferences(LoginActivity.FILE, Context.MODE_PRIVATE);
		assertEquals(phone, sp.getString("name", null));
		assertEquals(code, sp.getString("pass", null));
		assertTrue(sp.getBoolean("AUTO_ISCHECK", false));

		// the next start fills both fields from what was remembered
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(phone, text(again, R.id.user_phone_et));
		assertEquals(code, text(again, R.id.sms_code_et));
	}

	private static QuickloginFormBean phoneBean(String phone) {
		QuickloginFormBean b = new QuickloginFormBean();
		b.setUser_phone(phone);
		return b;
	}

	/**
	 * Each settings row and the agreement link start WebActivity with their own title and page
	 * name.
	 */
	@Test
	public void agreementAndSettingsRowsOpenServerPages() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.yhxy_tv);
		assertPage(nextStarted(login), "用户协议", "yhxy");

		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		click(set, R.id.about_us_rl);
		assertPage(nextStarted(set), "关于我们", "gywm");
		click(set, R.id.yhxy_rl);
		assertPage(nextStarted(set), "用户协议", "yhxy");
		click(set, R.id.gmsm_rl);
		assertPage(nextStarted(set), "购买说明", "gmsm");
		click(set, R.id.yjsm_rl);
		assertPage(nextStarted(set), "押金说明", "yjsm");
	}

	@Test
	public void registerAsksForCodeAndOpensMain() {
		String phone = "13912340002";
		RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// Without a phone number the code request is refused locally.
		click(a, R.id.getmsg_tv);
		assertEquals("请输入手机号", toast());
		type(a, R.id.phoneNum_et, phone);
		// Port 1 on loopback refuses the connection, so sending fails until the real address is
		// restored.
		ConstantValue.SERVER_ADDRESS_SYS = "http://127.0.0.1:1/ckdhd/";
		click(a, R.id.getmsg_tv);
		waitForToast("短信发送失败,请重试");
		ConstantValue.SERVER_ADDRESS_SYS = server.baseUrl();
		click(a, R.id.getmsg_tv);
		waitForToast("短信发送成功,请注意查收");
		String code = server.lastCode(phone);
		assertNotNull(code);

		// Register checks come in order: missing code, then unchecked agreement, then a wrong code
		// refused by the server, and only the real code opens the main screen.
		click(a, R.id.regist_btn);
		assertEquals("请输入短信验证码", toast());
		type(a, R.id.sms_et, code);
		click(a, R.id.regist_btn);
		assertEquals("只有同意协议才可以注册！", toast());
		tick(a, R.id.yhxy_cb, true);
		type(a, R.id.sms_et, code.equals("000000") ? "111111" : "000000");
		click(a, R.id.regist_btn);
		waitForToast("注册失败，请重试");
		assertNull(nextStarted(a));
		type(a, R.id.sms_et, code);
		click(a, R.id.regist_btn);
		waitFor(() -> a.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void typedServerIsTestedSavedAndKeptAfterRestart() {
		String saved = server.baseUrl();
		// Starting on an unreachable address shows that the saved server, not the starting one,
		// serves later requests.
		ConstantValue.SERVER_ADDRESS_SYS = "http://127.0.0.1:1/ckdhd/";
		TiaoshiActivity a = Robolectric.buildActivity(TiaoshiActivity.class).setup().get();
		MyViewPager pager = (MyViewPager) a.findViewById(R.id.viewpager);
		// Moving to the second page and idling lets the pager lay it out.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// on the second page too, a left swipe from the right edge is the pager's
		long t = SystemClock.uptimeMillis();
		// A press 5 px from the right edge, then a move 100 px left within 10 ms, must be claimed
		// by the pager.
		pager.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() - 5, 300, 0));
		assertTrue(pager.onInterceptTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, pager.getWidth() - 105, 300, 0)));
		// FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>,
		// which is how page 1 is found.
		View page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1").getView();
		((EditText) page.findViewById(R.id.ip_four_EditTextWithDelete)).setText("127.0.0.1");
		((EditText) page.findViewById(R.id.port_four_EditTextWithDelete)).setText(String.valueOf(server.port()));
		// The test button checks the typed address in the background and reports in a dialog.
		page.findViewById(R.id.ceshi_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("sys连接成功√", shadowOf(dialog).getMessage().toString());

		page.findViewById(R.id.submit_btn).performClick();
		assertEquals("已更改", toast());
		// The label must equal server.baseUrl(), so the address built from the typed IP and port
		// matches it exactly.
		assertEquals(saved, ((TextView) page.findViewById(R.id.cur_four_url_tv)).getText().toString());
		// used at once: the next request goes to the saved server
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_phone_et, "13912340003");
		click(login, R.id.get_sms_btn);
		waitForToast("短信发送成功,请注意查收");
		assertNotNull(server.lastCode("13912340003"));

		// Setting a wrong address and rerunning the application's onCreate must bring the saved
		// address back.
		ConstantValue.SERVER_ADDRESS_SYS = "http://127.0.0.1:1/ckdhd/";
		((ChdhdApplication) context()).onCreate();
		assertEquals(saved, ConstantValue.SERVER_ADDRESS_SYS);
	}

	@Test
	public void loginScreenRulesAndUnreachableServer() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Login checks the agreement before the fields, so without it the empty-field message
		// never appears.
		click(a, R.id.get_sms_btn);
		assertEquals("请输入手机号", toast());
		click(a, R.id.login_btn);
		assertEquals("必须同意协议才可以登录", toast());
		tick(a, R.id.yhxy_cb, true);
		type(a, R.id.user_phone_et, "13912340004");
		click(a, R.id.login_btn);
		assertEquals("手机号或验证码不能为空", toast());

		ConstantValue.SERVER_ADDRESS_SYS = "http://127.0.0.1:1/ckdhd/";
		click(a, R.id.get_sms_btn);
		waitForToast("短信发送失败,请重试");
		// A failed send leaves the button enabled, so no countdown starts.
		assertTrue(a.findViewById(R.id.get_sms_btn).isEnabled());
		type(a, R.id.sms_code_et, "123456");
		click(a, R.id.login_btn);
		// Login against an unreachable server reports the network failure and starts no screen.
		waitForToast("网络连接失败,请重试");
		assertNull(nextStarted(a));
	}

	@Test
	public void loginWithoutRememberKeepsFieldsEmptyNextTime() throws Exception {
		String phone = "13912340005";
		post("sendShortMessage.action", phoneBean(phone));
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tick(a, R.id.yhxy_cb, true);
		// With remember unchecked, isMemory is saved as no and the next login screen starts with
		// an empty phone field.
		tick(a, R.id.cb_remember, false);
		type(a, R.id.user_phone_et, phone);
		type(a, R.id.sms_code_et, server.lastCode(phone));
		click(a, R.id.login_btn);
		waitFor(() -> a.isFinishing());
		assertEquals(phone, CommonUtils.getUserInfo(a).getUser_phone());
		assertEquals("no", a.getSharedPreferences(LoginActivity.FILE, Context.MODE_PRIVATE).getString("isMemory", null));
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", text(again, R.id.user_phone_et));
	}

	@Test
	public void serverSwitchPresetSavesAndFailedTestSaysSo() {
		TiaoshiActivity a = Robolectric.buildActivity(TiaoshiActivity.class).setup().get();
		View one = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
		one.findViewById(R.id.submit_btn).performClick(); // before any preset: the address in use stays
		assertEquals(server.baseUrl(), ConstantValue.SERVER_ADDRESS_SYS);
		((RadioButton) one.findViewById(R.id.rb_cs)).setChecked(true);
		// Submitting after choosing the rb_cs preset saves that preset and shows it in the
		// current-address label.
		one.findViewById(R.id.submit_btn).performClick();
		assertEquals("已更改", toast());
		assertEquals("http://192.168.0.104:8090/ckdhd/", ConstantValue.SERVER_ADDRESS_SYS);
		assertEquals("http://192.168.0.104:8090/ckdhd/", ((TextView) one.findViewById(R.id.cur_four_url_tv)).getText().toString());

		// The second page's connection test against port 1 must end in the failure dialog.
		View two = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1").getView();
		((EditText) two.findViewById(R.id.ip_four_EditTextWithDelete)).setText("127.0.0.1");
		((EditText) two.findViewById(R.id.port_four_EditTextWithDelete)).setText("1");
		two.findViewById(R.id.ceshi_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("sys连接失败×", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}

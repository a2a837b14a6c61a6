/*
 * Robolectric tests for verification, user info, phone and password changes and bank cards, each
 * run against the shared test server from AppTestBase. They fill fields directly, tap buttons and
 * wait for the matching toast, then read the saved user through CommonUtils and the server's copy
 * through a quick-login request. Toasts are reset before each awaited one, so a message from an
 * earlier step cannot satisfy a later wait. Dialogs are driven through their shadows, and the main
 * looper is idled after a confirmation so its follow-up work runs.
 */
package com.galvevo.chdhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevo.chdhd.ckdhd.activity.AddYhkActivity;
import com.galvevo.chdhd.ckdhd.activity.ChangePhoneActivity;
import com.galvevo.chdhd.ckdhd.activity.ChangePwdActivity;
import com.galvevo.chdhd.ckdhd.activity.LoginActivity;
import com.galvevo.chdhd.ckdhd.activity.UserInfoActivity;
import com.galvevo.chdhd.ckdhd.activity.WsxxActivity;
import com.galvevo.chdhd.ckdhd.activity.YhkActivity;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.PreferencesUtil;
import com.galvevo.chdhd_App_interface.hdlc.HdlcFormBean;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Verification, user info, change phone, change password, bank cards. */
public class ProfileJobsTest extends AppTestBase {

	/**
	 * Sets the text directly, with no focus or keyboard involved.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return "" + ((TextView) a.findViewById(id)).getText();
	}

	/**
	 * Resetting first means the wait can only match a toast raised by this click.
	 */
	private void clickAndToast(Activity a, int id, String expected) {
		ShadowToast.reset();
		click(a, id);
		waitForToast(expected);
	}

	/** Picks a row of the city dialog that is showing (CitySelDialog's list). */
	private void pickCity(int row) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = (ListView) d.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() > row);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/**
	 * Checks the alert's message, presses its positive button, then idles the main looper so work
	 * posted by that button runs.
	 */
	private static void confirm(String message) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, "" + shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> serverUser(String userId) throws Exception {
		QuickloginFormBean q = new QuickloginFormBean();
		q.setUser_id(userId);
		return (Map<String, Object>) post("qLogin.action", q).get("data");
	}

	@Test
	public void verificationSavesNameIdCityAndZtm() throws Exception {
		QuickloginFormBean user = loginAs("13900000131");
		WsxxActivity a = Robolectric.buildActivity(WsxxActivity.class).setup().get();
		type(a, R.id.name_et, "李四");
		// The 17-digit number is refused with a format message, before the city is checked.
		type(a, R.id.id_card_et, "32010219900101123"); // one digit short
		clickAndToast(a, R.id.submit_btn, "身份证号格式有误");

		type(a, R.id.id_card_et, "320102199001011235");
		click(a, R.id.city_tv);
		pickCity(0);
		assertEquals("南京市", text(a, R.id.city_tv));
		// Success finishes the screen, and the saved user then carries ztm "1" and area 3201.
		clickAndToast(a, R.id.submit_btn, "提交成功");
		assertTrue(a.isFinishing());

		QuickloginFormBean saved = CommonUtils.getUserInfo(a);
		assertEquals("1", saved.getZtm());
		assertEquals("李四", saved.getUser_realname());
		assertEquals("320102199001011235", saved.getIdcard());
		assertEquals("3201", saved.getArea_id());
		Map<String, Object> onServer = serverUser(user.getUser_id());
		assertEquals("1", onServer.get("ztm"));
		assertEquals("南京市", onServer.get("csmc"));
	}

	@Test
	public void userInfoShowsUserChangesCityReturnsBatteryAndBike() throws Exception {
		QuickloginFormBean user = loginAs("13900000001");
		HdlcFormBean rent = new HdlcFormBean();
		rent.setUser_id(user.getUser_id());
		rent.setZlbj("DDC3001");
		rent.setHdcbj("3");
		// Records a rental of bike DDC3001 on the server; code "1" is the success answer.
		assertEquals("1", post("HdlcCz.action", rent).get("code"));
		PreferencesUtil.setPreferences(context(), "curDdcdm", "DDC3001"); // as MainActivity saves it on unlock

		UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		waitFor(() -> "张三".equals(text(a, R.id.name_tv)));
		// Only a masked form of the seeded ID card is shown, with the middle digits replaced by
		// asterisks.
		assertEquals("320102********1234", text(a, R.id.id_card_tv));
		assertEquals("13900000001", text(a, R.id.phone_tv));
		assertEquals("南京市", text(a, R.id.city_tv));
		assertEquals("DC2009", text(a, R.id.dc_tv));
		assertEquals("DDC3001", text(a, R.id.ddc_tv));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tdc_btn).getVisibility());

		// change city: the row is disabled for touch (city_rl.setEnabled(false)); its click still runs
		click(a, R.id.city_rl);
		pickCity(1);
		confirm("确定将您的位置切换到 无锡市");
		assertEquals("无锡市", text(a, R.id.city_tv));
		// The server is polled until the new city is stored; the checked exception from serverUser
		// is rethrown unchecked because the lambda cannot throw it.
		waitFor(() -> {
			try {
				return "无锡市".equals(serverUser(user.getUser_id()).get("csmc"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		// return battery: the scanner answers a bike code first (harmless mistake), then the cabinet
		click(a, R.id.tdc_btn);
		Intent scan = nextStarted(a);
		ShadowToast.reset();
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "{\"carid\":\"DDC3002\"}"));
		// A bike code given where a cabinet code is expected fails, and the button stays usable
		// for another try.
		waitForToast("退电池失败,请重试");
		click(a, R.id.tdc_btn);
		scan = nextStarted(a);
		ShadowToast.reset();
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "{\"code\":\"JG1001\"}"));
		waitForToast("退电池成功");
		// A successful return clears the battery in the server's copy of the user.
		assertEquals(null, serverUser(user.getUser_id()).get("dcdm"));
		// this screen keeps showing the returned battery (as SetActivity, nothing clears it locally); a reopen reads it anew
		UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// The fresh screen reads the server, so it shows the new city, no battery and no return
		// button.
		waitFor(() -> "无锡市".equals(text(again, R.id.city_tv)));
		assertEquals("", text(again, R.id.dc_tv));
		assertEquals(View.GONE, again.findViewById(R.id.tdc_btn).getVisibility());

		// return bike with confirmation
		ShadowToast.reset();
		// The bike is returned from the first screen, which still has its return button.
		click(a, R.id.hc_btn);
		confirm("确定还车？");
		waitForToast("还车成功");
		assertEquals("", text(a, R.id.ddc_tv));
		assertEquals(View.GONE, a.findViewById(R.id.hc_btn).getVisibility());
		assertEquals(null, serverUser(user.getUser_id()).get("ddcdm"));

		click(a, R.id.phone_rl);
		assertEquals(ChangePhoneActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		click(a, R.id.thk_rl);
		assertEquals(YhkActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void changePhoneSavesTheNewPhone() throws Exception {
		QuickloginFormBean user = loginAs("13900000151");
		ChangePhoneActivity a = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
		type(a, R.id.new_phone_et, "1390000015"); // one digit short
		clickAndToast(a, R.id.get_sms_btn, "手机号码格式有误，请重新输入");

		type(a, R.id.new_phone_et, "13900000152");
		// The new phone must pass the length check before a code is sent; the code sent is then
		// read back from the server.
		clickAndToast(a, R.id.get_sms_btn, "短信发送成功,请注意查收");
		type(a, R.id.sms_et, server.lastCode("13900000152"));
		clickAndToast(a, R.id.submit_btn, "修改成功");
		assertTrue(a.isFinishing());
		// Both the saved user and the server's copy now hold the new phone.
		assertEquals("13900000152", CommonUtils.getUserInfo(a).getUser_phone());
		assertEquals("13900000152", serverUser(user.getUser_id()).get("user_phone"));
	}

	@Test
	public void changePasswordOpensLogin() throws Exception {
		loginAs("13900000161");
		ChangePwdActivity a = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		// The old password 123456 is accepted by the server in the success step below.
		type(a, R.id.old_pwd_edt, "123456");
		type(a, R.id.new_pwd_edt, "654321");
		type(a, R.id.sure_pwd_edt, "654312"); // typo in the confirmation
		clickAndToast(a, R.id.btn_change_pwd, "新密码与确认密码不一致");

		type(a, R.id.sure_pwd_edt, "654321");
		// A successful change opens the login screen and finishes this one.
		clickAndToast(a, R.id.btn_change_pwd, "密码修改成功,请使用新密码重新登陆");
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void cardsAddedAndEditedShowInTheList() throws Exception {
		loginAs("13900000171");
		ActivityController<YhkActivity> yc = Robolectric.buildActivity(YhkActivity.class).setup();
		YhkActivity list = yc.get();
		// The empty-list tip is shown until the first card is saved.
		waitFor(() -> list.findViewById(R.id.no_data_tip_rl).getVisibility() == View.VISIBLE);

		click(list, R.id.add_tv);
		AddYhkActivity add = Robolectric.buildActivity(AddYhkActivity.class, nextStarted(list)).setup().get();
		type(add, R.id.ckrxm_et, "王五");
		type(add, R.id.yhkh_et, "6222020200112233445");
		clickAndToast(add, R.id.save_btn, "开户行不能为空");
		type(add, R.id.khh_et, "工商银行");
		clickAndToast(add, R.id.save_btn, "保存成功");

		ListView lv = (ListView) list.findViewById(R.id.listview);
		// Pausing and resuming makes the list load again, so saved or edited cards appear.
		yc.pause().resume();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals(View.GONE, list.findViewById(R.id.no_data_tip_rl).getVisibility());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("工商银行", "" + ((TextView) row.findViewById(R.id.yhmc_tv)).getText());
		assertEquals("6222020200112233445", "" + ((TextView) row.findViewById(R.id.yhkh_tv)).getText());

		// Tapping a row opens the same form in edit mode, titled as a change and filled with the
		// card.
		lv.performItemClick(row, 0, 0);
		AddYhkActivity edit = Robolectric.buildActivity(AddYhkActivity.class, nextStarted(list)).setup().get();
		assertEquals("更改银行卡", text(edit, R.id.title_tv));
		assertEquals("工商银行", text(edit, R.id.khh_et));
		type(edit, R.id.khh_et, "建设银行");
		clickAndToast(edit, R.id.save_btn, "保存成功");

		yc.pause().resume();
		waitFor(() -> lv.getAdapter().getCount() == 1
				&& "建设银行".equals("" + ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.yhmc_tv)).getText()));

		// a card without its number opens the add form, and saving adds a card
		Intent blank = new Intent(context(), AddYhkActivity.class).putExtra("mQuickloginFormBean", new QuickloginFormBean());
		AddYhkActivity added = Robolectric.buildActivity(AddYhkActivity.class, blank).setup().get();
		type(added, R.id.ckrxm_et, "王五");
		type(added, R.id.yhkh_et, "6217000010001234567");
		type(added, R.id.khh_et, "农业银行");
		clickAndToast(added, R.id.save_btn, "保存成功");
		yc.pause().resume();
		waitFor(() -> lv.getAdapter().getCount() == 2);
	}

	/** The client-side messages the forms give before anything is sent. */
	@Test
	public void formMessagesStopBeforeSending() throws Exception {
		loginAs("13900000181");
		WsxxActivity w = Robolectric.buildActivity(WsxxActivity.class).setup().get();
		clickAndToast(w, R.id.submit_btn, "姓名不能为空");
		type(w, R.id.name_et, "李四");
		clickAndToast(w, R.id.submit_btn, "身份证号不能为空");
		type(w, R.id.id_card_et, "320102199001011235");
		clickAndToast(w, R.id.submit_btn, "请选择城市");
		assertEquals("0", CommonUtils.getUserInfo(w).getZtm());

		ChangePwdActivity p = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		clickAndToast(p, R.id.btn_change_pwd, "密码不能为空");
		type(p, R.id.old_pwd_edt, "123456");
		type(p, R.id.new_pwd_edt, "123456");
		type(p, R.id.sure_pwd_edt, "123456");
		clickAndToast(p, R.id.btn_change_pwd, "新密码不能与原密码相同");

		AddYhkActivity y = Robolectric.buildActivity(AddYhkActivity.class).setup().get();
		clickAndToast(y, R.id.save_btn, "持卡人姓名不能为空");
		type(y, R.id.ckrxm_et, "王五");
		clickAndToast(y, R.id.save_btn, "银行卡号不能为空");

		ChangePhoneActivity c = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
		clickAndToast(c, R.id.get_sms_btn, "请输入手机号");
	}

	/** The server's refusals reach the screen: wrong old password, wrong SMS code, a phone already taken. */
	@Test
	public void serverRefusalsAreShown() throws Exception {
		loginAs("13900000191");
		ChangePwdActivity p = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		type(p, R.id.old_pwd_edt, "111111");
		type(p, R.id.new_pwd_edt, "654321");
		type(p, R.id.sure_pwd_edt, "654321");
		clickAndToast(p, R.id.btn_change_pwd, "原密码错误");
		assertEquals(null, nextStarted(p));

		ChangePhoneActivity c = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
		type(c, R.id.new_phone_et, "13900000001");
		// An already-registered phone is refused before any code is sent.
		clickAndToast(c, R.id.get_sms_btn, "该手机号已被注册，请换一个手机号");
		type(c, R.id.new_phone_et, "13900000192");
		clickAndToast(c, R.id.get_sms_btn, "短信发送成功,请注意查收");
		String code = server.lastCode("13900000192");
		// Always sends a code that differs from the real one: when the real code is 000000, 000001
		// is sent, otherwise 000000.
		type(c, R.id.sms_et, code.equals("000000") ? "000001" : "000000");
		clickAndToast(c, R.id.submit_btn, "验证码错误，请重新输入");
		// After the refused code, the saved phone is unchanged.
		assertEquals("13900000191", CommonUtils.getUserInfo(c).getUser_phone());
	}
}

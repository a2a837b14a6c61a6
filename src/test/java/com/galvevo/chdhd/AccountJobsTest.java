/*
 * Runs the account screens against StubServer: paying the deposit through the WeChat pay path,
 * refunding it, the fee list, and swap and ride records with their empty and network tips. A
 * screen starts WXPayEntryActivity by intent, waitStarted picks that intent out, and answerPay
 * builds the activity so it delivers the payment result. The server's preset data supplies user
 * 10001's deposits, battery and records, and closedAddress yields a URL whose connections fail.
 */
package com.galvevo.chdhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevo.chdhd.ckdhd.activity.FeeDetailActivity;
import com.galvevo.chdhd.ckdhd.activity.MainActivity;
import com.galvevo.chdhd.ckdhd.activity.MyAccountActivity;
import com.galvevo.chdhd.ckdhd.activity.MyHdjlActivity;
import com.galvevo.chdhd.ckdhd.activity.MyZcjlActivity;
import com.galvevo.chdhd.ckdhd.activity.TkjdActivity;
import com.galvevo.chdhd.ckdhd.activity.WsxxActivity;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.WeixinUtil.Weixin;
import com.galvevo.chdhd.wxapi.WXEntryActivity;
import com.galvevo.chdhd.wxapi.WXPayEntryActivity;
import com.galvevo.chdhd_App_interface.hdlc.HdlcFormBean;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.time.LocalDate;

/** Pay, my account, records. */
public class AccountJobsTest extends AppTestBase {

	@Before
	public void freshPayListeners() {
		// screens of earlier tests in this JVM may still be registered
		Weixin.clList.clear();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the next started screen of the given class (others, e.g. the update screen, are skipped). */
	private Intent waitStarted(Class<?> cls) {
		// A one-slot array lets the lambda record the match. Each poll drains every started intent
		// and keeps the last one of the wanted class, so unrelated starts are thrown away; waitFor
		// fails at its deadline if none comes.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Hands the WeChat stand-in's answer to WXPayEntryActivity as WeChat would. */
	private void answerPay() {
		// setup() runs the creation lifecycle, during which the entry screen handles the pay
		// answer carried by the intent.
		Robolectric.buildActivity(WXPayEntryActivity.class, waitStarted(WXPayEntryActivity.class)).setup();
	}

	private static void confirm(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private View row(ListView list, int position) {
		// Rows load from a background request, so this waits until the adapter holds position + 1
		// rows before building one with no recycled view.
		waitFor(() -> list.getAdapter().getCount() > position);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void payAnswersUnpaidUnlessTheTestSetsPaid() throws Exception {
		// The user gets a name, ID number and area, then logs in again so the saved local copy
		// carries the updated profile.
		QuickloginFormBean u = loginAs("13900000021");
		u.setUser_realname("李四");
		u.setIdcard("320102199202021234");
		u.setArea_id("3201");
		post("updateUser.action", u);
		loginAs("13900000021");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> "缴纳押金".equals(text(main, R.id.operate_btn)));
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		waitFor(() -> "未缴纳押金".equals(text(account, R.id.yajin_tip_tv)));

		click(account, R.id.xufei_btn); // rent before the deposit
		waitForToast("请先缴纳押金");

		click(account, R.id.jiaona_yajin_btn);
		// With no paid flag set the pay answer is a cancel, so the saved deposit flag yj stays 0
		// and both screens keep their unpaid text.
		answerPay();
		waitForToast("支付已取消");
		assertEquals("0", CommonUtils.getUserInfo(context()).getYj());
		assertEquals("未缴纳押金", text(account, R.id.yajin_tip_tv));
		assertEquals("缴纳押金", text(main, R.id.operate_btn));

		// The next pay answer reports success; paying from the main screen then sets yj to 1 and
		// moves both screens to the paid state.
		WXAPIFactory.setNextPayPaid(true);
		click(main, R.id.operate_btn);
		answerPay();
		waitFor(() -> "缴纳租金".equals(text(main, R.id.operate_btn)));
		assertEquals("1", CommonUtils.getUserInfo(context()).getYj());
		assertEquals("已缴纳押金", text(account, R.id.yajin_tip_tv));
		assertEquals("退押金", text(account, R.id.jiaona_yajin_btn));
	}

	/** WeChat's answers other than pay (sign-in, share) go to WXEntryActivity, which takes one and closes. */
	@Test
	public void weChatAnswerClosesTheEntryScreen() {
		// Any pay start yields a WXPayEntryActivity intent; retargeting that same intent to
		// WXEntryActivity checks that the screen finishes right after setup.
		new Weixin(context(), "299", "1", "1", "").doPay();
		Intent answer = waitStarted(WXPayEntryActivity.class).setClass(context(), WXEntryActivity.class);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
	}

	@Test
	public void depositNeedsAnIdAndAFailedFeeQueryIsReported() throws Exception {
		loginAs("13900000023");
		MyAccountActivity unverified = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		// A user without verification is told to verify first and sent to WsxxActivity.
		click(unverified, R.id.jiaona_yajin_car_btn);
		waitForToast("请先认证");
		waitStarted(WsxxActivity.class);

		loginAs("13900000001");
		// Pointing at a closed port makes the fee query fail; the base class restores the address
		// before the next test.
		ConstantValue.SERVER_ADDRESS_SYS = closedAddress();
		MyAccountActivity offline = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		click(offline, R.id.xufei_btn);
		waitForToast("支付失败，请重试");
	}

	private static String closedAddress() throws Exception {
		// Port 0 binds a free port; try-with-resources closes it before the URL is used, so
		// connections to it are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/ckdhd/";
		}
	}

	@Test
	public void accountShowsStatesRefundsAndFees() throws Exception {
		loginAs("13900000001");
		// LocalDate.toString gives yyyy-MM-dd, the form the expiry text is expected in, 28 days
		// from today.
		String end = LocalDate.now().plusDays(28).toString();
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		waitFor(() -> "299 元".equals(text(account, R.id.yajin_tip_tv)));
		assertEquals("到期时间：" + end, text(account, R.id.zujin_tip_tv));
		assertEquals("399 元", text(account, R.id.yajin_tip_car_tv));
		assertEquals("到期时间：" + end, text(account, R.id.zujin_tip_car_tv));
		assertEquals(View.VISIBLE, account.findViewById(R.id.ddc_ll).getVisibility());

		click(account, R.id.jiaona_yajin_btn); // refund while still holding a battery
		confirm("退押金后您将不能租赁电池？");
		waitForToast("请先归还电池DC2009再申请退押金");

		// Posting HdlcCz.action with these values clears the held battery on the server, so the
		// second refund request succeeds.
		HdlcFormBean back = new HdlcFormBean();
		back.setUser_id("10001");
		back.setZlbj("JG1001");
		back.setHdcbj("1");
		post("HdlcCz.action", back);
		click(account, R.id.jiaona_yajin_btn);
		confirm("退押金后您将不能租赁电池？");
		waitForToast("申请退款成功，我们将在7个工作日处理您的请求");
		// The refund button stays disabled after a successful request.
		assertFalse(account.findViewById(R.id.jiaona_yajin_btn).isEnabled());

		click(account, R.id.yajin_tkxq_tv);
		TkjdActivity tkjd = Robolectric.buildActivity(TkjdActivity.class, waitStarted(TkjdActivity.class)).setup().get();
		View r = row((ListView) tkjd.findViewById(R.id.listView), 0);
		assertEquals("退款申请", text(r, R.id.tk_txt_tv));

		// A fresh screen queries the server again and must show the refund in progress and its
		// details link.
		MyAccountActivity again = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		waitFor(() -> "退款中".equals(text(again, R.id.yajin_tip_tv)));
		assertEquals(View.VISIBLE, again.findViewById(R.id.yajin_tkxq_tv).getVisibility());

		click(again, R.id.fee_detail_tv);
		FeeDetailActivity fees = Robolectric.buildActivity(FeeDetailActivity.class, waitStarted(FeeDetailActivity.class)).setup().get();
		ListView list = (ListView) fees.findViewById(R.id.listview);
		View first = row(list, 0);
		// The count is read after row() saw the first row, expecting all four rows from the same
		// load.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("99 元", text(first, R.id.fee_tv));
		assertEquals("电动车租金(30天)", text(first, R.id.fee_detail_tv));
	}

	@Test
	public void recordsShowRowsEmptyTipOrNetworkTip() throws Exception {
		loginAs("13900000001");
		HdlcFormBean unlock = new HdlcFormBean();
		unlock.setUser_id("10001");
		unlock.setZlbj("DDC3001");
		unlock.setHdcbj("3");
		// Unlocking DDC3001 this way gives the user a ride record beside the swap record already
		// on the server.
		post("HdlcCz.action", unlock);

		MyHdjlActivity swaps = Robolectric.buildActivity(MyHdjlActivity.class).setup().get();
		View swap = row((ListView) swaps.findViewById(R.id.listview), 0);
		assertEquals("DC2009", text(swap, R.id.dcbh_tv));
		assertEquals("鼓楼1号柜", text(swap, R.id.qcg_tv));
		MyZcjlActivity rides = Robolectric.buildActivity(MyZcjlActivity.class).setup().get();
		View ride = row((ListView) rides.findViewById(R.id.listview), 0);
		assertEquals("DDC3001", text(ride, R.id.ddcbh_tv));
		assertEquals("开锁时间：", text(ride, R.id.name_txt_tv));
		assertEquals(View.GONE, rides.findViewById(R.id.no_data_tip_rl).getVisibility());

		loginAs("13900000022"); // a new user has no records yet
		MyZcjlActivity none = Robolectric.buildActivity(MyZcjlActivity.class).setup().get();
		waitFor(() -> "空空如也，啥也没有".equals(text(none, R.id.no_content_tip_tv)));
		assertEquals(View.VISIBLE, none.findViewById(R.id.no_data_tip_rl).getVisibility());

		// Same closed-port approach: the swap list shows the network failure tip instead of rows.
		ConstantValue.SERVER_ADDRESS_SYS = closedAddress();
		MyHdjlActivity offline = Robolectric.buildActivity(MyHdjlActivity.class).setup().get();
		waitFor(() -> "网络连接失败,请检查网络".equals(text(offline, R.id.no_content_tip_tv)));
		assertEquals(View.VISIBLE, offline.findViewById(R.id.no_data_tip_rl).getVisibility());
	}

	/**
	 * Reads text from a list row rather than a screen.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}

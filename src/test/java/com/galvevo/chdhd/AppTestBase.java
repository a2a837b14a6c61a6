/*
 * Base for Robolectric tests that run the app against a local StubServer started once per class.
 * Before each test the app's server address is reset to that server, undoing tests that point it
 * elsewhere. waitFor drives the main looper so answers delivered there run; post sends beans the
 * way the app does, and loginAs uses it for the SMS login and saves the user locally.
 */
package com.galvevo.chdhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.FileUtil;
import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

/** Starts the stand-in server once per class and points the app at it through ConstantValue. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		// Port 0 lets the system pick a free port, read back through baseUrl().
		server = StubServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() {
		ConstantValue.SERVER_ADDRESS_SYS = server.baseUrl();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds (background requests answer through it). */
	protected void waitFor(BooleanSupplier condition) {
		// Each round idles the main looper, checks, then sleeps 20 ms so background requests
		// progress; it fails after 15 seconds, and a condition true on the third round returns
		// after about 40 ms.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
	}

	/** Posts a bean to the stand-in server as the app does and returns the answer's JSON map. */
	@SuppressWarnings("unchecked")
	protected static Map<String, Object> post(String action, Object bean) throws Exception {
		// The bean travels as JSON in the single form field inputParameter.
		FormBody body = new FormBody.Builder().add("inputParameter", new Gson().toJson(bean)).build();
		Request request = new Request.Builder().url(server.baseUrl() + action).post(body).build();
		try (okhttp3.Response r = new OkHttpClient().newCall(request).execute()) {
			// Gson parses into an untyped Map, so numbers come back as Double.
			return new Gson().fromJson(r.body().string(), Map.class);
		}
	}

	/** Logs a phone in on the server and saves the user as LoginActivity does. */
	protected QuickloginFormBean loginAs(String phone) throws Exception {
		QuickloginFormBean sms = new QuickloginFormBean();
		sms.setUser_phone(phone);
		post("sendShortMessage.action", sms);
		QuickloginFormBean q = new QuickloginFormBean();
		q.setUser_phone(phone);
		q.setYzm(server.lastCode(phone));
		Map<String, Object> answer = post("quicklogin_quicklogin.action", q);
		Gson gson = new Gson();
		// Re-serializing the data entry lets Gson turn the map into the bean.
		QuickloginFormBean user = gson.fromJson(gson.toJson(answer.get("data")), QuickloginFormBean.class);
		// Saved under user_info; tests then read the user back with CommonUtils.getUserInfo.
		FileUtil.saveFile(context(), "user_info", user);
		return user;
	}
}

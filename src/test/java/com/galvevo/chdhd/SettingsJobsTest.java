/*
 * Drives the settings screen, the update screen, the update-download service and the NFC card
 * helper under Robolectric against the test server. Each test works the app through clicks,
 * started intents, dialogs and toasts, then checks the results. QR codes are decoded back from the
 * dialog bitmap, downloaded files are compared byte for byte with apk(204800), and card bytes sit
 * in a plain array behind a proxied tag service. Background work is awaited by polling:
 * waitForStarted drains the started-activity queue, and waitRequestsDone reads the app's pool
 * futures and OkHttp dispatcher by reflection before it idles the main looper. sdcardFree must run
 * before any download that should succeed.
 */
package com.galvevo.chdhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.MifareUltralight;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltaren.CaptureZbarActivity;
import com.galvevo.chdhd.ckdhd.activity.BaseActivity;
import com.galvevo.chdhd.ckdhd.activity.LoginActivity;
import com.galvevo.chdhd.ckdhd.activity.MainActivity;
import com.galvevo.chdhd.ckdhd.activity.SetActivity;
import com.galvevo.chdhd.ckdhd.activity.VAutoUpdateActivity;
import com.galvevo.chdhd.common.service.DownLoadEService;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.NfcHelper;
import com.galvevo.chdhd.common.util.OkHttpUtil;
import com.galvevo.chdhd.common.util.ThreadPoolManager;
import com.galvevo.chdhd_App_interface.upgrade.UpgradeFormBean;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Settings, the update screen and its download service, the NFC card record. */
public class SettingsJobsTest extends AppTestBase {

	@Test
	public void settingsScreen() throws Exception {
		loginAs("13900000001");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertEquals("版本v 1.0", ((TextView) set.findViewById(R.id.version_name_tv)).getText().toString());

		// the share code before any version check holds "error"
		click(set, R.id.btn_createQrcode);
		assertEquals("error", shownQrCode());

		// The check uses the server's queryUpgrade answer, whose version code "2" is newer than
		// the app's, so VAutoUpdateActivity is started. waitForStarted skips any other activity
		// started in between.
		click(set, R.id.check_version_rl);
		Intent update = waitForStarted(i -> i.getComponent() != null
				&& VAutoUpdateActivity.class.getName().equals(i.getComponent().getClassName()));
		// The info arrives as the Serializable extra appUpdateInfo, and its version code and URL
		// come from the server's answer.
		UpgradeFormBean info = (UpgradeFormBean) update.getSerializableExtra("appUpdateInfo");
		assertEquals("2", info.getApp_version_code());
		assertEquals(server.baseUrl() + "download/app.apk", info.getUpgrade_url());
		// After the check the share code carries the upgrade URL, so the same button now encodes
		// the download link instead of "error".
		click(set, R.id.btn_createQrcode);
		assertEquals(info.getUpgrade_url(), shownQrCode());

		click(set, R.id.qchc_rl);
		assertEquals("清除缓存成功", toast());

		// a full cabinet first, then one with room
		click(set, R.id.tui_dc_rl);
		// Each tap opens the scanner again, so scanAnswer must be called once per tap. It fails if
		// the next started activity is not CaptureZbarActivity.
		scanAnswer(set, "{\"code\":\"JG1003\"}");
		waitForToast("河西1号柜已满，请到其他柜机归还");
		click(set, R.id.tui_dc_rl);
		scanAnswer(set, "{\"code\":\"JG1001\"}");
		waitForToast("退电池成功，电池DC2009已放入新街口1号柜");

		click(set, R.id.btn_logout);
		Intent login = nextStarted(set);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// getFlags is compared whole, so logout must start the login screen with exactly NEW_TASK
		// and CLEAR_TASK, and any extra flag fails here.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		// After logout the user info has no user_id and the userinfo preferences file holds no
		// keys, so nothing of the login survives.
		assertNull(CommonUtils.getUserInfo(set).getUser_id());
		assertTrue(set.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	/** The newer version is compared with the app's own: as new as the server's, nothing opens. */
	@Test
	public void upToDateAppIsToldSoOnBothChecks() throws Exception {
		// Robolectric's package manager now reports versionCode 2 for the app, equal to the
		// server's app_version_code, so neither the button nor the service sees a newer version.
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionCode = 2;
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		click(set, R.id.btn_checkUpdate);
		waitForToast("已经是最新版本");

		Intent check = mainScreenServiceIntent();
		// Earlier starts, including those from building MainActivity, are cleared so the null
		// check below sees only what the service started.
		shadowOf(app()).clearNextStartedActivities();
		Robolectric.buildService(DownLoadEService.class, check).create().startCommand(0, 1);
		// The service's check runs on the app's pool and OkHttp. Without waiting for both and
		// idling the main looper, the null assertion could pass before any answer had arrived.
		waitRequestsDone();
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void updateFromMainScreenStart() throws Exception {
		Intent check = mainScreenServiceIntent();
		// startCommand(0, 1) runs onStartCommand with flags 0 and start id 1, beginning the same
		// check MainActivity triggers.
		Robolectric.buildService(DownLoadEService.class, check).create().startCommand(0, 1);
		Intent update = waitForStarted(i -> i.getComponent() != null
				&& VAutoUpdateActivity.class.getName().equals(i.getComponent().getClassName()));

		// no free space anywhere: the download says so
		VAutoUpdateActivity full = Robolectric.buildActivity(VAutoUpdateActivity.class, update).setup().get();
		// The update screen opens with a dialog that shows the upgrade notes, and its positive
		// button starts the download.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("升级信息", shadowOf(dialog).getTitle().toString());
		assertEquals("1.换电记录显示更清楚\n2.修复已知问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// No StatFs stats are registered yet in this test. The storage message replaces the
		// dialog, so a different latest dialog is how the test knows the check ran.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		assertEquals("存储空间不足，无法下载更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the storage message finishes the screen without any download.
		waitFor(full::isFinishing);

		sdcardFree();
		VAutoUpdateActivity screen = Robolectric.buildActivity(VAutoUpdateActivity.class, update).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the click's main-looper work so the download is under way before the test
		// polls for the install intent.
		shadowOf(Looper.getMainLooper()).idle();
		TextView progress = (TextView) screen.findViewById(R.id.tv_progress);
		Intent install = waitForStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
		// Progress is read only after the install intent arrives, once the download has ended.
		assertEquals("100%", progress.getText().toString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file behind the install URI must equal the 204800-byte pattern apk() builds.
		assertApk(new File(install.getData().getPath()));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backHandsDownloadToServiceWhoseNotificationReopensUpdate() throws Exception {
		sdcardFree();
		// downloads wait until the screen is left, as on a network slower than the back press
		List<Runnable> held = new ArrayList<>();
		// Every AsyncTask body is put into held instead of running, so the download cannot finish
		// before the back press and the hand-over to the service.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		VAutoUpdateActivity screen = Robolectric.buildActivity(VAutoUpdateActivity.class, updateIntent(Collections.emptyMap())).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Back is sent as both a down and an up event, and the screen answers with a confirm
		// dialog rather than closing.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消更新吗？", shadowOf(sure).getMessage().toString());
		assertFalse(screen.isFinishing());
		// Confirming the cancel finishes the screen and starts DownLoadEService by its action,
		// which the package manager must resolve to that class.
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(screen::isFinishing);

		Intent handed = shadowOf(app()).getNextStartedService();
		assertEquals("com.qirunzhilian.lzsw.service.DownLoadEService", handed.getAction());
		assertEquals(DownLoadEService.class.getName(),
				context().getPackageManager().resolveService(handed, 0).serviceInfo.name);
		// Running the handed intent posts notification 0, whose content intent carries the update
		// info back to the update screen.
		Robolectric.buildService(DownLoadEService.class, handed).create().startCommand(0, 1);
		ShadowNotificationManager notes = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
		Notification note = notes.getNotification(0);
		assertEquals("正在下载最新apk", note.tickerText.toString());
		Intent tapped = shadowOf(note.contentIntent).getSavedIntent();

		// A single thread replays the held tasks in order, one at a time, and tasks started later
		// go to the same thread.
		ExecutorService serial = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(serial);
		held.forEach(serial::execute);
		Intent install = waitForStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
		assertApk(new File(install.getData().getPath()));
		// Once the downloaded file is handed to the installer, no notification remains.
		assertEquals(0, notes.size());

		// the tap reopens the update screen with the info; it downloads on from what was left
		assertEquals("2", ((UpgradeFormBean) tapped.getSerializableExtra("appUpdateInfo")).getApp_version_code());
		// Gives the reopened download a partial file holding the first 100000 of the 204800
		// expected bytes.
		Files.write(new File(Environment.getExternalStorageDirectory(), "download/etemp.apk2").toPath(), apk(100000));
		VAutoUpdateActivity reopened = Robolectric.buildActivity(VAutoUpdateActivity.class, tapped).setup().get();
		TextView progress = (TextView) reopened.findViewById(R.id.tv_progress);
		install = waitForStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
		assertEquals("100%", progress.getText().toString());
		assertApk(new File(install.getData().getPath()));

		// a reopened download that fails at once offers to retry
		Intent broken = updateIntent(Collections.singletonMap("upgrade_url", server.baseUrl() + "download/app"));
		// The URL lacks the .apk name, so the download fails. With the mNotification extra the
		// screen is built as when opened from the notification, and no dialog button is pressed
		// before the failure dialog appears.
		Robolectric.buildActivity(VAutoUpdateActivity.class, broken.putExtra("mNotification", "mNotification")).setup();
		waitFor(() -> "下载新版本失败，是否重试？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		serial.shutdown();
	}

	@Test
	public void forcedUpdateCancelClosesEveryScreen() throws Exception {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		// With is_force_upgrade "1", the dialog's negative button exits the app: it sends the
		// SYSTEM_EXIT broadcast, which also finishes the settings screen opened first.
		Intent update = updateIntent(Collections.singletonMap("is_force_upgrade", "1"));
		VAutoUpdateActivity screen = Robolectric.buildActivity(VAutoUpdateActivity.class, update).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(set::isFinishing);
		assertTrue(screen.isFinishing());
		assertEquals(BaseActivity.SYSTEM_EXIT, shadowOf(app()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void nfcCardRecord() throws Exception {
		// 64 pages of 4 bytes, the memory the proxied tag reads and writes.
		byte[] memory = new byte[64 * 4];
		MifareUltralight card = MifareUltralight.get(ultralightTag(memory));
		NfcHelper nfc = new NfcHelper();
		assertTrue(nfc.openCardIO(card));

		// a record without a name is refused and the card left as it was
		assertFalse(nfc.writeCardDate(card, "1", "20190001", "", "G01", "南京市"));
		// Comparing with a fresh zeroed array of the same length shows that the refused write
		// changed no byte.
		assertArrayEquals(new byte[memory.length], memory);

		assertTrue(nfc.writeCardDate(card, "1", "20190001", "张三丰", "G01", "南京市"));
		String record = nfc.readCardData(card);
		// The record comes back as the five fields joined by '#', in the order they were written.
		assertEquals("1#20190001#张三丰#G01#南京市", record);
		assertEquals("1", nfc.getCardType(record));
		assertEquals("20190001", nfc.getCardXjdId(record));
		assertEquals("张三丰", nfc.getCardXjdName(record));
		assertEquals("G01", nfc.getCardXjdDm(record));
		assertEquals("南京市", nfc.getCardQymc(record));

		nfc.cleanCardData(card);
		// After cleaning, every byte of the card memory is zero again.
		assertArrayEquals(new byte[memory.length], memory);
		assertTrue(CommonUtils.isEmpty(nfc.readCardData(card)));
		// An empty record gives an empty type, not null.
		assertEquals("", nfc.getCardType(nfc.readCardData(card)));
		nfc.closeCardIO(card);
	}

	// ------------------------------------------------------------------ helpers

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Waits until the app's pool tasks and its OkHttp calls are done, then lets their answers arrive. */
	@SuppressWarnings("unchecked")
	private void waitRequestsDone() throws Exception {
		// The pool's futures list and OkHttp's static client are private, so they are read by
		// reflection.
		Field tasks = ThreadPoolManager.class.getDeclaredField("futures");
		Field client = OkHttpUtil.class.getDeclaredField("mOkHttpClient");
		tasks.setAccessible(true);
		client.setAccessible(true);
		ThreadPoolManager pool = ThreadPoolManager.getInstance();
		Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
		waitFor(() -> {
			synchronized (pool) {
				try {
					// Any unfinished pool future keeps the wait going. The futures are walked
					// while the pool's monitor is held.
					for (Future<?> f : (List<Future<?>>) tasks.get(pool)) {
						if (!f.isDone()) {
							return false;
						}
					}
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
			// Only when every pool future is done are OkHttp's running calls checked, and a count
			// of zero ends the wait.
			return calls.runningCallsCount() == 0;
		});
		// Callbacks that the finished work posted to the main thread run only when the looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent MainActivity starts its update check with. */
	private Intent mainScreenServiceIntent() {
		// Creating MainActivity is enough to start the check. The started services are then
		// searched for the SysService action, which must resolve to DownLoadEService.
		Robolectric.buildActivity(MainActivity.class).create();
		for (Intent i : shadowOf(app()).getAllStartedServices()) {
			if ("com.galvevo.chdhd.common.service.SysService".equals(i.getAction())) {
				assertEquals(DownLoadEService.class.getName(),
						context().getPackageManager().resolveService(i, 0).serviceInfo.name);
				return i;
			}
		}
		throw new AssertionError("no update check started");
	}

	/**
	 * Started activities are consumed as they are checked, so intents that do not match are
	 * dropped and later calls never see them.
	 */
	private Intent waitForStarted(Predicate<Intent> which) {
		// A lambda cannot assign a local variable, so the match is passed out through this
		// one-element array.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
				if (which.test(i)) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The update info as the server gives it, with some fields changed. */
	private Intent updateIntent(Map<String, String> changes) throws Exception {
		UpgradeFormBean bean = new UpgradeFormBean();
		bean.setApp_id("1");
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) post("queryUpgrade.action", bean).get("data");
		// Keys in changes replace the server's values, for example is_force_upgrade "1" or a
		// broken upgrade_url.
		data.putAll(changes);
		Gson gson = new Gson();
		// The map goes to JSON and back to build the UpgradeFormBean that the update screen reads
		// from appUpdateInfo.
		return new Intent(context(), VAutoUpdateActivity.class)
				.putExtra("appUpdateInfo", gson.fromJson(gson.toJson(data), UpgradeFormBean.class));
	}

	private static void sdcardFree() {
		// Registers 100000 blocks, 50000 of them free and 50000 available, at the external storage
		// path.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	/** The first bytes of the apk the stand-in serves: byte i is i*31 + i/256. */
	private static byte[] apk(int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			// Example: i = 300 gives 9300 + 1 = 9301, which as a byte is 9301 & 0xff = 85.
			b[i] = (byte) (i * 31 + (i >> 8));
		}
		return b;
	}

	private static void assertApk(File file) throws Exception {
		// 204800 bytes is the whole file, so any missing, extra or shifted byte fails the
		// comparison.
		assertArrayEquals(apk(204800), Files.readAllBytes(file.toPath()));
	}

	/** Answers the scanner screen the settings screen opened. */
	private static void scanAnswer(Activity activity, String text) {
		// The scanner must be the next activity the screen started. Its result is delivered with
		// RESULT_OK and the text under the extra "result".
		Intent scan = nextStarted(activity);
		assertEquals(CaptureZbarActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", text));
	}

	private static String shownQrCode() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The QR image is the drawable of img_dia_qrcode in the latest dialog, and its pixels are
		// copied out before the dialog is dismissed.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.img_dia_qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		dialog.dismiss();
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
		// TRY_HARDER makes ZXing search more thoroughly. decode throws if no QR code is found,
		// which fails the test.
		return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
	}

	/**
	 * A MifareUltralight tag stand-in: 64 pages of memory behind the tag service's READ (0x30, four
	 * pages) and WRITE (0xA2, one page) commands.
	 */
	private static Tag ultralightTag(byte[] memory) {
		// Every tag-service call reaches this handler. transceive serves READ and WRITE from
		// memory, isTagUpToDate is true, and every other method returns 0, false or null by its
		// return type.
		INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] { INfcTag.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "isTagUpToDate":
						return true;
					case "transceive":
						byte[] cmd = (byte[]) args[1];
						// The page number in cmd[1] times 4 gives the byte offset, so page 5
						// starts at byte 20.
						int at = (cmd[1] & 0xff) * 4;
						if (cmd[0] == 0x30) {
							byte[] read = new byte[16];
							System.arraycopy(memory, at, read, 0, 16);
							return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, read);
						}
						// Any command other than 0x30 is taken as a WRITE: cmd bytes 2 to 5 become
						// the page's four bytes, and 0x0A is the acknowledgement reply.
						System.arraycopy(cmd, 2, memory, at, 4);
						return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[] { 0x0A });
					default:
						return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
					}
				});
		Bundle nfcA = new Bundle();
		nfcA.putShort("sak", (short) 0);
		nfcA.putByteArray("atqa", new byte[] { 0x44, 0 });
		// Tech list {1, 9} means NfcA and MifareUltralight. With the NfcA extras sak 0 and atqa
		// 0x44 0x00, MifareUltralight.get accepts the tag. The service handle is 1.
		Tag tag = new Tag(new byte[] { 4, 1, 2, 3, 4, 5, 6 }, new int[] { 1, 9 }, new Bundle[] { nfcA, new Bundle() }, 1, 0, service);
		// Robolectric's connect() only marks the technology object; the tag itself is told here
		tag.setConnectedTechnology(9);
		return tag;
	}
}

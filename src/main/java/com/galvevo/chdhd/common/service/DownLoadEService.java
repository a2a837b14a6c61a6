/*
 * Runs as a started Android service that either asks the server whether a newer app version exists
 * or downloads the newer APK with a progress notification and then launches installation.
 * procIntent dispatches on intent extras: "updateApp" queues findVersionRunnable on a thread pool,
 * whose OkHttp callback posts to handler, which opens VAutoUpdateActivity when the server's
 * version code exceeds the installed one. "startNotification" builds the notification from the
 * passed UpgradeFormBean and starts a DownloadApk task. DownloadApk streams into a temp file,
 * resuming from that file's length with an HTTP Range request, renames it, and onPostExecute
 * starts the installer if the size matches. The static isRun flag is shared by the task, the hd
 * handler and stopDownLoad to gate and abort the copy loop.
 */
package com.galvevo.chdhd.common.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galvevo.chdhd_App_interface.upgrade.UpgradeFormBean;
import com.green.qbkjApp_interface.upgrade.UpgradeDto;
import com.galvevo.chdhd.R;
import com.galvevo.chdhd.ckdhd.activity.VAutoUpdateActivity;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd.common.util.ConstantValue;
import com.galvevo.chdhd.common.util.NetUtil;
import com.galvevo.chdhd.common.util.OkHttpUtil;
import com.galvevo.chdhd.common.util.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class DownLoadEService extends Service{

	/**
	 * Built in setUpNotification and then mutated by hd case 3 and onProgressUpdate, so those
	 * paths assume setUpNotification has already run.
	 */
	private Notification mNotification;
	/**
	 * Static so the static stopDownLoad can cancel the notification; it stays null until
	 * setUpNotification assigns it.
	 */
	private static NotificationManager mNotificationManager;
	private static final int NOTIFY_ID = 0;

	/**
	 * Bytes written so far, counting the resumed start offset, so the percentage covers the whole
	 * file rather than just this session.
	 */
	private int currProgress;
	private Handler hd;

	private String downloadApkPath;
	private DownloadApk downLoadApk;
	/**
	 * True while a download task is copying; the copy loop checks it once per chunk, so clearing
	 * it stops the task after the current chunk and leaves the partial temp file in place for a
	 * later resume.
	 */
	private static boolean isRun = false;
	private URL apkUrl;
	/**
	 * Taken from the update info and embedded in both temp and final file names, so partial
	 * downloads of different versions never resume into each other.
	 */
	private int versionCode;

	/**
	 * 日志标识
	 */
	private static final String TAG = "CKDHDDownLoadEService.";
	/**
	 * onPostExecute broadcasts a system-exit action only when this equals "1".
	 */
	private String eap_is_force_update;
	private ExecutorService es = null;
	
	/**
	 * 文件大小
	 */
	private long fileSize = 0;
	
	/**
	 * Content length of the ranged response, i.e. only the remaining bytes, not the full file size
	 * kept in fileSize.
	 */
	private long fileSize_down = 0;

	/**
	 * 当前的版本值
	 */
	private int oldVercode;
	private UpgradeFormBean mUpgradeFormBean;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null because the service is only ever started with intents, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// 初始化Handler
			init();
		} catch (Throwable tr) {
			Log.e(TAG + "onCreate", "On create error.", tr);
		}
	}
	
	
	/**
	 * Reads the "appUpdateInfo" extra, takes the target URL and version code from it, and posts an
	 * insistent notification whose progress bar starts indeterminate. fileSize is still 0 here
	 * because no connection has been made yet. Tapping the notification reopens
	 * VAutoUpdateActivity with the same update info.
	 */
	private void setUpNotification(Intent it) {
		mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "正在下载最新apk";
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);
		mNotification.flags = Notification.FLAG_INSISTENT;
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.download_notification_layout_small);
		contentView.setTextViewText(R.id.name, "正在下载最新apk...");
		mNotification.contentView = contentView;

		mNotification.contentView.setTextViewText(R.id.tv_progress, "0%");
		mNotification.contentView.setProgressBar(R.id.progressbar,
				(int) fileSize, 0, true);
		Intent intent = new Intent(this, VAutoUpdateActivity.class);
		intent.putExtra("mNotification", "mNotification");
		// A missing "appUpdateInfo" extra throws here, before isRun is set; procIntent's catch
		// swallows the error and no download starts.
		mUpgradeFormBean = (UpgradeFormBean) it
				.getSerializableExtra("appUpdateInfo");
		String url = mUpgradeFormBean.getUpgrade_url();
		
		// Only MalformedURLException is caught; a non-numeric version code throws
		// NumberFormatException out to procIntent's catch.
		try {
			// 获得的最新版本的appCode
			versionCode = Integer.parseInt(mUpgradeFormBean
					.getApp_version_code());
			apkUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("appUpdateInfo",
				mUpgradeFormBean);
		// 在Bundle里包装结束
		intent.putExtras(bundle);
		// FLAG_UPDATE_CURRENT with request code 0 replaces the extras of any earlier pending
		// intent, so the notification always carries the latest update info.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}

	@SuppressLint({ "HandlerLeak" })
	private void init() {
		// Created in onCreate, so it binds to the main thread's looper and its messages run there.
		// Message codes are 1 for failure, 3 for download started and 4 for insufficient storage;
		// codes 1, 2 and 4 clear isRun.
		hd = new Handler() {
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					// 得到下载信息
					switch (msg.what) {
					case 1:
						isRun = false;
						break;

					case 2:
						isRun = false;
						break;

					// Only changes the RemoteViews; the text becomes visible at the next notify
					// call in onProgressUpdate.
					case 3:
						// 下载开始
						mNotification.contentView.setTextViewText(
								R.id.file_size_tv,
								"共" + bytes2kb(fileSize));
						break;
						
					case 4:
						isRun = false;
						break;
					}
				} catch (Throwable tr) {
					// Any error while handling a message also ends the running state and shows
					// both the raw exception and the update-failed text.
					isRun = false;
					Toast.makeText(DownLoadEService.this.getApplicationContext(), tr.toString(), Toast.LENGTH_SHORT).show();
					CommonUtils.showToastLong(DownLoadEService.this,
							R.string.updateFailed);
					Log.e(TAG + "handleMessage", "handleMessage exception.", tr);
				}
			}
		};
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		try {
			//处理接收的请求
			procIntent(intent);
		} catch (Throwable tr) {
			Log.e(TAG + "onStart", "On start error.", tr);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The superclass implementation dispatches to onStart, which is where procIntent runs.
		return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
	}
	
	public void sendBroadcast(Intent intent) {
		super.sendBroadcast(intent);
	}

	/**
	 * @param url
	 *            apk下载地址
	 */
	public void updateApp(String url) {
		// 创建Intent，准备调用其他组件
		Intent intent = new Intent();
		// 设置Action属性比仅Intent的属性
		intent.setAction("android.intent.action.VIEW");
		// Required because the activity is started from a Service context, not from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 创建URI对象
		Uri content_url = Uri.parse(url);
		// 设置Intent的Data属性
		intent.setData(content_url);
		// 启动系统的浏览器程序，并访问指定的URI数据
		startActivity(intent);
	}

	/**
	 * 卸载当前app
	 */
	public void uninstallApp() {
		// ACTION_DELETE with this app's own package: URI opens the system uninstall prompt for
		// this app.
		Uri packageURI = Uri.parse("package:" + getPackageName());
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(uninstallIntent);
	}
	
	/**
	 * 处理接收的请求
	 * @param intent
	 */
	private void procIntent(Intent intent)
	{
        // The extras are tested in order, and only the first matching key is handled per intent.
        if (intent.hasExtra("updateApp"))
        {
            // Without a network connection the version check is skipped silently.
            if (NetUtil.isNetConnected(this)) {
				ThreadPoolManager.getInstance().addTask(findVersionRunnable);
			}
		} else if (intent.hasExtra("startDownLoad"))
        {
			// downLoadApk is reset only in onDestroy, so this branch starts at most one task per
			// service instance. It relies on apkUrl, versionCode and mNotification having been set
			// by an earlier startNotification request.
			if (downLoadApk == null && isRun != true) {
				// 如果下载任务为空且当前不处于下载状态，则可发起下载
				downLoadApk = new DownloadApk(this);
				isRun = true;
				downLoadApk.execute();
			}
		} else if (intent.hasExtra("startNotification")) {
			try {
				// Checks only isRun, so after a finished or stopped download a new request
				// rebuilds the notification and starts a fresh task that resumes from the temp
				// file.
				if (!isRun) {
					setUpNotification(intent);
					downLoadApk = new DownloadApk(this);
					isRun = true;
					downLoadApk.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes any foreground notification along with stopping.
		stopForeground(true);
		downLoadApk = null;
		if (es != null) {
			es.shutdown();
			es=null;
		}
		Log.e("server", "services is on destory");
	}

	
	/**
	 * 获取apk下载地址的输入流，该方法是同步方法
	 *
	 * @param apkUrl
	 * @return 输入流，失败时为null
	 */
	private InputStream getApkStream(URL apkUrl) {
		InputStream in = null;
		// Returns null for a null URL, an empty path, or a path that does not contain ".apk". On
		// success it records Content-Length in fileSize, which is -1 if the server omits it;
		// connection errors are logged and null is returned.
		if (apkUrl == null || CommonUtils.isEmpty(apkUrl.getPath())) {
			return null;
		}
		// lastIndexOf only requires ".apk" to appear somewhere in the path, so "/a.apk/b" also
		// passes.
		if (apkUrl.getPath().lastIndexOf(".apk") == -1) {
			return null;
		}

		try {
			HttpURLConnection con = (HttpURLConnection) apkUrl.openConnection();
			con.setConnectTimeout(5 * 1000);
			con.setReadTimeout(30 * 1000);
			in = con.getInputStream();
			fileSize = con.getContentLength();
			

		} catch (Exception e) {
			Log.e(TAG + "checkConnect", "Check connect exception", e);
		}
		return in;
	}
	
	/**
	 * 获取apk下载地址的输入流，断点续传，该方法是同步方法
	 *
	 * @param apkUrl
	 * @param startPos
	 * @param endPos
	 * @return 输入流，失败时为null
	 */
	private InputStream getApkStream_break(URL apkUrl, long startPos, long endPos) {
		InputStream in = null;
		if (apkUrl == null || CommonUtils.isEmpty(apkUrl.getPath())) {
			return null;
		}
		if (apkUrl.getPath().lastIndexOf(".apk") == -1) {
			return null;
		}
		
		try {
			HttpURLConnection con = (HttpURLConnection) apkUrl.openConnection();
			con.setConnectTimeout( 30 * 1000);
			con.setReadTimeout( 30 * 1000);
			// Both ends of the range are inclusive: for a 1,000-byte file with 400 bytes on disk
			// this asks for "bytes=400-999", the remaining 600 bytes.
			con.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			in = con.getInputStream();
			fileSize_down = con.getContentLength();
			
		} catch (Exception e) {
			Log.e(TAG + "checkConnect", "Check connect exception", e);
		}
		return in;
	}
	
	/**
	 * 关闭下载
	 */
	public static void stopDownLoad(){
		// 取消之前的通知
		mNotificationManager.cancel(NOTIFY_ID);
		// Clearing isRun makes the copy loop return at its next chunk while keeping the temp file.
		// This must be called only after setUpNotification has assigned mNotificationManager.
		isRun = false;
	}
	
	/**
	 * The constructor's context is ignored; the task uses the outer service's fields throughout.
	 * doInBackground runs on a worker thread, and onProgressUpdate and onPostExecute run on the
	 * main thread.
	 */
	@SuppressLint("WorldReadableFiles")
	private class DownloadApk extends AsyncTask<Void, Integer, String> {

		public DownloadApk(Context context) {

		}

		/**
		 * Returns "success" only after a full copy and rename, "error" when neither storage has
		 * room, and null on any failure or stop.
		 */
		protected String doInBackground(Void... params) {
			String result = null;
			InputStream in = null;
			FileOutputStream out = null;
			RandomAccessFile tmpFileRandom = null;

			try {
				Message msg = new Message();
				in = getApkStream(apkUrl);
				// This first request without a Range header is made even when resuming, because it
				// supplies the full size used for the space checks and for endPos.
				if (in == null) {
					msg.what = 1;
					msg.obj = "in ==null";
					hd.sendMessage(msg);
					return result;
				}

				/*
				 * 此处判断手机空间和sdcard的空间大小，优先存储到sdcard中，
				 * sdcard可用空间不足时，存储到手机的存储空间内
				 */
				
				// 如果SD卡可用空间不足，则下载到手机
				if (fileSize > CommonUtils.getSdcardFreeSize()) {
					// SD card is preferred whenever the file fits there; internal storage is used
					// only if the SD card lacks room; otherwise message 4 is sent. An unknown
					// length of -1 passes the SD test.
					if (fileSize <= CommonUtils.getInternalFreeSize()) {
						// 本地路径
						downloadApkPath = getFilesDir().getAbsolutePath() + "/"
								+ versionCode + "etemp.apk";
						Log.d(TAG, "Download apk path : " + downloadApkPath);
						// The append-mode stream writes to the same internal file that tempFile
						// names, so new bytes land right after the startPos bytes already there.
						out = openFileOutput("etemp.apk"+versionCode, Context.MODE_APPEND | Context.MODE_WORLD_READABLE);
						
						//断点续传
						File tempFile = new File(getFilesDir().getAbsolutePath() + "/etemp.apk" + versionCode);
						// 本地临时文件的大小
						long startPos = tempFile.exists() ? tempFile.length() : 0;
						Log.i(TAG,"开始位置: " + startPos);
						// endPos is the index of the last byte, one less than the size.
						long endPos = fileSize-1;
						Log.i(TAG,"结束位置: " + endPos);
						// With an empty temp file the first, unranged stream is kept and read from
						// byte 0.
						if(startPos != 0){//有临时文件时，才断点续传
							if (in != null) {
								in.close();
								in = null;
							}
							in = getApkStream_break(apkUrl, startPos, endPos);
							if (in == null) {
								msg.what = 1;
								msg.obj = "服务器返回的apk下载地址错误";
								hd.sendMessage(msg);
								return result;
							}
							
						}
						
						msg.what = 3;
						hd.sendMessage(msg);
						
						// Example: total 10,000,000 bytes, 4,000,000 already on disk, one
						// 512,000-byte chunk read gives currProgress 4,512,000, shown as 45%.
						currProgress = (int) startPos;
						publishProgress((int)startPos);

						// Reads in 500 KiB chunks and sleeps 100 ms after each one, which caps the
						// rate of progress updates.
						byte[] buffer = new byte[500 * 1024];
						int len;
						while ((len = in.read(buffer)) != -1) {
							if (isRun) {
								currProgress += len;
								publishProgress(currProgress);
								out.write(buffer, 0, len);
								Thread.sleep(100);
							} else {
								return result;
							}
						}
						
						//重命名
						tempFile.renameTo(new File(downloadApkPath));
						
						// The finished file goes to downloadApkPath, which onPostExecute later
						// checks by size.
						result = "success";
					} else {
						msg.what = 4;
						hd.sendMessage(msg);
						result = "error";
						return result;
					}
				} else {
					// 使用sdcard目录的下载路径
					downloadApkPath = Environment
							.getExternalStorageDirectory().getPath()
							+ "/download/" + versionCode + "etemp.apk";
					Log.d(TAG, "Download apk path : " + downloadApkPath);
					// Any finished APK from an earlier run is deleted so the rename can succeed
					// and the final file comes only from this run.
					File apkFile = new File(downloadApkPath);
					if (apkFile.exists()) {
						apkFile.delete();
					}
					
					/*
					 * 输出流修改为分块儿下载的输出流
					 */
					String downloadApkPath_tmp = Environment
							.getExternalStorageDirectory().getPath()
							+ "/download/" + "etemp.apk" + versionCode;
					
					//断点续传
					File tempFile = new File(downloadApkPath_tmp);
					// Creates the download directory under external storage on first use.
					if (!tempFile.getParentFile().exists()) {
						tempFile.getParentFile().mkdirs();
					}
	                // 本地临时文件的大小
	                long startPos = 0;
	                if (!tempFile.exists()) {
	                	tempFile.createNewFile();
	                	Log.i(TAG,"Create file!");
					} else {
						startPos = tempFile.length();
					}
					Log.i(TAG,"开始位置: " + startPos);
					long endPos = fileSize-1;
					Log.i(TAG,"结束位置: " + endPos);
					if(startPos != 0){//有临时文件时，才断点续传
						if (in != null) {
							in.close();
							in = null;
						}
						in = getApkStream_break(apkUrl, startPos, endPos);
						if (in == null) {
							msg.what = 1;
							msg.obj = "服务器返回的apk下载地址错误";
							hd.sendMessage(msg);
							return result;
						}
						
					}
					
					
					msg.what = 3;
					hd.sendMessage(msg);
					
					// Mode "rwd" writes each chunk's content synchronously, so the file length
					// stays accurate for a resume if the process dies. seek positions writes after
					// the bytes already present.
					tmpFileRandom = new RandomAccessFile(tempFile, "rwd");
					
					tmpFileRandom.seek(startPos);
					
					currProgress = (int) startPos;
					publishProgress((int)startPos);

					byte[] buffer = new byte[500 * 1024];
					int len;
					while ((len = in.read(buffer)) != -1) {
						if (isRun) {
							currProgress += len;
							publishProgress(currProgress);
							tmpFileRandom.write(buffer, 0, len);
							Thread.sleep(100);
						} else {
							return result;
						}
					}
					//重命名
					tempFile.renameTo(new File(downloadApkPath));

					result = "success";
				}
			} catch (Throwable tr) {
				// Any failure, including storage or stream errors, is reported as message 1 and
				// leaves result null.
				Log.e(TAG + "doInBackground",
						"DownLoad Apk from server exception.", tr);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = tr.toString();
				hd.sendMessage(msg);
			} finally {
				// 关闭流
				try {
					// Close failures are ignored so that one close cannot prevent the others.
					if (tmpFileRandom != null) {
						tmpFileRandom.close();
					}
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
				}
			}
			return result;
		}

		/**
		 * Installation runs only on "success"; the force-update broadcast below is sent whatever
		 * the result.
		 */
		protected void onPostExecute(String result) {
			try {
				if ("success".equals(result)) {
					// 取消之前的通知
					mNotificationManager.cancel(NOTIFY_ID);
					isRun = false;
					/*
					 * 断点续传，自动安装
					 */
					if (fileSize <= CommonUtils.getSdcardFreeSize()) {
						File tempFile = new File(downloadApkPath);
						if (tempFile.length() == fileSize) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setDataAndType(Uri.fromFile(tempFile),"application/vnd.android.package-archive");
							startActivity(intent);
						}else{
							Message msg = new Message();
							msg.what = 1;
							msg.obj = "从SD卡中安装时，下载的apk文件大小错误";
							hd.sendMessage(msg);
						}
					} else {
						File tempFile = new File(downloadApkPath);
						if (tempFile.length() == fileSize) {
							Uri uri = Uri.fromFile(tempFile);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.setData(uri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							// The internal-storage file is handed to the platform's package
							// installer activity explicitly, with read permission granted on the
							// URI.
							intent.setClassName("com.android.packageinstaller",
									"com.android.packageinstaller.PackageInstallerActivity");
							DownLoadEService.this.startActivity(intent);
						}else{
							Message msg = new Message();
							msg.what = 1;
							msg.obj = "从手机存储中安装时，下载的apk文件大小错误";
							hd.sendMessage(msg);
						}
					}
				}
				/*
				 * 发送广播
				 */
				if ("1".equals(eap_is_force_update)) {
					Intent intent = new Intent();
					intent.setAction("com.qirunzhilian.lzsw.system_exit");
					DownLoadEService.this.sendBroadcast(intent);
				}
			} catch (Throwable tr) {
				Log.e(TAG + "onPostExecute",
						"DownLoad Apk from server exception.", tr);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = tr.toString();
				hd.sendMessage(msg);
			}
		}

		protected void onProgressUpdate(Integer... values) {
			try {
				// Ignores the published values and reads currProgress directly; the percentage
				// uses long arithmetic to avoid overflow. A fileSize of 0 makes the division
				// throw, which is caught and reported as message 1.
				RemoteViews contentview = mNotification.contentView;
				contentview.setTextViewText(
						R.id.tv_progress,
						(int) (currProgress * 100L / fileSize)
								+ "%");
				contentview
						.setProgressBar(
								R.id.progressbar,
								(int) fileSize,
								currProgress,
								false);
				mNotificationManager.notify(NOTIFY_ID, mNotification);
			} catch (Throwable tr) {
				Log.e(TAG + "onProgressUpdate",
						"DownLoad Apk from server exception.", tr);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "下载过程中，更新进度条出现异常";
				hd.sendMessage(msg);
			}
		}
	}

	/**
	 * 将字节型大小转换为布局显示大小,返回用MB或KB做单位的字符串
	 * 
	 * @param bytes
	 * @return
	 */
	public static String bytes2kb(long bytes) {
		// Divides with two-decimal round-up and uses MB only when above 1: 1,572,864 bytes gives
		// "1.5MB", exactly 1,048,576 gives "1024.0KB", and 500 bytes gives "0.49KB".
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		if (returnValue > 1)
			return (returnValue + "MB");
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		return (returnValue + "KB");
	}

	/**
	 * 自动更新方法，检查到新版本后提示动作
	 */
	private Runnable findVersionRunnable = new Runnable() {
		// Posts a JSON UpgradeDto with app id "1" as the form field "inputParameter". A response
		// whose result_flag is "1" becomes message 11 carrying the parsed DTO; any other flag or a
		// parse error becomes message 10.
		@Override
		public void run() {
			// Final so the asynchronous OkHttp callback can fill in and send the same message.
			final Message msg = new Message();
			final Gson mGson = new Gson();
			FormBody.Builder formBody = new FormBody.Builder();
			String url = ConstantValue.SERVER_ADDRESS_SYS
					+ "Upgrade_queryUpgrade.action";
			try {
				UpgradeDto dto = new UpgradeDto();
				dto.setApp_id("1");
				formBody.add("inputParameter", mGson.toJson(dto));
				Request request = new Request.Builder().url(url)
						.post(formBody.build()).build();
				OkHttpUtil.enqueue(request, new okhttp3.Callback() {
					@Override
					public void onResponse(Call arg0, Response response)
							throws IOException {
						try {
							String json = response.body().string();
							UpgradeDto UpgradeDto = mGson.fromJson(json,
									UpgradeDto.class);
							if ("1".equals(UpgradeDto.getResult_flag())) {
								msg.what = 11;
								msg.obj = UpgradeDto;
							} else {
								msg.what = 10;
							}
						} catch (Exception e) {
							msg.what = 10;
							e.printStackTrace();
						} finally {
							// Sends from the OkHttp callback thread; handler delivers the message
							// on the main thread.
							handler.sendMessage(msg);
						}
					}
					@Override
					public void onFailure(Call arg0, IOException ioe) {
						msg.what = 10;
						ioe.printStackTrace();
					}
				});
			} catch (Exception e) {
				msg.what = 10;
				e.printStackTrace();
			}
		}
	};

	/**
	 * 获取版本信息
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Only message 11 is acted on. The server version code is parsed and compared with the
		// installed one, and a non-numeric value is caught and logged. A newer version opens
		// VAutoUpdateActivity with the DTO under "appUpdateInfo".
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:// 获取升级信息成功
				try {
					String version = ((UpgradeDto) msg.obj)
							.getApp_version_code();
					oldVercode = CommonUtils.getVerCode(DownLoadEService.this);
					if (Integer.valueOf(version) > oldVercode) {
						Intent it = new Intent(getApplicationContext(),
								VAutoUpdateActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putSerializable("appUpdateInfo",
								(UpgradeDto) msg.obj);
						it.putExtras(bundle);
						startActivity(it);
					}
				} catch (Exception e) {
					Log.e("DownLoadEService", "获取升级信息失败");
				}
				break;
			}
		}
	};
}

/*
 * Shows an upgrade prompt built from the serialized upgrade bean in the launching intent. On
 * confirmation it downloads the APK over HTTP with a progress view, then opens the package
 * installer on the file. When the intent carries a non-empty "mNotification" extra, the prompt is
 * skipped: the service download is stopped and the download starts at once. The DownloadApk task
 * chooses external storage or internal files by comparing the reported length with free space,
 * resumes a partial temp file with an HTTP Range request, and reports to the handler hd through
 * message codes 1 to 4. fileSize, currProgress, isRun and downloadApkPath are shared between the
 * UI thread, the handler and the task's worker thread.
 */
package com.galvevo.chdhd.ckdhd.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvevo.chdhd.R;
import com.galvevo.chdhd.common.service.DownLoadEService;
import com.galvevo.chdhd.common.util.CommonUtils;
import com.galvevo.chdhd_App_interface.upgrade.UpgradeFormBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新界面：有新版本时弹出提示框，点确认开始下载更新，点取消则关闭；按返回键确认后转为后台服务下载。
 */
public class VAutoUpdateActivity extends BaseActivity {
	private static final String TAG = "CKDHDVAutoUpdateActivity";
	// 获取版本信息
	private UpgradeFormBean UpgradeFormBean;
	private String url;
	private int versionCode;
	private String eap_is_force_update;// "1" 表示强制更新
	// 进度
	private TextView tv_progress;
	private ProgressBar progressbar;
	private TextView file_size_tv;
	// 定义最后的更新文件存储路径
	private String downloadApkPath;
	private URL apkUrl;
	/**
	 * Total length reported by the last full-file connection in getApkStream; stays 0 until then
	 * and is -1 when the server sends no length.
	 */
	private long fileSize = 0l;
	/**
	 * Body length of the ranged response, that is, the bytes still to fetch after a resume.
	 */
	private long fileSize_down = 0l;
	/**
	 * Bytes held so far, including any prefix resumed from the temp file; written on the worker
	 * thread and read by onProgressUpdate and the code 3 handler.
	 */
	private int currProgress;
	// 是否继续下载
	private boolean isRun = true;
	private Handler hd;

	private LayoutInflater inflater;
	/**
	 * A separately inflated copy of the download layout, not the one installed by setContentView;
	 * the code 1 handler hides it and its retry button shows it again.
	 */
	private View convertView;

	/**
	 * 设置activity的特性，显示更新信息。
	 */
	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		// A missing bean extra, a non-numeric version code or a malformed URL throws inside this
		// block and is only logged.
		try {

			// Window features must be requested before any content view is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);

			Intent it = getIntent();
			String mNotification = it.getStringExtra("mNotification");
			// 设置点击空白区域对话框不关闭
			setFinishOnTouchOutside(false);

			UpgradeFormBean = (UpgradeFormBean) it.getSerializableExtra("appUpdateInfo");
			String desc = UpgradeFormBean.getUpgrade_describe();
			if (!CommonUtils.isEmpty(desc))
				desc = desc.replace("\r", "");
			url = UpgradeFormBean.getUpgrade_url();
			versionCode = Integer.parseInt(UpgradeFormBean.getApp_version_code());
			eap_is_force_update = UpgradeFormBean.getIs_force_upgrade();
			apkUrl = new URL(url);
			// The handler must exist before a download starts, because the task posts its results
			// to hd.
			init();
			inflater = LayoutInflater.from(this);
			convertView = inflater.inflate(R.layout.download_notification_layout, null);
			if (!CommonUtils.isEmpty(mNotification)) {

				// 取消服务下载
				DownLoadEService.stopDownLoad();

				setContentView(R.layout.download_notification_layout);
				// 自动更新相关控件
				tv_progress = (TextView) findViewById(R.id.tv_progress);
				progressbar = (ProgressBar) findViewById(R.id.progressbar);
				file_size_tv = (TextView) findViewById(R.id.file_size_tv);

				progressbar.setIndeterminate(false);
				tv_progress.setText("0%");
				file_size_tv.setText("-/-");

				DownloadApk downLoadApk = new DownloadApk(this);
				// Reset to true because a confirmed Back press sets it false, which stops the read
				// loop.
				isRun = true;
				downLoadApk.execute();

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(desc);
				builder.setIcon(R.drawable.ic_launcher_48);
				builder.setTitle("升级信息");
				// Not cancelable, so the user has to choose one of the two buttons.
				builder.setCancelable(false);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 自动更新相关控件
						setContentView(R.layout.download_notification_layout);
						tv_progress = (TextView) findViewById(R.id.tv_progress);
						progressbar = (ProgressBar) findViewById(R.id.progressbar);
						file_size_tv = (TextView) findViewById(R.id.file_size_tv);

						progressbar.setIndeterminate(false);
						tv_progress.setText("0%");
						file_size_tv.setText("-/-");
						dialog.dismiss();

						DownloadApk downLoadApk = new DownloadApk(VAutoUpdateActivity.this);
						isRun = true;
						downLoadApk.execute();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// For a forced upgrade, declining sends the app's exit broadcast before
						// this screen closes.
						if ("1".equals(eap_is_force_update)) {
							Intent intent = new Intent();
							intent.setAction("com.qirunzhilian.lzsw.system_exit");
							sendBroadcast(intent);
						}
						// 关闭当前activity
						finish();
					}
				});
				builder.create().show();
			}

		} catch (Exception e) {
			Log.e(TAG + "onCreate", "On create exception", e);
		}
	}

	/**
	 * 初始化数据
	 */
	@SuppressLint("HandlerLeak")
	private void init() {
		// Created on the main thread, so handleMessage runs on the UI thread and the worker thread
		// can reach the views only by sending codes here.
		hd = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					DialogInterface.OnClickListener positiveListener;
					DialogInterface.OnClickListener negativeListener;
					switch (msg.what) {

					// Code 1 means the download or install failed; msg.obj carries a detail string
					// that is not shown. The user can retry or close.
					case 1:
						endProgressDialog();
						convertView.setVisibility(View.GONE);

						positiveListener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								convertView.setVisibility(View.VISIBLE);
								progressbar.setIndeterminate(false);
								tv_progress.setText("0%");
								file_size_tv.setText("-/-");
								// Cleared for the new attempt; getApkStream sets it again, and the
								// new task resumes from whatever the temp file already holds.
								fileSize = 0;

								DownloadApk downLoadApk = new DownloadApk(VAutoUpdateActivity.this);
								isRun = true;
								downLoadApk.execute();
							}
						};
						negativeListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
							}
						};
						showAlertDialog(android.R.drawable.ic_dialog_alert, R.string.updateFailed, R.string.retryBtn, positiveListener, R.string.cancelBtn, negativeListener,
								R.string.updateApp);
						break;
					// Code 2 shows the version-info error and closes the screen when confirmed.
					case 2:
						endProgressDialog();
						showAlertDialog(android.R.drawable.ic_dialog_info, R.string.updateFailed, R.string.confirmBtn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									finish();
								} catch (Throwable tr) {
									// 在这里处理异常
									CommonUtils.showToastLong(VAutoUpdateActivity.this, R.string.onClickExceptionMsg);
									Log.e(TAG + "onClick", "confirmBtn button on click exception.", tr);
								}
							}
						}, R.string.updateInfoGetErr);
						break;
					// Code 3 arrives once the stream is open and fileSize is known. For example,
					// with 12582912 bytes total and 4194304 resumed, the bar max is 12582912 and
					// the label reads "4.0MB/12.0MB".
					case 3:

						// 进度条的设置
						VAutoUpdateActivity.this.progressbar.setMax((int) VAutoUpdateActivity.this.fileSize);
						tv_progress.setText("0%");
						file_size_tv.setText(bytes2kb((long) VAutoUpdateActivity.this.currProgress) + "/" + bytes2kb(VAutoUpdateActivity.this.fileSize));
						break;

					// Code 4 means the file fits on neither external storage nor internal storage.
					case 4:
						endProgressDialog();
						showAlertDialog(android.R.drawable.ic_dialog_info, R.string.updateFailed, R.string.confirmBtn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									finish();
								} catch (Throwable tr) {
									// 在这里处理异常
									CommonUtils.showToastLong(VAutoUpdateActivity.this, R.string.onClickExceptionMsg);
									Log.e(TAG + "onClick", "confirmBtn button on click exception.", tr);
								}
							}
						}, R.string.sdCardNoFreeSize);
						break;

					default:
						break;
					}
				} catch (Throwable th) {
					// 在这里处理异常
					CommonUtils.showToastLong(VAutoUpdateActivity.this, R.string.updateFailed);
					Log.e(TAG + "handleMessage", "handleMessage exception.", th);
				}
			}
		};
	}

	/**
	 * 返回apk的下载路径的文件流。
	 * 
	 * @param apkUrl
	 *            指定的url，可以从中获得apk的下载文件流。
	 * @return 返回获取的apk下载文件流，返回前判断该流是否为null。
	 */
	private InputStream getApkStream(URL apkUrl) {
		InputStream in = null;
		// Opens only URLs whose path contains ".apk" anywhere. "/files/app.apk" is opened, while
		// "/files/app" returns null, which the caller reports as code 1.
		if (apkUrl != null && !CommonUtils.isEmpty(apkUrl.getPath()) && apkUrl.getPath().lastIndexOf(".apk") != -1) {
			HttpURLConnection con;
			try {
				con = (HttpURLConnection) apkUrl.openConnection();
				con.setConnectTimeout(5000);
				con.setReadTimeout(30000);
				in = con.getInputStream();
				// Sets the shared fileSize as a side effect; the caller uses it for the free-space
				// check and the end of the range.
				fileSize = con.getContentLength();
			} catch (Exception e) {
				// On any connection failure the method returns null rather than throwing.
				Log.e(TAG + "checkConnect", "Check connect exception", e);
			}
		}
		return in;
	}

	/**
	 * 返回apk指定范围的下载文件流，用于断点续传。
	 * 
	 * @param apkUrl
	 *            指定的url，可以从中获得apk的下载文件流。
	 * @param startPos
	 *            开始位置
	 * @param endPos
	 *            结束位置
	 * @return 返回获取的apk下载文件流，返回前判断该流是否为null。
	 */
	private InputStream getApkStream_break(URL apkUrl, long startPos, long endPos) {
		InputStream in = null;
		if (apkUrl != null && !CommonUtils.isEmpty(apkUrl.getPath()) && apkUrl.getPath().lastIndexOf(".apk") != -1) {
			HttpURLConnection con;
			try {
				con = (HttpURLConnection) apkUrl.openConnection();
				con.setConnectTimeout(1000 * 30);
				con.setReadTimeout(30000);
				// 指定下载范围
				con.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
				in = con.getInputStream();
				// With fileSize 1000000 and startPos 400000, the header is "bytes=400000-999999"
				// and this length is 600000.
				fileSize_down = con.getContentLength();

			} catch (Exception e) {
				Log.e(TAG + "checkConnect", "Check connect exception", e);
			}
		}
		return in;
	}

	/**
	 * 下载apk文件的具体实现类。
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("WorldReadableFiles")
	private class DownloadApk extends AsyncTask<Void, Integer, String> {
		public DownloadApk(Context context) {
		}

		@Override
		protected String doInBackground(Void... params) {
			InputStream in = null;
			FileOutputStream out = null;
			RandomAccessFile tmpFileRandom = null;
			// Every path sends this message at most once, since a Message cannot be sent again
			// after it is queued.
			Message msg = new Message();

			try {

				// 服务器中的apk的下载路径，非空，且存在
				in = getApkStream(apkUrl);

				if (in != null) {
					// A file larger than the external free space goes to internal storage if it
					// fits there, and otherwise fails with code 4. A length of -1 always takes the
					// external branch.
					if (fileSize > CommonUtils.getSdcardFreeSize()) {
						if (fileSize <= CommonUtils.getInternalFreeSize()) {
							// SD卡空间不足，下载到手机存储
							downloadApkPath = getFilesDir().getAbsolutePath() + "/" + versionCode + "etemp.apk";
							Log.d(TAG, "Download apk path : " + downloadApkPath);
							// Append mode keeps the bytes from an earlier partial run and writes
							// the new bytes after them.
							out = openFileOutput("etemp.apk" + versionCode, Context.MODE_WORLD_READABLE + Context.MODE_APPEND);

							File tempFile = new File(getFilesDir().getAbsolutePath() + "/"
									+ "etemp.apk" + versionCode);
							long startPos;
							// The resume offset is the current length of the temp file, or 0 when
							// there is none.
							if (!tempFile.exists()) {
								startPos = 0;
							} else {
								startPos = tempFile.length();
							}
							Log.i(TAG, "开始位置: " + startPos);

							// Inclusive last byte index, as an HTTP Range header expects.
							long endPos = fileSize - 1;// 结束位置
							Log.i(TAG, "结束位置: " + endPos);

							// A partial file exists, so the full stream is closed and replaced by
							// a ranged stream that sends only the missing bytes.
							if (startPos != 0) {

								if (in != null) {
									in.close();
									in = null;
								}
								in = getApkStream_break(apkUrl, startPos, endPos);
								// 服务器中的apk的下载路径，非空，且存在
								if (in == null) {
									msg.what = 1;
									msg.obj = "服务器返回的apk下载地址错误";
									hd.sendMessage(msg);
									return null;
								}
							}
							msg.what = 3;
							hd.sendMessage(msg);
							// 已经下载的大小
							currProgress = (int) startPos;

							// 显示
							publishProgress((int) startPos);

							byte[] tmp = new byte[500 * 1024];
							int len;
							while ((len = in.read(tmp)) != -1) {
								// Checked before each chunk. When a confirmed Back press clears
								// it, the task stops and leaves the partial temp file for a later
								// resume.
								if (isRun) {
									currProgress += len;
									publishProgress(currProgress);

									out.write(tmp, 0, len);
									// 每次写入后延迟100毫秒
									Thread.sleep(100);
								} else {
									return null;
								}
							}

							// The temp file becomes the final file only after the whole stream has
							// been read.
							tempFile.renameTo(new File(downloadApkPath));

							return "success";
						} else {
							// There is not enough space on external or internal storage.
							msg.what = 4;
							hd.sendMessage(msg);
							return "error";
						}
					} else {
						// 下载到SD卡
						downloadApkPath = Environment.getExternalStorageDirectory().getPath() + "/download/" + versionCode + "etemp.apk";
						Log.d(TAG, "Download apk path : " + downloadApkPath);
						File apkFile = new File(downloadApkPath);
						// Removes a finished file left from an earlier run of the same version, so
						// the rename can put the new file in its place.
						if (apkFile.exists())
							apkFile.delete();

						String downloadApkPath_tmp = Environment.getExternalStorageDirectory().getPath() + "/download/etemp.apk" + versionCode;
						File tempFile = new File(downloadApkPath_tmp);
						// Creates the download directory if needed, so createNewFile below does
						// not fail.
						if (!tempFile.getParentFile().exists())
							tempFile.getParentFile().mkdirs();
						long startPos;
						if (!tempFile.exists()) {
							tempFile.createNewFile();
							Log.i(TAG, "Create file!");
							startPos = 0;
						} else {
							startPos = tempFile.length();
						}
						Log.i(TAG, "开始位置: " + startPos);

						long endPos = fileSize - 1;// 结束位置
						Log.i(TAG, "结束位置: " + endPos);

						if (startPos != 0) {

							if (in != null) {
								in.close();
								in = null;
							}
							in = getApkStream_break(apkUrl, startPos, endPos);
							// 服务器中的apk的下载路径，非空，且存在
							if (in == null) {
								msg.what = 1;
								msg.obj = "服务器返回的apk下载地址错误";
								hd.sendMessage(msg);
								return null;
							}
						}
						msg.what = 3;
						hd.sendMessage(msg);

						// "rwd" writes file content to storage synchronously, and seeking to
						// startPos places the new bytes after the resumed prefix.
						tmpFileRandom = new RandomAccessFile(tempFile, "rwd");
						tmpFileRandom.seek(startPos);
						// 已经下载的大小
						currProgress = (int) startPos;

						// 显示
						publishProgress((int) startPos);

						byte[] tmp = new byte[500 * 1024];
						int len;
						while ((len = in.read(tmp)) != -1) {
							if (isRun) {
								currProgress += len;
								publishProgress(currProgress);

								tmpFileRandom.write(tmp, 0, len);
								// 每次写入后延迟100毫秒
								Thread.sleep(100);
							} else {
								return null;
							}
						}

						tempFile.renameTo(new File(downloadApkPath));

						return "success";
					}

				} else {
					// The URL was rejected or the connection failed, so in is null.
					msg.what = 1;
					msg.obj = "in ==null";
					hd.sendMessage(msg);
					return null;
				}

			} catch (Throwable t) {
				Log.e(TAG + "doInBackground", "DownLoad Apk from server exception.", t);
				// A fresh Message is used because msg may already have been sent before the
				// exception.
				Message msgError = new Message();
				msgError.what = 1;
				msgError.obj = t.toString();
				hd.sendMessage(msgError);
				return null;
			} finally {
				// All three streams are closed whatever the result, including the early returns.
				try {
					if (tmpFileRandom != null)
						tmpFileRandom.close();
					if (out != null)
						out.close();
					if (in != null)
						in.close();
				} catch (Exception e) {
					// 关闭输入流异常，不做特别处理。
				}
			}
		}

		@Override
		protected void onPostExecute(String flg) {
			try {
				// Installs only after a complete download, and only if the file length equals the
				// reported total.
				if ("success".equals(flg)) {
					endProgressDialog();
					// Repeats the free-space comparison from the download to decide which storage
					// branch the file belongs to.
					if (fileSize <= CommonUtils.getSdcardFreeSize()) {
						File tempFile = new File(downloadApkPath);
						// For example, a 12582912-byte file with fileSize 12582912 is installed;
						// any other length produces code 1.
						if (tempFile.length() == fileSize) {
							// 自动安装
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// The APK MIME type makes the system route the file to the package
							// installer.
							intent.setDataAndType(Uri.fromFile(tempFile), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
						} else {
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
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// The internal-storage copy is sent straight to the platform package
							// installer activity, with read permission granted on the URI.
							intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
							startActivity(intent);
							finish();
						} else {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = "从手机存储中安装时，下载的apk文件大小错误";
							hd.sendMessage(msg);
						}
					}
				}
				// For a forced upgrade, both "success" and "error" send the app's exit broadcast;
				// a null result does not.
				if ("1".equals(eap_is_force_update) && !CommonUtils.isEmpty(flg)) {
					Intent intent = new Intent();
					intent.setAction("com.qirunzhilian.lzsw.system_exit");
					sendBroadcast(intent);
				}
			} catch (Throwable tr) {
				// A failure while launching the installer is reported to the user through code 1.
				endProgressDialog();
				Log.e(TAG + "onPostExecute", "DownLoad Apk from server exception.", tr);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "下载成功，但安装apk时候出现异常";

				hd.sendMessage(msg);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			try {
				// Uses the currProgress field, not the argument, and multiplies as a long so large
				// byte counts do not overflow. 3145728 of 12582912 gives 25%. A fileSize of 0
				// throws here, and the catch sends code 1.
				tv_progress.setText((int) (currProgress * 100L / (int) fileSize) + "%");
				progressbar.setProgress(currProgress);
				file_size_tv.setText(bytes2kb((long) currProgress) + "/" + bytes2kb(fileSize));
			} catch (Throwable tr) {
				endProgressDialog();
				Log.e(TAG + "onProgressUpdate", "DownLoad Apk from server exception.", tr);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "下载过程中，更新进度条出现异常";
				hd.sendMessage(msg);
			}
		}

	}

	/**
	 * 按下键盘上返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes Back and asks for confirmation. On confirm, the read loop is stopped and the
		// update is handed to the download service.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {

					if (dialog != null)
						dialog.dismiss();

					endProgressDialog();
					isRun = false;
					// 关闭程序
					if ("1".equals(eap_is_force_update)) {
						Intent intent = new Intent();
						intent.setAction("com.qirunzhilian.lzsw.system_exit");
						sendBroadcast(intent);
					}
					// setPackage restricts the service intent to this app, as startService
					// requires for an implicit action on current Android versions; the bean and
					// the "startNotification" flag go with it.
					Intent it = new Intent("com.qirunzhilian.lzsw.service.DownLoadEService").setPackage(getPackageName());
					it.putExtra("startNotification", "startNotification");
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("appUpdateInfo", UpgradeFormBean);
					it.putExtras(bundle1);
					startService(it);
					finish();
				}
			};
			DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if (dialog != null)
						dialog.dismiss();
				}
			};
			showAlertDialog(android.R.drawable.ic_dialog_alert, R.string.dialogTitle, R.string.confirmBtn, positiveListener, R.string.cancelBtn, negativeListener,
					R.string.cancelUpdate);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回键的监听
	 */
	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// On a Back key-down in a dialog, asks for confirmation. Confirming closes the screen
			// and, for a forced upgrade, sends the exit broadcast, but it does not hand the
			// download to the service.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (dialog != null)
							dialog.dismiss();

						endProgressDialog();
						isRun = true;

						if ("1".equals(eap_is_force_update)) {
							Intent intent = new Intent();
							intent.setAction("com.qirunzhilian.lzsw.system_exit");
							sendBroadcast(intent);
						}

						finish();
					}
				};
				DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (dialog != null)
							dialog.dismiss();
					}
				};
				showAlertDialog(android.R.drawable.ic_dialog_alert, R.string.dialogTitle, R.string.confirmBtn, positiveListener, R.string.cancelBtn, negativeListener,
						R.string.cancelUpdate);
			}
			// Returning false leaves the dialog's default key handling in place.
			return false;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the progress dialog after the activity itself is destroyed.
		endProgressDialog();
	}

	/**
	 * Formats a byte count in MB when it is above 1 MB and in KB otherwise, with two decimals
	 * rounded up. 1572864 gives "1.5MB", 1048576 is exactly 1.0 MB and gives "1024.0KB", and 500
	 * gives "0.49KB".
	 */
	public static String bytes2kb(long bytes) {
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		// ROUND_UP rounds away from zero at the second decimal, so any remainder raises the last
		// digit.
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
		if (returnValue > 1)
			return (returnValue + "MB");
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
		return (returnValue + "KB");
	}
}

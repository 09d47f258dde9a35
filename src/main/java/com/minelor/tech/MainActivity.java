/*
 * Shows a splash image, checks the server for a newer build, then hands over to the web UI from
 * BaseActivity. When the network is usable, VersionThread fetches and parses the version
 * description on a worker thread and reports to handler. The handler either loads the web page or
 * offers an upgrade, whose DownloadApkThread reports progress to the same handler until the
 * installer is launched. Any failure on those threads falls back to loading the web page, and push
 * dispatch broadcasts received while the activity lives are passed to UpdateHandler.
 */
package com.minelor.tech;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.minelor.push2.UpdateHandler;
import com.minelor.image.LocalBitmapReader;
import com.minelor.update.ApkDownloader;
import com.minelor.update.LocalApkInfoReader;
import com.minelor.update.VersionInfo;
import com.minelor.update.VersionParser;
import com.minelor.util.DrawableUtil;
import com.minelor.util.NetworkUtil;
import com.minelor.util.PreferenceUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;

public class MainActivity extends BaseActivity {
	static final String TAG = MainActivity.class.getSimpleName();

	UpdateHandler mDispatcher;

	public final static int GET_SERVER_APK_INFO = 2;

	public final static int DOWNLOAD_APK_FILE = 1;
	public final static int UPGRADE_APK = 3;
	public final static int LOAD_WEB = 4;
	/**
	 * Preference key for a server version code the user chose to skip.
	 */
	public static final String IGNORE_VERSION = "ignore_version";

	public static String GET_SERVER_APK_INFO_URL = "http://wap.sample.example/index.php?m=guest&c=soft&a=update&softname=MineLorTech";

	ProgressDialog mProgressDialog;

	VersionInfo mApkInfo, serverApkInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// A splash file name saved in preferences takes priority over the bundled default image.
		ImageView loadingImage = findViewById(R.id.loading_image);
		String fileName = PreferenceUtil
				.getString("screen_file_name", MainActivity.this);

		if (fileName != null && !fileName.equals("")) {
			LocalBitmapReader reader = new LocalBitmapReader(this);
			Bitmap bitmap = reader.loadBitmap(fileName);
			loadingImage.setBackgroundDrawable(DrawableUtil.toDrawable(bitmap));
		} else {
			loadingImage.setBackgroundResource(R.drawable.default_loading);
		}

		// Offline, the version check is skipped; mApkInfo is read only on the online path, which
		// is the only path that leads to a GET_SERVER_APK_INFO message.
		if (NetworkUtil.isOnline(MainActivity.this)
				&& NetworkUtil.isReady(MainActivity.this)) {
			mApkInfo = LocalApkInfoReader.read(MainActivity.this);
			new Thread(new VersionThread(this)).start();
		} else {
			loadWeb();
		}

		mDispatcher = new UpdateHandler(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("action.push.dispatcher");
		registerReceiver(mDispatcherReceiver, filter);

	}

	/**
	 * Dismisses any progress dialog and swaps the splash layout for the WebView through init;
	 * every path of the update flow ends here unless the installer is launched.
	 */
	final void loadWeb() {
		Log.d(MainActivity.TAG, "loadWeb()");
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.init();
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == GET_SERVER_APK_INFO) {
				Log.d(TAG, "GET_SERVER_APK_INFO" + serverApkInfo.toString());
				// An ignored version wins over the comparison: with local code 5 and server code 6
				// the dialog appears, but once "ignore" stores 6 the next check loads the page
				// directly, and a later server code 7 prompts again.
				if (serverApkInfo.getCode() == PreferenceUtil.getInt(
						IGNORE_VERSION, MainActivity.this)) {
					loadWeb();
				} else if (serverApkInfo.getCode() > mApkInfo.getCode()) {
					dialog();
				} else {
					loadWeb();
				}
			} else if (msg.what == DOWNLOAD_APK_FILE) {
				Bundle bundle = msg.getData();
				// At 100 the dialog closes and installation is triggered through a separate
				// message.
				int progress = bundle.getInt("apk.file.download.progress");
				mProgressDialog.setProgress(progress);
				if (progress == 100) {
					mProgressDialog.dismiss();
					handler.sendEmptyMessage(UPGRADE_APK);
				}
			} else if (msg.what == UPGRADE_APK) {
				invokeAndroidUpgradeApk();
			} else if (msg.what == LOAD_WEB) {
				loadWeb();
			}
		};
	};

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("升级版本");
		builder.setMessage("发现新版本，请更新！");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				showProgressDialog(null, "正在下载，请稍后...",
						ProgressDialog.STYLE_HORIZONTAL);

				Thread downloadThread = new Thread(new DownloadApkThread(
						MainActivity.this));
				downloadThread.start();

			}
		});

		builder.setNegativeButton("忽略此版本",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						PreferenceUtil.putInt(IGNORE_VERSION,
								serverApkInfo.getCode(), MainActivity.this);
						loadWeb();
						dialog.dismiss();
					}
				});
		// Not cancelable, so the user must pick download or ignore before the flow continues.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void invokeAndroidUpgradeApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package installer opens the file at the external storage root named by the server's
		// soft name.
		File apkFile = new File(Environment.getExternalStorageDirectory(),
				serverApkInfo.getSoftName());
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键时转到后台，不退出
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			moveTaskToBack(true);
		}

		else {
			// Repeated back events from a held key reach BaseActivity's handling, which walks web
			// history or applies the double-press exit.
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	/**
	 * Stores the new dialog in mProgressDialog, which the download progress messages update; a
	 * null or empty title or message is left unset.
	 */
	public void showProgressDialog(String title, String msg, int style) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		if (title != null && !title.equals("")) {
			mProgressDialog.setTitle(title);
		}
		if (msg != null && !msg.equals("")) {
			mProgressDialog.setMessage(msg);
		}
		mProgressDialog.setProgressStyle(style);
		mProgressDialog.show();
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy; forwards the extra string of each
	 * dispatcher broadcast to mDispatcher.
	 */
	private BroadcastReceiver mDispatcherReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.push.dispatcher")) {
				String dispatcherStr = intent
						.getStringExtra("extra.push.dispatcher");
				mDispatcher.dispatch(dispatcherStr);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mDispatcherReceiver);
	}

	static class DownloadApkThread implements Runnable{
		final MainActivity activity;
		DownloadApkThread(MainActivity activity){
			this.activity = activity;
		}
		@Override
		public void run() {
			try{
				ApkDownloader downloader = new ApkDownloader(activity.handler,activity.serverApkInfo);
				downloader.downloadApk(MainActivity.DOWNLOAD_APK_FILE);
			}catch(Exception e){
				// Any download failure abandons the upgrade and opens the web page instead;
				// loadWeb also closes the progress dialog.
				activity.handler.sendEmptyMessage(MainActivity.LOAD_WEB);
			}
		}
	}

	static class VersionThread implements Runnable {
		final MainActivity activity;

		VersionThread(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet(
						MainActivity.GET_SERVER_APK_INFO_URL);
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(request);
				// Non-200 responses and bodies that VersionParser turns into null fall through to
				// LOAD_WEB; serverApkInfo is set before the message is sent, so the handler can
				// read it.
				if (response.getStatusLine().getStatusCode() == 200) {
					String xml = EntityUtils.toString(response.getEntity());
					activity.serverApkInfo = VersionParser.parse(xml);
					if (activity.serverApkInfo != null) {
						activity.handler.sendEmptyMessage(MainActivity.GET_SERVER_APK_INFO);
						return;
					}
				}
				activity.handler.sendEmptyMessage(MainActivity.LOAD_WEB);
			} catch (Exception e) {
				activity.handler.sendEmptyMessage(MainActivity.LOAD_WEB);
			}
		}
	}

}

/*
 * Hosts the web UI: a WebView showing a bundled local page, with a JavaScript bridge that asks for
 * the location or a share, an image chooser that uploads a compressed copy, and a session-cookie
 * watcher that restarts the push service. onCreate must run first, building the BaiduLocation and
 * the PushAppInfo that startService fills, while init, called later by a subclass, builds the
 * WebView and makes it the content view. Calls from page script are posted to mHandler, and
 * location polling follows onPause and onResume.
 */
package com.minelor.tech;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.minelor.push.EdzService;
import com.minelor.push.PushAppInfo;
import com.minelor.share.ShareHelper;
import com.minelor.util.DeviceInfo;
import com.minelor.util.ImageUtil;
import com.minelor.util.PreferenceUtil;

import java.io.File;

public class BaseActivity extends Activity {
	static final String TAG = BaseActivity.class.getSimpleName();

	private Activity mActivity;
	Context mContext;
	/**
	 * Pending upload callback from the page; while non-null it blocks further choosers until
	 * onActivityResult delivers a result and clears it.
	 */
	ValueCallback mUploadMessage;
	WebView mWebView = null;
	String Cookie_PHP = null;
	BaiduLocation mBaiduLocation;
	private PushAppInfo mPushAppInfo;

	private final static String COOKIE_PHP = "Cookie_PHP";

	public final static int JS_GET_LOCATION = 1;// 获取定位信息
	private final static int JS_ONE_KEY_SHARE = 2;// 一键分享
	private final static String ONE_KEY_SHARE = "one_key_share";
	private final static int REQ_CHOOSE = 12;

	@SuppressLint("JavascriptInterface")
	private void initWebView() {

		mWebView = new WebView(mContext);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);

		String dir = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationDatabasePath(dir);

		webSettings.setDefaultTextEncodingName("GBK");
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				/* 判断PHPSESSION */
				CookieManager cookieManager = CookieManager.getInstance();
				String cookies = cookieManager.getCookie(url);

				Log.e(TAG, "url=" + url);
				Log.e(TAG, "cookies=" + (cookies != null ? "[hidden]" : null));

				String cookie = "";

				// Extracts the PHPSESSID value. With several cookies, e.g. "a=1; PHPSESSID=abc",
				// the string is split on ';' and the ten characters of "PHPSESSID=" are skipped,
				// giving "abc"; a string with no ';' is taken to be that single cookie, so its
				// first ten characters are dropped.
				if (cookies != null && !cookies.equals("")
						&& cookies.contains("PHPSESSID=")) {
					if (cookies.contains(";")) {
						String[] strArray = cookies.split(";");
						for (String string : strArray) {
							if (string.contains("PHPSESSID=")) {
								String value = string.substring(string
										.indexOf("PHPSESSID=") + 10);
								cookie = value.trim();
							}
						}
					} else {
						String value = cookies.substring(10);
						cookie = value;
					}

					// Only a changed session is persisted and sent to the service, so reloading a
					// page under the same session does not restart it.
					if (!cookie.equals(Cookie_PHP)) {
						PreferenceUtil.putString(COOKIE_PHP, cookie, mContext);

						Cookie_PHP = cookie;
						startService();
					}
				}
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			// Grants every origin location access without remembering the choice, so this prompt
			// runs again on the next request.
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				/* 定位 */
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					android.webkit.JsResult result) {

				return super.onJsAlert(view, url, message, result);
			}

			// These overloads are not overrides; each funnels into the two-argument form, which
			// ignores the accept type and always asks for images.
			public void openFileChooser(ValueCallback uploadMsg,
					String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}

			public void openFileChooser(ValueCallback callback) {
				openFileChooser(callback, "");
			}

			public void openFileChooser(ValueCallback uploadMsg,
					String acceptType) {
				// A request arriving while one is pending is dropped, leaving the first callback
				// as the one that receives the result.
				if (mUploadMessage != null)
					return;
				mUploadMessage = uploadMsg;

				compressPath = Environment.getExternalStorageDirectory()
						.getPath() + "/fuiou_wmp/temp";
				File compressFileDir = new File(compressPath);
				compressFileDir.mkdirs();

				compressPath = compressPath + File.separator + "compress.jpg";

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				Intent chooser = Intent.createChooser(intent, null);
				startActivityForResult(chooser, REQ_CHOOSE);
			}
		});

		// The page reaches the nested WebAppInterface under this name; its methods run off the
		// main thread, hence the hop through mHandler.
		mWebView.addJavascriptInterface(
				new WebAppInterface(this, this),
				"myInterfaceName");

		mWebView.loadUrl("file:///android_asset/www/Index.html");
	}

	/**
	 * Called by a subclass when it is ready to show the web UI; it re-applies the location options
	 * and replaces the content view.
	 */
	protected void init() {
		initWebView();
		mBaiduLocation.initLocationClient();
		setContentView(mWebView);
	}

	String compressPath = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// The pending callback always receives a value, null if the request code differs or the
		// image was rejected, and is then cleared so the chooser can open again.
		if (mUploadMessage != null) {
			Uri uri = null;
			switch (requestCode) {
			case REQ_CHOOSE:
				uri = afterChosePic(intent);
				break;
			}

			mUploadMessage.onReceiveValue(uri);
			mUploadMessage = null;
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = BaseActivity.this;
		mActivity = BaseActivity.this;

		mBaiduLocation = new BaiduLocation(BaseActivity.this);
		mBaiduLocation.initLocationClient();

		// The saved cookie must be loaded and mPushAppInfo built before startService, which writes
		// the cookie into that object.
		Cookie_PHP = PreferenceUtil.getString(COOKIE_PHP, mContext);

		mPushAppInfo = DeviceInfo.buildAppInfo(mActivity);
		startService();
	}

	/**
	 * Resolves the picked URI to a file path through MediaStore, accepts only names ending in
	 * .png, .PNG, .jpg or .JPG (so .jpeg or .Jpg are refused) and returns a URI for the compressed
	 * copy, or null after a toast.
	 */
	private Uri afterChosePic(Intent data) {
		Uri mOutPutFileUri = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		if (data != null) {
			Uri originalUri = data.getData();

			@SuppressWarnings("deprecation")
			Cursor actualimagecursor = managedQuery(originalUri, proj, null,
					null, null);

			if (actualimagecursor == null) {

				Toast.makeText(BaseActivity.this, "上传的图片仅支持png或jpg格式",
						Toast.LENGTH_SHORT).show();

			} else {
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor
						.getString(actual_image_column_index);

				if (img_path != null
						&& (img_path.endsWith(".png")
								|| img_path.endsWith(".PNG")
								|| img_path.endsWith(".jpg") || img_path
									.endsWith(".JPG"))) {

					File file = ImageUtil.saveCompressedPng(img_path,
							compressPath);

					if (file != null) {
						mOutPutFileUri = Uri.fromFile(file);
					}

				} else {
					Toast.makeText(BaseActivity.this, "上传的图片仅支持png或jpg格式",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		return mOutPutFileUri;
	}

	private long mExitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.d(TAG, "url:" + (mWebView == null ? null : mWebView.getUrl()));

		// Back walks the web history first; with none left, two presses within 2000 ms exit, e.g.
		// presses at 0 and 1500 ms finish the activity, while presses at 0 and 2500 ms show the
		// hint twice.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else if ((System.currentTimeMillis() - mExitTime) < 2000) {
				finish();
			} else {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mBaiduLocation.mLocClient.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mBaiduLocation.start();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String jsonStr;

			switch (msg.what) {
			case JS_GET_LOCATION:
				jsonStr = mBaiduLocation.getLocationInfo();
				// Calls the page's onReceiveLocation with the JSON in single quotes; the JSON uses
				// only double quotes, so the literal stays intact.
				mWebView.loadUrl("javascript:onReceiveLocation('" + jsonStr
						+ "')");
				break;
			case JS_ONE_KEY_SHARE:
				Log.d(TAG, "一键分享");
				Bundle data = msg.getData();
				String shareInfo = data.getString(ONE_KEY_SHARE);
				ShareHelper.share(mContext, shareInfo);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Copies the current cookie into the shared PushAppInfo before each start, so the service
	 * always receives the latest session.
	 */
	public void startService() {

		Intent svr = new Intent(mContext, EdzService.class);
		mPushAppInfo.phpCookie = Cookie_PHP;
		svr.putExtra("PushAppInfo", mPushAppInfo);
		startService(svr);
	}

	public static class WebAppInterface {
		BaseActivity activity;
		Context mContext;

		WebAppInterface(BaseActivity activity, Context c) {
			this.activity = activity;
			mContext = c;
		}

		@JavascriptInterface
		public void getLocationFromNativeForAndroid() {
			Log.d(BaseActivity.TAG, "获取地理坐标");
			activity.mHandler.sendEmptyMessage(JS_GET_LOCATION);
		}

		@JavascriptInterface
		public void oneKeyShare(String shareInfo) {
			Message msg = activity.mHandler.obtainMessage();
			// The share text travels in the message's data bundle under ONE_KEY_SHARE, where the
			// handler reads it back with getString.
			msg.getData().putSerializable(ONE_KEY_SHARE, shareInfo);
			msg.what = JS_ONE_KEY_SHARE;
			activity.mHandler.sendMessage(msg);
		}

	}
}

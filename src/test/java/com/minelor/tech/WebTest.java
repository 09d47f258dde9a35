/*
 * Tests MainActivity's page shell with no network, so the web view opens at once. It covers the
 * bundled index page and back-key handling, the session cookie saved and passed to the push
 * service, the location handed to the page and kept for a later activity, sharing through the
 * page's JavaScript interface, and an image picked for upload being halved, rotated and saved as
 * PNG.
 */
package com.minelor.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.minelor.push.PushAppInfo;
import com.minelor.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Collections;

/**
 * Native graphics mode makes bitmap encoding and decoding real, which the upload test measures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	MainActivity activity;
	ShadowWebView web;
	BaseActivity.WebAppInterface page;

	/** Offline, the app opens its web page as it starts. */
	@Before
	public void startOffline() {
		// Without an active network the startup opens the page during setup instead of waiting on
		// the version check.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = shadowOf(activity.mWebView);
		page = (BaseActivity.WebAppInterface) web.getJavascriptInterface("myInterfaceName");
	}

	@Test
	public void loadWebShowsIndexAndBackKeys() throws Exception {
		assertEquals("file:///android_asset/www/Index.html", web.getLastLoadedUrl());
		// open throws when the asset is missing, so this checks that the loaded page ships with
		// the app.
		activity.getAssets().open("www/Index.html").close();
		assertEquals(activity.mWebView, shadowOf(activity).getContentView());
		// This event's repeat count is 0: back moves the task behind others and does not finish
		// the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(activity).isTaskMovedToBack());

		// Repeat count 1: with history the page goes back; without it the first such press leaves
		// the activity open and the second finishes it.
		KeyEvent repeat = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1);
		web.setCanGoBack(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, repeat);
		assertEquals(1, web.getGoBackInvocations());
		web.setCanGoBack(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, repeat);
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, repeat);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sessionCookieIsSavedAndSentToPush() {
		String url = "http://wap.sample.example/index.php";
		CookieManager.getInstance().setCookie(url, "a=1");
		// Of the two cookies only the PHPSESSID value is taken.
		CookieManager.getInstance().setCookie(url, "PHPSESSID=s3ss10n");
		// Cleared so that the next started service is the one sent when the page finishes.
		shadowOf(activity.getApplication()).clearStartedServices();
		web.getWebViewClient().onPageFinished(activity.mWebView, url);
		assertEquals("s3ss10n", PreferenceUtil.getString("Cookie_PHP", activity));
		Intent push = shadowOf(activity.getApplication()).getNextStartedService();
		// PushAppInfo travels as a Serializable extra, with the cookie in phpCookie.
		assertEquals("s3ss10n", ((PushAppInfo) push.getSerializableExtra("PushAppInfo")).phpCookie);
	}

	static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	@Test
	public void locationReachesPageAndIsRestored() throws Exception {
		ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		locations.simulateLocation(fix(31.25, 121.5));
		locations.simulateLocation(fix(0, 0));
		// Only the first fix reaches the page: (0, 0) and (40, 116), which come later, do not
		// replace it.
		locations.simulateLocation(fix(40, 116));
		shadowOf(Looper.getMainLooper()).idle();
		// Both values arrive as JSON strings inside a single-quoted argument to the page's
		// onReceiveLocation.
		String expected = "javascript:onReceiveLocation('{\"latitude\":\"31.25\",\"longitude\":\"121.5\"}')";
		page.getLocationFromNativeForAndroid();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(expected, web.getLastLoadedUrl());

		// A new activity gets no fix, yet hands the page the same location.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		((BaseActivity.WebAppInterface) shadowOf(next.mWebView).getJavascriptInterface("myInterfaceName"))
				.getLocationFromNativeForAndroid();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(expected, shadowOf(next.mWebView).getLastLoadedUrl());
	}

	@Test
	public void shareOpensChooserByMediaTypeAndNothingForBadJson() {
		// With mediaType 2 the shared text holds titleUrl, content, imageUrl and url, one per
		// line, in that order.
		page.oneKeyShare("{\"title\":\"T\",\"titleUrl\":\"http://t/\",\"content\":\"C\",\"imageUrl\":\"http://i.png\","
				+ "\"url\":\"http://u/\",\"mediaType\":2}");
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://t/\nC\nhttp://i.png\nhttp://u/", send.getStringExtra(Intent.EXTRA_TEXT));

		// With mediaType 0 only content is shared, though imageUrl is given.
		page.oneKeyShare("{\"title\":\"T\",\"content\":\"C\",\"imageUrl\":\"http://i.png\",\"mediaType\":0}");
		shadowOf(Looper.getMainLooper()).idle();
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("C", send.getStringExtra(Intent.EXTRA_TEXT));

		// Text that is not JSON starts no activity.
		page.oneKeyShare("not json");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Plays the page's file input: the chooser, then the picked file's path from a gallery. */
	Uri upload(String path) throws Exception {
		Uri[] given = new Uri[1];
		ValueCallback<Uri> callback = uri -> given[0] = uri;
		WebChromeClient chrome = web.getWebChromeClient();
		// openFileChooser(ValueCallback, String) is not part of WebChromeClient's public API, so
		// it is found on the app's client class by reflection.
		Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
		open.setAccessible(true);
		open.invoke(chrome, callback, "image/*");
		IntentForResult chosen = shadowOf(activity).getNextStartedActivityForResult();
		// The started activity is a chooser wrapping the image pick intent.
		Intent pick = chosen.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", pick.getType());
		Uri picked = Uri.parse("content://gallery/images/1");
		// The app turns the picked content URI into a path by reading the _data column, which this
		// cursor answers with the given path.
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Collections.singletonList("_data"));
		cursor.setResults(new Object[][] { { path } });
		shadowOf(activity.getContentResolver()).setCursor(picked, cursor);
		shadowOf(activity).receiveResult(chosen.intent, Activity.RESULT_OK, new Intent().setData(picked));
		return given[0];
	}

	@Test
	public void pickedJpgIsSampledRotatedPngAndOtherTypesRefused() throws Exception {
		File jpg = folder.newFile("photo.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			// An 800 by 400 JPEG whose EXIF tag asks for a 90-degree turn.
			Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(jpg.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();

		Uri uri = upload(jpg.getPath());
		assertEquals(Uri.fromFile(new File(activity.compressPath)), uri);
		BitmapFactory.Options png = new BitmapFactory.Options();
		png.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(uri.getPath(), png);
		assertEquals("image/png", png.outMimeType);
		assertEquals(200, png.outWidth);
		// 800 by 400 halved gives 400 by 200, and the turn gives 200 by 400, written to
		// compressPath as PNG.
		assertEquals(400, png.outHeight);

		// An empty file, even under a png name, gives the page null.
		assertNull(upload(folder.newFile("empty.png").getPath()));
		// A gif is refused with the toast that allows only png or jpg.
		assertNull(upload(folder.newFile("anim.gif").getPath()));
		assertEquals("上传的图片仅支持png或jpg格式", ShadowToast.getTextOfLatestToast());
	}
}

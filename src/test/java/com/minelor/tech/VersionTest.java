/*
 * Tests the version check MainActivity makes at startup against a SiteServer serving a temporary
 * folder. The code index.php returns decides between the upgrade dialog and the web page: the
 * tests treat 1 as the installed code, since 1 opens the page and 2 shows the dialog unless 2 was
 * ignored. Confirming downloads the APK and starts the installer; ignoring, a failed download, no
 * network or a stopped site all end in the web page.
 */
package com.minelor.tech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.minelor.util.PreferenceUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.nio.file.Files;

import stub.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	HttpServer site;
	String base;

	@Before
	public void startSite() throws Exception {
		site = SiteServer.start(0, folder.getRoot());
		base = "http://127.0.0.1:" + site.getAddress().getPort();
		// SiteServer ignores the query, so this URL is answered with the index.php file that serve
		// writes.
		MainActivity.GET_SERVER_APK_INFO_URL = base + "/index.php?m=guest&c=soft&a=update&softname=MineLorTech";
	}

	@After
	public void stopSite() {
		site.stop(0);
	}

	/**
	 * Writes the reply as update XML: the given code, name 2.0, the APK URL and softname new.apk.
	 */
	void serve(int code, String apkUrl) throws Exception {
		Files.write(new File(folder.getRoot(), "index.php").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><update><code>"
				+ code + "</code><name>2.0</name><url>" + apkUrl + "</url><softname>new.apk</softname></update>").getBytes());
	}

	/** Starts the app and waits for its web page or its upgrade dialog. */
	static MainActivity start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Either outcome ends the wait; the callers then check which one happened.
		Fixture.idleUntil(() -> activity.mWebView != null || ShadowAlertDialog.getLatestAlertDialog() != null);
		return activity;
	}

	@Test
	public void newerCodeShowsUpgradeDialog() throws Exception {
		serve(2, base + "/new.apk");
		assertNull(start().mWebView);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sameOrIgnoredCodeOpensWeb() throws Exception {
		serve(1, base + "/new.apk");
		assertNotNull(start().mWebView);
		serve(2, base + "/new.apk");
		// An ignored version equal to the served code skips the dialog.
		PreferenceUtil.putInt(MainActivity.IGNORE_VERSION, 2, RuntimeEnvironment.getApplication());
		assertNotNull(start().mWebView);
		// Neither start showed a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void offlineOrSiteDownOpensWeb() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// With no network, create() already yields the web view without waiting on the site.
		assertNotNull(Robolectric.buildActivity(MainActivity.class).create().get().mWebView);
		shadowOf(connectivity).setActiveNetworkInfo(online);
		assertNotNull(start().mWebView);
		// With the site stopped the request fails and the page still opens.
		site.stop(0);
		assertNotNull(start().mWebView);
	}

	@Test
	public void confirmDownloadsApkAndStartsInstaller() throws Exception {
		byte[] apk = new byte[5000];
		// 5000 zero bytes ending in 7, so a download cut short or padded fails the byte
		// comparison.
		apk[4999] = 7;
		Files.write(new File(folder.getRoot(), "new.apk").toPath(), apk);
		site.createContext("/unsized.apk", exchange -> {
			// Length 0 makes HttpServer send the body chunked, with no Content-Length, so the app
			// must read to the end of the stream.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		for (String path : new String[] { "/new.apk", "/unsized.apk" }) {
			// The latest dialog would persist from the previous round, so it is cleared before
			// each start.
			ShadowAlertDialog.reset();
			serve(2, base + path);
			MainActivity activity = start();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Fixture.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
			Intent install = shadowOf(activity).getNextStartedActivity();
			// Both paths are saved as new.apk, so the file name follows softname, not the URL's
			// path.
			File saved = new File(Environment.getExternalStorageDirectory(), "new.apk");
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(Uri.fromFile(saved), install.getData());
			assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
			// Removed so the second round must write the file anew.
			saved.delete();
		}
	}

	@Test
	public void ignoreSavesVersionAndOpensWeb() throws Exception {
		serve(2, base + "/new.apk");
		MainActivity activity = start();
		// The negative button is the ignore choice.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, PreferenceUtil.getInt(MainActivity.IGNORE_VERSION, activity));
		assertNotNull(activity.mWebView);
		// After the ignore path, pausing must leave no location listener registered.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		assertTrue(shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void failedDownloadOpensWeb() throws Exception {
		// Port 1 on loopback has no server, so the download fails and the page must open instead.
		serve(2, "http://127.0.0.1:1/new.apk");
		MainActivity activity = start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Fixture.idleUntil(() -> activity.mWebView != null);
	}
}

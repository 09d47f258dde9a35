/*
 * Runs EdzService against a PushServer on a free loopback port. The app must register over the
 * socket, register again after its connection drops, connect once the network returns, turn a
 * pushed message into a notification, and fetch a newer splash for the next start. Each test
 * builds MainActivity, whose startup asks for the service; startService builds that service by
 * hand and waits for its first frame, the registration.
 */
package com.minelor.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import com.minelor.image.Md5Util;
import com.minelor.push.EdzService;
import com.minelor.util.PreferenceUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import stub.PushServer;
import stub.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	PushServer push;
	MainActivity activity;

	@Before
	public void startPushServerAndApp() throws Exception {
		// Port 0 lets the system pick a free port, read back through port() for the app's config.
		push = new PushServer(0);
		push.start();
		EdzConfig.SERVER_IP = "127.0.0.1";
		EdzConfig.SERVER_PORT = push.port();
		// The version check goes to port 1 on loopback, where the test runs no server, so no site
		// is needed.
		MainActivity.GET_SERVER_APK_INFO_URL = "http://127.0.0.1:1/";
		// Saved before the activity exists so that the registration carries it as Cookie_PHP.
		PreferenceUtil.putString("Cookie_PHP", "s3ss10n", RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stopPushServer() throws Exception {
		// Closing the listening socket ends PushServer's accept loop; closeApps then drops the
		// app's open connections.
		push.server.close();
		push.closeApps();
	}

	/** Starts EdzService as BaseActivity does, and returns the app's registration, if it comes within the seconds. */
	JSONObject startService(int seconds) throws Exception {
		// Robolectric records a started service instead of running it, so the intent the activity
		// sent is replayed by hand.
		Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
		Robolectric.buildService(EdzService.class, intent).create().startCommand(0, 1);
		String registration = push.received.poll(seconds, TimeUnit.SECONDS);
		return registration == null ? null : new JSONObject(registration);
	}

	@Test
	public void registersAndReconnectsWhenClosed() throws Exception {
		JSONObject registration = startService(10);
		assertEquals(2, registration.getInt("op"));
		JSONObject val = registration.getJSONObject("val");
		assertEquals(Build.VERSION.RELEASE, val.getString("App_M_Ver"));
		assertTrue(val.getInt("X_points") > 0 && val.getInt("Y_points") > 0);
		assertEquals("s3ss10n", val.getString("Cookie_PHP"));
		// With its connection gone the service must connect and register again; the new frame
		// proves it.
		push.closeApps();
		assertNotNull(push.received.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void connectsWhenNetworkReturns() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network the service must send nothing within a second.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertNull(startService(1));
		shadowOf(connectivity).setActiveNetworkInfo(online);
		EdzConfig.SERVER_PORT = 1; // the push server is down at first
		// This broadcast's connection attempt goes to port 1 and fails; later broadcasts must
		// still lead to new attempts.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		EdzConfig.SERVER_PORT = push.port();
		// A broadcast goes out each round until a frame arrives, so the test does not depend on
		// when the failed attempt ends.
		Fixture.idleUntil(() -> {
			activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			return !push.received.isEmpty();
		});
	}

	@Test
	public void pushedMessageIsNotified() throws Exception {
		startService(10);
		// The UTF-8 body is 38 bytes: the message's three characters take nine, and the header
		// counts bytes, not characters.
		byte[] body = "{\"op\":4,\"val\":{\"message\":\"新消息\"}}".getBytes(StandardCharsets.UTF_8);
		// "%8d" right-aligns the length in eight characters: six spaces, then 38.
		String head = String.format("%8d", body.length);
		OutputStream app = push.apps.get(0).getOutputStream();
		// The first five characters are spaces only and the second write carries " 38", so the app
		// must keep reading until all eight header bytes are in.
		app.write(head.substring(0, 5).getBytes()); // the header arrives in two reads
		Thread.sleep(200);
		app.write(head.substring(5).getBytes());
		app.write(body);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Fixture.idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("新消息", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(activity.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void newerSplashIsFetchedAndShownNextStart() throws Exception {
		// SiteServer ignores the query, so every variant of the URL gets the same splash.png, 60
		// pixels wide.
		HttpServer site = SiteServer.start(0, new File("stubs/site"));
		String img = "http://127.0.0.1:" + site.getAddress().getPort() + "/splash.png";
		// Equal to the first op 7 message below, which must therefore be skipped: only a larger
		// lastUpdate leads to a fetch.
		PreferenceUtil.putInt("lastUpdate", 3, activity);
		startService(10);
		push.send("{\"op\":7,\"val\":{\"lastUpdate\":3,\"img\":\"" + img + "?old\"}}");
		push.send("{\"op\":7,\"val\":{\"lastUpdate\":5,\"img\":\"" + img + "\"}}");
		Fixture.idleUntil(() -> PreferenceUtil.getInt("lastUpdate", activity) == 5);
		// With the site stopped, the lastUpdate 6 message leads to a fetch that fails.
		site.stop(0);
		push.send("{\"op\":7,\"val\":{\"lastUpdate\":6,\"img\":\"" + img + "?gone\"}}");
		long end = System.currentTimeMillis() + 1000;
		// Turns true only after a full second, during which the main looper keeps running.
		Fixture.idleUntil(() -> System.currentTimeMillis() > end); // the failed fetch saves nothing
		// screen_file_name still holds the name Md5Util.md5Text makes from the lastUpdate 5 URL,
		// and no file exists under the name for the skipped one.
		assertEquals(Md5Util.md5Text(img), PreferenceUtil.getString("screen_file_name", activity));
		assertFalse(new File(activity.getFilesDir(), Md5Util.md5Text(img + "?old")).exists());
		assertEquals(60, ((BitmapDrawable) StartTest.splash().getBackground()).getBitmap().getWidth());
	}
}

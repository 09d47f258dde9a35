/*
 * Runs the app under Robolectric for a fixed time, idling the main looper by hand every 100 ms so
 * that work posted from the app's threads still runs.
 */
package com.minelor.tech;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minelor.push.EdzService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import stub.SiteServer;

/**
 * Not a test: the README's start command. Launches MainActivity in Robolectric against the site
 * stand-in (port 8080, stubs/site) and the push server at 127.0.0.1:12322, and prints its log.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		// Sends android.util.Log output to standard output.
		ShadowLog.stream = System.out;
		HttpServer site = SiteServer.start(8080, new File("stubs/site"));
		MainActivity.GET_SERVER_APK_INFO_URL = "http://127.0.0.1:8080/index.php?m=guest&c=soft&a=update&softname=MineLorTech";
		// Only the push server's IP is set; the port is whatever EdzConfig.SERVER_PORT already
		// holds.
		EdzConfig.SERVER_IP = "127.0.0.1";
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric only records the service the activity starts, so it is built and started
		// here from that intent.
		Robolectric.buildService(EdzService.class, shadowOf(activity.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		// The run lasts the number of seconds in the system property seconds, 60 when it is unset.
		for (long end = System.currentTimeMillis() + Long.getLong("seconds", 60) * 1000; System.currentTimeMillis() < end;) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		site.stop(0);
	}
}

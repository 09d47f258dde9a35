/*
 * Checks the splash MainActivity sets at creation: the bundled default_loading drawable while
 * nothing is saved, and the saved file once the screen_file_name preference names one in the app's
 * files folder.
 */
package com.minelor.tech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.minelor.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts the app and returns its splash, before the main looper gets the version check's answer. */
	static ImageView splash() {
		MainActivity.GET_SERVER_APK_INFO_URL = "http://127.0.0.1:1/";
		// create() alone: the activity is never started or resumed.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		return activity.findViewById(R.id.loading_image);
	}

	@Test
	public void showsDefaultThenSavedSplash() throws Exception {
		assertEquals(R.drawable.default_loading, shadowOf(splash().getBackground()).getCreatedFromResId());
		Context app = RuntimeEnvironment.getApplication();
		// Mode 0 is MODE_PRIVATE; the copied splash.png is the 60-pixel-wide image asserted below.
		try (FileOutputStream out = app.openFileOutput("saved", 0)) {
			out.write(Files.readAllBytes(Paths.get("stubs/site/splash.png")));
		}
		// The preference holds the bare name, looked up in the folder openFileOutput wrote to.
		PreferenceUtil.putString("screen_file_name", "saved", app);
		assertEquals(60, ((BitmapDrawable) splash().getBackground()).getBitmap().getWidth());
	}
}

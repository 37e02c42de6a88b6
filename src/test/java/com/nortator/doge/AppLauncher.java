/*
 * Launches the app the way the Android launcher would, then follows the chain of screens until one
 * of them starts no other activity. If an OBB file is passed with -Dobb, it is first copied into
 * the app's OBB directory under the name the app expects. Each screen is built with Robolectric
 * and given up to five seconds to finish on its own before the next started intent is taken.
 */
package com.nortator.doge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would (mvn -B test -Dtest=AppLauncher [-Dobb=FILE]): the host's part
 * only. Not a test; the plain test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		// Sends Robolectric's Log output, including the Lua bridge lines, to the console.
		ShadowLog.stream = System.out;
		ShadowEnvironment.addExternalDir("sdcard");
		Application app = RuntimeEnvironment.getApplication();
		String obb = System.getProperty("obb");
		if (obb != null && !obb.isEmpty()) {
			File dir = app.getObbDir();
			dir.mkdirs();
			// The name has the form main.<versionCode>.<package>.obb; with versionCode 1 it
			// matches the OBB constant in LaunchActivityTest.
			String name = "main." + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode
					+ "." + app.getPackageName() + ".obb";
			Files.copy(new File(obb).toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Ends when a screen has started nothing, because getNextStartedActivity then returns
		// null.
		while (intent != null) {
			// asSubclass throws if the launch component is not an Activity.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("showing: " + cls.getName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			// Runs 100 rounds of 50 ms at most, so about 5 s per screen, and stops early once the
			// activity is finishing. idle() runs the tasks posted to the main looper.
			for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}
}

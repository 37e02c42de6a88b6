/*
 * Builds an OBB zip from name/content pairs in the app's OBB directory and runs the splash screen.
 * Each test waits until the splash has started the agreement screen and finished itself. It then
 * checks the files extracted under filesDir/CTdownloaded, the marker file written after a full
 * unzip, and the status text. A zip entry that points outside the target folder must be neither
 * written nor marked as unzipped.
 */
package com.nortator.doge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalin.cocores.googleplay.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
	/**
	 * Uses the form main.<versionCode>.<package>.obb, for versionCode 1.
	 */
	private static final String OBB = "main.1.com.altalin.cocores.googleplay.obb";

	/** Writes the OBB with the given name/content pairs, runs the splash and returns it once SDKDoge is started. */
	private LaunchActivity launch(String... entries) throws Exception {
		// Provides external storage so that getObbDir returns a directory.
		ShadowEnvironment.addExternalDir("sdcard");
		File obbDir = RuntimeEnvironment.getApplication().getObbDir();
		obbDir.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(obbDir, OBB)))) {
			// Entries are read in name/content pairs, so an odd count throws at entries[i + 1].
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes("UTF-8"));
			}
		}
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// Waits 200 × 25 ms at most. peek does not consume the intent, so getNextStartedActivity
		// below still returns it.
		for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SDKDoge.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void unzipsTheObbThenOpensTheAgreementScreen() throws Exception {
		LaunchActivity activity = launch("data/a.txt", "alpha", "data/b.txt", "beta");
		assertNotNull(((ImageView) activity.findViewById(R.id.imageView_bg)).getDrawable());
		File out = new File(activity.getFilesDir(), "CTdownloaded");
		assertArrayEquals("alpha".getBytes("UTF-8"), Files.readAllBytes(new File(out, "data/a.txt").toPath()));
		assertArrayEquals("beta".getBytes("UTF-8"), Files.readAllBytes(new File(out, "data/b.txt").toPath()));
		// The marker is named after the OBB with ".unziped" appended.
		assertTrue(new File(out, OBB + ".unziped").isFile());
		// The status text is the unzipping string followed by the entry count, here "(2)".
		assertEquals(activity.getString(R.string.unzipping) + "(2)",
				((TextView) activity.findViewById(R.id.textView_str)).getText().toString());
	}

	@Test
	public void rejectsAnEntryThatLeavesTheFolder() throws Exception {
		// "../x" would resolve to filesDir/x. Since launch still asserts that SDKDoge starts, the
		// rejected entry does not stop the splash from moving on.
		LaunchActivity activity = launch("../x", "escaped");
		assertFalse(new File(activity.getFilesDir(), "x").exists());
		// No marker is written, so the OBB does not count as unzipped.
		assertFalse(new File(activity.getFilesDir(), "CTdownloaded/" + OBB + ".unziped").exists());
	}
}

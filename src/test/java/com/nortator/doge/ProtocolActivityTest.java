/*
 * Tests the agreement screen through SDKDoge. Each checkbox stores its own flag in the
 * "checkBox_isChecked" preferences and shows a dated toast. The close button opens
 * LoginTypeActivity only when both flags are set. The first back press shows a tip; the second
 * clears both flags, finishes and calls System.exit, which the test turns into a SecurityException
 * so the JVM keeps running.
 */
package com.nortator.doge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;

import com.altalin.cocores.googleplay.R;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {

	@Test
	public void bothAgreementsOpenTheGame() {
		SDKDoge activity = Robolectric.buildActivity(SDKDoge.class).setup().get();
		SharedPreferences sp = activity.getSharedPreferences("checkBox_isChecked", 0);
		Button close = (Button) activity.findViewById(R.id.close_btn);

		((CheckBox) activity.findViewById(R.id.person_xieyi_btn)).performClick();
		assertTrue(sp.getBoolean("person_isChecked", false));
		// The toast is the app name in brackets, today's date in this pattern with a trailing
		// space, and then the agree text.
		assertEquals("[" + activity.getString(R.string.app_name) + "]"
				+ new SimpleDateFormat("yyyy년MM월dd일 ").format(new Date())
				+ activity.getString(R.string.person_toast_agree), ShadowToast.getTextOfLatestToast());
		// With one agreement only, close is not clickable, and clicking it starts nothing.
		assertFalse(close.isClickable());
		close.performClick();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		((CheckBox) activity.findViewById(R.id.service_xieyi_btn)).performClick();
		assertTrue(sp.getBoolean("service_isChecked", false));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(activity.getString(R.string.service_toast_agree)));
		// Once both are checked, close opens LoginTypeActivity and finishes the screen.
		assertTrue(close.isClickable());
		close.performClick();
		assertEquals(LoginTypeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backTwiceClearsBothAgreementsAndExits() {
		SDKDoge activity = Robolectric.buildActivity(SDKDoge.class).setup().get();
		SharedPreferences sp = activity.getSharedPreferences("checkBox_isChecked", 0);
		// Both flags are preset so the test can show that the second back press clears them.
		sp.edit().putBoolean("person_isChecked", true).putBoolean("service_isChecked", true).commit();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(activity.getString(R.string.close_tip), ShadowToast.getTextOfLatestToast());
		// The first press only shows the tip and keeps the agreements.
		assertTrue(sp.getBoolean("person_isChecked", false));

		// checkPermission does nothing, so other checks, including the one for removing this
		// manager, pass; only exit is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("System.exit was not called");
		} catch (SecurityException expected) {
		} finally {
			// Removed in finally so that later tests run without this manager.
			System.setSecurityManager(null);
		}
		// Both flags are cleared, and the activity is finishing, before exit is reached.
		assertFalse(sp.getBoolean("person_isChecked", true));
		assertFalse(sp.getBoolean("service_isChecked", true));
		assertTrue(activity.isFinishing());
	}
}

/*
 * Drives the reminder receiver by setting the system clock and calling onReceive directly, then
 * reads the posted notifications through the shadow notification manager. The receiver's settings
 * are read and preset in the SharedPreferences file named by DogeReceiver.key_setting. The tests
 * cover the fixed slots, a one-off sale time that is reset after it fires, push switches that are
 * set from JSON, and replacing and cancelling notifications by id.
 */
package com.nortator.doge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.altalin.cocores.googleplay.R;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.nortator.doge")
public class DogeReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager notes = shadowOf(manager);
	private final SharedPreferences setting = app.getSharedPreferences(DogeReceiver.key_setting, 0);

	/** Clears the shade, moves the clock to the given UTC time and lets the alarm tick. */
	private void tickAt(String utc) {
		// Clearing first means notes.size() and the lookups count only what this tick posted.
		manager.cancelAll();
		SystemClock.setCurrentTimeMillis(Instant.parse(utc).toEpochMilli());
		// A blank Intent is enough, because only the clock differs between ticks.
		new DogeReceiver().onReceive(app, new Intent());
	}

	private String text(int id) {
		return notes.getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void slotsPostTheirReminders() {
		tickAt("2030-02-28T12:29:40Z"); // 20:29:40 GMT+8
		// cancelAll in this tick removed anything posted by the first one. The pvp text is
		// therefore posted even though no tick landed in the 20:30 minute itself.
		tickAt("2030-02-28T12:31:10Z"); // a late tick that skips the 20:30 minute
		assertEquals(app.getString(R.string.notification_pvp), text(DogeNotification.Notification_id_pvp));

		tickAt("2030-03-01T05:00:00Z"); // 13:00 GMT+8
		Notification lunch = notes.getNotification(DogeNotification.Notification_id_lunch);
		assertEquals(app.getString(R.string.app_name), lunch.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.notification_lunch), text(DogeNotification.Notification_id_lunch));
		// Tapping the lunch reminder opens Doge.
		assertEquals(Doge.class.getName(), shadowOf(lunch.contentIntent).getSavedIntent().getComponent().getClassName());

		tickAt("2030-03-01T05:01:00Z");
		// One minute after the slot nothing is posted, so a slot fires in one minute only.
		assertEquals(0, notes.size());

		// Sets a sale time of 7:15; the tick below falls exactly on it.
		setting.edit().putInt(DogeReceiver.key_sale_time_h, 7).putInt(DogeReceiver.key_sale_time_m, 15).commit();
		tickAt("2030-03-01T23:15:00Z"); // 7:15 GMT+8
		assertEquals(app.getString(R.string.notification_pvp), text(DogeNotification.Notification_id_pvp));
		// Once the sale reminder has fired, both keys are reset to 0.
		assertEquals(0, setting.getInt(DogeReceiver.key_sale_time_h, -1));
		assertEquals(0, setting.getInt(DogeReceiver.key_sale_time_m, -1));

		tickAt("2030-03-02T16:00:00Z"); // 0:00 GMT+8, the stored sale time
		// The reset value of 0:00 does not post anything at midnight.
		assertEquals(0, notes.size());
	}

	@Test
	public void pushStateTurnsOnlyItsSlotOff() {
		// Builds a live Doge so that Doge.staticDoge is set before the static push setters are
		// called.
		Robolectric.buildActivity(Doge.class).setup();
		setting.edit().putBoolean(DogeReceiver.key_pvp, false).putBoolean(DogeReceiver.key_reward, false).commit();
		DogeReceiver.setPushState("{\"type\":\"super\",\"isPush\":false}");
		// Only the super switch changes; pvp and reward keep their preset false, and lunch, read
		// with a false default, is stored as on.
		assertFalse(setting.getBoolean(DogeReceiver.key_super, true));
		assertFalse(setting.getBoolean(DogeReceiver.key_pvp, true));
		assertFalse(setting.getBoolean(DogeReceiver.key_reward, true));
		assertTrue(setting.getBoolean(DogeReceiver.key_lunch, false));

		// The values are copied, so the comparison uses the state from before the malformed call.
		Map<String, ?> before = new HashMap<>(setting.getAll());
		// Truncated JSON must leave every stored value as it was.
		DogeReceiver.setPushState("{\"type\":");
		assertEquals(before, setting.getAll());

		tickAt("2030-03-01T10:00:00Z"); // 18:00 GMT+8
		// With pvp, reward and super off, the 18:00 tick posts nothing, while the 13:00 lunch slot
		// below still posts.
		assertEquals(0, notes.size());
		tickAt("2030-03-02T05:00:00Z"); // 13:00 GMT+8
		assertNotNull(notes.getNotification(DogeNotification.Notification_id_lunch));
	}

	@Test
	public void pushTimeStoresTheSaleTime() {
		Robolectric.buildActivity(Doge.class).setup();
		// For the time keys, isPush carries an int instead of a boolean.
		DogeReceiver.setPushTime("{\"type\":\"sale_time_h\",\"isPush\":7}");
		DogeReceiver.setPushTime("{\"type\":\"sale_time_m\",\"isPush\":15}");
		assertEquals(7, setting.getInt(DogeReceiver.key_sale_time_h, -1));
		assertEquals(15, setting.getInt(DogeReceiver.key_sale_time_m, -1));
	}

	@Test
	public void notificationsAreReplacedAndCancelledById() {
		DogeNotification.showDefaultNotification(app, DogeNotification.Notification_id_lunch);
		DogeNotification.showDefaultNotification(app, DogeNotification.Notification_id_super);
		DogeNotification.showDefaultNotification(app, DogeNotification.Notification_id_super);
		// Posting the super id twice replaces the first notification, so there are two
		// notifications, not three.
		assertEquals(2, notes.size());
		assertEquals(app.getString(R.string.notification_super), text(DogeNotification.Notification_id_super));
		// Cancelling by id leaves the lunch notification in place.
		DogeNotification.removeNotification(app, DogeNotification.Notification_id_super);
		assertEquals(1, notes.size());
		assertNotNull(notes.getNotification(DogeNotification.Notification_id_lunch));
	}
}

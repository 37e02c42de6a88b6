/*
 * Checks Doge's static entry points: the live-instance field and the one-minute alarm set in
 * onCreate, the browser pages for update and report, user info parsing, device ids under
 * permission, and the JSON sent to Lua for login and pay results. What reaches Lua is read back
 * through Lua.calls from the bridge log. The toast helpers in LogUtil are covered as well.
 */
package com.nortator.doge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DogeTest {

	@Test
	public void onCreateSetsTheLiveDogeAndOneMinuteAlarm() {
		Doge first = Robolectric.buildActivity(Doge.class).setup().get();
		LoginTypeActivity game = Robolectric.buildActivity(LoginTypeActivity.class).setup().get();
		// The activity created last becomes Doge.staticDoge.
		assertSame(game, Doge.staticDoge);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) first.getSystemService(Context.ALARM_SERVICE));
		// Two onCreate calls still leave only one scheduled alarm.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm repeats every 60000 ms, that is each minute, and targets DogeReceiver.
		assertEquals(60000, alarm.getIntervalMs());
		assertEquals(DogeReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void updateAndReportPagesOpenInTheBrowser() {
		Doge doge = Robolectric.buildActivity(Doge.class).setup().get();
		Doge.updateClient();
		// updateClient shows a toast that begins with the package name and opens an http page with
		// ACTION_VIEW.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("package name:"));
		Intent update = shadowOf(doge).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertTrue(update.getDataString().startsWith("http://"));

		Doge.onOpenReportUrl("{\"url\":\"http://localhost/report?id=7\"}");
		Intent report = shadowOf(doge).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, report.getAction());
		assertEquals("http://localhost/report?id=7", report.getDataString());
		// Malformed JSON opens nothing, so the next started activity is null.
		Doge.onOpenReportUrl("{\"url\":");
		assertNull(shadowOf(doge).getNextStartedActivity());
	}

	@Test
	public void userInfoIsParsedAndMalformedJsonOnlyLogged() {
		Robolectric.buildActivity(Doge.class).setup();
		// There are no assertions here; the test passes as long as neither call throws.
		Doge.setUserInfo("{\"name\":\"kim\",\"lv\":12}");
		Doge.setUserInfo("{\"name\":");
	}

	@Test
	public void deviceIdsNeedTheirPermission() {
		Doge doge = Robolectric.buildActivity(Doge.class).setup().get();
		Settings.Secure.putString(doge.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		assertEquals("a1b2c3d4e5f60718", Doge.getAndroidId());
		shadowOf((TelephonyManager) doge.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// Without READ_PHONE_STATE the IMEI is an empty string, even though a device id has been
		// set.
		assertEquals("", Doge.getIMEI());
		shadowOf(doge.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals("356938035643809", Doge.getIMEI());
	}

	@Test
	public void loginAndPayResultsReachLua() throws Exception {
		// No activity is built in this test. The arguments are sent as RoleID, NikeName,
		// accessToken, platform and ext1, in that order.
		Doge.callLuaLoginCallback("role7", "kim", "token9", "google", "ext");
		JSONObject login = new JSONObject(Lua.calls("onSDKLoginSuccess").get(0));
		assertEquals("kim", login.getString("NikeName"));
		assertEquals("role7", login.getString("RoleID"));
		assertEquals("token9", login.getString("accessToken"));
		assertEquals("google", login.getString("platform"));
		assertEquals("ext", login.getString("ext1"));
		Doge.callLuaPayResult(1);
		assertEquals(1, new JSONObject(Lua.calls("onSDKPayResult").get(0)).getInt("payResult"));
	}

	@Test
	public void toastsShowTheirText() {
		Doge doge = Robolectric.buildActivity(Doge.class).setup().get();
		// makeToast shows its toast at once, while showToast's toast appears only after the main
		// looper has run.
		LogUtil.makeToast(doge, "saved");
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		LogUtil.showToast("level up");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("level up", ShadowToast.getTextOfLatestToast());
	}
}

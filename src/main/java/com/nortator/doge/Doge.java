/*
 * Game activity that publishes itself in the static field staticDoge during onCreate and schedules
 * the repeating alarm that drives DogeReceiver. Its static methods are entry points that forward
 * into that instance. They open a browser, read device identifiers, parse user info, and send JSON
 * results to global Lua functions through Cocos2dxLuaJavaBridge. Each static entry point
 * dereferences staticDoge, so it can be used only after onCreate has run, and DogeReceiver,
 * DownloadHelper and LogUtil reach the activity through the same field.
 */
package com.nortator.doge;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class Doge extends AppActivity {
	
	/**
	 * Stays null until the first onCreate and is never cleared here; each static helper in this
	 * and the other classes dereferences it.
	 */
	public static Doge staticDoge = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        staticDoge = this;
        pushInit();
        
	}
	
	protected void pushInit() {
		Log.e("pushInit", "123");
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, DogeReceiver.class);
		// Request code 0 and flags 0 give the same PendingIntent on every launch, and setRepeating
		// cancels an alarm already set for a matching intent, so re-creating the activity replaces
		// the alarm rather than adding a second one.
		PendingIntent pi= PendingIntent.getBroadcast(this, 0, intent, 0);
		Calendar c = Calendar.getInstance();
		// The start time is now, so the first broadcast arrives at once and later ones follow at
		// the 60000 ms interval.
		long t = c.getTimeInMillis();
		// fires DogeReceiver once a minute
		am.setRepeating(AlarmManager.RTC_WAKEUP, t, 60000, pi);
	}
	
	/**
	 * Posted to the UI thread because it shows a toast and starts an activity; the view intent
	 * opens a fixed web address in whichever app handles it.
	 */
	private void onUpdateClient() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.makeToast(Doge.this.getApplicationContext(), "package name:" + getPackageName());
				Uri uri = Uri.parse("http://www.baidu.com");  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(it); 
			}
		});
	}
	
	 /**
	  * Reads name and lv from the JSON text; a malformed buffer or a missing key is caught and
	  * only logged.
	  */
	 protected void onSetUserInfo(String buff){
	    try {
			JSONObject obj = new JSONObject(buff);
			String name = obj.getString("name");
			int lv = obj.getInt("lv");
		} catch (JSONException e) {
			e.printStackTrace();
		}	  
	}
	/**
	 * Reads the ANDROID_ID secure setting through the content resolver of the shared activity.
	 */
	public static String getAndroidId(){
		return Settings.Secure.getString(staticDoge.getContentResolver(), 
                Settings.Secure.ANDROID_ID);  
	}
	
	/**
	 * Returns an empty string when READ_PHONE_STATE is not granted or the lookup throws; otherwise
	 * it returns whatever getDeviceId gives.
	 */
	public static String getIMEI(){
		String IMEI = "";
		if(ContextCompat.checkSelfPermission(staticDoge, Manifest.permission.READ_PHONE_STATE)
			== PackageManager.PERMISSION_GRANTED){
			try{
				TelephonyManager tm = (TelephonyManager) staticDoge.getSystemService(Context.TELEPHONY_SERVICE);  
				IMEI = tm.getDeviceId();  
			}catch(Exception e){
				e.printStackTrace();
			}
		}
        Log.e("getIMEI", "IMEI= "+IMEI);
		return IMEI;
	}
  
	public static void updateClient() {
		staticDoge.onUpdateClient();
	}
	
	public static void setUserInfo(String buff) {
		staticDoge.onSetUserInfo(buff);
	}
	
	/**
	 * Expects JSON with a url key; parsing happens on the UI thread, so a bad buffer is only
	 * logged there and nothing opens.
	 */
	public static void onOpenReportUrl(final String buff) {
		Log.e("onOpenReportUrl", "onOpenReportUrl");
		staticDoge.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject obj = new JSONObject(buff);
					Log.e("openReportUrl", buff);
					String _URL = obj.getString("url");
					Uri uri = Uri.parse(_URL);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
					staticDoge.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}	 
			}
		});
	}
	
	/**
	 * Packs the fields under the keys NikeName, RoleID, accessToken, platform and ext1 and passes
	 * the JSON text to the Lua global onSDKLoginSuccess, so the Lua side must read these exact
	 * spellings.
	 */
	protected static void callLuaLoginCallback(String roleId, String nickName, String accessToken, String platform, String ext1) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("NikeName", nickName);
			obj.put("RoleID", roleId);
			obj.put("accessToken", accessToken);
			obj.put("platform", platform);
			obj.put("ext1", ext1);
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSDKLoginSuccess", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a JSON object of the form {"payResult": ret} to the Lua global onSDKPayResult.
	 */
	protected static void callLuaPayResult(int ret) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("payResult", ret);
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSDKPayResult", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
}

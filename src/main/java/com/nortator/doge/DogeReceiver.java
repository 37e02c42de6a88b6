/*
 * Runs on each alarm broadcast scheduled by Doge. onTimer reloads the toggles and sale time from
 * the "setting" shared preferences into static fields, computes the minute of day, in GMT+8, of
 * the previous and the current tick, and posts through DogeNotification. setPushState and
 * setPushTime form the write path. Each of them reloads the file, changes one field from a JSON
 * message, and writes back the lunch, super and pvp toggles and the sale time. Both methods reach
 * storage through Doge.staticDoge, so they need the activity to exist. The statics are a scratch
 * copy that is refreshed from the file at the start of each of these calls.
 */
package com.nortator.doge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alarm receiver. Each tick reloads the settings and posts at most one reminder when a fixed slot
 * or the stored sale time, in GMT+8, has been reached since the previous tick.
 */
public class DogeReceiver extends BroadcastReceiver{
	/**
	 * Name of the shared-preferences file that holds every key below, including the last-tick time
	 * that onTimer keeps.
	 */
	public static final String key_setting  = "setting";
	
	public static final String key_lunch = "android_lunch";
	public static final String key_super = "android_super";
	public static final String key_pvp = "android_pvp";
	public static final String key_reward = "android_reward";
	
	public static final String key_sale_time_h = "android_sale_time_h";
	public static final String key_sale_time_m = "android_sale_time_m";
	public static final String key_last_tick = "android_last_tick";

	/**
	 * Boxed copies filled by getPushStatesByFile; each method here loads them before reading them.
	 */
	public static Boolean isPushLunch;
	public static Boolean isPushSuper;
	public static Boolean isPushPvp;
	public static Boolean isPushReward;
	public static int sale_time_h;
	public static int sale_time_m;
	
	/**
	 * Missing toggles default to true and the sale time defaults to 0:00; an hour below 6 keeps
	 * the sale reminder off in onTimer.
	 */
	private static void getPushStatesByFile(Context context){
        Log.e("getPushStatesByFile", "123");
		SharedPreferences settings = context.getSharedPreferences(key_setting, Context.MODE_PRIVATE);
		isPushLunch	=settings.getBoolean(key_lunch, true);
		isPushSuper	=settings.getBoolean(key_super, true);
		isPushPvp	=settings.getBoolean(key_pvp, true);
		isPushReward=settings.getBoolean(key_reward, true);
		sale_time_h =settings.getInt(key_sale_time_h, 0);
		sale_time_m =settings.getInt(key_sale_time_m, 0);
	}

	/**
	 * commit writes synchronously, so the new values are on disk before the caller returns and
	 * before the next tick reads them.
	 */
	private static void setPushStatesByFile(Context context){
        Log.e("setPushStatesByFile", "123");
		SharedPreferences settings = context.getSharedPreferences(key_setting, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key_lunch	,	isPushLunch);
		editor.putBoolean(key_super	,	isPushSuper);
		editor.putBoolean(key_pvp	,	isPushPvp);
		editor.putInt(key_sale_time_h	,sale_time_h);
		editor.putInt(key_sale_time_m	,sale_time_m);
		editor.commit();
	}
    
	private void onTimer(Context context) {
        Log.e("onTimer", "123");
		getPushStatesByFile(context);
		Calendar cal =Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		long now_t = System.currentTimeMillis();
		// The previous tick, no earlier than two minutes back: the inexact 60-second alarm can land
		// up to 45 s late, so two ticks may straddle a slot's minute.
		SharedPreferences prefs = context.getSharedPreferences(key_setting, Context.MODE_PRIVATE);
		// Example: a stored tick at 12:59:50 with now at 13:00:40 gives last = 779 and a current
		// minute of 780, so the 13:00 slot (780) is reached. On a first run the stored 0 is raised
		// to two minutes ago.
		cal.setTimeInMillis(Math.max(prefs.getLong(key_last_tick, 0), now_t - 120000));
		int last = cal.get(Calendar.HOUR_OF_DAY)*60 + cal.get(Calendar.MINUTE);
		// Saved before any slot check, so the next tick starts after this one even when this tick
		// returns early.
		prefs.edit().putLong(key_last_tick, now_t).commit();
		cal.setTimeInMillis(now_t);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		printLog( "推送当前时间h:"+hour+"    m:"+min);
		printLog("时间111111111111111111");
		printLog(sale_time_h+"");
		printLog(sale_time_m+"");
		printLog("时间222222222222222222");
		printLog("isLunch:"+isPushLunch + "====isSuper:"+isPushSuper+"====isPvp:"+isPushPvp );
		// A slot is reached when its minute lies after the previous tick's minute and up to this
		// one, so it posts once even when no tick lands in that minute.
		if(isReached(last, hour, min, 13, 0)){
			// Each slot is gated by its own toggle; the sale slot, which has none, by isPushLunch.
			if(isPushLunch){
				Log.e("init isPushLunch "	, "");
				DogeNotification.showDefaultNotification(context, DogeNotification.Notification_id_lunch);
			}
			// Returning even when the toggle is off limits each tick to one reminder and skips the
			// remaining checks.
			return;
		}
		// 18:00 is minute 1080 of the day.
		if(isReached(last, hour, min, 18, 0)){
			if(isPushSuper){
				DogeNotification.showDefaultNotification(context, DogeNotification.Notification_id_super);
			}
			return;
		}
		
		if(isReached(last, hour, min, 20, 30)){
			//20点pvp
			if(isPushPvp){
				DogeNotification.showDefaultNotification(context, DogeNotification.Notification_id_pvp);
			}
			return;
		}
        
        if(isReached(last, hour, min, 21, 0)){
            //21点pvp奖励领取
            if(isPushReward){
                DogeNotification.showDefaultNotification(context, DogeNotification.Notification_id_pvpReward);
            }
            return;
        }
		
		// one-shot sale reminder; the stored time is reset after it fires
		if((sale_time_h>=6) && isReached(last, hour, min, sale_time_h, sale_time_m)){
			// The stored time is zeroed only when the reminder posts. With the toggle off the time
			// stays set, and the next tick's last is already past it, so it matches again only on
			// the following day.
			if(isPushLunch){
				DogeNotification.showDefaultNotification(context, DogeNotification.Notification_id_pvp);
				printLog("时间3333333333333");
				printLog(sale_time_h+"");
				printLog(sale_time_m+"");
				printLog("时间4444444444444");
				SharedPreferences settings = context.getSharedPreferences(key_setting, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(key_sale_time_h	, 0);
				editor.putInt(key_sale_time_m	, 0);
				editor.commit();
			}
			return;
		}

	}

	/**
	 * Expects JSON such as {"type":"pvp","isPush":false}. Any other type changes nothing but still
	 * rewrites the file, and bad JSON leaves the file untouched.
	 */
	public static void setPushState(String buff) {
        Log.e("setPushState", "123");
		getPushStatesByFile(Doge.staticDoge);
		try {
			JSONObject jobj	= new JSONObject(buff);
			String type	= jobj.getString("type");
			boolean isPush = jobj.getBoolean("isPush");
			printLog("setPushState:{type:"+type+",isPush:"+isPush+"}");
			if(type.equals("lunch")){
				isPushLunch = isPush;
				printLog("lunch:"+ isPushLunch);
			}else if(type.equals("super")){
				isPushSuper = isPush;
				printLog("super:"+ isPushSuper);
			}else if(type.equals("pvp")){
				isPushPvp = isPush;
				printLog("pvp:"+ isPushPvp);
			}
			setPushStatesByFile(Doge.staticDoge);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
    
    /**
     * The number is read from the isPush key, and hour and minute arrive in separate calls; for
     * example {"type":"sale_time_h","isPush":19} sets the hour of the sale reminder in GMT+8.
     */
    public static void setPushTime(String buff) {
		Log.e("setPushTime", "123");
		getPushStatesByFile(Doge.staticDoge);
		try {
			JSONObject jobj	= new JSONObject(buff);
			String type	= jobj.getString("type");
			int sale_t = jobj.getInt("isPush");
			if(type.equals("sale_time_h")){
				sale_time_h = sale_t;
				printLog("sale_time_h:"+ sale_time_h);
			}else if(type.equals("sale_time_m")){
				sale_time_m = sale_t;
				printLog("sale_time_m:"+ sale_time_m);
			}
			setPushStatesByFile(Doge.staticDoge); 
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	@Override
	public void onReceive(Context context, Intent intent) {
        Log.e("onReceive", "123");
		onTimer(context);
	}
	/**
	 * Compares minutes of the day: the result is true when the slot is after last and at or before
	 * now; for example last 1229, now 1230 and slot 20:30 = 1230. A window that wraps past
	 * midnight, with last near 1439 and now near 0, matches no slot.
	 */
	private static boolean isReached(int last, int hour, int min, int slot_h, int slot_m){
		int slot = slot_h*60 + slot_m;
		return last < slot && slot <= hour*60 + min;
	}
	private static void printLog(String msg){
		Log.e("Doge push log", msg);
	}
}

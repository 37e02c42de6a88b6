/*
 * Builds and posts, or cancels, the game's status-bar reminders, keyed by the four id constants
 * that DogeReceiver passes in. The id selects the body text and is also the NotificationManager
 * id. Posting an id that is still shown replaces that notification, and removeNotification cancels
 * by the same id.
 */
package com.nortator.doge;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.naver.glink.android.sdk.R;

public class DogeNotification {
	/**
	 * These values serve both as notification ids and as the switch cases in
	 * getNotificationContent.
	 */
	public static final int Notification_id_lunch = 1;
	public static final int Notification_id_super = 2;
    public static final int Notification_id_pvp = 3;
    public static final int Notification_id_pvpReward = 4;

	/**
	 * A tap opens Doge through a PendingIntent with request code 0 and FLAG_UPDATE_CURRENT, so
	 * every reminder shares one content intent.
	 */
	public static void showDefaultNotification(Context context, int notification_id) {

        long when = System.currentTimeMillis();
        CharSequence title = context.getResources().getString(R.string.app_name);
        String msg = getNotificationContent(notification_id, context);
        Log.e("showDefaultNotification", "123");
        int icon = com.altalin.cocores.googleplay.R.drawable.icon;

        Intent intent = new Intent(context, Doge.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        
        // setDefaults replaces the flags rather than merging them, so the later call leaves sound
        // and lights as the defaults in effect.
        builder.setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(when)
                .setSmallIcon(icon)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(msg)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                .setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notification_id, builder.build());
	}
    
    /**
     * Cancels by id only; cancelling an id that is not shown does nothing.
     */
    public static void removeNotification(Context context, int notification_id){
        Log.e("removeNotification", "123");
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notification_id); 
    }
		
	/**
	 * Maps an id to its string resource. Any id outside the four constants falls back to the lunch
	 * text, so an unknown id still posts a reminder.
	 */
	private static String getNotificationContent(int id,Context context){
        Log.e("getNotificationContent", "123");
        String string;
		switch(id){
		case Notification_id_lunch:
			string =context.getResources().getString(com.altalin.cocores.googleplay.R.string.notification_lunch);
			break;
		case Notification_id_super:
			string=context.getResources().getString(com.altalin.cocores.googleplay.R.string.notification_super);
			break;
		case Notification_id_pvp:
			string=context.getResources().getString(com.altalin.cocores.googleplay.R.string.notification_pvp);
			break;
        case Notification_id_pvpReward:
            string=context.getResources().getString(com.altalin.cocores.googleplay.R.string.notification_pvpReward);
            break;
		default:
			string =context.getResources().getString(com.altalin.cocores.googleplay.R.string.notification_lunch);
			break;			
		}
		return string;
	}
}

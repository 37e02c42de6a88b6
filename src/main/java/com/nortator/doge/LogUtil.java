/*
 * Toast helpers: makeToast shows a long toast at once on the caller's thread, while showToast
 * passes the text through mHandler, which shows it as a short toast on Doge.staticDoge.
 */
package com.nortator.doge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class LogUtil {

	public static boolean isOpenLog = true;

	public static void getLog(String text) {
	}

	public static void makeToast(final Context ctx, final String str) {
		Toast.makeText(ctx, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that first loads LogUtil, and
	 * that thread must have a Looper.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String t = (String) msg.obj;

			switch (msg.what) {
			case 0:
				Toast.makeText(Doge.staticDoge, t, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public static void showToast(String text) {
		Message msg = mHandler.obtainMessage(0);
		msg.obj = text;
		mHandler.sendMessage(msg);
	}
}

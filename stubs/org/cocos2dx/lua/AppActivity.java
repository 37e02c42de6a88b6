/*
 * Stand-in for the Cocos2d-x engine's activity. The real one hosts the GL view and its thread;
 * here there is no GL thread, so runOnGLThread runs the task on the UI thread.
 */
package org.cocos2dx.lua;

import android.app.Activity;

public class AppActivity extends Activity {

	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}

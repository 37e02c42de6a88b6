/*
 * Stand-in for the Cocos2d-x engine's Lua bridge. There is no Lua state here: a call of a Lua
 * global function is logged with its name and value, so the call can be seen, and returns 0.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i("Cocos2dxLuaJavaBridge", luaFunctionName + " " + value);
		return 0;
	}
}

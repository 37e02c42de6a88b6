package com.nortator.doge;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What reached Lua: the values that the bridge stand-in logged for one global function, in order. */
final class Lua {

	static List<String> calls(String function) {
		List<String> values = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			if (item.msg.startsWith(function + " ")) {
				values.add(item.msg.substring(function.length() + 1));
			}
		}
		return values;
	}
}

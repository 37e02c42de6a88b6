package com.nortator.doge;

/**
 * Started by LaunchActivity: the agreement screen, which is also a Doge.
 */
public class SDKDoge extends protocolActivity {
}

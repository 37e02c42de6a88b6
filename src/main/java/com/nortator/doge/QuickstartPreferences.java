/*
 * Holds two preference key names, for token-sent and registration-complete flags.
 */
package com.nortator.doge;

public class QuickstartPreferences {

	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
	public static final String REGISTRATION_COMPLETE = "registrationComplete";
}

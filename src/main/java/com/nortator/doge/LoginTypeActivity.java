package com.nortator.doge;

/**
 * Started once both agreements are stored: the game goes on here as the live Doge.staticDoge.
 */
public class LoginTypeActivity extends Doge {
}

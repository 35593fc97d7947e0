package com.garsadex.vpn.client.phone;

import android.app.Activity;

/**
 * Process-wide state of the automatic login. AuthActivity fills its fields from here when the
 * login comes from an automatic or a connect-screen start, then marks the source as its own.
 */
public class AutologinActivity extends Activity {
	/** Whether the automatic login may fill the login form. */
	static boolean enabled = false;
	/** Where the current login flow came from. */
	static AuthSource source = AuthSource.notaoto;
	static String username = null;
	static String password = null;
	/** Cleared by WelcomeActivity at each start of the app. */
	static boolean autoLoginStarted = false;
}

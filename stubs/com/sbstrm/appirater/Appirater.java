/*
 * Stand-in for the app-store rating prompt library, which is not on this host. It never prompts.
 */
package com.sbstrm.appirater;

import android.content.Context;

public class Appirater {

	/**
	 * Launches go uncounted here, while the library counts them.
	 */
	public static void appLaunched(Context context) {
	}
}

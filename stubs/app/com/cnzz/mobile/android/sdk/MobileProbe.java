package com.cnzz.mobile.android.sdk;

import android.content.Context;

/**
 * Stand-in for the MobileProbe class of the CNZZ analytics SDK, which no registry serves.
 * It only lets the screens that report their visits run: it records and sends nothing.
 */
public class MobileProbe {

	public static void onResume(Context context, String pageName) {
	}

	public static void onPause(Context context, String pageName) {
	}
}

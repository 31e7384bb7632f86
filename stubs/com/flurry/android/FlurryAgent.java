/*
 * Stand-in for the Flurry analytics agent: it sends nothing and logs each call under the tag
 * "FlurryAgent".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
		Log.i("FlurryAgent", "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i("FlurryAgent", "onEndSession");
	}

	public static void logEvent(String eventId) {
		Log.i("FlurryAgent", "logEvent " + eventId);
	}
}

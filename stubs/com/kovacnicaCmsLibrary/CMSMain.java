/*
 * Stand-in for the ad/CMS library: no network, its ads are always at hand once it is started.
 * The banner and the interstitial are plain placeholders that show their action id.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

/**
 * Keeps the activity and listener from start, which reports ready at once; showInterstitial only
 * works for that activity with a non-empty id, and the fullscreen placeholder it opens closes on
 * tap or onBackPressed, each firing onInterstitialClose through the dismiss listener.
 */
public class CMSMain {
	public interface CMSMainInterface {
		void onCMSReady(boolean isReady);
		void onInterstitialShow(String actionId, boolean shown);
		void onInterstitialClose(String actionId, boolean closed);
		void onRewardForVideo();
		void onGetCurrentServerTime(Date date);
	}

	private static Activity startedFor;
	private static CMSMainInterface listener;
	private static Dialog interstitial;

	public static void start(Activity activity, CMSMainInterface cmsListener) {
		startedFor = activity;
		listener = cmsListener;
		listener.onCMSReady(true);
	}

	public static void addBanner(Activity activity, LinearLayout container, String actionId) {
		if (container.getChildCount() > 0)
			return;
		container.addView(placeholder(activity, actionId, Color.WHITE, Color.rgb(0, 90, 160)),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
	}

	private static TextView placeholder(Activity activity, String actionId, int textColor, int background) {
		TextView view = new TextView(activity);
		view.setText(actionId);
		view.setTextColor(textColor);
		view.setBackgroundColor(background);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	public static boolean showInterstitial(Activity activity, final String actionId) {
		if (activity != startedFor || actionId == null || actionId.isEmpty())
			return false;
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView ad = placeholder(activity, actionId, Color.BLACK, Color.rgb(255, 200, 0));
		ad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(ad);
		final CMSMainInterface shownTo = listener;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				interstitial = null;
				shownTo.onInterstitialClose(actionId, true);
			}
		});
		interstitial = dialog;
		dialog.show();
		shownTo.onInterstitialShow(actionId, true);
		return true;
	}

	public static boolean onBackPressed() {
		if (interstitial == null)
			return false;
		interstitial.dismiss();
		return true;
	}

	public static void pause(Activity activity) {
		// Nothing plays while paused: the placeholders have no timers or media.
	}
}

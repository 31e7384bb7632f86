/*
 * Stand-in for the Unity engine's player view. It draws nothing; it logs under the tag
 * "UnityPlayer" what the activity hands it, so that a run can see that Unity got it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;
	private final Bundle settings = new Bundle();

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public Bundle getSettings() {
		return settings;
	}

	public void init(int glesMode, boolean trueColor8888) {
		Log.i("UnityPlayer", "init " + glesMode + " " + trueColor8888);
	}

	public void pause() {
		Log.i("UnityPlayer", "pause");
	}

	public void resume() {
		Log.i("UnityPlayer", "resume");
	}

	public void quit() {
		Log.i("UnityPlayer", "quit");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i("UnityPlayer", "configurationChanged " + newConfig.orientation);
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i("UnityPlayer", "windowFocusChanged " + hasFocus);
	}

	public boolean injectEvent(KeyEvent event) {
		Log.i("UnityPlayer", "injectEvent key " + event.getAction() + " " + event.getKeyCode());
		return true;
	}

	public boolean injectEvent(MotionEvent event) {
		Log.i("UnityPlayer", "injectEvent motion " + event.getAction());
		return true;
	}
}

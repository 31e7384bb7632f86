/*
 * Hosts a Unity player inside a NativeActivity and connects it to the CMSMain ad library, Flurry
 * analytics, alarm notifications, gallery saving and image sharing. onCreate builds the
 * UnityPlayer, nests an empty top-aligned LinearLayout in it for the banner, and loads the Flurry
 * key and ad action ids from string resources. Later callbacks read those fields, so onCreate must
 * run first. onResume registers this activity as the CMSMain listener, and the banner is added
 * only once onCMSReady reports ready. Lifecycle, configuration, focus, key and touch events are
 * passed on to the UnityPlayer.
 */
package com.Zalterex.Template.Base;

import android.app.AlarmManager;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.kovacnicaCmsLibrary.CMSMain;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Date;

public class UnityPlayerNativeActivity extends NativeActivity implements CMSMain.CMSMainInterface {
	/**
	 * Hold the last arguments given to SaveToSD.
	 */
	String saveporuka, pom = "";
	/**
	 * Hold the last path and message given to either share method.
	 */
	public String pomPath, pomMessage;
	/**
	 * Static, so code can reach the application context without an instance; it is set in
	 * onCreate.
	 */
	static Context cont;

	// CMS
	String flurryId;
	/**
	 * Action ids passed to CMSMain: banner for addBanner, next for ShowAd, save for ShowAdSave,
	 * izlaz for the exit flow.
	 */
	String bannerActionId;
	String nextActionId;
	String saveActionId;
	String izlazActionId;
	LinearLayout layout;


	///////Unity
	protected UnityPlayer mUnityPlayer;

	@Override 
	protected void onCreate(Bundle savedInstanceState){ 
		 
		// Window features must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState); 
		// Passing null keeps NativeActivity from claiming the window surface, which leaves drawing
		// to the UnityPlayer view set as content below.
		getWindow().takeSurface(null); 
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen); 
		getWindow().setFormat(PixelFormat.RGB_565); 
		
		mUnityPlayer = new UnityPlayer(this); 
		// When a key is missing from the player's settings, the status bar is hidden and gles_mode
		// falls back to 1.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) 
		  getWindow().setFlags( 
		      WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		      WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1); 
		
		boolean trueColor8888 = false; 
		// 32-bit colour is off here, alongside the RGB_565 window format set above.
		mUnityPlayer.init(glesMode, trueColor8888); 
				
		// The layout wraps its content, sits at the top and is a child of the player view, so the
		// banner added later overlays the game.
		layout = new LinearLayout(UnityPlayer.currentActivity);        
		LinearLayout.LayoutParams l_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		l_lp.gravity = Gravity.TOP;        
		
		layout.setLayoutParams(l_lp);  
		mUnityPlayer.addView(layout);
		setContentView(mUnityPlayer); 
		mUnityPlayer.requestFocus(); 
		
		cont = getApplicationContext();
	
		// These are read once here, and onStart and the ad methods depend on them; Android calls
		// onCreate before onStart.
		flurryId = getString(R.string.flurry_id);	
		bannerActionId = getString(R.string.banner_action_id);	
		nextActionId = getString(R.string.next_action_id);	
		saveActionId = getString(R.string.save_action_id);	
		izlazActionId = getString(R.string.izlaz_action_id);	
		
	} 
 
	// CMS
	@Override
	public void onCMSReady(boolean isReady) {
		//Banner
		if(isReady)
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Adding a view must happen on the UI thread; when isReady is false, nothing
					// is added.
					CMSMain.addBanner(UnityPlayerNativeActivity.this, layout, bannerActionId);
				}
			});
	}

	@Override
	public void onInterstitialShow(String n, boolean q) {

	}

	@Override
	public void onInterstitialClose(String n, boolean q) {
		// Only the exit interstitial finishes the activity when it closes, matched against
		// izlazActionId ignoring case.
		if(n.equalsIgnoreCase(izlazActionId))
			finish();
	}

	@Override
	public void onRewardForVideo() {
		
	}

	@Override
	public void onGetCurrentServerTime(Date d) {
		
	}

	void ShowAdMob(){
		
	}

	void HideAdMob(){

	}

	public void ShowAd(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
		    public void run() {	 
		    	// ShowAd and ShowAdSave differ only in the action id they pass.
		    	CMSMain.showInterstitial(UnityPlayerNativeActivity.this, nextActionId);
		    }});
		
	}

	public void ShowAdSave(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
		    public void run() {	 
				CMSMain.showInterstitial(UnityPlayerNativeActivity.this, saveActionId);
		    }});
	}

	void ShowAdExit(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
		    public void run() {	
		    	// If showInterstitial returns false, the activity finishes at once; otherwise
		    	// onInterstitialClose finishes it when the izlaz ad closes.
		    	if(!CMSMain.showInterstitial(UnityPlayerNativeActivity.this, izlazActionId))
		    		finish();	    	
		    }
		});
		
	}

	@Override
	public void onBackPressed() {
		// CMSMain handles back first, and the default handling runs only when it returns false.
		if (!CMSMain.onBackPressed())
			super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		mUnityPlayer.quit();
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		// The Flurry session opens here and closes in onStop, bracketing the time the activity is
		// visible.
		FlurryAgent.onStartSession(this, flurryId);
		super.onStart();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		CMSMain.pause(this);
		mUnityPlayer.pause();

		// isFinishing is true when the activity is closing rather than only pausing, so the player
		// is then quit instead of just paused.
		if (isFinishing())
			mUnityPlayer.quit();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Passing this as the listener routes onCMSReady and the interstitial callbacks back to
		// this activity.
		CMSMain.start(this, this);
		mUnityPlayer.resume();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

	}

	/**
	 *      NOTIFIKACIJE
	 */
	public void SendNotification(String timeText, int seconds, int idNotification) {
		Uri uri = Uri.parse("www.google.com");
		// The broadcast targets AlarmReceiver and carries alarm_message and idNotification as
		// extras.
		Intent intent = new Intent("stopBugging", uri ,getApplicationContext(), AlarmReceiver.class);
		intent.putExtra("alarm_message", timeText);
		intent.putExtra("idNotification", idNotification);

		Log.v("Unity saljem", (seconds*1000) + " with id: "+ idNotification);

		// idNotification doubles as the request code, so different ids give separate pending
		// broadcasts and alarms. Extras are ignored when intents are matched, so a repeated id
		// matches the earlier one, and set replaces that alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, idNotification, intent, PendingIntent.FLAG_ONE_SHOT);

		// RTC_WAKEUP counts in wall-clock time and wakes the device. With seconds 60, the alarm
		// fires 60000 ms from now.
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		// The delay is seconds*1000 milliseconds. The product is an int, so seconds must stay at or
		// below 2147483 to keep it positive.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(1000*seconds), pendingIntent);


	}


	public void SaveToSD(String pathPom, String poruka)
	{
		// The Runnable runs later on the UI thread, so it reads the arguments, not the fields, which
		// a second call before it runs overwrites.
		pom = pathPom;
		saveporuka = poruka;

		this.runOnUiThread(new Runnable() {
			public void run() {
				try
				{
					Log.v("Unity", pathPom);
					Log.v("Unity", Environment.getExternalStorageDirectory().toString());
					ContentValues values = new ContentValues();
					// Only a media row is inserted, giving the path in the DATA column and the
					// type image/png; this method writes no file bytes.
					values.put(MediaStore.Images.Media.DATA, pathPom);
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
					Log.v("Unity", MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
					getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); 
					Toast.makeText(getApplicationContext(), poruka, Toast.LENGTH_SHORT).show();
				}
				catch(Exception e)
				{
					// If the insert throws, the toast is skipped and only the log remains.
					Log.v("Unity", "GRESKA");
					e.printStackTrace();
				}
			}
		});
	}


	public void ShareToTwitter(String path, String message){
		Log.v("Unity", "PathTwitter: " + path );
		Log.v("Unity", "ShareToTwitter: " + message);
		FlurryAgent.logEvent("TWITTER");

		// startActivity is reached only when the target package is installed; otherwise a toast is
		// posted to the UI thread.
		if(twitterInstalledOrNot(getApplicationContext())){
			pomPath = path;
			pomMessage = message;
			shareTwitter(Uri.fromFile(new File(pomPath)), getApplicationContext(), pomMessage);
		}else{
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "Twitter not installed.", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public static void shareTwitter(Uri uri,Context c,String message) {
		Intent shareIntentT = new Intent(Intent.ACTION_SEND);
		shareIntentT.setType("image/*");
		shareIntentT.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntentT.putExtra(Intent.EXTRA_TEXT, message);
		shareIntentT.setPackage("com.twitter.android");
		// Callers pass the application context, and starting an activity from a context that is
		// not an activity needs FLAG_ACTIVITY_NEW_TASK.
		shareIntentT.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(shareIntentT);	
	}

	public static boolean twitterInstalledOrNot(Context c){
		boolean t_installed = false;
		try{
			// getApplicationInfo throws NameNotFoundException for a package that is not installed,
			// which leaves the flag false.
			c.getPackageManager().getApplicationInfo("com.twitter.android", 0);
			t_installed = true;
		}catch (PackageManager.NameNotFoundException e) {}

		return t_installed;
	}



	public void ShareToInstagram(String path, String message){
		Log.v("Unity", "PathInstagram: " + path );
		Log.v("Unity", "ShareToInstagram: " + message);
		FlurryAgent.logEvent("INSTAGRAM");

		// Follows the same flow as ShareToTwitter, with the Instagram package and toast text.
		if(instagramInstalledOrNot(getApplicationContext())){
			pomPath = path;
			pomMessage = message;
			shareInstagram(Uri.fromFile(new File(pomPath)), getApplicationContext(), pomMessage);
		}else{
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "Instagram not installed.", Toast.LENGTH_LONG).show();
				}
			});

		}
	}

	public static void shareInstagram(Uri uri,Context c,String message) {
		Intent shareIntentI = new Intent(Intent.ACTION_SEND);
		shareIntentI.setType("image/*");
		shareIntentI.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntentI.putExtra(Intent.EXTRA_TEXT, message);
		shareIntentI.setPackage("com.instagram.android");
		shareIntentI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(shareIntentI);	
	}

	public static boolean instagramInstalledOrNot(Context c){
		boolean i_installed = false;
		try{
			c.getPackageManager().getApplicationInfo("com.instagram.android", 0);
			i_installed = true;
		}catch (PackageManager.NameNotFoundException e) {}

		return i_installed;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 111 finishes the activity only on RESULT_OK; 64206 and every other code go to
		// the superclass alike.
		if(requestCode == 111){
			if(resultCode==RESULT_OK){
				finish();
			}   
		}
		else
			if (requestCode == 64206) {
				super.onActivityResult(requestCode, resultCode, data);
		}else
		super.onActivityResult(requestCode, resultCode, data);
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{ 
		super.onConfigurationChanged(newConfig); 
		// The player is told of the same configuration change the activity received.
		mUnityPlayer.configurationChanged(newConfig); 
	} 

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events go straight to the player. Other events take normal dispatch,
		// which still reaches the player through onKeyDown and onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Returns the player's result instead of calling super, so the activity's own default key
		// handling does not run.
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	/*API12*/ @Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		// Generic motion events, such as joystick input, also go to the player.
		return mUnityPlayer.injectEvent(event);
	}
	

}

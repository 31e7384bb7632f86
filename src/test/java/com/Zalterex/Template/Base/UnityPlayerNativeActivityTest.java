/*
 * Robolectric tests that launch the game activity through the manifest's launcher intent, drive it
 * with lifecycle changes, input, ad, share, save and notification calls, and check the results
 * through Robolectric shadows. The shown UnityPlayer and FlurryAgent classes log each call under
 * their own tags, so most assertions read ShadowLog through logs() instead of inspecting the
 * engine or analytics. Ads are checked through the dialog the shown CMSMain opens, found by
 * shownAd() and closed by tapAd(). Each test builds its own activity with launch(), which runs the
 * full start-up, so tests don't depend on each other's order.
 */
package com.Zalterex.Template.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {

	/** Starts the activity that the manifest's launcher intent resolves to, as a device's launcher does. */
	private static ActivityController<UnityPlayerNativeActivity> launch() {
		// Asking the package manager for the launcher intent makes every test fail early if the
		// manifest stops pointing the launcher at UnityPlayerNativeActivity.
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(UnityPlayerNativeActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible, so a launched activity
		// already holds its banner and a started ad session.
		return Robolectric.buildActivity(UnityPlayerNativeActivity.class, intent).setup();
	}

	private static List<String> logs(String tag) {
		// Messages come back in the order they were logged, which lets tests compare exact call
		// sequences after ShadowLog.clear().
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/** The interstitial's text view, or null when none is showing. */
	private static TextView shownAd() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog stays the latest one but is no longer showing, so it counts as no ad;
		// child 0 of its content is the single TextView that carries the ad's action id.
		return dialog == null || !dialog.isShowing() ? null : (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void tapAd() {
		shownAd().performClick();
		// The dialog's dismiss callback arrives as a message on the main looper, so idling runs
		// it, and with it the close notice to the activity, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsFromLauncher() {
		var controller = launch();
		var game = controller.get();

		// The player view sits directly in the content frame, holds focus for key input and is the
		// parent of the banner layout.
		assertSame(game.mUnityPlayer, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(game.mUnityPlayer.isFocused());
		assertSame(game.mUnityPlayer, game.layout.getParent());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// "init 1 false" records init(1, false) being called during start-up.
		assertTrue(logs("UnityPlayer").contains("init 1 false"));
		assertTrue(logs("FlurryAgent").contains("onStartSession " + game.getString(R.string.flurry_id)));

		// Stopping must end the analytics session that start-up opened with the flurry_id
		// resource.
		controller.stop();
		assertTrue(logs("FlurryAgent").contains("onEndSession"));
	}

	@Test
	public void bannerShowsOnceAfterResume() {
		var controller = launch();
		// launch() already resumed once, so this is the second resume; a single child proves the
		// banner is added once, because addBanner returns early on a non-empty container.
		controller.pause().resume();
		var game = controller.get();

		assertEquals(1, game.layout.getChildCount());
		assertEquals(game.bannerActionId, ((TextView) game.layout.getChildAt(0)).getText().toString());
	}

	@Test
	public void nextAndSaveAdsLeaveGameRunning() {
		var game = launch().get();

		// Next and save ads each carry their own action id, and closing them, unlike the exit ad,
		// must not finish the activity.
		game.ShowAd();
		assertEquals(game.nextActionId, shownAd().getText().toString());
		tapAd();
		game.ShowAdSave();
		assertEquals(game.saveActionId, shownAd().getText().toString());
		tapAd();

		assertNull(shownAd());
		assertFalse(game.isFinishing());
	}

	@Test
	public void exitAdClosesGameWhenClosedOrAtOnceWithoutAd() {
		var game = launch().get();
		// The exit ad keeps the game open while it shows and finishes it only after the ad is
		// closed.
		game.ShowAdExit();
		assertEquals(game.izlazActionId, shownAd().getText().toString());
		assertFalse(game.isFinishing());
		tapAd();
		assertTrue(game.isFinishing());

		// The CMS has not been started for an activity that was only created, so it shows no ad.
		UnityPlayerNativeActivity created = Robolectric.buildActivity(UnityPlayerNativeActivity.class).create().get();
		// showInterstitial returns false here because the static startedFor still holds the first
		// activity, so the exit path finishes at once.
		created.ShowAdExit();
		assertTrue(created.isFinishing());
	}

	@Test
	public void backClosesOpenAdElseGame() {
		var game = launch().get();
		game.ShowAd();

		// The first back press is taken by the open interstitial; idling delivers its dismiss, and
		// the game keeps running.
		game.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shownAd());
		assertFalse(game.isFinishing());

		// With no ad showing, back finishes the activity.
		game.onBackPressed();
		assertTrue(game.isFinishing());
	}

	@Test
	public void lifecycleReachesUnity() {
		var controller = launch();
		var game = controller.get();
		// Clearing drops the start-up logs, so the list below must match the later calls exactly
		// and in order.
		ShadowLog.clear();

		controller.pause().resume();
		Configuration landscape = new Configuration(game.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Landscape is orientation 2, hence "configurationChanged 2"; assertSame below shows the
		// activity got the change without being recreated, which Robolectric does only when the
		// manifest declares that change as handled.
		controller.configurationChange(landscape);
		controller.windowFocusChanged(false);
		assertSame(game, controller.get());
		assertEquals(List.of("pause", "resume", "configurationChanged 2", "windowFocusChanged false"), logs("UnityPlayer"));

		// Pausing while finishing already sends quit to the player.
		game.finish();
		controller.pause();
		assertTrue(logs("UnityPlayer").contains("quit"));
		ShadowLog.clear();
		// After clearing, stop and destroy together must log exactly one more quit.
		controller.stop().destroy();
		assertEquals(List.of("quit"), logs("UnityPlayer"));
	}

	@Test
	public void inputReachesUnity() {
		var game = launch().get();
		ShadowLog.clear();

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		// This constructor builds an ACTION_MULTIPLE event (action 2) with key code 0; with
		// ACTION_DOWN 0, ACTION_UP 1 and KEYCODE_A 29 this gives the first three expected lines.
		game.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));

		// Each key and touch event must reach injectEvent once, in dispatch order.
		assertEquals(List.of("injectEvent key 0 29", "injectEvent key 1 29", "injectEvent key 2 0", "injectEvent motion 0"),
				logs("UnityPlayer"));
	}

	@Test
	public void saveToSdAddsImageRowThenToasts() throws Exception {
		var game = launch().get();
		// SaveToSD runs on a worker thread as the engine would call it; join waits for both
		// inserts, and idling the main looper then shows the toast posted from that thread.
		Thread unity = new Thread(() -> { game.SaveToSD("/sdcard/first.png", "1"); game.SaveToSD("/sdcard/shot.png", "Saved"); });
		unity.start();
		unity.join();
		shadowOf(Looper.getMainLooper()).idle();

		// Insert statements are kept in call order: index 0 is the first save, index 1 the second.
		assertEquals("/sdcard/first.png", shadowOf(game.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
		InsertStatement insert = shadowOf(game.getContentResolver()).getInsertStatements().get(1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		assertEquals("/sdcard/shot.png", insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
		assertEquals("image/png", insert.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
		// The latest toast carries the second call's message.
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveToSdFailureIsLoggedWithoutToast() {
		var game = launch().get();
		// A provider registered for the MediaStore authority whose insert throws makes the save
		// fail, so the error path can be checked.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { throw new IllegalArgumentException("no _data"); }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		game.SaveToSD("/sdcard/shot.png", "Saved");

		// The failure is logged under tag "Unity" with the message "GRESKA", and the success toast
		// is never shown.
		assertTrue(logs("Unity").contains("GRESKA"));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void sharesToInstalledAppOrToastsNotInstalled() {
		var game = launch().get();
		// Before the apps are installed each share falls back to a toast naming the missing app.
		game.ShareToTwitter("/sdcard/shot.png", "Look");
		assertEquals("Twitter not installed.", ShadowToast.getTextOfLatestToast());
		game.ShareToInstagram("/sdcard/shot.png", "Look");
		assertEquals("Instagram not installed.", ShadowToast.getTextOfLatestToast());

		install("com.twitter.android");
		install("com.instagram.android");
		game.ShareToTwitter("/sdcard/shot.png", "Look");
		assertShared("com.twitter.android");
		game.ShareToInstagram("/sdcard/shot.png", "Look");
		assertShared("com.instagram.android");
		// Each successful share also logs an analytics event named after its target.
		assertTrue(logs("FlurryAgent").containsAll(List.of("logEvent TWITTER", "logEvent INSTAGRAM")));
	}

	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// A bare PackageInfo registered with the shadow package manager is enough for the app to
		// see the package as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static void assertShared(String packageName) {
		// getNextStartedActivity pops started intents in order, so a call right after each share
		// checks that share's intent.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(packageName, sent.getPackage());
		assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Look", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void activityResultOkFor111ClosesGame() {
		var game = launch().get();
		// Only request code 111 with RESULT_OK finishes the game; a null data intent is accepted.
		game.onActivityResult(5, Activity.RESULT_OK, null);
		assertFalse(game.isFinishing());
		game.onActivityResult(111, Activity.RESULT_OK, null);
		assertTrue(game.isFinishing());
	}

	@Test
	public void notificationsShowUnderTheirIds() throws Exception {
		var game = launch().get();
		long before = System.currentTimeMillis();
		// Sampling the clock before and after the call bounds the trigger: a delay of 90 seconds
		// must land between before + 90000 ms and after + 90000 ms.
		game.SendNotification("Come back", 90, 7);
		long after = System.currentTimeMillis();
		game.SendNotification("Again", 120, 8);

		List<ScheduledAlarm> alarms = shadowOf(game.getSystemService(AlarmManager.class)).getScheduledAlarms();
		// Two alarms show the second call did not replace the first, as AlarmManager would for an
		// equal PendingIntent.
		assertEquals(2, alarms.size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
		long trigger = alarms.get(0).getTriggerAtMs();
		assertTrue(trigger >= before + 90000 && trigger <= after + 90000);
		for (ScheduledAlarm alarm : alarms)
			alarm.operation.send();
		// send() queues the broadcasts, and idling the main looper delivers them to AlarmReceiver.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager notifications = game.getSystemService(NotificationManager.class);
		assertEquals(2, shadowOf(notifications).size());
		Notification shown = shadowOf(notifications).getNotification(7);
		assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(game.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
	}
}

/*
 * Robolectric tests that drive the app through launch, tab switching, back-to-exit, the rating
 * dialog, the settings switches, the games list, boosting from the main screen and from the
 * notification, boot auto-start and the FPS overlay. Started services and activities are read back
 * from Robolectric's shadows, and the ad and analytics classes are checked through the log lines
 * and view sizes they leave. Helpers share the test Application and its preferences, and the main
 * looper is idled by hand so posted work runs when a step needs it.
 */
package com.lantetec.gamebooster;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.view.*;
import android.widget.*;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.lantetec.gamebooster.fragments.*;
import com.lantetec.gamebooster.services.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameBoosterTest {
    /**
     * Robolectric gives each test a fresh application, so preferences and started services do not
     * carry over between tests.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Opens the app as the launcher does. */
    MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // on screen.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    void setPref(int key, boolean value) {
        // commit returns only after the write, so the next launch reads the new value.
        app.getSharedPreferences(app.getString(R.string.SHAREDPREF), Context.MODE_PRIVATE).edit().putBoolean(app.getString(key), value).commit();
    }

    void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs work the click posted, such as fragment transactions, which commit
        // asynchronously.
        shadowOf(getMainLooper()).idle();
    }

    Intent assertStarted(Class<?> service, String extra, String command) {
        // Each call takes the oldest unread started service, so callers must assert in the order
        // the app started them.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        assertEquals(command, started.getStringExtra(extra));
        return started;
    }

    void install(String packageName, int category, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.category = category;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Runs the boost screen until its finish layout and banner show. */
    BoosterActivity boost(boolean fromNotification) throws InterruptedException {
        // With the Choreographer paused, frame callbacks run only as the looper clock advances, so
        // idleFor drives the animations step by step.
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(app, BoosterActivity.class);
        BoosterActivity activity = Robolectric.buildActivity(BoosterActivity.class, fromNotification ? intent.putExtra("FROM_NOTIFICATION", true) : intent).setup().get();
        View finishLayout = activity.findViewById(R.id.finish_layout);
        // Polls up to 500 steps of 100 ms of looper time, about 50 s, with a short real sleep each
        // step so work on other threads can finish; it stops as soon as the finish layout shows.
        for (int i = 0; i < 500 && finishLayout.getVisibility() != View.VISIBLE; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, finishLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // Three more seconds of looper time let the finish animation run out before it is checked.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The finish animation plays once, then stops.
        assertFalse(activity.animationView.isAnimating());
        return activity;
    }

    boolean logged(String tag, String message) {
        // A prefix match is used because the analytics log appends the params bundle after the
        // event name.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(message));
    }

    void launchThenBoot() {
        launch();
        // Drops the services started by the launch itself, so only what the boot broadcast causes
        // is left to assert.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcast delivery runs on the main looper, so nothing is received until it idles.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void launcherOpensBoostTabWithBannerAndAppliesDefaultSettings() {
        MainActivity activity = launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHost) instanceof BoosterFragment);
        View banner = activity.<FrameLayout>findViewById(R.id.adLayout).getChildAt(0);
        // AdView sets its layout width to the size's width times density, so this checks that the
        // banner was sized to the full screen width.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, banner.getLayoutParams().width);
        // With no saved settings, the notification switch defaults to on and FPS to off, so launch
        // sends COMMAND_OPEN and then FPS_COMMAND_CLOSE, in that order.
        assertStarted(NotificationService.class, "COMMAND", "COMMAND_OPEN");
        assertStarted(FPSService.class, "FPS_COMMAND", "FPS_COMMAND_CLOSE");
    }

    @Test
    public void tabsSwitchFragmentsAndBoostStartsBoosterWithoutExtras() {
        MainActivity activity = launch();
        int[] buttons = {R.id.btnGames, R.id.btnSettings, R.id.btnBoost};
        // Parallel to buttons: clicking buttons[i] must show fragments[i].
        Class<?>[] fragments = {DeviceFragment.class, SettingsFragment.class, BoosterFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            assertEquals(fragments[i], activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHost).getClass());
        }
        click(activity, R.id.btnBoostNow);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoosterActivity.class.getName(), started.getComponent().getClassName());
        // No extras at all proves the boost-now button sends neither PACKAGE nor
        // FROM_NOTIFICATION.
        assertNull(started.getExtras());
    }

    @Test
    public void secondBackWithinASecondExits() {
        MainActivity activity = launch();
        // The first back only shows a toast; the second, with no clock advance in between, falls
        // within the one-second window.
        activity.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowRatingFeedbackOpensStorePage() {
        // Seeds the rating dialog's stored session count, which the launch below relies on to show
        // the dialog.
        app.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE).edit().putInt("session_count", 3).commit();
        MainActivity activity = launch();
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        // A one-star rating leads to the feedback form, whose submit is then pressed.
        dialog.getRatingBarView().setRating(1);
        dialog.<EditText>findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback).setText("Too slow");
        dialog.getFormSumbitTextView().performClick();
        assertTrue(logged("FirebaseAnalytics", "RATING_SUBMITTED"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lantetec.gamebooster", store.getDataString());
    }

    @Test
    public void settingsSwitchesSaveAndSendTheirCommands() {
        MainActivity activity = launch();
        click(activity, R.id.btnSettings);
        shadowOf(app).clearStartedServices();
        // The notification switch starts on, so this click turns it off and sends COMMAND_CLOSE;
        // the FPS switch starts off, so its click sends FPS_COMMAND_OPEN.
        click(activity, R.id.switchNotif);
        assertStarted(NotificationService.class, "COMMAND", "COMMAND_CLOSE");
        click(activity, R.id.switchFps);
        assertStarted(FPSService.class, "FPS_COMMAND", "FPS_COMMAND_OPEN");
        // The relaunch reads the saved values: with notifications now off it starts nothing for
        // them and sends only FPS_COMMAND_OPEN.
        launch();
        assertStarted(FPSService.class, "FPS_COMMAND", "FPS_COMMAND_OPEN");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void gamesTabListsGamesAloneAndBoostsTheTappedOne() {
        install("com.example.game", ApplicationInfo.CATEGORY_GAME, 0);
        install("com.example.notes", ApplicationInfo.CATEGORY_PRODUCTIVITY, 0);
        MainActivity activity = launch();
        click(activity, R.id.btnGames);
        ListView gameList = activity.findViewById(R.id.gameList);
        // Only the game-category package of the two installed is listed.
        assertEquals(1, gameList.getCount());
        // Row 0 is the only game, so its package must reach the PACKAGE extra.
        gameList.performItemClick(null, 0, 0);
        assertEquals("com.example.game", shadowOf(activity).getNextStartedActivity().getStringExtra("PACKAGE"));
    }

    @Test
    public void boostFromMainScreenShowsInterstitialAndKillsOtherUserAppsOnly() throws InterruptedException {
        // A system app is installed first to show it is never killed.
        install("com.example.system", ApplicationInfo.CATEGORY_UNDEFINED, ApplicationInfo.FLAG_SYSTEM);
        boost(false);
        assertTrue(logged("FirebaseAnalytics", "BOOST_FROM_MAIN_SCREEN"));
        assertTrue(logged("InterstitialAd", "shown"));
        ActivityManager activityManager = app.getSystemService(ActivityManager.class);
        // The shadow records the package passed to killBackgroundProcesses; null means nothing was
        // killed, neither the system app nor this app.
        assertNull(shadowOf(activityManager).getBackgroundPackage());
        install("com.example.game", ApplicationInfo.CATEGORY_GAME, 0);
        boost(false);
        // Once a user app is installed, the next boost kills it.
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());
    }

    @Test
    public void boostFromNotificationSkipsInterstitialAndOnlyDoneCloses() throws InterruptedException {
        BoosterActivity activity = boost(true);
        assertTrue(logged("FirebaseAnalytics", "BOOST_FROM_NOTIFICATION"));
        assertFalse(logged("InterstitialAd", "shown"));
        // Back is ignored on this screen; only the done button finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btnDone).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bootWithAutoStartOpensNotificationThatBoostsAndCloses() {
        // With auto-start off, the boot broadcast must start no service.
        setPref(R.string.auto_key, false);
        launchThenBoot();
        assertNull(shadowOf(app).getNextStartedService());
        setPref(R.string.auto_key, true);
        launchThenBoot();
        Intent open = assertStarted(NotificationService.class, "COMMAND", "COMMAND_OPEN");
        // Runs the service with the exact intent the receiver sent.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, open).create().startCommand(0, 1);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The saved intent is what tapping the notification would launch.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BoosterActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("FROM_NOTIFICATION", false));
        // withIntent replaces the intent used by the next startCommand.
        service.withIntent(new Intent().putExtra("COMMAND", "COMMAND_CLOSE")).startCommand(0, 2);
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void fpsOverlayShowsFramesPerSecondOnceAndCloses() {
        ShadowChoreographer.setPaused(true);
        Intent open = new Intent(app, FPSService.class).putExtra("FPS_COMMAND", "FPS_COMMAND_OPEN");
        // The second open finds the overlay already there and changes nothing.
        ServiceController<FPSService> service = Robolectric.buildService(FPSService.class, open).create().startCommand(0, 1).startCommand(0, 2);
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(WindowManager.class));
        // The overlay is the last window added, so its index is windows - 1.
        int windows = windowManager.getViews().size();
        // A frame every 20 ms: 50 frames in the second after the first one.
        for (int i = 0; i < 55; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The 55 steps cover 1100 ms: the update at the 50th frame after the reference holds,
        // because the next full second is not reached.
        assertEquals("50 FPS", ((TextView) windowManager.getViews().get(windows - 1)).getText().toString());
        service.withIntent(new Intent().putExtra("FPS_COMMAND", "FPS_COMMAND_CLOSE")).startCommand(0, 3);
        // Closing removes the overlay window.
        assertEquals(windows - 1, windowManager.getViews().size());
    }
}

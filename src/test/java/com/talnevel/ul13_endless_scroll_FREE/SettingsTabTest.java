/*
 * Drives SettingActivity's Settings tab in Robolectric and checks what each row writes to the
 * default SharedPreferences and to the AlarmManager. Each test builds a new DeviceHost in setUp.
 * It then opens the activity through open(), which switches to tab 0 and waits for the tab's rows.
 * Views and dialog buttons are pressed through click() and ok(), which both idle the main looper
 * so posted handlers have run before the assertions read prefs or alarms. The preference-list
 * tests find the WallpaperSettingFragment, click its rows by key and read the Intent each click
 * started.
 */
package com.talnevel.ul13_endless_scroll_FREE;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.talnevel.ul13_endless_scroll_FREE.faq.HelpActivity;
import com.talnevel.ul13_endless_scroll_FREE.fragment.WallpaperSettingFragment;
import com.talnevel.ul13_endless_scroll_FREE.settings.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import stubs.DeviceHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Settings tab's rows as SettingActivity shows them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    private Application app;
    private SharedPreferences prefs;
    private DeviceHost host;
    private SettingActivity activity;
    /**
     * Shadow of the app's AlarmManager, read to see which alarm the auto-change switch and the
     * interval dialog left scheduled.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A new host for each test; tearDown stops its server, so no test inherits another's.
        host = new DeviceHost();
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /**
     * Builds and sets up a new activity, switches to the Settings tab and fails unless the
     * auto-change row appears within runUntil's wait; tests that seed prefs do so before calling
     * it.
     */
    private void open() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.setNavigationItem(0);
        assertTrue(DeviceHost.runUntil(() -> activity.findViewById(R.id.llAutoChangeSetting) != null));
    }

    /**
     * Clicks, then drains the main looper so listeners that post their work have finished before
     * the caller asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns the newest dialog and asserts it is on screen; the cast fails if the click opened a
     * dialog that is not a support AlertDialog.
     */
    private AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Minutes from now to a trigger time, rounded to the nearest minute. Dividing by 60_000.0
     * works in floating point, so a trigger 119.8 minutes away (the test's own milliseconds having
     * passed) reads as 120 instead of truncating to 119.
     */
    private long inMinutes(long triggerAtMs) {
        return Math.round((triggerAtMs - System.currentTimeMillis()) / 60_000.0);
    }

    @Test
    public void animationStyleRowStoresTheChosenTypeAndTheWallpaperSwitches() throws Exception {
        // The seeded image's red is x / 2, from 0 at the left edge to 199 at column 399, so red
        // above 150 exists only in columns past 300 of the image.
        prefs.edit().putString("selected_portrait_wallpaper_path",
                WallpaperTest.image(app, "gradient.png", 400, 200, x -> Color.rgb(x / 2, 0, 0))).commit();
        LiveWallpaper wallpaper = new LiveWallpaper(100, 200);
        open();
        // Flick is the style checked before anything is chosen.
        assertTrue(((RadioButton) activity.findViewById(R.id.rbFlick)).isChecked());
        click(R.id.rbSwitch);
        assertEquals(3, prefs.getInt("animation_type", 0));
        // Clicking the Animate row, not its radio button, also selects it: type 1 replaces 3 and
        // the radio group follows.
        click(R.id.rlAnimate);
        assertEquals(1, prefs.getInt("animation_type", 0));
        assertTrue(((RadioButton) activity.findViewById(R.id.rbAnimate)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.rbSwitch)).isChecked());
        // Auto scroll now moves the image to the left by itself.
        wallpaper.waitForPixel(0, colour -> Color.red(colour) > 150);
    }

    @Test
    public void animateSettingDialogStoresSpeedAndDirection() {
        open();
        click(R.id.llAnimationSetting);
        AlertDialog dialog = dialog();
        SeekBar speed = (SeekBar) dialog.findViewById(R.id.auto_scroll_speed);
        // The speed bar opens at progress 4. Progress 9 is stored as 1.0 and spinner position 1 as
        // direction 2, so neither value is saved as its raw widget index.
        assertEquals(4, speed.getProgress());
        speed.setProgress(9);
        ((Spinner) dialog.findViewById(R.id.animation_direction_spinner)).setSelection(1);
        ok(dialog);
        assertEquals(1.0f, prefs.getFloat("animation_speed", 0), 0.001f);
        assertEquals(2, prefs.getInt("animation_direction", 0));
    }

    @Test
    public void autoChangeSwitchStoresTheFlagAndSchedulesOrCancelsTheAlarm() {
        open();
        // Clicking the whole preference row turns the flag on, records a start time within a
        // second of now and schedules the first alarm 120 minutes out, the interval used when none
        // is stored.
        click(R.id.auto_change_wallpaper_preference);
        assertTrue(prefs.getBoolean("auto_change_wallpaper", false));
        assertEquals(System.currentTimeMillis(), prefs.getLong("auto_change_wallpaper_started_time", 0), 1000);
        assertEquals(120, inMinutes(alarms.peekNextScheduledAlarm().getTriggerAtMs()));

        // The switch toggles it back off, and every scheduled alarm is cancelled rather than
        // replaced.
        click(R.id.auto_change_wallpaper_switch);
        assertFalse(prefs.getBoolean("auto_change_wallpaper", true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void autoChangeIntervalDialogStoresValueAndUnitAndReschedules() {
        // The flag is on beforehand, so confirming the dialog has a running schedule to replace.
        prefs.edit().putBoolean("auto_change_wallpaper", true).commit();
        open();
        click(R.id.llAutoChangeSetting);
        AlertDialog dialog = dialog();
        ((Spinner) dialog.findViewById(R.id.auto_change_wallpaper_time_value_spinner)).setSelection(4);
        Spinner unit = (Spinner) dialog.findViewById(R.id.auto_change_wallpaper_time_unit_spinner);
        // The unit spinner opens at position 1, and position 2 reads Days. Choosing value position
        // 4 and unit position 0 stores 5 and 0 and puts the next alarm 5 minutes out, so position
        // 4 means 5 and unit 0 means minutes.
        assertEquals(1, unit.getSelectedItemPosition());
        assertEquals("Days", unit.getItemAtPosition(2));
        unit.setSelection(0);
        ok(dialog);
        assertEquals(5, prefs.getInt("auto_change_wallpaper_time", 0));
        assertEquals(0, prefs.getInt("auto_change_wallpaper_time_UNIT", -1));
        assertEquals(5, inMinutes(alarms.peekNextScheduledAlarm().getTriggerAtMs()));
    }

    private PreferenceFragment settings() {
        // Finds the Settings fragment among the activity's framework fragments by type, and fails
        // with AssertionError when the tab has not attached one.
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof WallpaperSettingFragment) {
                return (PreferenceFragment) fragment;
            }
        }
        throw new AssertionError("no settings tab");
    }

    private Intent clickPreference(String key) {
        // Clicks every row whose key matches, then returns the next activity the app started,
        // which is null when the clicks started none.
        ListView list = (ListView) settings().getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(null, i, 0);
            }
        }
        return shadowOf(app).getNextStartedActivity();
    }

    /** An app on the device that shows VIEW intents of the scheme. */
    private void installViewer(String scheme) {
        // Registers an activity with a VIEW filter for the scheme, so intents of that scheme
        // resolve while activity checking is on.
        ComponentName viewer = new ComponentName("viewer." + scheme, "viewer." + scheme + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void linksOpenTheirAppOrTheBrowserAndHelpOpensTheHelpScreen() throws Exception {
        // With checking on, starting an Intent that nothing resolves throws, so the https viewer
        // is installed before any link is clicked.
        shadowOf(app).checkActivities(true);
        installViewer("https");
        open();
        assertEquals("https://twitter.com/ExamplePublisher", clickPreference("twitter_key").getDataString());
        assertEquals("https://www.facebook.com/pages/examplepublisher/100000000000", clickPreference("fb_key").getDataString());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Publisher",
                clickPreference("more_apps_key").getDataString());
        // Once an app handles its own scheme, the first link uses that scheme instead of its web
        // address.
        installViewer("twitter");
        assertEquals("twitter://user?screen_name=ExamplePublisher", clickPreference("twitter_key").getDataString());
        assertEquals(HelpActivity.class.getName(), clickPreference("help_key").getComponent().getClassName());
    }

    @Test
    public void offlineOnlyHelpIsListed() {
        // With no active network the tab drops the online links and keeps five preferences, and
        // help still opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals(5, settings().getPreferenceScreen().getPreferenceCount());
        assertNull(settings().findPreference("fb_key"));
        assertEquals(HelpActivity.class.getName(), clickPreference("help_key").getComponent().getClassName());
    }
}

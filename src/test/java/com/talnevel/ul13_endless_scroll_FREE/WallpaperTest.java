/*
 * Robolectric tests that run the live wallpaper through its service engine and check the pixels it
 * draws into a bitmap-backed surface. Each test writes its settings into the default shared
 * preferences: file paths, animation type, speed and direction, or auto change. It writes PNG
 * files into the app's private folder, then builds a LiveWallpaper of a given screen size and
 * reads its pixels. Scrolling tests use a gradient whose red channel encodes the image column.
 * Touch events go straight to engine.onTouchEvent. Time moves either by idling the main looper in
 * 20 ms steps or by waiting in real time until a pixel condition holds.
 */
package com.talnevel.ul13_endless_scroll_FREE;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.IntUnaryOperator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BitmapSurfaceHolder;
import stubs.DeviceHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live wallpaper as WallpaperService runs it, and auto change. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    private Context context;
    private SharedPreferences prefs;
    /**
     * showWallpaper copies service, engine and surface out of the current LiveWallpaper and
     * overwrites them on every call, so later helpers act on the newest one.
     */
    private WallpaperService service;
    private WallpaperService.WallpaperEngine engine;
    private BitmapSurfaceHolder surface;
    private LiveWallpaper wallpaper;

    @Before
    public void setUp() {
        // The tests write their settings here and read the auto change results back from here.
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** A 400x200 wallpaper whose red channel tells the column: red = x / 2. */
    private String gradient() throws IOException {
        // Example: column 0 has red 0, column 199 has red 99 and column 399 has red 199. Each red
        // value covers two columns, so column() gives the column only to within one, which is why
        // the scroll asserts allow a delta of 2.
        return image("gradient.png", 400, 200, x -> Color.rgb(x / 2, 0, 0));
    }

    static String image(Context context, String name, int width, int height, IntUnaryOperator colourOfColumn) throws IOException {
        // Color.rgb gives alpha 255, so every pixel is opaque and reads back exactly.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, colourOfColumn.applyAsInt(x));
            }
        }
        // A second image with the same name overwrites the first, because FileOutputStream
        // truncates the file; the absolute path is what the tests store in the preferences.
        File file = new File(context.getDir(Utility.DIRECTORY_NAME, Context.MODE_PRIVATE), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colours survive exactly; the quality argument is ignored for
            // PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private String image(String name, int width, int height, IntUnaryOperator colourOfColumn) throws IOException {
        return image(context, name, width, height, colourOfColumn);
    }

    private String solid(String name, int colour) throws IOException {
        // A 50x100 image has the 1:2 shape of the 100x200 portrait screen, so once scaled up it
        // fills the screen and any pixel shows the colour.
        return image(name, 50, 100, x -> colour);
    }

    private void select(String portrait, String landscape) {
        // commit writes synchronously, so the paths are stored before the next wallpaper is built;
        // a null value removes the key, as SharedPreferences.Editor does.
        prefs.edit().putString("selected_portrait_wallpaper_path", portrait)
                .putString("selected_landscape_wallpaper_path", landscape).commit();
    }

    private void showWallpaper(int width, int height) {
        wallpaper = new LiveWallpaper(width, height);
        service = wallpaper.service;
        engine = wallpaper.engine;
        surface = wallpaper.surface;
    }

    private int pixel(int x) {
        return wallpaper.pixel(x);
    }

    /** The wallpaper column drawn at x of the gradient wallpaper. */
    private int column(int x) {
        // Doubles the red channel to get the column back: red 30 gives column 60. An odd column
        // reads one less, because x / 2 dropped the remainder.
        return Color.red(pixel(x)) * 2;
    }

    private void waitForPixel(int x, java.util.function.IntPredicate condition) {
        wallpaper.waitForPixel(x, condition);
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Each step moves the main looper's clock 20 ms, so frames(45) moves it 900 ms.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** Touch events from fromX to toX over the given time; the finger then rests before it lifts. */
    private void swipe(float fromX, float toX, int steps, long duration, long restBeforeUp) {
        // All events share the down time. Example: swipe(90, 30, 6, 300, 500) moves 10 px every 50
        // ms and reaches 30 at 300 ms. Ten resting moves at x 30 follow, from 300 to 750 ms, and
        // the up comes at 800 ms, so the finger is still when it lifts. With steps 0, only the
        // down and the up are sent.
        long start = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        for (int i = 1; i <= steps; i++) {
            engine.onTouchEvent(MotionEvent.obtain(start, start + duration * i / steps, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / steps, 50, 0));
        }
        for (long rest = 0; rest < restBeforeUp; rest += 50) {
            engine.onTouchEvent(MotionEvent.obtain(start, start + duration + rest, MotionEvent.ACTION_MOVE, toX, 50, 0));
        }
        engine.onTouchEvent(MotionEvent.obtain(start, start + duration + restBeforeUp, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void drawsTheSelectedFileForTheOrientationScaledToCover() throws IOException {
        // The portrait path is used on the 100x200 screen and the landscape path on the 200x100
        // one. The far-corner pixel shows the image only if the scaled image covers the whole
        // surface.
        select(solid("portrait.png", Color.RED), solid("landscape.png", Color.BLUE));
        showWallpaper(100, 200);
        assertEquals(Color.RED, pixel(0));
        assertEquals(Color.RED, surface.bitmap.getPixel(99, 199));

        showWallpaper(200, 100);
        assertEquals(Color.BLUE, pixel(0));
        assertEquals(Color.BLUE, surface.bitmap.getPixel(199, 99));
    }

    @Test
    public void withNothingDownloadedOrAnUnreadableFileDrawsTheDownloadMessage() throws IOException {
        File unreadable = new File(context.getDir(Utility.DIRECTORY_NAME, Context.MODE_PRIVATE), "unreadable.jpeg");
        // Plain text under a .jpeg name, so decoding it as an image fails.
        Files.write(unreadable.toPath(), "not an image".getBytes());
        // A null path removes the selection keys, covering the case where nothing was downloaded.
        for (String path : new String[]{null, unreadable.getAbsolutePath()}) {
            select(path, path);
            showWallpaper(400, 200);
            assertEquals(Color.BLACK, pixel(0));
            boolean text = false;
            for (int x = 0; x < 400; x++) {
                // Rows 100 to 139 lie around the middle of the 200 px tall screen; any non-black
                // pixel there counts as drawn message text.
                for (int y = 100; y < 140; y++) {
                    text |= surface.bitmap.getPixel(x, y) != Color.BLACK;
                }
            }
            assertTrue(text);
        }
    }

    @Test
    public void flickDragScrollsAndWrapsEndlessly() throws IOException {
        // On the 100x200 screen the 400x200 gradient's height matches, so one screen pixel shows
        // one image column.
        select(gradient(), null);
        showWallpaper(100, 200);
        assertEquals(0, column(0));

        // Dragging 60 px left and resting before the lift moves the view by exactly 60 columns.
        swipe(90, 30, 6, 300, 500);
        frames(2);
        assertEquals(60, column(0), 2);

        // Past the right end the image starts again from its left edge.
        swipe(330, 40, 6, 300, 500);
        frames(2);
        assertEquals(350, column(0), 2);
        assertEquals(20, column(70), 2);
        swipe(90, 30, 6, 300, 500);
        frames(2);
        assertEquals(10, column(0), 2);
    }

    @Test
    public void flickFlingGlidesThenStops() throws IOException {
        select(gradient(), null);
        showWallpaper(100, 200);
        // 80 px in 40 ms with no rest, so the finger is still moving fast at the lift.
        swipe(90, 10, 4, 40, 0);
        frames(1);
        int afterRelease = pixel(0);
        frames(3);
        assertNotEquals(afterRelease, pixel(0));
        // 80 frames is 1.6 s of looper time; afterwards five more frames must change nothing.
        frames(80);
        int settled = pixel(0);
        frames(5);
        assertEquals(settled, pixel(0));
    }

    @Test
    public void autoScrollMovesByItselfInTheStoredDirection() throws IOException {
        // The test waits in real time because this scroll runs without any touch; red 4 means
        // column 8 or more has been reached.
        prefs.edit().putInt("animation_type", 1).putFloat("animation_speed", 1.0f)
                .putInt("animation_direction", 2).commit();
        select(gradient(), null);
        showWallpaper(100, 200);
        waitForPixel(0, c -> Color.red(c) >= 4);
        int before = column(0);
        swipe(10, 90, 4, 200, 0);
        frames(2);
        assertTrue(column(0) >= before);

        // Only the direction changes; the wallpaper must pick this up and reach a column past 300.
        prefs.edit().putInt("animation_direction", 1).commit();
        waitForPixel(0, c -> Color.red(c) > 150);
    }

    @Test
    public void switchMovesOnePageOnASwipeOverFortyPixels() throws IOException {
        prefs.edit().putInt("animation_type", 3).commit();
        select(gradient(), null);
        showWallpaper(100, 200);

        // A 35 px swipe is under the 40 px threshold, so after 900 ms of frames the view stays at
        // column 0.
        swipe(60, 25, 0, 50, 0);
        frames(45);
        assertEquals(0, column(0));

        // Each swipe moves exactly one page of 33 px, so repeated swipes don't drift.
        for (int page = 1; page <= 6; page++) {
            // 60 px swipes, each allowed 45 frames to settle, so page n must read column 33n
            // within 1.
            swipe(80, 20, 0, 50, 0);
            frames(45);
            assertEquals(page * 33, column(0), 1);
        }
    }

    @Test
    public void reloadsOnPreferenceChangeBroadcastAndOrientationChange() throws IOException {
        select(solid("red.png", Color.RED), null);
        showWallpaper(100, 200);
        assertEquals(Color.RED, pixel(0));

        // The path and selected_wallpaper_id change in one commit, with no broadcast.
        prefs.edit().putString("selected_portrait_wallpaper_path", solid("green.png", Color.GREEN))
                .putInt("selected_wallpaper_id", 2).commit();
        waitForPixel(0, c -> c == Color.GREEN);

        select(solid("blue.png", Color.BLUE), null);
        // The new path is picked up only through the auto change broadcast here.
        context.sendBroadcast(new Intent(Utility.AUTO_CHANGE_WALLPAPER_BROADCAST_ACTION));
        waitForPixel(0, c -> c == Color.BLUE);

        // An unknown animation type shows nothing and breaks nothing; a known one shows again.
        prefs.edit().putInt("animation_type", 0).commit();
        // The condition never holds, so this always runs the looper and real time for the full 500
        // ms.
        DeviceHost.runUntil(() -> false, 500);
        prefs.edit().putInt("animation_type", 2).putString("selected_portrait_wallpaper_path", solid("cyan.png", Color.CYAN)).commit();
        waitForPixel(0, c -> c == Color.CYAN);

        // A preview engine opened and closed meanwhile: the running wallpaper, shown again, still gets orientation changes.
        engine.onVisibilityChanged(false);
        // The preview engine is created and destroyed while the running engine is hidden.
        WallpaperService.WallpaperEngine preview = (WallpaperService.WallpaperEngine) service.onCreateEngine();
        preview.onVisibilityChanged(true);
        preview.onVisibilityChanged(false);
        preview.onDestroy();
        engine.onVisibilityChanged(true);
        select(solid("yellow.png", Color.YELLOW), null);
        // A copy of the current configuration, so only the orientation differs; it is handed
        // straight to the service.
        Configuration landscape = new Configuration(context.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        service.onConfigurationChanged(landscape);
        waitForPixel(0, c -> c == Color.YELLOW);
    }

    private static JSONObject entry(int id, String path) throws Exception {
        // The same path for both orientations, so the entry shown does not depend on screen shape.
        return new JSONObject().put("wallpaper_id", id).put("portrait_wallpaper", path).put("landscape_wallpaper", path);
    }

    @Test
    public void autoChangeShowsTheEntryForTheElapsedIntervalsAndReshufflesAfterACycle() throws Exception {
        String red = solid("red.png", Color.RED);
        String blue = solid("blue.png", Color.BLUE);
        // Interval 1 with unit 0, started 90 s ago. The alarm assert below shows that one interval
        // is 60 s, so 90 000 / 60 000 = 1 interval has passed, and entry 1, blue, is shown.
        prefs.edit().putBoolean("auto_change_wallpaper", true)
                .putInt("auto_change_wallpaper_time", 1).putInt("auto_change_wallpaper_time_UNIT", 0)
                .putLong("auto_change_wallpaper_started_time", System.currentTimeMillis() - 90_000)
                .putString("selected_auto_change_wallpapers", new JSONArray().put(entry(1, red)).put(entry(2, blue)).toString())
                .commit();
        showWallpaper(100, 200);
        assertEquals(Color.BLUE, pixel(0));

        // At 150 s, 2 intervals have passed, which completes the cycle of two entries; the
        // receiver must restart the time, reshuffle, set the next alarm and broadcast.
        prefs.edit().putLong("auto_change_wallpaper_started_time", System.currentTimeMillis() - 150_000).commit();
        // Taken before onReceive, so a started time written by the receiver is at least this
        // value.
        long now = System.currentTimeMillis();
        new AutoWallpaperChangeReceiver().onReceive(context, new Intent());

        assertTrue(prefs.getLong("auto_change_wallpaper_started_time", 0) >= now);
        JSONArray shuffled = new JSONArray(prefs.getString("selected_auto_change_wallpapers", null));
        assertEquals(2, shuffled.length());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The next alarm is one interval, 60 s, after the restart, with 2 s allowed for the test's
        // own running time.
        assertEquals(now + 60_000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs(), 2_000);
        assertEquals(Utility.AUTO_CHANGE_WALLPAPER_BROADCAST_ACTION,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // The started time was reset, so no interval has passed and the first entry of the
        // reshuffled list must show.
        int first = shuffled.getJSONObject(0).getString("portrait_wallpaper").equals(red) ? Color.RED : Color.BLUE;
        waitForPixel(0, c -> c == first);
    }
}

/*
 * Robolectric tests for the My Wallpapers list, driven through SettingActivity after wallpapers
 * are downloaded or bought from the shop. Each test starts a DeviceHost, adjusts its server or
 * billing as needed, and reads the selection and file paths back from the default shared
 * preferences. Navigation and downloads go through the Screens helpers, and asynchronous results
 * are awaited with DeviceHost.runUntil. Two tests put local server sockets at the app's addresses
 * to control when a connection is accepted, held or dropped.
 */
package com.talnevel.ul13_endless_scroll_FREE;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevel.ul13_endless_scroll_FREE.model.ShopModel;
import com.talnevel.ul13_endless_scroll_FREE.settings.SettingActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import stubs.DeviceHost;
import stubs.VendorServer;

import static com.talnevel.ul13_endless_scroll_FREE.ShopTest.assertColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Wallpapers with wallpapers the shop downloaded. */
@RunWith(RobolectricTestRunner.class)
public class MyWallpapersTest {

    /**
     * RGB values of the test images without an alpha byte, compared by assertColour with pixels
     * read from banners and the wallpaper.
     */
    private static final int OCEAN_ON = 0x1E88E5, OCEAN_OFF = 0x0C365B, FOREST_ON = 0x43A047, OCEAN_PORTRAIT = 0x186CB7;
    private DeviceHost host;
    private SharedPreferences prefs;
    private SettingActivity activity;
    /**
     * Kept so a test can recreate the same activity, as a screen rotation does.
     */
    private ActivityController<SettingActivity> screen;

    @Before
    public void setUp() throws Exception {
        host = new DeviceHost();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /** Ocean, then Forest in a later second (download times are kept in seconds), downloaded from the shop. */
    private void downloadOceanThenForest() {
        screen = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = Screens.open(screen);
        Screens.download(activity, "Ocean");
        // Waiting for the clock's second to tick over gives Forest a strictly later stamp than
        // Ocean, which makes the newest-first order certain.
        long second = System.currentTimeMillis() / 1000;
        assertTrue(DeviceHost.runUntil(() -> System.currentTimeMillis() / 1000 > second));
        Screens.download(activity, "Forest");
    }

    /** Ocean, then Forest, downloaded; My Wallpapers shown with both rows laid out. */
    private ListView downloadBoth() {
        downloadOceanThenForest();
        return shown();
    }

    private ListView shown() {
        ListView list = Screens.myWallpapers(activity);
        // Waits until every row is laid out, so row() can find any title among the list's
        // children.
        assertTrue(DeviceHost.runUntil(() -> list.getChildCount() == list.getCount() && list.getCount() > 0));
        return list;
    }

    private View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tvMyWallpaperTitle)).getText().toString())) {
                return row;
            }
        }
        // Only laid-out rows are searched, so a title that is scrolled out of view also fails
        // here.
        throw new AssertionError(title + " is not listed");
    }

    private int banner(ListView list, String title) {
        ImageView banner = (ImageView) row(list, title).findViewById(R.id.ivMyBanners);
        // Pixel (10, 10) samples the banner's solid colour. The cast requires the banner to hold a
        // BitmapDrawable.
        return ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(10, 10);
    }

    /**
     * In these tests, position 0 of the options dialog uninstalls and position 1 updates.
     */
    private void option(ListView list, String title, int position) {
        row(list, title).findViewById(R.id.ibOptions).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, position, 0);
        // Idling runs whatever the choice posted to the main looper before the test inspects the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONArray autoChangeList() {
        return Utility.getSelectedAutoChangeWallpapers(activity);
    }

    private static boolean progressShowing() {
        // Checks every dialog shown so far, because the progress dialog may not be the latest one.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing());
    }

    /** The app's next connection to the socket, taken while the main looper runs. */
    private static Socket nextCall(ServerSocket socket) throws IOException {
        // The 20 ms accept timeout keeps each poll short so the main looper runs between attempts.
        // A timeout throws an IOException, which counts as "not yet".
        socket.setSoTimeout(20);
        // A one-element array lets the lambda hand the accepted socket out.
        Socket[] call = new Socket[1];
        assertTrue(DeviceHost.runUntil(() -> {
            try {
                call[0] = socket.accept();
                return true;
            } catch (IOException e) {
                return false;
            }
        }));
        return call[0];
    }

    @Test
    public void listsDownloadsNewestFirstWithTheSelectedOneOn() {
        activity = Screens.open();
        Screens.myWallpapers(activity);
        // With nothing downloaded, the empty message shows and the list is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoWallpapers).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lvWallpapers).getVisibility());

        activity.setNavigationItem(2);
        // Sunset is bought, never downloaded: it comes after every download.
        host.billing.setOwned("wallpaper_sunset");
        downloadOceanThenForest();
        ListView list = Screens.myWallpapers(activity);
        // Two of the three rows fit the screen.
        assertTrue(DeviceHost.runUntil(() -> list.getCount() == 3 && list.getChildCount() == 2));
        String[] newestFirst = {"Forest", "Ocean", "Sunset"};
        for (int i = 0; i < newestFirst.length; i++) {
            assertEquals(newestFirst[i], ((ShopModel) list.getAdapter().getItem(i)).getWallpaperTitle());
        }
        // The download time is stored in seconds, which an int holds on any date.
        assertEquals(System.currentTimeMillis() / 1000, Screens.myWallpaper(activity, "Forest").getDownloadTimeStamp(), 60);
        // Forest (id 2) is selected after both downloads, so its banner shows the on colour while
        // Ocean shows the off colour.
        assertEquals(2, prefs.getInt("selected_wallpaper_id", 0));
        assertColour(FOREST_ON, banner(list, "Forest"));
        assertColour(OCEAN_OFF, banner(list, "Ocean"));
    }

    @Test
    public void tappingABannerSelectsItAndTheLiveWallpaperShowsIt() {
        ListView list = downloadBoth();
        // The live wallpaper is running before the tap, so the test sees it switch to Ocean's
        // image.
        LiveWallpaper wallpaper = new LiveWallpaper(100, 200);
        row(list, "Ocean").findViewById(R.id.ivMyBanners).performClick();
        assertEquals(1, prefs.getInt("selected_wallpaper_id", 0));
        ShopModel ocean = Screens.myWallpaper(activity, "Ocean");
        assertEquals(ocean.getWallpaperPortraitFilePath(), prefs.getString("selected_portrait_wallpaper_path", null));
        assertEquals(ocean.getWallpaperLandscapeFilePath(), prefs.getString("selected_landscape_wallpaper_path", null));
        assertTrue(DeviceHost.runUntil(() -> list.getChildCount() == 2));
        assertColour(OCEAN_ON, banner(list, "Ocean"));
        // Masking with 0xFF keeps the blue byte: 0x186CB7 gives 0xB7 (183), so any pixel with blue
        // from 179 to 187 passes.
        wallpaper.waitForPixel(0, colour -> Math.abs((colour & 0xFF) - (OCEAN_PORTRAIT & 0xFF)) < 5);
    }

    @Test
    public void autoChangeCheckboxesAddAndRemoveWallpapers() throws Exception {
        ListView list = downloadBoth();
        CheckBox ocean = (CheckBox) row(list, "Ocean").findViewById(R.id.cbWallpaperChecked);
        // The checkbox stays disabled until auto change is switched on in the settings page.
        assertFalse(ocean.isEnabled());

        activity.setNavigationItem(0);
        activity.findViewById(R.id.auto_change_wallpaper_preference).performClick();
        list = shown();
        ocean = (CheckBox) row(list, "Ocean").findViewById(R.id.cbWallpaperChecked);
        assertTrue(ocean.isEnabled());
        assertTrue(ocean.isChecked());
        ocean.performClick();
        // Unchecking removes Ocean and leaves Forest (id 2). Checking it again appends Ocean at
        // the end, so its id 1 is now at index 1.
        assertEquals(1, autoChangeList().length());
        assertEquals(2, autoChangeList().getJSONObject(0).getInt("wallpaper_id"));
        ocean.performClick();
        assertEquals(2, autoChangeList().length());
        assertEquals(1, autoChangeList().getJSONObject(1).getInt("wallpaper_id"));
    }

    @Test
    public void uninstallDeletesTheFilesAndMovesTheSelection() throws Exception {
        ListView list = downloadBoth();
        ShopModel forest = Screens.myWallpaper(activity, "Forest");
        // Option 0 on Forest, the selected wallpaper, uninstalls it.
        option(list, "Forest", 0);
        for (File file : Utility.getImagePaths(activity, forest)) {
            assertFalse(file + " is deleted", file.exists());
        }
        assertFalse(Screens.installed(activity, "Forest"));
        // The selection moves to the remaining Ocean with its portrait path, and the auto-change
        // list keeps only Ocean.
        assertEquals(1, prefs.getInt("selected_wallpaper_id", 0));
        assertEquals(Screens.myWallpaper(activity, "Ocean").getWallpaperPortraitFilePath(),
                prefs.getString("selected_portrait_wallpaper_path", null));
        assertEquals(1, autoChangeList().length());
        assertEquals(1, autoChangeList().getJSONObject(0).getInt("wallpaper_id"));
        assertEquals(1, Screens.myWallpapers(activity).getCount());

        // After the last one is uninstalled, the next download is selected as on first use.
        option(shown(), "Ocean", 0);
        activity = Screens.open();
        Screens.download(activity, "Forest");
        list = shown();
        assertEquals(2, prefs.getInt("selected_wallpaper_id", 0));
        assertEquals(Screens.myWallpaper(activity, "Forest").getWallpaperPortraitFilePath(),
                prefs.getString("selected_portrait_wallpaper_path", null));
        assertColour(FOREST_ON, banner(list, "Forest"));
    }

    @Test
    public void updateDownloadsAgainAndRepointsTheSelection() {
        downloadBoth();
        assertEquals(2, prefs.getInt("selected_wallpaper_id", 0));
        // Ocean (id 1) is raised to version 2 on the server; after the update its stored current
        // version must read 2.
        host.server.setVersion(1, 2);
        // The screen is turned: SettingActivity is made anew, its pages restored.
        activity = Screens.open(screen.recreate());
        ListView list = shown();

        // Too little free storage, found after the shop check: the message shows and the screen is let go.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 0, 0);
        option(list, "Ocean", 1);
        String noRoom = activity.getString(R.string.wallpapers_insufficient_memory);
        assertTrue(DeviceHost.runUntil(() -> noRoom.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        assertFalse(progressShowing());
        // Free and available blocks are restored to 500,000 of 1,000,000, so the retry has room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);

        // Deleting the portrait file shows that the update writes it afresh.
        new File(Screens.myWallpaper(activity, "Ocean").getWallpaperPortraitFilePath()).delete();

        option(list, "Ocean", 1);
        assertTrue(DeviceHost.runUntil(() -> Screens.myWallpaper(activity, "Ocean").getCurrentVersion() == 2));
        ShopModel ocean = Screens.myWallpaper(activity, "Ocean");
        assertTrue(new File(ocean.getWallpaperPortraitFilePath()).exists());
        // After the update, Ocean (id 1) is the selected wallpaper and the landscape path points
        // at its file.
        assertEquals(1, prefs.getInt("selected_wallpaper_id", 0));
        assertEquals(ocean.getWallpaperLandscapeFilePath(), prefs.getString("selected_landscape_wallpaper_path", null));
    }

    @Test
    public void anUpdateThatCannotDownloadKeepsTheOldFiles() throws IOException {
        downloadBoth();
        host.server.setVersion(1, 2);
        activity = Screens.open();
        ListView list = shown();
        ShopModel ocean = Screens.myWallpaper(activity, "Ocean");
        // The shop still answers, but the images' address drops every connection.
        int imagesPort = URI.create(ocean.getBannerONURL()).getPort();
        // The first server is stopped so its images port is free. A new server on any free port
        // answers the shop check, while a plain socket takes the images port and never replies.
        host.server.stop();
        VendorServer shop = new VendorServer(0);
        Utility.API_URL = shop.apiUrl();
        try (ServerSocket images = new ServerSocket(imagesPort, 50, InetAddress.getByName("127.0.0.1"))) {
            option(list, "Ocean", 1);
            // The first request line asks for Ocean's on-banner, showing the update reached the
            // image download. Closing the socket then drops that download.
            try (Socket call = nextCall(images)) {
                assertTrue(new BufferedReader(new InputStreamReader(call.getInputStream())).readLine().contains("1_banner_on"));
            }
        } finally {
            shop.stop();
        }
        // Every old file is still present after the failed update.
        for (File file : Utility.getImagePaths(activity, ocean)) {
            assertTrue(file + " is kept", file.exists());
        }
    }

    @Test
    public void aWallpaperInstalledAgainKeepsOneAutoChangeEntry() throws Exception {
        activity = Screens.open();
        Screens.download(activity, "Ocean");
        // Recording the same wallpaper as installed a second time must not add a duplicate
        // auto-change entry.
        activity.updateMyWallpaperDB(Screens.myWallpaper(activity, "Ocean"));
        assertEquals(1, autoChangeList().length());
    }

    @Test
    public void aPurchasedWallpaperIsInstalledWithItsInstallButton() throws IOException {
        host.billing.setOwned("wallpaper_sunset");
        screen = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = Screens.open(screen);
        assertTrue(DeviceHost.runUntil(() -> Screens.myWallpaper(activity, "Sunset") != null));
        ListView list = shown();
        View sunset = row(list, "Sunset");
        // A bought but uninstalled wallpaper shows only its install button: the options button and
        // checkbox are hidden.
        assertEquals(View.GONE, sunset.findViewById(R.id.ibOptions).getVisibility());
        assertEquals(View.GONE, sunset.findViewById(R.id.cbWallpaperChecked).getVisibility());

        // The user leaves before the shop check answers: its late failure crashes nothing.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on any thread are collected here instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The socket accepts the shop check but never answers. Destroying the activity while the
        // call is held, then closing the connection, makes the request fail only after the screen
        // is gone.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            Utility.API_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/api";
            sunset.findViewById(R.id.btnInstall).performClick();
            Socket call = nextCall(silent);
            screen.pause().stop().destroy();
            call.close();
            // Waits a bounded time for any crash. The return value is ignored because the pass
            // condition is that none arrives.
            DeviceHost.runUntil(() -> !crashes.isEmpty(), 2_000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            // The API address is pointed back at the main server for the rest of the test.
            Utility.API_URL = host.server.apiUrl();
        }
        assertEquals(List.of(), crashes);

        activity = Screens.open();
        ListView shownAgain = shown();
        // On a fresh screen the install button reaches the real server, and the install completes.
        row(shownAgain, "Sunset").findViewById(R.id.btnInstall).performClick();

        assertTrue(DeviceHost.runUntil(() -> Screens.installed(activity, "Sunset")));
        // Once installed, the row switches to the installed layout: the install button is hidden,
        // and the options button and checkbox are shown.
        assertTrue(DeviceHost.runUntil(() -> row(shownAgain, "Sunset").findViewById(R.id.btnInstall).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, row(shownAgain, "Sunset").findViewById(R.id.ibOptions).getVisibility());
        assertEquals(View.VISIBLE, row(shownAgain, "Sunset").findViewById(R.id.cbWallpaperChecked).getVisibility());
    }
}

package com.talnevel.ul13_endless_scroll_FREE;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevel.ul13_endless_scroll_FREE.model.ShopModel;
import com.talnevel.ul13_endless_scroll_FREE.settings.SettingActivity;

import java.io.File;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.DeviceHost;

import static com.talnevel.ul13_endless_scroll_FREE.ShopTest.assertColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 to 17 and the two mends: My Wallpapers with wallpapers the shop downloaded. */
@RunWith(RobolectricTestRunner.class)
public class MyWallpapersTest {

    private static final int OCEAN_ON = 0x1E88E5, OCEAN_OFF = 0x0C365B, FOREST_ON = 0x43A047, OCEAN_PORTRAIT = 0x186CB7;
    private DeviceHost host;
    private SharedPreferences prefs;
    private SettingActivity activity;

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
        activity = Screens.open();
        Screens.download(activity, "Ocean");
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
        throw new AssertionError(title + " is not listed");
    }

    private int banner(ListView list, String title) {
        ImageView banner = (ImageView) row(list, title).findViewById(R.id.ivMyBanners);
        return ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(10, 10);
    }

    private void option(ListView list, String title, int position) {
        row(list, title).findViewById(R.id.ibOptions).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONArray autoChangeList() {
        return Utility.getSelectedAutoChangeWallpapers(activity);
    }

    @Test
    public void listsDownloadsNewestFirstWithTheSelectedOneOn() {
        activity = Screens.open();
        Screens.myWallpapers(activity);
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
        assertEquals(2, prefs.getInt("selected_wallpaper_id", 0));
        assertColour(FOREST_ON, banner(list, "Forest"));
        assertColour(OCEAN_OFF, banner(list, "Ocean"));
    }

    @Test
    public void tappingABannerSelectsItAndTheLiveWallpaperShowsIt() {
        ListView list = downloadBoth();
        LiveWallpaper wallpaper = new LiveWallpaper(100, 200);
        row(list, "Ocean").findViewById(R.id.ivMyBanners).performClick();
        assertEquals(1, prefs.getInt("selected_wallpaper_id", 0));
        ShopModel ocean = Screens.myWallpaper(activity, "Ocean");
        assertEquals(ocean.getWallpaperPortraitFilePath(), prefs.getString("selected_portrait_wallpaper_path", null));
        assertEquals(ocean.getWallpaperLandscapeFilePath(), prefs.getString("selected_landscape_wallpaper_path", null));
        assertTrue(DeviceHost.runUntil(() -> list.getChildCount() == 2));
        assertColour(OCEAN_ON, banner(list, "Ocean"));
        wallpaper.waitForPixel(0, colour -> Math.abs((colour & 0xFF) - (OCEAN_PORTRAIT & 0xFF)) < 5);
    }

    @Test
    public void autoChangeCheckboxesAddAndRemoveWallpapers() throws Exception {
        ListView list = downloadBoth();
        CheckBox ocean = (CheckBox) row(list, "Ocean").findViewById(R.id.cbWallpaperChecked);
        assertFalse(ocean.isEnabled());

        activity.setNavigationItem(0);
        activity.findViewById(R.id.auto_change_wallpaper_preference).performClick();
        list = shown();
        ocean = (CheckBox) row(list, "Ocean").findViewById(R.id.cbWallpaperChecked);
        assertTrue(ocean.isEnabled());
        assertTrue(ocean.isChecked());
        ocean.performClick();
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
        option(list, "Forest", 0);
        for (File file : Utility.getImagePaths(activity, forest)) {
            assertFalse(file + " is deleted", file.exists());
        }
        assertFalse(Screens.installed(activity, "Forest"));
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
        host.server.setVersion(1, 2);
        activity = Screens.open();
        ListView list = shown();
        new File(Screens.myWallpaper(activity, "Ocean").getWallpaperPortraitFilePath()).delete();

        option(list, "Ocean", 1);
        assertTrue(DeviceHost.runUntil(() -> Screens.myWallpaper(activity, "Ocean").getCurrentVersion() == 2));
        ShopModel ocean = Screens.myWallpaper(activity, "Ocean");
        assertTrue(new File(ocean.getWallpaperPortraitFilePath()).exists());
        assertEquals(1, prefs.getInt("selected_wallpaper_id", 0));
        assertEquals(ocean.getWallpaperLandscapeFilePath(), prefs.getString("selected_landscape_wallpaper_path", null));
    }

    @Test
    public void aWallpaperInstalledAgainKeepsOneAutoChangeEntry() throws Exception {
        activity = Screens.open();
        Screens.download(activity, "Ocean");
        activity.updateMyWallpaperDB(Screens.myWallpaper(activity, "Ocean"));
        assertEquals(1, autoChangeList().length());
    }

    @Test
    public void aPurchasedWallpaperIsInstalledWithItsInstallButton() {
        host.billing.setOwned("wallpaper_sunset");
        activity = Screens.open();
        assertTrue(DeviceHost.runUntil(() -> Screens.myWallpaper(activity, "Sunset") != null));
        ListView list = shown();
        View sunset = row(list, "Sunset");
        assertEquals(View.GONE, sunset.findViewById(R.id.ibOptions).getVisibility());
        assertEquals(View.GONE, sunset.findViewById(R.id.cbWallpaperChecked).getVisibility());
        sunset.findViewById(R.id.btnInstall).performClick();

        assertTrue(DeviceHost.runUntil(() -> Screens.installed(activity, "Sunset")));
        assertTrue(DeviceHost.runUntil(() -> row(list, "Sunset").findViewById(R.id.btnInstall).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, row(list, "Sunset").findViewById(R.id.ibOptions).getVisibility());
        assertEquals(View.VISIBLE, row(list, "Sunset").findViewById(R.id.cbWallpaperChecked).getVisibility());
    }
}

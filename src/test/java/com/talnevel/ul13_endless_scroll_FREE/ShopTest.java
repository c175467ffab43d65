/*
 * Exercises SettingActivity's Shop tab and the preview screen against a per-test DeviceHost, whose
 * server serves the catalogue and images and whose billing object answers purchases. Most tests
 * open the tab through Screens and press a row's buttons. They then wait with DeviceHost.runUntil
 * for background loads to settle before checking the list, the database rows that
 * Screens.myWallpaper reads, and the files on disk. A purchase is completed by replaying the
 * activity's last IntentSender request through onActivityResult. Offline image loading comes from
 * a Glide loader whose every fetch fails.
 */
package com.talnevel.ul13_endless_scroll_FREE;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.talnevel.ul13_endless_scroll_FREE.model.ShopModel;
import com.talnevel.ul13_endless_scroll_FREE.preview.PreviewActivity;
import com.talnevel.ul13_endless_scroll_FREE.settings.SettingActivity;

import java.io.File;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.DeviceHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Shop tab against the vendor server and Play billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private Application app;
    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new host for each test; tearDown stops its server.
        host = new DeviceHost();
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16) one at a time, each within 4,
     * and leaves alpha out; for 0x0C365B the shift of 8 compares 0x36. The failure message is the
     * actual colour in hex, so the whole pixel shows.
     */
    static void assertColour(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 4);
        }
    }

    @Test
    public void listsTheCatalogueByRankWithBannersAndTitles() {
        SettingActivity activity = Screens.open();
        ListView list = Screens.list(activity, R.id.lvShop);
        // Three rows in rank order, and only Sunset, the one bought later, reads Buy.
        assertEquals(3, list.getCount());
        String[] titles = {"Ocean", "Forest", "Sunset"};
        String[] actions = {"Download", "Download", "Buy"};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], text(row, R.id.tvShopTitle));
            assertEquals(actions[i], text(row, R.id.btnShopAction));
        }
        // Unlike getView, getChildAt returns the row on screen, whose banner is filled only once
        // its image load completes, hence the wait.
        ImageView banner = (ImageView) list.getChildAt(0).findViewById(R.id.ivShopBanner);
        assertTrue(DeviceHost.runUntil(() -> banner.getDrawable() instanceof GlideBitmapDrawable));
        // Ocean's OFF banner: 40% of its colour 0x1E88E5.
        assertColour(0x0C365B, ((GlideBitmapDrawable) banner.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void aReloadUpdatesKnownWallpapersAndKeepsWhatADownloadStored() {
        SettingActivity activity = Screens.open();
        Screens.download(activity, "Ocean");
        // After the server's version change a second activity reloads: the stored Ocean gets
        // download version 2, its current version stays 1, its portrait file stays on disk and it
        // stays out of the Shop list.
        host.server.setVersion(1, 2);

        SettingActivity again = Screens.open();
        assertTrue(DeviceHost.runUntil(() -> Screens.myWallpaper(again, "Ocean").getDownloadVersion() == 2));
        ShopModel ocean = Screens.myWallpaper(again, "Ocean");
        assertEquals(1, ocean.getCurrentVersion());
        assertTrue(new File(ocean.getWallpaperPortraitFilePath()).exists());
        assertNull(Screens.shopRow(again, "Ocean"));
        assertEquals(2, Screens.list(again, R.id.lvShop).getCount());
    }

    @Test
    public void withTheShopDisabledOrOfflineItSaysWhy() {
        // With no package enabled, the error view shows only after the load answers, hence the
        // wait.
        host.server.enabledPackages.clear();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView error = (TextView) activity.findViewById(R.id.tvShopError);
        assertTrue(DeviceHost.runUntil(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(activity.getString(R.string.wallpapers_shop_disabled), error.getText().toString());

        // Offline is detected during setup, so the message is already in place without waiting.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SettingActivity offline = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(offline.getString(R.string.wallpapers_no_internet),
                ((TextView) offline.findViewById(R.id.tvShopError)).getText().toString());
    }

    @Test
    public void downloadingAFreeWallpaperMovesItToMyWallpapers() {
        SettingActivity activity = Screens.open();
        Screens.download(activity, "Ocean");
        ShopModel ocean = Screens.myWallpaper(activity, "Ocean");
        // Every image path Utility lists for the wallpaper holds bytes, and entry 2 is the
        // portrait path stored in the database.
        for (File file : Utility.getImagePaths(activity, ocean)) {
            assertTrue(file + " exists", file.length() > 0);
        }
        assertEquals(ocean.getWallpaperPortraitFilePath(), Utility.getImagePaths(activity, ocean).get(2).getPath());
        // Ocean leaves the Shop list and, once that tab is shown, is the only row in My
        // Wallpapers.
        assertEquals(2, Screens.list(activity, R.id.lvShop).getCount());
        assertEquals(1, Screens.myWallpapers(activity).getCount());
        assertNotNull(Screens.myRow(activity, "Ocean"));
    }

    private String buySunset(SettingActivity activity) {
        // Buy starts the billing flow through an IntentSender. The test answers that request with
        // its own request code and a result built by the host's billing, then idles so the dialog
        // reporting the outcome is showing.
        Screens.shopRow(activity, "Sunset").findViewById(R.id.btnShopAction).performClick();
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK,
                host.billing.purchaseResult("wallpaper_sunset"));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void buyingEndsUnpurchasedUnlessTheStoreOwnsTheProduct() {
        SettingActivity activity = Screens.open();
        // Without ownership the flow ends unpurchased, the row stays and no database row is
        // written.
        assertEquals(activity.getString(R.string.wallpaper_not_purchased), buySunset(activity));
        assertNotNull(Screens.shopRow(activity, "Sunset"));
        assertNull(Screens.myWallpaper(activity, "Sunset"));

        // Once the store owns the product, the same flow reports a purchase. The row leaves the
        // Shop, the stored purchase status is 1, and My Wallpapers offers Install for it.
        host.billing.setOwned("wallpaper_sunset");
        assertEquals(activity.getString(R.string.wallpaper_purchased), buySunset(activity));
        assertNull(Screens.shopRow(activity, "Sunset"));
        assertEquals(1, Screens.myWallpaper(activity, "Sunset").getPurchaseStatus());
        Screens.myWallpapers(activity);
        assertEquals(View.VISIBLE, Screens.myRow(activity, "Sunset").findViewById(R.id.btnInstall).getVisibility());
    }

    @Test
    public void restoredPurchasesAreMarkedPurchased() {
        // Ownership set before opening is taken up during the load with no Buy click. The row
        // disappears, the product id joins the saved purchased set and the status becomes 1.
        host.billing.setOwned("wallpaper_sunset");
        SettingActivity activity = Screens.open();
        assertTrue(DeviceHost.runUntil(() -> Screens.shopRow(activity, "Sunset") == null));
        assertTrue(activity.getSharedPreferences(Utility.SHARED_PREFS, Context.MODE_PRIVATE)
                .getStringSet(Utility.PURCHASED_ITEMS, null).contains("wallpaper_sunset"));
        assertEquals(1, Screens.myWallpaper(activity, "Sunset").getPurchaseStatus());
    }

    private PreviewActivity preview() {
        // Opens the Ocean preview through the row's button, checks that the started Intent targets
        // PreviewActivity, and builds that activity from the same Intent so it gets what the row
        // passed.
        SettingActivity activity = Screens.open();
        Screens.shopRow(activity, "Ocean").findViewById(R.id.btnShopPreview).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    @Test
    public void previewPagesTheWallpapersPreviewImages() {
        PreviewActivity preview = preview();
        assertEquals("Ocean", ((Toolbar) preview.findViewById(R.id.toolBar)).getTitle());
        // Ocean's preview has two pages, and its image becomes visible only after its load
        // finishes.
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.previewPager)).getAdapter().getCount());
        ImageView image = (ImageView) preview.findViewById(R.id.ivPreview);
        assertTrue(DeviceHost.runUntil(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null));
    }

    /** The device offline: every image fetch fails as it does without a network. */
    private static class OfflineLoader implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Each fetch of a GlideUrl throws UnknownHostException naming the URL, which is how a
         * lookup fails with no network.
         */
        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return (url, width, height) -> new DataFetcher<InputStream>() {
                @Override
                public InputStream loadData(Priority priority) throws Exception {
                    throw new UnknownHostException(url.toStringUrl());
                }

                @Override
                public void cleanup() {
                }

                @Override
                public String getId() {
                    // The URL serves as the fetch's id, so results are keyed per address.
                    return url.toStringUrl();
                }

                @Override
                public void cancel() {
                }
            };
        }

        @Override
        public void teardown() {
        }
    }

    @Test
    public void previewOfflineShowsTheErrorWithARefreshButton() {
        // Puts the failing loader in place of Glide's URL loader before the preview begins
        // loading.
        Glide.get(app).register(GlideUrl.class, InputStream.class, new OfflineLoader());
        PreviewActivity preview = preview();
        View error = preview.findViewById(R.id.preview_llError);
        // Once the failed load is reported, the error layout shows the no-internet message and a
        // refresh button.
        assertTrue(DeviceHost.runUntil(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(preview.getString(R.string.preview_no_internet),
                ((TextView) preview.findViewById(R.id.preview_tvErrorMessage)).getText().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_ibRefresh).getVisibility());
    }
}

package com.talnevel.ul13_endless_scroll_FREE;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevel.ul13_endless_scroll_FREE.database.DatabaseHelper;
import com.talnevel.ul13_endless_scroll_FREE.model.ShopModel;
import com.talnevel.ul13_endless_scroll_FREE.settings.SettingActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.DeviceHost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps through SettingActivity's tabs, as a user takes them, for the shop and My Wallpapers tests. */
final class Screens {

    private Screens() {
    }

    /** SettingActivity on its Shop tab, once the vendor's catalogue is listed. */
    static SettingActivity open() {
        return open(Robolectric.buildActivity(SettingActivity.class).setup());
    }

    static SettingActivity open(ActivityController<SettingActivity> screen) {
        SettingActivity activity = screen.get();
        assertTrue(DeviceHost.runUntil(() -> list(activity, R.id.lvShop).getCount() > 0));
        return activity;
    }

    static ListView list(SettingActivity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** The row of the list's adapter that shows the title, or null. */
    static View row(SettingActivity activity, int listId, int titleId, String title) {
        ListView list = list(activity, listId);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(titleId)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    static View shopRow(SettingActivity activity, String title) {
        return row(activity, R.id.lvShop, R.id.tvShopTitle, title);
    }

    static View myRow(SettingActivity activity, String title) {
        return row(activity, R.id.lvWallpapers, R.id.tvMyWallpaperTitle, title);
    }

    static ShopModel myWallpaper(SettingActivity activity, String title) {
        for (ShopModel model : new DatabaseHelper(activity).getMyWallpapers()) {
            if (title.equals(model.getWallpaperTitle())) {
                return model;
            }
        }
        return null;
    }

    static boolean installed(SettingActivity activity, String title) {
        ShopModel model = myWallpaper(activity, title);
        return model != null && new DatabaseHelper(activity).isWallpaperInstalled(model.getWallpaperID());
    }

    /** Downloads a free wallpaper from the Shop tab and waits until the shop has let it go. */
    static void download(SettingActivity activity, String title) {
        shopRow(activity, title).findViewById(R.id.btnShopAction).performClick();
        assertTrue(DeviceHost.runUntil(() -> installed(activity, title) && shopRow(activity, title) == null));
    }

    /** Shows the My Wallpapers tab, which lists the table anew. */
    static ListView myWallpapers(SettingActivity activity) {
        activity.setNavigationItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return list(activity, R.id.lvWallpapers);
    }
}

/*
 * Runs the app on a simulated 360x640dp xxhdpi device and writes two screenshots. A DeviceHost is
 * created first. SettingActivity is then launched and polled until Glide has decoded the first
 * shop banner, and its window is drawn into settings.png. Next, the wallpaper engine goes through
 * its create, surface, size and visibility calls in that order. It is polled until its top-left
 * pixel is painted, and that bitmap is saved as wallpaper.png.
 */
package com.talnevel.ul13_endless_scroll_FREE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.talnevel.ul13_endless_scroll_FREE.settings.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.BitmapSurfaceHolder;
import stubs.DeviceHost;

/**
 * The app's start under Robolectric, its host here: the device's part (stand-ins for the vendor
 * server and Play billing), the settings screen, and the live wallpaper on a phone-sized
 * surface. Both screens are saved as PNG files under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void start() throws IOException {
        new DeviceHost();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView shop = (ListView) activity.findViewById(R.id.lvShop);
        // A GlideBitmapDrawable in the first row's banner means the real image has arrived,
        // replacing whatever was shown before it.
        DeviceHost.runUntil(() -> shop.getChildCount() > 0 && ((ImageView) shop.getChildAt(0)
                .findViewById(R.id.ivShopBanner)).getDrawable() instanceof GlideBitmapDrawable);
        View screen = activity.getWindow().getDecorView();
        save(screen, "settings.png");

        WallpaperService service = Robolectric.buildService(WallpaperService.class).create().get();
        WallpaperService.WallpaperEngine engine = (WallpaperService.WallpaperEngine) service.onCreateEngine();
        // 1080x1920 pixels matches 360x640dp at the xxhdpi factor of 3.
        BitmapSurfaceHolder surface = new BitmapSurfaceHolder(1080, 1920);
        engine.onCreate(surface);
        engine.onSurfaceCreated(surface);
        engine.onSurfaceChanged(surface, 0, 1080, 1920);
        engine.onVisibilityChanged(true);
        // A fresh bitmap is all zero (transparent black), so any non-zero pixel means the engine
        // has drawn.
        DeviceHost.runUntil(() -> surface.bitmap.getPixel(0, 0) != 0);
        save(surface.bitmap, "wallpaper.png");
    }

    private static void save(View view, String name) throws IOException {
        // The view is drawn at its laid-out size into an ARGB_8888 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        save(bitmap, name);
    }

    private static void save(Bitmap bitmap, String name) throws IOException {
        // The path is resolved against the working directory. FileOutputStream does not create the
        // target folder, so that folder has to exist.
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, and Android ignores the quality value of 100 for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}

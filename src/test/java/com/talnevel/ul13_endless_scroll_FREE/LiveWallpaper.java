package com.talnevel.ul13_endless_scroll_FREE;

import org.robolectric.Robolectric;

import stubs.BitmapSurfaceHolder;
import stubs.DeviceHost;

import static org.junit.Assert.assertTrue;

/** WallpaperService and its engine on a bitmap surface, created, sized and visible as the system does it. */
final class LiveWallpaper {

    final WallpaperService service;
    final WallpaperService.WallpaperEngine engine;
    final BitmapSurfaceHolder surface;

    LiveWallpaper(int width, int height) {
        service = Robolectric.buildService(WallpaperService.class).create().get();
        engine = (WallpaperService.WallpaperEngine) service.onCreateEngine();
        surface = new BitmapSurfaceHolder(width, height);
        engine.onCreate(surface);
        engine.onSurfaceCreated(surface);
        engine.onSurfaceChanged(surface, 0, width, height);
        engine.onVisibilityChanged(true);
        waitForPixel(0, colour -> colour != 0);
    }

    /** The colour drawn at x, halfway down. */
    int pixel(int x) {
        return surface.bitmap.getPixel(x, surface.bitmap.getHeight() / 2);
    }

    void waitForPixel(int x, java.util.function.IntPredicate condition) {
        assertTrue("pixel " + x + " is " + Integer.toHexString(pixel(x)),
                DeviceHost.runUntil(() -> condition.test(pixel(x))));
    }
}

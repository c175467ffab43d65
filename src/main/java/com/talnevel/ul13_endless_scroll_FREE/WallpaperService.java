/*
 * Runs a live wallpaper whose engines hand surface, offset, touch, visibility and lifecycle
 * callbacks to a presenter each engine builds for itself. The service registers a receiver through
 * Utility when created and calls Utility.cancelAlarmReceiver when destroyed. An engine claims the
 * configuration slot when it is created and whenever it becomes visible, and the service's own
 * onConfigurationChanged relays to whichever engine holds it. An engine's onDestroy releases and
 * nulls its presenter, and the null checks in the other callbacks then skip their work.
 */
package com.talnevel.ul13_endless_scroll_FREE;

import android.content.res.Configuration;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Live wallpaper service. The field keeps only the most recently created or shown engine, and
 * configuration changes are forwarded to that engine alone.
 */
public class WallpaperService extends android.service.wallpaper.WallpaperService {

    private static final String TAG = WallpaperService.class.getSimpleName();
    private WallpaperEngine wallpaperEngine;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        Utility.registerAutoChangeWallpaperReceiver(this);
    }

    @Override
    public void onDestroy() {
        Utility.cancelAlarmReceiver(this);
        // Dropping the reference means a configuration change that arrives after the service is
        // destroyed reaches no engine.
        wallpaperEngine = null;
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public Engine onCreateEngine() {
        // Each new engine replaces the stored one. An earlier engine gets configuration changes
        // again once it is shown again, as when a preview closes.
        return wallpaperEngine = new WallpaperEngine();
    }

    public class WallpaperEngine extends android.service.wallpaper.WallpaperService.Engine {

        /**
         * Owned by this engine alone; onDestroy sets it to null, which is why most callbacks test
         * it first.
         */
        WallpaperPresenter wallpaperPresenter;

        public WallpaperEngine() {
            // The framework delivers MotionEvents to onTouchEvent only when touch events are
            // enabled, so without this no swipe would reach the presenter.
            setTouchEventsEnabled(true);
            wallpaperPresenter = new EndlessWallpaperPresenter(getApplicationContext());
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // Only becoming visible claims the slot; hiding leaves it pointing at this engine
                // until another engine is created or shown.
                wallpaperEngine = this;
            }
            wallpaperPresenter.onVisibilityChanged(visible);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            if (wallpaperPresenter != null)
                wallpaperPresenter.onCreate(surfaceHolder);
            Log.d(TAG, "Engine created");
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            if (wallpaperPresenter != null) {
                wallpaperPresenter.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            System.out.println("onSurfaceChanged");
            if (wallpaperPresenter != null) {
                wallpaperPresenter.onSurfaceChanged(holder, width, height);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);

            if (wallpaperPresenter != null) {
                wallpaperPresenter.onSurfaceCreated(holder);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (wallpaperPresenter != null) {
                wallpaperPresenter.onSurfaceDestroyed(holder);

            }
        }

        @Override
        public void onDestroy() {
            Log.d(TAG, "Engine onDestroy");
            if (wallpaperPresenter != null) {
                wallpaperPresenter.onDestroy();
            }
            // Nulling after the presenter's onDestroy makes any late callback skip the released
            // presenter instead of calling into it again.
            wallpaperPresenter = null;
            super.onDestroy();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            if (wallpaperPresenter != null) {
                wallpaperPresenter.onTouchEvent(event);
            }
        }

        /**
         * Not a framework override: only the service's onConfigurationChanged calls this, and only
         * on the engine it currently holds.
         */
        public void onConfigurationChanged(Configuration configuration) {
            if (wallpaperPresenter != null) {
                wallpaperPresenter.onConfigurationChanged(configuration);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        System.out.println("onConfigurationChanged" + newConfig.orientation);
        // The field is null before any engine exists and after the service's onDestroy, so in
        // those cases the change reaches no engine.
        if (wallpaperEngine != null)
            wallpaperEngine.onConfigurationChanged(newConfig);
    }
}

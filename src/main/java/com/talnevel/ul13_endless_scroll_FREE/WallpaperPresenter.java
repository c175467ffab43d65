package com.talnevel.ul13_endless_scroll_FREE;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Receives a live wallpaper's surface, touch, offset, visibility and configuration callbacks.
 * onSurfaceChanged gets width and height only.
 */
public interface WallpaperPresenter {
    void onCreate(SurfaceHolder surfaceHolder);

    void onDestroy();

    void onTouchEvent(MotionEvent event);

    void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels);

    void onSurfaceCreated(SurfaceHolder holder);

    void onSurfaceChanged(SurfaceHolder holder, int width, int height);

    void onSurfaceDestroyed(SurfaceHolder holder);

    void onVisibilityChanged(boolean visible);

    void onConfigurationChanged(Configuration newConfig);
}

/*
 * Scrolls the wallpaper sideways by itself, at a speed and direction read from default shared
 * preferences, and ignores scroll, fling, offset and touch input. Each frame advances xPos by the
 * time elapsed since the previous frame, wraps it with ensureWallpaperBoundary, and draws the
 * bitmap plus a second copy that fills the gap at the seam.
 */
package com.talnevel.ul13_endless_scroll_FREE.animations;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.talnevel.ul13_endless_scroll_FREE.Utility;

public class AutoScrollAnimation extends WallpaperAnimation {

    private long lastUpdateTime = 0;

    /**
     * Java runs this initializer after the base constructor returns, so it takes the width set
     * there: at speed 1 the wallpaper moves one full width per
     * TIME_REQUIRED_TO_SCROLL_FULL_WALLPAPER.
     */
    private final int AUTO_SCROLL_PIXEL_IN_T_TIME = wallpaperWidth;

    public AutoScrollAnimation(Context context, SurfaceHolder surfaceHolder, Bitmap originalBitmap, int deviceWidth, int deviceHeight) {
        super(context, surfaceHolder, originalBitmap, deviceWidth, deviceHeight);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Without stored values the speed is 0.5 and the direction is 1.
        this.xVelocity = pref.getFloat(Utility.Pref.ANIMATION_AUTO_SCROLL_SPEED, 0.5f);
        this.animationDirection = pref.getInt(Utility.Pref.ANIMATION_AUTO_SCROLL_DIRECTION, 1);
    }

    @Override
    void onScroll(float distanceX, float distanceY) {
    }

    @Override
    void onFling(float velocityX, float velocityY) {
    }

    @Override
    public void startAnimation() {
        // Zeroing makes the first frame after a start only record its time and move nothing,
        // instead of jumping across the paused interval.
        lastUpdateTime = 0;
        super.startAnimation();
    }

    @Override
    void drawFrame(Canvas c) {
        if (lastUpdateTime == 0) {
            lastUpdateTime = currentTime;
        }


        // At speed 0.5, a frame gap of a tenth of TIME_REQUIRED_TO_SCROLL_FULL_WALLPAPER moves the
        // picture 0.05 of its width.
        if (animationDirection == DIRECTION_LEFT)
            xPos = xPos - (((currentTime - lastUpdateTime) * xVelocity * AUTO_SCROLL_PIXEL_IN_T_TIME) / Utility.TIME_REQUIRED_TO_SCROLL_FULL_WALLPAPER);
        else
            xPos = xPos + (((currentTime - lastUpdateTime) * xVelocity * AUTO_SCROLL_PIXEL_IN_T_TIME) / Utility.TIME_REQUIRED_TO_SCROLL_FULL_WALLPAPER);
        lastUpdateTime = currentTime;

        ensureWallpaperBoundary();

        c.drawBitmap(bitmap, -xPos, yPos, null);

        if (xPos + deviceWidth > wallpaperWidth) {
            float viewX = wallpaperWidth - xPos;
            c.drawBitmap(bitmap, viewX, yPos, null);
        } else if (xPos < 0) {
            float viewX = -wallpaperWidth - xPos;
            c.drawBitmap(bitmap, viewX, yPos, null);
        }
    }

    @Override
    public void onOffsetsChanged(float xOffset, float xOffsetStep, int xPixelOffset) {

    }

    @Override
    public void onTouchEvent(MotionEvent motionEvent) {
    }
}

/*
 * Lets the user drag and fling the wallpaper sideways: a drag moves xPos directly, a fling stores
 * the velocity and restarts the animation, and each frame then moves xPos by a tenth of that
 * velocity while it decays.
 */
package com.talnevel.ul13_endless_scroll_FREE.animations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class FlickAnimation extends WallpaperAnimation {

    public FlickAnimation(Context context, SurfaceHolder surfaceHolder, Bitmap originalBitmap, int deviceWidth, int deviceHeight) {
        super(context, surfaceHolder, originalBitmap, deviceWidth, deviceHeight);
    }

    @Override
    void onScroll(float distanceX, float distanceY) {
        xPos += distanceX;

        // Wrapping by one width keeps the picture looping across the seam; a step smaller than one
        // width brings xPos back between minus and plus the width.
        if (xPos >= wallpaperWidth) {
            xPos -= wallpaperWidth;
        } else if (wallpaperWidth < -xPos) {
            xPos += wallpaperWidth;
        }
    }

    @Override
    void onFling(float velocityX, float velocityY) {
        xVelocity = velocityX;
        restartAnimation();
    }

    @Override
    void drawFrame(Canvas c) {
        xPos -= (xVelocity / 10);
        if (xPos >= wallpaperWidth) {
            xPos -= wallpaperWidth;
        } else if (wallpaperWidth < -xPos) {
            xPos += wallpaperWidth;
        }

        c.drawBitmap(bitmap, -xPos, yPos, null);

        if (xPos + deviceWidth > wallpaperWidth) {
            float viewX = wallpaperWidth - xPos;
            c.drawBitmap(bitmap, viewX, yPos, null);
        } else if (xPos < 0) {
            float viewX = -wallpaperWidth - xPos;
            c.drawBitmap(bitmap, viewX, yPos, null);
        }

        // The velocity shrinks by 20% per frame, so 1000 becomes 800 and then 640; after about 42
        // frames it falls to 0.1 or below and is snapped to 0, which ends the drift.
        xVelocity *= 0.8f;

        if (xVelocity != 0 && Math.abs(xVelocity) <= 0.1) {
            xVelocity = 0;
        }
    }

    @Override
    public void onOffsetsChanged(float xOffset, float xOffsetStep, int xPixelOffset) {

    }
}

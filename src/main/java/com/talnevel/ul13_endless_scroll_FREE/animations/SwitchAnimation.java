/*
 * Moves the wallpaper one page per swipe with an eased animation, while a drag in progress moves
 * it directly. xPos holds the settled position, offsetToMove the full size of a pending move and
 * xOffset how much of it has been covered so far, and drawFrame draws at their sum. A release
 * after a drag wider than the threshold starts a move whose sign comes from animationDirection,
 * not from the drag. A new touch-down or stopAnimation folds any partial xOffset into xPos so the
 * picture does not jump.
 */
package com.talnevel.ul13_endless_scroll_FREE.animations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.talnevel.ul13_endless_scroll_FREE.Utility;

public class SwitchAnimation extends WallpaperAnimation {

    /**
     * Length of a one-page move, in the units of System.currentTimeMillis, which
     * startAnimationTime is taken from.
     */
    private static final int ONE_PAGE_ANIM_DURATION = 700;
    private long startAnimationTime;
    private long duration;
    private float offsetToMove;
    private float lastTouchX = 0;
    private float xOffset = 0;
    private float tempXPos;
    private float normalizedTime;
    private AccelerateDecelerateInterpolator interpolator;
    private final float ONE_PAGE;

    public SwitchAnimation(Context context, SurfaceHolder surfaceHolder, Bitmap originalBitmap, int deviceWidth, int deviceHeight) {
        super(context, surfaceHolder, originalBitmap, deviceWidth, deviceHeight);

        // A page is a fraction of the screen width, with a separate divisor for portrait and
        // landscape.
        if (isPortrait)
            ONE_PAGE = deviceWidth / Utility.SWITCH_ANIMATION_PAGE_OFFSET_PORTRAIT;
        else
            ONE_PAGE = deviceWidth / Utility.SWITCH_ANIMATION_PAGE_OFFSET_LANDSCAPE;

        interpolator = new AccelerateDecelerateInterpolator();
    }

    @Override
    void onScroll(float distanceX, float distanceY) {
        xPos += distanceX;
        ensureWallpaperBoundary();
    }

    @Override
    void onFling(float velocityX, float velocityY) {
    }

    @Override
    public void stopAnimation() {
        super.stopAnimation();
        xPos += xOffset;
        xOffset = 0;
        offsetToMove = 0;
        xVelocity = 0;
    }

    @Override
    void drawFrame(Canvas c) {
        // False when idle, since both values are 0; during a leftward move xOffset is negative and
        // stays below the absolute value until the time runs out.
        if (xOffset < Math.abs(offsetToMove)) {

            if (duration > 0) {
                // Example: a duration of 700 with 350 elapsed gives 0.5, which the interpolator
                // maps to 0.5, so a page of 300 yields an xOffset of 150.
                normalizedTime = (float) (currentTime - startAnimationTime) / (float) duration;
            } else {
                normalizedTime = currentTime < startAnimationTime ? 0.0f : 1.0f;
            }
            normalizedTime = Math.max(Math.min(normalizedTime, 1.0f), 0.0f);

            if (normalizedTime >= 0.0f && normalizedTime < 1.0f) {
                // Pace the scrolling so that we're slow in the beginning and in the end, and fast in middle
                xVelocity = interpolator.getInterpolation(normalizedTime);
                // The int cast truncates the offset toward zero, to whole pixels.
                xOffset = (int) (offsetToMove * xVelocity);
            } else {
                // Time is up, so the whole page is folded into xPos and the animation state is reset.
                xPos = xPos + offsetToMove;
                xOffset = 0;
                xVelocity = 0;
                offsetToMove = 0;
            }

        }

        // Wrapping a copy leaves xPos itself unwrapped while a move is pending.
        tempXPos = xPos + xOffset;

        if (tempXPos >= wallpaperWidth) {
            tempXPos -= wallpaperWidth;
        } else if (wallpaperWidth < -tempXPos) {
            tempXPos += wallpaperWidth;
        }

        c.drawBitmap(bitmap, -tempXPos, yPos, null);

        if (tempXPos + deviceWidth > wallpaperWidth) {
            float viewX = wallpaperWidth - tempXPos;
            c.drawBitmap(bitmap, viewX, yPos, null);
        } else if (tempXPos < 0) {
            float viewX = -wallpaperWidth - tempXPos;
            c.drawBitmap(bitmap, viewX, yPos, null);
        }
    }

    @Override
    public void onOffsetsChanged(float xOffset, float xOffsetStep, int xPixelOffset) {
    }


    @Override
    public void onTouchEvent(MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            float difference = motionEvent.getX() - lastTouchX;
            if (Math.abs(difference) > Utility.MIN_THRESHOLD_FOR_SWITCH_ANIMATION) {
                if (animationDirection == DIRECTION_LEFT)
                    offsetToMove = -ONE_PAGE;
                else
                    offsetToMove = ONE_PAGE;
                // Since offsetToMove is always plus or minus ONE_PAGE here, this works out to
                // ONE_PAGE_ANIM_DURATION.
                duration = (long) ((Math.abs(offsetToMove) * ONE_PAGE_ANIM_DURATION) / ONE_PAGE);
                startAnimationTime = System.currentTimeMillis();
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = motionEvent.getX();
            // Folds the progress so far into xPos and drops the rest of the move, so the wallpaper
            // stays where it was drawn and then follows the finger.
            if (Math.abs(xOffset) > 0) {
                xPos += xOffset;
                xOffset = 0;
                offsetToMove = 0;
                ensureWallpaperBoundary();
            }
        }
    }
}

package com.talnevel.ul13_endless_scroll_FREE.animations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.talnevel.ul13_endless_scroll_FREE.Utility;

/**
 * Base class for wallpaper animations. It runs a redraw loop on the main looper and leaves
 * drawing, touch handling and offset changes to subclasses.
 */
public abstract class WallpaperAnimation {

  protected static final int DIRECTION_LEFT = 1;
  protected static final int DIRECTION_RIGHT = 2;
  private static final int FRAME_PERIOD = 18;// Milliseconds between each frame (18=about 55fps)
  private static final int MAX_FPS = 55;// Desired fps
  /**
   * Caps the catch-up loop in draw() at three frame periods.
   */
  private static final int MAX_FRAME_SKIPS = 3;
  protected float xPos = 0;
  protected float yPos = 0;
  protected float xVelocity = 0;
  protected long currentTime;
  protected int deviceWidth;
  protected int deviceHeight;
  protected Bitmap bitmap;
  protected int wallpaperWidth;
  protected int wallpaperHeight;
  protected boolean isPortrait;
  protected int animationDirection;
  private SurfaceHolder surfaceHolder;
  private int sleepTime;
  private boolean isAnimationStopped = false;
  private Handler handler;
  private GestureDetector gestureDetector;
  private TextPaint textPaint;
  private int framesSkipped;
  /**
   * The same Runnable instance is always posted, so removeCallbacks(runnable) cancels any pending
   * frame.
   */
  private Runnable runnable = new Runnable() {

	@Override public void run() {
	  draw();
	}
  };

  public WallpaperAnimation(Context context, SurfaceHolder surfaceHolder, Bitmap bitmap,
	  int width, int height) {
	deviceWidth = width;
	deviceHeight = height;
	// A square surface is treated as landscape, because the comparison is strict.
	isPortrait = width < height;
	// Without a bitmap, wallpaperWidth and wallpaperHeight stay 0 and only textPaint is set up for
	// the empty-frame message.
	if (bitmap != null) {
	  this.bitmap = bitmap;
	  wallpaperWidth = bitmap.getWidth();
	  wallpaperHeight = bitmap.getHeight();
	} else {
	  textPaint = new TextPaint();
	  textPaint.setTextAlign(Paint.Align.CENTER);
	  textPaint.setColor(Color.WHITE);
	  textPaint.setTextSize(30);
	}

	Log.d("WallpaperAnimation",
		"Bitmap width=" + wallpaperWidth + " Height=" + wallpaperHeight);

	// Centres the bitmap vertically using integer division: it is drawn at y = yPos, so a bitmap
	// 1201 high on an 800 high surface starts at (800 - 1201) / 2 = -200. With no bitmap it gives
	// deviceHeight / 2.
	yPos = (deviceHeight - wallpaperHeight) / 2;
	xPos = 0;
	xVelocity = 0;
	handler = new Handler(Looper.getMainLooper());
	this.surfaceHolder = surfaceHolder;

	gestureDetector =
		new GestureDetector(context, new GestureDetector.OnGestureListener() {

		  @Override public boolean onSingleTapUp(MotionEvent eventShowPress) {
			return false;
		  }

		  @Override public boolean onScroll(MotionEvent eventDown, MotionEvent eventMove,
			  float distanceX, float distanceY) {
			// A negative distanceX, where the finger moves toward larger x, is recorded as
			// DIRECTION_LEFT. Zero counts as DIRECTION_RIGHT.
			animationDirection = distanceX < 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
			WallpaperAnimation.this.onScroll(distanceX, distanceY);
			return false;
		  }

		  @Override public void onShowPress(MotionEvent eventDown) {
		  }

		  @Override
		  public boolean onFling(MotionEvent eventDown, MotionEvent eventUp, float velocityX,
			  float velocityY) {
			WallpaperAnimation.this.onFling(velocityX, velocityY);
			return false;
		  }

		  @Override public boolean onDown(MotionEvent eventDown) {
			return false;
		  }

		  @Override public void onLongPress(MotionEvent eventDown) {
		  }
		});
  }

  /**
   * Method that handles what to do when a finger is dragged over the screen.
   *
   * @param distanceX Distance covered by the finger along X axis.
   * @param distanceY Distance covered by the finger along Y axis.
   */
  abstract void onScroll(float distanceX, float distanceY);

  /**
   * Method that handles what to do when a finger is flicked over the screen.
   *
   * @param velocityX Velocity of the flick along X axis.
   * @param velocityY Velocity of the flick along Y axis.
   */
  abstract void onFling(float velocityX, float velocityY);

  /**
   * Wraps xPos by the wallpaper width so the wallpaper continues endlessly in both directions.
   */
  protected void ensureWallpaperBoundary() {
	// Keeps xPos in the range [-wallpaperWidth, wallpaperWidth) by wrapping once per call. With
	// width 1000, 1005 becomes 5 and -1005 becomes -5. A jump of more than one width needs further
	// calls.
	if (xPos >= wallpaperWidth) {
	  xPos -= wallpaperWidth;
	} else if (wallpaperWidth < -xPos) {
	  xPos += wallpaperWidth;
	}
  }

  public abstract void onOffsetsChanged(float xOffset, float yOffset, int xPixelOffset);

  public void onTouchEvent(MotionEvent event) {
	gestureDetector.onTouchEvent(event);
  }

  /**
   * Removing any pending post first keeps repeated starts from running two loops at once.
   */
  public void startAnimation() {
	isAnimationStopped = false;
	stopRunnable();
	scheduleRunnable(0);
  }

  /**
   * The flag is set before the callback is removed, so a draw() already running will not
   * reschedule itself.
   */
  public void stopAnimation() {
	isAnimationStopped = true;
	stopRunnable();
  }

  public void destroy() {
	// A second call finds bitmap null and does nothing.
	if (bitmap != null) {
	  bitmap.recycle();
	  bitmap = null;
	}
  }

  protected void restartAnimation() {
	stopAnimation();
	startAnimation();
  }

  private void scheduleRunnable(long delay) {
	handler.postDelayed(runnable, delay);
  }

  private void stopRunnable() {
	handler.removeCallbacks(runnable);
  }

  /**
   * Runs on the main thread, because the handler uses the main looper. Each call draws one frame,
   * waits out the rest of FRAME_PERIOD, and then posts the next frame.
   */
  private void draw() {
	Canvas canvas;
	currentTime = System.currentTimeMillis();
	framesSkipped = 0;
	canvas = null;
	try {
	  canvas = surfaceHolder.lockCanvas();
	  // lockCanvas() returns null while the surface is unavailable. The frame is then skipped, but
	  // the loop keeps going.
	  if (canvas != null) {
		if (bitmap != null) {
		  drawFrame(canvas);
		} else {
		  drawEmptyFrame(canvas);
		}
	  }
	  // calculate how long did the cycle take
	  sleepTime = (int) (FRAME_PERIOD - (System.currentTimeMillis() - currentTime));
	  // If a frame takes 5 ms, sleepTime is 13 ms. This sleep blocks the main thread.
	  if (sleepTime > 0) {
		// if sleepTime > 0 we're OK
		try {
		  // send the thread to sleep for a short period
		  Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
		  Log.e(getClass().getSimpleName(), "Interrupted");
		}
	  }
	  // Counts frame periods overrun. A 50 ms frame gives -32, then -14, then 4, so framesSkipped
	  // becomes 2.
	  while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
		// we need to catch up
		// add the original frame rate to the sleepTime
		sleepTime += FRAME_PERIOD;
		framesSkipped++;
	  }
	} finally {
	  // Runs in finally so the surface is posted even if drawFrame throws. It only runs when the
	  // lock succeeded.
	  if (canvas != null) {
		surfaceHolder.unlockCanvasAndPost(canvas);
	  }
	}

	// Clears any post made meanwhile, so exactly one frame is pending afterwards.
	stopRunnable();
	if (!isAnimationStopped) {
	  scheduleRunnable(FRAME_PERIOD);
	}
  }

  /**
   * Draws one frame of the wallpaper.
   */
  abstract void drawFrame(Canvas canvas);

  /**
   * Shows a message requesting the user to download some wallpapers.
   */
  private void drawEmptyFrame(Canvas canvas) {
	canvas.drawColor(Color.BLACK);
	StaticLayout mTextLayout = new StaticLayout(
		Utility.NO_WALLPAPER_TEXT,
		textPaint,
		canvas.getWidth(),
		Layout.Alignment.ALIGN_NORMAL,
		1.0F,
		0.0F,
		false);
	// save/restore keeps the translation from affecting later drawing on this canvas.
	canvas.save();
	// Integer division happens before the float conversion. The layout's top edge starts at
	// mid-height.
	float textX = canvas.getWidth() / 2;
	float textY = canvas.getHeight() / 2;
	canvas.translate(textX, textY);
	mTextLayout.draw(canvas);
	canvas.restore();
  }
}

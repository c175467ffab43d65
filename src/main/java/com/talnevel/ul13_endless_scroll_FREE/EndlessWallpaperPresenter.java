/*
 * Drives a live wallpaper surface. It picks an image path from the default shared preferences,
 * decodes it in an AsyncTask, and wraps the bitmap in one of three WallpaperAnimation types that
 * draw on the surface. onSurfaceChanged stores the surface size and holder and starts the first
 * load. Later reloads come from preference changes, orientation changes and the auto-change
 * broadcast, and each reload destroys the current animation and cancels any pending load before
 * starting again. The preference listener is registered in onCreate and removed in onDestroy, and
 * the broadcast receiver is registered in onSurfaceCreated and removed in onSurfaceDestroyed.
 */
package com.talnevel.ul13_endless_scroll_FREE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.talnevel.ul13_endless_scroll_FREE.animations.AutoScrollAnimation;
import com.talnevel.ul13_endless_scroll_FREE.animations.FlickAnimation;
import com.talnevel.ul13_endless_scroll_FREE.animations.SwitchAnimation;
import com.talnevel.ul13_endless_scroll_FREE.animations.WallpaperAnimation;
import com.talnevel.ul13_endless_scroll_FREE.custompreference.AnimationStylePreference;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class EndlessWallpaperPresenter implements WallpaperPresenter, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = EndlessWallpaperPresenter.class.getSimpleName();
    private Context context;
    private SurfaceHolder surfaceHolder;
    private WallpaperAnimation animation;
    private boolean isVisible;

    private int width, height;
    private SharedPreferences sharedPreferences;
    private AsyncTask<Void, Void, Bitmap> loadBitmapAsyncTask;

    /**
     * Keeps the application context, so receiver registration, preferences and the animations are
     * tied to a context that lives as long as the process.
     */
    EndlessWallpaperPresenter(Context context) {
        this.context = context.getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);

    }

    /**
     * Handles the broadcast sent by AutoWallpaperChangeReceiver. It reloads at the last size
     * stored by onSurfaceChanged, and getSelectedWallpaper then picks the list entry that the
     * elapsed time now points at.
     */
    private BroadcastReceiver mAutoChangeWallpaperBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            loadBitmapAsync(width, height);

        }
    };

    private void registerAutoChangeBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(Utility.AUTO_CHANGE_WALLPAPER_BROADCAST_ACTION);
        context.registerReceiver(mAutoChangeWallpaperBroadcastReceiver, filter);
    }

    /**
     * Must follow registerAutoChangeBroadcastReceiver, because Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private void unRegisterAutoChangeBroadcastReceiver() {
        context.unregisterReceiver(mAutoChangeWallpaperBroadcastReceiver);
    }


    @Override
    public void onVisibilityChanged(boolean visible) {

        Log.d(TAG, "onVisibilityChanged visible ? " + visible);
        // Stored even when there is no animation, because a load still running reads it in
        // onImageLoaded to decide whether to start the new animation.
        isVisible = visible;
        if (animation != null) {
            if (visible) {
                animation.startAnimation();
            } else {
                animation.stopAnimation();
            }
        }
    }

    private void loadBitmapAsync(final int width, final int height) {

        Log.d(TAG, "loadBitmapAsync width=" + width + " height=" + height);

        // The old animation is stopped and destroyed first, so nothing keeps drawing the old image
        // while the new one loads.
        stopAndDestroyAnimation();


        // Only the newest request may install an animation. An earlier task is cancelled here, and
        // the isCancelled check keeps its onPostExecute from installing anything.
        if (loadBitmapAsyncTask != null && !loadBitmapAsyncTask.isCancelled()) {
            loadBitmapAsyncTask.cancel(true);
            loadBitmapAsyncTask = null;
            System.gc();
        }

        loadBitmapAsyncTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
               // width and height are the values captured when the load was requested, so a later
               // size change does not alter a load that is already running.
               return loadBitmap(width, height);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if(!isCancelled()){

                    Log.d(TAG, "Bitmap is null after scalling? " + (bitmap == null));
                    onImageLoaded(bitmap);
                    loadBitmapAsyncTask = null;
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets the load run alongside other AsyncTasks instead of queuing on
        // the default serial executor.
        loadBitmapAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void onImageLoaded(Bitmap bitmap) {

        // The bitmap can be null, either because there was no path or because decoding failed, and
        // it is passed to the animation as it is.
        animation = createAnimation(bitmap);

        // An unknown animation type gives no animation, so nothing starts.
        if (isVisible && animation != null) {
            animation.startAnimation();
        }

    }

    private WallpaperAnimation createAnimation(Bitmap bitmap) {
        // The three known types map to their classes, and any other stored value yields null.
        int value = sharedPreferences.getInt(Utility.Pref.ANIMATION_TYPE, AnimationStylePreference.DEFAULT_ANIMATION_TYPE);

        WallpaperAnimation animation = null;
        switch (value) {

            case AnimationStylePreference.ANIMATION_TYPE_AUTO_SCROLL:
                animation = new AutoScrollAnimation(context, surfaceHolder, bitmap, width, height);
                break;
            case AnimationStylePreference.ANIMATION_TYPE_FLICK:
                animation = new FlickAnimation(context, surfaceHolder, bitmap, width, height);

                break;
            case AnimationStylePreference.ANIMATION_TYPE_SWITCH:
                animation = new SwitchAnimation(context, surfaceHolder, bitmap, width, height);

                break;

            default:

                break;

        }
        return animation;
    }




    /**
     * Runs on the AsyncTask's background thread. A null or empty path skips decoding and returns
     * null; otherwise Utility.loadBitmap gets the path together with the surface size.
     */
    private Bitmap loadBitmap(int width, int height){

        String selectedWallpaperPath = getSelectedWallpaper(width, height);
        Utility.showLog(TAG, "selected wallpaper path :" +selectedWallpaperPath);
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(selectedWallpaperPath)) {

            Log.d(TAG, "Selected wallpaper name=" + selectedWallpaperPath);
            File file = new File(selectedWallpaperPath);

            Log.d(TAG, "Wallpaper path exists? " + file.exists());
            bitmap = Utility.loadBitmap(context, selectedWallpaperPath, width, height);
            if (bitmap != null) {
                Utility.showLog(TAG, "Bitmap height :" + bitmap.getHeight());
            }
            Log.d(TAG, " Bitmap loaded? " + (bitmap != null));

        }

        return bitmap;
    }


    /**
     * Picks the portrait entry when width < height and the landscape entry otherwise, so a square
     * surface gets landscape. Returns "" for auto change with an empty list, null after a
     * JSONException, and otherwise the chosen path; loadBitmap treats null and "" alike.
     */
    private String getSelectedWallpaper(int width, int height) {

        String selectedWallpaper = null;
        boolean isAutoChange = sharedPreferences.getBoolean(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER, false);

        Utility.showLog(TAG, "Auto Change :" + isAutoChange);

        if (isAutoChange) {

            Utility.showLog(TAG, "Auto Change is true ");

            int time = sharedPreferences.getInt(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_TIME_VALUE, 2);
            long startedTime = sharedPreferences.getLong(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_STARTED_TIME, System.currentTimeMillis());
            int unit = sharedPreferences.getInt(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_TIME_UNIT, 1);

            long diff = System.currentTimeMillis() - startedTime;

            long diffInMinute = diff / (60 * 1000);

            // Same interval arithmetic as AutoWallpaperChangeReceiver, with months counted as 30
            // days.
            long timeIntervalInMinute = 0;


            JSONArray selectedAutoChangeWallpapers = Utility.getSelectedAutoChangeWallpapers(context);

            int selectedWallpaperCount = selectedAutoChangeWallpapers.length();

            if (selectedWallpaperCount > 0) {

                switch (unit) {

                    case Utility.TIME_UNIT.MINUTES:
                        timeIntervalInMinute = time;
                        break;
                    case Utility.TIME_UNIT.HOURS:
                        timeIntervalInMinute = time * 60;
                        break;

                    case Utility.TIME_UNIT.DAYS:
                        timeIntervalInMinute = time * 60 * 24;
                        break;

                    case Utility.TIME_UNIT.MONTHS:
                        timeIntervalInMinute = time * 60 * 24 * 30;
                        break;
                }


                int wallpaperPositionToUse = (int) (diffInMinute / timeIntervalInMinute);
                Log.d(TAG, "Wallpaper index=" + wallpaperPositionToUse);
                // The modulo wraps positions past the end, so an image is still shown before the
                // receiver reshuffles. Example: a 120-minute interval with 500 minutes elapsed
                // gives 4, and with 3 wallpapers 4 % 3 = 1.
                wallpaperPositionToUse = wallpaperPositionToUse % selectedWallpaperCount;
                Log.d(TAG, "Trying to get wallpaper from position= " + wallpaperPositionToUse);

                try {

                    if (wallpaperPositionToUse < selectedAutoChangeWallpapers.length()) {

                        selectedWallpaper = selectedAutoChangeWallpapers
                                .getJSONObject(wallpaperPositionToUse)
                                .getString(
                                        width < height ? Utility.PORTRAIT_WALLPAPER : Utility.LANDSCAPE_WALLPAPER);

                    } else {

                        selectedWallpaper = selectedAutoChangeWallpapers
                                .getJSONObject(0).getString(
                                        width < height ? Utility.PORTRAIT_WALLPAPER : Utility.LANDSCAPE_WALLPAPER);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.showLog(TAG, e.getLocalizedMessage());
                }
            } else {
                selectedWallpaper = "";
            }
        } else {
            Utility.showLog(TAG, "Auto Change is false ");
            Utility.showLog(TAG, sharedPreferences.getString(Utility.Pref.SELECTED_PORTRAIT_WALLPAPER_PATH, "N/A"));
            Utility.showLog(TAG, sharedPreferences.getString(Utility.Pref.SELECTED_LANDSCAPE_WALLPAPER_PATH, "A/N"));
            // Without auto change, the single stored path for the current orientation is used, and
            // the default "" yields no bitmap.
            selectedWallpaper = sharedPreferences.getString(
                    width < height ? Utility.Pref.SELECTED_PORTRAIT_WALLPAPER_PATH
                            : Utility.Pref.SELECTED_LANDSCAPE_WALLPAPER_PATH, "");
        }

        return selectedWallpaper;
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        Utility.showLog(TAG, "onCreate");
        // Paired with the unregistration in onDestroy.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

        if (animation != null) {
            // Only the horizontal offset values are forwarded to the animation.
            animation.onOffsetsChanged(xOffset, xOffsetStep, xPixelOffset);
        }
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int width, int height) {
        Utility.showLog(TAG, "onSurfaceChanged" + " width=" + width + " Height=" + height);
        // Stored before loading because createAnimation and every later reload (broadcast,
        // configuration change, preference change) reuse these fields.
        this.width = width;
        this.height = height;
        this.surfaceHolder = holder;
        loadBitmapAsync(width, height);
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        Utility.showLog(TAG, "onSurfaceCreated");
        registerAutoChangeBroadcastReceiver();
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "onSurfaceDestroyed");
        // Counterpart of the registration in onSurfaceCreated. It also stops the animation, and
        // cancels a pending load that would make one, so nothing draws on the destroyed surface.
        unRegisterAutoChangeBroadcastReceiver();

        if (loadBitmapAsyncTask != null) {
            loadBitmapAsyncTask.cancel(true);
            loadBitmapAsyncTask = null;
        }

        stopAndDestroyAnimation();

    }

    /**
     * Nulling the field makes the visibility, offset and touch callbacks skip the animation until
     * the next load installs one. System.gc is only a request to the runtime.
     */
    private void stopAndDestroyAnimation() {
        if (animation != null) {
            animation.stopAnimation();
            animation.destroy();
            animation = null;
            System.gc();
            Utility.showLog(TAG, "Animation cleared");
        }
    }

    @Override
    public void onDestroy() {
        Utility.showLog(TAG, "onDestroy");
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onTouchEvent(MotionEvent event) {

        if (animation != null) {
            animation.onTouchEvent(event);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration configuration) {

        // The reload uses the width and height last stored by onSurfaceChanged, so the portrait or
        // landscape choice follows those values rather than configuration.orientation. An
        // undefined orientation causes no reload.
        switch (configuration.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                 {
                    loadBitmapAsync(width, height);
                    break;
                }

            case Configuration.ORIENTATION_PORTRAIT:

                loadBitmapAsync(width, height);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Utility.showLog(TAG, "onSharedPreferenceChanged");

        // Only these keys trigger a reload. The reshuffle in AutoWallpaperChangeReceiver both
        // writes SELECTED_AUTO_CHANGE_WALLPAPERS and sends its broadcast, so one reshuffle can
        // start two loads, and the later one cancels the earlier.
        if (Utility.Pref.ANIMATION_TYPE.equals(key) || Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER.equals(key) || Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_TIME_UNIT.equals(key) ||
                Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_TIME_VALUE.equals(key) || Utility.Pref.ANIMATION_AUTO_SCROLL_DIRECTION.equals(key) || Utility.Pref.ANIMATION_AUTO_SCROLL_SPEED.equals(key)
                || Utility.Pref.SELECTED_WALLPAPER_ID.equals(key) || Utility.Pref.SELECTED_AUTO_CHANGE_WALLPAPERS.equals(key)) {

            loadBitmapAsync(width, height);

        }

    }


}

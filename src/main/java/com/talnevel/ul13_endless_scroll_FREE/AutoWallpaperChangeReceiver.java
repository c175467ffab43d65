/*
 * Decides, each time its broadcast arrives, whether the auto-change wallpaper list has been used
 * up, and if so reshuffles it and restarts the cycle. With auto change on, it converts the stored
 * interval to minutes and divides the minutes elapsed since the stored start time by it to get a
 * position. If that position has run past the list, it writes a new start time and the new order
 * to the default shared preferences. It then calls Utility.registerAutoChangeWallpaperReceiver and
 * always sends the broadcast that EndlessWallpaperPresenter reloads on.
 */
package com.talnevel.ul13_endless_scroll_FREE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoWallpaperChangeReceiver extends BroadcastReceiver {

    public static final String TAG = AutoWallpaperChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        processAutoChangeWallpaper(context);
    }

    private void processAutoChangeWallpaper(Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isAutoChange = sharedPreferences.getBoolean(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER, false);
        Log.d(TAG, "Alarm receiver called auto change ? " + isAutoChange);
        if (isAutoChange) {
            // With no stored start time, the start defaults to now, which makes the elapsed time 0
            // and the position 0.
            int time = sharedPreferences.getInt(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_TIME_VALUE, 2);
            long startedTime = sharedPreferences.getLong(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_STARTED_TIME, System.currentTimeMillis());
            int unit = sharedPreferences.getInt(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_TIME_UNIT, 1);

            long diff = System.currentTimeMillis() - startedTime;

            // Integer division drops partial minutes, so 119999 ms counts as 1 minute.
            long diffInMinute = diff / (60 * 1000);

            Log.d(TAG, "Has started time? " + sharedPreferences.contains(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_STARTED_TIME));
            Log.d(TAG, "timeDifferenceInMinutes = " + diffInMinute);
            long timeIntervalInMinute = 0;

            // Months count as 30 days. Example: time 2 in HOURS gives 120 minutes, and 250 elapsed
            // minutes give position 250 / 120 = 2.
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

            JSONArray selectedAutoChangeWallpapers = Utility.getSelectedAutoChangeWallpapers(context);

            int selectedWallpaperCount = selectedAutoChangeWallpapers.length();

            // Position 2 with three selected wallpapers is still in range, so nothing changes;
            // with two wallpapers it triggers the reshuffle below.
            long wallpaperPosition = diffInMinute / timeIntervalInMinute;

            Log.d(TAG, "Selected wallpaper count= " + selectedWallpaperCount);
            Log.d(TAG, "current wallpaper position= " + wallpaperPosition);


            // Every wallpaper has been shown once: reshuffle the order and restart the cycle
            if (wallpaperPosition >= selectedWallpaperCount) {

                if (selectedWallpaperCount > 0) {

                    int[] indexes = new int[selectedWallpaperCount];
                    for (int i = 0; i < selectedWallpaperCount; i++) {

                        indexes[i] = i;
                    }

                    Utility.shuffleArray(indexes);

                    // Only the portrait path, landscape path and id are copied. An entry missing
                    // one of them throws JSONException and is dropped, so the stored list can come
                    // out shorter.
                    JSONArray shuffledWallpapers = new JSONArray();

                    for (int i = 0; i < selectedWallpaperCount; i++) {

                        JSONObject json = new JSONObject();
                        try {
                            json.put(Utility.PORTRAIT_WALLPAPER, selectedAutoChangeWallpapers.getJSONObject(indexes[i]).getString(Utility.PORTRAIT_WALLPAPER));
                            json.put(Utility.LANDSCAPE_WALLPAPER, selectedAutoChangeWallpapers.getJSONObject(indexes[i]).getString(Utility.LANDSCAPE_WALLPAPER));
                            json.put(Utility.WALLPAPER_ID, selectedAutoChangeWallpapers.getJSONObject(indexes[i]).getString(Utility.WALLPAPER_ID));
                            shuffledWallpapers.put(json);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Resetting the start time to now brings the next computed position back to 0,
                    // so the first entry of the new order is shown next.
                    sharedPreferences.edit().putLong(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_STARTED_TIME, System.currentTimeMillis())
                            .putString(Utility.Pref.SELECTED_AUTO_CHANGE_WALLPAPERS, shuffledWallpapers.toString())
                            .apply();

                    Log.d(TAG, "Wallpaper indexes are shuffled");
                }

            }

            Utility.registerAutoChangeWallpaperReceiver(context);
        }
        // Sent even when auto change is off, so a registered presenter reloads its wallpaper on
        // each call.
        Intent broadCast = new Intent(Utility.AUTO_CHANGE_WALLPAPER_BROADCAST_ACTION);
        context.sendBroadcast(broadCast);
    }
}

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

/**
 * Runs on the auto-change alarm. Once every selected wallpaper has been shown, it reshuffles the
 * list and restarts the cycle. It then always broadcasts so the live wallpaper reloads.
 */
public class AutoWallpaperChangeReceiver extends BroadcastReceiver {

    public static final String TAG = AutoWallpaperChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        processAutoChangeWallpaper(context);
    }

    private void processAutoChangeWallpaper(Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isAutoChange = sharedPreferences.getBoolean("auto_change_wallpaper", false);
        Log.d(TAG, "Alarm receiver called auto change ? " + isAutoChange);
        if (isAutoChange) {
            int time = sharedPreferences.getInt("auto_change_wallpaper_time", 2);
            // With no stored start time this defaults to now, so the position comes out as 0.
            long startedTime = sharedPreferences.getLong("auto_change_wallpaper_started_time", System.currentTimeMillis());
            int unit = sharedPreferences.getInt("auto_change_wallpaper_time_UNIT", 1);

            long diff = System.currentTimeMillis() - startedTime;

            long diffInMinute = diff / (60 * 1000);

            Log.d(TAG, "Has started time? " + sharedPreferences.contains("auto_change_wallpaper_started_time"));
            Log.d(TAG, "timeDifferenceInMinutes = " + diffInMinute);
            long timeIntervalInMinute = 0;

            // Unit 0 is minutes, 1 hours, 2 days and 3 months of 30 days. For example, time 2 with
            // unit 1 gives 120 minutes.
            switch (unit) {

                case 0:
                    timeIntervalInMinute = time;
                    break;
                case 1:
                    timeIntervalInMinute = (time) * 60;
                    break;

                case 2:
                    timeIntervalInMinute = time * 60 * 24;
                    break;

                case 3:
                    timeIntervalInMinute = time * 60 * 24 * 30;
                    break;
            }

            JSONArray selectedAutoChangeWallpapers = Utility.getSelectedAutoChangeWallpapers(context);

            int selectedWallpaperCount = selectedAutoChangeWallpapers.length();

            // Counts whole intervals elapsed since the start time. For example, 250 minutes at a
            // 120-minute interval gives position 2.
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

                    // Only the three string fields are copied. An entry lacking any of them throws
                    // before it is added, so it is left out.
                    JSONArray shuffledWallpapers = new JSONArray();

                    for (int i = 0; i < selectedWallpaperCount; i++) {

                        JSONObject json = new JSONObject();
                        try {
                            json.put("portrait_wallpaper", selectedAutoChangeWallpapers.getJSONObject(indexes[i]).getString("portrait_wallpaper"));
                            json.put("landscape_wallpaper", selectedAutoChangeWallpapers.getJSONObject(indexes[i]).getString("landscape_wallpaper"));
                            json.put("wallpaper_id", selectedAutoChangeWallpapers.getJSONObject(indexes[i]).getString("wallpaper_id"));
                            shuffledWallpapers.put(json);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Resetting the start time to now brings the position back to 0, so the
                    // shuffled list plays from its first entry. Writing this list key also makes
                    // the presenter reload.
                    sharedPreferences.edit().putLong("auto_change_wallpaper_started_time", System.currentTimeMillis())
                            .putString("selected_auto_change_wallpapers", shuffledWallpapers.toString())
                            .apply();

                    Log.d(TAG, "Wallpaper indexes are shuffled");
                }

            }

            Utility.registerAutoChangeWallpaperReceiver(context);
        }
        // Sent whether or not auto change is on. The presenter reloads its bitmap on this action.
        Intent broadCast = new Intent("com.endless.wallpaper.ACTION_CHANGE_WALLPAPER");
        context.sendBroadcast(broadCast);
    }
}

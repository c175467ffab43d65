/*
 * Static helpers for a wallpaper app. They load image files from app-private storage and scale
 * them to fill a target size, keep a JSON list of wallpapers picked for automatic rotation in the
 * default shared preferences, schedule or cancel the alarm that drives that rotation, and pick
 * density-specific placeholder drawables. registerAutoChangeWallpaperReceiver reads the rotation
 * settings stored under the Pref keys, then either passes the remaining delay to
 * scheduleAlarmReceiver or calls cancelAlarmReceiver. Those two build the same PendingIntent, so a
 * cancel matches the scheduled alarm. The add, remove and check helpers work on a JSONArray passed
 * in by the caller, and the add and remove helpers write the whole list back under one key.
 */
package com.talnevel.ul13_endless_scroll_FREE;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.talnevel.ul13_endless_scroll_FREE.model.ShopModel;
import com.talnevel.ul13_endless_scroll_FREE.settings.SettingActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

    public static String TAG = "Utility";

    public static final int SWITCH_ANIMATION_PAGE_OFFSET_PORTRAIT = 3;
    public static final int SWITCH_ANIMATION_PAGE_OFFSET_LANDSCAPE = 5;
    public static final int SWITCH_ANIMATION_ONE_PAGE_ANIM_DURATION = 700;
    public static final int MIN_THRESHOLD_FOR_SWITCH_ANIMATION = 40;
    public static final int MAX_FPS = 55;

    public static final int TIME_REQUIRED_TO_SCROLL_FULL_WALLPAPER = 15000;
    public static String API_URL = "https://applications.wallpaper-vendor.example/index.php/api";
    public static final String DOWNLOAD_COUNTER = "download_counter";
    /**
     * Keys of each JSON object in the auto-change list, written by addAutoChangeWallpaper and read
     * back by checkAutoChangeWallpaper and getAutoChangeWallpaperPosition.
     */
    public static final String WALLPAPER_ID = "wallpaper_id";
    public static final String PORTRAIT_WALLPAPER = "portrait_wallpaper";
    public static final String LANDSCAPE_WALLPAPER = "landscape_wallpaper";
    public static final String AUTO_CHANGE_WALLPAPER_BROADCAST_ACTION = "com.endless.wallpaper.ACTION_CHANGE_WALLPAPER";
    public static String SHARED_PREFS = "MyPrefs";
    public static String PURCHASED_ITEMS = "purchased_items";

    public static final String NO_WALLPAPER_TEXT = "Download wallpapers from the settings screen";
    /**
     * Name passed to Context.getDir in getImagePaths, so downloaded images live in a directory
     * private to the app.
     */
    public static String DIRECTORY_NAME = "EndlessWallpaper";
    public static final int SHOP_LIMIT = 3;

    public static void showLog(String TAG, String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Scales with filtering turned off, which is cheaper but can look blockier. A null input
     * returns null so decode failures pass straight through. Non-positive sizes make
     * createScaledBitmap throw.
     */
    public static Bitmap createScaleBitmap(Bitmap bitmap, int widthPixels, int heightPixels) {
        showLog(TAG, "Width :" + widthPixels + " and " + "Height :" + heightPixels);
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, widthPixels, heightPixels, false);
    }

    /**
     * The order is banner on, banner off, portrait, landscape. It matches getImagePaths index for
     * index, so URL i belongs with file i.
     */
    public static List<String> getImageURLs(ShopModel shopModel) {
        List<String> imageUrl = new ArrayList<>();
        imageUrl.add(shopModel.getBannerONURL());
        imageUrl.add(shopModel.getBannerOFFURL());
        imageUrl.add(shopModel.getWallpaperPortraitURL());
        imageUrl.add(shopModel.getWallpaperLandscapeURL());
        return imageUrl;
    }

    /**
     * Each name is the wallpaper ID plus a fixed suffix, so the same ShopModel always maps to the
     * same four files in the private directory.
     */
    public static List<File> getImagePaths(Context context, ShopModel shopModel) {
        File fileDirectory = context.getDir(DIRECTORY_NAME, Context.MODE_PRIVATE);
        List<File> imageFilePath = new ArrayList<>();
        imageFilePath.add(new File(fileDirectory, shopModel.getWallpaperID() + "_banner_on.jpeg"));
        imageFilePath.add(new File(fileDirectory, shopModel.getWallpaperID() + "_banner_off.jpeg"));
        imageFilePath.add(new File(fileDirectory, shopModel.getWallpaperID() + "_wallpaper_portrait.jpeg"));
        imageFilePath.add(new File(fileDirectory, shopModel.getWallpaperID() + "_wallpaper_landscape.jpeg"));
        return imageFilePath;
    }

    /**
     * Only logs the requested size and delegates. The decode, sampling and scaling all happen in
     * loadBitmapFromFile.
     */
    public static Bitmap loadBitmap(Context context, String filePath, int widthInPixels, int heightInPixels) {
        showLog(TAG, "Load Bitmap Width :" + widthInPixels + " and " + "Height :" + heightInPixels);
        return loadBitmapFromFile(context, filePath, widthInPixels, heightInPixels);
    }

    /**
     * Helper method to load bitmap
     *
     * @param context
     * @param filename
     * @param widthPixels
     * @param heightPixels
     * @return
     */
    private static Bitmap loadBitmapFromFile(Context context, String filename, int widthPixels, int heightPixels) {
        FileInputStream is = null;
        Bitmap bitmap = null;
        try {
            File file = new File(filename);

            is = new FileInputStream(file);
            // Decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image header and fills outWidth and outHeight without
            // allocating pixels. That lets the sample size be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            int bitmapWidth = options.outWidth;
            int bitmapHeight = options.outHeight;
            // The sample size comes from the raw dimensions and only lowers decode memory. The
            // final size is set separately by the scale below.
            options.inSampleSize = calculateInSampleSize(options, widthPixels, heightPixels);

            // Decode with inSampleSize
            options.inJustDecodeBounds = false;

            // The header pass has already consumed the stream, and a FileInputStream cannot
            // rewind, so the file is closed and opened again for the pixel decode.
            is.close();

            is = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(is, null, options);

            // Taking the larger ratio makes the result cover both target dimensions while keeping
            // the aspect ratio. Example: a 2000x1000 image for a 1080x1920 target gives ratios
            // 0.54 and 1.92, so the scale is 1.92 and the output is 3840x1920.
            float scale = Math.max(
                    (float) widthPixels / bitmapWidth,
                    (float) heightPixels / bitmapHeight);

            Log.d("Util", "bitmapWidth=" + bitmapWidth + " bitmapHeight="
                    + bitmapHeight);
            Log.d("Util", "device width=" + widthPixels + " height="
                    + heightPixels);
            Log.d("Util", "Scale=" + scale);
            Log.d("Util", "Calculated resize width="
                    + bitmapWidth * scale + " height="
                    + bitmapHeight * scale);

            // The scale uses the raw size, not the sampled one, so the output size is the same
            // whatever inSampleSize was. The int casts truncate fractional pixels.
            bitmap = createScaleBitmap(bitmap,
                    (int) (bitmapWidth * scale),
                    (int) (bitmapHeight * scale));

            // A file that is not an image decodes to null and goes to the fallback below.
            if (bitmap != null) {
                Log.d("Util", "Loaded Bitmap size width="
                        + bitmap.getWidth() + " height="
                        + bitmap.getHeight());
            }

        } catch (IOException e) {
            // The exception is only printed and not rethrown. The bitmap stays null, which sends
            // control to the full-size fallback below.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // If an IOException or a failed decode left no bitmap, the file is decoded once more at full
        // size with no sampling or scaling.
        if(bitmap==null) {
            bitmap = BitmapFactory.decodeFile(new File(filename).getAbsolutePath());
        }
        return bitmap;
    }

    /**
     * Method to find InSampleSize for Bitmap decoding
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Sampling happens only when the image is larger than the request in at least one
        // dimension. Otherwise the decoder gets 1 and reads at full resolution.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            if(width>height) {
                // The shorter side of the image is divided by the matching requested dimension.
                // Example: a 4000x3000 image for 1080x1920 gives round(3000/1920) = round(1.56) =
                // 2. A 2000x500 image gives round(0.26) = 0, which the decoder treats as 1.
                inSampleSize = Math.round((float) height / (float) reqHeight);
            }else{
                // Example: a portrait 1440x2560 image for 1080x1920 gives round(1440/1080) =
                // round(1.33) = 1. BitmapFactory bases larger values on powers of two, so a result
                // of 3 acts as 2.
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

        }
        return inSampleSize;
    }

    /**
     * method to check if internet is connected or not
     *
     * @param context
     * @return
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, and the null test comes
        // first so the later calls are reached only when an object exists. The network must be
        // both available and connected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public static void displayToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A Fisher–Yates shuffle that reorders the array in place. Each position i swaps with a random
     * index from i to n-1. With n = 4 the bounds passed to nextInt are 4, 3, 2 and 1, and the last
     * swap is always with itself. An empty array is left untouched.
     */
    public static void shuffleArray(int[] a)
    {
        int n = a.length;
        Random random = new Random();
        random.nextInt();
        for (int i = 0; i < n; i++)
        {
            int change = i + random.nextInt(n - i);
            swap(a, i, change);
        }
    }

    private static void swap(int[] a, int i, int change)
    {
        int helper = a[i];
        a[i] = a[change];
        a[change] = helper;
    }

    public static JSONArray getSelectedAutoChangeWallpapers(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields "[]", so a user who never chose wallpapers gets an empty array.
        // Each call parses a fresh array from the stored string.
        String autoChangeWallpaperList = preferences.getString(Pref.SELECTED_AUTO_CHANGE_WALLPAPERS, "[]");
        JSONArray wallpaperJsonArray=null;
        try {
           wallpaperJsonArray = new JSONArray(autoChangeWallpaperList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLog(TAG, wallpaperJsonArray.toString());
        return wallpaperJsonArray;
    }

    /**
     * Integer codes stored under Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_TIME_UNIT and matched in the
     * switch of registerAutoChangeWallpaperReceiver.
     */
    static class TIME_UNIT {
        public static final int MINUTES = 0;
        public static final int HOURS = 1;
        public static final int DAYS = 2;
        public static final int MONTHS = 3;
    }


    /**
     * When rotation is on, the alarm is set for the time left in the current interval, counted
     * from the stored start time, so changes stay on the same schedule across restarts. Example
     * with the defaults of 2 HOURS: the interval is 120 minutes, a start 250 minutes ago gives 250
     * % 120 = 10, and the alarm fires in 110 minutes, which is 6,600,000 ms.
     */
    public static void registerAutoChangeWallpaperReceiver(Context context){
        SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(context);
        boolean autoChange = sharedPrefs.getBoolean(Pref.ANIMATION_AUTO_CHANGE_WALLPAPER, false);
        if(autoChange) {
            int timeValue = sharedPrefs.getInt(Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_TIME_VALUE, 2);
            // With no stored start time, the default is the current moment, so the elapsed time is
            // 0 and the alarm waits one full interval.
            long autoChangeStartedTime = sharedPrefs.getLong(Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_STARTED_TIME, System.currentTimeMillis());
            int timeUnitValue = sharedPrefs.getInt(Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_TIME_UNIT, 1);
            // Integer division floors the elapsed time to whole minutes, so the delay has minute
            // precision.
            long timeDifferenceInMinutes = (System.currentTimeMillis() - autoChangeStartedTime)/(60*1000);
            long timeDurationInMinutes = 0;
            switch (timeUnitValue) {
                case TIME_UNIT.MINUTES:
                    timeDurationInMinutes = timeValue;
                    break;
                case TIME_UNIT.HOURS:
                    timeDurationInMinutes = timeValue * 60;
                    break;
                case TIME_UNIT.DAYS:
                    timeDurationInMinutes = timeValue * 60 * 24;
                    break;
                case TIME_UNIT.MONTHS:
                    // A month is counted as a flat 30 days.
                    timeDurationInMinutes = timeValue * 60 * 24 * 30;
            }
            long timeSinceLastWallpaperChangedInMinutes = timeDifferenceInMinutes%timeDurationInMinutes;
            long timeWhenNextWallpaperWillChangeInMinutes = timeDurationInMinutes - timeSinceLastWallpaperChangedInMinutes;
            Utility.scheduleAlarmReceiver(context,timeWhenNextWallpaperWillChangeInMinutes*60*1000);//MINUTES * SECONDS * 1000
        }else{
            Utility.cancelAlarmReceiver(context);
        }
    }

    /**
     * This function is used to schedule an alarm that changes the wallpaper after the given time.
     * @param context
     * @param timeInMillis
     */
    public static void scheduleAlarmReceiver(Context context, long timeInMillis) {
        final int SDK_INT = Build.VERSION.SDK_INT;
        Intent intent = new Intent(context, AutoWallpaperChangeReceiver.class);
        // Request code 1 and an intent for the same receiver class, matching cancelAlarmReceiver,
        // so both resolve to one PendingIntent. FLAG_UPDATE_CURRENT reuses the existing one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Any earlier alarm for this intent is cleared first, so at most one rotation alarm is
        // pending.
        alarmManager.cancel(pendingIntent);
        // The time is wall-clock based and wakes the device. From KitKat, plain set may be
        // deferred, so setExact is used. From Marshmallow, setExactAndAllowWhileIdle also fires
        // during Doze.
        if (SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMillis, pendingIntent);

        } else if (Build.VERSION_CODES.KITKAT <= SDK_INT && SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMillis, pendingIntent);

        } else if (SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMillis, pendingIntent);
        }
        Log.d("Utility", "Alarm scheduled after " + timeInMillis + " milliseconds");
    }

    public static void cancelAlarmReceiver(Context context){
        Intent intent = new Intent(context, AutoWallpaperChangeReceiver.class);
        // Must build the same intent and request code as scheduleAlarmReceiver, or
        // AlarmManager.cancel would not match the pending alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        Log.d("Utility", "AUto change alarm cancelled");
    }

    /**
     * This function is to get the density of current device
     * @param context
     * @return
     */
    public static String getDeviceDensity(Context context) {
        Resources res = context.getResources();
        String densityScale;
        float density = res.getDisplayMetrics().density;
        showLog(TAG, "Density :" + density);
        // Maps densityDpi to a bucket name. In-between densities go to a neighbouring bucket: 280
        // to XHDPI, 360 to 420 to XXHDPI, and 560 to XXXHDPI. Any value not listed falls back to
        // XHDPI.
        switch (res.getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                densityScale = "LDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityScale = "MDPI";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityScale = "HDPI";
                break;
            case DisplayMetrics.DENSITY_280:
            case DisplayMetrics.DENSITY_XHIGH:
                densityScale = "XHDPI";
                break;
            case DisplayMetrics.DENSITY_TV:
                densityScale = "TVDPI";
                break;
            case DisplayMetrics.DENSITY_360:
            case DisplayMetrics.DENSITY_400:
            case DisplayMetrics.DENSITY_420:
            case DisplayMetrics.DENSITY_XXHIGH:
                densityScale = "XXHDPI";
                break;
            case DisplayMetrics.DENSITY_560:
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityScale = "XXXHDPI";
                break;
            default:
                densityScale = "XHDPI";
        }
        return densityScale;
    }

    /**
     * Function to return Placeholder image according to density of device
     * @param context
     * @return
     */
    public static int getPlaceholderImage(Context context) {
        // getDeviceDensity returns one of seven names. LDPI is the only one that reaches the final
        // else, which returns 0 instead of a drawable resource. TVDPI shares the XXHDPI image.
        int placeholderImage = R.drawable.placeholder_xxhdpi;
        String densityScale = getDeviceDensity(context);
        if (densityScale.equals("HDPI")) {
            placeholderImage = R.drawable.placeholder_hdpi;
        } else if(densityScale.equals("XHDPI")){
            placeholderImage = R.drawable.placeholder_xhdpi;
        }else if (densityScale.equals("MDPI")) {
            placeholderImage = R.drawable.placeholder_mdpi;
        }else if (densityScale.equals("XXHDPI") || densityScale.equals("XXXHDPI") || densityScale.equals("TVDPI")) {
            placeholderImage = R.drawable.placeholder_xxhdpi;
        }else{
            placeholderImage = 0;
        }
        return placeholderImage;
    }

    /**
     * A linear scan that returns true on the first entry whose wallpaper_id equals the given ID.
     * An empty array returns false. An element that is not a JSON object, or has no integer
     * wallpaper_id, makes getJSONObject or getInt throw JSONException to the caller.
     */
    public static boolean checkAutoChangeWallpaper(int selectedWallpaperID,JSONArray autoChangeWallpaperList) throws JSONException {
        showLog(TAG, "Wallpaper ID :" + selectedWallpaperID);
        if(autoChangeWallpaperList.length()>0) {
            for (int i = 0; i < autoChangeWallpaperList.length(); i++) {
                if (JSONObject.NULL.equals(autoChangeWallpaperList.opt(0))) {
                    return false;
                }
                JSONObject object = autoChangeWallpaperList.getJSONObject(i);
                int wallpaperID = object.getInt(WALLPAPER_ID);
                if (wallpaperID==selectedWallpaperID) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void removeAutoChangeWallpaper(Context context,int wallpaperID,JSONArray autoChangeWallpaperList) throws JSONException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The index comes from getAutoChangeWallpaperPosition, which returns the first entry with
        // a matching wallpaper_id.
        int wallpaper_position = getAutoChangeWallpaperPosition(autoChangeWallpaperList,wallpaperID);
        showLog(TAG, "Wallpaper Position :" + wallpaper_position);
        showLog(TAG, "AutoChange Length :" + autoChangeWallpaperList.length());
        // JSONArray.remove exists only from KitKat. That branch also changes the caller's array in
        // place. The older branch copies every other entry into a new array and leaves the
        // caller's array unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            autoChangeWallpaperList.remove(wallpaper_position);
            preferences.edit().putString(Pref.SELECTED_AUTO_CHANGE_WALLPAPERS, autoChangeWallpaperList.toString()).apply();
        }else{
            JSONArray newAutoChangeWallpaperList = new JSONArray();
            for(int i=0;i<autoChangeWallpaperList.length();i++){
                if(i!=wallpaper_position){
                    newAutoChangeWallpaperList.put(autoChangeWallpaperList.get(i));
                }
            }
            if(newAutoChangeWallpaperList.length()>0) {
                preferences.edit().putString(Pref.SELECTED_AUTO_CHANGE_WALLPAPERS, newAutoChangeWallpaperList.toString()).apply();
            }else{
                preferences.edit().putString(Pref.SELECTED_AUTO_CHANGE_WALLPAPERS, "[]").apply();
            }
        }
        showLog(TAG, preferences.getString(Pref.SELECTED_AUTO_CHANGE_WALLPAPERS, "[]"));
        showLog(TAG, "Auto Change Wallpaper removed");
    }

    /**
     * Appends an entry of the form {wallpaper_id, portrait_wallpaper, landscape_wallpaper} without
     * checking for an existing entry with the same ID. It then saves the whole list, and the
     * caller's array now holds the new entry too. A JSON error is logged and nothing is saved.
     */
    public static void addAutoChangeWallpaper(Context context,ShopModel shopModel,JSONArray autoChangeWallpaperList){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(WALLPAPER_ID, shopModel.getWallpaperID());
            jsonObject.put(PORTRAIT_WALLPAPER, shopModel.getWallpaperPortraitFilePath());
            jsonObject.put(LANDSCAPE_WALLPAPER, shopModel.getWallpaperLandscapeFilePath());
            autoChangeWallpaperList.put(jsonObject);
            preferences.edit().putString(Pref.SELECTED_AUTO_CHANGE_WALLPAPERS, autoChangeWallpaperList.toString()).apply();
            showLog(TAG,autoChangeWallpaperList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            showLog(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Returns the index of the first entry whose wallpaper_id matches. A non-object element throws
     * JSONException from getJSONObject.
     */
    public static int getAutoChangeWallpaperPosition(JSONArray autoChangeList,int wallpaperID) throws JSONException {
        for (int i = 0; i < autoChangeList.length(); i++) {
            JSONObject object = autoChangeList.getJSONObject(i);
            int storedWallpaperID = object.getInt(WALLPAPER_ID);
            if (wallpaperID==storedWallpaperID) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Method to check if the internal storage has more free space than the given size
     * required to download and store the wallpapers.
     * @return
     */
    public static boolean checkInternalMemory(int totalSizeRequired){
        // Measures the free space on the data partition as available blocks times block size.
        // Example: 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes. Before Jelly Bean MR2
        // only the int getters exist, which is why they are used there.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize;
        long availableBlocks;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = statFs.getAvailableBlocks();
            blockSize = statFs.getBlockSize();
        } else {
            blockSize = statFs.getBlockSizeLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        }

        // Both factors are longs, so the product is computed in 64 bits.
        long sizeOfInternalFreeSpaceInBytes = availableBlocks * blockSize;
        showLog("Available Memory :", "" + sizeOfInternalFreeSpaceInBytes);
        showLog("Total Size Required :", "" + totalSizeRequired);
        // The test is strictly greater, so free space equal to the requirement returns false.
        // totalSizeRequired is compared as a byte count.
        if (sizeOfInternalFreeSpaceInBytes > totalSizeRequired) {
            return true;
        }
            return false;
    }

    public static void displayAlertDialog(Context context,String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(message);

        dialogBuilder.setTitle(null);
        // The OK button and a back press or outside tap all close the dialog. Nothing else happens
        // on close.
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * This function is used to display a notification to the user when the auto change wallpaper
     * receiver is triggered
     * @param context
     * @param wallpaperID
     */
    public static void displayNotification(Context context,int wallpaperID){
        Intent notificationIntent = new Intent(context, SettingActivity.class);
        // A random ID per call means each notification is posted separately instead of replacing
        // the previous one. The same number is the PendingIntent request code, which keeps each
        // notification's intent distinct.
        int notification_id = new Random().nextInt();
        // FLAG_ONE_SHOT lets the tap intent, which opens SettingActivity, be used only once.
        // setAutoCancel then removes the notification when tapped.
        PendingIntent contentIntent = PendingIntent.getActivity(context,notification_id,notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("AUTO CHANGE WALLPAPER NOTIFICATION")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("Wallpaper Changed to :"+wallpaperID))
                        .setContentText("Wallpaper Changed to :"+wallpaperID)
                        .setContentIntent(contentIntent)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(notification_id, mBuilder.build());
    }

    /**
     * This static class stores all the preference variables used in this appplication
     */
    public static class Pref {
        public static final String ANIMATION_AUTO_CHANGE_WALLPAPER = "auto_change_wallpaper";
        public static final String ANIMATION_AUTO_SCROLL_SPEED = "animation_speed";
        public static final String ANIMATION_AUTO_CHANGE_WALLPAPER_TIME_VALUE = "auto_change_wallpaper_time";
        public static final String ANIMATION_AUTO_SCROLL_DIRECTION = "animation_direction";
        public static final String ANIMATION_TYPE = "animation_type";
        /**
         * Epoch milliseconds used by registerAutoChangeWallpaperReceiver as the anchor from which
         * rotation intervals are counted.
         */
        public static final String ANIMATION_AUTO_CHANGE_WALLPAPER_STARTED_TIME = "auto_change_wallpaper_started_time";
        /**
         * Holds one of the TIME_UNIT codes. It is paired with
         * ANIMATION_AUTO_CHANGE_WALLPAPER_TIME_VALUE to give the rotation interval.
         */
        public static final String ANIMATION_AUTO_CHANGE_WALLPAPER_TIME_UNIT = "auto_change_wallpaper_time_UNIT";
        public static final String SELECTED_LANDSCAPE_WALLPAPER_PATH = "selected_landscape_wallpaper_path";
        public static final String SELECTED_PORTRAIT_WALLPAPER_PATH = "selected_portrait_wallpaper_path";
        public static final String SELECTED_WALLPAPER_ID = "selected_wallpaper_id";
        public static final String SHOP_DISABLED = "shop_disabled";
        /**
         * Holds the auto-change list as a JSON array string, read by
         * getSelectedAutoChangeWallpapers and rewritten by the add and remove helpers.
         */
        public static final String SELECTED_AUTO_CHANGE_WALLPAPERS = "selected_auto_change_wallpapers";
    }
}

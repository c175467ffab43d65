/*
 * Downloads a list of images one at a time by chaining tasks, and keeps the current list index in
 * the Utility.SHARED_PREFS preferences under DOWNLOAD_COUNTER. Each run fetches the URL at that
 * index in the background, re-encodes it as JPEG into the file at the same index, and returns the
 * file's path, or null if anything fails. Back on the main thread, a non-null result either raises
 * the stored index and starts a fresh task over the same lists, or, after the last index, resets
 * the index. It then records the saved paths in the database, in the ShopModel and through the
 * calling activity. The URL and file lists are therefore parallel, and the final step reads file
 * indexes 0 to 3.
 */
package com.talnevel.ul13_endless_scroll_FREE.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.talnevel.ul13_endless_scroll_FREE.R;
import com.talnevel.ul13_endless_scroll_FREE.Utility;
import com.talnevel.ul13_endless_scroll_FREE.database.DatabaseHelper;
import com.talnevel.ul13_endless_scroll_FREE.model.ShopModel;
import com.talnevel.ul13_endless_scroll_FREE.settings.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;

public class DownloadImageTask extends AsyncTask<Void,Void,String>{

    private SettingActivity mActivity;
    private SharedPreferences sp;
    /**
     * URLs to fetch, read at the same index as mImagePath; the whole list is handed on to every
     * chained task.
     */
    private List<String> mImageUrls;
    private List<File> mImagePath;
    private ShopModel model;
    private DatabaseHelper mHelper;
    private String screenName;
    private static final String TAG = DownloadImageTask.class.getSimpleName();
    /**
     * Index handled by this run; it is loaded from preferences in doInBackground and compared with
     * the last list index in onPostExecute.
     */
    private int current_download_counter = 0;
    /**
     * When true and the screen is MyWallpapers, the finished set is also stored as the selected
     * wallpaper in the default preferences.
     */
    private boolean updateWallpaper = false;

    public DownloadImageTask(SettingActivity mSettingActivity, String screenName, boolean fromWallpaperUpdate, ShopModel mModel,
                             List<String> mURLs, List<File> mImagePath){
        this.sp = mSettingActivity.getSharedPreferences(Utility.SHARED_PREFS,Context.MODE_PRIVATE);
        this.mActivity = mSettingActivity;
        this.screenName = screenName;
        this.updateWallpaper = fromWallpaperUpdate;
        if(this.mImageUrls != null && this.mImageUrls.size() > 0){
            this.mImageUrls.clear();
        }
        this.mImageUrls = mURLs;
        if(this.mImagePath != null && this.mImagePath.size() > 0){
            this.mImagePath.clear();
        }
        this.mImagePath = mImagePath;
        this.model = mModel;
        this.mHelper = new DatabaseHelper(mSettingActivity);
    }

    @Override
    protected String doInBackground(Void... params) {
        // The index comes from preferences, not the constructor, so each chained task picks up the
        // value its predecessor wrote.
        this.current_download_counter = sp.getInt(Utility.DOWNLOAD_COUNTER,0);
        Utility.showLog(TAG,"Current Download Counter :" + this.current_download_counter);
        String url = mImageUrls.get(current_download_counter);
        String filePath = null;
        File destFile = mImagePath.get(current_download_counter);
        try {
            InputStream in = new URL(url).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Any file already at the destination is removed once the new image has been fetched,
            // so a failed download keeps the old one.
            if(destFile.exists()){
                destFile.delete();
            }
            FileOutputStream out = new FileOutputStream(destFile);
            // Re-encodes whatever format the server sent as JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            if (out != null)
                out.close();
            if (in != null)
                in.close();
            // Reached only after the write completes, so a null return means this image was not
            // saved.
            filePath = destFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Host lookup failures and timeouts log the same no-internet text; other exceptions
            // leave only the stack trace.
            if (e instanceof UnknownHostException) {
                Utility.showLog(TAG, mActivity.getString(R.string.wallpapers_no_internet));
            } else if (e instanceof SocketTimeoutException) {
                Utility.showLog(TAG, mActivity.getString(R.string.wallpapers_no_internet));
            }
        }
        return filePath;
    }

    @Override
    protected void onPostExecute(String filePath) {
        super.onPostExecute(filePath);
        // A null path stops the chain here, leaving the stored index unchanged and writing nothing
        // to the database.
        if(filePath != null){
            Utility.showLog(TAG, filePath);
            File currFile = new File(filePath);
            if(currFile.exists()){
                Utility.showLog(TAG,"File downloaded");
            } else {
                Utility.showLog(TAG,"File couldn't be downloaded");
            }
            // With four URLs, the runs see indexes 0, 1 and 2 here and each starts a successor; at
            // index 3, size minus one matches and the set is finalised.
            if ((mImageUrls.size()-1) != current_download_counter) {
                // Adds one to the stored value and writes it back before the successor starts,
                // because that task reads its index from preferences.
                this.current_download_counter = sp.getInt(Utility.DOWNLOAD_COUNTER, 0)+1;
                sp.edit().putInt(Utility.DOWNLOAD_COUNTER,current_download_counter).apply();
                // A fresh instance is needed because an AsyncTask can be executed only once.
                new DownloadImageTask(mActivity,screenName,updateWallpaper,model,mImageUrls,mImagePath).execute();
            } else {
                // Resetting to 0 lets the next batch start from its first URL.
                sp.edit().putInt(Utility.DOWNLOAD_COUNTER,0).apply();
                Utility.showLog(TAG, "Download Version :" + model.getDownloadVersion() + " and Current Version :" + model.getCurrentVersion()+" and title :"+model.getWallpaperTitle());
                // Saves the time in seconds (milliseconds divided by 1000), the download version,
                // and the file paths in the order of indexes 2, 3, 0, 1.
                mHelper.updateBannerWallpaperPath(model.getWallpaperID(), System.currentTimeMillis() / 1000,
                        model.getDownloadVersion(),
                        mImagePath.get(2).getAbsolutePath(),
                        mImagePath.get(3).getAbsolutePath(),
                        mImagePath.get(0).getAbsolutePath(),
                        mImagePath.get(1).getAbsolutePath());
                // Index 0 is the banner-on image, 1 the banner-off image, 2 the portrait wallpaper
                // and 3 the landscape wallpaper.
                model.setBannerONFilePath(mImagePath.get(0).getAbsolutePath());
                model.setBannerOFFFilePath(mImagePath.get(1).getAbsolutePath());
                model.setWallpaperPortraitFilePath(mImagePath.get(2).getAbsolutePath());
                model.setWallpaperLandscapeFilePath(mImagePath.get(3).getAbsolutePath());
                if(screenName.equalsIgnoreCase("MyWallpapers")){
                    if(updateWallpaper){
                        // These keys go to the default preferences, a different store from the one
                        // that holds the download index.
                        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                                .putInt(Utility.Pref.SELECTED_WALLPAPER_ID, model.getWallpaperID())
                                .putString(Utility.Pref.SELECTED_PORTRAIT_WALLPAPER_PATH, mImagePath.get(2).getAbsolutePath())
                                .putString(Utility.Pref.SELECTED_LANDSCAPE_WALLPAPER_PATH, mImagePath.get(3).getAbsolutePath())
                                .apply();
                    }
                    try {
                        mActivity.fetchMyWallpapers(model);
                    } catch (JSONException e){
                        e.printStackTrace();
                        Utility.showLog(TAG,e.getLocalizedMessage());
                    }
                } else {
                    try {
                        mActivity.updateMyWallpaperDB(model);
                    } catch (JSONException e){
                        e.printStackTrace();
                        Utility.showLog(TAG,e.getLocalizedMessage());
                    }
                }
            }
        }
    }
}

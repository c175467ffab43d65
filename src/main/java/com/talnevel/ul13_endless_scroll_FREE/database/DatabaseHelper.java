/*
 * Stores the wallpaper catalogue in a single SQLite table, one row per wallpaper keyed by its ID,
 * and tracks each row's download, install and purchase state. Rows are written by
 * insertShopWallpapers or refreshed by updateShopWallpapers. They then change state through
 * updateBannerWallpaperPath (installed), uninstallMyWallpaper (not installed) and
 * updatePurchaseStatus (purchased). Two list queries read the same rows from opposite sides:
 * getShopWallpapers returns active rows that are neither installed nor purchased, and
 * getMyWallpapers returns rows that are installed or purchased. Each insert, update and query
 * method opens its own handle and closes it before returning normally, so no connection is held
 * between calls.
 */
package com.talnevel.ul13_endless_scroll_FREE.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.talnevel.ul13_endless_scroll_FREE.Utility;
import com.talnevel.ul13_endless_scroll_FREE.model.ShopModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Database helper class for inserting and updating wallpaper
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // log tag
    private static final String TAG = "DatabaseHelper";
    // database version for upgrading
    private static final int DATABASE_VERSION = 3;

    // database name
    private static final String DATABASE_NAME = "endlessWallpaper";

    // shop table name
    private static final String SHOP_TABLE = "Shop";

    // columns
    private static final String KEY_WALLPAPER_ID = "wallpaper_id";
    /**
     * Not unique: updatePurchaseStatus matches rows on this column, so every row sharing a product
     * ID is marked purchased together.
     */
    private static final String KEY_PRODUCT_ID = "product_id";
    private static final String KEY_WALLPAPER_TITLE = "wallpaper_title";
    private static final String KEY_WALLPAPER_RANK = "wallpaper_rank";
    private static final String KEY_WALLPAPER_PAID = "wallpaper_paid";

    /**
     * Only rows with status 1 are listed by getShopWallpapers, while getMyWallpapers ignores this
     * column entirely.
     */
    private static final String KEY_WALLPAPER_STATUS = "wallpaper_status";
    /**
     * Set to 1 by updatePurchaseStatus; apart from insert, only updateShopWallpapers writes it,
     * overwriting it with whatever value the caller passes.
     */
    private static final String KEY_PURCHASE_STATUS = "purchase_status";


    private static final String KEY_DOWNLOAD_VERSION = "wallpaper_version";
    /**
     * Set by updateBannerWallpaperPath from its currentVersion argument, and by
     * uninstallMyWallpaper from its downloadVersion argument; getCurrentVersion reads it back.
     */
    private static final String KEY_CURRENT_VERSION = "current_wallpaper_version";

    /**
     * Set to 1 by updateBannerWallpaperPath and to 0 by uninstallMyWallpaper; updateShopWallpapers
     * leaves it alone, so a catalogue refresh does not change install state.
     */
    private static final String KEY_INSTALLED_ON_DEVICE = "installed_on_device";

    /**
     * Written from a Java int, so the stored value is limited to the int range.
     */
    private static final String KEY_DOWNLOAD_TIMESTAMP = "download_timestamp";

    private static final String KEY_WALLPAPER_PORTRAIT_FILEPATH = "wallpaper_portrait_filepath";
    private static final String KEY_WALLPAPER_PORTRAIT_IMAGE_URL = "wallpaper_portrait_image_url";
    private static final String KEY_WALLPAPER_LANDSCAPE_FILEPATH = "wallpaper_landscape_filepath";
    private static final String KEY_WALLPAPER_LANDSCAPE_IMAGE_URL = "wallpaper_landscape_image_url";

    /**
     * Holds several URLs joined into one comma-separated string, which getShopWallpapers splits
     * back into a list.
     */
    private static final String KEY_PREVIEW_IMAGE_URL = "preview_image_url";
    private static final String KEY_DOWNLOAD_FILESIZE_PORTRAIT = "wallpaper_filesize_portrait";
    private static final String KEY_DOWNLOAD_FILESIZE_LANDSCAPE = "wallpaper_filesize_landscape";

    private static final String KEY_BANNER_ON_FILEPATH = "banner_on_filepath";
    private static final String KEY_BANNER_ON_URL = "banner_on_image_url";
    private static final String KEY_BANNER_OFF_FILEPATH = "banner_off_filepath";
    private static final String KEY_BANNER_OFF_URL = "banner_off_image_url";
    private static final String KEY_BANNER_ON_FILESIZE = "banner_on_filesize";
    private static final String KEY_BANNER_OFF_FILESIZE = "banner_off_filesize";
    /**
     * Both banner flags are written together: 1 and 1 by updateBannerWallpaperPath, 0 and 0 by
     * uninstallMyWallpaper.
     */
    private static final String KEY_BANNER_ON_INSTALLED = "banner_on_installed";
    private static final String KEY_BANNER_OFF_INSTALLED = "banner_off_installed";

    //create table for shop
    private static final String CREATE_TABLE_SHOP = "CREATE TABLE " + SHOP_TABLE
            + "("

            // wallpaper ID
            + KEY_WALLPAPER_ID + " INTEGER PRIMARY KEY,"

            // product ID, used for in-app billing
            + KEY_PRODUCT_ID + " TEXT,"

            // wallpaper name
            + KEY_WALLPAPER_TITLE + " TEXT,"

            // wallpaper rank
            + KEY_WALLPAPER_RANK + " INTEGER,"

            // wallpaper purchase status :- 1 for paid and 0 for free
            + KEY_WALLPAPER_PAID + " INTEGER,"

            // wallpaper status
            //1 for active
            // 0 for inactive
            + KEY_WALLPAPER_STATUS + " INTEGER,"

            // in-app purchased status
            //0 for not-purchased
            // 1 for purchased
            + KEY_PURCHASE_STATUS + " INTEGER,"

            // download version
            + KEY_DOWNLOAD_VERSION + " INTEGER,"
            + KEY_CURRENT_VERSION + " INTEGER,"

            // is installed on device
            + KEY_INSTALLED_ON_DEVICE + " INTEGER,"

            // download timestamp as integer
            + KEY_DOWNLOAD_TIMESTAMP + " INTEGER,"

            // wallpaper file path
            + KEY_WALLPAPER_PORTRAIT_FILEPATH + " TEXT,"
            + KEY_WALLPAPER_PORTRAIT_IMAGE_URL + " TEXT,"
            + KEY_WALLPAPER_LANDSCAPE_FILEPATH + " TEXT,"
            + KEY_WALLPAPER_LANDSCAPE_IMAGE_URL + " TEXT,"
            + KEY_PREVIEW_IMAGE_URL + " TEXT,"

            // wallpaper file size
            + KEY_DOWNLOAD_FILESIZE_PORTRAIT + " INTEGER,"
            + KEY_DOWNLOAD_FILESIZE_LANDSCAPE + " INTEGER,"

            // banner file path
            + KEY_BANNER_ON_FILEPATH + " TEXT,"
            + KEY_BANNER_ON_URL + " TEXT,"
            + KEY_BANNER_OFF_FILEPATH + " TEXT,"
            + KEY_BANNER_OFF_URL + " TEXT,"

            // banner filesize
            + KEY_BANNER_ON_FILESIZE + " INTEGER,"
            + KEY_BANNER_OFF_FILESIZE + " INTEGER,"

            // mark banner status after downloading
            // used for checking if banners are downloaded or not
            + KEY_BANNER_ON_INSTALLED + " INTEGER,"
            + KEY_BANNER_OFF_INSTALLED + " INTEGER"
            + ")";


    /**
     * SQLiteOpenHelper opens the file lazily on the first getReadableDatabase or
     * getWritableDatabase call. It calls onCreate when the file does not exist yet and onUpgrade
     * when the stored schema version is below 3.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs when the database file is first created, and again from onUpgrade after the old table
     * has been dropped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SHOP);
    }

    /**
     * Discards every row rather than migrating, including purchase status and local file paths;
     * after a version bump the table is empty until rows are inserted again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + SHOP_TABLE);

        // Create tables again
        onCreate(db);
    }

    /**
     * insert wallpaper in shop
     *
     * @param wallpaperID : wallpaper ID
     * @param productID   : product id
     * @param wallpaperRank              : wallpaper rank, which defines the position it should be
     * @param wallpaperPaid              : wallpaper purchased status, 1 for paid and 0 for free
     * @param currentVersion             : current version
     * @param downloadVersion            : download version
     * @param installedOnDevice          : defines whether wallpaper is installed on device or not
     * @param bannerONInstalledOnDevice  : defines whether banner on is installed
     * @param bannerOFFInstalledOnDevice : defines whether banner off is installed
     * @param downloadTimeStamp          : download time stamp in integer format
     * @param wallpaperPortraitFileSize  : portrait wallpaper file size
     * @param wallpaperLandscapeFileSize : landscape wallpaper file size
     * @param wallpaperPortrait_FilePath : portrait wallpaper file path
     * @param wallpaperPortraitURL       : used for downloading portrait wallpaper
     * @return row id of the inserted wallpaper, -1 if it could not be inserted
     */
    public long insertShopWallpapers(int wallpaperID,
                                     String productID,
                                     String wallpaperTitle,
                                     int wallpaperRank,
                                     int wallpaperPaid,
                                     int wallpaper_status,
                                     int purchase_status,
                                     int currentVersion,
                                     int downloadVersion,
                                     int installedOnDevice,
                                     int bannerONInstalledOnDevice,
                                     int bannerOFFInstalledOnDevice,
                                     int downloadTimeStamp,
                                     int bannerONFileSize,
                                     int bannerOFFFileSize,
                                     String bannerONFilePath,
                                     String bannerOFFFilePath,
                                     String bannerONURL,
                                     String bannerOFFURL,
                                     int wallpaperPortraitFileSize,
                                     int wallpaperLandscapeFileSize,
                                     String wallpaperPortrait_FilePath,
                                     String wallpaperLandscape_FilePath,
                                     String wallpaperPortraitURL,
                                     String wallpaperLandscapeURL,
                                     String previewURL) {

        // get writable database
        SQLiteDatabase db = this.getWritableDatabase();

        // create content values
        ContentValues cv = new ContentValues();
        // add products to database
        cv.put(KEY_WALLPAPER_ID, wallpaperID);
        // The explicit ID becomes the SQLite rowid, because an INTEGER PRIMARY KEY column aliases
        // it. Inserting wallpaper 42 therefore returns 42. Inserting an ID that already exists
        // breaks the primary-key constraint, and insert then returns -1.
        cv.put(KEY_PRODUCT_ID, productID);
        cv.put(KEY_WALLPAPER_TITLE, wallpaperTitle);
        cv.put(KEY_WALLPAPER_RANK, wallpaperRank);
        cv.put(KEY_WALLPAPER_STATUS, wallpaper_status);
        cv.put(KEY_WALLPAPER_PAID, wallpaperPaid);
        cv.put(KEY_PURCHASE_STATUS, purchase_status);
        cv.put(KEY_CURRENT_VERSION, currentVersion);
        cv.put(KEY_DOWNLOAD_VERSION, downloadVersion);
        cv.put(KEY_INSTALLED_ON_DEVICE, installedOnDevice);
        cv.put(KEY_BANNER_ON_INSTALLED, bannerONInstalledOnDevice);
        cv.put(KEY_BANNER_OFF_INSTALLED, bannerOFFInstalledOnDevice);
        cv.put(KEY_DOWNLOAD_TIMESTAMP, downloadTimeStamp);

        // Paths, URLs and sizes are written exactly as given; a null string is stored as SQL NULL.
        cv.put(KEY_BANNER_OFF_FILEPATH, bannerOFFFilePath);
        cv.put(KEY_BANNER_ON_FILEPATH, bannerONFilePath);
        cv.put(KEY_BANNER_ON_URL, bannerONURL);
        cv.put(KEY_BANNER_OFF_URL, bannerOFFURL);
        cv.put(KEY_BANNER_ON_FILESIZE, bannerONFileSize);
        cv.put(KEY_BANNER_OFF_FILESIZE, bannerOFFFileSize);

        cv.put(KEY_WALLPAPER_PORTRAIT_FILEPATH, wallpaperPortrait_FilePath);
        cv.put(KEY_WALLPAPER_LANDSCAPE_FILEPATH, wallpaperLandscape_FilePath);
        cv.put(KEY_WALLPAPER_PORTRAIT_IMAGE_URL, wallpaperPortraitURL);
        cv.put(KEY_WALLPAPER_LANDSCAPE_IMAGE_URL, wallpaperLandscapeURL);
        // The preview string is stored unchanged. getShopWallpapers splits it on commas, so it is
        // expected as a joined list such as "a.jpg,b.jpg".
        Utility.showLog(TAG, previewURL);
        cv.put(KEY_PREVIEW_IMAGE_URL, previewURL);
        cv.put(KEY_DOWNLOAD_FILESIZE_PORTRAIT, wallpaperPortraitFileSize);
        cv.put(KEY_DOWNLOAD_FILESIZE_LANDSCAPE, wallpaperLandscapeFileSize);

        //insert into table
        long shop_id = db.insert(SHOP_TABLE, null, cv);

        // Closing here means the next getWritableDatabase or getReadableDatabase call on this
        // helper reopens the database.
        if (db != null) {
            db.close();
        }

        // check if the data is inserted or not
        // if inserted, id will be greater than 0
        Utility.showLog(TAG, (shop_id > 0) ? "Inserted" : "Unable to insert");

        // return shop id
        return shop_id;
    }

    /**
     * Refreshes the catalogue fields of an existing row matched by wallpaper ID and returns the
     * number of rows changed: 1 when the ID exists and 0 when it does not, since the ID is the
     * primary key. No row is created for an unknown ID. The installed flags and download timestamp
     * are not written, so a wallpaper already on the device stays installed after a refresh.
     */
    public long updateShopWallpapers(int wallpaperID,
                                     String productID,
                                     String wallpaperTitle,
                                     int wallpaperRank,
                                     int wallpaperPaid,
                                     int wallpaper_status,
                                     int purchase_status,
                                     int currentVersion,
                                     int downloadVersion,
                                     int bannerONFileSize,
                                     int bannerOFFFileSize,
                                     String bannerONFilePath,
                                     String bannerOFFFilePath,
                                     String bannerONURL,
                                     String bannerOFFURL,
                                     int wallpaperPortraitFileSize,
                                     int wallpaperLandscapeFileSize,
                                     String wallpaperPortrait_FilePath,
                                     String wallpaperLandscape_FilePath,
                                     String wallpaperPortraitURL,
                                     String wallpaperLandscapeURL,
                                     String previewURL) {

        Utility.showLog(TAG, "Wallpaper Status :" + wallpaper_status);

        //get writable database
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        // Writing the ID back with its own value changes nothing, because the WHERE clause selects
        // that same ID.
        cv.put(KEY_WALLPAPER_ID, wallpaperID);
        cv.put(KEY_PRODUCT_ID, productID);
        cv.put(KEY_WALLPAPER_TITLE, wallpaperTitle);
        cv.put(KEY_WALLPAPER_RANK, wallpaperRank);
        // Status and purchase status are replaced by the caller's values, so a purchase recorded
        // earlier by updatePurchaseStatus is overwritten if purchase_status is passed as 0.
        cv.put(KEY_WALLPAPER_STATUS, wallpaper_status);
        cv.put(KEY_WALLPAPER_PAID, wallpaperPaid);
        cv.put(KEY_PURCHASE_STATUS, purchase_status);
        cv.put(KEY_CURRENT_VERSION, currentVersion);
        cv.put(KEY_DOWNLOAD_VERSION, downloadVersion);

        // Local file paths are written only when non-null, so passing null keeps paths saved
        // earlier by updateBannerWallpaperPath. The URL and size columns next to them are written
        // on every call, even with null.
        if (bannerOFFFilePath != null)
            cv.put(KEY_BANNER_OFF_FILEPATH, bannerOFFFilePath);
        if (bannerONFilePath != null)
            cv.put(KEY_BANNER_ON_FILEPATH, bannerONFilePath);
        cv.put(KEY_BANNER_ON_URL, bannerONURL);
        cv.put(KEY_BANNER_OFF_URL, bannerOFFURL);
        cv.put(KEY_BANNER_ON_FILESIZE, bannerONFileSize);
        cv.put(KEY_BANNER_OFF_FILESIZE, bannerOFFFileSize);

        if (wallpaperPortrait_FilePath != null)
            cv.put(KEY_WALLPAPER_PORTRAIT_FILEPATH, wallpaperPortrait_FilePath);
        if (wallpaperLandscape_FilePath != null)
            cv.put(KEY_WALLPAPER_LANDSCAPE_FILEPATH, wallpaperLandscape_FilePath);
        cv.put(KEY_WALLPAPER_PORTRAIT_IMAGE_URL, wallpaperPortraitURL);
        cv.put(KEY_WALLPAPER_LANDSCAPE_IMAGE_URL, wallpaperLandscapeURL);
        cv.put(KEY_PREVIEW_IMAGE_URL, previewURL);
        cv.put(KEY_DOWNLOAD_FILESIZE_PORTRAIT, wallpaperPortraitFileSize);
        cv.put(KEY_DOWNLOAD_FILESIZE_LANDSCAPE, wallpaperLandscapeFileSize);

        Utility.showLog(TAG, cv.toString());

        // update in database
        long updatedRows = db.update(SHOP_TABLE, cv, KEY_WALLPAPER_ID + "=?", new String[]{String.valueOf(wallpaperID)});
        // check if updated successfully, status value will be greater than 0
        Utility.showLog(TAG, String.valueOf(updatedRows));
        Utility.showLog(TAG, (updatedRows > 0) ? "Shop Wallpaper Updated" : "Unable to update shop wallpaper");

        // return status
        if (db != null) {
            db.close();
        }
        // The row count from update, 0 or 1 here, is what callers get back.
        return updatedRows;
    }


    /**
     * returns the active shop wallpapers that are neither installed nor purchased,
     * ordered by rank
     *
     * @return List<ShopModel>
     */
    public List<ShopModel> getShopWallpapers() {
        // get database in read mode
        SQLiteDatabase db = this.getReadableDatabase();

        //List of shop wallpapers
        List<ShopModel> shopList = new ArrayList<>();

        // get cursor
        Cursor c = db.query(SHOP_TABLE, null, KEY_INSTALLED_ON_DEVICE + "=? AND " +
                KEY_PURCHASE_STATUS + "=?" +
                " AND " + KEY_WALLPAPER_STATUS + "=?", new String[]{String.valueOf(0), String.valueOf(0), String.valueOf(1)},
                null, null, KEY_WALLPAPER_RANK + " ASC", null);

        // The query keeps rows with installed 0, purchase status 0 and status 1, ordered by rank
        // ascending so the lowest rank comes first. For example, an installed but unbought
        // wallpaper is excluded, as is a bought one that was never installed. An empty result
        // skips the mapping loop and returns an empty list.
        if (c.getCount() > 0) {
            Utility.showLog(TAG, DatabaseUtils.dumpCursorToString(c));
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                // Each row becomes one ShopModel. Columns are looked up by name, so the column
                // order in the table does not matter.
                do {
                    ShopModel shopModel = new ShopModel();
                    shopModel.setWallpaperID(c.getInt(c.getColumnIndex(KEY_WALLPAPER_ID)));
                    shopModel.setProductID(c.getString(c.getColumnIndex(KEY_PRODUCT_ID)));
                    shopModel.setWallpaperPaid(c.getInt(c.getColumnIndex(KEY_WALLPAPER_PAID)));
                    shopModel.setWallpaperRank(c.getInt(c.getColumnIndex(KEY_WALLPAPER_RANK)));
                    shopModel.setWallpaperTitle(c.getString(c.getColumnIndex(KEY_WALLPAPER_TITLE)));
                    shopModel.setBannerONURL(c.getString(c.getColumnIndex(KEY_BANNER_ON_URL)));
                    shopModel.setBannerOFFURL(c.getString(c.getColumnIndex(KEY_BANNER_OFF_URL)));
                    shopModel.setBannerONFilePath(c.getString(c.getColumnIndex(KEY_BANNER_ON_FILEPATH)));
                    shopModel.setBannerOFFFilePath(c.getString(c.getColumnIndex(KEY_BANNER_OFF_FILEPATH)));
                    shopModel.setBannerOnFileSize(c.getInt(c.getColumnIndex(KEY_BANNER_ON_FILESIZE)));
                    shopModel.setBannerOffFileSize(c.getInt(c.getColumnIndex(KEY_BANNER_OFF_FILESIZE)));
                    shopModel.setWallpaperPortraitURL(c.getString(c.getColumnIndex(KEY_WALLPAPER_PORTRAIT_IMAGE_URL)));
                    shopModel.setWallpaperLandscapeURL(c.getString(c.getColumnIndex(KEY_WALLPAPER_LANDSCAPE_IMAGE_URL)));
                    shopModel.setWallpaperPortraitFilePath(c.getString(c.getColumnIndex(KEY_WALLPAPER_PORTRAIT_FILEPATH)));
                    shopModel.setWallpaperLandscapeFilePath(c.getString(c.getColumnIndex(KEY_WALLPAPER_LANDSCAPE_FILEPATH)));
                    shopModel.setWallpaperPortraitFileSize(c.getInt(c.getColumnIndex(KEY_DOWNLOAD_FILESIZE_PORTRAIT)));
                    shopModel.setWallpaperLandscapeFileSize(c.getInt(c.getColumnIndex(KEY_DOWNLOAD_FILESIZE_LANDSCAPE)));
                    // The stored preview string is split on commas: "a.jpg,b.jpg" yields a
                    // two-element list, and an empty string yields an empty list.
                    shopModel.setPreviewURL(Arrays.asList(TextUtils.split(c.getString(c.getColumnIndex(KEY_PREVIEW_IMAGE_URL)), ",")));
                    shopModel.setCurrentVersion(c.getInt(c.getColumnIndex(KEY_CURRENT_VERSION)));
                    shopModel.setDownloadVersion(c.getInt(c.getColumnIndex(KEY_DOWNLOAD_VERSION)));
                    shopModel.setDownloadTimeStamp(c.getInt(c.getColumnIndex(KEY_DOWNLOAD_TIMESTAMP)));
                    shopModel.setWallpaperStatus(c.getInt(c.getColumnIndex(KEY_WALLPAPER_STATUS)));
                    shopModel.setPurchaseStatus(c.getInt(c.getColumnIndex(KEY_PURCHASE_STATUS)));

                    shopList.add(shopModel);
                } while (c.moveToNext());
            }
        }

        // close cursor
        if (c != null)
            c.close();

        if (db != null) {
            db.close();
        }

        return shopList;
    }

    // return current version
    public int getCurrentVersion(int wallpaperID) {
        // Returned unchanged when no row has this ID, so an unknown wallpaper reads as version 1.
        int current_version = 1;

        // get readable database
        SQLiteDatabase db = this.getReadableDatabase();

        // get cursor
        Cursor c = db.query(SHOP_TABLE, new String[]{KEY_WALLPAPER_ID, KEY_CURRENT_VERSION}, KEY_WALLPAPER_ID + "=?", new String[]{String.valueOf(wallpaperID)}, null, null, null, null);

        // loop throug result
        if (c.getCount() > 0) {
            // move to first
            if (c.moveToFirst()) {

                // Because wallpaper_id is the primary key, this loop runs at most once, and the
                // value read is that single row's current version.
                do {

                    // read current version value
                    current_version = c.getInt(c.getColumnIndex(KEY_CURRENT_VERSION));

                } while (c.moveToNext());
            }
        }

        //close cursor
        if (c != null)
            c.close();
        if (db != null) {
            db.close();
        }

        //return version
        return current_version;
    }



    /**
     * True only when the row exists and its installed flag is exactly 1; a missing row and a row
     * with flag 0 both give false.
     */
    public boolean isWallpaperInstalled(int wallpaper_id) {
        boolean wallpaperInstalled = false;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.query(SHOP_TABLE, new String[]{KEY_WALLPAPER_ID, KEY_INSTALLED_ON_DEVICE}, KEY_WALLPAPER_ID + "=? AND " + KEY_INSTALLED_ON_DEVICE + "=?", new String[]{String.valueOf(wallpaper_id), String.valueOf(1)}, null, null, null, null);

        Utility.showLog(TAG, DatabaseUtils.dumpCursorToString(c));
        if (c.getCount() > 0) {
            wallpaperInstalled =  true;
        }

        if (c != null)
            c.close();
        if (db != null) {
            db.close();
        }

        return wallpaperInstalled;
    }

    /**
     * Checks the ID alone, whatever the row's state. insertShopWallpapers returns -1 for an
     * existing ID and updateShopWallpapers changes nothing for a missing one, so this result tells
     * which of the two will take effect.
     */
    public boolean isWallpaperExists(int wallpaperID) {
        boolean isWallpaperExists =  false;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.query(SHOP_TABLE, new String[]{KEY_WALLPAPER_ID}, KEY_WALLPAPER_ID + "=?", new String[]{String.valueOf(wallpaperID)}, null, null, null, null);

        Utility.showLog(TAG, DatabaseUtils.dumpCursorToString(c));
        if (c.getCount() > 0) {
            isWallpaperExists =  true;
        }


        if (c != null)
            c.close();

        if (db != null) {
            db.close();
        }


        return isWallpaperExists;
    }


    /**
     * update banner and wallpaper path in shop wallpaper table
     *
     * @param wallpaperID                 : wallpaper ID
     * @param downloadTimeStampInInteger  : download time stamp, stored as integer
     * @param currentVersion              : current wallpaper version
     * @param wallpaperPortraitFilePath   : portrait wallpaper file path
     * @param wallpaperLandscapeFilePath  : landscape wallpaper file path
     * @param bannerONFilePath            : banner on file path
     * @param bannerOFFFilePath           : banner off file path
     * @return number of updated rows
     */
    public long updateBannerWallpaperPath(int wallpaperID,
                                          long downloadTimeStampInInteger,
                                          int currentVersion,
                                          String wallpaperPortraitFilePath,
                                          String wallpaperLandscapeFilePath,
                                          String bannerONFilePath,
                                          String bannerOFFFilePath) {

        // get writable database
        SQLiteDatabase db = this.getWritableDatabase();

        // Unlike updateShopWallpapers, a null path here is written as SQL NULL, clearing any path
        // stored before. A call that passes only the portrait path therefore also removes the
        // landscape and both banner paths.
        ContentValues cv = new ContentValues();

        // add portrait file path
        if (wallpaperPortraitFilePath != null)
            cv.put(KEY_WALLPAPER_PORTRAIT_FILEPATH, wallpaperPortraitFilePath);
        else
            cv.putNull(KEY_WALLPAPER_PORTRAIT_FILEPATH);

        // add landscpae file path
        if (wallpaperLandscapeFilePath != null)
            cv.put(KEY_WALLPAPER_LANDSCAPE_FILEPATH, wallpaperLandscapeFilePath);
        else
            cv.putNull(KEY_WALLPAPER_LANDSCAPE_FILEPATH);

        // add banner on file path
        if (bannerONFilePath != null)
            cv.put(KEY_BANNER_ON_FILEPATH, bannerONFilePath);
        else
            cv.putNull(KEY_BANNER_ON_FILEPATH);

        // add banner off file path
        if (bannerOFFFilePath != null)
            cv.put(KEY_BANNER_OFF_FILEPATH, bannerOFFFilePath);
        else
            cv.putNull(KEY_BANNER_OFF_FILEPATH);

        //update booleans to determine wallpaper is installed or not
        cv.put(KEY_BANNER_ON_INSTALLED, 1);
        // The three flags are set to 1 whichever paths were given. The installed flag of 1 drops
        // the row from getShopWallpapers and adds it to getMyWallpapers.
        cv.put(KEY_BANNER_OFF_INSTALLED, 1);
        cv.put(KEY_INSTALLED_ON_DEVICE, 1);
        // The time in seconds, such as 1,700,000,000, fits an int.
        cv.put(KEY_DOWNLOAD_TIMESTAMP, (int) downloadTimeStampInInteger);

        // The new current version is what getCurrentVersion returns for this ID from now on.
        cv.put(KEY_CURRENT_VERSION, currentVersion);
        // update in table
        long result = db.update(SHOP_TABLE, cv, KEY_WALLPAPER_ID + "=?", new String[]{String.valueOf(wallpaperID)});

        // check update status
        if (result != 0) {
            // update returns the number of matched rows, so 0 means no row has this wallpaper ID.
            Utility.showLog(TAG, "Result Updated");
        } else {
            Utility.showLog(TAG, "Unable to update result");
        }

        if (db != null) {
            db.close();
        }


        // return result status
        return result;
    }


    /**
     * Returns rows that are installed or purchased. The query has no ORDER BY, so rows come back
     * in whatever order SQLite yields. Wallpaper status is not filtered, so an inactive wallpaper
     * the user owns is still listed. Compared with getShopWallpapers, it leaves product ID,
     * preview URLs, banner file sizes and wallpaper status unset on each model.
     */
    public List<ShopModel> getMyWallpapers() {
        List<ShopModel> myWallpapers = new ArrayList<>();

        // get readable database
        SQLiteDatabase db = this.getReadableDatabase();

        // get cursor
        Cursor c = db.query(SHOP_TABLE, null, KEY_INSTALLED_ON_DEVICE + "=? OR " + KEY_PURCHASE_STATUS + "=?", new String[]{String.valueOf(1), String.valueOf(1)}, null, null, null, null);

        Utility.showLog(TAG, DatabaseUtils.dumpCursorToString(c));
        // loop through rows
        if (c.getCount() > 0) {
            // Same row-to-model mapping by column name as getShopWallpapers, over the smaller set
            // of columns listed above.
            if (c.moveToFirst()) {
                do {
                    ShopModel wallpaper = new ShopModel();
                    wallpaper.setWallpaperID(c.getInt(c.getColumnIndex(KEY_WALLPAPER_ID)));
                    wallpaper.setWallpaperPaid(c.getInt(c.getColumnIndex(KEY_WALLPAPER_PAID)));
                    wallpaper.setWallpaperTitle(c.getString(c.getColumnIndex(KEY_WALLPAPER_TITLE)));
                    wallpaper.setBannerONURL(c.getString(c.getColumnIndex(KEY_BANNER_ON_URL)));
                    wallpaper.setBannerOFFURL(c.getString(c.getColumnIndex(KEY_BANNER_OFF_URL)));
                    wallpaper.setBannerONFilePath(c.getString(c.getColumnIndex(KEY_BANNER_ON_FILEPATH)));
                    wallpaper.setBannerOFFFilePath(c.getString(c.getColumnIndex(KEY_BANNER_OFF_FILEPATH)));
                    wallpaper.setWallpaperPortraitURL(c.getString(c.getColumnIndex(KEY_WALLPAPER_PORTRAIT_IMAGE_URL)));
                    wallpaper.setWallpaperLandscapeURL(c.getString(c.getColumnIndex(KEY_WALLPAPER_LANDSCAPE_IMAGE_URL)));
                    wallpaper.setWallpaperPortraitFilePath(c.getString(c.getColumnIndex(KEY_WALLPAPER_PORTRAIT_FILEPATH)));
                    wallpaper.setWallpaperLandscapeFilePath(c.getString(c.getColumnIndex(KEY_WALLPAPER_LANDSCAPE_FILEPATH)));
                    wallpaper.setWallpaperPortraitFileSize(c.getInt(c.getColumnIndex(KEY_DOWNLOAD_FILESIZE_PORTRAIT)));
                    wallpaper.setWallpaperLandscapeFileSize(c.getInt(c.getColumnIndex(KEY_DOWNLOAD_FILESIZE_LANDSCAPE)));
                    wallpaper.setWallpaperRank(c.getInt(c.getColumnIndex(KEY_WALLPAPER_RANK)));
                    wallpaper.setPurchaseStatus(c.getInt(c.getColumnIndex(KEY_PURCHASE_STATUS)));
                    wallpaper.setDownloadVersion(c.getInt(c.getColumnIndex(KEY_DOWNLOAD_VERSION)));
                    wallpaper.setCurrentVersion(c.getInt(c.getColumnIndex(KEY_CURRENT_VERSION)));
                    wallpaper.setDownloadTimeStamp(c.getInt(c.getColumnIndex(KEY_DOWNLOAD_TIMESTAMP)));
                    myWallpapers.add(wallpaper);

                    // while loop to move to next
                } while (c.moveToNext());
            }
        }
        // close cursor
        if (c != null)
            c.close();
        if (db != null) {
            db.close();
        }

        // return to get data
        return myWallpapers;

    }

    // uninstall wallpaper from device
    public long uninstallMyWallpaper(int wallpaperID,
                                     int downloadTimeStampInInteger,
                                     int downloadVersion) {
        // Stays 0 if the update throws, so a failed update looks to the caller the same as an
        // unknown ID.
        long result = 0;
        Utility.showLog(TAG, "Wallpaper ID :" + wallpaperID);

        // get writable database
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        //null file paths for all the wallpapers
        cv.putNull(KEY_WALLPAPER_PORTRAIT_FILEPATH);
        cv.putNull(KEY_WALLPAPER_LANDSCAPE_FILEPATH);
        cv.putNull(KEY_BANNER_ON_FILEPATH);
        cv.putNull(KEY_BANNER_OFF_FILEPATH);

        //mark banner installed status as 0 - banner are uninstalled
        cv.put(KEY_BANNER_ON_INSTALLED, 0);
        cv.put(KEY_BANNER_OFF_INSTALLED, 0);
        // wallpaper is uninstalled
        cv.put(KEY_CURRENT_VERSION, downloadVersion);
        // Installed 0 lets an unpurchased, active wallpaper reappear in getShopWallpapers. The
        // current-version column was just set to the caller's downloadVersion, which
        // getCurrentVersion returns afterwards.
        cv.put(KEY_INSTALLED_ON_DEVICE, 0);
        cv.put(KEY_DOWNLOAD_TIMESTAMP, downloadTimeStampInInteger);

        // Only the update is guarded: an exception is logged and not rethrown, and the database is
        // still closed below.
        try {
            // update in table
            result = db.update(SHOP_TABLE, cv, KEY_WALLPAPER_ID + "=?", new String[]{String.valueOf(wallpaperID)});
        } catch (Exception e) {
            Utility.showLog(TAG, e.getLocalizedMessage());
        }

        // close db
        if (db != null) {
            db.close();
        }

        // return result
        return result;
    }

    /**
     * update purchase status of the item purchases
     * called when package is purchased
     * @param productID   : product id of the purchased item
     * @return number of updated rows
     */
    public long updatePurchaseStatus(String productID) {
        // get writable database
        SQLiteDatabase db = this.getWritableDatabase();

        // Matches on product ID, not wallpaper ID, so every row sharing the product is marked. The
        // count returned is 2 if two wallpapers share one product ID and 0 if none match. Marked
        // rows leave getShopWallpapers and appear in getMyWallpapers.
        ContentValues cv = new ContentValues();
        // add purchase status
        cv.put(KEY_PURCHASE_STATUS, 1);
        // update in table
        long update_status = db.update(SHOP_TABLE, cv, KEY_PRODUCT_ID + "=?", new String[]{productID});

        // check if purchase status changed
        if (update_status > 0) {
            Utility.showLog(TAG, "Purchase Status Updated");
        } else {
            Utility.showLog(TAG, "Unable to update purchase status");
        }
        // close
        if (db != null) {
            db.close();
        }

        // The row count from update is returned to the caller.
        return update_status;
    }

}

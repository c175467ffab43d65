/*
 * Serializable holder for one shop wallpaper: its catalogue data (title, preview URLs, remote
 * image and banner URLs, product id, file sizes, rank, paid flag) and its local state (downloaded
 * file paths, versions, status, purchase status, selection). It has only plain getters and setters
 * with no validation or derived values. Being Serializable lets instances travel in Bundle or
 * Intent extras, which holds only while every field, including the actual List behind previewURL,
 * is itself serializable.
 */
package com.talnevel.ul13_endless_scroll_FREE.model;

import java.io.Serializable;
import java.util.List;

public class ShopModel implements Serializable {
    private String wallpaperTitle;
    /**
     * The setter stores the caller's list reference and the getter returns that same list, so
     * changes made through either side show up in the model.
     */
    private List<String> previewURL;
    private String wallpaperPortraitURL;
    private String wallpaperLandscapeURL;
    private String bannerOFFURL;
    private String bannerONURL;
    /**
     * Read and written through getProductID and setProductID, whose names differ from the field.
     */
    private String wallpaperProductID;

    /**
     * The four size fields use snake_case while their accessors are camelCase, such as
     * getBannerOnFileSize; as ints they hold at most 2,147,483,647, so a byte count above about 2
     * GiB would not fit.
     */
    private int wallpaper_portrait_filesize;
    private int wallpaper_landscape_filesize;
    private int banner_on_filesize;
    private int banner_off_filesize;
    /**
     * Kept as an int rather than a boolean; the class puts no limit on which values are stored.
     */
    private int wallpaperPaid;
    private int wallpaperID;
    /**
     * Exposed as getWallpaperStatus and setWallpaperStatus.
     */
    private int status;
    /**
     * currentVersion and downloadVersion are stored separately; the class never compares them or
     * keeps them in step.
     */
    private int currentVersion;
    private int downloadVersion;
    /**
     * The download time in seconds. As an int this holds at most 2,147,483,647. A millisecond
     * epoch value, around 1.7 trillion today, would not fit.
     */
    private int downloadTimeStamp;
    private int purchaseStatus;
    /**
     * Exposed as getWallpaperRank and setWallpaperRank.
     */
    private int rank;

    /**
     * The four local file paths stay null until their setters are called.
     */
    private String wallpaperPortraitFilePath;
    private String wallpaperLandscapeFilePath;
    private String bannerONFilePath;
    private String bannerOFFFilePath;
    /**
     * Starts false for every new instance and changes only through setWallpaperSelected.
     */
    private boolean isWallpaperSelected=false;

    public int getPurchaseStatus() {
        return purchaseStatus;
    }

    public void setPurchaseStatus(int purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
    }

    public int getDownloadTimeStamp() {
        return downloadTimeStamp;
    }

    public void setDownloadTimeStamp(int downloadTimeStamp) {
        this.downloadTimeStamp = downloadTimeStamp;
    }

    public String getBannerONFilePath() {
        return bannerONFilePath;
    }

    public void setBannerONFilePath(String bannerONFilePath) {
        this.bannerONFilePath = bannerONFilePath;
    }

    public String getBannerOFFFilePath() {
        return bannerOFFFilePath;
    }

    public void setBannerOFFFilePath(String bannerOFFFilePath) {
        this.bannerOFFFilePath = bannerOFFFilePath;
    }

    public String getWallpaperPortraitFilePath() {
        return wallpaperPortraitFilePath;
    }

    public void setWallpaperPortraitFilePath(String wallpaperPortraitFilePath) {
        this.wallpaperPortraitFilePath = wallpaperPortraitFilePath;
    }


    public String getWallpaperLandscapeFilePath() {
        return wallpaperLandscapeFilePath;
    }

    public void setWallpaperLandscapeFilePath(String wallpaperLandscapeFilePath) {
        this.wallpaperLandscapeFilePath = wallpaperLandscapeFilePath;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }


    public boolean isWallpaperSelected() {
        return isWallpaperSelected;
    }

    public void setWallpaperSelected(boolean wallpaperSelected) {
        isWallpaperSelected = wallpaperSelected;
    }

    public int getBannerOnFileSize() {
        return banner_on_filesize;
    }

    public void setBannerOnFileSize(int bannerOnFileSize) {
        this.banner_on_filesize = bannerOnFileSize;
    }

    public int getBannerOffFileSize() {
        return banner_off_filesize;
    }

    public void setBannerOffFileSize(int bannerOffFileSize) {
        this.banner_off_filesize = bannerOffFileSize;
    }

    public int getWallpaperID() {
        return wallpaperID;
    }

    public void setWallpaperID(int wallpaperID) {
        this.wallpaperID = wallpaperID;
    }

    public List<String> getPreviewURL() {
        return previewURL;
    }

    public void setPreviewURL(List<String> previewURL) {
        this.previewURL = previewURL;
    }

    public String getWallpaperPortraitURL() {
        return wallpaperPortraitURL;
    }

    public void setWallpaperPortraitURL(String wallpaperPortraitURL) {
        this.wallpaperPortraitURL = wallpaperPortraitURL;
    }

    public int getWallpaperPortraitFileSize() {
        return wallpaper_portrait_filesize;
    }

    public void setWallpaperPortraitFileSize(int wallpaperPortraitFileSize) {
        this.wallpaper_portrait_filesize = wallpaperPortraitFileSize;
    }

    public int getWallpaperLandscapeFileSize() {
        return wallpaper_landscape_filesize;
    }

    public void setWallpaperLandscapeFileSize(int wallpaperLandscapeFileSize) {
        this.wallpaper_landscape_filesize = wallpaperLandscapeFileSize;
    }

    public String getWallpaperLandscapeURL() {
        return wallpaperLandscapeURL;
    }

    public void setWallpaperLandscapeURL(String wallpaperLandscapeURL) {
        this.wallpaperLandscapeURL = wallpaperLandscapeURL;
    }

    public String getProductID() {
        return wallpaperProductID;
    }

    public void setProductID(String productID) {
        this.wallpaperProductID = productID;
    }

    public int getDownloadVersion() {
        return downloadVersion;
    }

    public void setDownloadVersion(int vrs) {
        this.downloadVersion = vrs;
    }

    public int getWallpaperStatus() {
        return status;
    }

    public void setWallpaperStatus(int wallpaperStatus) {
        this.status = wallpaperStatus;
    }

    public String getBannerONURL() {
        return bannerONURL;
    }

    public void setBannerONURL(String bannerONURL) {
        this.bannerONURL = bannerONURL;
    }

    public String getBannerOFFURL() {
        return bannerOFFURL;
    }

    public void setBannerOFFURL(String bannerOFFURL) {
        this.bannerOFFURL = bannerOFFURL;
    }

    public String getWallpaperTitle() {
        return wallpaperTitle;
    }

    public void setWallpaperTitle(String wallpaperTitle) {
        this.wallpaperTitle = wallpaperTitle;
    }

    public int getWallpaperPaid() {
        return wallpaperPaid;
    }

    public void setWallpaperPaid(int wallpaperPaid) {
        this.wallpaperPaid = wallpaperPaid;
    }

    public int getWallpaperRank() {
        return rank;
    }

    public void setWallpaperRank(int wallpaperRank) {
        this.rank = wallpaperRank;
    }

}

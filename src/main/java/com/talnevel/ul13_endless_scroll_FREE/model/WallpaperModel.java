/*
 * Serializable holder that pairs a wallpaper title with a selection flag starting false, using the
 * same field and accessor names ShopModel uses for those two values.
 */
package com.talnevel.ul13_endless_scroll_FREE.model;

import java.io.Serializable;

public class WallpaperModel implements Serializable {
    private String wallpaperTitle;
    private boolean isWallpaperSelected=false;

    public String getWallpaperTitle() {
        return wallpaperTitle;
    }

    public void setWallpaperTitle(String wallpaperTitle) {
        this.wallpaperTitle = wallpaperTitle;
    }

    public boolean isWallpaperSelected() {
        return isWallpaperSelected;
    }

    public void setWallpaperSelected(boolean wallpaperSelected) {
        isWallpaperSelected = wallpaperSelected;
    }
}

package com.talnevel.ul13_endless_scroll_FREE.custompreference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;

import com.talnevel.ul13_endless_scroll_FREE.R;
import com.talnevel.ul13_endless_scroll_FREE.Utility;

/**
 * Class to allow handling of [x]Auto change wallpaper Preference.
 */
@SuppressWarnings("FieldCanBeLocal")
public class AutoChangeWallpaperPreference extends Preference implements View.OnClickListener {
    private SharedPreferences sharedPreferences;
    private SwitchCompat switchCompat;

    /**
     * Constructor
     *
     * @param context context
     */
    public AutoChangeWallpaperPreference(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Constructor
     *
     * @param context context
     */
    public AutoChangeWallpaperPreference(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor
     *
     * @param context context
     */
    public AutoChangeWallpaperPreference(final Context context) {
        super(context);
        init();
    }

    /**
     * Constructor
     *
     * @param context context
     * @param attrs attrs
     * @param defStyle defStyle
     * @param defStyleRes defStyleRes
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutoChangeWallpaperPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    /**
     * Initialize
     */
    private void init() {
        // Every constructor calls this, so sharedPreferences is set before any bind or click.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /**
     * Bind the layout and setup click event on [x]Auto change wallpaper Preference.
     *
     * @param view view
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.findViewById(R.id.auto_change_wallpaper_preference).setOnClickListener(this);
        switchCompat = (SwitchCompat) view.findViewById(R.id.auto_change_wallpaper_switch);
        switchCompat.setOnClickListener(this);
        // The value is re-read on every bind, with false when the key is absent.
        boolean autoChange = sharedPreferences.getBoolean(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER, false);
        switchCompat.setChecked(autoChange);
    }

    /**
     * Deals with clicked view (either on Preference or Switch)
     *
     * @param v view that is clicked
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_change_wallpaper_preference:
                // A click on the row does not reach the switch, so the switch is flipped here by
                // hand before the new state is stored.
                boolean checked = switchCompat.isChecked();
                if (!checked) {
                    checked = true;
                } else {
                    checked = false;
                }
                switchCompat.setChecked(checked);
                updateAutoChangeWallpaperPreference(checked);
                break;
            case R.id.auto_change_wallpaper_switch:
                // By the time this listener runs, the switch has already flipped itself, so
                // isChecked() returns the new state.
                updateAutoChangeWallpaperPreference(switchCompat.isChecked());
                break;
        }
    }

    /**
     * Perform auto change stuffs
     * @param isCheck boolean whether auto change is enabled or not
     */
    private void updateAutoChangeWallpaperPreference(boolean isCheck) {
        // The start time is reset on every change, including when auto change is turned off.
        // apply() writes in the background and does not report failure.
        sharedPreferences.edit().putBoolean(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER, isCheck)
                .putLong(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_STARTED_TIME, System.currentTimeMillis())
                .apply();
        // This is called for both enabling and disabling, so the receiver setup must read the
        // stored flag itself.
        Utility.registerAutoChangeWallpaperReceiver(getContext());
    }
}

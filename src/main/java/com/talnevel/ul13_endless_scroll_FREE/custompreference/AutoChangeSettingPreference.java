/*
 * Opens a dialog from its row in the settings list to set how often the wallpaper changes
 * automatically: a count from 1 to 59 and a time unit. Both are read from and written back to the
 * default shared preferences. Pressing OK also stamps the current time as the started time and
 * calls Utility.registerAutoChangeWallpaperReceiver, while Cancel leaves the stored settings as
 * they were.
 */
package com.talnevel.ul13_endless_scroll_FREE.custompreference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.talnevel.ul13_endless_scroll_FREE.R;
import com.talnevel.ul13_endless_scroll_FREE.Utility;
import com.talnevel.ul13_endless_scroll_FREE.settings.SettingActivity;

public class AutoChangeSettingPreference extends Preference implements View.OnClickListener {

  private static final String TAG = "AutoChangeSettingPreference";
  private SettingActivity mActivity;
  private SharedPreferences sharedPreferences;

  public AutoChangeSettingPreference(Context context, AttributeSet attrs, int defStyleAttr,
	  int defStyleRes) {
	super(context, attrs, defStyleAttr, defStyleRes);
	// The context is cast to SettingActivity, so this preference must be inflated in that
	// activity, whose layout inflater builds the dialog view.
	mActivity = (SettingActivity) context;
	init();
  }

  public AutoChangeSettingPreference(Context context, AttributeSet attrs, int defStyleAttr) {
	super(context, attrs, defStyleAttr);
	mActivity = (SettingActivity) context;
	init();
  }

  public AutoChangeSettingPreference(Context context, AttributeSet attrs) {
	super(context, attrs);
	mActivity = (SettingActivity) context;
	init();
  }

  public AutoChangeSettingPreference(Context context) {
	super(context);
	mActivity = (SettingActivity) context;
	init();
  }

  private void init() {
	sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
  }

  @Override protected void onBindView(View view) {
	super.onBindView(view);
	view.findViewById(R.id.llAutoChangeSetting).setOnClickListener(this);
  }

  @Override public void onClick(View view) {
	switch (view.getId()) {
	  case R.id.llAutoChangeSetting:
		autoChangeWallpaperSettingDialog();
		break;
	  default:
		break;
	}
  }

  private void autoChangeWallpaperSettingDialog() {
	// These defaults apply when nothing is stored yet: a count of 2 and unit position 1.
	int timeValue = sharedPreferences.getInt(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_TIME_VALUE, 2);
	int timeUnitValue = sharedPreferences.getInt(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_TIME_UNIT, 1);
	View autoChangeSetting = mActivity.getLayoutInflater()
		.inflate(R.layout.auto_change_wallpaper_setting, null);

	final Spinner autoChangeTimeValueSpinner =
		(Spinner) autoChangeSetting.findViewById(R.id.auto_change_wallpaper_time_value_spinner);
	// Position i holds the text of i + 1, so the 59 entries read "1" to "59", and a stored count
	// of 2 selects position 1.
	String[] timeValues = new String[59];
	for (int i = 1; i < 60; i++) {
	  timeValues[i - 1] = String.valueOf(i);
	}
	ArrayAdapter<String> adapter =
		new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_dropdown_item, timeValues);
	autoChangeTimeValueSpinner.setAdapter(adapter);
	autoChangeTimeValueSpinner.setSelection(timeValue - 1);

	final Spinner autoChangeTimeUnitSpinner =
		(Spinner) autoChangeSetting.findViewById(R.id.auto_change_wallpaper_time_unit_spinner);
	// The unit is stored as the raw spinner position, so its meaning depends on the order of the
	// spinner's entries.
	autoChangeTimeUnitSpinner.setSelection(timeUnitValue);

	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);
	alertBuilder.setCancelable(false);
	alertBuilder.setView(autoChangeSetting);
	alertBuilder.setTitle(
		mActivity.getResources().getString(R.string.auto_change_wallpaper_setting_title));
	alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	  @Override public void onClick(DialogInterface dialog, int which) {
		int selectedTimeUnitIndex = autoChangeTimeUnitSpinner.getSelectedItemPosition();
		// Adding 1 turns the position back into the count, so position 0 saves 1 and position 58
		// saves 59.
		int timeValue = autoChangeTimeValueSpinner.getSelectedItemPosition() + 1;
		// The started time is overwritten with the current time on every OK, even when the count
		// and unit are unchanged.
		sharedPreferences.edit()
			.putInt(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_TIME_UNIT, selectedTimeUnitIndex)
			.putInt(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_TIME_VALUE, timeValue)
			.putLong(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER_STARTED_TIME, System.currentTimeMillis())
			.apply();
		// This call comes after apply, which has already put the new values into the in-memory
		// preferences.
		Utility.registerAutoChangeWallpaperReceiver(mActivity);
		dialog.dismiss();
	  }
	});
	alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	  @Override public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	  }
	});
	AlertDialog alertDialog = alertBuilder.create();
	alertDialog.show();
  }
}

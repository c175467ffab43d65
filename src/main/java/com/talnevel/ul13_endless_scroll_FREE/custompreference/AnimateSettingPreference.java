/*
 * Opens a dialog from its row in the settings list to set the auto-scroll speed and direction, and
 * stores both in the default shared preferences. Speed is kept as a float in tenths and shown on a
 * seek bar one step below it. Direction is kept as a value from the animation_direction_value_list
 * array and matched to a spinner position by index. Changes are saved only when OK is pressed.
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
import android.widget.SeekBar;
import android.widget.Spinner;

import com.talnevel.ul13_endless_scroll_FREE.R;
import com.talnevel.ul13_endless_scroll_FREE.Utility;
import com.talnevel.ul13_endless_scroll_FREE.settings.SettingActivity;

public class AnimateSettingPreference extends Preference implements View.OnClickListener {

  private static final String TAG = "AnimateSettingPreference";
  private SettingActivity mActivity;
  private SharedPreferences sharedPreferences;

  public AnimateSettingPreference(Context context, AttributeSet attrs, int defStyleAttr,
	  int defStyleRes) {
	super(context, attrs, defStyleAttr, defStyleRes);
	// Each constructor casts the context to SettingActivity, so this preference only works when
	// inflated inside that activity; any other context throws ClassCastException.
	mActivity = (SettingActivity) context;
	init();
  }

  public AnimateSettingPreference(Context context, AttributeSet attrs, int defStyleAttr) {
	super(context, attrs, defStyleAttr);
	mActivity = (SettingActivity) context;
	init();
  }

  public AnimateSettingPreference(Context context, AttributeSet attrs) {
	super(context, attrs);
	mActivity = (SettingActivity) context;
	init();
  }

  public AnimateSettingPreference(Context context) {
	super(context);
	mActivity = (SettingActivity) context;
	init();
  }

  private void init() {
	sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
  }

  @Override protected void onBindView(View view) {
	super.onBindView(view);
	// Clicks are caught on the llAnimationSetting view of the bound layout, which each bind looks
	// up again.
	view.findViewById(R.id.llAnimationSetting).setOnClickListener(this);
  }

  @Override public void onClick(View view) {
	switch (view.getId()) {
	  case R.id.llAnimationSetting:
		animationSettingDialog();
		break;
	  default:
		break;
	}
  }

  private void animationSettingDialog() {
	final int[] directionValues = mActivity.getResources().
		getIntArray(R.array.animation_direction_value_list);
	int animationDirection = sharedPreferences.getInt(Utility.Pref.ANIMATION_AUTO_SCROLL_DIRECTION, 1);
	float animationSpeed = sharedPreferences.getFloat(Utility.Pref.ANIMATION_AUTO_SCROLL_SPEED, 0.5f);
	View animationSetting = mActivity.getLayoutInflater()
		.inflate(R.layout.animate_setting, null);

	final SeekBar speedSeekBar = (SeekBar) animationSetting.findViewById(R.id.auto_scroll_speed);
	// A stored speed of 0.5 gives progress (int)(0.5 * 10) - 1 = 4, and the OK handler reverses
	// this with (4 + 1) / 10 = 0.5.
	speedSeekBar.setProgress((int) (animationSpeed * 10) - 1);

	final Spinner spinner =
		(Spinner) animationSetting.findViewById(R.id.animation_direction_spinner);
	// The stored direction is a value, not a position, so the loop finds its index in the resource
	// array. If no entry matches, the spinner keeps its default selection.
	for (int i = 0; i < directionValues.length; i++) {
	  if (directionValues[i] == animationDirection) {
		spinner.setSelection(i);
		break;
	  }
	}
	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);
	alertBuilder.setCancelable(false);
	alertBuilder.setView(animationSetting);
	alertBuilder.setTitle(mActivity.getResources().getString(R.string.animate_setting_title));
	alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	  @Override public void onClick(DialogInterface dialog, int which) {
		int progress = speedSeekBar.getProgress();
		float animationSpeed = (progress + 1) / 10f;
		int selectedDirectionPosition = spinner.getSelectedItemPosition();
		// The spinner position is turned back into the array value, so the spinner's entries and
		// the value array must line up one to one.
		sharedPreferences.edit().putFloat(Utility.Pref.ANIMATION_AUTO_SCROLL_SPEED, animationSpeed)
			.putInt(Utility.Pref.ANIMATION_AUTO_SCROLL_DIRECTION, directionValues[selectedDirectionPosition])
			.apply();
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

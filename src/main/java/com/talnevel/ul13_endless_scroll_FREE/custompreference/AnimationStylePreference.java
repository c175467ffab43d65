/*
 * Shows three choices of wallpaper animation (auto scroll, flick and switch), each as a radio
 * button inside a clickable row. Each bind reads the stored type from the default shared
 * preferences and checks the matching button. A click on a row or on its button writes the new
 * type and updates the buttons at once.
 */
package com.talnevel.ul13_endless_scroll_FREE.custompreference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.talnevel.ul13_endless_scroll_FREE.R;
import com.talnevel.ul13_endless_scroll_FREE.Utility;

public class AnimationStylePreference extends Preference implements View.OnClickListener {

  /**
   * These numbers are what gets stored under Utility.Pref.ANIMATION_TYPE, and flick is used when
   * nothing is stored yet.
   */
  public static final int ANIMATION_TYPE_AUTO_SCROLL = 1;
  public static final int ANIMATION_TYPE_FLICK = 2;
  public static final int ANIMATION_TYPE_SWITCH = 3;
  public static final int DEFAULT_ANIMATION_TYPE = ANIMATION_TYPE_FLICK;
  private SharedPreferences sharedPreferences;
  private RadioButton rbFlick, rbAnimate, rbSwitch;

  public AnimationStylePreference(Context context, AttributeSet attrs, int defStyleAttr) {
	super(context, attrs, defStyleAttr);
	init();
  }

  public AnimationStylePreference(Context context, AttributeSet attrs) {
	super(context, attrs);
	init();
  }

  public AnimationStylePreference(Context context) {
	super(context);
	init();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP) public AnimationStylePreference(Context context,
	  AttributeSet attrs, int defStyleAttr, int defStyleRes) {
	super(context, attrs, defStyleAttr, defStyleRes);
	init();
  }

  private void init() {
	sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
  }

  @Override protected void onBindView(View view) {
	super.onBindView(view);

	RelativeLayout rlAnimate = (RelativeLayout) view.findViewById(R.id.rlAnimate);
	RelativeLayout rlFlick = (RelativeLayout) view.findViewById(R.id.rlFlick);
	RelativeLayout rlSwitch = (RelativeLayout) view.findViewById(R.id.rlSwitch);

	// The radio buttons are kept in fields because the update methods below need them, so those
	// methods can only be used after a bind has set them.
	rbFlick = (RadioButton) view.findViewById(R.id.rbFlick);
	rbAnimate = (RadioButton) view.findViewById(R.id.rbAnimate);
	rbSwitch = (RadioButton) view.findViewById(R.id.rbSwitch);

	rbFlick.setOnClickListener(this);
	rbAnimate.setOnClickListener(this);
	rbSwitch.setOnClickListener(this);
	rlSwitch.setOnClickListener(this);
	rlFlick.setOnClickListener(this);
	rlAnimate.setOnClickListener(this);

	int animationType =
		sharedPreferences.getInt(Utility.Pref.ANIMATION_TYPE, AnimationStylePreference.DEFAULT_ANIMATION_TYPE);
	updatePreferences(animationType);
  }

  /**
   * A stored type outside 1 to 3 matches no case and leaves every button as it was.
   */
  private void updatePreferences(int animationType) {
	switch (animationType) {
	  case ANIMATION_TYPE_AUTO_SCROLL:
		updateAnimateCheck(true);
		break;
	  case ANIMATION_TYPE_FLICK:
		updateFlickCheck(true);
		break;
	  case ANIMATION_TYPE_SWITCH:
		updateSwitchCheck(true);
		break;
	  default:
		break;
	}
  }

  /**
   * Called with true, each of these three methods checks its own button and clears the other two,
   * so the buttons act as one group.
   */
  public void updateFlickCheck(boolean isFlickChecked) {
	rbFlick.setChecked(isFlickChecked);
	rbAnimate.setChecked(!isFlickChecked);
	rbSwitch.setChecked(!isFlickChecked);
  }

  public void updateAnimateCheck(boolean isAnimateChecked) {
	rbFlick.setChecked(!isAnimateChecked);
	rbAnimate.setChecked(isAnimateChecked);
	rbSwitch.setChecked(!isAnimateChecked);
  }

  public void updateSwitchCheck(boolean isSwitchChecked) {
	rbFlick.setChecked(!isSwitchChecked);
	rbAnimate.setChecked(!isSwitchChecked);
	rbSwitch.setChecked(isSwitchChecked);
  }

  @Override public void onClick(View v) {
	int animationType = 0;
	// Each row and the radio button inside it map to the same type, so clicking either one has the
	// same effect.
	switch (v.getId()) {
	  case R.id.rlFlick:
	  case R.id.rbFlick:
		animationType = ANIMATION_TYPE_FLICK;
		break;
	  case R.id.rlSwitch:
	  case R.id.rbSwitch:
		animationType = ANIMATION_TYPE_SWITCH;
		break;
	  case R.id.rlAnimate:
	  case R.id.rbAnimate:
		animationType = ANIMATION_TYPE_AUTO_SCROLL;
		break;
	  default:
		break;
	}
	// The value is saved before the buttons are updated, and apply writes it to storage in the
	// background.
	sharedPreferences.edit().putInt(Utility.Pref.ANIMATION_TYPE, animationType).apply();
	updatePreferences(animationType);
  }
}

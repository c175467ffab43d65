/*
 * Builds a preference screen from one of two XML resources, chosen by whether a network connection
 * is available when the fragment is created, and sends clicks on its entries to outside apps or
 * the help screen. onCreate saves that check in isOnline, loads the matching resource, then calls
 * bindComponents to look up the preferences and addListeners to register this fragment as their
 * click handler; both branch on the same flag and only work after the resource is loaded.
 * onPreferenceClick matches the clicked key; the social and store entries first try an
 * app-specific URI and fall back to a web URL when that attempt throws.
 */
package com.talnevel.ul13_endless_scroll_FREE.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.talnevel.ul13_endless_scroll_FREE.R;
import com.talnevel.ul13_endless_scroll_FREE.Utility;
import com.talnevel.ul13_endless_scroll_FREE.faq.HelpActivity;

public class WallpaperSettingFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private Preference fbPref, twitterPref, helpPref, moreAppPref;
    /**
     * Set once in onCreate, so a connection that appears or drops later does not change which
     * preferences are shown or bound.
     */
    private boolean isOnline;
    private static final String TAG = "Wallpaper Settings";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindComponents and addListeners go by this same answer to decide which keys exist, so
        // each of their branches must list the preferences of the file loaded here.
        isOnline = Utility.checkInternetConnection(getActivity());
        if(isOnline) {
            addPreferencesFromResource(R.xml.wallpaper_setting);
        }else{
            addPreferencesFromResource(R.xml.offline_wallpaper_setting);
        }
        bindComponents();
        addListeners();
    }

    private void addListeners() {

        if(isOnline) {
            fbPref.setOnPreferenceClickListener(this);
            twitterPref.setOnPreferenceClickListener(this);
            moreAppPref.setOnPreferenceClickListener(this);
            helpPref.setOnPreferenceClickListener(this);
        }else{
            // Offline only the help entry is bound, so fbPref, twitterPref and moreAppPref stay
            // null here and must not be touched in this branch.
            helpPref.setOnPreferenceClickListener(this);
        }
    }

    private void bindComponents() {
        if(isOnline) {
            fbPref = findPreference("fb_key");
            twitterPref = findPreference("twitter_key");
            helpPref = findPreference("help_key");
            moreAppPref = findPreference("more_apps_key");
        }else{
            helpPref = findPreference("help_key");
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent browserIntent;

        // The four key checks are separate ifs rather than else-ifs; each key matches at most one
        // of them, so at most one action runs per click.
        if (preference.getKey().equals("fb_key")) {

            String facebookUrl = "https://www.facebook.com/pages/examplepublisher/100000000000";

            try {
                // getPackageInfo throws NameNotFoundException when the Facebook app is not
                // installed, and the catch below then opens the same page in a browser.
                int versionCode = getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;

                // App versions at or above this threshold open the page through the facewebmodal
                // URI wrapping the web URL; older ones get the page-id URI.
                if (versionCode >= 3002850) { //newer versions of fb app
                    Uri uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else { //older versions of fb app
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "100000000000")));
                }

            } catch (Exception e) {
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/examplepublisher/100000000000"));
                startActivity(browserIntent);
            }
        }


        if (preference.getKey().equals("twitter_key")) {
            try {
                // get the Twitter app if possible
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExamplePublisher"));
                startActivity(browserIntent);
            } catch (Exception e) {
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExamplePublisher"));
                startActivity(browserIntent);
            }
        }

        if (preference.getKey().equals("more_apps_key")) {
            try {
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Publisher"));
                startActivity(browserIntent);
            } catch (Exception e) {
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Publisher"));
                startActivity(browserIntent);
            }
        }

        if (preference.getKey().equals("help_key")) {
            browserIntent = new Intent(getActivity(), HelpActivity.class);
            // If a HelpActivity is already in the task, the activities above it are cleared rather
            // than another copy being stacked on top.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(browserIntent);
        }

        // Every click is reported as handled, including keys none of the checks above matched.
        return true;
    }
}

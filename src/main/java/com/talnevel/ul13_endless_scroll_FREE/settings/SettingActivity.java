/*
 * Shows a three-page settings screen in a ViewPager with icon tabs: wallpaper settings, my
 * wallpapers and shop. It also binds to the Play Store in-app billing service. Once connected, it
 * saves the owned in-app products as a string set in the app's named preferences. Public methods
 * add or refresh a wallpaper in the auto-change list kept in the default preferences, then tell
 * the matching page to reload. The adapter keeps a position-to-fragment map so the activity can
 * reach live pages by index.
 */
package com.talnevel.ul13_endless_scroll_FREE.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;
import com.talnevel.ul13_endless_scroll_FREE.R;
import com.talnevel.ul13_endless_scroll_FREE.Utility;
import com.talnevel.ul13_endless_scroll_FREE.fragment.MyWallpapersFragment;
import com.talnevel.ul13_endless_scroll_FREE.fragment.ShopFragment;
import com.talnevel.ul13_endless_scroll_FREE.fragment.WallpaperSettingFragment;
import com.talnevel.ul13_endless_scroll_FREE.model.ShopModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity {

    private static final String TAG = "Setting Activity";
    private Toolbar toolBar;
    private ViewPager mPager;
    private SettingAdapter mAdapter;
    private TabLayout tabLayout;
    /**
     * Binding is asynchronous, so mService stays null until onServiceConnected runs. Purchases are
     * read only after that.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            Utility.showLog(TAG, "Service Disconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            getPurchases();
            Utility.showLog(TAG, "Service Connected");
        }
    };
    private IInAppBillingService mService;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // setPackage makes the intent explicit, because bindService rejects implicit service
        // intents from Android 5.0 on.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);

        // bindComponents must run first, because init uses the pager, toolbar and tabs it looks
        // up.
        bindComponents();
        init();
    }

    private void getPurchases() {
        try {
            // Asks for API version 3 and one-time products ("inapp"). The null continuation token
            // requests the first page of results.
            Bundle bundle = mService.getPurchases(3, getPackageName(), "inapp", null);
            if (bundle != null) {
                int response = bundle.getInt("RESPONSE_CODE");
                // 0 is the billing API's OK code. Any other code leaves the stored set as it was.
                if (response == 0) {
                    List<String> list = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    Set<String> checkList = new HashSet<>();
                    checkList.addAll(list);
                    Utility.showLog(TAG, checkList.toString());
                    // An empty list is not written, so a set saved earlier is kept rather than
                    // cleared.
                    if (list.size() > 0) {
                        sp.edit().putStringSet(Utility.PURCHASED_ITEMS, checkList).apply();
                    }

                    Utility.showLog(TAG, list.toString());
                    String token = bundle.getString("INAPP_CONTINUATION_TOKEN");
                    Utility.showLog(TAG, token + "");
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Utility.showLog(TAG, e.getLocalizedMessage());
        }

    }

    private void bindComponents() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        toolBar = (Toolbar) findViewById(R.id.toolBar);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
    }

    private void init() {
        sp = getSharedPreferences(Utility.SHARED_PREFS, MODE_PRIVATE);
        setSupportActionBar(toolBar);
        mAdapter = new SettingAdapter(getFragmentManager());
        mPager.setAdapter(mAdapter);
        // With three pages, a limit of 3 means no page is destroyed while swiping. Each page
        // therefore stays in the adapter's map once created.
        mPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(mPager);
        // Tabs exist only after setupWithViewPager, and indexes 0 to 2 match the adapter's pages.
        // Since getPageTitle returns null, these icons are the tabs' only labels.
        tabLayout.getTabAt(0).setIcon(ContextCompat.getDrawable(getBaseContext(),
                R.drawable.setting_selector));
        tabLayout.getTabAt(1).setIcon(ContextCompat.getDrawable(getBaseContext(),
                R.drawable.mywallpapers_selector));
        tabLayout.getTabAt(2).setIcon(ContextCompat.getDrawable(getBaseContext(),
                R.drawable.shop_selector));

        mPager.setCurrentItem(2);
    }

    /**
     * Returns null before the service connects or after it disconnects.
     */
    public IInAppBillingService getBillingService() {
        return mService;
    }

    public void setNavigationItem(int position) {
        mPager.setCurrentItem(position);
    }

    /**
     * Updates the stored auto-change list first, then passes the model to page 1, which must
     * already be in the adapter's map.
     */
    public void fetchMyWallpapers(ShopModel model) throws JSONException {
        updateAutoChangeList(model);
        ((MyWallpapersFragment) mAdapter.getFragment(1)).updateMyWallpapers(model);
    }

    /**
     * If the wallpaper ID is absent, Utility adds a new entry. Otherwise this method rewrites that
     * entry's ID and its portrait and landscape paths in place, then saves the whole array back.
     */
    private void updateAutoChangeList(ShopModel model) throws JSONException {
        // This local sp is the default preferences and hides the field that holds the named
        // purchases file.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        JSONArray autoChangeWallpaperList = Utility.getSelectedAutoChangeWallpapers(this);

        Utility.showLog(TAG, autoChangeWallpaperList.toString());
        if (!Utility.checkAutoChangeWallpaper(model.getWallpaperID(), autoChangeWallpaperList)) {
            Utility.addAutoChangeWallpaper(this, model, autoChangeWallpaperList);
        } else {
            // A JSONException from this lookup reaches the caller, unlike those from the put calls
            // below.
            JSONObject jsonObject = autoChangeWallpaperList.getJSONObject(Utility.getAutoChangeWallpaperPosition(autoChangeWallpaperList, model.getWallpaperID()));
            try {
                jsonObject.put(Utility.WALLPAPER_ID, model.getWallpaperID());
                jsonObject.put(Utility.PORTRAIT_WALLPAPER, model.getWallpaperPortraitFilePath());
                jsonObject.put(Utility.LANDSCAPE_WALLPAPER, model.getWallpaperLandscapeFilePath());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The edited array replaces the earlier value as a single string.
            sp.edit().putString(Utility.Pref.SELECTED_AUTO_CHANGE_WALLPAPERS, autoChangeWallpaperList.toString()).apply();

            Utility.showLog(TAG, autoChangeWallpaperList.toString());

        }
    }

    /**
     * Same list update as fetchMyWallpapers. The shop page is refreshed only when it is in the map
     * and attached; otherwise nothing more happens.
     */
    public void updateMyWallpaperDB(ShopModel model) throws JSONException {
        updateAutoChangeList(model);
        ShopFragment frag = (ShopFragment) mAdapter.getFragment(2);
        if (frag != null && frag.isAdded()) {
            frag.updateWallpaperDB();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so all selections count as handled, but only home acts, closing
        // the screen.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utility.showLog(TAG, requestCode + "");
        // Results go to the shop page only while it is the page shown. With another page current,
        // they go no further.
        Fragment fragment = mAdapter.getFragment(mPager.getCurrentItem());
        if (fragment instanceof ShopFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only while connected. onServiceDisconnected clears mService, so after a
        // disconnect, or if the service never connected, the call is skipped.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    class SettingAdapter extends FragmentStatePagerAdapter {
        private final int TOTAL_PAGES = 3;
        /**
         * Maps each position to its live fragment. Entries are added on creation or restore and
         * removed in destroyItem.
         */
        private SparseArray<Fragment> mPageReferenceMap = new SparseArray<>();

        public SettingAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to 2 returns null, and that null is also stored in the map.
            Fragment fragment = null;
            switch (position) {
                case 0: {
                    fragment = new WallpaperSettingFragment();
                    break;
                }
                case 1: {
                    fragment = new MyWallpapersFragment();
                    break;
                }
                case 2: {
                    fragment = new ShopFragment();
                    break;
                }
            }
            mPageReferenceMap.put(position, fragment);
            return fragment;
        }

        /**
         * After the activity is made anew the pager restores its pages without getItem, so each
         * page is recorded here too.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mPageReferenceMap.put(position, fragment);
            return fragment;
        }

        /**
         * Returns null for a page that is not currently instantiated.
         */
        public Fragment getFragment(int key) {
            return mPageReferenceMap.get(key);
        }

        @Override
        public int getCount() {
            return TOTAL_PAGES;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Dropping the entry keeps getFragment from handing out a destroyed fragment.
            mPageReferenceMap.remove(position);
        }
    }
}

/*
 * Lists the wallpapers recorded in the local database, newest first. Each row shows a banner, an
 * options button, an Install button for purchased items that are not yet installed, and a checkbox
 * that adds the item to or removes it from the auto-change set. fetchWallpaperItems is the central
 * refresh: it reloads rows from DatabaseHelper, re-reads the auto-change array through Utility,
 * sorts, and switches between the list and the empty layout. Lifecycle, uninstall and
 * updateMyWallpapers all end by calling it. Installing or updating first asks the server whether
 * the shop is enabled, then hands the model to DownloadImageTask behind a shared progress dialog.
 * The selected wallpaper's id and file paths live in shared preferences, and taps, uninstalls and
 * row rendering rewrite them.
 */
package com.talnevel.ul13_endless_scroll_FREE.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ViewTarget;
import com.talnevel.ul13_endless_scroll_FREE.R;
import com.talnevel.ul13_endless_scroll_FREE.Utility;
import com.talnevel.ul13_endless_scroll_FREE.database.DatabaseHelper;
import com.talnevel.ul13_endless_scroll_FREE.download.DownloadImageTask;
import com.talnevel.ul13_endless_scroll_FREE.model.ShopModel;
import com.talnevel.ul13_endless_scroll_FREE.settings.SettingActivity;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Installing or updating casts getActivity() to SettingActivity, so this fragment must be hosted
 * by that activity for those paths to run.
 */
public class MyWallpapersFragment extends Fragment {

    private static final String TAG = "Wallpaper Fragment";

    static {
        // The rows keep their position in the image view's tag, so Glide keeps its request under
        // its own tag id.
        ViewTarget.setTagId(R.id.glide_tag);
    }
    private View rootView;
    private ListView lvWallpapers;
    /**
     * Rows, click handlers and uninstallWallpaper all index this list by adapter position, and
     * fetchWallpaperItems clears and refills it in place.
     */
    private List<ShopModel> wallpaperList;
    private DatabaseHelper mHelper;
    private Context context;
    private WallpaperAdapter mAdapter;
    /**
     * Rebuilt by setupWallpaperOptions before each popup; showPopup reads dialog position 0 as
     * uninstall and 1 as update.
     */
    private List<String> wallpaperOptionTitles;
    /**
     * Read by the same index as wallpaperOptionTitles, so the title list may never grow past these
     * two entries.
     */
    private int[] wallpaperOptionImageIDs = new int[]{
            R.drawable.uninstall_icon,
            R.drawable.update_icon
    };
    private LinearLayout errorLayout;

    /**
     * Holds the selected wallpaper id and its portrait and landscape paths, the auto-change
     * switch, and the serialized auto-change selection.
     */
    private SharedPreferences sp;
    private boolean isFragmentResumed = false, isFragmentVisible = false, isFragmentOnCreated = false;
    /**
     * In-memory copy of the auto-change selections returned by
     * Utility.getSelectedAutoChangeWallpapers; null until the first fetchWallpaperItems, which
     * getView relies on having run.
     */
    private JSONArray autoChangeWallpaperList;
    /**
     * One reference shared by isShopEnabled, updateWallpaper and updateMyWallpapers; opening a new
     * dialog replaces whatever it held.
     */
    private ProgressDialog pd;
    /**
     * Once set true after a positive shop check, updateWallpaper skips opening its own dialog and
     * reuses the one isShopEnabled already shows.
     */
    private boolean showProgressDialog = false;

    /**
     * Overriden Method
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The data list, adapter, helper and preferences outlive the view, so they are built once
        // per fragment instance and onCreateView only binds them.
        super.onCreate(savedInstanceState);
        Utility.showLog(TAG, "onCreate");
        context = getActivity();
        mHelper = new DatabaseHelper(context);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        wallpaperList = new ArrayList<>();
        mAdapter = new WallpaperAdapter();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Utility.showLog(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.my_wallpapers, container, false);
        bindComponents(rootView);
        // Must follow bindComponents, because init attaches the adapter to lvWallpapers and
        // refreshes through updateWallpaperList.
        init();
        return rootView;
    }

    /**
     * Private Methods
     */

    private void bindComponents(View rootView) {
        lvWallpapers = (ListView) rootView.findViewById(R.id.lvWallpapers);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.llNoWallpapers);
    }

    private void init() {
        // A fresh list per view; it stays empty until setupWallpaperOptions fills it just before a
        // dialog is shown.
        wallpaperOptionTitles = new ArrayList<>();
        lvWallpapers.setAdapter(mAdapter);
        fetchWallpaperItems();
    }

    private void updateWallpaperList() {
        // An empty result hides the list and shows errorLayout instead, so the screen is never
        // left blank.
        if (wallpaperList.size() > 0) {
            lvWallpapers.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        } else {
            lvWallpapers.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Public Methods
     */

    public void updateMyWallpapers(ShopModel model) {
        // Closes the dialog that isShopEnabled or updateWallpaper left open while the download
        // ran.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // Re-reads the selection only if one was loaded before.
        if (autoChangeWallpaperList != null) {
            autoChangeWallpaperList = Utility.getSelectedAutoChangeWallpapers(getActivity());
        }
        try {
            // Only while auto-change is on: the entry with the model's id gets its portrait and
            // landscape paths replaced with the model's current ones; the id keeps its value.
            // Entries for other ids are left untouched.
            if (sp.getBoolean(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER, false)) {
                for (int i = 0; i < autoChangeWallpaperList.length(); i++) {
                    JSONObject jsonObject = autoChangeWallpaperList.getJSONObject(i);
                    if (model.getWallpaperID() == jsonObject.getInt(Utility.WALLPAPER_ID)) {
                        //Updating Existing Object
                        jsonObject.remove(Utility.WALLPAPER_ID);
                        jsonObject.remove(Utility.PORTRAIT_WALLPAPER);
                        jsonObject.remove(Utility.LANDSCAPE_WALLPAPER);
                        jsonObject.put(Utility.WALLPAPER_ID, model.getWallpaperID());
                        jsonObject.put(Utility.PORTRAIT_WALLPAPER, model.getWallpaperPortraitFilePath());
                        jsonObject.put(Utility.LANDSCAPE_WALLPAPER, model.getWallpaperLandscapeFilePath());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utility.showLog(TAG, e.getLocalizedMessage());
        }
        Utility.displayToast(getActivity(), getString(R.string.install_wallpaper_msg));
        fetchWallpaperItems();
    }

    /**
     * A pager may call this before the view exists. If visible and resumed, the view is there and
     * the list is refreshed. If only visible, it refreshes only when getView() is non-null,
     * because fetchWallpaperItems reaches lvWallpapers and errorLayout through
     * updateWallpaperList.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            Utility.showLog(TAG, "isVisibleToUser and isResumed");
            isFragmentResumed = true;
            isFragmentVisible = false;
            isFragmentOnCreated = true;
            fetchWallpaperItems();
        } else if (isVisibleToUser) {
            Utility.showLog(TAG, "isVisibleToUser");
            isFragmentResumed = false;
            isFragmentVisible = true;
            isFragmentOnCreated = true;
            if (getView() != null) {
                Utility.showLog(TAG, "Visible to User");
                fetchWallpaperItems();
            }
        } else if (!isVisibleToUser && isFragmentOnCreated) {
            isFragmentVisible = false;
            isFragmentResumed = false;
        }
    }

    /**
     * Every path that changes wallpapers or the auto-change selection ends here, so rows, the
     * auto-change copy and the list-or-empty layout are always rebuilt together from the database
     * and Utility.
     */
    private void fetchWallpaperItems() {
        Utility.showLog(TAG, "Fetch Wallpaper Items");
        //clearing list to avoid data duplication
        if (wallpaperList.size() > 0) {
            wallpaperList.clear();
        }
        wallpaperList.addAll(mHelper.getMyWallpapers());
        if(autoChangeWallpaperList!=null && autoChangeWallpaperList.length() > 0){
            autoChangeWallpaperList = new JSONArray();
        }
        autoChangeWallpaperList = Utility.getSelectedAutoChangeWallpapers(getActivity());
        Utility.showLog(TAG, autoChangeWallpaperList.toString());
        // Sorting happens before updateWallpaperList notifies the adapter, so rows are drawn in
        // final order and positions stored in tags match the sorted list.
        sortByDate();
        updateWallpaperList();
    }

    /**
     * Compares rhs against lhs, which reverses natural order: stamps 100, 300 and 200 come out as
     * 300, 200, 100, newest download first.
     */
    private void sortByDate() {
        if (wallpaperList.size() > 0) {
            Collections.sort(wallpaperList, new Comparator<ShopModel>() {
                @Override
                public int compare(ShopModel lhs, ShopModel rhs) {
                    return Integer.valueOf(rhs.getDownloadTimeStamp())
                            .compareTo(Integer.valueOf(lhs.getDownloadTimeStamp()));
                }
            });
        }
    }

    /**
     * The dialog's rows come from WallpaperOptionAdapter, so the clicked position is an index into
     * wallpaperOptionTitles. Option 1 only exists when a newer version is available. Because the
     * dialog is not cancelable, it closes only through a choice or Cancel.
     */
    private void showPopup(final ShopModel model, final int pos) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(getString(R.string.wallpaper_options))
                .setAdapter(new WallpaperOptionAdapter(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        if (position == 0) {
                            uninstallWallpaper(pos, model);
                        }
                        if (position == 1) {
                            // Connectivity is checked before isShopEnabled, so no progress dialog
                            // opens when offline.
                            if (Utility.checkInternetConnection(getActivity())) {
                                isShopEnabled(model, true);
                            } else {
                                Utility.displayAlertDialog(getActivity(), getString(R.string.wallpapers_no_internet));
                            }
                        }
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Deletes the model's four local files, updates its database row, moves the selection if it
     * pointed here, drops the wallpaper from auto-change, then reloads. pos must point at this
     * same model in wallpaperList, because the selection check and the final removal use pos, not
     * model.
     */
    private void uninstallWallpaper(int pos, ShopModel model) {

        //Deleting banner images
        if (model.getBannerOFFFilePath() != null) {
            File bannerOFF = new File(model.getBannerOFFFilePath());
            if (bannerOFF.exists()) {
                bannerOFF.delete();
            }
        }
        if (model.getBannerONFilePath() != null) {
            File bannerON = new File(model.getBannerONFilePath());
            if (bannerON.exists()) {
                bannerON.delete();
            }
        }

        if (model.getWallpaperPortraitFilePath() != null) {
            File wallpaperPortrait = new File(model.getWallpaperPortraitFilePath());
            if (wallpaperPortrait.exists()) {
                wallpaperPortrait.delete();
            }
        }
        if (model.getWallpaperLandscapeFilePath() != null) {
            File wallpaperLandscape = new File(model.getWallpaperLandscapeFilePath());
            if (wallpaperLandscape.exists()) {
                wallpaperLandscape.delete();
            }
        }
        //Updating database table
        long result = mHelper.uninstallMyWallpaper(model.getWallpaperID(), 0, model.getDownloadVersion());
        // The outcome is only logged; the steps below run whether or not the database row changed.
        if (result > 0) {
            Utility.showLog(TAG, "Updated Wallpaper Db");
        } else {
            Utility.showLog(TAG, "Unable to update db");
        }
        // Runs while the uninstalled row is still in wallpaperList. The search walks the
        // newest-first list and takes the first entry the database reports as installed, storing
        // its id and both paths together.
        if (sp.getInt(Utility.Pref.SELECTED_WALLPAPER_ID, 0) == wallpaperList.get(pos).getWallpaperID()) {
            Utility.showLog(TAG, "Selected Wallpaper ID :" + sp.getInt(Utility.Pref.SELECTED_WALLPAPER_ID, 0));
            Utility.showLog(TAG, "Current Wallpaper ID :" + wallpaperList.get(pos).getWallpaperID());
            // With a single row there is nothing to fall back to, so the selection is reset to 0
            // directly.
            if (wallpaperList.size() > 1) {
                boolean installedWallpaper = false;
                for (int i = 0; i < wallpaperList.size(); i++) {
                    ShopModel shopModel = wallpaperList.get(i);
                    if (mHelper.isWallpaperInstalled(shopModel.getWallpaperID())) {
                        sp.edit().putInt(Utility.Pref.SELECTED_WALLPAPER_ID, shopModel.getWallpaperID())
                                .putString(Utility.Pref.SELECTED_PORTRAIT_WALLPAPER_PATH, shopModel.getWallpaperPortraitFilePath())
                                .putString(Utility.Pref.SELECTED_LANDSCAPE_WALLPAPER_PATH, shopModel.getWallpaperLandscapeFilePath())
                                .apply();
                        Utility.showLog(TAG, "Uninstall Wallpaper Method - Installed Wallpaper true");
                        installedWallpaper = true;
                        break;
                    }
                }
                // 0 means "nothing chosen yet": getView promotes the first installed row it draws.
                if (!installedWallpaper) {
                    Utility.showLog(TAG, "Uninstall Wallpaper Method - Installed Wallpaper false");
                    sp.edit().putInt(Utility.Pref.SELECTED_WALLPAPER_ID, 0)
                            .putString(Utility.Pref.SELECTED_PORTRAIT_WALLPAPER_PATH, null)
                            .putString(Utility.Pref.SELECTED_LANDSCAPE_WALLPAPER_PATH, null)
                            .apply();
                }
            } else {
                sp.edit().putInt(Utility.Pref.SELECTED_WALLPAPER_ID, 0)
                        .putString(Utility.Pref.SELECTED_PORTRAIT_WALLPAPER_PATH, null)
                        .putString(Utility.Pref.SELECTED_LANDSCAPE_WALLPAPER_PATH, null)
                        .apply();
            }
        }

        //Removing Uninstalled Wallpapers from the AutoChange Wallpapers List
        if (autoChangeWallpaperList.length() > 0) {
            try {
                if (Utility.checkAutoChangeWallpaper(model.getWallpaperID(), autoChangeWallpaperList)) {
                    Utility.removeAutoChangeWallpaper(getActivity(), model.getWallpaperID(), autoChangeWallpaperList);
                } else {
                    Utility.showLog(TAG, "There is no auto-change wallpaper available");
                }
                updateAutoChangeWallpaperList();
                Utility.showLog(TAG, "Uninstall Wallpaper : " + autoChangeWallpaperList.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Utility.showLog(TAG, e.getLocalizedMessage());
            }
        }
        //Removing wallpaper item from list
        wallpaperList.remove(pos);
        Utility.displayToast(getActivity(), getString(R.string.uninstall_wallpaper_msg));
        fetchWallpaperItems();
    }

    /**
     * Replaces the in-memory auto-change array with the one Utility returns.
     */
    private void updateAutoChangeWallpaperList() {
        if (autoChangeWallpaperList.length() > 0) {
            autoChangeWallpaperList = new JSONArray();
        }
        autoChangeWallpaperList = Utility.getSelectedAutoChangeWallpapers(getActivity());
    }

    /**
     * Checks free space for the summed file sizes, then connectivity, then starts
     * DownloadImageTask with the model, its URLs and target paths. Each failure dismisses pd and
     * shows a matching alert. The flag passes straight to the task: true from the options dialog,
     * false from the Install button.
     */
    private void updateWallpaper(ShopModel model, boolean updateWallpaper) {
        if (Utility.checkInternalMemory(getTotalSize(model))) {
            if (Utility.checkInternetConnection(getActivity())) {
                if (!showProgressDialog) {
                    pd = ProgressDialog.show(getActivity(), null, null, true);
                    pd.setCancelable(false);
                    pd.setContentView(R.layout.progress_dialog);
                    pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    pd.show();
                }
                // Exceptions thrown while the task is built or started are caught here. A timeout
                // shows the no-internet alert, an unknown host shows shop-disabled, and anything
                // else is only logged after the dialog closes.
                try {
                    new DownloadImageTask((SettingActivity) getActivity(),
                            "MyWallpapers",
                            updateWallpaper,
                            model,
                            Utility.getImageURLs(model),
                            Utility.getImagePaths(getActivity(), model)).execute();
                } catch (Exception e) {
                    Utility.showLog(TAG, e.getLocalizedMessage());
                    if (pd != null) {
                        pd.dismiss();
                    }
                    if (e instanceof SocketTimeoutException) {
                        Utility.displayAlertDialog(getActivity(), getString(R.string.wallpapers_no_internet));
                    } else if (e instanceof UnknownHostException) {
                        Utility.displayAlertDialog(getActivity(), getString(R.string.wallpapers_shop_disabled));
                    }
                }
            } else {
                if (pd != null) {
                    pd.dismiss();
                }
                Utility.displayAlertDialog(getActivity(), getString(R.string.wallpapers_no_internet));
            }
        } else {
            if (pd != null) {
                pd.dismiss();
            }
            Utility.displayAlertDialog(getActivity(), getString(R.string.wallpapers_insufficient_memory));
        }

    }

    /**
     * Sums the four stored sizes as an int for the free-memory check; for example 100 + 150 + 2000
     * + 1800 gives 4050.
     */
    private int getTotalSize(ShopModel model) {
        return (model.getBannerOffFileSize()
                + model.getBannerOnFileSize() +
                model.getWallpaperPortraitFileSize() +
                model.getWallpaperLandscapeFileSize());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Utility.showLog(TAG, "Attached");
    }

    /**
     * Offers both titles only when the download version is higher than the current one. With
     * download 3 and current 2 the user gets uninstall and update; with equal versions, only the
     * first title, which showPopup treats as uninstall.
     */
    private void setupWallpaperOptions(ShopModel model) {
        Utility.showLog(TAG, "Current Version - " + model.getCurrentVersion() + "Download - " + model.getDownloadVersion());
        if (wallpaperOptionTitles.size() > 0) {
            wallpaperOptionTitles.clear();
        }
        if (model.getDownloadVersion() > model.getCurrentVersion()) {
            wallpaperOptionTitles.addAll(Arrays.asList(getResources().getStringArray(R.array.wallpaper_options)));
        } else {
            wallpaperOptionTitles.add(getResources().getStringArray(R.array.wallpaper_options)[0]);
        }
    }

    //Server Communication
    private void isShopEnabled(final ShopModel model, final boolean updateWallpaper) {
        pd = ProgressDialog.show(getActivity(), null, null, true);
        pd.setCancelable(false);
        pd.setContentView(R.layout.progress_dialog);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.show();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(35, TimeUnit.SECONDS)
                .readTimeout(35, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        RequestBody shopBody = new FormBody.Builder()
                .add("package_name", getActivity().getPackageName())
                .build();
        Request isShopEnableRequest = new Request.Builder()
                .url(Utility.API_URL + "/isShopEnabled.php")
                .post(shopBody)
                .build();
        Utility.showLog(TAG, isShopEnableRequest.toString());
        // OkHttp runs these callbacks on a background thread, so every dialog and toast is posted
        // back to the main looper. By then the user may have left, and the fragment is no longer
        // added.
        okHttpClient.newCall(isShopEnableRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Utility.showLog(TAG, e.getLocalizedMessage());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        Utility.showLog(TAG, e.getLocalizedMessage());
                        if (e instanceof SocketTimeoutException) {
                            Utility.displayAlertDialog(getActivity(), getString(R.string.wallpapers_no_internet));
                        } else if (e instanceof UnknownHostException) {
                            Utility.displayAlertDialog(getActivity(), getString(R.string.wallpapers_shop_disabled));
                        }
                        if (pd != null) {
                            pd.dismiss();
                        }

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread because string() does blocking I/O; only
                // the resulting text is handed to the main thread.
                final String shopResponse = response.body().string();
                Utility.showLog(TAG, shopResponse);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            JSONObject response = new JSONObject(shopResponse);
                            if (response.getBoolean("Result")) {
                                // Set before updateWallpaper so it keeps the dialog already on
                                // screen instead of opening a second one.
                                showProgressDialog = true;
                                updateWallpaper(model, updateWallpaper);
                            } else {
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                                Utility.displayAlertDialog(getActivity(), getString(R.string.wallpapers_shop_disabled));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            Utility.displayAlertDialog(getActivity(), getString(R.string.wallpapers_shop_disabled));
                        }
                    }
                });

            }
        });
    }

    /**
     * Loads a remote banner into a row image through Glide with a placeholder and on-disk caching
     * of the transformed result. dontAnimate stops a crossfade from playing on recycled rows.
     */
    private void loadURL(String url, ImageView ivWallpaper) {
        Glide.with(getActivity())
                .load(url)
                .placeholder(Utility.getPlaceholderImage(getActivity()))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .into(ivWallpaper);
    }

    /**
     * Inner Classes
     */

    class WallpaperOptionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return wallpaperOptionTitles.size();
        }

        @Override
        public Object getItem(int i) {
            return wallpaperOptionTitles.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.new_wallpaper_options, viewGroup, false);
            }
            TextView tvTitle = (TextView) view.findViewById(R.id.tvWallpaperOption);
            tvTitle.setText(wallpaperOptionTitles.get(position));
            ImageView ivOption = (ImageView) view.findViewById(R.id.ivWallpaperOption);
            // Titles and icons share the position, so a third title would index past the icon
            // array.
            ivOption.setImageResource(wallpaperOptionImageIDs[position]);
            return view;
        }
    }

    /**
     * Binds each wallpaperList entry to a row and handles the row's option, checkbox, install and
     * image taps.
     */
    class WallpaperAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wallpaperList.size();
        }

        @Override
        public Object getItem(int position) {
            return wallpaperList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds or recycles a row, sets button visibility from purchase and install state, syncs
         * the checkbox with the auto-change list, picks the ON or OFF banner from the stored
         * selection, and wires the tap handlers.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final ShopModel model = wallpaperList.get(position);
            // The option and checkbox listeners are attached only when a row is first inflated.
            // They read the position from the clicked view's tag, so a recycled row always acts on
            // the item it currently shows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.mywallpapers_row, parent, false);
                holder.ibOption = (ImageButton) convertView.findViewById(R.id.ibOptions);
                holder.ivWallpaper = (ImageView) convertView.findViewById(R.id.ivMyBanners);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvMyWallpaperTitle);
                holder.cbWallpaper = (CheckBox) convertView.findViewById(R.id.cbWallpaperChecked);
                holder.btnInstall = (Button) convertView.findViewById(R.id.btnInstall);
                holder.ibOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        ShopModel shopModel = wallpaperList.get(pos);
                        setupWallpaperOptions(shopModel);
                        showPopup(shopModel, pos);
                    }
                });
                // A final copy so the checkbox listener can reach this row's checkbox.
                final ViewHolder rowHolder = holder;
                holder.cbWallpaper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = (int) view.getTag();
                        ShopModel shopModel = wallpaperList.get(pos);
                        // Checking adds the id only if it is missing, so no duplicate entries
                        // appear. Unchecking removes it and re-reads the list. Either way the
                        // resulting array is written back to preferences as a string.
                        shopModel.setWallpaperSelected(rowHolder.cbWallpaper.isChecked());
                        try {
                            if (rowHolder.cbWallpaper.isChecked()) {
                                if (!Utility.checkAutoChangeWallpaper(shopModel.getWallpaperID(), autoChangeWallpaperList)) {
                                    Utility.addAutoChangeWallpaper(getActivity(), shopModel, autoChangeWallpaperList);
                                }
                            } else {
                                if (Utility.checkAutoChangeWallpaper(shopModel.getWallpaperID(), autoChangeWallpaperList)) {
                                    Utility.showLog(TAG, "AutoChange  List Before Removal :" + autoChangeWallpaperList.toString());
                                    Utility.removeAutoChangeWallpaper(getActivity(), shopModel.getWallpaperID(), autoChangeWallpaperList);
                                    updateAutoChangeWallpaperList();
                                    Utility.showLog(TAG, "AutoChange List After Removal :" + autoChangeWallpaperList.toString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utility.showLog(TAG, e.getLocalizedMessage());
                        }
                        sp.edit().putString(Utility.Pref.SELECTED_AUTO_CHANGE_WALLPAPERS, autoChangeWallpaperList.toString()).apply();
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A purchased, paid item that is not installed shows only Install and is not
            // clickable. Installed items, and items that are not both purchased and paid, show the
            // options button and checkbox instead.
            boolean isWallpaperInstalled = mHelper.isWallpaperInstalled(model.getWallpaperID());
            if (model.getPurchaseStatus() == 1 && model.getWallpaperPaid() == 1) {
                if (isWallpaperInstalled) {
                    holder.btnInstall.setVisibility(View.GONE);
                    holder.ivWallpaper.setClickable(true);
                    holder.ibOption.setVisibility(View.VISIBLE);
                    holder.cbWallpaper.setVisibility(View.VISIBLE);
                } else {
                    holder.btnInstall.setVisibility(View.VISIBLE);
                    holder.ivWallpaper.setClickable(false);
                    holder.cbWallpaper.setVisibility(View.GONE);
                    holder.ibOption.setVisibility(View.GONE);
                }
            } else {
                holder.btnInstall.setVisibility(View.GONE);
                holder.ivWallpaper.setClickable(true);
                holder.cbWallpaper.setVisibility(View.VISIBLE);
                holder.ibOption.setVisibility(View.VISIBLE);
            }
            // Tags are reset on every bind because recycled views still carry the position of the
            // row they last showed.
            holder.ibOption.setTag(position);
            holder.cbWallpaper.setTag(position);
            holder.ivWallpaper.setTag(position);
            // When the auto-change list has entries it decides the checkbox and updates the
            // model's selected flag; when it is empty, the model's own flag is shown.
            if (autoChangeWallpaperList.length() > 0) {
                try {
                    if (Utility.checkAutoChangeWallpaper(model.getWallpaperID(), autoChangeWallpaperList)) {
                        Utility.showLog(TAG, "Wallpaper ID is true : " + model.getWallpaperID());
                        holder.cbWallpaper.setChecked(true);
                        wallpaperList.get(position).setWallpaperSelected(true);
                    } else {
                        Utility.showLog(TAG, "Wallpaper ID is false : " + model.getWallpaperID());
                        holder.cbWallpaper.setChecked(false);
                        wallpaperList.get(position).setWallpaperSelected(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Utility.showLog(TAG, "AutoChange WallpaperList is Empty");
                holder.cbWallpaper.setChecked(model.isWallpaperSelected());
            }

            // The checkbox can only be toggled while auto-change is switched on.
            if (sp.getBoolean(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER, false)) {
                holder.cbWallpaper.setEnabled(true);
            } else {
                holder.cbWallpaper.setEnabled(false);
            }
            holder.tvTitle.setText(model.getWallpaperTitle());
            Utility.showLog(TAG, "" + model.getBannerONFilePath());
            Utility.showLog(TAG, "" + model.getBannerOFFFilePath());
            if (isWallpaperInstalled) {
                // The selection is written here, so rows drawn after this one read a non-zero id
                // and take the else branch.
                if (sp.getInt(Utility.Pref.SELECTED_WALLPAPER_ID, 0) == 0) {
                    ShopModel shopModel = wallpaperList.get(position);
                    Utility.showLog(TAG, "Total Wallpaper Size : " + wallpaperList.size());
                    Utility.showLog(TAG, "" + shopModel.getBannerONFilePath());
                    holder.ivWallpaper.setImageBitmap(BitmapFactory.decodeFile(new File(shopModel.getBannerONFilePath()).getAbsolutePath()));
                    sp.edit().putInt(Utility.Pref.SELECTED_WALLPAPER_ID, shopModel.getWallpaperID())
                            .putString(Utility.Pref.SELECTED_PORTRAIT_WALLPAPER_PATH, shopModel.getWallpaperPortraitFilePath())
                            .putString(Utility.Pref.SELECTED_LANDSCAPE_WALLPAPER_PATH, shopModel.getWallpaperLandscapeFilePath())
                            .apply();
                } else {
                    // The selected wallpaper shows its ON banner and every other installed one its
                    // OFF banner, each decoded from the local file when a path exists.
                    if (model.getWallpaperID() == sp.getInt(Utility.Pref.SELECTED_WALLPAPER_ID, 0)) {
                        if (model.getBannerONFilePath() != null) {
                            holder.ivWallpaper.setImageBitmap(BitmapFactory.decodeFile(new File(model.getBannerONFilePath()).getAbsolutePath()));
                        }
                    } else {
                        if (model.getBannerOFFFilePath() != null) {
                            holder.ivWallpaper.setImageBitmap(BitmapFactory.decodeFile(new File(model.getBannerOFFFilePath()).getAbsolutePath()));
                        }
                    }
                }
            } else {
                // Uninstalled purchased items have no local banner, so the OFF banner is fetched
                // from its URL.
                if (!isWallpaperInstalled && model.getPurchaseStatus() == 1 && model.getWallpaperPaid() == 1) {
                    loadURL(model.getBannerOFFURL(), holder.ivWallpaper);
                }
            }

            // Set on every bind and capturing this bind's model instead of a tag. It checks
            // connectivity, then free memory, then the shop, with updateWallpaper false.
            holder.btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utility.checkInternetConnection(getActivity())) {
                        if (Utility.checkInternalMemory(getTotalSize(model))) {
                            isShopEnabled(model, false);
                        } else {
                            Utility.displayAlertDialog(getActivity(), getString(R.string.wallpapers_insufficient_memory));
                        }
                    } else {
                        Utility.displayAlertDialog(getActivity(), getString(R.string.wallpapers_no_internet));
                    }
                }
            });
            // Tapping an installed wallpaper while auto-change is off stores it as selected, and
            // the full redraw swaps ON and OFF banners across all rows. With auto-change on, or
            // for uninstalled items, the tap is only logged.
            holder.ivWallpaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    ShopModel shopModel = wallpaperList.get(pos);
                    if (mHelper.isWallpaperInstalled(shopModel.getWallpaperID())) {
                        if (!sp.getBoolean(Utility.Pref.ANIMATION_AUTO_CHANGE_WALLPAPER, false)) {
                            Utility.showLog(TAG, "Wallpaper List size :" + wallpaperList.size());
                            Utility.showLog(TAG, "Wallpaper Position :" + pos);
                            Utility.showLog(TAG, shopModel.getWallpaperPortraitFilePath() +"Not available");
                            Utility.showLog(TAG, shopModel.getWallpaperLandscapeFilePath() + "Not seen");


                            sp.edit().putInt(Utility.Pref.SELECTED_WALLPAPER_ID, shopModel.getWallpaperID())
                                    .putString(Utility.Pref.SELECTED_PORTRAIT_WALLPAPER_PATH, shopModel.getWallpaperPortraitFilePath())
                                    .putString(Utility.Pref.SELECTED_LANDSCAPE_WALLPAPER_PATH, shopModel.getWallpaperLandscapeFilePath())
                                    .apply();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Utility.showLog(TAG, "AutoChange is Turned ON");
                        }
                    } else {
                        Utility.showLog(TAG, "Not Installed :" + shopModel.getWallpaperPortraitFilePath());
                        Utility.showLog(TAG, "Not Installed :" + shopModel.getWallpaperLandscapeFilePath());
                    }
                }
            });
            return convertView;
        }

        /**
         * Cached child views kept in the row's own tag, while ivWallpaper, cbWallpaper and
         * ibOption keep the row position in theirs.
         */
        class ViewHolder {
            private ImageView ivWallpaper;
            private TextView tvTitle;
            private ImageButton ibOption;
            private Button btnInstall;
            private CheckBox cbWallpaper;
        }
    }

}

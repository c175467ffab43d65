/*
 * Shows the wallpapers that the local database's Shop table holds and offers each one for download
 * or purchase. On creation the list is filled from the database. When the device is online, the
 * server's wallpaper list is then fetched on an OkHttp worker thread and written into the
 * database, and the list is refreshed on the UI thread through updateWallpaperDB. Tapping a free
 * row asks the server again whether the shop is enabled before the images go to DownloadImageTask.
 * Tapping a paid row starts a Play billing buy flow; its result returns through onActivityResult
 * and is kept both in the database and in a shared-preferences set. The download and purchase
 * paths cast the context to SettingActivity, so the fragment needs that activity as its host.
 */
package com.talnevel.ul13_endless_scroll_FREE.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talnevel.ul13_endless_scroll_FREE.R;
import com.talnevel.ul13_endless_scroll_FREE.Utility;
import com.talnevel.ul13_endless_scroll_FREE.database.DatabaseHelper;
import com.talnevel.ul13_endless_scroll_FREE.download.DownloadImageTask;
import com.talnevel.ul13_endless_scroll_FREE.model.ShopModel;
import com.talnevel.ul13_endless_scroll_FREE.preview.PreviewActivity;
import com.talnevel.ul13_endless_scroll_FREE.settings.SettingActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the vendor's wallpapers that are neither installed nor purchased. Free ones are
 * downloaded here, paid ones are bought through Play billing and then installed from My
 * Wallpapers.
 */
public class ShopFragment extends Fragment {

    private static final String TAG = "Shop Fragment";
    /**
     * onActivityResult acts only on results that carry this request code and returns early for
     * every other code.
     */
    public static final int PURCHASE_REQUEST_CODE = 1001;
    private ListView lvShop;
    private TextView tvError;
    /**
     * Backing list for ShopAdapter. updateWallpaperDB clears and refills it in place, so the
     * adapter keeps the same reference.
     */
    private List<ShopModel> wallpaperList;
    private DatabaseHelper mHelper;
    /**
     * The host activity, captured in onCreate. Callbacks cast it to Activity to reach the UI
     * thread, and to SettingActivity for billing and downloads.
     */
    private Context context;
    private ShopAdapter mAdapter;
    /**
     * sp is the app's private preferences file and holds the set of purchased product IDs.
     * defaultSp holds the shop-disabled flag that each server reply sets.
     */
    private SharedPreferences sp, defaultSp;
    /**
     * Null until the first download starts. It is closed either by showDownloadError or by the
     * next updateWallpaperDB call.
     */
    private ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Data, helper and adapter are built here rather than in onCreateView, so they already
        // exist when the view is inflated and bound.
        super.onCreate(savedInstanceState);
        context = getActivity();
        mHelper = new DatabaseHelper(context);
        sp = context.getSharedPreferences(Utility.SHARED_PREFS, Context.MODE_PRIVATE);
        defaultSp = PreferenceManager.getDefaultSharedPreferences(context);
        wallpaperList = new ArrayList<>();
        mAdapter = new ShopAdapter();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shop, container, false);
        lvShop = (ListView) rootView.findViewById(R.id.lvShop);
        tvError = (TextView) rootView.findViewById(R.id.tvShopError);
        lvShop.setAdapter(mAdapter);
        // The database contents show at once. The network fetch below refreshes them later;
        // offline, it is skipped and whatever the last fetch stored stays listed.
        updateWallpaperDB();
        if (Utility.checkInternetConnection(context)) {
            fetchShopWallpapers();
        }
        return rootView;
    }

    /**
     * Lists what the Shop table holds now; called again when a download has ended.
     */
    public void updateWallpaperDB() {
        // A finished download leads back here, so the progress dialog opened by downloadWallpaper
        // is closed first.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // Purchases are reapplied before the query runs, so rows already bought are marked before
        // the shop list is read.
        restorePurchases();
        wallpaperList.clear();
        wallpaperList.addAll(mHelper.getShopWallpapers());
        // Only the two error branches set text. With rows present the error view is hidden; with
        // no rows, online and the shop not disabled, the view keeps whatever visibility it had.
        if (wallpaperList.size() > 0) {
            tvError.setVisibility(View.GONE);
        } else if (!Utility.checkInternetConnection(context)) {
            showError(R.string.wallpapers_no_internet);
        } else if (defaultSp.getBoolean(Utility.Pref.SHOP_DISABLED, false)) {
            showError(R.string.wallpapers_shop_disabled);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showError(int message) {
        tvError.setText(message);
        tvError.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the product IDs that Play billing reported as owned.
     */
    private void restorePurchases() {
        // The stored set is only read here, never written back. Every refresh reapplies each ID,
        // and a missing set means nothing is marked.
        for (String productID : sp.getStringSet(Utility.PURCHASED_ITEMS, new HashSet<String>())) {
            mHelper.updatePurchaseStatus(productID);
        }
    }

    //Server Communication
    private void postToServer(String page, Callback callback) {
        // A new client is built for every request, with 35-second connect and read timeouts.
        // enqueue calls the callback on an OkHttp worker thread, not on the UI thread.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(35, TimeUnit.SECONDS)
                .readTimeout(35, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        Request request = new Request.Builder()
                .url(Utility.API_URL + page)
                .post(new FormBody.Builder().add("package_name", context.getPackageName()).build())
                .build();
        okHttpClient.newCall(request).enqueue(callback);
    }

    private void fetchShopWallpapers() {
        postToServer("/getWallpapers.php", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utility.showLog(TAG, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs off the UI thread, so the database write happens here and the view
                // refresh is posted to the UI thread below.
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or non-boolean Result throws before the flag is written, so the
                    // stored flag keeps its previous value and the list is rebuilt from what the
                    // database already holds.
                    boolean enabled = jsonObject.getBoolean("Result");
                    // The flag is stored inverted: a Result of false records the shop as disabled,
                    // and updateWallpaperDB reports that when the table is empty.
                    defaultSp.edit().putBoolean(Utility.Pref.SHOP_DISABLED, !enabled).apply();
                    if (enabled) {
                        saveShopWallpapers(jsonObject.getJSONArray("Wallpapers"));
                    }
                } catch (JSONException e) {
                    Utility.showLog(TAG, e.getLocalizedMessage());
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateWallpaperDB();
                    }
                });
            }
        });
    }

    /**
     * New wallpapers are inserted; known ones are updated and keep the files and current version
     * that a download stored.
     */
    private void saveShopWallpapers(JSONArray wallpapers) throws JSONException {
        // A JSONException in any entry stops the loop: earlier entries stay saved and later ones
        // are left untouched.
        for (int i = 0; i < wallpapers.length(); i++) {
            JSONObject w = wallpapers.getJSONObject(i);
            int wallpaperID = w.getInt("wallpaper_id");
            // Preview URLs are flattened into one comma-joined string; for example,
            // ["a.png","b.png"] becomes "a.png,b.png".
            String previewURLs = TextUtils.join(",", toList(w.getJSONArray("preview_urls")));
            if (mHelper.isWallpaperExists(wallpaperID)) {
                // The current version is read back from the database rather than taken from the
                // reply, so only the other version argument receives the server's value.
                mHelper.updateShopWallpapers(wallpaperID, w.getString("product_id"), w.getString("title"),
                        w.getInt("rank"), w.getInt("paid"), w.getInt("status"), 0,
                        mHelper.getCurrentVersion(wallpaperID), w.getInt("version"),
                        w.getInt("banner_on_size"), w.getInt("banner_off_size"), null, null,
                        w.getString("banner_on_url"), w.getString("banner_off_url"),
                        w.getInt("portrait_size"), w.getInt("landscape_size"), null, null,
                        w.getString("portrait_url"), w.getString("landscape_url"), previewURLs);
            } else {
                // A new row gets the server's version in both version arguments and zero for the
                // four integers that follow, and its file paths start as null.
                mHelper.insertShopWallpapers(wallpaperID, w.getString("product_id"), w.getString("title"),
                        w.getInt("rank"), w.getInt("paid"), w.getInt("status"), 0,
                        w.getInt("version"), w.getInt("version"), 0, 0, 0, 0,
                        w.getInt("banner_on_size"), w.getInt("banner_off_size"), null, null,
                        w.getString("banner_on_url"), w.getString("banner_off_url"),
                        w.getInt("portrait_size"), w.getInt("landscape_size"), null, null,
                        w.getString("portrait_url"), w.getString("landscape_url"), previewURLs);
            }
        }
    }

    /**
     * Each element is read with getString, which turns non-string values into text. An empty array
     * gives an empty list.
     */
    private static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private void downloadWallpaper(final ShopModel model) {
        // Both checks run before the progress dialog appears, so a refusal shows only an alert and
        // leaves no dialog open.
        if (!Utility.checkInternetConnection(context)) {
            Utility.displayAlertDialog(context, getString(R.string.wallpapers_no_internet));
            return;
        }
        // The space needed is the sum of the four image sizes on the model; for example, 100 + 100
        // + 2000 + 1500 asks for 3700.
        if (!Utility.checkInternalMemory(model.getBannerOnFileSize() + model.getBannerOffFileSize()
                + model.getWallpaperPortraitFileSize() + model.getWallpaperLandscapeFileSize())) {
            Utility.displayAlertDialog(context, getString(R.string.wallpapers_insufficient_memory));
            return;
        }
        // The dialog cannot be cancelled by the user. It uses a custom layout on a transparent
        // window background.
        pd = ProgressDialog.show(context, null, null, true);
        pd.setCancelable(false);
        pd.setContentView(R.layout.progress_dialog);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The shop is asked again just before downloading, so a shop that was disabled after the
        // list was fetched blocks the download.
        postToServer("/isShopEnabled.php", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utility.showLog(TAG, e.getLocalizedMessage());
                showDownloadError(R.string.wallpapers_no_internet);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    // Only a true Result starts the download. False, unparsable JSON and a missing
                    // field all fall through to the shop-disabled message.
                    if (new JSONObject(result).getBoolean("Result")) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The task is created and executed on the UI thread with the image
                                // URLs and local paths derived from the model. The progress dialog
                                // stays open here.
                                new DownloadImageTask((SettingActivity) context, "Shop", false, model,
                                        Utility.getImageURLs(model),
                                        Utility.getImagePaths(context, model)).execute();
                            }
                        });
                        // Returning skips the shop-disabled alert below.
                        return;
                    }
                } catch (JSONException e) {
                    Utility.showLog(TAG, e.getLocalizedMessage());
                }
                showDownloadError(R.string.wallpapers_shop_disabled);
            }
        });
    }

    /**
     * Callers run on OkHttp's thread, so dismissing the dialog and showing the alert are posted to
     * the UI thread.
     */
    private void showDownloadError(final int message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Utility.displayAlertDialog(context, getString(message));
            }
        });
    }

    private void buyWallpaper(ShopModel model) {
        // Null while Play billing is not bound.
        IInAppBillingService service = ((SettingActivity) context).getBillingService();
        try {
            // A null service gives a null bundle and ends at the not-purchased alert, as does any
            // non-zero response code. Billing API version 3 with type "inapp" requests an in-app
            // product rather than a subscription.
            Bundle buyIntentBundle = service == null ? null : service.getBuyIntent(3,
                    context.getPackageName(), model.getProductID(), "inapp", null);
            if (buyIntentBundle != null && buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                // The purchase flow's result returns to the activity under PURCHASE_REQUEST_CODE.
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                ((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(),
                        PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
                return;
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            Utility.showLog(TAG, String.valueOf(e));
        }
        // Reached on every failure path: an unbound service, a refused buy intent, or a thrown
        // exception.
        Utility.displayAlertDialog(context, getString(R.string.wallpaper_not_purchased));
    }

    /**
     * Play billing's answer to a buy request, forwarded by SettingActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return;
        }
        // A missing RESPONSE_CODE extra defaults to 0, so it counts as success when the result is
        // OK. The product ID is read from the purchase JSON.
        if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", 0) == 0) {
            try {
                String productID = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).getString("productId");
                mHelper.updatePurchaseStatus(productID);
                // The stored set is copied before adding, because a set returned by
                // SharedPreferences must not be changed in place. The copy is then written back.
                Set<String> purchased = new HashSet<>(sp.getStringSet(Utility.PURCHASED_ITEMS, new HashSet<String>()));
                purchased.add(productID);
                sp.edit().putStringSet(Utility.PURCHASED_ITEMS, purchased).apply();
                // The refresh drops the bought wallpaper from the shop list, since the database
                // now marks it purchased.
                updateWallpaperDB();
                Utility.displayAlertDialog(context, getString(R.string.wallpaper_purchased));
                return;
            } catch (JSONException e) {
                Utility.showLog(TAG, String.valueOf(e));
            }
        }
        // Cancelled flows, error codes and unreadable purchase data all end here.
        Utility.displayAlertDialog(context, getString(R.string.wallpaper_not_purchased));
    }

    private void previewWallpaper(ShopModel model) {
        Intent intent = new Intent(context, PreviewActivity.class);
        // Copying into an ArrayList makes the putExtra call resolve to the Serializable overload.
        intent.putExtra("preview_images", new ArrayList<>(model.getPreviewURL()));
        intent.putExtra("wallpaper_title", model.getWallpaperTitle());
        startActivity(intent);
    }

    /**
     * Adapter over wallpaperList. Rows are recycled through ViewHolder, and listeners are rebound
     * on each getView so they act on the row's current model.
     */
    class ShopAdapter extends BaseAdapter {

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final ShopModel model = wallpaperList.get(position);
            // A new row inflates the layout and caches its views in a ViewHolder stored as the
            // tag; a recycled row reads them back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.shop_row, parent, false);
                holder.ivBanner = (ImageView) convertView.findViewById(R.id.ivShopBanner);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvShopTitle);
                holder.btnPreview = (Button) convertView.findViewById(R.id.btnShopPreview);
                holder.btnAction = (Button) convertView.findViewById(R.id.btnShopAction);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvTitle.setText(model.getWallpaperTitle());
            // The row shows the banner's off-state URL. Glide keeps a placeholder until the image
            // loads, skips the fade, and caches the transformed result on disk.
            Glide.with(context)
                    .load(model.getBannerOFFURL())
                    .placeholder(Utility.getPlaceholderImage(context))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .dontAnimate()
                    .into(holder.ivBanner);
            // Only 1 counts as paid, here and in the click handler; any other value shows
            // Download.
            holder.btnAction.setText(model.getWallpaperPaid() == 1 ? R.string.buy : R.string.download);
            holder.btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model.getWallpaperPaid() == 1) {
                        buyWallpaper(model);
                    } else {
                        downloadWallpaper(model);
                    }
                }
            });
            holder.btnPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewWallpaper(model);
                }
            });
            return convertView;
        }

        class ViewHolder {
            private ImageView ivBanner;
            private TextView tvTitle;
            private Button btnPreview;
            private Button btnAction;
        }
    }
}

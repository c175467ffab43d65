/*
 * Shows one preview image that Glide loads from the URL in the fragment's arguments, with a
 * progress bar while loading and a retry layout for network failures. onCreateView reads the URL,
 * inflates and binds the views, starts the load and hooks up the refresh button. The Glide
 * listener hides the progress bar on either outcome, reveals the image on success, and shows the
 * error layout only for an unknown host, a socket timeout or a null exception. The refresh button
 * restarts the load only when a connection is available, and puts the views back into their
 * loading state.
 */
package com.talnevel.ul13_endless_scroll_FREE.preview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talnevel.ul13_endless_scroll_FREE.R;
import com.talnevel.ul13_endless_scroll_FREE.Utility;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class PreviewFragment extends Fragment implements View.OnClickListener {
    private String preview_image_url;
    private View rootView;
    private ImageView ivPreview;
    private ProgressBar pBar;
    private String TAG = "PreviewFragment";
    private ImageButton ibRefresh;
    private LinearLayout llError;
    private TextView tvErrorMsg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The creator must put the URL under "preview_image"; PreviewActivity's adapter does this
        // for each page.
        preview_image_url = getArguments().getString("preview_image");

        Utility.showLog(TAG, preview_image_url);
        rootView = inflater.inflate(R.layout.preview_image, container, false);
        bindComponents(rootView);
        loadImage();
        addListeners();
        return rootView;
    }

    private void addListeners() {
        ibRefresh.setOnClickListener(this);
    }


    /**
     * Method to load the image using the Glide library.
     **/
    private void loadImage() {

        // Glide.with(this) ties the request to this fragment's lifecycle, and
        // DiskCacheStrategy.SOURCE caches the original downloaded data on disk so a later load of
        // the same URL can skip the network.
        Glide.with(this)
                .load(preview_image_url)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        Utility.showLog(TAG, "onException");
                        Utility.showLog(TAG, String.valueOf(e));
                        pBar.setVisibility(View.GONE);
                        // A null exception is treated like a network failure; any other exception
                        // leaves the error layout hidden, with only the progress bar gone.
                        if (e instanceof UnknownHostException || e instanceof SocketTimeoutException || e == null) {
                            //Internet connection not available
                            showErrorLayout(true);
                        }

                        // Returning false lets Glide go on with its default failure handling for
                        // the target instead of treating the failure as handled here.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        Utility.showLog(TAG, "onResourceReady");

                        pBar.setVisibility(View.GONE);
                        // The image view is made visible only on success; a refresh hides it again
                        // through showErrorLayout(false).
                        ivPreview.setVisibility(View.VISIBLE);
                        // Returning false lets Glide set the drawable into ivPreview itself, with
                        // the cross-fade requested above.
                        return false;
                    }
                })
                .into(ivPreview);
    }

    /**
     * Method to show the error layout if there's no Internet available
     */
    private void showErrorLayout(boolean show) {

        if (show) {
            llError.setVisibility(View.VISIBLE);
            // The message is set each time the layout is shown, so the error view needs no fixed
            // text of its own.
            tvErrorMsg.setText(getString(R.string.preview_no_internet));
        } else {
            // Hiding the error and image while showing the progress bar restores the loading state
            // for a retry.
            llError.setVisibility(View.GONE);
            pBar.setVisibility(View.VISIBLE);
            ivPreview.setVisibility(View.GONE);
        }
    }

    private void bindComponents(View v) {
        ivPreview = (ImageView) v.findViewById(R.id.ivPreview);
        pBar = (ProgressBar) v.findViewById(R.id.progressBar);
        ibRefresh = (ImageButton) v.findViewById(R.id.preview_ibRefresh);
        llError = (LinearLayout) v.findViewById(R.id.preview_llError);
        tvErrorMsg = (TextView) v.findViewById(R.id.preview_tvErrorMessage);
    }

    @Override
    public void onClick(View v) {
        // Compared by reference; the refresh button is the only view this fragment registers as a
        // click source.
        if (v == ibRefresh) {

            // While still offline the click does nothing, and the error layout stays on screen.
            if (Utility.checkInternetConnection(getContext())) {
                loadImage();
                // Resets the views to loading while the new request runs.
                showErrorLayout(false);
            }
        }
    }
}

/*
 * Shows a wallpaper's preview images as swipeable pages. onCreate reads the image URL list and
 * title from the intent extras, then runs setupToolBar, bindComponents and init in that order: the
 * toolbar needs the title, and init needs the pager that bindComponents finds. The inner adapter
 * builds one PreviewFragment per URL and passes the URL in that fragment's arguments.
 */
package com.talnevel.ul13_endless_scroll_FREE.preview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.talnevel.ul13_endless_scroll_FREE.R;
import com.talnevel.ul13_endless_scroll_FREE.Utility;

import java.util.List;

public class PreviewActivity extends AppCompatActivity {

    private ViewPager mPager;
    private PreviewAdapter mAdapter;
    private List<String> previewImages;
    private static final String TAG="PreviewActivity";
    private String title;
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);

        Bundle b = getIntent().getExtras();
        // Extras are required in practice: without them previewImages stays null and the pager's
        // call to getCount throws NullPointerException.
        if (b != null) {
            // Unchecked cast; the "preview_images" extra must hold a Serializable List of String
            // URLs.
            previewImages = (List<String>) b.getSerializable("preview_images");
            Utility.showLog(TAG,"Preview Image Length :"+previewImages.size());
            title=b.getString("wallpaper_title");
        }

        setupToolBar();
        bindComponents();
        init();
    }

    private void setupToolBar() {
        toolbar=(Toolbar)findViewById(R.id.toolBar);
        // Title is null when the "wallpaper_title" extra is missing.
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation button closes this screen and returns to the one below
                // it.
                PreviewActivity.this.finish();
            }
        });
    }

    private void init() {
        mAdapter=new PreviewAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
    }

    private void bindComponents() {
        mPager=(ViewPager)findViewById(R.id.previewPager);
    }

    /**
     * FragmentStatePagerAdapter destroys pages that move off screen and keeps only their saved
     * state, so getItem is called again whenever a page returns.
     */
    class PreviewAdapter extends FragmentStatePagerAdapter
    {

        public PreviewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The URL goes into arguments rather than a field so a fragment restored by the system
            // after being destroyed still gets its URL.
            Bundle bundle = new Bundle();
            bundle.putString("preview_image", previewImages.get(position));

            PreviewFragment pFragment = new PreviewFragment();
            pFragment.setArguments(bundle);

            return pFragment;
        }

        @Override
        public int getCount() {
            // One page per URL; an empty list shows no pages.
            return previewImages.size();
        }
    }
}

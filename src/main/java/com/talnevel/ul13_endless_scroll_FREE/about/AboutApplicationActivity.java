/*
 * Shows a screen with a toolbar and a list of title and summary pairs taken from two parallel
 * string array resources. onCreate wires the toolbar, looks up the list view, builds the model
 * list and its adapter, then attaches the click listener, and init depends on bindComponents
 * having run first. The inner adapter reads the same list the activity fills and reuses recycled
 * row views.
 */
package com.talnevel.ul13_endless_scroll_FREE.about;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevel.ul13_endless_scroll_FREE.R;
import com.talnevel.ul13_endless_scroll_FREE.model.AppModel;

import java.util.ArrayList;
import java.util.List;

public class AboutApplicationActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "AboutApplication";

    private Toolbar toolBar;
    private ListView lvAboutApplication;
    private AboutAppAdapter mAdapter;
    private List<AppModel> appList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_application);
        setupToolBar();
        // Must come before init, because init hands the adapter to lvAboutApplication and that
        // field stays null until this lookup.
        bindComponents();
        init();
        addListeners();
    }

    private void setupToolBar() {
        toolBar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);

        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon closes this screen.
                finish();
            }
        });
    }

    private void init() {
        appList = new ArrayList<>();
        initializeData(appList);
        mAdapter = new AboutAppAdapter(appList);
        lvAboutApplication.setAdapter(mAdapter);
    }

    private void initializeData(List<AppModel> appList) {
        String[] title = getResources().getStringArray(R.array.about_application_title);
        String[] desc = getResources().getStringArray(R.array.about_application_summary);

        // The title array sets the row count, so the summary array needs at least as many entries:
        // a shorter one makes desc[i] throw, and extra summaries are ignored. With 3 titles and 3
        // summaries, 3 rows appear.
        for (int i = 0; i < title.length; i++) {
            AppModel model = new AppModel();
            model.setTitle(title[i]);
            model.setDescription(desc[i]);
            appList.add(model);
        }
    }

    private void addListeners() {
        lvAboutApplication.setOnItemClickListener(this);
    }

    private void bindComponents() {
        lvAboutApplication = (ListView) findViewById(R.id.lvAboutApplication);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    class AboutAppAdapter extends BaseAdapter {

        /**
         * The constructor stores the activity's own list object rather than a copy.
         */
        List<AppModel> fList;

        AboutAppAdapter(List<AppModel> appList) {
            this.fList = appList;
        }

        @Override
        public int getCount() {
            return fList.size();
        }

        @Override
        public Object getItem(int i) {
            // Callers of getItem get the title string, not the AppModel.
            return fList.get(i).getTitle();
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            AppModel model = fList.get(i);
            // A row is inflated only when the ListView offers no recycled one; attachToRoot is
            // false because the ListView adds the returned view itself.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.about_application_row, viewGroup, false);
            }

            // Both texts are set on every call, so a recycled row never keeps the previous item's
            // title or summary.
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvAboutApplicationTitle);
            tvTitle.setText(model.getTitle());

            TextView tvDesc = (TextView) convertView.findViewById(R.id.tvAboutApplicationSummary);
            tvDesc.setText(model.getDescription());

            return convertView;
        }

    }

}

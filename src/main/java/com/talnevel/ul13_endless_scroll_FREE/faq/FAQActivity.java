/*
 * Shows a read-only list of questions and answers taken from two string-array resources. onCreate
 * sets up the toolbar, binds the ListView, fills the list and attaches the adapter, then registers
 * the click listener. Binding must come before init, because init sets the adapter on that view.
 * Each row shows a title together with the answer at the same array index.
 */
package com.talnevel.ul13_endless_scroll_FREE.faq;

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

public class FAQActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    private static final String TAG = "FAQActivity";
    private Toolbar toolBar;
    private ListView lvFAQ;
    private List<AppModel> faqList;
    private FAQAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq);
        setupToolBar();
        bindComponents();
        init();
        addListeners();
    }

    private void setupToolBar() {
        toolBar = (Toolbar)findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);
        // The navigation icon simply finishes the activity.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAQActivity.this.finish();
            }
        });
    }

    private void init() {
        faqList = new ArrayList<AppModel>();
        initializeData(faqList);
        mAdapter = new FAQAdapter(faqList);
        lvFAQ.setAdapter(mAdapter);
    }

    private void initializeData(List<AppModel> faqList){
        String[] allTitle = getResources().getStringArray(R.array.faq_title);
        String[] allDesc = getResources().getStringArray(R.array.faq_summary);
        // Loops over the title count and reads the summary at the same index, so faq_summary needs
        // at least as many entries as faq_title.
        for(int i=0;i<allTitle.length;i++){
            AppModel model = new AppModel();
            model.setTitle(allTitle[i]);
            model.setDescription(allDesc[i]);
            faqList.add(model);
        }
    }

    private void addListeners() {
        lvFAQ.setOnItemClickListener(this);
    }

    private void bindComponents(){
        lvFAQ = (ListView)findViewById(R.id.lvFAQ);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    class FAQAdapter extends BaseAdapter {

        /**
         * This is the same list object as the activity's faqList; it is not copied.
         */
        List<AppModel> fList;

        FAQAdapter(List<AppModel> fList){
            this.fList = fList;
        }

        @Override
        public int getCount() {
            return fList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the title string rather than the AppModel.
            return fList.get(position).getTitle();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppModel model= fList.get(position);
            // A recycled row is reused and both of its texts are overwritten, so no stale content
            // carries over.
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.faq_row,parent,false);
            }
            TextView tvTitle = (TextView)convertView.findViewById(R.id.tvFAQTitle);
            tvTitle.setText(model.getTitle());
            TextView tvDesc = (TextView)convertView.findViewById(R.id.tvFAQAnswer);
            tvDesc.setText(model.getDescription());
            return convertView;
        }
    }
}

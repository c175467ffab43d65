/*
 * Presents a help menu whose rows open other screens or clear the image cache. Tapping row 0 opens
 * the FAQ screen, 1 the contact screen, 2 AboutPixelThumbActivity and 3 AboutApplicationActivity.
 * Row 4 asks for confirmation before clearing Glide's caches, and any other position does nothing.
 */
package com.talnevel.ul13_endless_scroll_FREE.faq;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.talnevel.ul13_endless_scroll_FREE.R;
import com.talnevel.ul13_endless_scroll_FREE.Utility;
import com.talnevel.ul13_endless_scroll_FREE.about.AboutApplicationActivity;
import com.talnevel.ul13_endless_scroll_FREE.about.AboutPixelThumbActivity;
import com.talnevel.ul13_endless_scroll_FREE.contact.ContactActivity;

public class HelpActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    private static final String TAG = "HelpActivity";
    private ListView lvHelp;
    private Toolbar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        setupToolbar();
        bindComponents();
        init();
        addListeners();
    }

    private void addListeners() {
        lvHelp.setOnItemClickListener(this);
    }

    private void init() {

    }

    private void bindComponents() {
        lvHelp = (ListView)findViewById(R.id.lvHelp);
    }

    private void setupToolbar(){
        toolBar = (Toolbar)findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);
        // Toolbar navigation finishes this screen and returns to whatever launched it.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpActivity.this.finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(position == 0){
            Intent intent = new Intent(this,FAQActivity.class);
            // With CLEAR_TOP, if the target screen already sits in this task, the activities above
            // it are finished instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if(position == 1){
            Intent intent = new Intent(this,ContactActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if(position == 2){
            Intent intent = new Intent(this,AboutPixelThumbActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if(position == 3){
            Intent intent = new Intent(this,AboutApplicationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if(position == 4){
            // Caches are cleared only from the OK button; Cancel just closes the dialog.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Clear Cache");
            dialog.setMessage(getString(R.string.clear_cache_message));
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearCache();
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = dialog.create();
            alert.show();
        }
    }

    private void clearCache(){
        // Glide requires its disk cache to be cleared off the main thread, so this runs on a new
        // background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(HelpActivity.this).clearDiskCache();
            }
        }).start();
        // Clearing the memory cache, by contrast, must happen on the main thread, so it stays
        // here.
        Glide.get(this).clearMemory();
        // The confirmation appears at once, possibly before the background disk clearing has
        // finished.
        Utility.displayAlertDialog(this,"Cache Cleared");
    }

}

/*
 * Robolectric tests for the help menu, the FAQ and about lists, the contact form and
 * DownloadThread. Each test gets a fresh DeviceHost whose server is stopped afterwards, and the
 * contact tests read what that server received through host.server.messages. Work posted to the
 * main looper is run by idle(). Asynchronous steps such as network replies and file deletion are
 * awaited with DeviceHost.runUntil, whose result is asserted.
 */
package com.talnevel.ul13_endless_scroll_FREE;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevel.ul13_endless_scroll_FREE.about.AboutApplicationActivity;
import com.talnevel.ul13_endless_scroll_FREE.about.AboutPixelThumbActivity;
import com.talnevel.ul13_endless_scroll_FREE.contact.ContactActivity;
import com.talnevel.ul13_endless_scroll_FREE.download.DownloadThread;
import com.talnevel.ul13_endless_scroll_FREE.faq.FAQActivity;
import com.talnevel.ul13_endless_scroll_FREE.faq.HelpActivity;
import com.talnevel.ul13_endless_scroll_FREE.model.ShopModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.DeviceHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help, FAQ, about and contact screens, and DownloadThread. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private Application app;
    private DeviceHost host;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        host = new DeviceHost();
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so dialogs and callbacks posted there take
        // effect before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void helpRowsOpenTheirScreensAndClearCacheAsksFirst() throws IOException {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView rows = (ListView) help.findViewById(R.id.lvHelp);
        // Position 4 is the clear-cache row; positions 0 to 3 each open one screen, checked in
        // order below.
        assertEquals("Clear cache", rows.getItemAtPosition(4));
        Class<?>[] screens = {FAQActivity.class, ContactActivity.class, AboutPixelThumbActivity.class, AboutApplicationActivity.class};
        for (int i = 0; i < screens.length; i++) {
            rows.performItemClick(null, i, 0);
            // getNextStartedActivity removes the intent from the queue, so each iteration sees
            // only its own click's activity.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        // image_manager_disk_cache is Glide's default disk cache folder. A file is planted there
        // so the clearing can be observed.
        File glideCache = new File(help.getCacheDir(), "image_manager_disk_cache");
        glideCache.mkdirs();
        File cached = new File(glideCache, "banner.0");
        assertTrue(cached.createNewFile());
        rows.performItemClick(null, 4, 0);
        // The first click only shows a confirmation dialog. The planted file still existing proves
        // nothing is deleted before the positive button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(cached.exists());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Cache Cleared", lastAlert());
        // The deletion is awaited with runUntil rather than checked at once, because it may finish
        // after the alert appears.
        assertTrue(DeviceHost.runUntil(() -> !cached.exists()));
    }

    @Test
    public void faqAndAboutScreensListTheirArraysAndTheToolbarClosesThem() {
        // Each entry holds the activity, its ListView id, its title and summary arrays, and the id
        // of the summary text inside a row.
        Object[][] screens = {
                {FAQActivity.class, R.id.lvFAQ, R.array.faq_title, R.array.faq_summary, R.id.tvFAQAnswer},
                {AboutPixelThumbActivity.class, R.id.lvAboutPixelthumb, R.array.about_pixelthumb_title,
                        R.array.about_pixelthumb_summary, R.id.tvAboutPixelthumbSummary},
                {AboutApplicationActivity.class, R.id.lvAboutApplication, R.array.about_application_title,
                        R.array.about_application_summary, R.id.tvAboutApplicationSummary}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen[0]).setup().get();
            ListView list = (ListView) activity.findViewById((int) screen[1]);
            String[] titles = activity.getResources().getStringArray((int) screen[2]);
            String[] summaries = activity.getResources().getStringArray((int) screen[3]);
            assertEquals(titles.length, list.getCount());
            assertEquals(titles[0], list.getItemAtPosition(0));
            // Row 0's summary view must show the first string of the summary array.
            assertEquals(summaries[0], ((TextView) list.getChildAt(0).findViewById((int) screen[4])).getText().toString());

            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolBar);
            // The navigation button is found by its type, as the toolbar's ImageButton child, and
            // clicked.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).performClick();
                }
            }
            // Pressing it must finish the activity.
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * Set by each contact test before type() and send() are used.
     */
    private ContactActivity contact;

    private void type(String email, String message) {
        ((EditText) contact.findViewById(R.id.etEmailAddress)).setText(email);
        ((EditText) contact.findViewById(R.id.etEmailMessage)).setText(message);
    }

    /** The dialog that shows the server's reply, once the progress dialog has made way for it. */
    private static String awaitReply() {
        // ProgressDialog is a subclass of AlertDialog, so waiting only for a non-null dialog could
        // return the progress dialog before the reply arrives.
        assertTrue(DeviceHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        return lastAlert();
    }

    private Button send() {
        return (Button) contact.findViewById(R.id.btnEmailSend);
    }

    @Test
    public void contactSendIsEnabledOnlyWhileBothFieldsHaveText() {
        contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Send stays disabled until both fields have text; the checks below empty each field in
        // turn.
        assertFalse(send().isEnabled());
        type("user@example.com", "");
        assertFalse(send().isEnabled());
        type("user@example.com", "Hello");
        assertTrue(send().isEnabled());
        type("", "Hello");
        assertFalse(send().isEnabled());
    }

    @Test
    public void contactRejectsAMalformedAddressAndShowsTheServersMessage() {
        contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // A missing @ sets an error on the address field.
        type("user.example.com", "Hello");
        send().performClick();
        assertEquals("Invalid Email", ((EditText) contact.findViewById(R.id.etEmailAddress)).getError().toString());

        // Whitespace passes the enable check, but the server refuses the message. Its reply is
        // shown, nothing is stored, and the address stays as typed.
        type("user@example.com", "   ");
        send().performClick();
        assertEquals("The message is empty.", awaitReply());
        assertTrue(host.server.messages.isEmpty());
        assertEquals("user@example.com", ((EditText) contact.findViewById(R.id.etEmailAddress)).getText().toString());
    }

    @Test
    public void contactPostsTheMessageAndClearsTheFields() {
        contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        type("user@example.com", "Hello");
        send().performClick();
        assertEquals(contact.getString(R.string.email_sent_msg), awaitReply());
        // The server received the message as from_message; app_name only has to contain the
        // package name.
        assertEquals("Hello", host.server.messages.get(0).get("from_message"));
        assertTrue(host.server.messages.get(0).get("app_name").contains(contact.getPackageName()));
        // A successful send clears the fields, which disables Send again.
        assertEquals("", ((EditText) contact.findViewById(R.id.etEmailAddress)).getText().toString());
        assertFalse(send().isEnabled());
    }

    @Test
    public void downloadThreadSavesTheImageAndReportsItsPath() {
        ShopModel model = new ShopModel();
        model.setWallpaperID(1);
        List<Message> messages = new ArrayList<>();
        // Each message is copied with obtain, because the original is recycled once handleMessage
        // returns.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        String images = host.server.apiUrl().replace("/api", "/images/");
        // Two downloads run at once with distinct what codes, 2 for an image that exists and 3 for
        // a missing one, so each reply can be matched to its request.
        new Thread(new DownloadThread(app, 2, images + "1_portrait.png", model, handler)).start();
        new Thread(new DownloadThread(app, 3, images + "9_missing.png", model, handler)).start();
        assertTrue(DeviceHost.runUntil(() -> messages.size() == 2));

        for (Message message : messages) {
            String path = message.getData().getString("file_path");
            if (message.what == 2) {
                // The saved name comes from the model's ID and image kind, not from the URL:
                // 1_portrait.png is stored as 1_wallpaper_portrait.jpeg in the app's private
                // directory.
                assertEquals(new File(app.getDir(Utility.DIRECTORY_NAME, 0), "1_wallpaper_portrait.jpeg").getPath(), path);
                // The saved file must decode to an image 1600 pixels wide.
                assertEquals(1600, BitmapFactory.decodeFile(path).getWidth());
            } else {
                assertEquals(3, message.what);
                // A failed download still sends a message, but with no file path.
                assertNull(path);
            }
        }
    }
}

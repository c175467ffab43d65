/*
 * Collects an email address and a message, and posts them as a form to the contact endpoint of the
 * API. The send button stays enabled only while both fields hold text, and a click checks the
 * address format before anything is sent. The request runs asynchronously through OkHttp. Its
 * callbacks run off the main thread, so each toast and dialog they raise is handed to the UI
 * thread, and a successful reply clears both fields.
 */
package com.talnevel.ul13_endless_scroll_FREE.contact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talnevel.ul13_endless_scroll_FREE.R;
import com.talnevel.ul13_endless_scroll_FREE.Utility;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    private static final String TAG = "ContactActivity";

    private Activity mActivity;
    private Button btnSend;
    private EditText etEmail, etMessage;
    private Toolbar toolbar;
    private ProgressDialog pd;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);
        mActivity = this;
        setupToolBar();
        // Views are looked up before listeners are attached, since addListeners uses the fields
        // that bindComponents fills.
        bindComponents();
        addListeners();
    }

    private void addListeners() {
        btnSend.setOnClickListener(this);
        etEmail.addTextChangedListener(this);
        etMessage.addTextChangedListener(this);
    }

    private void bindComponents() {
        etMessage = (EditText) findViewById(R.id.etEmailMessage);
        etEmail = (EditText) findViewById(R.id.etEmailAddress);
        btnSend = (Button) findViewById(R.id.btnEmailSend);
    }

    private void setupToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    @Override public void onClick(View v) {
        if (v == btnSend) {
            if (Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString()).matches()) {
                if (Utility.checkInternetConnection(this)) {
                    sendQuery(etEmail.getText().toString(), etMessage.getText().toString());
                }
            } else {
                etEmail.setError("Invalid Email");
                etEmail.requestFocus();
            }
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Both fields share this watcher, so it runs after every edit of either one. The button is
     * enabled only while neither field is empty, so an address of "x" with an empty message leaves
     * it disabled.
     */
    @Override public void afterTextChanged(Editable s) {
        if (etEmail.getText().toString().length() > 0
                && etMessage.getText().toString().length() > 0) {
            btnSend.setEnabled(true);
        } else btnSend.setEnabled(false);
    }

    private void sendQuery(String email, String msg) {
        // The dialog cannot be cancelled, so the screen stays blocked until one of the callbacks
        // dismisses it.
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("We are taking a request, Please wait");
        pd.show();
        OkHttpClient okHttpClient =
                new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build();

        // app_name joins the app's label and its package name in the form "Label ( package.name
        // )".
        RequestBody contactBody = new FormBody.Builder().add("from_email", email)
                .add("from_message", msg)
                .add("app_name", getString(R.string.app_name) + " ( " + getPackageName() + " )")
                .build();
        Request contactRequest =
                new Request.Builder().url(Utility.API_URL + "/contactEmail.php")
                        .post(contactBody)
                        .build();

        // enqueue returns at once, and OkHttp then calls onFailure or onResponse on one of its own
        // threads rather than on the main thread.
        okHttpClient.newCall(contactRequest).enqueue(new okhttp3.Callback() {
            @Override public void onFailure(Call call, final IOException e) {
                Utility.showLog(TAG, e.getLocalizedMessage());
                if (pd != null) pd.dismiss();
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Utility.displayToast(mActivity, e.getMessage());
                    }
                });
            }

            @Override public void onResponse(Call call, final Response response)
                    throws IOException {
                if (pd != null) pd.dismiss();
                // The body is read here, on the callback thread, and only the resulting string is
                // passed to the UI runnable.
                final String result = response.body().string();
                Utility.showLog(TAG, result);
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The reply must be a JSON object with a boolean Result. When Result
                            // is false, its Message string is shown. A reply that is not such JSON
                            // is only printed as a stack trace, and no dialog appears.
                            if (jsonObject.getBoolean("Result")) {
                                Utility.displayAlertDialog(ContactActivity.this,
                                        ContactActivity.this.getString(R.string.email_sent_msg));
                                clearUI();
                            } else
                                Utility.displayAlertDialog(ContactActivity.this,
                                        jsonObject.getString("Message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Emptying the fields fires afterTextChanged, which disables the send button again.
     */
    private void clearUI() {
        etMessage.setText("");
        etEmail.setText("");
    }
}

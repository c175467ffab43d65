/*
 * A ProgressDialog subclass that adds nothing and passes its context straight to the parent.
 */
package com.talnevel.ul13_endless_scroll_FREE.progressdialog;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context) {
        super(context);
    }
}

/*
 * Dialog showing a fixed progress layout that outside touches don't close.
 */
package org.rj.stars.ui;

import android.app.Dialog;
import android.content.Context;

import org.rj.stars.R;

public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context) {
        super(context, R.style.my_dialog);
        setContentView(R.layout.smssdk_progress_dialog);
        setCanceledOnTouchOutside(false);
    }
}

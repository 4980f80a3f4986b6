/*
 * Status dialog for a recharge flow, 90% of the screen wide. showCreating starts a spinner and
 * clears the canceled flag; the other show methods set a warning icon and a result message and
 * allow closing by outside touch. It is its own cancel listener, so isCanceled tells whether the
 * user cancelled since the last showCreating. Views are found in the constructor, so state methods
 * work before show.
 */
package org.rj.stars.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.rj.stars.R;
import org.rj.stars.utils.ViewUtils;

public class PrepaidDialog extends Dialog implements DialogInterface.OnCancelListener {

    private ImageView ivLabel;
    private TextView tvMessage;
    /**
     * Set by onCancel, cleared by showCreating.
     */
    private boolean canceled;     //dailog取消标志

    public PrepaidDialog(Context context) {
        super(context, R.style.search_dialog);
        setContentView(R.layout.dialog_search);
        setCanceledOnTouchOutside(false);
        // Listening to its own cancel events is what keeps canceled current.
        setOnCancelListener(this);
        ivLabel = (ImageView) findViewById(R.id.iv_image);
        tvMessage = (TextView) findViewById(R.id.tv_message);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        int screenWidth = ViewUtils.getScreenWidth(getContext());
        lp.width = (int) (screenWidth * 0.9);
        w.setAttributes(lp);
    }

    /**
     * Clears the flag for a new wait; outside touches can't close the dialog while the spinner
     * runs.
     */
    public void showCreating() {
        ivLabel.setImageResource(R.drawable.progress_round);
        AnimationDrawable d = (AnimationDrawable) ivLabel.getDrawable();
        d.start();
        tvMessage.setText(R.string.prepaid_creating);
        setCanceledOnTouchOutside(false);
        canceled = false;
    }

    /**
     * The order states allow outside-touch closing but don't call setCancelable, unlike the
     * payment states below.
     */
    public void showCreateFailed() {
        tvMessage.setText(R.string.prepaid_create_order_failed);
        ivLabel.setImageResource(R.drawable.icon_warning);
        setCanceledOnTouchOutside(true);
    }

    public void showCreateSuccess() {
        tvMessage.setText(R.string.prepaid_create_order_success);
        ivLabel.setImageResource(R.drawable.icon_warning);
        setCanceledOnTouchOutside(true);
    }

    public void showPrepaidSuccess() {
        tvMessage.setText(R.string.prepaid_success);
        ivLabel.setImageResource(R.drawable.icon_warning);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public void showPrepaidFailed() {
        tvMessage.setText(R.string.prepaid_failed);
        ivLabel.setImageResource(R.drawable.icon_warning);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public void showPrepaidCanceled() {
        tvMessage.setText(R.string.prepaid_canceled);
        ivLabel.setImageResource(R.drawable.icon_warning);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public void showPrepaidNotSupport() {
        tvMessage.setText(R.string.prepaid_not_support);
        ivLabel.setImageResource(R.drawable.icon_warning);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Runs when the dialog is cancelled by back key or outside touch; a plain dismiss does not
     * call it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        canceled = true;
    }

    /**
     * Lets the caller tell whether the user left the dialog while waiting.
     */
    public boolean isCanceled() {
        return canceled;
    }
}

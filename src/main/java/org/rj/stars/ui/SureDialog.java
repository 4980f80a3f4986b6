/*
 * Confirmation dialog whose title, message and OK button come from the dialog_verification layout.
 * The content is set in the constructor, so the setters can be called before show(). Tapping OK
 * dismisses the dialog first and then runs the listener given to setPositiveListener.
 */
package org.rj.stars.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.rj.stars.R;

/**
 * 确定对话框
 */
public class SureDialog extends Dialog {

    private View.OnClickListener positiveListener;

    public SureDialog(Context context) {
		    super(context, R.style.my_dialog);
		    this.setContentView(R.layout.dialog_verification);
	  }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
	  }
    
    @Override
    public void setTitle(int titleId) {
        TextView tv = (TextView) findViewById(R.id.tv_dialog_title);
        tv.setText(titleId);
    }
    
    public void setMessage(int messageId) {
        TextView tv = (TextView) findViewById(R.id.tv_dialog_hint);
        tv.setText(messageId);
    }

    public void setMessage(String message) {
        TextView tv = (TextView) findViewById(R.id.tv_dialog_hint);
        tv.setText(message);
    }

    public void disableTitle() {
        TextView tv = (TextView) findViewById(R.id.tv_dialog_title);
        tv.setVisibility(View.GONE);
    }

    public void disableMessage() {
        TextView tv = (TextView) findViewById(R.id.tv_dialog_hint);
        tv.setVisibility(View.GONE);
    }
    
    public void setPositiveListener(final View.OnClickListener listener) {
        // The click handler reads this field at click time, so the latest listener wins. Until
        // this method is called, the OK button gets no handler from this class.
        this.positiveListener = listener;
        final View view = findViewById(R.id.btn_dialog_ok);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(view);
                }
            }
        });
    }
}

/*
 * A general dialog with a title, a message and two buttons, built on the dialog_common layout. The
 * content is set in the constructor, so the setters can be called before show. The cancel button
 * is wired in onCreate, which runs on first show, and it only dismisses.
 */
package org.rj.stars.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.rj.stars.R;

public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context, R.style.my_dialog);
        setContentView(R.layout.dialog_common);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = findViewById(R.id.btn_dialog_cancel);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Writes into the layout's title TextView instead of the window title.
     */
    @Override
    public void setTitle(int resId) {
        TextView view = (TextView) findViewById(R.id.tv_dialog_title);
        view.setText(resId);
    }

    public void setMessage(int resId) {
        TextView view = (TextView) findViewById(R.id.tv_dialog_hint);
        view.setText(resId);
    }

    public void setMessage(String msg) {
        TextView view = (TextView) findViewById(R.id.tv_dialog_hint);
        view.setText(msg);
    }

    /**
     * Hides the title with GONE, so it takes up no space.
     */
    public void disableTitle() {
        TextView view = (TextView) findViewById(R.id.tv_dialog_title);
        view.setVisibility(View.GONE);
    }

    public void disableMessage() {
        TextView view = (TextView) findViewById(R.id.tv_dialog_hint);
        view.setVisibility(View.GONE);
    }

    private View.OnClickListener positiveListener;

    /**
     * The OK button dismisses first and then calls the listener with the button view. If the
     * listener is null it only dismisses. Until this method is called, nothing here gives the OK
     * button a click handler.
     */
    public void setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
        View view = findViewById(R.id.btn_dialog_ok);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (positiveListener != null)
                    positiveListener.onClick(view);
            }
        });
    }
}

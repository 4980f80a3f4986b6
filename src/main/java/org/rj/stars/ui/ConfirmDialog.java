package org.rj.stars.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.rj.stars.R;

/**
 * A confirmation dialog on the dialog_confirm layout. It follows the same pattern as CommonDialog
 * and adds a title colour setter and a String title setter. The layout is set in the constructor,
 * so the setters work before show. onCreate runs at first show and makes the cancel button dismiss
 * the dialog.
 */
public class ConfirmDialog extends Dialog {
    public ConfirmDialog(Context context) {
        super(context,R.style.my_dialog);
        setContentView(R.layout.dialog_confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View view=findViewById(R.id.btn_dialog_cancel);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
    /**
     * color is a packed ARGB int, such as 0xffff0000 for opaque red, not a resource id.
     */
    public void setTitleColor(int color)
    {
        TextView view = (TextView) findViewById(R.id.tv_dialog_title);
        view.setTextColor(color);
    }

    /**
     * This is an overload, not an override of Dialog.setTitle(CharSequence). A call with a String
     * argument picks this more specific method and fills the title in the layout.
     */
    public void setTitle(String title)
    {
        TextView view = (TextView) findViewById(R.id.tv_dialog_title);
        view.setText(title);
    }

    @Override
    public void setTitle(int resId) {
        TextView view = (TextView) findViewById(R.id.tv_dialog_title);
        view.setText(resId);
    }

    public void setMessage(int resId) {
        TextView view = (TextView) findViewById(R.id.tv_dialog_hint);
        view.setText(resId);
    }

    public void setMessage(String text){
        TextView view = (TextView) findViewById(R.id.tv_dialog_hint);
        view.setText(text);
    }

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
     * Cancel and OK both dismiss. OK then calls the stored listener, if there is one, with the
     * clicked button.
     */
    public void setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
        View view=findViewById(R.id.btn_dialog_ok);
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
                if (positiveListener != null)
                    positiveListener.onClick(view);
            }
        });
    }
}

/*
 * Bottom-sheet dialog that hosts a GiftPan. When the pan reports a sent gift, the gift goes to the
 * caller's onGiftPickListner and the dialog closes. The optional report string is passed to the
 * pan in onCreate; it is null when the two-argument constructor is used.
 */
package org.rj.stars.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import org.rj.stars.R;
import org.rj.stars.beans.GiftBean;

public class SendGiftDialog extends Dialog {
    /**
     * Must be non-null, because it is called without a check when a gift is sent.
     */
    private onGiftPickListner listner;

    public interface onGiftPickListner {
        void onGiftPicked(GiftBean gift);
    }

    private String report;

    public SendGiftDialog(Context context, onGiftPickListner pickListner) {
        super(context, R.style.bottom_dialog_style);
        this.listner = pickListner;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_animation);
        setContentView(R.layout.dialog_pick_gift);
        // The sheet spans the screen width, and its height wraps the content.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public SendGiftDialog(Context context, onGiftPickListner pickListner, String report) {
        super(context, R.style.bottom_dialog_style);
        this.listner = pickListner;
        this.report = report;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_animation);
        setContentView(R.layout.dialog_pick_gift);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // gift_pan must be a GiftPan inside dialog_pick_gift. The listener notifies the caller
        // before the dialog dismisses.
        GiftPan giftPan = (GiftPan) findViewById(R.id.gift_pan);
        giftPan.setReport(report);
        giftPan.setSendGiftListener(new GiftPan.onSendGiftListener() {
            @Override
            public void onSendGift(GiftBean gift) {
                listner.onGiftPicked(gift);
                dismiss();
            }
        });
    }
}

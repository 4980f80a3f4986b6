/*
 * Bottom-anchored, full-width dialog hosting a LiveGiftPan that relays each sent gift and its
 * combo id to the listener given at construction. It closes after a gift with id 106, 107 or 108
 * is sent, or when recharge is opened; other gifts keep it open for combos. The public methods
 * forward button and coin updates to the pan and do nothing until onCreate has found it.
 */
package org.rj.stars.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import org.rj.stars.R;
import org.rj.stars.beans.LiveGiftBean;

public class LiveSendGiftDialog extends Dialog {

    private onGiftPickListner listner;

    private LiveGiftPan giftPan;

    private String report;

    /**
     * Places the window at the bottom, full width and content height; report stays null with this
     * constructor.
     */
    public LiveSendGiftDialog(Context context,
                              onGiftPickListner giftPickListner) {
        super(context, R.style.bottom_dialog);
        listner = giftPickListner;
        Window w = getWindow();
        w.setGravity(Gravity.BOTTOM);
        w.setWindowAnimations(R.style.dialog_animation);
        setContentView(R.layout.dialog_live_pick_gift);
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Same window setup, and also keeps report for the pan in onCreate.
     */
    public LiveSendGiftDialog(Context context,
                              onGiftPickListner giftPickListner, String report) {
        super(context, R.style.bottom_dialog);
        listner = giftPickListner;
        this.report = report;
        Window w = getWindow();
        w.setGravity(Gravity.BOTTOM);
        w.setWindowAnimations(R.style.dialog_animation);
        setContentView(R.layout.dialog_live_pick_gift);
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * giftPan is assigned only here, so forwarding calls made before the dialog is created have no
     * effect.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        giftPan = (LiveGiftPan) findViewById(R.id.gift_pan);
        giftPan.setReport(report);
        giftPan.setSendGiftListener(new LiveGiftPan.onSendGiftListener() {
            @Override
            public void onSendGift(LiveGiftBean gift, String hitComboId) {
                // The listener hears about the gift before the dialog decides whether to close.
                listner.onGiftPicked(gift, hitComboId);
                int id = gift.getId();
                if (106 == id || 107 == id || 108 == id) {
                    dismiss();
                }
            }

            @Override
            public void onPrePaid() {
                dismiss();
            }
        });
    }

    public void updateSendButtonState() {
        if (giftPan != null) {
            giftPan.updateSendButtonState();
        }
    }

    public void disableSendButton() {
        if (giftPan != null) {
            giftPan.disableSendButton();
        }
    }

    public void updateCoin(long coin) {
        if (giftPan != null) {
            giftPan.updateUserCoin(coin);
        }
    }

    /**
     * The pan ignores a price larger than the current balance.
     */
    public void reduceCoin(long giftPrice) {
        if (giftPan != null) {
            giftPan.reduceCoin(giftPrice);
        }
    }

    public void initCoin() {
        if (giftPan != null) {
            giftPan.initUserCoin();
        }
    }

    public interface onGiftPickListner {
        void onGiftPicked(LiveGiftBean gift, String hitComboId);
    }
}

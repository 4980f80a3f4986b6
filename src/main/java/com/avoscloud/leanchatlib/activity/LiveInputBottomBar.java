/*
 * Bottom control bar of a live room: it shows either a button row or a text input panel, and turns
 * user actions into EventBus events for the screen that hosts it. Once views are bound, init wires
 * the send, close, share and camera-switch buttons; setAnchorInfo then picks the buttons for an
 * anchor or a viewer and builds the gift dialog. Sending text and opening the input panel both go
 * through the mute check in canSendMsg, which depends on the anchorId set earlier. The gift dialog
 * is shared state: hideGiftPan can dismiss and null it, showGiftPan rebuilds it on demand, and
 * each time it opens it fetches the user's coin balance with limited retries.
 */
package com.avoscloud.leanchatlib.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.avoscloud.leanchatlib.event.InputBottomBarLiveCloseEvent;
import com.avoscloud.leanchatlib.event.InputBottomBarLiveGiftEvent;
import com.avoscloud.leanchatlib.event.InputBottomBarLiveSwitchCameraEvent;
import com.avoscloud.leanchatlib.event.InputBottomBarLiveTextEvent;
import com.avoscloud.leanchatlib.event.LiveShareEvent;
import com.avoscloud.leanchatlib.utils.SoftInputUtils;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.LiveGiftBean;
import org.rj.stars.emoji.EmoticonsEditText;
import org.rj.stars.listener.BackClickListener;
import org.rj.stars.listener.InputPanShowListener;
import org.rj.stars.services.LiveService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.LiveSendGiftDialog;
import org.rj.stars.utils.ShutupUtils;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EViewGroup(R.layout.live_chat_input_bottom_bar_layout)
public class LiveInputBottomBar extends LinearLayout implements BackClickListener {
    /**
     * Milliseconds the send button stays disabled after a message is sent, so at most one message
     * goes out per second.
     */
    private final int MIN_INTERVAL_SEND_MESSAGE = 1000;

    @ViewById(R.id.edt_chat)
    EmoticonsEditText contentEditText;

    @ViewById(R.id.ll_live_input)
    View bottomInput;

    @ViewById(R.id.btn_send_text)
    ImageButton textSendBtn;

    @ViewById(R.id.iv_live_share)
    View shareBtn;

    @ViewById(R.id.iv_live_gift)
    View giftBtn;

    @ViewById(R.id.iv_live_overturn)
    View overTurnBtn;

    @ViewById(R.id.rl_live_bottomButton)
    View bottomButton;

    @ViewById(R.id.iv_live_chat)
    View chatBtn;

    @ViewById(R.id.iv_live_close)
    View closeBtn;

    /**
     * Chooses in initView between the anchor's camera-flip button and the viewer's gift and share
     * buttons; false until setAnchorInfo sets it.
     */
    private boolean isAnchor = false;

    private InputPanShowListener inputPanShowListener;
    private GiftPanShowListener giftPanShowListener;
    /**
     * Gift dialog; null before setAnchorInfo or showGiftPan builds it and again after hideGiftPan
     * dismisses it, so the other methods check for null before using it.
     */
    private LiveSendGiftDialog dialog;

    private LiveService liveService;
    /**
     * Used by canSendMsg for the per-anchor mute check; stays 0 until setAnchorInfo is called.
     */
    private int anchorId;

    public LiveInputBottomBar(Context context) {
        super(context);
    }

    public LiveInputBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void init() {

        // Created here so getUserCoin can query the balance; getUserCoin skips the request while
        // this is still null.
        liveService = StarApplication.mRestAdapterNew.create(LiveService.class);

         /* 发送文本消息*/
        textSendBtn.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        AnalyticsAgent.singleClick("47.6");

                        // A muted user gets a toast from canSendMsg and nothing is sent.
                        if (!canSendMsg()) {
                            return;
                        }

                        // Read before the field is cleared below, so the event still carries the
                        // typed text.
                        String content = contentEditText.getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            Toast.makeText(getContext(), R.string.message_is_null, Toast.LENGTH_SHORT).show();
                        } else {
                            contentEditText.setText("");
                            // The Handler created on the UI thread re-enables the button after
                            // 1000 ms, so rapid taps cannot send twice within a second.
                            textSendBtn.setEnabled(false);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    textSendBtn.setEnabled(true);
                                }
                            }, MIN_INTERVAL_SEND_MESSAGE);
                            // The bar's view tag travels with the event, as with every other event
                            // posted here.
                            EventBus.getDefault().post(new InputBottomBarLiveTextEvent(7, content, getTag()));
                        }
                    }

                });

        /*关闭直播*/
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsAgent.singleClick("54.5");
                EventBus.getDefault().post(new InputBottomBarLiveCloseEvent(11, getTag()));
            }
        });

        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsAgent.singleClick("54.3");
                EventBus.getDefault().post(new LiveShareEvent(9, getTag()));
            }
        });

        // Camera switching is wired only when the device has at least two cameras; otherwise the
        // button is disabled and gets no listener.
        if(Camera.getNumberOfCameras() > 1){
            overTurnBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsAgent.singleClick("54.7");
                    EventBus.getDefault().post(new InputBottomBarLiveSwitchCameraEvent());
                }
            });
        }else {
            overTurnBtn.setEnabled(false);
        }


        setSoftKeyListener();

    }

    /**
     * Must run after views are bound, since initView touches the buttons; each call builds a new
     * gift dialog, replacing any previous one.
     */
    public void setAnchorInfo(boolean isAnchor,int anchorId){
        this.isAnchor = isAnchor;
        this.anchorId = anchorId;
        initView();
    }
    private void initView(){
        if(isAnchor){
            giftBtn.setVisibility(GONE);
            shareBtn.setVisibility(GONE);
            overTurnBtn.setVisibility(VISIBLE);
        } else {
            overTurnBtn.setVisibility(GONE);
            giftBtn.setVisibility(VISIBLE);
            shareBtn.setVisibility(VISIBLE);
        }

        initDialog();
    }

    public void setInputPanShowListener(InputPanShowListener inputPanShowListener) {
        this.inputPanShowListener = inputPanShowListener;
    }

    private void setSoftKeyListener() {
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // setText below fires this watcher again, so the paste flag is cleared first to
                // keep the second pass from repeating the rewrite.
                if (s.length() > 0 && contentEditText.isPaste()) {  //do it only for paste()
                    contentEditText.setIsPaste(false);

                    //parse the pasted string
                    Editable tempStr = contentEditText.getText();
                    // Puts the current content back into the same field so it is processed again
                    // as fresh input.
                    contentEditText.setText(tempStr);
                }
            }
        });

        contentEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field tells the host that the keyboard is coming up; the listener is
                // optional.
                if (inputPanShowListener != null) {
                    inputPanShowListener.onSoftInputShow();
                }
            }
        });
    }

    @Click(R.id.iv_live_chat)
    void liveChatClick() {
        AnalyticsAgent.singleClick("54.2");

        // The input panel is never opened for a muted user.
        if (!canSendMsg()) {
            return;
        }

        showSoftInptView();
    }

    @Click(R.id.iv_live_gift)
    void showGiftPan() {
        AnalyticsAgent.singleClick("54.4");
        // Rebuilt here when hideGiftPan has nulled it or setAnchorInfo was never called.
        if(dialog == null) {
            initDialog();
        }

        dialog.show();
    }

    @Override
    public boolean onBackPressed() {
        boolean isHandle = false;
        // Back is consumed only while the text input panel is open: it closes the panel and
        // returns true, otherwise false lets the host handle back.
        if (bottomInput.getVisibility() == VISIBLE) {
            hideSoftInputView();
            isHandle = true;
        }
        return isHandle;
    }

    private void onInputPanShow() {
        if (inputPanShowListener != null) {
            inputPanShowListener.onInputPanShow();
        }
    }

    public void hideSoftInputView() {
        SoftInputUtils.hideSoftInput(getContext(), contentEditText);
        bottomInput.setVisibility(View.GONE);

        // The button row comes back 300 ms after the input panel is hidden, not at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomButton.setVisibility(VISIBLE);
            }
        }, 300);
    }

    private void showSoftInptView() {
        // Swaps the button row for the input panel, focuses the field and raises the keyboard
        // before notifying the host.
        bottomButton.setVisibility(View.GONE);
        bottomInput.setVisibility(View.VISIBLE);
        contentEditText.requestFocus();
        SoftInputUtils.showSoftInput(getContext(), contentEditText);

        onInputPanShow();
    }

    public void hideGiftPan() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Dropping the reference makes the next showGiftPan build a fresh dialog; a dialog
            // that is not showing is kept as it is.
            dialog = null;
        }
    }

    private void initDialog() {
        dialog = new LiveSendGiftDialog(getContext(), new LiveSendGiftDialog.onGiftPickListner() {
            @Override
            public void onGiftPicked(LiveGiftBean gift,String hitComboId) {
                EventBus.getDefault().post(new InputBottomBarLiveGiftEvent(8, gift, getTag(),hitComboId));
            }
        });

        // The parameter named dialog shadows the field, so the casts in both listeners act on the
        // dialog that fired the callback; on dismiss its send button is disabled after the host is
        // told.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (giftPanShowListener != null) {
                    giftPanShowListener.onGiftPanDismiss();
                }

                ((LiveSendGiftDialog) dialog).disableSendButton();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (giftPanShowListener != null) {
                    giftPanShowListener.onGiftPanShow();
                }

                ((LiveSendGiftDialog) dialog).initCoin();
                // The balance is fetched again each time the dialog opens, after the coin display
                // is initialised; the result arrives later through getUserCoin's callback.
                getUserCoin(0);

                ((LiveSendGiftDialog) dialog).updateSendButtonState();
            }
        });
    }

    /**
     * Retries at once on error while retryTime is below 3: starting from 0, failures at 0, 1 and 2
     * trigger calls 1, 2 and 3, so at most four requests are made before the failure is logged.
     */
    private void getUserCoin(final int retryTime) {
        if (liveService != null) {
            liveService.getUserCoin(new ServiceResult<LiveService.UserCoin>(getContext()) {
                @Override
                public void success(LiveService.UserCoin userCoin) {
                    // The dialog may have been dismissed and nulled by hideGiftPan before the
                    // reply arrives.
                    if(dialog != null) {
                        dialog.updateCoin(userCoin.coin);
                    }
                }

                @Override
                public void error() {
                    if(retryTime < 3){
                        getUserCoin(retryTime+1);
                    }else {
                        Log.e("LiveInputBottomBar", "getUserCoin failed!!!");
                    }
                }
            });
        }
    }

    /**
     * Lowers the displayed balance by giftPrice; does nothing when no dialog exists.
     */
    public void reduceCoin(long giftPrice) {
        if (dialog != null) {
            dialog.reduceCoin(giftPrice);
        }
    }

    //检查是否可以发送消息
    private boolean canSendMsg(){
        boolean can = false;
        // The system-wide mute is checked first, so a user muted both ways sees only the system
        // message.
        if (ShutupUtils.isShutupSysState()) {
            Utils.showToast("你已被系统禁言！");
        } else if (ShutupUtils.isShutupAnchors(anchorId)){
            Utils.showToast("你已被禁言！");
        }else {
            can = true;
        }
        return can;
    }

    public void setGiftPanShowListener(GiftPanShowListener giftPanShowListener) {
        this.giftPanShowListener = giftPanShowListener;
    }

    /**
     * Lets the host react when the gift dialog opens or closes; called from the dialog's show and
     * dismiss listeners set in initDialog.
     */
    public interface GiftPanShowListener {
        void onGiftPanShow();

        void onGiftPanDismiss();
    }
}

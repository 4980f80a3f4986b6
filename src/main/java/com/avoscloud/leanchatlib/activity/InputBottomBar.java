package com.avoscloud.leanchatlib.activity;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avoscloud.leanchatlib.event.InputBottomBarEvent;
import com.avoscloud.leanchatlib.event.InputBottomBarGiftEvent;
import com.avoscloud.leanchatlib.event.InputBottomBarRecordEvent;
import com.avoscloud.leanchatlib.event.InputBottomBarTextEvent;
import com.avoscloud.leanchatlib.utils.SoftInputUtils;
import com.avoscloud.leanchatlib.view.RecordButton;

import de.greenrobot.event.EventBus;

import org.rj.stars.R;
import org.rj.stars.beans.GiftBean;
import org.rj.stars.emoji.EmojiPan;
import org.rj.stars.emoji.EmoticonsEditText;
import org.rj.stars.listener.BackClickListener;
import org.rj.stars.ui.GiftPan;

/**
 * 私聊页面的输入栏：文字（表情）、语音、图片、拍照、小视频、礼物。各操作以 InputBottomBarEvent 发出，tag 为会话 id。
 * 视图由 InputBottomBar_（chat_input_bottom_bar_layout）绑定后调用 init()。
 */
public class InputBottomBar extends LinearLayout implements BackClickListener {

    RecordButton recordBtn;
    GiftPan mGiftPan;
    View moreLayout;
    View cameraBtn;
    ImageButton mSendBtn;
    View pictureBtn;
    View videoBtn;
    EmojiPan mEmojiPan;
    ImageView mEmojiView;
    View layoutBtnMore;
    ImageView mSendGift;
    EmoticonsEditText contentEditText;

    public InputBottomBar(Context context) {
        super(context);
    }

    public InputBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void init() {
        moreLayout.setVisibility(GONE);
        mEmojiPan.setVisibility(GONE);
        mGiftPan.setVisibility(GONE);
        recordBtn.setVisibility(GONE);
        mSendBtn.setVisibility(GONE);

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean hasText = s.length() > 0;
                mSendBtn.setVisibility(hasText ? VISIBLE : GONE);
                layoutBtnMore.setVisibility(hasText ? GONE : VISIBLE);
            }
        });

        mSendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEditText.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    contentEditText.setText("");
                    EventBus.getDefault().post(new InputBottomBarTextEvent(
                            InputBottomBarEvent.INPUTBOTTOMBAR_SEND_TEXT_ACTION, content, getTag()));
                }
            }
        });

        pictureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMoreLayout();
                EventBus.getDefault().post(new InputBottomBarEvent(
                        InputBottomBarEvent.INPUTBOTTOMBAR_IMAGE_ACTION, getTag()));
            }
        });

        cameraBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMoreLayout();
                EventBus.getDefault().post(new InputBottomBarEvent(
                        InputBottomBarEvent.INPUTBOTTOMBAR_CAMERA_ACTION, getTag()));
            }
        });

        videoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMoreLayout();
                EventBus.getDefault().post(new InputBottomBarEvent(
                        InputBottomBarEvent.INPUTBOTTOMBAR_VIDEO_ACTION, getTag()));
            }
        });

        recordBtn.setRecordEventListener(new RecordButton.RecordEventListener() {
            @Override
            public void onFinishedRecord(String audioPath, int seconds) {
                EventBus.getDefault().post(new InputBottomBarRecordEvent(
                        InputBottomBarEvent.INPUTBOTTOMBAR_SEND_AUDIO_ACTION, audioPath, seconds, getTag()));
            }
        });

        mGiftPan.setSendGiftListener(new GiftPan.onSendGiftListener() {
            @Override
            public void onSendGift(GiftBean gift) {
                EventBus.getDefault().post(new InputBottomBarGiftEvent(
                        InputBottomBarEvent.INPUTBOTTOMBAR_SEND_GIFT_ACTION, gift, getTag()));
            }
        });

        mEmojiPan.setEmojiListener(new EmojiPan.onEmojiSelectedListener() {
            @Override
            public void onEmojiSelected(String emoji) {
                if (!TextUtils.isEmpty(emoji)) {
                    int start = contentEditText.getSelectionStart();
                    CharSequence content = contentEditText.getText().insert(start, emoji);
                    contentEditText.setText(content);
                    CharSequence info = contentEditText.getText();
                    if (info instanceof Spannable) {
                        Selection.setSelection((Spannable) info, start + emoji.length());
                    }
                }
            }
        });
    }

    void showGiftPan() {
        if (mGiftPan.getVisibility() == VISIBLE) {
            mGiftPan.setVisibility(GONE);
        } else {
            hideSoftInputView();
            hideMoreLayout();
            hideEmojiPan();
            mGiftPan.setVisibility(VISIBLE);
        }
    }

    void showMoreLayout() {
        if (moreLayout.getVisibility() == VISIBLE) {
            hideMoreLayout();
        } else {
            hideSoftInputView();
            hideEmojiPan();
            mGiftPan.setVisibility(GONE);
            moreLayout.setVisibility(VISIBLE);
        }
    }

    void emojiClicked() {
        if (mEmojiPan.getVisibility() == VISIBLE) {
            hideEmojiPan();
            showSoftInputView();
        } else {
            hideSoftInputView();
            hideMoreLayout();
            mGiftPan.setVisibility(GONE);
            showTextLayout();
            mEmojiPan.setVisibility(VISIBLE);
            mEmojiView.setImageResource(R.drawable.icon_soft_input);
        }
    }

    /**
     * 在文字输入与按住说话之间切换
     */
    void reverseAudioLayout() {
        if (recordBtn.getVisibility() == VISIBLE) {
            showTextLayout();
            showSoftInputView();
        } else {
            hideSoftInputView();
            hideMoreLayout();
            hideEmojiPan();
            mGiftPan.setVisibility(GONE);
            contentEditText.setVisibility(GONE);
            recordBtn.setVisibility(VISIBLE);
        }
    }

    void editChatClick() {
        hideMoreLayout();
        hideEmojiPan();
        mGiftPan.setVisibility(GONE);
    }

    @Override
    public boolean onBackPressed() {
        if (moreLayout.getVisibility() == VISIBLE || mEmojiPan.getVisibility() == VISIBLE
                || mGiftPan.getVisibility() == VISIBLE) {
            hideMoreLayout();
            hideEmojiPan();
            mGiftPan.setVisibility(GONE);
            return true;
        }
        return false;
    }

    private void showTextLayout() {
        recordBtn.setVisibility(GONE);
        contentEditText.setVisibility(VISIBLE);
    }

    private void hideMoreLayout() {
        moreLayout.setVisibility(GONE);
    }

    private void hideEmojiPan() {
        if (mEmojiPan.getVisibility() != GONE) {
            mEmojiPan.setVisibility(GONE);
            mEmojiView.setImageResource(R.drawable.icon_btn_emoji);
        }
    }

    private void showSoftInputView() {
        contentEditText.requestFocus();
        SoftInputUtils.showSoftInput(getContext(), contentEditText);
    }

    private void hideSoftInputView() {
        SoftInputUtils.hideSoftInput(getContext(), contentEditText);
    }
}

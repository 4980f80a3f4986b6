/*
 * Runs a chat screen with the app's service account, reached either from an intent extra named
 * "service" or, when that extra is absent, from a REST lookup through SysService. Once the account
 * is known, initToUser gets a Conversation from ConvManager, opens it, registers this activity as
 * its OnMessageListener and binds a ConversationAdapter, so later conversation callbacks refresh
 * the list or the status icons of visible rows. Text is sent through conversation.say; an image is
 * shown first as a local preview and then uploaded by UploadImgeTask before it is sent with the
 * returned URL. The keyboard, the emoji pan and the add container are kept mutually exclusive, and
 * the needScrollToLast flag carries a pending scroll-to-bottom until the next layout pass.
 * onDestroy closes the conversation and emits "closeDialog" on the socket.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Socket;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.db.DBHelper;
import org.rj.stars.emoji.EmojiPan;
import org.rj.stars.im.ConnectionManager;
import org.rj.stars.im.ConvManager;
import org.rj.stars.im.Conversation;
import org.rj.stars.im.ConversationAdapter;
import org.rj.stars.im.Message;
import org.rj.stars.im.MsgItemHolder;
import org.rj.stars.im.OnMessageListener;
import org.rj.stars.services.SysService;
import org.rj.stars.task.UploadImgeTask;
import org.rj.stars.ui.ConfirmDialog;
import org.rj.stars.ui.KeyboardLayout;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity is its own listener for button and edit clicks, top pull-to-refresh, conversation
 * callbacks and list item taps; most of these handlers read conversation, which is only set in
 * initToUser.
 */
@EActivity(R.layout.activity_conversation)
public class ServiceConvActivity extends BaseActivity implements View.OnClickListener,
        SwipyRefreshLayout.OnRefreshListener,
        OnMessageListener, AdapterView.OnItemClickListener {
    @ViewById(R.id.edt_conv)
    EditText mEdit;
    @ViewById(R.id.btn_send_text)
    Button mSendBtn;
    @ViewById(R.id.iv_send_gift)
    ImageView mSendGift;
    @ViewById(R.id.list_conversation)
    ListView mListView;
    @ViewById(R.id.layout_conv)
    KeyboardLayout mLayout;
    @ViewById(R.id.iv_conv_add)
    ImageView mAddBtn;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout refreshLayout;
    @ViewById(R.id.iv_conv_emoji)
    ImageView mEmojiBtn;
    @ViewById(R.id.emoji_pan)
    EmojiPan mEmojiPan;
    @ViewById(R.id.conv_add_container)
    View mAddContainer;

    /**
     * One-shot flag: raised when the keyboard, the emoji pan or the add container appears, then
     * consumed by the global layout listener, so the scroll happens after the list has been
     * resized.
     */
    private boolean needScrollToLast = false;

    private Conversation conversation = null;

    private ConversationAdapter mAdapter;

    /**
     * Created in init, which runs on the main thread, so onNewMessage can post adapter refreshes
     * back to that thread.
     */
    private Handler handler = null;

    /**
     * For the camera, this holds the uri returned by Utils.startCamera until onActivityResult
     * runs; for the picker it is overwritten with the uri from the result intent.
     */
    private Uri outPuturi;

    /**
     * The service account, taken from the intent or built from the REST response; initAdapter
     * reads its nickname for the greeting text.
     */
    private UserBean mServerInfo;

    @AfterViews
    void init() {
        setCurrentModuleId("15");
        mServerInfo = getIntent().getParcelableExtra("service");

        // With no extra, the account is fetched asynchronously and the conversation is set up only
        // in the success callback, so conversation stays null until then.
        if (null == mServerInfo) {
            getServerId();
        } else {
            initToUser(mServerInfo);
        }

        handler = new Handler();

        initEdit();
        initListView();

        // Any state other than -3 just disarms the pending scroll; showing the keyboard closes
        // both panels so only one input surface is open.
        mLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                // -3: 键盘弹出
                if (state == -3) {
                    LogUtil.d("conv", "on keyboard shown");
                    needScrollToLast = true;
                    hideEmojiPan();
                    hideAddContainer();
                } else {
                    needScrollToLast = false;
                }

            }
        });

        mSendBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // The custom action bar is installed on every resume, before super.onResume.
        initActionBar();
        super.onResume();
        // Cancels the notification whose id is the service user's id; on a first launch that waits
        // for the REST lookup, conversation is still null here and nothing is cancelled.
        if (conversation != null) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(conversation.getToUser().getId());
        }

    }

    private void initListView() {
        // Runs on every layout pass but acts only while needScrollToLast is set, then clears it so
        // later layouts do not keep jumping to the bottom.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (needScrollToLast) {
                    scrollToLast();
                    needScrollToLast = false;
                }
            }
        });

        mListView.setOnItemClickListener(this);
        refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
        refreshLayout.setOnRefreshListener(this);
    }

    private void getServerId() {
        SysService sysService = StarApplication.mRestAdapter.create(SysService.class);
        sysService.getServerId(new Callback<SysService.ServerHolder>() {
            @Override
            public void success(SysService.ServerHolder serverHolder, Response response) {
                // Builds a UserBean of type K from the response and saves it through DBHelper
                // before opening the conversation with it.
                mServerInfo = new UserBean();
                mServerInfo.setId(serverHolder.id);
                mServerInfo.setType(UserType.K);
                mServerInfo.setNickname(serverHolder.nickname);
                mServerInfo.setAvatar(serverHolder.avatar);

                DBHelper.getInstance(getApplicationContext()).addUser(mServerInfo);
                initToUser(mServerInfo);
            }

            @Override
            public void failure(RetrofitError error) {
                // Without a service account the screen cannot work, so a failed lookup shows a
                // toast and closes the activity.
                error.printStackTrace();
                Utils.showToast(getApplicationContext(), R.string.connect_service_failed);
                finish();
            }
        });
    }


    private void initToUser(UserBean userBean) {
        // The conversation is opened before this activity is registered as its listener, and the
        // adapter is built last, once conversation is non-null.
        conversation = ConvManager.getInstance(getApplicationContext()).create(userBean);
        ConvManager.getInstance(getApplicationContext()).openConversation(conversation);
        conversation.setMessageListener(this);
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setTitle(userBean.getNickname());
        }

        initAdapter();
    }

    @UiThread
    void initAdapter() {
        //如果本地没有消息，就发一条系统提示信息
        if (TextUtils.isEmpty(conversation.getLastMessage())) {
            // The greeting is stamped with the current time in seconds and status 1, which
            // setStatus treats as sent, and is passed to onReceivedMessage as if it had arrived.
            Message message = new Message();
            message.setCreated((int) (System.currentTimeMillis() / 1000));
            message.setStatus(1);
            message.setDirection(0);
            message.setType(1);
            message.setText(getString(R.string.server_remind_string, mServerInfo.getNickname()));
            conversation.onReceivedMessage(message);
        }

        mAdapter = new ConversationAdapter(this, conversation);
        mListView.setAdapter(mAdapter);
        // Jumps to the newest row; with an empty list the selection falls back to row 0.
        mListView.setSelection(mListView.getCount() > 0 ? mListView.getCount() - 1 : 0);
    }

    private void initEdit() {
        // The send button is always shown instead of the gift icon, but starts disabled until the
        // edit holds text.
        mSendBtn.setVisibility(View.VISIBLE);
        mSendBtn.setEnabled(false);
        mSendGift.setVisibility(View.GONE);
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled exactly when the text is non-empty, so the setText("") in
                // onClick disables it again after each send.
                if (s.length() > 0) {
                    mSendBtn.setEnabled(true);
                } else {
                    mSendBtn.setEnabled(false);
                }
            }
        });

        mEdit.setOnClickListener(this);

        mEmojiPan.setEmojiListener(new EmojiPan.onEmojiSelectedListener() {
            @Override
            public void onEmojiSelected(String emoji) {
                if (null != mEdit && !TextUtils.isEmpty(emoji)) {
                    // insert changes the Editable in place and setText then resets the cursor, so
                    // the selection is moved to just after the emoji: with the cursor at 1 and an
                    // emoji of length 2 it lands at 3.
                    int start = mEdit.getSelectionStart();
                    CharSequence content = mEdit.getText().insert(start, emoji);
                    mEdit.setText(content);
                    CharSequence info = mEdit.getText();
                    if (info instanceof Spannable) {
                        Spannable spanText = (Spannable) info;
                        Selection.setSelection(spanText, start + emoji.length());
                    }
                }
            }
        });
    }

    @Click(R.id.iv_conv_add)
    void addClicked() {
        // Closing an open panel also brings up the keyboard, so the button switches between the
        // panel and the keyboard; the same holds for emojiClicked.
        if (mAddContainer.getVisibility() == View.GONE) {
            showAddContainer();
        } else {
            hideAddContainer();
            showSoftInptView();
        }

    }

    @Click(R.id.iv_conv_emoji)
    void emojiClicked() {
        if (mEmojiPan.getVisibility() == View.GONE) {
            showEmojiPan();
        } else {
            hideEmojiPan();
            showSoftInptView();
        }
    }

    @Click(R.id.conv_camera_btn)
    void captureImage() {
        // Request code 100 is matched in onActivityResult, where this saved uri is read.
        outPuturi = Utils.startCamera(this, 100);
    }

    @Click(R.id.conv_image_picker_btn)
    void selectImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100: 拍照, 101: 选择图片
        if (requestCode == 100
                || requestCode == 101) {
            // A picked image replaces outPuturi with the result's uri, while a photo keeps the uri
            // saved in captureImage. When no file path can be resolved, the method shows a toast
            // and returns early, skipping super.onActivityResult.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 101) {
                    outPuturi = data.getData();
                }

                if (outPuturi != null) {
                    LogUtil.d("conv", "capture uri is:" + outPuturi);
                    String path = Utils.getPath(this, outPuturi);
                    if (path == null) {
                        Utils.showToast(getApplicationContext(), R.string.unsupport_image_picker);
                        return;
                    }

                    LogUtil.d("conv", "select image path:" + path);
                    sendImageMsg(path);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void hideSoftInputView() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the window's soft input mode is not STATE_HIDDEN and some
        // view has focus to supply a window token.
        if (getWindow().getAttributes().softInputMode !=
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void hideAddContainer() {
        // These hide methods act only on a visible panel and restore the button's normal icon, so
        // calling them on a hidden panel does nothing.
        if (mAddContainer.getVisibility() != View.GONE) {
            mAddContainer.setVisibility(View.GONE);
            mAddBtn.setImageResource(R.drawable.icon_btn_picture);
        }
    }


    private void hideEmojiPan() {
        if (mEmojiPan.getVisibility() != View.GONE) {
            mEmojiPan.setVisibility(View.GONE);
            mEmojiBtn.setImageResource(R.drawable.icon_btn_emoji);
        }
    }


    private void showEmojiPan() {
        // Opening a panel arms the pending scroll, turns its button into a keyboard icon and hides
        // the keyboard and the other panel, so at most one of the three stays open.
        mEmojiPan.setVisibility(View.VISIBLE);
        needScrollToLast = true;

        mEmojiBtn.setImageResource(R.drawable.icon_soft_input);
        hideSoftInputView();
        hideAddContainer();
    }

    private void showAddContainer() {
        mAddContainer.setVisibility(View.VISIBLE);

        needScrollToLast = true;

        mAddBtn.setImageResource(R.drawable.icon_soft_input);

        hideSoftInputView();
        hideEmojiPan();
    }

    private void showSoftInptView() {
        // The edit takes focus first so the forced keyboard opens onto it.
        mEdit.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the add container first, then the emoji pan, and only then falls through to
        // the default handling; when a panel is closed, super is not called, so the activity stays
        // open.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAddContainer.getVisibility() == View.VISIBLE) {
                hideAddContainer();
            } else if (mEmojiPan.getVisibility() == View.VISIBLE) {
                hideEmojiPan();
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_text:
                // Clearing the edit before sending also disables the send button through the text
                // watcher.
                String text = mEdit.getText().toString();
                Message msg = new Message();
                msg.setType(1);
                msg.setText(text);
                mEdit.setText("");
                sendMessage(msg);
                break;

            case R.id.edt_conv:
                // Tapping the edit scrolls to the newest message.
                scrollToLast();
                break;
        }
    }

    private void scrollToLast() {
        // Selects the last row by index getCount() - 1.
        mListView.setSelection(mListView.getCount() - 1);
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top asks for older history; the result comes back through
        // onMoreMessage, which stops the spinner.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            if (conversation != null) {
                conversation.moreHistory();
            }
        }
    }

    private void sendMessage(Message msg) {
        conversation.say(msg);
        mAdapter.notifyDataSetChanged();
        scrollToLast();
    }


    private void sendImageMsg(final String path) {
        final Message msg = new Message();
        if (!path.startsWith("file")) {
            msg.setImage("file://" + path);
        } else {
            msg.setImage(path);
        }

        msg.setType(1);
        conversation.addPreviewMessage(msg);
        mAdapter.notifyDataSetChanged();
        scrollToLast();

        new UploadImgeTask(getApplication(), path, new UploadImgeTask.UploadListener() {
            @Override
            public void onSuccess(String url) {
                LogUtil.d("post", "send image url:" + url);
                // The remote URL is set only for the call to sendMsgDirect, then the local URI is
                // put back so the preview keeps showing the local file.
                String localUrl = msg.getImage();
                msg.setImage(url);
                conversation.sendMsgDirect(msg);
                msg.setImage(localUrl);
            }

            @Override
            public void onFailed(int errorCode) {
                //发送失败
                msg.setStatus(2);
                // Marks the message failed both in the conversation and in the database, keyed by
                // its creation time; status 2 is what onItemClick checks before offering a resend.
                conversation.onMessageFailed(msg.getCreated());
                DBHelper.getInstance(getApplicationContext()).onMessageFailed(conversation.getToUser().getId(), msg.getCreated());
            }
        }, true).execute();

    }

    @Override
    public void onNewMessage() {
        // Posts to the main-thread handler so the adapter refresh and the scroll run on the UI
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                scrollToLast();
            }
        });
    }

    @Override
    public void onMoreMessage(int msgCount) {
        // After history loads, row msgCount - 1 is selected, e.g. row 19 after 20 messages
        // arrived; with none, a toast is shown instead. The refresh spinner is stopped in both
        // cases.
        if (msgCount > 0) {
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(msgCount - 1);
        } else {
            Utils.showToast(getApplicationContext(), R.string.no_more_history_message);
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onMessageSent(int position) {
        if (mListView != null) {
            //NOTE: 从后往前查找
            int count = mListView.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                View view = mListView.getChildAt(i);
                if (view != null) {
                    MsgItemHolder holder = (MsgItemHolder) view.getTag();
                    if (holder != null && holder.position == position) {
                        ImageView statusView = (ImageView) view.findViewById(R.id.iv_conv_status);
                        setStatus(statusView, 1);
                        LogUtil.d("conv", "find sent item");
                        return;
                    }
                }

            }
        }
    }

    @Override
    public void onMessageFailed(int position) {
        if (mListView != null) {
            //NOTE: 从后往前查找
            int count = mListView.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                View view = mListView.getChildAt(i);
                if (view != null) {
                    MsgItemHolder holder = (MsgItemHolder) view.getTag();
                    if (holder != null && holder.position == position) {
                        ImageView statusView = (ImageView) view.findViewById(R.id.iv_conv_status);
                        setStatus(statusView, 2);
                        LogUtil.d("conv", "find failed item");
                        return;
                    }
                }

            }
        }
    }


    @UiThread
    void setStatus(ImageView statusView, int status) {

        if (statusView != null) {
            // 2: 发送失败, 1: 发送成功
            if (status == 2) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setImageResource(R.drawable.icon_error);
            } else if (status == 1) {
                statusView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onDestroy() {
        if (conversation != null) {
            // The id is read before the conversation is closed, and the in-memory message list is
            // cleared first. "closeDialog" is emitted with that id only when ConnectionManager has
            // a socket.
            int serverId = conversation.getToUser().getId();
            conversation.getMessages().clear();

            ConvManager.getInstance(this).closeConversation(conversation);
            ConnectionManager cm = ConnectionManager.getInstance(getApplicationContext());
            Socket socket = cm.getSocket();

            if (socket != null) {
                socket.emit("closeDialog", serverId);
            }
        }
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
        // List positions include header rows, so the header count is subtracted to get the message
        // index, and indexes outside the message list are ignored.
        final int pos = location - mListView.getHeaderViewsCount();

        if (conversation.getMessages().size() > pos && pos >= 0) {
            final Message message = conversation.getMessages().get(pos);
            if (message.getStatus() == 2) {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.disableMessage();
                dialog.setTitle(R.string.send_again);
                // The confirm button deletes the failed message, sends the same Message object
                // again and removes the entry at pos, the index captured when the row was tapped.
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        conversation.deleteMessage(message);
                        conversation.say(message);
                        //在这里就删除掉这条消息，否则界面去掉了，可是adapter中还是有这条消息
                        conversation.getMessages().remove(pos);
                        mAdapter.notifyDataSetChanged();
                        scrollToLast();
                    }
                });

                dialog.show();
            }

        }
    }

    public void initActionBar() {
        ActionBar actionBar = getActionBar();
        // Replaces the action bar with a custom view titled R.string.xingxiaomi; both the
        // menu_people and layout_back views close the activity.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_message);
        View v = actionBar.getCustomView();
        TextView conv_title = (TextView) v.findViewById(R.id.sendId);
        conv_title.setText(R.string.xingxiaomi);
        View generalBack = v.findViewById(R.id.menu_people);
        generalBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View layoutBack = v.findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

/*
 * Runs a one-to-one chat screen with a service account: the service user comes from the "service"
 * intent extra or, when that is missing, from an asynchronous server call, and bindService then
 * opens its Conversation, registers this activity as its ImCallback and attaches a MessageAdapter.
 * Until that binding finishes, session and adapter are null, so onResume, pull-to-refresh and
 * onDestroy check session first. The input area shows one of three things at a time: the soft
 * keyboard, the emoji panel or the add panel, and the show and hide methods plus
 * BottomPanelListener keep them apart. Text and images are sent through the session, and the sent
 * and failed callbacks update the status icons of rows that are on screen. onDestroy clears the
 * messages, closes the conversation and emits "closeDialog" on the IM socket.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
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
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.JsonResult;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.emoji.Emoji;
import com.ralsania.lib.emoji.EmojiPanel;
import com.ralsania.lib.im.ChatMessage;
import com.ralsania.lib.im.Conversation;
import com.ralsania.lib.im.ConversationManager;
import com.ralsania.lib.im.ImCallback;
import com.ralsania.lib.im.ImManager;
import com.ralsania.lib.im.MessageAdapter;
import com.ralsania.lib.im.MessageHolder;
import com.ralsania.lib.services.SysService;
import com.ralsania.lib.task.ImageUploadTask;
import com.ralsania.lib.ui.ConfirmDialog;
import com.ralsania.lib.ui.KeyboardLayout;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 与客服单独对话界面
 */
@EActivity(resName = "activity_conversation")
public class ServiceConvActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		com.orangegangsters.github.swipyrefreshlayout.library.v, ImCallback {

	/**
	 * Set to true by showEmojiPanel and showAddPanel.
	 */
	boolean panelShown = false;
	
	@ViewById(resName = "layout_conv")
	KeyboardLayout keyboardLayout;

	@ViewById(resName = "list_conversation")
	ListView conversationList;

	@ViewById(resName = "conv_add_container")
	View addContainer;

	@ViewById(resName = "iv_conv_emoji")
	ImageView emojiButton;

	@ViewById(resName = "iv_conv_add")
	ImageView addButton;

	@ViewById(resName = "btn_send_text")
	Button sendButton;

	@ViewById(resName = "edt_conv")
	EditText messageInput;

	@ViewById(resName = "iv_send_gift")
	ImageView sendGiftButton;

	@ViewById(resName = "refresh_layout")
	SwipyRefreshLayout refreshLayout;
	
	@ViewById(resName = "emoji_pan")
	EmojiPanel emojiPanel;
	
	MessageAdapter adapter;
	
	UserBean service;
	
	/**
	 * Stays null until bindService runs, which may be after an asynchronous server call.
	 */
	Conversation session = null;

	/**
	 * Created in onViewsReady on the UI thread, so runnables posted to it by onMessageReceived run
	 * on the main thread.
	 */
	private Handler handler = null;
	
	@AfterViews
	void onViewsReady() {
		setPageTag("15");
		// The extra is optional; without it the service user is fetched from the server and bound
		// in the callback.
		service = getIntent().getParcelableExtra("service");
		if (service == null) {
			loadServerId();
		} else {
			bindService(service);
		}

		handler = new Handler();
		
		setupInput();

		bindListeners();

		keyboardLayout.setOnKeyboardStateListener(new BottomPanelListener());
		sendButton.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		// Rebuilds the custom action bar on every resume, before super.onResume.
		setupActionBar();
		
		super.onResume();
		
		if (session != null) {
			NotificationManager notificationManager
				= (NotificationManager)this.getSystemService(
						android.content.Context.NOTIFICATION_SERVICE);
			// Cancels the notification whose id equals the opponent's user id.
			notificationManager.cancel(session.getOpponentUser().getId());
		}
	}

	private void bindListeners() {
		conversationList.getViewTreeObserver().addOnGlobalLayoutListener(
				new GlobalLayoutListener());
		conversationList.setOnItemClickListener(this);

		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.actionbar_bg_color));
		refreshLayout.a(this);
	}

	/**
	 * On a network failure the activity finishes; if the call succeeds but checkSuccess rejects
	 * the result, nothing is bound and session stays null.
	 */
	private void loadServerId() {

		StarApplication.apiAdapter.create(SysService.class).getServerId(
				new Callback<JsonResult<UserBean>>() {

					@Override
					public void failure(RetrofitError error) {
						finish();
					}

					@Override
					public void success(JsonResult<UserBean> result,
							Response resp) {

						if (checkSuccess(result)) {
							service = result.getData();
							bindService(service);
						}
					}
				});
	}

	private void bindService(UserBean service) {

		// Gets the conversation, opens it, then sets this activity as its callback, so message,
		// history and send results reach the ImCallback methods below.
		session = ConversationManager.getInstance(getApplicationContext())
				.getConversation(service);
		ConversationManager.getInstance(getApplicationContext()).openConversation(session);
		session.setCallback(this);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(service.getNickname());
		}
		
		initAdapter();
	}
	
	/**
	 * Can run from a network callback, so the annotation moves the adapter setup onto the UI
	 * thread.
	 */
	@UiThread
	void initAdapter() {
		
		// With no dialog id yet, a local reminder is added first: type 1, direction 0, status 1,
		// time in seconds, e.g. 12,345,678 ms gives 12,345.
		if (TextUtils.isEmpty(session.getDialogId())) {
			ChatMessage hintMessage = new ChatMessage();
			hintMessage.setTime(((int) (System.currentTimeMillis() / 1000)));
			hintMessage.setType(1);
			hintMessage.setDirection(0);
			hintMessage.setStatus(1);
			hintMessage.setContent(getString(R.string.server_remind_string,
					service.getNickname()));
			session.addLocalMessage(hintMessage);
		}
		
		adapter = new MessageAdapter(this, session);
		conversationList.setAdapter(adapter);
		// Jumps to the last row; an empty list selects 0 rather than -1.
		conversationList.setSelection(conversationList.getCount() > 0 ? conversationList.getCount() -1 : 0);;
	}
	
	private void setupInput() {

		// The send button stays visible; InputWatcher enables it only while the input has text.
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setEnabled(false);
		sendGiftButton.setVisibility(View.GONE);

		messageInput.addTextChangedListener(new InputWatcher());
		messageInput.setOnClickListener(this);
		emojiPanel.setEmojiEventListener(new EmojiPanelListener());
	}
	
	@Click(resName = "iv_conv_add")
	void toggleAddPanel() {
		// A hidden panel is shown, which closes the keyboard and the emoji panel; a visible one is
		// hidden and the keyboard is brought back.
		if (addContainer.getVisibility() == View.GONE) {
			showAddPanel();
		} else {
			hideAddPanel();
			showSoftInput();
		}
	}
	
	@Click(resName = "iv_conv_emoji")
	void toggleEmojiPanel() {
		if (emojiPanel.getVisibility() == View.GONE) {
			showEmojiPanel();
		} else {
			hideEmojiPanel();
			showSoftInput();
		}
	}
	
	private Uri captureUri;
	
	@Click(resName = "conv_capture_image")
	void captureImage() {
		// Request code 100; the camera result does not carry the URI here, so it is kept in
		// captureUri for onActivityResult.
		captureUri = ScreenUtils.openCamera(this, 100);
	}
	
	@Click(resName = "conv_select_image")
	void selectImage() {
		Intent selectIntent = new Intent();
		selectIntent.setType("image/*");
		selectIntent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 101; the picked URI arrives in the result intent.
		startActivityForResult(selectIntent, 101);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only camera or gallery results with RESULT_OK are handled; for 101 the returned URI
		// replaces captureUri, while for 100 the stored one is used.
		if ((requestCode == 100 || requestCode == 101)
				&& resultCode == RESULT_OK) {
			
			if (requestCode == 101) {
				captureUri = data.getData();
			}
			
			if (captureUri != null) {
				LogUtils.d("conv", "capture uri is:" + captureUri);
				String imgPath = ScreenUtils.getImagePath(this, captureUri);
				if (imgPath == null) {
					// Returns early, so super.onActivityResult is not called on this path.
					ScreenUtils.showToast(getApplicationContext(), R.string.unsupport_image_picker);
					return;
				}
				LogUtils.d("conv", "select image path:" + imgPath);
				sendImage(imgPath);
			}

		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	private void hideSoftInput() {
		InputMethodManager inputManger = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Hiding needs a window token, so it only happens when a view has focus and the window's
		// soft input mode is not SOFT_INPUT_STATE_HIDDEN.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				inputManger.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	final void hideAddPanel() {
		if (addContainer.getVisibility() != View.GONE) {
			addContainer.setVisibility(View.GONE);

			// Restores the picture icon; nothing changes if the panel is already gone.
			addButton.setImageResource(R.drawable.icon_btn_picture);
		}
	}
	
	final void hideEmojiPanel() {
		if (emojiPanel.getVisibility() != View.GONE) {
			emojiPanel.setVisibility(View.GONE);

			emojiButton.setImageResource(R.drawable.icon_btn_emoji);
		}
	}
	
	/**
	 * Shows the emoji panel and switches its button to the keyboard icon, so the next tap in
	 * toggleEmojiPanel returns to typing; the keyboard and the add panel are closed.
	 */
	private void showEmojiPanel() {
		emojiPanel.setVisibility(View.VISIBLE);
		panelShown = true;
		emojiButton.setImageResource(R.drawable.icon_soft_input);
		hideSoftInput();
		hideAddPanel();
	}

	/**
	 * Mirrors showEmojiPanel for the add panel, closing the keyboard and the emoji panel.
	 */
	private void showAddPanel() {
		addContainer.setVisibility(View.VISIBLE);
		panelShown = true;
		addButton.setImageResource(R.drawable.icon_soft_input);
		hideSoftInput();
		hideEmojiPanel();
	}

	private void showSoftInput() {
		messageInput.requestFocus();
		InputMethodManager inputManger = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state rather than forcing it open.
		inputManger.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		// Back closes the add panel first, then the emoji panel; only when neither is visible does
		// the key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (addContainer.getVisibility() == View.VISIBLE) {
				hideAddPanel();
			} else if (emojiPanel.getVisibility() == View.VISIBLE) {
				hideEmojiPanel();
			}
			else {
				ret = super.onKeyDown(keyCode, event);
			}

		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The list position includes header views; e.g. with 1 header, a tap at position 3 maps to
		// message index 2.
		position -= conversationList.getHeaderViewsCount();
		
		if (session.getMessages().size() > position && position >= 0) {
			ChatMessage message = session.getMessages().get(position);
			// status 2: sending failed
			if (message.getStatus() == 2) {
				ConfirmDialog confirmDialog = new ConfirmDialog(this);
				confirmDialog.hideMessage();
				confirmDialog.setTitle(R.string.send_again);
				confirmDialog.setPositiveListener(new ResendDialogListener(message, position));
				confirmDialog.show();
			}
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// Tapping the input scrolls the list to the latest message.
		if (id == R.id.edt_conv) {
			scrollToBottom();
		}
		else if (id == R.id.btn_send_text) {
			// The new message gets status 1, which updateStatusIcon treats as not failed; clearing
			// the input makes InputWatcher disable the send button.
			String content = messageInput.getText().toString();
			ChatMessage chatMessage = new ChatMessage();
			chatMessage.setStatus(1);
			chatMessage.setContent(content);
			
			messageInput.setText("");
			sendMessage(chatMessage);
		}
	}
	
	final void scrollToBottom() {
		conversationList.setSelection(conversationList
				.getCount() - 1);
	}

	@Override
	public void a(com.orangegangsters.github.swipyrefreshlayout.library.w direction) {
		if (direction == com.orangegangsters.github.swipyrefreshlayout.library.w.TOP && session != null) {
			session.loadHistory();
		}
	}

	/**
	 * Assumes bindService has run, since session and adapter are used directly.
	 */
	private void sendMessage(ChatMessage message) {
		session.sendTextMessage(message);
		adapter.notifyDataSetChanged();
		scrollToBottom();
	}
	
	private void sendImage(String imgPath) {
		
		ChatMessage message = new ChatMessage();

		if (!imgPath.startsWith("file")) {
			message.setImagePath("file://" + imgPath);
		} else {
			message.setImagePath(imgPath);
		}
		message.setStatus(1);

		// The message is added and shown before the upload starts; UploadCallback receives this
		// activity and the same message object.
		session.sendImageMessage(message);

		adapter.notifyDataSetChanged();
		scrollToBottom();

		ImageUploadTask uploadTask = new ImageUploadTask(getApplication(),
				imgPath, new UploadCallback(this, message), true);

		uploadTask.execute();
	}

	@Override
	public void onMessageReceived() {
		// The callback may arrive off the UI thread, so list updates are posted to the handler.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				scrollToBottom();
			}
		});
	}

	@Override
	public void onHistoryLoaded(int lastIndex) {
		// A positive index keeps the reader near the loaded block, e.g. lastIndex 20 selects row
		// 19; otherwise a "no more history" toast appears. The refresh indicator stops in both
		// cases.
		if (lastIndex > 0) {
			adapter.notifyDataSetChanged();
			conversationList.setSelection(lastIndex - 1);
		} else {
			ScreenUtils.showToast(getApplicationContext(),
					 R.string.no_more_history_message);
		}
		refreshLayout.setRefreshing(false);
	}
	
	@Override
	public void onMessageSent(int msgId) {

		// Only rows currently on screen are searched, newest first, matching on the messageId of
		// the MessageHolder kept in each view's tag; the first match gets its error icon hidden.
		if (conversationList != null) {
			int count = conversationList.getChildCount();
			
			View childView;
			ImageView statusIcon;
			MessageHolder holder;
			for (int i = count - 1; i >= 0; i--) {
				childView = conversationList.getChildAt(i);
				if (childView != null) {
					holder = (MessageHolder) childView.getTag();
					if (holder != null && holder.messageId == msgId) {
						statusIcon = (ImageView)childView.findViewById(R.id.iv_conv_status);
						updateStatusIcon(statusIcon, 1);
						LogUtils.d("conv", "find sent item");
						
						break;
					}
				}
			}
		}
	}

	@Override
	public void onMessageFailed(int msgId) {
		// Same search as onMessageSent, but the matching row gets the error icon.
		if (conversationList != null) {
			int count = conversationList.getChildCount();
			
			MessageHolder holder;
			View childView;
			ImageView statusIcon;
			
			for (int i = count - 1; i >= 0; i--) {
				childView = conversationList.getChildAt(i);
				if (childView != null) {
					holder = (MessageHolder) childView.getTag();
					if (holder != null && holder.messageId == msgId) {
						statusIcon = (ImageView)childView.findViewById(R.id.iv_conv_status);
						updateStatusIcon(statusIcon, 2);
						LogUtils.d("conv", "find failed item");
						
						break;
					}
				}
			}
		}
	}
	
	// status 2 shows the error icon, status 1 hides the icon
	@UiThread
	void updateStatusIcon(ImageView icon, int status) {
		// findViewById returns null when a row has no status icon.
		if (icon != null) {
			if (status == 2) {
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.icon_error);
			} else if (status == 1) {
				icon.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The opponent id is read before the messages are cleared; the socket is told to close the
		// dialog only when one exists.
		if (session != null) {
			
			int conversationId = session.getOpponentUser().getId();
			
			session.getMessages().clear();
			ConversationManager.getInstance(this)
					.closeConversation(session);

			ImManager manager = ImManager.getInstance(getApplicationContext());

			Socket socket = manager.getSocket();
			if (socket != null) {
				socket.emit("closeDialog", conversationId);
			}
		}
		
		super.onDestroy();
	}
	
	private class InputWatcher implements android.text.TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

			// Non-empty text makes the send button visible and enabled; empty text only disables
			// it.
			if (s.length() > 0) {
				if (sendButton.getVisibility() != View.VISIBLE) {
					sendButton.setVisibility(View.VISIBLE);
				}
				if (!sendButton.isEnabled()) {
					sendButton.setEnabled(true);
				}
			} else {
				if (sendButton.isEnabled()) {
					sendButton.setEnabled(false);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}
	
	/**
	 * Carries a failed message to the resend dialog's positive button.
	 */
	private class ResendDialogListener implements com.ralsania.lib.ui.ConfirmDialog.IPositiveDialogListener {

		ChatMessage message;
		int position;
		
		public ResendDialogListener(ChatMessage message, int position) {
			this.message = message;
			this.position = position;
		}
		
		@Override
		public void onClick(com.ralsania.lib.ui.ConfirmDialog dialog) {
			// Resetting status to 1 removes the error icon on the adapter refresh; a set image
			// path resends as an image, otherwise as text.
			message.setStatus(1);
			
			adapter.notifyDataSetChanged();
			scrollToBottom();

			if (message.getImagePath() != null) {
				session.sendImageMessage(message);
			} else {
				session.sendTextMessage(message);
			}
		}
		
	}

	private class BottomPanelListener implements
			KeyboardLayout.KeyboardStateListener {

		@Override
		public void onKeyboardStateChanged(int state) {

			switch (state) {
			case KeyboardLayout.KEYBOARD_STATE_INIT:
				break;
			case KeyboardLayout.KEYBOARD_STATE_HIDE:
				if (addContainer.getVisibility() != View.GONE) {
					hideAddPanel();
				}
				
				if (emojiPanel.getVisibility() != View.GONE) {
					hideEmojiPanel();
				}
				break;
			case KeyboardLayout.KEYBOARD_STATE_SHOW:
				
				if (TextUtils.isEmpty(messageInput.getText())) {
					sendButton.setEnabled(false);
				} else {
					sendButton.setEnabled(true);
				}

				scrollToBottom();
				
				break;
			}
		}
	}

	private class EmojiPanelListener implements EmojiPanel.EmojiEventListener {

		@Override
		public void onEmojiSelect(Emoji emoji, int pageIndex, int emojiIndex) {

			int currentPosition = messageInput.getSelectionStart();
			Editable editable = messageInput.getEditableText();

			// The delete key removes a whole "[...]" token before the cursor, e.g. "ab[smile]"
			// with cursor 9: the ']' at 8 leads to the '[' at 2, and 2 to 9 is deleted, leaving
			// "ab". Otherwise one character is deleted, and nothing happens at position 0.
			if (emoji.getId() == Emoji.EMOJI_DELETE_ID) {
				if (currentPosition > 0) {

					int i = currentPosition - 1;
					char beforeChar = editable.charAt(i);
					// an emoji is written as "[...]", delete it as a whole
					if (beforeChar == ']') {
						int index = editable.toString().lastIndexOf('[',
								currentPosition);
						if (index != -1) {
							editable.delete(index, currentPosition);
							return;
						}
					}
					editable.delete(currentPosition - 1, currentPosition);
				}
			} else {
				// Other emoji insert their content text at the cursor.
				editable.insert(currentPosition, emoji.getContent());
			}
		}
	}

	private class GlobalLayoutListener implements
			ViewTreeObserver.OnGlobalLayoutListener {

		@Override
		public void onGlobalLayout() {
			// Every layout pass, such as a keyboard-driven resize, keeps the latest message in
			// view.
			scrollToBottom();
		}
	}

	/**
	 * Replaces the standard action bar with a custom view: a fixed title string, a people button
	 * that opens StarInfoActivity_ with the opponent user, and a back area that finishes the
	 * activity.
	 */
	public void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_customview_message);
		View actionBarView = actionBar.getCustomView();

		TextView textView = (TextView) actionBarView.findViewById(R.id.sendId);
		textView.setText(R.string.xingxiaomi);
		View peopleView = actionBarView.findViewById(R.id.menu_people);

		peopleView.setOnClickListener(new PeopleClickListener());
		
		View backView = actionBarView.findViewById(R.id.layout_back);
		backView.setOnClickListener(new ActionBarBackListener());
	}
	
	private class PeopleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ServiceConvActivity.this, StarInfoActivity_.class);
			
			// Assumes session is bound by the time this button is tapped.
			intent.putExtra("userBean", session.getOpponentUser());
			
			startActivity(intent);
		}
		
	}
	
	private class ActionBarBackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
		
	}
}

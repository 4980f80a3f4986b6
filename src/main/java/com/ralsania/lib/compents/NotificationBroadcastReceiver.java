/*
 * Handles taps on chat notifications, routed by the EXTRA_NOTIFICATION_TAG extra. Single and group
 * chat tags open ChatRoomActivity, the invitation tag is ignored, and the open-main tag starts
 * MainActivity_ in a fresh task. When ChatManager has no client, the tag is not read; the receiver
 * name is written to a log file and the session manager is asked to log in instead.
 */
package com.ralsania.lib.compents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.avoscloud.leanchatlib.activity.ChatRoomActivity;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.utils.ChatConstants;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.activities.MainActivity_;
import com.ralsania.lib.utils.FileLogger;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (ChatManager.getInstance().getClient() == null) {
      handleUnauthenticated(context);
    } else {
      // A missing or unknown tag matches no branch, and nothing happens.
      String action = intent.getStringExtra(ChatConstants.EXTRA_NOTIFICATION_TAG);
      if (ChatConstants.NOTIFICATION_SINGLE_CHAT.equals(action)) {
        openChatRoom(context, intent);
      } else if (ChatConstants.NOTIFICATION_GROUP_CHAT.equals(action)) {
        openChatRoom(context, intent);
      } else if (ChatConstants.NOTIFICATION_INVITATION.equals(action)) {
        ignoreNotification(context, intent);
      } else if (ChatConstants.NOTIFICATION_OPEN_MAIN.equals(action)) {
        openMainScreen(context);
      }
    }
  }

  private void handleUnauthenticated(Context context) {
	  // Writes the receiver's name to the file "cqwbug" in the app's private files directory.
	  FileLogger.write(context.getFilesDir().getAbsolutePath()+"/cqwbug", "NoticationBroadcastReceiver", true);
	  StarApplication.getInstance().getSessionManager().login(context);
  }

  private void openChatRoom(Context context, Intent intent) {
    Intent chatIntent = new Intent(context, ChatRoomActivity.class);
    // NEW_TASK is required because the activity is started from a receiver's context, not from an
    // activity.
    chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The member ID takes precedence; the conversation ID is passed only when no member ID extra
    // exists, and may be null.
    if (intent.hasExtra(ChatConstants.EXTRA_MEMBER_ID)) {
      chatIntent.putExtra(ChatConstants.EXTRA_MEMBER_ID, intent.getStringExtra(ChatConstants.EXTRA_MEMBER_ID));
    } else {
      chatIntent.putExtra(ChatConstants.EXTRA_CONVERSATION_ID, intent.getStringExtra
          (ChatConstants.EXTRA_CONVERSATION_ID));
    }
    context.startActivity(chatIntent);
  }

  private void ignoreNotification(Context context, Intent intent) {
    // Do nothing
  }


  private void openMainScreen(Context context) {
    Intent firstIntent = new Intent(context, MainActivity_.class);
    Intent intent = new Intent(firstIntent);
    // NEW_TASK with CLEAR_TASK clears any existing task, so MainActivity_ starts alone; both
    // extras are set to 0 for it to read.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.putExtra("tab", 0);
    intent.putExtra("currentItem", 0);
    context.startActivity(intent);
  }
}

/*
 * Keeps one socket.io connection to the chat server: the URL comes from a REST call, falling back
 * to a saved URL and then a backup constant, and each connect sends the session token for
 * authentication. Incoming "chatMessage" events of type 0 go into the local conversation store and
 * are also re-sent into an AVIM conversation with the sender, which raises notifications, unread
 * counts and events; other types are handled as service messages and shown as notifications here.
 * Outgoing messages are emitted on the same socket, and "status" acknowledgements update
 * conversation and database state. Screen-on broadcasts, push wakeups and external checks
 * reconnect the socket, with wake locks held around that work. getInstance must run first, then
 * initConnection starts everything.
 */
package org.rj.stars.im;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.MessageHandler;
import com.avoscloud.leanchatlib.model.AVIMGiftMessage;
import com.avoscloud.leanchatlib.utils.AVUserCacheUtils;
import com.avoscloud.leanchatlib.utils.NotificationUtils;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.JsonSyntaxException;
import com.ta.utdid2.android.utils.StringUtils;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.LoginActivity_;
import org.rj.stars.activities.ServiceConvActivity_;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.db.DBHelper;
import org.rj.stars.services.SysService;
import org.rj.stars.services.UserService;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.NetworkManager;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConnectionManager {

    /**
     * Lazily created by getInstance; later calls reuse it and ignore the Context they pass.
     */
    private static ConnectionManager instance;
    /**
     * Static and replaced by initSocket; it stays null until the asynchronous URL lookup ends and
     * a socket is built, so every use checks for null first.
     */
    private static Socket mSocket = null;
    private static Context mContext;
    private static ConvManager mConvManager;
    /**
     * Untimed lock held by acquireWakeLock and cleared by releaseWakeLock; the timed locks from
     * acquireWakeLockIntime are not stored here.
     */
    private PowerManager.WakeLock mWakeLock;
    private NotificationManager nm;
    private NotificationCompat.Builder nBuilder;
    private static Ringtone msgRingtone;
    private StarApplication app;
    private DeviceReceiver mReceiver;
    /**
     * Read once in the constructor, so a later change to the "msg_sound" setting does not reach
     * this instance.
     */
    private boolean playSound = true;
    /**
     * Set when the screen turns off, so that only a screen-on that follows a screen-off forces a
     * reconnect.
     */
    private boolean mIsSleep = false;
    /**
     * Time in milliseconds of the last offline toast, used to show it at most once every 10
     * seconds.
     */
    private long lastRemind;
    private DBHelper mDBHelper;
    private UserService userService;
    /**
     * Settings preferences; the last socket URL that parsed is saved here under "socketl".
     */
    private SharedPreferences mPre;

    /**
     * Sets up collaborators, the shared notification builder and the default notification
     * ringtone; no network work starts until initConnection.
     */
    private ConnectionManager(Context context) {
        mConvManager = ConvManager.getInstance(context);
        mDBHelper = DBHelper.getInstance(context);
        mContext = context;
        app = StarApplication.getInstance();
        initNotification();
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        msgRingtone = RingtoneManager.getRingtone(context, notificationSound);
        playSound = context.getSharedPreferences("settings", 0).getBoolean("msg_sound", true);
        mPre = context.getSharedPreferences("settings", 0);
        userService = StarApplication.mRestAdapter.create(UserService.class);
    }

    /**
     * The context only matters on the first call, when it builds the instance.
     */
    public static ConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionManager(context);
        }
        return instance;
    }

    /**
     * The builder is reused for every notification; showNotifcation overwrites the ticker, title,
     * text and intent on each call, so only the icon and auto-cancel stay fixed.
     */
    private void initNotification() {
        nm = (android.app.NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nBuilder = new NotificationCompat.Builder(mContext);
        nBuilder.setTicker(mContext.getString(R.string.noti_new_message_ticker));
        nBuilder.setSmallIcon(R.drawable.action_app_icon);
        nBuilder.setAutoCancel(true);
    }

    /**
     * Asynchronous: the socket is built in the callback, not before this returns. On success the
     * fetched URL is used; on a network failure the saved URL, or the backup constant if none was
     * saved.
     */
    private void getSocketUrl() {
        SysService sysService = StarApplication.mRestAdapter.create(SysService.class);
        sysService.getSocketUrl(new Callback<SysService.SocketInfo>() {
            @Override
            public void success(SysService.SocketInfo info, Response response) {
                // A successful reply with no body builds no socket and leaves mSocket as it was.
                if (info != null) {
                    try {
                        initSocket(info.url);
                        LogUtil.d("socket", "socket url:" + info.url);
                        // Saved only after initSocket returns, so a URL that throws
                        // URISyntaxException is never stored for the failure path.
                        mPre.edit().putString("socketl", info.url).commit();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                String url = mPre.getString("socketl", "");
                if (TextUtils.isEmpty(url)) {
                    url = NetworkManager.INSTANCE.URL_SOCKET_BACKUP;
                }
                try {
                    initSocket(url);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The socket may still be null when this returns, since the URL lookup finishes later on its
     * callback.
     */
    public void initConnection() {
        getSocketUrl();
        registerReceiver();
    }

    /**
     * Tears down any earlier socket first, removing its listeners so the old connection cannot
     * deliver events or acknowledgements into this manager.
     */
    private void initSocket(String socketUrl) throws URISyntaxException {
        LogUtil.d("socket", "initConnection");
        if (mSocket != null) {
            LogUtil.d("socket", "socket is not null, re init");
            mSocket.off();
            mSocket.disconnect();
            mSocket = null;
        }
        LogUtil.d("socket", "init socket");
        mSocket = IO.socket(socketUrl);
        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            public void call(Object... args) {
                LogUtil.d("socket", "on connect");
                // Runs on every connect, including automatic reconnects, so each new connection is
                // authenticated again.
                authentication();
            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... arg0) {
                LogUtil.d("socket", "on disconnect");
            }
        }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... arg0) {
                LogUtil.d("socket", "on connect error");
            }
        }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... arg0) {
                LogUtil.d("socket", "on connect error");
            }
        }).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
            @Override
            public void call(Object... arg0) {
                LogUtil.d("socket", "on connect time out");
            }
        }).on(Socket.EVENT_RECONNECT, new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                LogUtil.d("socket", "on reconnect");
            }
        }).on("chatMessage", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    final JSONArray content = (JSONArray) args[1];
                    int type;
                    if (args.length > 2 && args[2] != null) {
                        type = Integer.parseInt(args[2].toString());
                    } else {
                        type = content.getJSONObject(0).getInt("type");
                    }
                    LogUtil.d("socket", "message type:" + type);
                    // Type 0 takes two paths at once: receiveMessages stores the messages locally,
                    // while the user lookup below mirrors each one into the AVIM conversation with
                    // the sender.
                    if (type == 0) {
                        final int fromUserId = Integer.parseInt(args[0].toString());
                        receiveMessages(fromUserId, content);
                        userService.getInfo(fromUserId, new Callback<UserService.UserInfoHolder>() {
                            @Override
                            public void success(final UserService.UserInfoHolder userInfoHolder, Response response) {
                                AVUserCacheUtils.cacheUser(userInfoHolder);
                                final String fromUserClientId = userInfoHolder.getUser().getIm_client_id();
                                ChatManager.getInstance().fetchConversationWithUserHolder(userInfoHolder,
                                        new AVIMConversationCreatedCallback() {
                                            @Override
                                            public void done(AVIMConversation avimConversation, AVIMException e) {
                                                if (null == e && null != avimConversation) {
                                                    try {
                                                        // The room row, its expiry time and the conversation
                                                        // are stored before any message is sent into it.
                                                        ChatManager.getInstance().getRoomsTable()
                                                                .insertRoom(avimConversation.getConversationId());
                                                        ChatManager.getInstance().getRoomsTable()
                                                                .updateConversationExpireTime(avimConversation.getConversationId());
                                                        ChatManager.getInstance().getRoomsTable().insertConversation(avimConversation);
                                                        Map<String, Object> attr = new HashMap<String, Object>();
                                                        // Every mirrored message carries the sender's IM
                                                        // client id under "senderID".
                                                        attr.put("senderID", fromUserClientId);
                                                        for (int i = 0; i < content.length(); i++) {
                                                            JSONObject jsonItem = (JSONObject) content.get(i);
                                                            Message msg = Message.createFromJson(jsonItem);
                                                            // Text wins over image and image over gift; a
                                                            // message with none of the three is skipped.
                                                            if (!StringUtils.isEmpty(msg.getText()) && msg.getText().length() > 0) {
                                                                sendTextMsg(avimConversation, msg, attr);
                                                            } else if (!StringUtils.isEmpty(msg.getImage()) && msg.getImage().length() > 0) {
                                                                sendImgMsg(avimConversation, msg, attr);
                                                            } else if (msg.getGift() != null) {
                                                                sendGiftMsg(avimConversation, msg, attr);
                                                            }
                                                        }
                                                    } catch (Exception exp) {
                                                        LogUtil.e("ConnectionManager",
                                                                "OldVersion Send message to LeanCloud failed: "
                                                                        + exp.getMessage());
                                                    }
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                // do nothing
                            }
                        });
                    } else {
                        // Every non-zero type, not only 1, is routed to the service path.
                        receiveServiceMessages(Integer.parseInt(args[0].toString()), content);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).on("authentication", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                JSONObject data;
                try {
                    data = new JSONObject(args[0].toString());
                    LogUtil.d("socket", "return status:" + args[0].toString());
                    // Any reply whose code is not 200 opens the login screen, but only while the
                    // app is in the foreground; in the background the rejection is only logged.
                    if (!(data.getInt("code") == 200)) {
                        if (app.isForegound()) {
                            Intent intent = new Intent(mContext, LoginActivity_.class);
                            // NEW_TASK is needed to start an activity from a non-activity context,
                            // and CLEAR_TASK drops the current back stack so the user cannot
                            // return behind the login screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.d("socket", "json error");
                }
            }
        }).on("status", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    String s = args[0].toString();
                    // Only status "0" is handled: args[1] is the peer user id and args[2] the
                    // message id, matching what onMessageReceived emits for incoming messages.
                    if ("0".equals(s)) {
                        onMessageSent(Integer.parseInt(args[1].toString()),
                                Integer.parseInt(args[2].toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Connects only after every listener is registered, so no early connect or authentication
        // event is missed.
        mSocket.connect();
    }

    /**
     * The callback does the same work whether or not e is set: notify or play a sound, then raise
     * the unread count and post the event.
     */
    private void sendTextMsg(final AVIMConversation avimConversation, Message msg, Map<String, Object> attr) {
        final AVIMTextMessage textMessage = new AVIMTextMessage();
        textMessage.setText(msg.getText());
        textMessage.setAttrs(attr);
        avimConversation.sendMessage(textMessage, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                // When isShowNotification returns false for this conversation, only the sound is
                // tried, and that only plays in the background.
                if (NotificationUtils.isShowNotification(avimConversation.getConversationId())) {
                    MessageHandler.sendNotification(mContext, textMessage, avimConversation);
                } else {
                    playMessageSound();
                }
                MessageHandler.increaseUnreadCount(mContext, textMessage);
                MessageHandler.sendEvent(textMessage, avimConversation);
            }
        });
    }

    private void sendImgMsg(final AVIMConversation avimConversation, Message msg, Map<String, Object> attr) {
        // The image value is used as the file name, its URL and its object id alike.
        AVFile avFile = new AVFile(msg.getImage(), msg.getImage(), null);
        avFile.setObjectId(msg.getImage());
        final AVIMImageMessage imageMessage = new AVIMImageMessage(avFile);
        imageMessage.setAttrs(attr);
        avimConversation.sendMessage(imageMessage, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (NotificationUtils.isShowNotification(avimConversation.getConversationId())) {
                    MessageHandler.sendNotification(mContext, imageMessage, avimConversation);
                } else {
                    playMessageSound();
                }
                MessageHandler.increaseUnreadCount(mContext, imageMessage);
                MessageHandler.sendEvent(imageMessage, avimConversation);
            }
        });
    }

    private void sendGiftMsg(final AVIMConversation avimConversation, Message msg, Map<String, Object> attr) {
        final MessageGift msgGift = msg.getGift();
        final AVIMGiftMessage giftMessage = new AVIMGiftMessage(msgGift.getGift());
        // Adds senderID to the gift message's existing attributes instead of replacing them, and
        // uses the gift image URL as its text.
        giftMessage.getAttrs().putAll(attr);
        giftMessage.setText(msgGift.getGift().getImage_url());
        avimConversation.sendMessage(giftMessage, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (NotificationUtils.isShowNotification(avimConversation.getConversationId())) {
                    MessageHandler.sendNotification(mContext, giftMessage, avimConversation);
                } else {
                    playMessageSound();
                }
                MessageHandler.increaseUnreadCount(mContext, giftMessage);
                MessageHandler.sendEvent(giftMessage, avimConversation);
            }
        });
    }

    /**
     * The 10-second timed lock keeps the CPU awake long enough for the reconnect to start and ends
     * by itself. With no socket the URL is fetched again; a disconnected socket is reconnected.
     */
    public void checkSocket() {
        acquireWakeLockIntime(10 * 1000);
        if (mSocket == null) {
            LogUtil.d("socket", "socket is null");
            getSocketUrl();
        } else if (mSocket != null && !mSocket.connected()) {
            LogUtil.d("socket", "socket is not connected, connect");
            mSocket.connect();
        }
    }

    /**
     * A push arriving while the socket still reports connected means the connection is stale, so
     * it is dropped and reopened under a 60-second lock. A socket that exists but is disconnected
     * is left alone here.
     */
    public void getPushMessage() {
        LogUtil.d("socket", "get push message");
        acquireWakeLock();
        if (mSocket == null) {
            LogUtil.d("socket", "socket is null");
            getSocketUrl();
            // The lock is released right after the asynchronous URL request starts, not after the
            // socket is built.
            releaseWakeLock();
        } else {
            releaseWakeLock();
            if (mSocket.connected()) {
                acquireWakeLockIntime(60 * 1000);
                LogUtil.d("socket", "get push message, but local socket is still 'connected', seems there is any problem, reconnect");
                mSocket.disconnect();
                mSocket.connect();
            }
        }
    }

    /**
     * Sends {"token": ...} on "authentication"; the server's reply arrives on the "authentication"
     * listener in initSocket. A null session sends the user to login instead.
     */
    private void authentication() {
        try {
            SessionManager session = SessionManager.getmInstance(mContext);
            if (session == null) {
                StarApplication.getInstance().goLogin();
            } else {
                JSONObject payload = new JSONObject().put("token",
                        session.getToken());
                LogUtil.d("socket", "socket id:" + session.getID());
                mSocket.emit("authentication", payload);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With a socket, it reconnects if needed and emits at once. Without one, the message is marked
     * failed and a toast plus a new initConnection are allowed once per 10 seconds; since
     * lastRemind starts at 0, the first offline send always shows the toast.
     */
    public void sendMessage(int toUserId, Message msg) {
        if (mSocket != null) {
            try {
                if (!mSocket.connected()) {
                    LogUtil.d("socket", "send message, socket is not connected");
                    mSocket.connect();
                }
                mSocket.emit("chatMessage", toUserId, msg.toJsonObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Status 2 marks the message failed; handleMessages uses 1 for received messages.
            msg.setStatus(2);
            // The created timestamp serves as the message id, the same value the "status"
            // acknowledgement later returns as args[2].
            onMessageFailed(toUserId, msg.getCreated());
            if (System.currentTimeMillis() - lastRemind > 10 * 1000) {
                Utils.showToast(mContext, R.string.offline_status);
                lastRemind = System.currentTimeMillis();
                initConnection();
            }
        }
    }

    /**
     * A known conversation is handled at once. Otherwise the user is fetched, cached and saved, a
     * conversation is created and the messages are handled in the callback; if the fetch fails the
     * messages are not stored.
     */
    private void receiveMessages(final int fromUserId, final JSONArray content)
            throws JSONException {
        Conversation con = mConvManager.getConversation(fromUserId);
        if (con != null) {
            handleMessages(fromUserId, con, content, true);
        } else {
            // Rebuilt if missing, so the lookup below has a service to call.
            if (userService == null) {
                userService = StarApplication.mRestAdapter.create(UserService.class);
            }
            userService.getInfo(fromUserId, new Callback<UserService.UserInfoHolder>() {

                @Override
                public void success(UserService.UserInfoHolder userInfoHolder, Response response) {
                    AVUserCacheUtils.cacheUser(userInfoHolder);
                    mDBHelper.addUser(userInfoHolder.getUser());
                    Conversation newCon = mConvManager.create(userInfoHolder
                            .getUser());
                    try {
                        // Uses the id from the fetched user, not fromUserId, for the
                        // acknowledgements.
                        handleMessages(userInfoHolder.getUser().getId(), newCon, content, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // do nothing
                }
            });
        }
    }

    /**
     * Works without network calls: a sender missing from the database gets a placeholder user of
     * type K whose nickname is a fixed prefix followed by the id.
     */
    private void receiveServiceMessages(final int fromUserId,
                                        final JSONArray content) throws JSONException {
        Conversation con = mConvManager.getConversation(fromUserId);
        if (con != null) {
            handleMessages(fromUserId, con, content, false);
        } else {
            UserBean bean = mDBHelper.getUser(fromUserId);
            if (bean == null) {
                bean = new UserBean();
                bean.setId(fromUserId);
                bean.setNickname("客服" + fromUserId);
                bean.setType(UserType.K);
            }
            con = mConvManager.create(bean);
            handleMessages(fromUserId, con, content, false);
        }
    }

    /**
     * For each message: acknowledge it, then restamp it with local time, mark it received and hand
     * it to the conversation. Service messages also raise a notification with an unread count of
     * 0, which gives the plain title.
     */
    private void handleMessages(int fromUid, Conversation con, JSONArray content, boolean isChat) throws JSONException {
        for (int i = 0; i < content.length(); i++) {
            JSONObject jsonItem = (JSONObject) content.get(i);
            Message msg = Message.createFromJson(jsonItem);
            // Must run before setCreated below, because the acknowledgement has to send the
            // server's created value, which serves as the message id.
            onMessageReceived(fromUid, msg);
            // Seconds since the epoch, cast to int.
            msg.setCreated((int) (System.currentTimeMillis() / 1000));
            msg.setStatus(1);
            con.onReceivedMessage(msg);
            if (!isChat) {
                showNotifcation(con, con.getToUser(), msg, 0);
            }
        }
    }

    /**
     * The acknowledgement uses the same ("status", 0, user, id) form the server sends for messages
     * sent by this client.
     */
    private void onMessageReceived(int fromUserId, Message msg) {
        mSocket.emit("status", 0, fromUserId, msg.getCreated());
    }

    /**
     * The database is updated whether or not the conversation is loaded in memory; the in-memory
     * conversation is updated only when it exists.
     */
    private void onMessageSent(int fromUserId, int msgId) {
        LogUtil.d("socket", "on message sent");
        Conversation conv = mConvManager.getConversation(fromUserId);
        if (conv != null) {
            conv.onMessageSent(msgId);
            mDBHelper.onMessageSent(fromUserId, msgId);
        } else {
            mDBHelper.onMessageSent(fromUserId, msgId);
        }
    }

    private void onMessageFailed(int fromUserId, int msgId) {
        Conversation conv = mConvManager.getConversation(fromUserId);
        if (conv != null) {
            conv.onMessageFailed(msgId);
            mDBHelper.onMessageFailed(fromUserId, msgId);
        } else {
            mDBHelper.onMessageFailed(fromUserId, msgId);
        }
    }

    /**
     * Plays only when the app is in the background, the sound setting is on and a default ringtone
     * was found.
     */
    private void playMessageSound() {
        if (!StarApplication.getInstance().isForegound()) {
            if (playSound) {
                if (msgRingtone != null) {
                    msgRingtone.play();
                }
            }
        }
    }


    public Socket getSocket() {
        return mSocket;
    }

    /**
     * Does nothing if no socket was ever created; otherwise it removes all listeners, disconnects
     * and stops the screen broadcasts.
     */
    public void logout() {
        if (mSocket != null) {
            mSocket.off();
            mSocket.disconnect();
            unregisterReceiver();
        }
    }

    private void showNotifcation(Conversation con, UserBean senderBean,
                                 Message msg, int unReadCount) {
        // Skipped for chat messages (type 0) while the app is in the foreground, and for service
        // messages (type 1) whose conversation has a listener attached.
        if (msg.getType() == 0 && app.isForegound()
                || (msg.getType() == 1 && con.getListener() != null)) {
            return;
        }
        // Rebuilds the notification manager and builder if either is missing.
        if (nBuilder == null || nm == null) {
            initNotification();
        }
        if (msg.getType() == 0) {
            nBuilder.setTicker(mContext.getString(R.string.noti_new_message_ticker));
            // A count of 0 shows just the nickname; a count of 3 shows the nickname followed by
            // the unread-count string formatted with 3.
            if (unReadCount == 0) {
                nBuilder.setContentTitle(senderBean.getNickname());
            } else {
                nBuilder.setContentTitle(
                        senderBean.getNickname()
                                + mContext.getString(R.string.noti_unread_msg_count, unReadCount)
                );
            }
        } else {
            nBuilder.setTicker(mContext.getString(R.string.noti_new_service_ticker));
            nBuilder.setContentTitle(mContext.getString(R.string.receive_service_message));
        }

        if (!TextUtils.isEmpty(msg.getText())) {
            String tmp = msg.getText().replaceAll("\\\\ue[a-z0-9]{3}", StarApplication.EMOJI_TEXT);
            nBuilder.setContentText(tmp);
        } else if (!TextUtils.isEmpty(msg.getImage())) {
            nBuilder.setContentText(StarApplication.IMAGE_TEXT);
        } else if (msg.getGift() != null) {
            nBuilder.setContentText(StarApplication.GIFT_TEXT);
        } else {
            // Reached only when text and image are empty and there is no gift, so the content text
            // is set to that empty or null text.
            nBuilder.setContentText(msg.getText());
        }

        Intent intent = null;
        if (msg.getType() == 0) {
            intent = new Intent(mContext, com.avoscloud.leanchatlib.activity.ChatRoomActivity.class);
            intent.putExtra("user", senderBean);
        } else {
            intent = new Intent(mContext, ServiceConvActivity_.class);
            intent.putExtra("service", senderBean);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The sender id is both the request code and the notification id, so each sender has one
        // notification that newer messages replace; FLAG_CANCEL_CURRENT makes the intent carry the
        // latest extras.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, senderBean.getId(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        nBuilder.setContentIntent(pIntent);
        nm.notify(senderBean.getId(), nBuilder.build());
    }

    /**
     * Makes a new lock on every call and does not keep it; the timeout releases it.
     */
    private void acquireWakeLockIntime(int mill) {
        PowerManager pm = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "Socket");
        wakeLock.acquire(mill);
    }

    private void acquireWakeLock() {
        acquireWakeLock(PowerManager.PARTIAL_WAKE_LOCK);
    }

    /**
     * Reuses mWakeLock if it exists, so status only counts when the lock is created.
     */
    private void acquireWakeLock(int status) {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) mContext
                    .getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(status, "Socket");
        }
        mWakeLock.acquire();
    }

    /**
     * Releases only if held, then drops the reference so the next acquire builds a new lock.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = null;
    }

    /**
     * Unregisters any earlier receiver first, so repeated initConnection calls leave one receiver
     * registered. The application context keeps it independent of any activity's lifecycle.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        if (mReceiver != null) {
            unregisterReceiver();
        }
        mReceiver = new DeviceReceiver();
        mContext.getApplicationContext().registerReceiver(mReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        try {
            mContext.getApplicationContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to screen on and off, holding the shared wake lock while it handles each broadcast.
     */
    private class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            acquireWakeLock();
            String action = intent.getAction();
            LogUtil.d("socket", "receive broadcast : " + action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mIsSleep = true;
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Only a screen-on that follows a screen-off reconnects: with no socket the URL is
                // fetched, otherwise a connected socket is dropped and reconnected.
                if (mIsSleep) {
                    if (mSocket == null) {
                        getSocketUrl();
                    } else {
                        if (mSocket.connected()) {
                            mSocket.disconnect();
                        }
                        mSocket.connect();
                    }
                }
                // Cleared on every screen-on, so a second screen-on without a screen-off between
                // them does nothing.
                mIsSleep = false;
            }
            releaseWakeLock();
        }
    }
}

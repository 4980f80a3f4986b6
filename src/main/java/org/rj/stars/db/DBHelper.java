/*
 * Keeps a local SQLite store of chat messages, per-contact conversation summaries and cached user
 * profiles, with message and conversation rows scoped to the account id from SessionManager. One
 * shared helper is reached through getInstance. addMessage writes the message row, then refreshes
 * the matching conversation preview and unread counter through updateConversation, which falls
 * back to deleteConversation plus addConversation when no row exists. Read paths build Message and
 * UserBean objects from cursors, and getConversationList hands each conversation to a ConvManager
 * before asking it to send the unread totals.
 */
package org.rj.stars.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.rj.stars.R;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.im.ConvManager;
import org.rj.stars.im.Message;
import org.rj.stars.im.MessageGift;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Shared handle that every method using it reassigns just before use, except addConversation.
	 * addConversation reads it without opening it, so it depends on a caller such as
	 * updateConversation having set it first.
	 */
	private SQLiteDatabase database;
	private SessionManager sessionManager;
	/**
	 * Lazily created singleton. logout clears it, so the next getInstance call builds a new helper
	 * with a fresh SessionManager lookup.
	 */
	private static DBHelper instance;
	private static final String DATABASE_NAME = "Star.db";
	private static final int DATABASE_VERSION = 1;
	private Context ctx;

	/**
	 * Preview strings loaded from resources in the constructor. For image and gift messages they
	 * are written as the conversation's last message in place of the text.
	 */
	private String imageText;
	private String giftText;

	/**
	 * Message rows are keyed by owner and contact. The created time is the value later used to
	 * find one message when marking it sent or failed, or when deleting it.
	 */
	private final String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Columns.MESSAGE_TABLE + " (" + Columns.ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + Columns.OWNER_ID
			+ " VARCHAR(20) NOT NULL, " + Columns.RELATIVE_ID
			+ " VARCHAR(20) NOT NULL, " + Columns.MSG_TEXT + " TEXT, "
			+ Columns.MSG_IMAGE + " VARCHAR(1024), " + Columns.MSG_GIFT
			+ " VARCHAR(1024), " + Columns.MSG_DIRECTION + " INTEGER NOT NULL, "
			+ Columns.MSG_TIME + " INTEGER NOT NULL, " + Columns.MSG_STATUS
			+ " INTEGER, " + Columns.MSG_TYEP + " INTEGER);";

	/**
	 * The user table has no primary key. The unique index below on user_id is what lets addUser's
	 * replace overwrite an existing profile instead of adding a duplicate.
	 */
	private final String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Columns.USER_TABLE + " (" + Columns.USER_ID
			+ " VARCHAR(20) NOT NULL, " + Columns.USER_AVATAR
			+ " VARCHAR(1024), " + Columns.USER_NAME
			+ " VARCHAR(100) NOT NULL, " + Columns.USER_CITY
			+ " VARCHAR(50), " + Columns.USER_GENDER
			+ " INTEGER, " + Columns.USER_CAREER
			+ " VARCHAR(100), " + Columns.USER_COMPANY
			+ " VARCHAR(100), " + Columns.USER_BIRTHDAY
			+ " CHAR(8), " + Columns.USER_TYPE + " INTEGER);";
	private final String CREATE_UNIQUE_INDEX_ON_USERS = "CREATE UNIQUE INDEX user_index ON "
			+ Columns.USER_TABLE + " (" + Columns.USER_ID + ");";

	private final String CREATE_CONVERSATION_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Columns.CONVERSION_TABLE
			+ " ("
			+ Columns.ID
			+ " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
			+ Columns.OWNER_ID
			+ " VARCHAR(20) NOT NULL, "
			+ Columns.RELATIVE_ID
			+ " VARCHAR(20) NOT NULL, "
			+ Columns.LAST_MESSAGE
			+ " TEXT NOT NULL, "
			+ Columns.LAST_MESSAGE_TIME
			+ " INTEGER NOT NULL, "
			+ Columns.UNREAD_COUNT + " INTEGER NOT NULL);";
	/**
	 * Allows one conversation per owner and contact pair, so addConversation's replace overwrites
	 * an existing pair rather than duplicating it.
	 */
	private final String CREATE_UNIQUE_INDEX_ON_CONVERSATION = "CREATE UNIQUE INDEX conversation_index ON "
			+ Columns.CONVERSION_TABLE
			+ " ("
			+ Columns.OWNER_ID
			+ ","
			+ Columns.RELATIVE_ID + ");";

	/**
	 * If reading the session or the resource strings fails, the error is only logged. Those fields
	 * stay null, but the helper is still constructed.
	 */
	private DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		try {
			sessionManager = SessionManager.getmInstance(context);
			ctx = context;
			imageText = ctx.getString(R.string.image_text);
			giftText = ctx.getString(R.string.gift_text);
		} catch (Exception e) {
			Log.e("DBHelper", "Constructor failed!!!", e);
		}
	}

	/**
	 * The context passed on the first call is the one kept; later arguments are ignored until
	 * logout clears the instance.
	 */
	public static DBHelper getInstance(Context ctx) {
		if (instance == null)
			instance = new DBHelper(ctx);
		return instance;
	}

	/**
	 * Only drops the static reference. An object already handed out stays usable, and the next
	 * getInstance creates a new one.
	 */
	public void logout() {
		instance = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_USER_TABLE);
		db.execSQL(CREATE_UNIQUE_INDEX_ON_USERS);
		db.execSQL(CREATE_MESSAGE_TABLE);
		db.execSQL(CREATE_CONVERSATION_TABLE);
		db.execSQL(CREATE_UNIQUE_INDEX_ON_CONVERSATION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Stores the message for the current owner. Only for type 0 messages does it then refresh the
	 * conversation preview and unread count. The gift column is left empty when there is no gift;
	 * otherwise it holds the gift's JSON form.
	 */
	public void addMessage(int relative_id, Message msg) {
		this.database = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(Columns.OWNER_ID, sessionManager.getID());
		values.put(Columns.RELATIVE_ID, relative_id);
		values.put(Columns.MSG_TEXT, msg.getText());
		values.put(Columns.MSG_IMAGE, msg.getImage());
		if (msg.getGift() != null) {
			values.put(Columns.MSG_GIFT, msg.getGift().toJsonString());
		}
		values.put(Columns.MSG_DIRECTION, msg.getDirection());
		values.put(Columns.MSG_STATUS, msg.getStatus());
		values.put(Columns.MSG_TIME, msg.getCreated());
		values.put(Columns.MSG_TYEP, msg.getType());
		database.insert(Columns.MESSAGE_TABLE, null, values);
		// update conversation
		if(msg.getType()==0){
			String messageText = msg.getText();
			// For the preview text, an image wins over a gift, which wins over plain text. A null
			// result becomes an empty string because the conversation's last-message column is NOT
			// NULL.
			if (msg.getImage() != null) {
				messageText = imageText;
			} else if (msg.getGift() != null) {
				messageText = giftText;
			}
			if (messageText == null)
				messageText = "";
			// Direction 100 leaves the conversation untouched. For other directions the preview
			// time is the current time in seconds, not the message's created value. A direction 0
			// message then adds one to the unread count. updateConversation may have just created
			// the row with unread 0, so the first such message from a new contact leaves the count
			// at 1.
			if (msg.getDirection() != 100)
				updateConversation(relative_id, messageText,
						(int) (System.currentTimeMillis() / 1000));
			// update unread count if neccesory
			if (msg.getDirection() == 0)
				database.execSQL("update " + Columns.CONVERSION_TABLE + " set "
						+ Columns.UNREAD_COUNT + "=" + Columns.UNREAD_COUNT
						+ " + 1" + " where " + Columns.OWNER_ID + "="
						+ sessionManager.getID() + " and " + Columns.RELATIVE_ID
						+ "=" + relative_id);
		}
		LogUtil.d("db", "new message:" + msg);
	}

	/**
	 * Tries to update the preview text and time in place for the owner and contact pair; the
	 * unread count keeps its value.
	 */
	public void updateConversation(int relative_id, String lastMessage, int time) {
		this.database = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(Columns.LAST_MESSAGE, lastMessage);
		values.put(Columns.LAST_MESSAGE_TIME, time);
		int affect = database.update(Columns.CONVERSION_TABLE, values,
				Columns.OWNER_ID + "=? and " + Columns.RELATIVE_ID + "=?",
				new String[] { sessionManager.getID() + "", relative_id + "" });
		LogUtil.d("db", "update conversation affect:" + affect);
		// No row matched, so a new row is written with unread reset to 0. Any row for the pair is
		// deleted before the replace.
		if (affect <= 0) {
			deleteConversation(relative_id);
			addConversation(relative_id, lastMessage, time);
		}
	}

	/**
	 * Writes the conversation with zero unread through replace. An existing row for the same owner
	 * and contact is overwritten and its unread count lost.
	 */
	public void addConversation(int relative_id, String messageText, int time) {
		ContentValues values = new ContentValues();
		values.put(Columns.OWNER_ID, sessionManager.getID());
		values.put(Columns.RELATIVE_ID, relative_id);
		values.put(Columns.LAST_MESSAGE, messageText);
		values.put(Columns.LAST_MESSAGE_TIME, time);
		values.put(Columns.UNREAD_COUNT, 0);
		database.replace(Columns.CONVERSION_TABLE, null, values);
	}

	/**
	 * Sets status 1 on rows matched by owner, contact and created time. Two messages with the same
	 * time to one contact would both change.
	 */
	public void onMessageSent(int relative_id, int time) {
		database = this.getWritableDatabase();
		database.execSQL("update " + Columns.MESSAGE_TABLE + " set "
				+ Columns.MSG_STATUS + "=1"
				+ " where " + Columns.OWNER_ID + "=" + sessionManager.getID()
				+ " and " + Columns.RELATIVE_ID + "=" + relative_id + " and "
				+ Columns.MSG_TIME + "=" + time);
	}

	/**
	 * Uses the same match as onMessageSent but sets status 2.
	 */
	public void onMessageFailed(int relative_id, int time) {
		database = this.getWritableDatabase();
		database.execSQL("update " + Columns.MESSAGE_TABLE + " set "
				+ Columns.MSG_STATUS + "=2"
				+ " where " + Columns.OWNER_ID + "=" + sessionManager.getID()
				+ " and " + Columns.RELATIVE_ID + "=" + relative_id + " and "
				+ Columns.MSG_TIME + "=" + time);
	}

	/**
	 * Sets the unread count to 0 for one contact; resetUnread below runs the same update.
	 */
	public void resetConvUnread(int relative_id) {
		this.database = this.getReadableDatabase();
		database.execSQL("update " + Columns.CONVERSION_TABLE + " set "
				+ Columns.UNREAD_COUNT + "= 0" + " where " + Columns.OWNER_ID
				+ "=" + sessionManager.getID() + " and " + Columns.RELATIVE_ID
				+ "=" + relative_id);
	}

	/**
	 * Deletes rows that match owner, contact, created time, direction and status together. A
	 * message whose stored status has changed since the object was loaded will not be found.
	 */
	public void deleteMessage(int relative_id, Message message) {
		database = this.getReadableDatabase();
		int result = database.delete(Columns.MESSAGE_TABLE,
				Columns.OWNER_ID + "=? and " + Columns.RELATIVE_ID + "=? and "
						+ Columns.MSG_TIME + "=? and " + Columns.MSG_DIRECTION
						+ "=? and " + Columns.MSG_STATUS + "=?",
				new String[] { sessionManager.getID() + "", relative_id + "",
						message.getCreated() + "", message.getDirection() + "",
						message.getStatus() + "" });
		LogUtil.d("db", "delete message return:" + result);
	}

	/**
	 * Returns 0 both for an empty table and when the query throws, so callers cannot tell the two
	 * apart.
	 */
	private int getTableCount(String tableName) {
		try {
			database = this.getReadableDatabase();
			Cursor cursor = database.rawQuery("select count(*) from "
					+ tableName, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int result = cursor.getInt(0);
				cursor.close();
				return result;
			}
		} catch (Exception ex) {
		}
		return 0;
	}

	/**
	 * Trims the message table only once it holds more than 10000 rows. It then deletes every row
	 * whose id is more than 5000 below the newest id.
	 */
	public void deleteMessageIfNeed() {
		int count = getTableCount(Columns.MESSAGE_TABLE);
		if (count > 10000) {
			database = this.getWritableDatabase();
			Cursor cursor = database.rawQuery("select "
					+ Columns.ID + " from " + Columns.MESSAGE_TABLE
					+ " order by " + Columns.ID + " desc limit " + 0 + "," + 1,
					null);
			if (cursor != null) {
				cursor.moveToFirst();
				int firstId = cursor.getInt(0);
				cursor.close();
				// Example: if the newest id is 12000, the cutoff becomes 7000. Ids below 7000 are
				// removed, leaving at most 5001 rows across all owners.
				firstId = firstId - 5000;
				database.delete(Columns.MESSAGE_TABLE, Columns.ID + "<?",
						new String[] { firstId + "" });
			}
		}
	}

	/**
	 * Returns up to 20 messages with the given contact, oldest first. Passing -1 loads the newest
	 * page. Passing a created time loads the 20 newest messages strictly older than it, so a
	 * caller pages backward by passing the created time of the earliest message it already holds.
	 */
	public List<Message> getMessageHistory(int relative_id, int time) {
		database = this.getReadableDatabase();
		Cursor cursor;
		if (time == -1) { // initial query
			cursor = database.rawQuery("select * from "
					+ Columns.MESSAGE_TABLE + " where " + Columns.OWNER_ID
					+ "=? and " + Columns.RELATIVE_ID + "=?" + " order by "
					+ Columns.ID + " desc limit 20", new String[] {
					sessionManager.getID() + "", relative_id + "" });
		} else {
			cursor = database.rawQuery("select * from "
					+ Columns.MESSAGE_TABLE + " where " + Columns.OWNER_ID
					+ "=? and " + Columns.RELATIVE_ID + "=? and "
					+ Columns.MSG_TIME + " <?" + " order by " + Columns.ID
					+ " desc limit 20", new String[] {
					sessionManager.getID() + "", relative_id + "", time + "" });
		}
		List<Message> messages = new ArrayList<>();
		if (cursor == null) {
			LogUtil.d("db", "get messages error");
		} else {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Message msgBean = new Message();
				msgBean.setText(cursor.getString(cursor
						.getColumnIndex(Columns.MSG_TEXT)));
				msgBean.setImage(cursor.getString(cursor
						.getColumnIndex(Columns.MSG_IMAGE)));
				msgBean.setGift(MessageGift.createFromJsonString(cursor
						.getString(cursor.getColumnIndex(Columns.MSG_GIFT))));
				msgBean.setCreated(cursor.getInt(cursor
						.getColumnIndex(Columns.MSG_TIME)));
				msgBean.setDirection(cursor.getInt(cursor
						.getColumnIndex(Columns.MSG_DIRECTION)));
				msgBean.setStatus(cursor.getInt(cursor
						.getColumnIndex(Columns.MSG_STATUS)));
				messages.add(msgBean);
				cursor.moveToNext();
			}
			// The query sorts by newest id first to take the latest rows, so the list is reversed
			// into chronological order.
			Collections.reverse(messages);
			cursor.close();
		}
		return messages;
	}

	public void deleteConversation(int relative_id) {
		database = this.getReadableDatabase();
		database.delete(Columns.CONVERSION_TABLE,
				Columns.OWNER_ID + "=? and " + Columns.RELATIVE_ID + "=?",
				new String[] { sessionManager.getID() + "", relative_id + "" });
	}

	public void resetUnread(int relative_id) {
		database = this.getWritableDatabase();
		database.execSQL("update " + Columns.CONVERSION_TABLE + " set "
				+ Columns.UNREAD_COUNT + "= 0" + " where " + Columns.OWNER_ID
				+ "=" + sessionManager.getID() + " and " + Columns.RELATIVE_ID
				+ "=" + relative_id);
	}

	/**
	 * Caches a profile. Because of the unique index on user_id, replace overwrites any earlier row
	 * for the same user.
	 */
	public void addUser(UserBean user) {
		database = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(Columns.USER_ID, user.getId());
		values.put(Columns.USER_AVATAR, user.getAvatar());
		values.put(Columns.USER_NAME, user.getNickname());
		values.put(Columns.USER_BIRTHDAY, user.getBirthday());
		values.put(Columns.USER_CAREER, user.getCareer());
		values.put(Columns.USER_CITY, user.getLocal_city());
		values.put(Columns.USER_COMPANY, user.getCompany());
		// Enum ordinals are stored, with -1 standing for a missing type or gender. Readers leave
		// the type unset for -1.
		if (user.getType() != null) {
			values.put(Columns.USER_TYPE, user.getType().ordinal());
		} else {
			values.put(Columns.USER_TYPE, -1);
		}
		if (user.getGender() != null) {
			values.put(Columns.USER_GENDER, user.getGender().ordinal());
		} else {
			values.put(Columns.USER_GENDER, -1);
		}
		database.replace(Columns.USER_TABLE, null, values);
	}

	/**
	 * Joins users to conversations on contact id, so a conversation whose contact has no cached
	 * user row is not returned. Rows come newest preview first and are passed to the manager in
	 * that order.
	 */
	public void getConversationList(ConvManager manager) {
		database = this.getReadableDatabase();
		String[] queryColumns = new String[] {
				Columns.USER_TABLE+"."+Columns.USER_ID,
				Columns.USER_TABLE+"."+Columns.USER_AVATAR,
				Columns.USER_TABLE+"."+Columns.USER_NAME,
				Columns.USER_TABLE+"."+Columns.USER_TYPE,
				Columns.CONVERSION_TABLE+".*"};
		String queryUser = "SELECT " + TextUtils.join(", ", queryColumns)
				+ " FROM " + Columns.USER_TABLE + ", " + Columns.CONVERSION_TABLE
				+ " where " + Columns.CONVERSION_TABLE + "."
				+ Columns.OWNER_ID + " = ? and " + Columns.CONVERSION_TABLE + "."
				+ Columns.RELATIVE_ID + " = " + Columns.USER_TABLE + "."
				+ Columns.USER_ID + " order by "+Columns.CONVERSION_TABLE+"." + Columns.LAST_MESSAGE_TIME + " desc";
		Cursor cursor = database.rawQuery(queryUser,
				new String[] { sessionManager.getID() + "" });
		LogUtil.d("db", "get conversations cursor size:" + cursor.getCount());
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				UserBean user = new UserBean();
				user.setId(cursor.getInt(cursor
						.getColumnIndex(Columns.USER_ID)));
				user.setAvatar(cursor.getString(cursor
						.getColumnIndex(Columns.USER_AVATAR)));
				user.setNickname(cursor.getString(cursor
						.getColumnIndex(Columns.USER_NAME)));
				String lastMsg = cursor.getString(cursor
						.getColumnIndex(Columns.LAST_MESSAGE));
				int time = cursor.getInt(cursor
						.getColumnIndex(Columns.LAST_MESSAGE_TIME));
				int unread = cursor.getInt(cursor
						.getColumnIndex(Columns.UNREAD_COUNT));
				int type = cursor.getInt(cursor
						.getColumnIndex(Columns.USER_TYPE));
				// Stored type 1 maps to E, 0 to U and 2 to K. Any other value, such as the -1
				// written for a missing type, leaves the type unset.
				if(type==1) {
					user.setType(UserType.E);
				} else if(type==0){
                    user.setType(UserType.U);
                } else if(type==2) {
					user.setType(UserType.K);
				}
				// Only types 0 and 1 reach the manager, so type 2 contacts and contacts with no
				// type are skipped.
				if(type==0||type==1)
					manager.create(user, lastMsg, time, unread);
				cursor.moveToNext();
			}
			// Called once, after every qualifying row has been passed to create.
			manager.sendUnreadMsgBoard();
			cursor.close();
		}
	}

    /**
     * Looks up a cached profile by id and returns null when no row exists. The returned bean
     * carries only id, avatar, nickname and type.
     */
    public UserBean getUser(int userId) {
        UserBean user = null;
        database = this.getReadableDatabase();
        String[] projection = {
                Columns.USER_NAME,
                Columns.USER_AVATAR,
                Columns.USER_TYPE
        };
        String selection = Columns.USER_ID + "=?";
        String[] selectionArgs = { "" + userId };

        Cursor cursor = database.query(
                Columns.USER_TABLE,   // The table to query
                projection,             // The columns to return
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );
        if (cursor != null) {
            if(cursor.getCount() == 0){
                cursor.close();
                return null;
            } else {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    user = new UserBean();
                    user.setId(userId);
                    user.setAvatar(cursor.getString(cursor
                            .getColumnIndex(Columns.USER_AVATAR)));
                    user.setNickname(cursor.getString(cursor
                            .getColumnIndex(Columns.USER_NAME)));
                    int type = cursor.getInt(cursor
                            .getColumnIndex(Columns.USER_TYPE));
                    if(type==1) {
                        user.setType(UserType.E);
                    } else if(type==0){
                        user.setType(UserType.U);
                    } else if(type==2) {
                        user.setType(UserType.K);
                    }
                }
            }
        }
        if (cursor != null)
            cursor.close();
        return user;
    }
}

/*
 * Reads and writes conversation rows, and the chat and affiliation rows tied to them, in the
 * per-user SQLite database that DatabaseHelper opens for the username stored in preferences. Ids
 * and text are passed through DesCrypto.encryptForStorage before they go into a row or a WHERE
 * argument, and through decryptForUse when read back, so lookups match the stored encoded form
 * rather than plain text. Each database call runs inside a transaction that is ended in finally;
 * on an exception the stack trace is printed, the transaction rolls back, and the method returns
 * whatever it had built so far. Full Conversation objects are read from conversation_view, which
 * adds roster nick, sign and type to each conversation.
 */
package com.sn.shome.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sn.shome.lib.entity.Conversation;
import com.sn.shome.lib.entity.UnreadInfo;
import com.sn.shome.lib.service.connection.DesCrypto;
import com.sn.shome.lib.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConversationDao {
    private DatabaseHelper dbHelper;
    private Context context;
    private String tableName;

    public ConversationDao(Context context) {
        this.tableName = "conversation";
        // The helper, and with it the database file, is picked by the XMPP_USERNAME preference,
        // falling back to "vhome"; for that name DatabaseHelper.onCreate builds only the
        // filedownlog table, not conversation or chat.
        this.dbHelper = DatabaseHelper.getInstance(context, PrefsUtils.getPreferences("nexuc_preferences").getString("XMPP_USERNAME", "vhome"));
        this.context = context;
    }

    public int deleteConversation(String conversationId) {
        SQLiteDatabase db = null;
        // Encodes the id with the same call insertConversation uses for the id column, so the
        // WHERE clauses compare against the stored form.
        Object[] args = new Object[]{DesCrypto.encryptForStorage(this.context, conversationId)};

        int result;
        try {
            db = this.dbHelper.getWritableDatabase();
            // The three deletes share one transaction: if any statement throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back all of them.
            db.beginTransaction();
            db.execSQL("delete from affiliation where conversation_id = ?", args);
            db.execSQL("delete from chat where conversation_id = ?", args);
            db.execSQL("delete from conversation where id = ?", args);
            db.setTransactionSuccessful();
            result = 0;
        } catch (Exception e) {
            e.printStackTrace();
            // The return value is 0 whether the deletes commit or an exception occurs.
            result = 0;
            return result;
        } finally {
            if (db != null) {
                db.endTransaction();
            }

        }

        return result;
    }

    public int updateLastChat(String conversationId, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("lastChat_body", DesCrypto.encryptForStorage(this.context, body));
        values.put("lastdate", date);
        // Resetting stickdate to now lifts this conversation to the top of its stick group in the
        // ordering getAllConversations uses.
        values.put("stickdate", System.currentTimeMillis());
        SQLiteDatabase db = null;
        int rows = -1;

        try {
            db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            String[] whereArgs = new String[]{DesCrypto.encryptForStorage(this.context, conversationId)};
            rows = db.update(this.tableName, values, "id = ?", whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return rows;
        } finally {
            if (db != null) {
                db.endTransaction();
            }

        }

        // Number of rows updated, 0 when no row has this id, or -1 when opening the database or
        // the update throws.
        return rows;
    }

    // Re-encodes id, uid and lastChat_body of every stored conversation.
    public int setEncryption(boolean encrypt) {
        SQLiteDatabase db = null;
        ArrayList rowList = new ArrayList();
        int count = 0;

        try {
            db = this.dbHelper.getReadableDatabase();
            count = 0;
            db.beginTransaction();
            // All rows are read into memory first and updated in a second pass, so the cursor is
            // closed before any of its rows are rewritten.
            Cursor cursor = db.query(this.tableName, (String[])null, (String)null, (String[])null, (String)null, (String)null, (String)null);

            while(cursor.moveToNext()) {
                Map row = new HashMap();
                // _id keeps the id exactly as currently stored; it is the WHERE key for the
                // update, because the id column itself is being rewritten.
                row.put("_id", cursor.getString(cursor.getColumnIndex("id")));
                row.put("id", DesCrypto.transform(cursor.getString(cursor.getColumnIndex("id")), encrypt));
                row.put("uid", DesCrypto.transform(cursor.getString(cursor.getColumnIndex("uid")), encrypt));
                row.put("lastChat_body", DesCrypto.transform(cursor.getString(cursor.getColumnIndex("lastChat_body")), encrypt));
                rowList.add(row);
            }

            cursor.close();
            ContentValues values = new ContentValues();
            Iterator iterator = rowList.iterator();

            while(iterator.hasNext()) {
                Map row = (Map)iterator.next();
                // One ContentValues is reused for every row; clearing it keeps each update to
                // exactly these three columns.
                values.clear();
                values.put("id", (String)row.get("id"));
                values.put("uid", (String)row.get("uid"));
                values.put("lastChat_body", (String)row.get("lastChat_body"));
                db.update(this.tableName, values, "id=?", new String[]{(String)row.get("_id")});
            }

            // Returns the number of rows rewritten; if an earlier step throws, count is still 0,
            // nothing is marked successful and all updates roll back.
            count = rowList.size();
            rowList.clear();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return count;
        } finally {
            if (db != null) {
                db.endTransaction();
            }

        }

        return count;
    }

    /**
     * Inserts a row with stick 0 and stickdate now; returns the new rowid, or -1 when insert fails
     * or an exception is thrown.
     */
    public long insertConversation(String conversationId, String uid, int conversateType, String lastChatBody, long lastDate, int notify) {
        SQLiteDatabase db = null;
        long rowId = -1L;

        try {
            db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("id", DesCrypto.encryptForStorage(this.context, conversationId));
            values.put("uid", DesCrypto.encryptForStorage(this.context, uid));
            values.put("lastChat_body", DesCrypto.encryptForStorage(this.context, lastChatBody));
            values.put("lastdate", lastDate);
            values.put("conversateType", conversateType);
            values.put("stick", 0);
            values.put("stickdate", System.currentTimeMillis());
            values.put("notify", notify);
            // The nullColumnHack "uid" only applies to an empty ContentValues, which cannot occur
            // here since eight columns are always set.
            rowId = db.insert(this.tableName, "uid", values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return rowId;
        } finally {
            if (db != null) {
                db.endTransaction();
            }

        }

        return rowId;
    }

    public ArrayList getAllConversations() {
        SQLiteDatabase db = null;
        String[] columns = new String[]{"id", "uid", "conversateType", "type", "nick", "sign", "img", "lastChat_body", "lastdate", "stick", "stickdate", "notify", "draft"};
        ArrayList list = new ArrayList();

        try {
            db = this.dbHelper.getReadableDatabase();
            db.beginTransaction();
            // Stuck conversations (higher stick) come first, then the latest stickdate, then the
            // newest lastdate; for example a row with stick 1 precedes one with stick 0 whatever
            // their dates.
            Cursor cursor = db.query("conversation_view", columns, (String)null, (String[])null, (String)null, (String)null, " stick desc,stickdate desc,lastdate desc");

            while(cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                conversation.id = DesCrypto.decryptForUse(this.context, cursor.getString(cursor.getColumnIndex("id")));
                conversation.uid = DesCrypto.decryptForUse(this.context, cursor.getString(cursor.getColumnIndex("uid")));
                conversation.conversateType = cursor.getInt(cursor.getColumnIndex("conversateType"));
                conversation.lastChatBody = DesCrypto.decryptForUse(this.context, cursor.getString(cursor.getColumnIndex("lastChat_body")));
                conversation.lastDate = cursor.getLong(cursor.getColumnIndex("lastdate"));
                // type, nick and sign come from the roster side of the view's left join, so they
                // are NULL for a uid with no roster row; getInt reads a NULL type as 0.
                conversation.type = cursor.getInt(cursor.getColumnIndex("type"));
                conversation.nick = DesCrypto.decryptForUse(this.context, cursor.getString(cursor.getColumnIndex("nick")));
                conversation.sign = DesCrypto.decryptForUse(this.context, cursor.getString(cursor.getColumnIndex("sign")));
                conversation.stick = cursor.getInt(cursor.getColumnIndex("stick"));
                conversation.stickDate = cursor.getLong(cursor.getColumnIndex("stickdate"));
                conversation.notify = cursor.getInt(cursor.getColumnIndex("notify"));
                conversation.draft = DesCrypto.decryptForUse(this.context, cursor.getString(cursor.getColumnIndex("draft")));
                list.add(conversation);
            }

            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            if (db != null) {
                db.endTransaction();
            }

        }

        return list;
    }

    // mode 0: unread counts, optionally for one conversation; mode 1: unread counts of messages that mention the user
    public ArrayList queryUnreadCounts(String conversationId, int mode) {
        SQLiteDatabase db = null;
        ArrayList list = new ArrayList();
        String sql = "";
        String[] selectionArgs = null;
        if (mode == 0) {
            if (conversationId != null) {
                sql = "select conversation_id,count(*) as newChat from chat where isRead=0 and type=1";
                sql = sql + " and conversation_id=?";
                selectionArgs = new String[]{DesCrypto.encryptForStorage(this.context, String.valueOf(conversationId))};
            } else {
                sql = "select conversation_id,count(*) as newChat from chat where isRead=0 and type=1";
            }
        } else {
            // Any mode other than 0 or 1 returns an empty list without opening the database.
            if (mode != 1) {
                return list;
            }

            // Mode 1 ignores conversationId and counts over all conversations.
            sql = "select conversation_id,count(*) as newChat from chat where isRead=0 and type=1 and memtion=1";
        }

        // Grouping gives one row per conversation that has matching unread chats; conversations
        // with none get no entry rather than a zero. Example: three unread type-1 chats in A and
        // one in B give entries A=3 and B=1.
        sql = sql + " group by conversation_id";

        try {
            db = this.dbHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.rawQuery(sql, selectionArgs);

            while(cursor.moveToNext()) {
                UnreadInfo info = new UnreadInfo();
                info.sessionId = DesCrypto.decryptForUse(this.context, cursor.getString(cursor.getColumnIndex("conversation_id")));
                // Every entry gets type 1, whichever mode produced it.
                info.type = 1;
                info.unreadCount = cursor.getInt(cursor.getColumnIndex("newChat"));
                list.add(info);
            }

            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            if (db != null) {
                db.endTransaction();
            }

        }

        return list;
    }

    public String getConversationIdByUid(String uid) {
        SQLiteDatabase db = null;
        String[] columns = new String[]{"id"};
        String[] selectionArgs = new String[]{DesCrypto.encryptForStorage(this.context, uid)};
        String conversationId = null;

        try {
            db = this.dbHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.query("conversation", columns, "uid=?", selectionArgs, (String)null, (String)null, (String)null);

            // If several conversations share the uid the loop keeps the last row returned; with no
            // match the result stays null.
            while(cursor.moveToNext()) {
                conversationId = DesCrypto.decryptForUse(this.context, cursor.getString(0));
            }

            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return conversationId;
        } finally {
            if (db != null) {
                db.endTransaction();
            }

        }

        return conversationId;
    }

    public Conversation getConversation(String conversationId) {
        SQLiteDatabase db = null;
        String[] columns = new String[]{"id", "uid", "conversateType", "type", "nick", "sign", "img", "lastChat_body", "lastdate", "stick", "stickdate", "notify", "draft"};
        String[] selectionArgs = new String[]{DesCrypto.encryptForStorage(this.context, conversationId)};
        Conversation conversation = null;

        try {
            db = this.dbHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.query("conversation_view", columns, "id= ?", selectionArgs, (String)null, (String)null, (String)null);

            conversation = null;
            // No matching row leaves the result null; if the view yields several rows for the id,
            // the last one read is returned.
            while(cursor.moveToNext()) {
                conversation = new Conversation();
                conversation.id = DesCrypto.decryptForUse(this.context, cursor.getString(cursor.getColumnIndex("id")));
                conversation.uid = DesCrypto.decryptForUse(this.context, cursor.getString(cursor.getColumnIndex("uid")));
                conversation.conversateType = cursor.getInt(cursor.getColumnIndex("conversateType"));
                conversation.lastChatBody = DesCrypto.decryptForUse(this.context, cursor.getString(cursor.getColumnIndex("lastChat_body")));
                conversation.lastDate = cursor.getLong(cursor.getColumnIndex("lastdate"));
                conversation.type = cursor.getInt(cursor.getColumnIndex("type"));
                conversation.nick = DesCrypto.decryptForUse(this.context, cursor.getString(cursor.getColumnIndex("nick")));
                conversation.sign = DesCrypto.decryptForUse(this.context, cursor.getString(cursor.getColumnIndex("sign")));
                conversation.stick = cursor.getInt(cursor.getColumnIndex("stick"));
                conversation.stickDate = cursor.getLong(cursor.getColumnIndex("stickdate"));
                conversation.notify = cursor.getInt(cursor.getColumnIndex("notify"));
                conversation.draft = DesCrypto.decryptForUse(this.context, cursor.getString(cursor.getColumnIndex("draft")));
            }

            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return conversation;
        } finally {
            if (db != null) {
                db.endTransaction();
            }

        }

        return conversation;
    }

    public ArrayList getUnreadCounts(String conversationId) {
        // Mode 0: a null id counts unread messages for every conversation, a non-null id only for
        // that conversation.
        return this.queryUnreadCounts(conversationId, 0);
    }
}

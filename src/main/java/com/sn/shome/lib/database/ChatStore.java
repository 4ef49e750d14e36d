/*
 * Stores and reads chat messages in the per-account "chat" table, with text columns run through
 * DesCrypto on the way in and out. insertMessage and the conversation lookups pass the
 * conversation id through encryptForStorage, so the where clause matches the stored text. The
 * readers call decryptForUse on each text column and attach an avatar from RosterManager, while
 * setEncryption rewrites the stored text of all rows at once. Every method opens its own
 * transaction and swallows exceptions, returning -1, null or whatever list was built so far
 * instead of throwing.
 */
package com.sn.shome.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sn.shome.lib.entity.MessageItem;
import com.sn.shome.lib.call.RosterManager;
import com.sn.shome.lib.service.connection.DesCrypto;
import com.sn.shome.lib.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ChatStore
{
  private Context context;
  private DatabaseHelper dbHelper = null;
  private String tableName = "chat";

  public ChatStore(Context paramContext)
  {
    // Same per-account database choice as AffiliationStore: the XMPP_USERNAME preference, or
    // "vhome" when it is unset.
    this.dbHelper = DatabaseHelper.getInstance(paramContext, PrefsUtils.getPreferences("nexuc_preferences").getString("XMPP_USERNAME", "vhome"));
    this.context = paramContext;
  }

  /**
   * Deletes the row with the given id and returns how many rows went, so 0 means no such id and -1
   * means an exception was caught before delete returned.
   */
  public int deleteById(int paramInt)
  {
    SQLiteDatabase localSQLiteDatabase = null;
    int i = -1;
    try
    {
      localSQLiteDatabase = this.dbHelper.getWritableDatabase();
      localSQLiteDatabase.beginTransaction();
      String[] arrayOfString = new String[1];
      arrayOfString[0] = String.valueOf(paramInt);
      i = localSQLiteDatabase.delete(this.tableName, "id=?", arrayOfString);
      localSQLiteDatabase.setTransactionSuccessful();
      // Returning here still runs the finally block, and because the transaction was marked
      // successful just above, endTransaction commits the delete.
      return i;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      if (localSQLiteDatabase != null)
        localSQLiteDatabase.endTransaction();
    }
    return i;
  }

  /**
   * Sets isRead to paramInt2 on the row whose id is paramInt1, but only while that row is still at
   * isRead 0. Calling it twice with value 1 returns 1 and then 0, since the second call finds no
   * unread row; -1 means an exception.
   */
  public int updateReadById(int paramInt1, int paramInt2)
  {
    SQLiteDatabase localSQLiteDatabase = null;
    int i = -1;
    try
    {
      localSQLiteDatabase = this.dbHelper.getWritableDatabase();
      localSQLiteDatabase.beginTransaction();
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("isRead", Integer.valueOf(paramInt2));
      String[] arrayOfString = new String[2];
      arrayOfString[0] = String.valueOf(paramInt1);
      arrayOfString[1] = String.valueOf(0);
      i = localSQLiteDatabase.update(this.tableName, localContentValues, "id=? and isRead = ?", arrayOfString);
      localSQLiteDatabase.setTransactionSuccessful();
      return i;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      if (localSQLiteDatabase != null)
        localSQLiteDatabase.endTransaction();
    }
    return i;
  }

  /**
   * Marks every still-unread (isRead 0) message of a conversation with paramInt1 and returns how
   * many rows changed, or -1 on an exception.
   */
  public int updateReadByConversation(String paramString, int paramInt1, int paramInt2)
  {
    SQLiteDatabase localSQLiteDatabase = null;
    int i = -1;
    try
    {
      localSQLiteDatabase = this.dbHelper.getWritableDatabase();
      localSQLiteDatabase.beginTransaction();
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("isRead", Integer.valueOf(paramInt1));
      String[] arrayOfString = new String[2];
      // The id is encoded the same way insertMessage stored it, because the comparison is made
      // against the stored form, not the plain id.
      arrayOfString[0] = DesCrypto.encryptForStorage(this.context, paramString);
      arrayOfString[1] = String.valueOf(0);
      i = localSQLiteDatabase.update(this.tableName, localContentValues, "conversation_id=? and isRead = ?", arrayOfString);
      localSQLiteDatabase.setTransactionSuccessful();
      return i;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      if (localSQLiteDatabase != null)
        localSQLiteDatabase.endTransaction();
    }
    return i;
  }

  // Rewrites every row with its values passed through DesCrypto.transform.
  public int setEncryption(boolean paramBoolean)
  {
    SQLiteDatabase localSQLiteDatabase = null;
    ArrayList localArrayList = new ArrayList();
    try
    {
      localSQLiteDatabase = this.dbHelper.getReadableDatabase();
      localSQLiteDatabase.beginTransaction();
      Cursor localCursor = localSQLiteDatabase.query(this.tableName, null, null, null, null, null, null);
      while (localCursor.moveToNext())
      {
        HashMap localHashMap = new HashMap();
        // Rows are matched by their integer id, which is kept untransformed and turned into a
        // string for the where argument. Only the five text columns put below are rewritten; every
        // other column is left as it is.
        localHashMap.put("id", String.valueOf(localCursor.getInt(localCursor.getColumnIndex("id"))));
        localHashMap.put("conversation_id", DesCrypto.transform(localCursor.getString(localCursor.getColumnIndex("conversation_id")), paramBoolean));
        localHashMap.put("address", DesCrypto.transform(localCursor.getString(localCursor.getColumnIndex("address")), paramBoolean));
        localHashMap.put("uid", DesCrypto.transform(localCursor.getString(localCursor.getColumnIndex("uid")), paramBoolean));
        localHashMap.put("body", DesCrypto.transform(localCursor.getString(localCursor.getColumnIndex("body")), paramBoolean));
        localHashMap.put("className", DesCrypto.transform(localCursor.getString(localCursor.getColumnIndex("className")), paramBoolean));
        localArrayList.add(localHashMap);
      }
      localCursor.close();
      ContentValues localContentValues = new ContentValues();
      Iterator localIterator = localArrayList.iterator();
      while (true)
      {
        if (!localIterator.hasNext())
        {
          // As in AffiliationStore, the commit happens only after all rows are updated, and the
          // returned size counts rows read even if they were rolled back.
          localSQLiteDatabase.setTransactionSuccessful();
          break;
        }
        Map localMap = (Map)localIterator.next();
        localContentValues.clear();
        localContentValues.put("conversation_id", (String)localMap.get("conversation_id"));
        localContentValues.put("address", (String)localMap.get("address"));
        localContentValues.put("uid", (String)localMap.get("uid"));
        localContentValues.put("body", (String)localMap.get("body"));
        localContentValues.put("className", (String)localMap.get("className"));
        localSQLiteDatabase.update(this.tableName, localContentValues, "id=?", new String[] { (String)localMap.get("id") });
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      if (localSQLiteDatabase != null)
        localSQLiteDatabase.endTransaction();
    }
    int i = localArrayList.size();
    localArrayList.clear();
    return i;
  }

  /**
   * Inserts one message and returns its new row id, or -1 if anything throws. The parameters map
   * in order to conversation_id, address, uid, date, status, type, body, className, memtion and
   * chat_type. The five text values are stored through encryptForStorage, and every new row starts
   * with isRead 0, which is what the read-state updates look for.
   */
  public long insertMessage(String paramString1, String paramString2, String paramString3, long paramLong, int paramInt1, int paramInt2, String paramString4, String paramString5, int paramInt3, int paramInt4)
  {
    SQLiteDatabase localSQLiteDatabase = null;
    long l = -1;
    try
    {
      localSQLiteDatabase = this.dbHelper.getWritableDatabase();
      localSQLiteDatabase.beginTransaction();
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("conversation_id", DesCrypto.encryptForStorage(this.context, paramString1));
      localContentValues.put("address", DesCrypto.encryptForStorage(this.context, paramString2));
      localContentValues.put("uid", DesCrypto.encryptForStorage(this.context, paramString3));
      localContentValues.put("date", Long.valueOf(paramLong));
      localContentValues.put("status", Integer.valueOf(paramInt1));
      localContentValues.put("type", Integer.valueOf(paramInt2));
      localContentValues.put("body", DesCrypto.encryptForStorage(this.context, paramString4));
      localContentValues.put("isRead", Integer.valueOf(0));
      localContentValues.put("className", DesCrypto.encryptForStorage(this.context, paramString5));
      localContentValues.put("chat_type", Integer.valueOf(paramInt4));
      localContentValues.put("memtion", Integer.valueOf(paramInt3));
      // The body must be a JSON object: a body that fails to parse throws, the catch skips the
      // insert, and -1 is returned with the transaction rolled back. For
      // {"type":1,"local_uri":"u"} the row also gets data1 = encoded "u" and data2 = 1. A quoted
      // "type":"1" is a String, not an Integer, so no data columns are set. Type 1 without
      // local_uri throws and stores nothing.
      JSONObject localJSONObject = new JSONObject(paramString4);
      if ((localJSONObject.has("type")) && (localJSONObject.get("type") != null) && ((localJSONObject.get("type") instanceof Integer)) && (localJSONObject.getInt("type") == 1))
      {
        localContentValues.put("data1", DesCrypto.encryptForStorage(this.context, localJSONObject.getString("local_uri")));
        localContentValues.put("data2", Integer.valueOf(localJSONObject.getInt("type")));
      }
      l = localSQLiteDatabase.insert(this.tableName, "body", localContentValues);
      localSQLiteDatabase.setTransactionSuccessful();
      return l;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      if (localSQLiteDatabase != null)
        localSQLiteDatabase.endTransaction();
    }
    return l;
  }

  /**
   * Returns the newest message of a conversation, or null when it has none or the read fails.
   */
  public MessageItem findLatestMessage(String paramString)
  {
    MessageItem localObject = null;
    String[] arrayOfString1 = { "id", "conversation_id", "address", "uid", "date", "isRead", "status", "type", "body", "className", "memtion", "chat_type" };
    String[] arrayOfString2 = new String[1];
    arrayOfString2[0] = DesCrypto.encryptForStorage(this.context, paramString);
    new ContactStore(this.context);
    SQLiteDatabase localSQLiteDatabase = null;
    try
    {
      localSQLiteDatabase = this.dbHelper.getReadableDatabase();
      localSQLiteDatabase.beginTransaction();
      // The limit rides inside the orderBy string, so the query ends in ORDER BY id desc limit 1.
      // That yields at most one row, the one with the highest id, and the loop below runs at most
      // once.
      Cursor localCursor = localSQLiteDatabase.query(this.tableName, arrayOfString1, "conversation_id=? ", arrayOfString2, null, null, " id desc limit 1");
      while (localCursor.moveToNext())
      {
        localObject = new MessageItem();
        localObject.order = localCursor.getInt(localCursor.getColumnIndex("id"));
        localObject.conversationId = DesCrypto.decryptForUse(this.context, localCursor.getString(localCursor.getColumnIndex("conversation_id")));
        localObject.sender = DesCrypto.decryptForUse(this.context, localCursor.getString(localCursor.getColumnIndex("address")));
        localObject.receiver = DesCrypto.decryptForUse(this.context, localCursor.getString(localCursor.getColumnIndex("uid")));
        // Both receiver and jid come from the uid column, and jid is the one used for the avatar
        // lookup below.
        localObject.jid = DesCrypto.decryptForUse(this.context, localCursor.getString(localCursor.getColumnIndex("uid")));
        localObject.timestamp = localCursor.getLong(localCursor.getColumnIndex("date"));
        localObject.readState = localCursor.getInt(localCursor.getColumnIndex("isRead"));
        localObject.flag = localCursor.getInt(localCursor.getColumnIndex("status"));
        localObject.direction = localCursor.getInt(localCursor.getColumnIndex("type"));
        localObject.content = DesCrypto.decryptForUse(this.context, localCursor.getString(localCursor.getColumnIndex("body")));
        localObject.typeName = DesCrypto.decryptForUse(this.context, localCursor.getString(localCursor.getColumnIndex("className")));
        localObject.category = localCursor.getInt(localCursor.getColumnIndex("chat_type"));
        localObject.count = localCursor.getInt(localCursor.getColumnIndex("memtion"));
        // The avatar is fetched through the RosterManager singleton for each row read.
        localObject.avatar = RosterManager.getInstance().loadAvatar(localObject.jid);
      }
      localCursor.close();
      // The transaction only wraps reads, so marking it successful changes nothing in the table;
      // it just lets endTransaction finish without a rollback.
      localSQLiteDatabase.setTransactionSuccessful();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      if (localSQLiteDatabase != null)
        localSQLiteDatabase.endTransaction();
    }
    return localObject;
  }

  /**
   * Returns the conversation's messages whose date lies in the inclusive range paramLong3 to
   * paramLong4, newest id first. For a range of 100 to 200, rows dated 100 and 200 are both
   * included. With no match the list is empty; if an exception occurs mid-read, the items built
   * before it are still returned.
   */
  public ArrayList queryMessagesByTime(String paramString, long paramLong3, long paramLong4)
  {
    ArrayList localArrayList = new ArrayList();
    String[] arrayOfString1 = { "id", "conversation_id", "address", "uid", "date", "isRead", "status", "type", "body", "className", "memtion", "chat_type" };
    String[] arrayOfString2 = new String[3];
    arrayOfString2[0] = DesCrypto.encryptForStorage(this.context, paramString);
    arrayOfString2[1] = String.valueOf(paramLong3);
    arrayOfString2[2] = String.valueOf(paramLong4);
    new ContactStore(this.context);
    SQLiteDatabase localSQLiteDatabase = null;
    try
    {
      localSQLiteDatabase = this.dbHelper.getReadableDatabase();
      localSQLiteDatabase.beginTransaction();
      Cursor localCursor = localSQLiteDatabase.query(this.tableName, arrayOfString1, "conversation_id=? and date>=? and date<=?", arrayOfString2, null, null, " id desc ");
      while (localCursor.moveToNext())
      {
        MessageItem localMessageItem = new MessageItem();
        localMessageItem.order = localCursor.getInt(localCursor.getColumnIndex("id"));
        localMessageItem.conversationId = DesCrypto.decryptForUse(this.context, localCursor.getString(localCursor.getColumnIndex("conversation_id")));
        localMessageItem.sender = DesCrypto.decryptForUse(this.context, localCursor.getString(localCursor.getColumnIndex("address")));
        localMessageItem.receiver = DesCrypto.decryptForUse(this.context, localCursor.getString(localCursor.getColumnIndex("uid")));
        localMessageItem.jid = DesCrypto.decryptForUse(this.context, localCursor.getString(localCursor.getColumnIndex("uid")));
        localMessageItem.timestamp = localCursor.getLong(localCursor.getColumnIndex("date"));
        localMessageItem.readState = localCursor.getInt(localCursor.getColumnIndex("isRead"));
        localMessageItem.flag = localCursor.getInt(localCursor.getColumnIndex("status"));
        localMessageItem.direction = localCursor.getInt(localCursor.getColumnIndex("type"));
        localMessageItem.content = DesCrypto.decryptForUse(this.context, localCursor.getString(localCursor.getColumnIndex("body")));
        localMessageItem.typeName = DesCrypto.decryptForUse(this.context, localCursor.getString(localCursor.getColumnIndex("className")));
        localMessageItem.category = localCursor.getInt(localCursor.getColumnIndex("chat_type"));
        localMessageItem.count = localCursor.getInt(localCursor.getColumnIndex("memtion"));
        localMessageItem.avatar = RosterManager.getInstance().loadAvatar(localMessageItem.jid);
        localArrayList.add(localMessageItem);
      }
      localCursor.close();
      localSQLiteDatabase.setTransactionSuccessful();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      if (localSQLiteDatabase != null)
        localSQLiteDatabase.endTransaction();
    }
    return localArrayList;
  }

  /**
   * Returns the date of the conversation's row with the lowest id, or -1 when it has none or the
   * read fails. Ordering is by id, not date, so this is the date of the first message inserted,
   * which is the earliest only if messages were stored in date order.
   */
  public long getFirstMessageDate(String paramString)
  {
    new ArrayList();
    String[] arrayOfString1 = { "id", "date" };
    String[] arrayOfString2 = new String[1];
    arrayOfString2[0] = DesCrypto.encryptForStorage(this.context, paramString);
    new ContactStore(this.context);
    SQLiteDatabase localSQLiteDatabase = null;
    long l1 = -1;
    try
    {
      localSQLiteDatabase = this.dbHelper.getReadableDatabase();
      localSQLiteDatabase.beginTransaction();
      Cursor localCursor = localSQLiteDatabase.query(this.tableName, arrayOfString1, "conversation_id=?", arrayOfString2, null, null, " id ASC");
      // Only the first row of the ascending cursor is needed, so moveToNext is called once rather
      // than looped.
      if (localCursor.moveToNext())
        l1 = localCursor.getLong(localCursor.getColumnIndex("date"));
      else
        l1 = -1;
      localCursor.close();
      localSQLiteDatabase.setTransactionSuccessful();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      if (localSQLiteDatabase != null)
        localSQLiteDatabase.endTransaction();
    }
    return l1;
  }
}

/*
 * Converts the stored text of every row in the per-account "affiliation" table between forms using
 * DesCrypto.transform. The constructor binds to the DatabaseHelper for the account name held in
 * preferences. setEncryption reads all rows into memory, closes the cursor, then writes each row
 * back inside a single transaction, so either every row is converted or none is.
 */
package com.sn.shome.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sn.shome.lib.service.connection.DesCrypto;
import com.sn.shome.lib.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AffiliationStore
{
  private Context context;
  private DatabaseHelper dbHelper = null;
  private String tableName = "affiliation";

  public AffiliationStore(Context paramContext)
  {
    // The database is chosen by the XMPP_USERNAME value in the "nexuc_preferences" store, falling
    // back to "vhome" when it is unset, so each account sees only its own rows.
    this.dbHelper = DatabaseHelper.getInstance(paramContext, PrefsUtils.getPreferences("nexuc_preferences").getString("XMPP_USERNAME", "vhome"));
    this.context = paramContext;
  }

  // Rewrites every row with its values passed through DesCrypto.transform; the "_" keys hold the original values for the where clause.
  public int setEncryption(boolean paramBoolean)
  {
    SQLiteDatabase localSQLiteDatabase = null;
    ArrayList localArrayList = new ArrayList();
    try
    {
      localSQLiteDatabase = this.dbHelper.getReadableDatabase();
      localSQLiteDatabase.beginTransaction();
      Cursor localCursor = localSQLiteDatabase.query(this.tableName, null, null, null, null, null, null);
      // All rows are collected before any update, so the cursor is closed before the table it
      // reads is rewritten.
      while (localCursor.moveToNext())
      {
        HashMap localHashMap = new HashMap();
        localHashMap.put("_conversation_id", localCursor.getString(localCursor.getColumnIndex("conversation_id")));
        localHashMap.put("_jid", localCursor.getString(localCursor.getColumnIndex("jid")));
        localHashMap.put("conversation_id", DesCrypto.transform(localCursor.getString(localCursor.getColumnIndex("conversation_id")), paramBoolean));
        localHashMap.put("jid", DesCrypto.transform(localCursor.getString(localCursor.getColumnIndex("jid")), paramBoolean));
        localHashMap.put("role", DesCrypto.transform(localCursor.getString(localCursor.getColumnIndex("role")), paramBoolean));
        localArrayList.add(localHashMap);
      }
      localCursor.close();
      ContentValues localContentValues = new ContentValues();
      Iterator localIterator = localArrayList.iterator();
      while (true)
      {
        if (!localIterator.hasNext())
        {
          // Only reached after every update has run; an exception jumps past it, so endTransaction
          // rolls back all rows.
          localSQLiteDatabase.setTransactionSuccessful();
          break;
        }
        Map localMap = (Map)localIterator.next();
        localContentValues.clear();
        localContentValues.put("conversation_id", (String)localMap.get("conversation_id"));
        localContentValues.put("jid", (String)localMap.get("jid"));
        localContentValues.put("role", (String)localMap.get("role"));
        localSQLiteDatabase.update(this.tableName, localContentValues, "conversation_id=? and jid=?", new String[] { (String)localMap.get("_conversation_id"), (String)localMap.get("_jid") });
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
    // The count is of rows read, not rows updated. An empty table gives 0, and the count is still
    // returned when an exception rolled the updates back.
    int i = localArrayList.size();
    localArrayList.clear();
    return i;
  }
}

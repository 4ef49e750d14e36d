/*
 * Stores attachment records, one row per name, in the image table of the per-user database that
 * DatabaseHelper opens. Text fields go through DesCrypto before they are written and after they
 * are read, while data and type are kept as given. The fields land in differently named columns:
 * name in nid, url in did, path in sub_did, thumb in path and md5 in hash. saveRecord and
 * findRecord both find a row by its encrypted name, so lookups depend on encryptForStorage giving
 * the same output for the same input. Each method runs its own transaction, prints and swallows
 * exceptions, and signals failure through its return value.
 */
package com.sn.shome.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sn.shome.lib.entity.Attachment;
import com.sn.shome.lib.service.connection.DesCrypto;
import com.sn.shome.lib.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库操作
 * 
 */
public class ImageStore {

	private Context context;

	private DatabaseHelper dbHelper;

	private String tableName = "image";


	public ImageStore(Context context) {

	    // The database is chosen by the XMPP user name saved in preferences, or by a fixed default
	    // name when none is saved.
	    dbHelper = DatabaseHelper.getInstance(context, PrefsUtils.getPreferences("nexuc_preferences").getString("XMPP_USERNAME", "vhome"));

		this.context = context;
	}

	// Re-encodes the stored columns of every row in place; returns the number of rows read.
	public int setEncryption(boolean encrypt) {

		SQLiteDatabase db = null;

		ArrayList<Map<String, String>> tempList = new ArrayList<Map<String, String>>();

		try {
			db = dbHelper.getReadableDatabase();
			// An exception anywhere skips setTransactionSuccessful, so endTransaction rolls back
			// every update, and the count returned is 0.
			db.beginTransaction();
			Cursor cursor = db.query(tableName, null, null, null, null, null,
					null);

			// Every row is read and transformed first, and the cursor is closed before any update
			// is written.
			while (cursor.moveToNext()) {

				Map<String, String> tempMap = new HashMap<String, String>();

				String id = cursor.getString(cursor.getColumnIndex("id"));
				tempMap.put("_id", id);

				tempMap.put("nid", DesCrypto.transform(cursor.getString(cursor
						.getColumnIndex("nid")), encrypt));

				tempMap.put("did", DesCrypto.transform(cursor.getString(cursor
						.getColumnIndex("did")), encrypt));

				tempMap.put("sub_did", DesCrypto.transform(cursor.getString(cursor
						.getColumnIndex("sub_did")), encrypt));

				tempMap.put("path", DesCrypto.transform(cursor.getString(cursor
						.getColumnIndex("path")), encrypt));

				tempMap.put("hash", DesCrypto.transform(cursor.getString(cursor
						.getColumnIndex("hash")), encrypt));

				tempList.add(tempMap);
			}
			cursor.close();

			ContentValues values = new ContentValues();
			for (Map<String, String> tempMap : tempList) {
				// One ContentValues is reused for all rows, and clearing it keeps one row's
				// columns from leaking into the next.
				values.clear();

				values.put("nid", tempMap.get("nid"));
				values.put("did", tempMap.get("did"));
				values.put("sub_did", tempMap.get("sub_did"));
				values.put("path", tempMap.get("path"));
				values.put("hash", tempMap.get("hash"));

				db.update(tableName, values, "id=?",
						new String[] { tempMap.get("_id") });
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			tempList.clear();
		} finally {
			if (null != db) {

				db.endTransaction();
			}
		}

		int migrateCount = tempList.size();
		tempList.clear();

		return migrateCount;
	}

	public long saveRecord(Attachment record) {

	    // Stays -1 for a null record or an exception; otherwise it becomes the update's
	    // changed-row count or the insert's new row id.
	    long savedId = -1;

		if (record == null) {
			return savedId;
		}

		SQLiteDatabase db = null;

		Cursor cursor = null;

		ContentValues values = new ContentValues();

		// Null fields are left out of values, so an update keeps the stored column and an insert
		// leaves it empty.
		if (record.name != null) {

			values.put("nid", DesCrypto.encryptForStorage(context, record.name));
		}

		if (record.url != null) {

			values.put("did", DesCrypto.encryptForStorage(context, record.url));
		}

		if (record.path != null) {
			values.put("sub_did", DesCrypto.encryptForStorage(context, record.path));
		}

		if (record.thumb != null) {

			values.put("path", DesCrypto.encryptForStorage(context, record.thumb));
		}

		if (record.md5 != null) {

			values.put("hash", DesCrypto.encryptForStorage(context, record.md5));
		}

		if (record.data != null) {

		    values.put("data", record.data);
		}

		values.put("type", record.type);

		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			String whereClause = "nid=?";
			String[] whereArgs = new String[] { DesCrypto
					.encryptForStorage(context, record.name) };

			cursor = db.query(tableName, null, whereClause, whereArgs, null,
					null, null);

			// A row already stored under this name is overwritten in place, so savedId is then a
			// row count such as 1, not a row id.
			if (cursor != null && cursor.moveToNext()) {
				savedId = db.update(tableName, values, whereClause, whereArgs);
			} else {

				savedId = db.insert(tableName, "nid", values);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (null != db) {

				db.endTransaction();
			}
		}

		return savedId;
	}

	public Attachment findRecord(String name, int path) {

		// A null, empty or whitespace-only name returns null without opening the database.
		if (name == null || name.trim().length() <= 0) {
			return null;
		}

		SQLiteDatabase db = null;

		Cursor cursor = null;

		Attachment result = null;

		try {
			db = dbHelper.getReadableDatabase();

			db.beginTransaction();

			// Both the encrypted name and the type code must match; the path argument is the type
			// code.
			String whereClause = "nid=? and type=?";
			String[] whereArgs = new String[] {
					DesCrypto.encryptForStorage(context, name),
					String.valueOf(path) };

			cursor = db.query(tableName, null, whereClause, whereArgs, null,
					null, null);
			// Only the first matching row is used, and no match leaves result null.
			if (cursor.moveToNext()) {
				result = new Attachment();
				// The name comes from the argument rather than the stored column, so it is not
				// decrypted again.
				result.name = name;
				result.type = path;

				result.path = DesCrypto.decryptForUse(context, cursor.getString(cursor
						.getColumnIndex("sub_did")));

				result.url = DesCrypto.decryptForUse(context, cursor.getString(cursor
						.getColumnIndex("did")));

				result.thumb = DesCrypto.decryptForUse(context, cursor.getString(cursor
						.getColumnIndex("path")));

				result.md5 = DesCrypto.decryptForUse(context, cursor.getString(cursor
						.getColumnIndex("hash")));

				result.data = cursor.getBlob(cursor.getColumnIndex("data"));
				result.type = cursor.getInt(cursor.getColumnIndex("type"));
			}

			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (null != db) {

				db.endTransaction();
			}
		}
		return result;
	}
}

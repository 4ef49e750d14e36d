/*
 * Keeps settings in a table named "condition" that the code treats as holding one row. In that
 * row, data1 and data3 are 0/1 flags, and data2, data6 and data7 are strings stored through
 * DesCrypto. Each save method runs its own transaction and inserts the row if the table is empty,
 * otherwise it updates it, so the first save of any column creates the row that later saves fill
 * in. Each load method reads the first row and falls back to a default when there is no row or an
 * exception is thrown. setEncryption rewrites the stored strings of every row through
 * DesCrypto.transform in one transaction.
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
import java.util.Map;

public class ConditionStore {

	/**
	 * Obtained once in the constructor; every method asks it for a database on each call rather
	 * than holding one open.
	 */
	private DatabaseHelper dbHelper;

	/**
	 * Passed to DesCrypto on every encrypt and decrypt, so both directions use the context given
	 * at construction.
	 */
	private Context context;
	
	private String	tableName 		= "condition";

	/**
	 * The string stored under XMPP_USERNAME in "nexuc_preferences", or "vhome" when it is absent,
	 * is handed with the context to DatabaseHelper.getInstance, so the helper depends on that
	 * preference at construction time.
	 */
	public ConditionStore(Context contextT) {
		String pass = PrefsUtils.getPreferences("nexuc_preferences").getString("XMPP_USERNAME", "vhome"); 
		dbHelper = DatabaseHelper.getInstance(contextT,pass);
		context = contextT;
	}
	/**
	 * data-2
	 */
	public void saveData2(String data) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("data2", DesCrypto.encryptForStorage(context,data));
			// Only whether a first row exists and its id matter here: with no row the values are
			// inserted as a new row, otherwise they update the existing one.
			Cursor cu = db.query(tableName, null, null, null, null, null, null);
			if (!cu.moveToNext()) {
				db.insert(tableName, null, values);
			} else {
				int id = cu.getInt(cu.getColumnIndex("id"));
				values.put("id", id);
				// The where clause is null, so the update touches every row in the table, and the
				// id put above is written back unchanged.
				db.update(tableName, values, null, null);
			}
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				// If setTransactionSuccessful was not reached, endTransaction rolls back, so a
				// failure in encryption or the query leaves the table unchanged; the exception is
				// only printed and the caller is not told.
				db.endTransaction();
			}
		}

	}
/**
 * data-1
 */
	public void saveData1(boolean b) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("data1", b ? 1 : 0);
			Cursor cu = db.query(tableName, null, null, null, null, null, null);
			if (!cu.moveToNext()) {
				db.insert(tableName, null, values);
			} else {
				int id = cu.getInt(cu.getColumnIndex("id"));
				values.put("id", id);
				// Example: saveData1(true) on an empty table inserts a row with data1 = 1; a later
				// saveData3(false) finds that row's id, say 1, and sets data3 = 0 on it while
				// data1 stays 1.
				db.update(tableName, values, null, null);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
	}

	
	/** data-1 holds the encryption flag. */
	public boolean isEncryptionEnabled() {
		// Returns true when no row exists yet, following loadData1's default.
		return loadData1();
	}

	/**
	 * Only the data1 flag is stored; setEncryption is not called, so strings already stored are
	 * not transformed by this method.
	 */
	public void setExtraEncryption(boolean enabled) {
		saveData1(enabled);
	}

	public boolean loadData1() {
		// Defaults to true, so an empty table or a failed read reports the flag as set; only a
		// stored 1 yields true and any other integer yields false.
		boolean result = true;

		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			
			cursor = db.query(tableName, null, null, null, null, null, null);
			
			if(cursor != null && cursor.moveToFirst()){
				int data1 = cursor.getInt(cursor.getColumnIndex("data1"));
				result = data1 == 1?true:false;
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			// The inTransaction check guards endTransaction here; the other loaders end the
			// transaction whenever db is non-null.
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}

		return result;
	}

	public String loadData2() {
		// An empty string, not null, comes back when there is no row or when the query or
		// decryption fails; loadData6 and loadData7 return null in those cases.
		String result = "";

		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.query(tableName, new String[] { "data2" }, null, null, null, null, null);
			if(cursor != null && cursor.moveToFirst()){
				String data = DesCrypto.decryptForUse(context,cursor.getString(cursor.getColumnIndex("data2")));
				result = data;
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
			}
		}
		return result;
	}

	/**
	 * save data-6
	 */
	public void saveData6(String data) {
		SQLiteDatabase db = null;
		// A null argument is replaced by an empty string before encryption, so this method never
		// writes a null into data6.
		if(data == null)
			data = "";
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			String data0 = DesCrypto.encryptForStorage(context, data);
			values.put("data6", data0);
			Cursor cu = db.query(tableName, null, null, null, null, null, null);
			if (!cu.moveToNext()) {
				db.insert(tableName, null, values);
			} else {
				int id = cu.getInt(cu.getColumnIndex("id"));
				values.put("id", id);
				db.update(tableName, values, null, null);
			}
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}

	}
	/**
	 * save data-3
	 */
	public void saveData3(boolean b) {
		SQLiteDatabase db = null;
		try {
			
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("data3", b?1:0);
			Cursor cu = db.query(tableName, null, null, null, null, null, null);
			if (!cu.moveToNext()) {
				db.insert(tableName, null, values);
			} else {
				int id = cu.getInt(cu.getColumnIndex("id"));
				values.put("id", id);
				db.update(tableName, values, null, null);
			}
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}

	}

	/**
	 * Transforms the text columns of every row and returns the number of rows read.
	 */
	public int setEncryption(boolean isLock) {
		SQLiteDatabase db = null;
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String,String>>();
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			Cursor cursor = db.query(tableName, null, null, null, null, null, null);
			// The first pass reads and transforms every row into memory, and the updates run only
			// after the cursor is closed, so the table is not changed while the cursor walks it.
			while (cursor.moveToNext()) {
				Map<String, String> newRow = new HashMap<String, String>();
				newRow.put("id", cursor.getString(cursor.getColumnIndex("id")));
				// Each of the four text columns goes through DesCrypto.transform with the same
				// isLock value, so one call applies one direction to all rows and columns.
				newRow.put("data2", DesCrypto.transform(cursor.getString(cursor.getColumnIndex("data2")), isLock));
				newRow.put("data4", DesCrypto.transform(cursor.getString(cursor.getColumnIndex("data4")), isLock));
				newRow.put("data6", DesCrypto.transform(cursor.getString(cursor.getColumnIndex("data6")), isLock));
				newRow.put("data7", DesCrypto.transform(cursor.getString(cursor.getColumnIndex("data7")), isLock));
				rows.add(newRow);
			}
			
			cursor.close();
		
			ContentValues values = new ContentValues();
			for (Map<String, String> row : rows) {
				// One ContentValues is reused, so it is cleared per row; each update is limited to
				// its own row by id, unlike the save methods, which update with no where clause.
				values.clear();
				values.put("data2",row.get("data2"));
				values.put("data4",row.get("data4"));
				values.put("data6",row.get("data6"));
				values.put("data7",row.get("data7"));
				db.update(tableName,values,"id=?",new String[]{row.get("id")});
			}
			
			// Both passes share one transaction, so if any row fails, endTransaction rolls back
			// every update made so far in this call.
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
			rows.clear();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		// Counts rows read, not rows written; it is 0 when the transaction was rolled back.
		int ret = rows.size();
		rows.clear();
		return ret;
	}
	/**
	 * save data -7
	 */
	public void saveData7(String data) {
		SQLiteDatabase db = null;
		// As in saveData6, null becomes an empty string before encryption, so data7 is never
		// written as null here.
		if(data == null)
			data = "";
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			String data0 = DesCrypto.encryptForStorage(context, data);
			values.put("data7", data0);
			Cursor cu = db.query(tableName, null, null, null, null, null, null);
			if (!cu.moveToNext()) {
				db.insert(tableName, null, values);
			} else {
				int id = cu.getInt(cu.getColumnIndex("id"));
				values.put("id", id);
				db.update(tableName, values, null, null);
			}
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}

	}
	/**
	 * load data-3
	 */
	public boolean loadData3() {
		// Like loadData1, defaults to true when there is no row or the read fails; only a stored 1
		// gives true.
		boolean result = true;

		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.query(tableName, new String[] { "data3" }, null, null, null, null, null);
			if(cursor != null && cursor.moveToFirst()){
				result = cursor.getInt(cursor.getColumnIndex("data3"))==1?true:false;
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
			}
		}
		return result;
	}

	/**
	 * load data-6
	 */
	public String loadData6() {
		// Null is returned when there is no row, when the column is null, or when the read or
		// decryption throws.
		String result = null;

		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.query(tableName, new String[] { "data6" }, null, null, null, null, null);
			if(cursor != null && cursor.moveToFirst()){
				String data6 = cursor.getString(cursor.getColumnIndex("data6"));
				// A null column is returned as null without calling decryptForUse; only non-null
				// text is decrypted.
				if(data6 != null)
					result = DesCrypto.decryptForUse(context,data6);
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
			}
		}
		return result;
	}

	/**
	 * load data-7
	 */
	public String loadData7() {
		String result = null;

		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.query(tableName, new String[] { "data7" }, null, null, null, null, null);
			if(cursor != null && cursor.moveToFirst()){
				String data7 = cursor.getString(cursor.getColumnIndex("data7"));
				// Same rule as loadData6: a stored null stays null, and only non-null text is
				// decrypted.
				if(data7 != null)
					result = DesCrypto.decryptForUse(context,data7);
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.endTransaction();
			}
		}
		return result;
	}
}

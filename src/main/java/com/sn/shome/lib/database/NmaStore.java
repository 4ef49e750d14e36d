/*
 * Persists device records in the nma table of the per-user database, one row per device id. String
 * fields are encrypted with DesCrypto when written and decrypted when read, while the NAT state
 * and URL kinds are stored as integer codes and rebuilt through DeviceRecord setters. saveEntry
 * updates rows whose stored id matches the given id in upper, lower or original case, and it
 * inserts a row when none matches. deleteByDid removes rows by the same match. loadAll and
 * loadAllDetailed both return every row as a map keyed by decrypted id and differ only in how the
 * preferred URL kind is set.
 */
package com.sn.shome.lib.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sn.shome.lib.device.info.DeviceRecord;
import com.sn.shome.lib.service.connection.DesCrypto;
import com.sn.shome.lib.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * nma本地存储
 * 记录设备信息
 */
@SuppressLint("DefaultLocale")
public class NmaStore {

	private static final String TAG = NmaStore.class.getCanonicalName();

	private String tableName = "nma";

	private Context context;

	private DatabaseHelper dbHelper;

	public NmaStore(Context context) {
		super();

		// The database file follows the saved XMPP user name and falls back to a fixed default
		// when none is saved.
		dbHelper = DatabaseHelper.getInstance(context, PrefsUtils.getPreferences("nexuc_preferences")
				.getString("XMPP_USERNAME", "vhome"));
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

			// Rows are collected in full before any update, so the cursor over the table is closed
			// when writing begins.
			while (cursor.moveToNext()) {

				Map<String, String> tempMap = new HashMap<String, String>();

				
				// The integer id is turned back into text to serve as the argument of the id=?
				// update.
				tempMap.put("_id", String.valueOf(cursor.getInt(cursor.getColumnIndex("id"))));
				tempMap.put("did", DesCrypto.transform(cursor.getString(cursor
						.getColumnIndex("did")), encrypt));

				tempMap.put("idl", DesCrypto.transform(cursor.getString(cursor
						.getColumnIndex("idl")), encrypt));

				tempMap.put("iml", DesCrypto.transform(cursor.getString(cursor
						.getColumnIndex("iml")), encrypt));

				tempMap.put("msl", DesCrypto.transform(cursor.getString(cursor
						.getColumnIndex("msl")), encrypt));

				tempMap.put("map", DesCrypto.transform(cursor.getString(cursor
						.getColumnIndex("map")), encrypt));

				tempList.add(tempMap);
			}
			cursor.close();

			ContentValues values = new ContentValues();
			for (Map<String, String> tempMap : tempList) {
				// Clearing the shared ContentValues makes each update carry only the current row's
				// columns.
				values.clear();

				values.put("did", tempMap.get("did"));
				values.put("idl", tempMap.get("idl"));
				values.put("iml", tempMap.get("iml"));
				values.put("msl", tempMap.get("msl"));
				values.put("map", tempMap.get("map"));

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

	/**
	 * Saves one device keyed by its display name. Returns the number of rows updated, the new row
	 * id when none matched, and -1 for a null entity or name or on error. natState, preferredUrl
	 * and lastUrl must be non-null. Otherwise getCode throws, the exception is caught and
	 * the transaction is rolled back.
	 */
	protected long saveEntry(DeviceRecord entity) {

		long savedId = -1;

		// A null entity or id returns -1 before the database is opened.
		if (entity == null || entity.did == null) {
			return savedId;
		}

		SQLiteDatabase db = null;

		ContentValues values = new ContentValues();

		try {

			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			if (entity.did != null) {
				values.put("did", DesCrypto.encryptForStorage(context, entity.did));
			}

			// Null URLs and a null map are left out, so an update keeps their stored values.
			if (entity.idlUrl != null) {
				values.put("idl", DesCrypto.encryptForStorage(context, entity.idlUrl));
			}

			if (entity.imlUrl != null) {
				values.put("iml", DesCrypto.encryptForStorage(context, entity.imlUrl));
			}

			if (entity.mslUrl != null) {
				values.put("msl", DesCrypto.encryptForStorage(context, entity.mslUrl));
			}

			if (entity.map != null) {
				values.put("map", DesCrypto.encryptForStorage(context, entity.map));
			}

			// The description goes to the gw_ext_ip column and is written on every save, unlike
			// the optional columns above.
			values.put("gw_ext_ip", DesCrypto.encryptForStorage(context, entity.description));
			// Enum fields are stored by their integer codes; the load methods read them back with
			// getInt and pass them as strings to the DeviceRecord setters.
			values.put("behind_net", entity.natState.getCode());
			values.put("preferred_path", entity.preferredUrl.getCode());
			
			values.put("last_path", entity.lastUrl.getCode());

			// The error code, the last play time and the four counters are stored unencrypted and
			// overwrite earlier values.
			values.put("last_path_error_code", entity.lastErrorCode);
			values.put("last_paly_timestamp", entity.lastPlayTime);

			values.put("total_play_cnt", entity.tryCount);
			values.put("total_play_success_cnt", entity.successCount);
			values.put("total_nms_play_cnt", entity.mslTryCount);
			values.put("total_nms_play_success_cnt", entity.mslSuccessCount);


			String whereClause = "did=? or did=? or did=?";

			// Matches the id stored in upper, lower or original case.
			String[] whereArgs = new String[] {

					entity.did == null ? "" : DesCrypto.encryptForStorage(
							context, entity.did.toUpperCase()),

					entity.did == null ? "" : DesCrypto.encryptForStorage(
							context, entity.did.toLowerCase()),

					entity.did == null ? "" : DesCrypto.encryptForStorage(
							context, entity.did) };

			// Example: id AbC yields arguments for the encrypted ABC, abc and AbC, so a row stored
			// as abc is updated and its did column is rewritten as the encrypted AbC. If both ABC
			// and abc rows exist, both get the same values and savedId is 2.
			savedId = db.update(tableName, values, whereClause, whereArgs);

			// Zero means no row matched; insert then returns the new row id, or -1 if it fails.
			if (savedId == 0) {

				savedId = db.insert(tableName, "did",
						values);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {

				db.endTransaction();
			}
		}
		return savedId;
	}

	/**
	 * Returns the number of rows deleted, 0 when none matched, and -1 for a null id or on error.
	 */
	protected long deleteByDid(String did) {

		long delId = -1;

		if (did == null) {
			return delId;
		}

		SQLiteDatabase db = null;

		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			// This is the same three-case match as in saveEntry, so one call can remove several
			// rows that differ only in the case of the id.
			String whereClause = "did=? or did=? or did=?";

			String[] whereArgs = new String[] {

			did == null ? "" : DesCrypto.encryptForStorage(context, did.toUpperCase()),

			did == null ? "" : DesCrypto.encryptForStorage(context, did.toLowerCase()),

			did == null ? "" : DesCrypto.encryptForStorage(context, did) };

			delId = db.delete(tableName, whereClause, whereArgs);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {

				db.endTransaction();
			}
		}
		return delId;
	}

	/**
	 * Returns a raw Map of decrypted id to DeviceRecord; on an exception it holds only the rows
	 * read before it.
	 */
	protected Map loadAll() {

		SQLiteDatabase db = null;

		Map<String, DeviceRecord> map = new HashMap<String, DeviceRecord>();

		Cursor cursor = null;

		try {

			// A writable database and a transaction are used even though this method only reads.
			db = dbHelper.getWritableDatabase();

			db.beginTransaction();

			cursor = db.query(tableName, null, null, null, null, null, null);

			if (cursor != null) {

				while (cursor.moveToNext()) {

					DeviceRecord entity = new DeviceRecord();

					// String.valueOf turns a null column into the four-letter text null, and
					// decryptForUse then receives that text.
					entity.did = DesCrypto.decryptForUse(context, String.valueOf(cursor.getString(cursor
							.getColumnIndex("did"))));

					entity.idlUrl = DesCrypto.decryptForUse(context, String.valueOf(cursor.getString(cursor
							.getColumnIndex("idl"))));

					entity.imlUrl = DesCrypto.decryptForUse(context, String.valueOf(cursor.getString(cursor
							.getColumnIndex("iml"))));

					entity.mslUrl = DesCrypto.decryptForUse(context, String.valueOf(cursor.getString(cursor
							.getColumnIndex("msl"))));

					entity.map = DesCrypto.decryptForUse(context, String.valueOf(cursor.getString(cursor
							.getColumnIndex("map"))));

                    String descriptionNew = cursor.getString(cursor
                            .getColumnIndex("gw_ext_ip"));
                    // Unlike the columns above, a null or blank description is not decrypted and
                    // becomes null.
                    if (descriptionNew != null && descriptionNew.trim().length() > 0) {
                        entity.description = DesCrypto.decryptForUse(context, descriptionNew);
                    } else {
                        entity.description = null;
                    }


					// behind_net is read as an integer code and handed to setState as its decimal
					// text, so 2 becomes "2".
					entity.setState(String.valueOf(cursor.getInt(cursor
							.getColumnIndex("behind_net"))));
					
					// The stored preferred path is ignored here.
					entity.preferredUrl=DeviceRecord.UrlKind.MSL_URL;

					// last_path sets the secondary URL kind the same way.
					entity.setSecondaryUrlType(
							String.valueOf(cursor.getInt(cursor
									.getColumnIndex("last_path"))));

					
					entity.lastErrorCode=cursor.getInt(cursor.getColumnIndex("last_path_error_code"));
					entity.lastPlayTime=cursor.getInt(cursor.getColumnIndex("last_paly_timestamp"));

					entity.tryCount=cursor.getInt(cursor.getColumnIndex("total_play_cnt"));
					
					entity.tryCount=cursor.getInt(cursor.getColumnIndex("total_play_cnt"));
					entity.successCount=cursor.getInt(cursor.getColumnIndex("total_play_success_cnt"));
					
					entity.mslTryCount=cursor.getInt(cursor.getColumnIndex("total_nms_play_cnt"));
					entity.mslSuccessCount=cursor.getInt(cursor.getColumnIndex("total_nms_play_success_cnt"));

					// Rows whose ids decrypt to the same string share a key, so the later row in
					// the cursor replaces the earlier one.
					map.put(entity.did, entity);
				}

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
		return map;
	}
	
	/**
	 * Works like loadAll, except that the preferred URL kind is restored from the stored
	 * preferred_path code.
	 */
	protected Map loadAllDetailed() {

		SQLiteDatabase db = null;

		Map<String, DeviceRecord> map = new HashMap<String, DeviceRecord>();

		Cursor cursor = null;

		try {

			db = dbHelper.getWritableDatabase();

			db.beginTransaction();

			cursor = db.query(tableName, null, null, null, null, null, null);

			if (cursor != null) {

				while (cursor.moveToNext()) {

					DeviceRecord entity = new DeviceRecord();

					entity.did = DesCrypto.decryptForUse(context, String.valueOf(cursor.getString(cursor
							.getColumnIndex("did"))));

					entity.idlUrl = DesCrypto.decryptForUse(context, String.valueOf(cursor.getString(cursor
							.getColumnIndex("idl"))));

					entity.imlUrl = DesCrypto.decryptForUse(context, String.valueOf(cursor.getString(cursor
							.getColumnIndex("iml"))));

					entity.mslUrl = DesCrypto.decryptForUse(context, String.valueOf(cursor.getString(cursor
							.getColumnIndex("msl"))));

					entity.map = DesCrypto.decryptForUse(context, String.valueOf(cursor.getString(cursor
							.getColumnIndex("map"))));


                    String descriptionNew = cursor.getString(cursor
                            .getColumnIndex("gw_ext_ip"));
                    if (descriptionNew != null && descriptionNew.trim().length() > 0) {
                        entity.description = DesCrypto.decryptForUse(context, descriptionNew);
                    } else {
                        entity.description = null;
                    }



					entity.setState(String.valueOf(cursor.getInt(cursor
							.getColumnIndex("behind_net"))));

					// Here the preferred_path code saved by saveEntry sets the primary URL kind.
					entity.setPrimaryUrlType(String.valueOf(cursor.getInt(cursor
							.getColumnIndex("preferred_path"))));

					entity.setSecondaryUrlType(
							String.valueOf(cursor.getInt(cursor
									.getColumnIndex("last_path"))));

					
					entity.lastErrorCode=cursor.getInt(cursor.getColumnIndex("last_path_error_code"));
					entity.lastPlayTime=cursor.getInt(cursor.getColumnIndex("last_paly_timestamp"));

					entity.tryCount=cursor.getInt(cursor.getColumnIndex("total_play_cnt"));
					
					entity.tryCount=cursor.getInt(cursor.getColumnIndex("total_play_cnt"));
					entity.successCount=cursor.getInt(cursor.getColumnIndex("total_play_success_cnt"));
					
					entity.mslTryCount=cursor.getInt(cursor.getColumnIndex("total_nms_play_cnt"));
					entity.mslSuccessCount=cursor.getInt(cursor.getColumnIndex("total_nms_play_success_cnt"));

					map.put(entity.did, entity);
				}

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
		// As in loadAll, an exception leaves the map with only the rows read before it and the
		// transaction unconfirmed.
		return map;
	}
	
}

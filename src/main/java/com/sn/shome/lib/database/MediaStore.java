/*
 * Stores device media records in the nimedia table, with did, sub_did, mid and create_date kept in
 * the form DesCrypto.encryptForStorage returns, while type and size stay plain numbers. saveRecord
 * upserts one record per did, sub_did, type and mid, deleteByDid removes all of a device's
 * records, and setEncryption rewrites every row through DesCrypto.transform. Stored ids are only
 * ever compared as transformed strings, so lookups transform several case spellings of the
 * caller's id and accept a match on any of them. Each method runs in its own transaction on the
 * DatabaseHelper handle for the stored account name.
 */
package com.sn.shome.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sn.shome.lib.device.info.DeviceSummary;
import com.sn.shome.lib.msg.nas.MediaResultMessage;
import com.sn.shome.lib.service.connection.DesCrypto;
import com.sn.shome.lib.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MediaStore {
	private static final String TAG = MediaStore.class.getCanonicalName();
	
	private String tableName = "nimedia";
    private DatabaseHelper helper;
    private Context context;
    
    public MediaStore(Context context) {
    	SharedPreferences sharedPrefs = PrefsUtils.getPreferences("nexuc_preferences");
    	helper = DatabaseHelper.getInstance(context,
    			sharedPrefs.getString("XMPP_USERNAME", "vhome"));
        this.context = context;
    }
    
    // Re-writes every row with its columns passed through DesCrypto.transform
    public int setEncryption(boolean isEncryption) {
    	SQLiteDatabase dao = null;
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try {
			dao = helper.getReadableDatabase();
			dao.beginTransaction();
			Cursor c = dao.query(tableName, null, null, null, null, null, null);
			while (c.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				// The stored did, sub_did and type are kept before transforming so each update can
				// find its row; type works as a key because it is never transformed.
				map.put("_did", c.getString(c.getColumnIndex("did")));
				map.put("_subDid", c.getString(c.getColumnIndex("sub_did")));
				map.put("_type", c.getString(c.getColumnIndex("type")));
				map.put("did", DesCrypto.transform(c.getString(c.getColumnIndex("did")), isEncryption));
				map.put("sub_did", DesCrypto.transform(c.getString(c.getColumnIndex("sub_did")), isEncryption));
				map.put("mid", DesCrypto.transform(c.getString(c.getColumnIndex("mid")), isEncryption));
				map.put("create_date", DesCrypto.transform(c.getString(c.getColumnIndex("create_date")), isEncryption));
				rows.add(map);
			}
			c.close();

			ContentValues values = new ContentValues();
			for (Map<String, String> map : rows) {
				values.clear();
				values.put("did", map.get("did"));
				values.put("sub_did", map.get("sub_did"));
				values.put("mid", map.get("mid"));
				values.put("create_date", map.get("create_date"));
				dao.update(tableName, values, "did=? and sub_did=? and type=?",
						new String[] { map.get("_did"), map.get("_subDid"), map.get("_type") });
			}

			dao.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the transaction rolls back and clearing rows makes the method return 0.
			rows.clear();
		} finally {
			if (null != dao)
				dao.endTransaction();
		}
		int result = rows.size();
		rows.clear();
		
		return result;
    }
    
    public long deleteByDid(String appid) {
    	SQLiteDatabase dao = null;
        // Stays -1 if anything throws; otherwise it holds the number of rows deleted, which may be
        // 0.
        long result = -1;
        try {
            dao = helper.getWritableDatabase();
            dao.beginTransaction();
            
            // Only the all-upper and all-lower spellings are matched, so deleteByDid("ab12")
            // removes rows stored from "AB12" or "ab12" but not from "Ab12"; a null appid compares
            // against the empty string.
            String id = ((appid == null) ? "" : DesCrypto.encryptForStorage(context, appid.toUpperCase()));
            String rid = ((appid == null) ? "" : DesCrypto.encryptForStorage(context, appid.toLowerCase()));
            String sql = "did=? or did = ?";
            result = dao.delete(tableName, sql, new String[] {id,rid});
            
            dao.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != dao)
                dao.endTransaction();
        }
        return result;
    }
    
	public long saveRecord(String did, String subDid, MediaResultMessage.MediaType type, DeviceSummary history) {
		
		SQLiteDatabase dao = null;
		long result = -1;
		// The row is written with did and subDid in the caller's own spelling, so an update also
		// replaces a matched row's stored spelling with the new one.
		ContentValues value = new ContentValues();
		value.put("did", DesCrypto.encryptForStorage(context, did));
		value.put("sub_did", DesCrypto.encryptForStorage(context, subDid));
		value.put("type", Integer.valueOf(type.getValue()));
		value.put("mid", DesCrypto.encryptForStorage(context, history.getLabel()));
		value.put("size", Long.valueOf(history.getLastSeen()));
		value.put("create_date", DesCrypto.encryptForStorage(context, history.getDetail()));
		try {
			dao = helper.getWritableDatabase();
			dao.beginTransaction();
			// Upper, lower and given spellings are all tried so that a record saved earlier under
			// another case of the same id is updated, e.g. saving "ab12" after "AB12" matches
			// through upperDid.
			String upperDid = ((did == null) ? "" : DesCrypto.encryptForStorage(context, did.toUpperCase()));
			String lowerDid = ((did == null) ? "" : DesCrypto.encryptForStorage(context, did.toLowerCase()));
			String rawDid = ((did == null) ? "" : DesCrypto.encryptForStorage(context, did));
			
			String upperSubDid = ((subDid == null) ? "" : DesCrypto.encryptForStorage(context, subDid.toUpperCase()));
			String lowerSubDid = ((subDid == null) ? "" : DesCrypto.encryptForStorage(context, subDid.toLowerCase()));
			String rawSubDid = ((subDid == null) ? "" : DesCrypto.encryptForStorage(context, subDid));
			// mid is compared by its transformed label, so the upsert key is did, sub_did, type
			// and label together.
			String sql = "(did=? or did=? or did=?) and (sub_did=? or sub_did=? or sub_did=?) and type=? and mid=? ";
			
			String[] args = new String[] { 
					upperDid, lowerDid, rawDid,
					upperSubDid, lowerSubDid, rawSubDid,
					String.valueOf(type.getValue()), DesCrypto.encryptForStorage(context, history.getLabel()) };
			Cursor c = dao.query(tableName, null, sql, args, null, null, null);
			// Existence is checked first because insert alone would add a duplicate; update yields
			// the count of matched rows while insert yields the new row id or -1, so result means
			// different things in each branch.
			if (c.moveToNext()) {
				result = dao.update(tableName, value, sql, args);
			} else {
				result = dao.insert(tableName, "did", value);
			}
			c.close();

			dao.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != dao)
				dao.endTransaction();
		}
		// Returns -1 if any step threw, after the transaction has rolled back.
		return result;
	}
}

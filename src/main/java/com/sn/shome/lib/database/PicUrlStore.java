/*
 * Keeps a picture URL for each device and name in the nipicurl table, with did, name and url
 * stored as DesCrypto.encryptForStorage output. saveUrl upserts by name and did, getUrl reads the
 * url back through DesCrypto.decryptForUse, deleteByDid removes all of a device's entries, and
 * setEncryption rewrites every row through DesCrypto.transform. did lookups compare the
 * transformed upper- and lower-case spellings of the caller's id. Every method opens its own
 * transaction on the DatabaseHelper handle chosen by the stored account name.
 */
package com.sn.shome.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sn.shome.lib.service.connection.DesCrypto;
import com.sn.shome.lib.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PicUrlStore {
	private static final String TAG = PicUrlStore.class.getCanonicalName();
	private String tableName = "nipicurl";
    private DatabaseHelper helper;
    private Context context;
    
    public PicUrlStore(Context context) {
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
				// The integer id column keys each row, so no original column values need keeping;
				// it is held as a string because update bind arguments are strings.
				map.put("_id", String.valueOf(c.getInt(c.getColumnIndex("id"))));
				map.put("did", DesCrypto.transform(c.getString(c.getColumnIndex("did")), isEncryption));
				map.put("name", DesCrypto.transform(c.getString(c.getColumnIndex("name")), isEncryption));
				map.put("url", DesCrypto.transform(c.getString(c.getColumnIndex("url")), isEncryption));
				rows.add(map);
			}
			c.close();

			ContentValues values = new ContentValues();
			for (Map<String, String> map : rows) {
				values.clear();
				values.put("name", map.get("name"));
				values.put("url", map.get("url"));  
				values.put("did", map.get("did"));
				dao.update(tableName, values, "id=?",
						new String[] { map.get("_id") });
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
    
    public long deleteByDid(String did) {
    	SQLiteDatabase dao = null;
        long result = -1;
        try {
            dao = helper.getWritableDatabase();
            dao.beginTransaction();
            
            // toUpperCase(Locale.getDefault()) maps case the same way as the no-argument calls in
            // saveUrl and getUrl, so all methods agree on spellings; a null did is passed to
            // encryptForStorage as an empty string here, whereas saveUrl and getUrl use an
            // untransformed empty string.
            String did2 = DesCrypto.encryptForStorage(context, (did == null) ? "" : did.toUpperCase(Locale.getDefault()));
            String did1 = DesCrypto.encryptForStorage(context, (did == null) ? "" : did.toLowerCase(Locale.getDefault()));
            String sql = "did=? or did=?";
            result = dao.delete(tableName, sql, new String[] {did2,did1});
            
            dao.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != dao)
                dao.endTransaction();
        }
        return result;
    }
    
	public long saveUrl(String did, String name, String url) {
		
		SQLiteDatabase dao = null;
		long result = -1;
		// did is stored in the caller's spelling, but lookups try only its upper and lower forms,
		// so a did of "Ab12" matches rows stored from "AB12" or "ab12".
		ContentValues value = new ContentValues();
		value.put("did", DesCrypto.encryptForStorage(context, did));
		value.put("name", DesCrypto.encryptForStorage(context, name));
		value.put("url", DesCrypto.encryptForStorage(context, url));
		try {
			dao = helper.getWritableDatabase();
			dao.beginTransaction();
			String upperDid = ((did == null) ? "" : DesCrypto.encryptForStorage(context, did.toUpperCase()));
			String lowerDid = ((did == null) ? "" : DesCrypto.encryptForStorage(context, did.toLowerCase()));
			String sql = "name=? and (did=? or did=?)";
			
			String[] args = new String[] {
					DesCrypto.encryptForStorage(context, name), 
					upperDid, lowerDid};
			// The query decides between update and insert so one name and device keeps one row;
			// update returns the matched row count, insert the new row id or -1.
			Cursor c = dao.query(tableName, null, sql, args, null, null, null);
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
		// Returns -1 when any step threw and the transaction rolled back.
		return result;
	}
	
	public String getUrl(String did, String name) {
		SQLiteDatabase dao = null;
		String result = null;
		try {
			dao = helper.getReadableDatabase();
			dao.beginTransaction();
			String upperDid = ((did == null) ? "" : DesCrypto.encryptForStorage(context, did.toUpperCase()));
			String lowerDid = ((did == null) ? "" : DesCrypto.encryptForStorage(context, did.toLowerCase()));
			String sql = "name=? and (did=? or did=?)";
			
			String[] args = new String[] {
					DesCrypto.encryptForStorage(context, name), upperDid, lowerDid };
			Cursor c = dao.query(tableName, null, sql, args, null, null, null);
			// Only the first matching row is read; when several rows match, which one comes first
			// is left to SQLite's row order.
			if (c.moveToNext()) {
				result = DesCrypto.decryptForUse(context, 
						c.getString(c.getColumnIndex("url")));
			} else {
				result = null;
			}
			c.close();

			dao.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != dao)
				dao.endTransaction();
		}
		return result;
	}
}

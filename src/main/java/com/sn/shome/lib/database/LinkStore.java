/*
 * Stores sensor linkage records in an SQLite table, with each text column except the type code
 * passed through DesCrypto before it is written and after it is read. Each method opens a
 * transaction on the per-user database from DatabaseHelper, runs its query, delete, update or
 * insert, and ends the transaction in a finally block. Rows are found by type code plus sub_did
 * and, for single-link work, lid. Sub_did and lid are matched against the encrypted all-upper and
 * all-lower forms of the given value. Errors are printed and turned into a -1 or empty result
 * instead of being thrown.
 */
package com.sn.shome.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.alarm.model.SensorInfo.ConnectionType;
import com.sn.shome.lib.service.connection.DesCrypto;
import com.sn.shome.lib.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every public method opens its own transaction, so calls do not share state beyond the helper and
 * context set in the constructor.
 */
public class LinkStore {
	private DatabaseHelper dbHelper;
	private Context context;
	/**
	 * Every query, delete and update in this class targets this one table name.
	 */
	private String tableName = "nslinkage";
	
	public LinkStore(Context context){
		// The database is picked by the stored XMPP username, with a fixed default name when that
		// preference is missing, so different users get separate stores.
		this.dbHelper = DatabaseHelper.getInstance(context, PrefsUtils.getPreferences("nexuc_preferences").getString("XMPP_USERNAME", "vhome"));
		this.context = context;
	}
	
	/**
	 * 
	 * @param subDid
	 * @param name
	 * @param type
	 * @return number of deleted
	 */
	public int deleteBySubDid(String subDid, String name, ConnectionType type){
		// Stays -1 when an exception is thrown before delete returns; otherwise it holds the count
		// of removed rows, which can be 0.
		int num = -1;
		// stored values may be in upper or lower case, so both encrypted forms are matched
		String subDid_upper = DesCrypto.encryptForStorage(context, subDid.toUpperCase(Locale.getDefault()));
		String subDid_lower = DesCrypto.encryptForStorage(context, subDid.toLowerCase(Locale.getDefault()));
		// The order of the arguments must follow the placeholders: type first, then the two
		// sub_did forms.
		String[] whereArgs = new String[]{type.getCode(), subDid_upper, subDid_lower};
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// Only all-upper and all-lower spellings are looked for, so a subDid of Ab12 is
			// compared as the encrypted forms of AB12 and ab12.
			num = db.delete(tableName, "type=? and (sub_did=? or sub_did=?)", whereArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Ending without setTransactionSuccessful rolls back, so a failed delete leaves the
			// table unchanged.
			if(db != null)
				db.endTransaction();
		}
		return num;
	}
	
	/**
	 * 
	 * @param subDid
	 * @param name
	 * @param type
	 * @param lid
	 * @return number of deleted
	 */
	public int deleteByLidAndSubDid(String subDid, String name, ConnectionType type, String lid){
		// Holds -1 unless the delete returns a row count.
		int num = -1;
		String subDid_upper = DesCrypto.encryptForStorage(context, subDid.toUpperCase(Locale.getDefault()));
		String subDid_lower = DesCrypto.encryptForStorage(context, subDid.toLowerCase(Locale.getDefault()));
		String lid_upper = DesCrypto.encryptForStorage(context, lid.toUpperCase(Locale.getDefault()));
		String lid_lower = DesCrypto.encryptForStorage(context, lid.toLowerCase(Locale.getDefault()));
		// These arguments follow the placeholder order in the where clause: type, then the two
		// sub_did forms, then the two lid forms. The array lists the lid values before the sub_did
		// values, so sub_did is compared with the lid encodings and lid with the sub_did
		// encodings.
		String[] whereArgs = new String[]{type.getCode(), lid_upper, lid_lower, subDid_upper, subDid_lower};
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			num = db.delete(tableName, "type=? and (sub_did=? or sub_did=?) and (lid=? or lid=?)", whereArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null)
				db.endTransaction();
		}
		return num;
	}
	

    /**
     * Rewrites every row with its text columns passed through DesCrypto.transform.
     * @return number of rows read
     */
    public int setEncryption(boolean encrypt){
    	SQLiteDatabase db = null;
    	ArrayList<Map<String, String>> tmp = new ArrayList<Map<String, String>>();
    	
    	try {
    		// All rows are read into memory first and the cursor is closed before any update runs,
    		// so the writes never touch a table that is still being iterated.
    		db = dbHelper.getReadableDatabase();
    		db.beginTransaction();
    		
    		Cursor c = db.query(tableName, null, null, null, null, null, null);
			while(c.moveToNext()){
				Map<String, String> item = new HashMap<String, String>();
				// The row key is taken from the id column and kept untransformed, because it is
				// used as the where argument for the matching update.
				item.put("_id", c.getString(c.getColumnIndex("id")));
				item.put("lid", DesCrypto.transform(c.getString(c.getColumnIndex("lid")), encrypt));
				item.put("sub_did", DesCrypto.transform(c.getString(c.getColumnIndex("sub_did")), encrypt));
				item.put("name", DesCrypto.transform(c.getString(c.getColumnIndex("name")), encrypt));
				item.put("link_options", DesCrypto.transform(c.getString(c.getColumnIndex("link_options")), encrypt));
				item.put("link_actions", DesCrypto.transform(c.getString(c.getColumnIndex("link_actions")), encrypt));
				item.put("alarm", DesCrypto.transform(c.getString(c.getColumnIndex("alarm")), encrypt));
				tmp.add(item);
			}
			c.close();
			
			// One ContentValues object is reused, and clear removes the previous row's values
			// before the next row is filled.
			ContentValues cv = new ContentValues();
			for(Map<String, String> item:tmp){
				cv.clear();
				cv.put("lid", item.get("lid"));
				cv.put("sub_did", item.get("sub_did"));
				cv.put("name", item.get("name"));
				cv.put("link_options", item.get("link_options"));
				cv.put("link_actions", item.get("link_actions"));
				cv.put("alarm", item.get("alarm"));
				// The type column is not part of the rewrite, so it keeps its stored plain code.
				db.update(tableName, cv, "id=?", new String[]{item.get("_id")});
			}
			
    		db.setTransactionSuccessful();
    	} catch (Exception e) {
    		e.printStackTrace();
    		// Clearing the list makes a failed run return 0, even if some rows were read before
    		// the error.
    		tmp.clear();
    	} finally {
    		if(db != null)
    			db.endTransaction();
    	}
    	
    	// This counts rows read, not rows written; a rolled-back run reports 0.
    	int count = tmp.size();
    	tmp.clear();
    	return count;
    }
	
	/**
	 * Works as an upsert: an existing row matching type, sub_did and lid is updated, otherwise a
	 * new row is inserted.
	 */
	public long saveLink(ManagedSensor sensor){
		long num = -1;
		// Without a sensor or a lid nothing is written and -1 is returned.
		if(sensor != null && sensor.getLid() != null){
			ContentValues cv = new ContentValues();
			cv.put("lid", DesCrypto.encryptForStorage(context, sensor.getLid()));
			// The type code is stored unencrypted, which lets the where clauses compare it
			// directly.
			cv.put("type", sensor.getConnectionType().getCode());
			if(sensor.getSubDid() != null)
				cv.put("sub_did", DesCrypto.encryptForStorage(context, sensor.getSubDid()));
			if(sensor.getName() != null)
				cv.put("name", DesCrypto.encryptForStorage(context, sensor.getName()));
			if(sensor.getStateJson() != null)
				cv.put("alarm", DesCrypto.encryptForStorage(context, sensor.getStateJson()));
			if(sensor.getLinkOptions() != null)
				cv.put("link_options", DesCrypto.encryptForStorage(context, sensor.getLinkOptions()));
			if(sensor.getLinkActions() != null)
				cv.put("link_actions", DesCrypto.encryptForStorage(context, sensor.getLinkActions()));
			
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = dbHelper.getWritableDatabase();
				// The values written in cv keep the sensor's own case, while the lookup keys use
				// the upper and lower case forms.
				String lid = DesCrypto.encryptForStorage(context, sensor.getLid().toUpperCase(Locale.getDefault()));
				String lid_lower = DesCrypto.encryptForStorage(context, sensor.getLid().toLowerCase(Locale.getDefault()));
				String sub_did = sensor.getSubDid() == null ? null : DesCrypto.encryptForStorage(context, sensor.getSubDid().toUpperCase(Locale.getDefault()));
				String sub_did_lower = sensor.getSubDid() == null ? null : DesCrypto.encryptForStorage(context, sensor.getSubDid().toLowerCase(Locale.getDefault()));
				
				db.beginTransaction();
				String where = "type=? and (sub_did=? or sub_did=? ) and (lid=? or lid=?)";
				String[] args = new String[]{
						sensor.getConnectionType().getCode(), sub_did, sub_did_lower, lid, lid_lower
				};
				// A null sub_did cannot be matched with equality in SQL, so the lookup switches to
				// an is null test with three arguments.
				if(sub_did == null){
					where = "type=? and sub_did is null and (lid=? or lid=?)";
					args = new String[]{sensor.getConnectionType().getCode(), lid, lid_lower};
				}
				c = db.query(tableName, null, where, args, null, null, null);
				if(c != null && c.moveToNext()){
					// The result is then the number of updated rows, which can be more than one
					// when several rows match.
					num = db.update(tableName, cv, where, args);
				}else{
					// The result here is the new row id, or -1 if the insert fails, so callers get
					// a count from the update path and an id from this path.
					num = db.insert(tableName, "lid", cv);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(c != null)
					c.close();
				if(db != null)
					db.endTransaction();
			}
		}
		return num;
	}
	
	/**
	 * Returns null for a null or blank subDid, an empty list when nothing matches, and
	 * ManagedSensor objects with decrypted fields otherwise.
	 */
	public List queryLinks(String subDid, ConnectionType type){
		List tmp = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		if(subDid != null && subDid.trim().length() > 0){
			tmp = new ArrayList();
			try {
				db = dbHelper.getReadableDatabase();
				db.beginTransaction();
				
				String did = DesCrypto.encryptForStorage(context, subDid.toUpperCase(Locale.getDefault()));
				String did_lower = DesCrypto.encryptForStorage(context, subDid.toLowerCase(Locale.getDefault()));
				String[] args = new String[]{type.getCode(), did, did_lower};
				c = db.query(tableName, null, "type=? and (sub_did=? or sub_did=?)", args, null, null, null);
				while(c.moveToNext()){
					// The type column is read as stored and used to build the ManagedSensor, and
					// the other columns are decrypted before they are set.
					ManagedSensor bean = new ManagedSensor(c.getString(c.getColumnIndex("type")));
					bean.setLid(DesCrypto.decryptForUse(context, c.getString(c.getColumnIndex("lid"))));
					bean.setSubDid(DesCrypto.decryptForUse(context, c.getString(c.getColumnIndex("sub_did"))));
					bean.setName(DesCrypto.decryptForUse(context, c.getString(c.getColumnIndex("name"))));
					bean.setLinkOptions(DesCrypto.decryptForUse(context, c.getString(c.getColumnIndex("link_options"))));
					bean.setLinkActions(DesCrypto.decryptForUse(context, c.getString(c.getColumnIndex("link_actions"))));
					bean.setAlarm(DesCrypto.decryptForUse(context, c.getString(c.getColumnIndex("alarm"))));
					
					tmp.add(bean);
				}
				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(c != null)
					c.close();
				if(db != null)
					db.endTransaction();
			}
		}
		return tmp;
	}
	
	/**
	 * Same matching rules as saveLink, but it never inserts: when no row matches, update returns
	 * 0.
	 */
	public long updateLink(ManagedSensor sensor){
		long num = -1;
		if(sensor != null && sensor.getLid() != null){
			SQLiteDatabase db = null;
			ContentValues cv = new ContentValues();
			// Fields that are null on the sensor are left out of cv, so those columns keep their
			// stored values.
			cv.put("lid", DesCrypto.encryptForStorage(context, sensor.getLid()));
			cv.put("type", sensor.getConnectionType().getCode());
			if(sensor.getSubDid() != null)
				cv.put("sub_did", DesCrypto.encryptForStorage(context, sensor.getSubDid()));
			if(sensor.getName() != null)
				cv.put("name", DesCrypto.encryptForStorage(context, sensor.getName()));
			if(sensor.getLinkOptions() != null)
				cv.put("link_options", DesCrypto.encryptForStorage(context, sensor.getLinkOptions()));
			if(sensor.getLinkActions() != null)
				cv.put("link_actions", DesCrypto.encryptForStorage(context, sensor.getLinkActions()));
			if(sensor.getStateJson() != null)
				cv.put("alarm", DesCrypto.encryptForStorage(context, sensor.getStateJson()));
			try {
				db = dbHelper.getWritableDatabase();
				String lid = DesCrypto.encryptForStorage(context, sensor.getLid().toUpperCase(Locale.getDefault()));
				String lid_low = DesCrypto.encryptForStorage(context, sensor.getLid().toLowerCase(Locale.getDefault()));
				String sub_did = sensor.getSubDid() == null ? null : DesCrypto.encryptForStorage(context, sensor.getSubDid().toUpperCase(Locale.getDefault()));
				String sub_did_low = sensor.getSubDid() == null ? null : DesCrypto.encryptForStorage(context, sensor.getSubDid().toLowerCase(Locale.getDefault()));
				
				db.beginTransaction();
				String where = "type=? and (sub_did=? or sub_did=?) and (lid=? or lid=?)";
				String[] args = new String[]{
						sensor.getConnectionType().getCode(), sub_did, sub_did_low, lid, lid_low
				};
				if(sub_did == null){
					where = "type=? and sub_did is null and (lid=? or lid=?)";
					args = new String[]{sensor.getConnectionType().getCode(), lid, lid_low};
				}
				// Every matching row receives the same values, including the lid and sub_did
				// written in the sensor's own case.
				num = db.update(tableName, cv, where, args);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(db != null)
					db.endTransaction();
			}
		}
		// Holds -1 for a null sensor, a null lid or an exception, and the updated-row count
		// otherwise.
		return num;
	}

}

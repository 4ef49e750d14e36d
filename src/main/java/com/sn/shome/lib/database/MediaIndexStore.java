/*
 * Rewrites every row of the nimediaindex table inside one transaction, passing did, sub_did,
 * video, alarm and day through DesCrypto.transform in the direction isEncryption selects. The
 * helper is the DatabaseHelper instance returned for the account name stored under XMPP_USERNAME
 * in the nexuc_preferences preferences, so each stored account works on its own database handle.
 */
package com.sn.shome.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sn.shome.lib.service.connection.DesCrypto;
import com.sn.shome.lib.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MediaIndexStore {
	private static final String TAG = MediaIndexStore.class.getCanonicalName();
	
	private String tableName = "nimediaindex";
    private DatabaseHelper helper;
    private Context context;
    
	public MediaIndexStore(Context context) {
		SharedPreferences sharedPrefs = PrefsUtils.getPreferences("nexuc_preferences");
    	helper = DatabaseHelper.getInstance(context,
    			sharedPrefs.getString("XMPP_USERNAME", "vhome"));
        this.context = context;
    }
	
	// Re-writes every row with its columns passed through DesCrypto.transform
	public int setEncryption(boolean isEncryption) {
		SQLiteDatabase dao = null;
		// All rows are read into memory and the cursor is closed before any update, so no update
		// changes a row the cursor is still walking.
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try {
			dao = helper.getReadableDatabase();
			dao.beginTransaction();
			Cursor c = dao.query(tableName, null, null, null, null, null, null);
			while (c.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				// The untransformed did, sub_did and day are kept under underscore keys because
				// each update must find its row by the values stored now, not the new ones.
				map.put("_did", c.getString(c.getColumnIndex("did")));
				map.put("_sub_did", c.getString(c.getColumnIndex("sub_did")));
				map.put("_day", c.getString(c.getColumnIndex("day")));
				map.put("did", DesCrypto.transform(c.getString(c.getColumnIndex("did")), isEncryption));
				map.put("sub_did", DesCrypto.transform(c.getString(c.getColumnIndex("sub_did")), isEncryption));
				String video = c.getString(c.getColumnIndex("video"));
				String alarm = c.getString(c.getColumnIndex("alarm"));
				// A null video or alarm is replaced by an empty string before transform, so it is
				// written back as a transformed empty string rather than null.
				map.put("video", DesCrypto.transform((video != null) ? video : "", isEncryption));
				map.put("alarm", DesCrypto.transform((alarm != null) ? alarm : "", isEncryption));
				map.put("day", DesCrypto.transform(c.getString(c.getColumnIndex("day")), isEncryption));
				rows.add(map);
			}
			c.close();
			
			ContentValues values = new ContentValues();
			for (Map<String, String> map : rows) {
				values.clear();
				values.put("did", map.get("did"));
				values.put("sub_did", map.get("sub_did"));
				values.put("video", map.get("video"));
				values.put("alarm", map.get("alarm"));
				values.put("day", map.get("day"));
				
				// A row with a null did is left unchanged but still counts toward the returned
				// total.
				if (map.get("_did") != null) {
					dao.update(tableName, values, "did=? and sub_did=? and day=?",
							new String[] { map.get("_did"), map.get("_sub_did"), map.get("_day") });
				}
			}

			dao.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception setTransactionSuccessful is skipped, so every update rolls back,
			// and clearing rows makes the method return 0; otherwise it returns the number of rows
			// read, e.g. 5 rows read gives 5.
			rows.clear();
		} finally {
			if (null != dao)
				dao.endTransaction();
		}
		int result = rows.size();
		rows.clear();
		
		return result;
	}
}

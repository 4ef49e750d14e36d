/*
 * Stores per-node records in the conf table of a per-user database, keyed by an encrypted nid plus
 * a type: 1 for device XML and 2 for user XML. Every method opens the helper's database, wraps its
 * query or upsert in a transaction and catches exceptions, returning -1, null or a default
 * instead. Save methods query first, then update the matching row or insert a new one. The
 * lock-password, confirmation and L514 methods share one JSON object kept encrypted in the data2
 * column of the type-2 row. readExtra reads that object, the caller changes it in memory, and
 * saveExtra writes it back whole. setEncryption rewrites every row through DesCrypto.transform.
 */
package com.sn.shome.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sn.shome.lib.service.connection.DesCrypto;
import com.sn.shome.lib.service.connection.HashUtil;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保存某些Node所需要的数据
 * [nid],[xml],[hash],[type],[data1],[data2]
 * PS: nid has encrypted.
 */

public class NodeDataStore{

	/**
	 * Log tag for every LogUtils.debug call in this class.
	 */
	private String tag = NodeDataStore.class.getCanonicalName();
	private DatabaseHelper dbHelper;
	/**
	 * Table used by every query; its columns are nid, xml, hash, type, data1 and data2.
	 */
	private String tableName = "conf";
	private Context context;
	
	public NodeDataStore(Context context){
		// The name passed to DatabaseHelper.getInstance is the XMPP_USERNAME value from
		// nexuc_preferences, falling back to "vhome" when it is absent.
		this.dbHelper = DatabaseHelper.getInstance(context, PrefsUtils
				.getPreferences("nexuc_preferences").getString("XMPP_USERNAME", "vhome"));
		this.context = context;
	}
	
	/**
	 * Reads every row, passes nid, xml, hash, data1 and data2 through DesCrypto.transform with the
	 * given flag, and writes them back in one transaction; type is copied unchanged. Returns the
	 * number of rows rewritten, or 0 on any exception, because the catch empties the list. In that
	 * case the transaction is never marked successful, so endTransaction rolls back any updates
	 * already applied.
	 */
	public int setEncryption(boolean encrypt){
		SQLiteDatabase db = null;
		ArrayList<Map<String, String>> items = new ArrayList<Map<String,String>>();
		
		try {
			//Read All
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();			
			Cursor c = db.query(tableName, null, null, null, null, null, null);			
			while(c.moveToNext()){
				Map<String, String> row = new HashMap<String, String>();
				// "_nid" keeps nid as it is stored now, so the update's WHERE clause still finds
				// the row after the nid column is replaced by its transformed value.
				row.put("_nid", c.getString(c.getColumnIndex("nid")));
				row.put("nid", DesCrypto.transform(c.getString(c.getColumnIndex("nid")), encrypt));
				row.put("xml", DesCrypto.transform(c.getString(c.getColumnIndex("xml")), encrypt));
				row.put("hash", DesCrypto.transform(c.getString(c.getColumnIndex("hash")), encrypt));
				row.put("type", c.getInt(c.getColumnIndex("type")) + "");
				row.put("data1", DesCrypto.transform(c.getString(c.getColumnIndex("data1")), encrypt));
				row.put("data2", DesCrypto.transform(c.getString(c.getColumnIndex("data2")), encrypt));
				items.add(row);				
			}
			c.close();			
			//update		
			ContentValues value = new ContentValues();			
			for(Map<String, String> row: items){
				value.clear();
				value.put("nid", row.get("nid"));
				value.put("xml", row.get("xml"));
				value.put("hash", row.get("hash"));
				value.put("data1", row.get("data1"));
				value.put("data2", row.get("data2"));
				// The WHERE clause matches nid and type together because one nid can own both a
				// type-1 and a type-2 row.
				db.update(
						tableName, 
						value, 
						"nid=? and type=?", 
						new String[]{row.get("_nid"), row.get("type")});				
			}			
			db.setTransactionSuccessful();			
		} catch (Exception e) {
			e.printStackTrace();
			items.clear();
		}finally{
			if(db != null){
				db.endTransaction();
			}
		}
	
		// The count is taken before clear(); after a failure the list is already empty, so the
		// count is 0.
		int total = items.size();
		items.clear();
		
		return total;
	}
	
	/**
	 * Save device xml
	 * 
	 * @param nid
	 * @param xml
	 * @return
	 */
	public long saveDeviceXml(String nid, String xml){
		// Upserts the type-1 row for nid. Returns the number of rows updated when the row exists,
		// the new row id from insert otherwise, and -1 for null input or an exception.
		SQLiteDatabase db = null;
		long ret = -1;
		if(nid == null || xml == null){return ret;}
		
		try{
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			// The lookup key is the encrypted nid, so a row is found only when encryptForStorage
			// gives the same text for the same nid on every call.
			String[] usenid = new String[]{
					DesCrypto.encryptForStorage(context, nid), 
					String.valueOf(1)
			};
            LogUtils.debug(tag, "UpdateDeviceXML : " + nid);
            //update content value
            ContentValues values = new ContentValues();
            values.put("nid", DesCrypto.encryptForStorage(context, nid));            
            values.put("xml", DesCrypto.encryptForStorage(context, xml));
            values.put("type", 1);            
            // Stores the MD5 hex of the plaintext xml, itself encrypted; getConfHash later returns
            // it decrypted.
            values.put("hash", DesCrypto.encryptForStorage(context, HashUtil.getInstance().md5Hex(xml)));
            //if already in database?
            Cursor c = db.query(tableName, null, "nid=? and type=?", usenid, null, null, null);            
            if(c.moveToNext()){
            	//update
            	ret = db.update(tableName, values, "nid=? and type=?", usenid);
            }else{
            	//insert
            	ret = db.insert(tableName, null, values);
            }
            c.close();            
            // endTransaction in the finally block commits only when this line was reached; an
            // exception before it rolls the write back.
            db.setTransactionSuccessful();                  
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.endTransaction();
			}
		}
		
		return ret;
	}
	
	/**
	 * Save user's data
	 * 
	 * @param nid
	 * @param xml
	 * @param data1
	 * @return
	 */
	public long saveUserXml(String nid, String xml, String data1){
		// The same upsert as saveDeviceXml, but on the type-2 row. It stores no hash and leaves
		// data2 alone on update, so the JSON extra data survives a new user XML.
		SQLiteDatabase db = null;
		long ret = -1;
		
		if(nid == null || xml == null){return ret;}
		
		try{
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			
			//SQL params
			String[] usenid = new String[]{
					DesCrypto.encryptForStorage(context, nid), 
					String.valueOf(2)
			};
            
            LogUtils.debug(tag, "UpdateUserXML : " + nid);
            //update content value
            ContentValues values = new ContentValues();
            values.put("nid", DesCrypto.encryptForStorage(context, nid));            
            values.put("xml", DesCrypto.encryptForStorage(context, xml));
            values.put("type", 2);
            // A null data1 is left out of values, so an update keeps the stored data1 and an
            // insert leaves it empty. data1 is written as given, not through encryptForStorage.
            if(data1 != null){
            	values.put("data1", data1);
            }
            //if already in database?
            Cursor c = db.query(tableName, null, "nid=? and type=?", usenid, null, null, null);
            if(c.moveToNext()){
            	//update
            	ret = db.update(tableName, values, "nid=? and type=?", usenid);
            }else{
            	//insert
            	ret = db.insert(tableName, null, values);
            }
            c.close();
            
            db.setTransactionSuccessful();                  
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.endTransaction();
			}
		}
		
		return ret;
	}
	
	/**
	 * Get user's data
	 * 
	 * @param nid
	 * @return
	 */
	public String getUserXmlTime(String nid){
		// Returns data1 of the type-2 row exactly as stored, without decryption, which matches how
		// saveUserXml writes it. Returns null when there is no row or the query fails.
		SQLiteDatabase db = null;
		String ret = null;
		//SQL params
		String[] usenid = new String[]{
				DesCrypto.encryptForStorage(context, nid), 
				String.valueOf(2)
		};
		
		LogUtils.debug(tag, "fetchUserXML : " + nid);
		
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			Cursor c = db.query(tableName, null, "nid=? and type=?", usenid, null, null, null);
            if(c.moveToNext()){
            	ret = c.getString(c.getColumnIndex("data1"));
            }
            c.close();            
            db.setTransactionSuccessful();            
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.endTransaction();
			}
		}
		
		return ret;
	}
	
	/**
	 * Get user infomations.
	 * 
	 * @param nid
	 * @return
	 */
	public String getUserXml(String nid){
		// Returns the decrypted xml of the type-2 row, or null when there is no row or the query
		// fails.
		SQLiteDatabase db = null;
		String ret = null;
		//SQL params
		String[] usenid = new String[]{
				DesCrypto.encryptForStorage(context, nid), 
				String.valueOf(2)
		};
		
		LogUtils.debug(tag, "fetchUserXML : " + nid);
		
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			Cursor c = db.query(tableName, null, "nid=? and type=?", usenid, null, null, null);
            if(c.moveToNext()){
            	ret = DesCrypto.decryptForUse(context, c.getString(c.getColumnIndex("xml")));
            }
            c.close();            
            db.setTransactionSuccessful();            
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.endTransaction();
			}
		}
		
		return ret;
	}
	
	
	
	/**
	 * Modify the data2 (extra info)
	 * 
	 * @param nid
	 * @param extra
	 * @return
	 */
	private long saveExtra(String nid, String extra){
		// Replaces the whole data2 value of the type-2 row with extra, encrypted. An update
		// touches only data2, so xml and data1 stay. With no existing row it inserts one holding
		// only nid, type and data2. Returns the same update count, row id or -1 as the save
		// methods above.
		SQLiteDatabase db = null;
		long ret = -1;
		if(nid == null || extra == null){return ret;}
		
		try{
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			String[] usenid = new String[]{
					DesCrypto.encryptForStorage(context, nid), 
					String.valueOf(2)
			};			
            //update content value
            ContentValues values = new ContentValues();
            values.put("data2", DesCrypto.encryptForStorage(context, extra));            
            //if already in database?
            Cursor c = db.query(tableName, null, "nid=? and type=?", usenid, null, null, null);            
            if(c.moveToNext()){
            	//update
            	ret = db.update(tableName, values, "nid=? and type=?", usenid);
            }else{
            	//insert, with the keys the row is read back by
            	values.put("nid", usenid[0]);
            	// nid reuses the already encrypted key from usenid and type is 2, so the inserted
            	// row matches the key readExtra queries with.
            	values.put("type", 2);
            	ret = db.insert(tableName, null, values);
            }
            c.close();            
            db.setTransactionSuccessful();                  
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.endTransaction();
			}
		}
		
		return ret;
	}
	
	/**
	 * Read  data2 (Extra)
	 * 
	 * @param nid
	 * @return
	 */
	private String readExtra(String nid){
		// Returns the decrypted data2 of the type-2 row, or null when it is absent; the JSON
		// helpers below treat null as an empty object.
		SQLiteDatabase db = null;
		//SQL params
		String[] usenid = new String[]{
				DesCrypto.encryptForStorage(context, nid), 
				String.valueOf(2)
		};
		String ret = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			Cursor c = db.query(tableName, null, "nid=? and type=?", usenid, null, null, null);
            if(c.moveToNext()){
            	ret = DesCrypto.decryptForUse(context, c.getString(c.getColumnIndex("data2")));
            }
            c.close();            
            db.setTransactionSuccessful();            
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.endTransaction();
			}
		}
		
		return ret;
	}
	
	/**
	 * Read HASH (hash)
	 * 
	 * @param nid
	 * @return
	 */
	public String getConfHash(String nid){
		// Returns the decrypted MD5 hash saved with the type-1 device XML, or null when no device
		// XML was saved for nid.
		SQLiteDatabase db = null;
		String ret = null;
		//SQL params
		String[] usenid = new String[]{
				DesCrypto.encryptForStorage(context, nid), 
				String.valueOf(1)
		};
		
		LogUtils.debug(tag, "fetchDeviceXML : " + nid);
		
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			Cursor c = db.query(tableName, null, "nid=? and type=?", usenid, null, null, null);
            if(c.moveToNext()){
            	ret = DesCrypto.decryptForUse(context, c.getString(c.getColumnIndex("hash")));
            }
            c.close();            
            db.setTransactionSuccessful();            
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.endTransaction();
			}
		}
		
		return ret;
	}
	
	/**
	 * Read xml (xml)
	 * 
	 * @param nid
	 * @return
	 */
	public String getDeviceXml(String nid){
		// Returns the decrypted type-1 device XML for nid, or null when none was saved or the
		// query fails.
		SQLiteDatabase db = null;
		String ret = null;
		//SQL params
		String[] usenid = new String[]{
				DesCrypto.encryptForStorage(context, nid), 
				String.valueOf(1)
		};
		
		LogUtils.debug(tag, "fetchDeviceXML : " + nid);
		
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			Cursor c = db.query(tableName, null, "nid=? and type=?", usenid, null, null, null);
            if(c.moveToNext()){
            	ret = DesCrypto.decryptForUse(context, c.getString(c.getColumnIndex("xml")));
            }
            c.close();            
            db.setTransactionSuccessful();            
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.endTransaction();
			}
		}
		
		return ret;
	}
	
	/**
	 * Save Lock Pwd
	 * 
	 * @param nid
	 * @param pwd
	 */
	public void saveLockPwd(String nid, String pwd){
		// Merges lock_pwd into the existing JSON instead of replacing it, so lock_remind and the
		// l514 keys survive. If the stored text is not valid JSON, the constructor throws and
		// nothing is saved.
		if(nid == null || pwd == null){return;}
		
		try{
			String extra = readExtra(nid);
			JSONObject jo;
			
			if(extra == null){
				jo = new JSONObject();
			}else{
				jo = new JSONObject(extra);
			}			
			jo.put("lock_pwd", pwd);			
			saveExtra(nid, jo.toString());			
			LogUtils.debug(tag, "Update Lock Pwd Success");
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Fetch Lock Pwd
	 * 
	 * @param nid
	 * @return
	 */
	public String getLockPwd(String nid){
		// Returns null when nid is null, no extra data exists, the key is missing or the JSON does
		// not parse.
		String ret = null;
		
		if(nid == null){return ret;}
		
		try{
			String extra = readExtra(nid);
			if(extra != null){
				JSONObject jo = new JSONObject(extra);
				if(jo.has("lock_pwd")){
					ret = jo.getString("lock_pwd");
				}
				
				LogUtils.debug(tag, "Fetch Lock Pwd Success");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Save Lock Remind
	 * 
	 * @param nid
	 * @param remind
	 */
	public void setConfirmed(String nid, boolean remind){
		// Stores the flag under lock_remind with the same read-merge-write steps as saveLockPwd.
		if(nid == null){return;}
		
		try{
			String extra = readExtra(nid);
			JSONObject jo;
			
			if(extra == null){
				jo = new JSONObject();
			}else{
				jo = new JSONObject(extra);
			}			
			jo.put("lock_remind", remind);			
			saveExtra(nid, jo.toString());			
			LogUtils.debug(tag, "Update Lock Remind Success");
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Fetch Lock Remind
	 * 
	 * @param nid
	 * @return
	 */
	public boolean isConfirmed(String nid){
		// Starts as true. A null nid, a missing row, a missing key or a parse error all report
		// true; only a stored false returns false.
		boolean ret = true;
		
		if(nid == null){return ret;}
		
		try{
			String extra = readExtra(nid);
			if(extra != null){
				JSONObject jo = new JSONObject(extra);
				if(jo.has("lock_remind")){
					ret = jo.getBoolean("lock_remind");
				}
				
				LogUtils.debug(tag, "Fetch Lock Remind Success : " + ret);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * L514: Save range value
	 * 
	 * @param nid
	 * @param range
	 * @param oid
	 * @param values
	 * @param names
	 */
	public void saveRangeValues(
			String nid, String range, String oid, String[] values, String[] names){
		// Nested layout: jo.l514_range_val holds JSON text for an object that maps each range to
		// JSON text for an array of {oid, val, name}. Each level is stored as a string, so each
		// must be parsed again before it is changed.
		if(nid == null || range == null || oid == null){return;}
		
		try{
			String extra = readExtra(nid);
			JSONObject jo, jrv;
			//Extra info
			if(extra == null){
				jo = new JSONObject();
			}else{
				jo = new JSONObject(extra);
			}
			//Values
			StringBuffer vsb = new StringBuffer();
			// Joins values with "~": {"0","50","100"} becomes "0~50~100", and an empty array gives
			// "". A null values or names array throws, the exception is caught, and nothing is
			// saved.
			for(String value: values){
				vsb.append(value + "~");
			}
			if(vsb.length() > 0){
				vsb.deleteCharAt(vsb.length() - 1);
			}
			String val = vsb.toString();
			//Names
			StringBuffer nsb = new StringBuffer();
			for(String nameRange: names){
				nsb.append(nameRange + "~");
			}
			if(nsb.length() > 0){
				nsb.deleteCharAt(nsb.length() - 1);
			}
			String name = nsb.toString();
			//Range values already saved?
			if(jo.has("l514_range_val")){
				jrv = new JSONObject(jo.getString("l514_range_val"));
				//Check the range is exist
 				if(jrv.has(range)){
 					//If the range has exist
 					JSONArray ja = new JSONArray(jrv.getString(range));
 					boolean finded = false;
 					// Matches the entry by oid. rng is the object held inside ja, so the put calls
 					// below change ja itself and show up in ja.toString().
 					for(int i = 0; i < ja.length(); i++){
 						//search the range
 						JSONObject rng = ja.getJSONObject(i);
 						if(oid.equals(rng.get("oid"))){
 							//find and modify the range
 							finded = true;
 							rng.put("oid", oid);
 							rng.put("val", val);
 							rng.put("name", name);
 							break;
 						}
 					}
 					//if no find, add to range array
 					if(!finded){
 						JSONObject rng = new JSONObject();
 						rng.put("oid", oid);
 						rng.put("val", val);
 						rng.put("name", name);
 						ja.put(rng);
 					}
 					//Update range value
 					jrv.put(range, ja.toString());
 				}else{
 					//first time to save
 					JSONArray ja = new JSONArray();
					JSONObject rng = new JSONObject();
					rng.put("oid", oid);
					rng.put("val", val);
					rng.put("name", name);
					ja.put(rng);
					jrv.put(range, ja.toString());
 				}
			}else{
				//first time to save
				jrv = new JSONObject();
				JSONArray ja = new JSONArray();
				JSONObject rng = new JSONObject();
				rng.put("oid", oid);
				rng.put("val", val);
				rng.put("name", name);
				ja.put(rng);
				jrv.put(range, ja.toString());
			}
			
			// The whole nested structure is written back as one string through saveExtra.
			jo.put("l514_range_val", jrv.toString());
			saveExtra(nid, jo.toString());
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * L514: Fetch one oid's range value
	 * 
	 * @param nid
	 * @param range
	 * @param oid 
	 * @return null when no range value, other return this oid's range value
	 */
	public String getRangeValue(String nid, String range, String oid){
		// Returns the matching entry as JSON text, for example
		// {"oid":"3","val":"0~50~100","name":"Off~Mid~On"}. The loop has no break, so the last
		// match would win, but saveRangeValues keeps only one entry per oid.
		String ret = null;
		
		if(nid == null || range == null || oid == null){return ret;}
		
		try{
			String extra = readExtra(nid);
			if(extra != null){
				JSONObject jo = new JSONObject(extra);
				//Get extra info
				if(jo.has("l514_range_val")){
					JSONObject jrv = new JSONObject(jo.getString("l514_range_val"));
					//Range value has been saved?
					if(jrv.has(range)){
						//Get values of range
						JSONArray ja = new JSONArray(jrv.getString(range));
						//Find this oid value
						for(int i = 0; i < ja.length(); i++){
							//search the range
							JSONObject rng = ja.getJSONObject(i);
							if(oid.equals(rng.get("oid"))){
								//has find
								ret = rng.toString();
							}
						}
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * L514: Save show name
	 * 
	 * @param nid
	 * @param name
	 * @param shower
	 */
	public void saveShowValue(
			String nid, String name, String shower){
		// l514_show is JSON text for an object that maps name to shower. With Android's
		// JSONObject, putting a null shower removes the existing mapping for name.
		if(nid == null || name == null){return;}
		
		try{
			String extra = readExtra(nid);
			JSONObject jo, jrv;
			//Extra info
			if(extra == null){
				jo = new JSONObject();
			}else{
				jo = new JSONObject(extra);
			}
			//Show names already saved?
			if(jo.has("l514_show")){
				jrv = new JSONObject(jo.getString("l514_show"));
			}else{
				jrv = new JSONObject();
			}
			//Set name
			jrv.put(name, shower);
			//Set show
			jo.put("l514_show", jrv.toString());
			//Save
			saveExtra(nid, jo.toString());
			LogUtils.debug(tag, "Update L514 Show");
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * L514: Fetch the name's shower
	 * 
	 * @param nid
	 * @param name
	 * @return
	 */
	public String getShowValue(String nid, String name){
		// Returns the shower saved for name, or null when there is no extra data, no l514_show
		// object or no mapping for name.
		String ret = null;
		if(nid == null){return ret;}
		
		try{
			String extra = readExtra(nid);
			if(extra != null){
				JSONObject jo = new JSONObject(extra);
				//Get extra info
				if(jo.has("l514_show")){
					JSONObject jrv = new JSONObject(jo.getString("l514_show"));
					//Name has been saved?
					if(jrv.has(name)){
						ret = jrv.getString(name);
					}
				}
				
				LogUtils.debug(tag, "Fetch L514 Show");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}
}

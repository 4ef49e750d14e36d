/*
 * Stores device records in the "nsdevice" table of a database picked by the logged-in username,
 * keeping did, sub_did, name and value in DesCrypto's storage form and wire, device_type and
 * defence as plain codes. Every lookup, update and delete compares did and sub_did with the
 * encrypted upper-case and lower-case forms of the argument. Each method opens its own
 * transaction, prints any exception and reports failure as -1, 0, null or an empty list instead of
 * throwing. setEncryption rewrites all rows between plain and encrypted form.
 */
package com.sn.shome.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sn.shome.lib.alarm.model.DeviceInfo;
import com.sn.shome.lib.service.connection.DesCrypto;
import com.sn.shome.lib.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceStore {

	/**
	 * Per-user helper set once in the constructor; every method gets its database from it.
	 */
	private DatabaseHelper dbHelper;

	private String tableName = "nsdevice";

	/**
	 * Passed to every DesCrypto call so that encryption and decryption use this context.
	 */
	private Context context;

	/**
	 * Reads XMPP_USERNAME from the "nexuc_preferences" preferences, using "vhome" when it is
	 * unset, and passes it to DatabaseHelper.getInstance to choose the database.
	 */
	public DeviceStore(Context context) {
		String username = PrefsUtils.getPreferences("nexuc_preferences")
				.getString("XMPP_USERNAME", "vhome");
		dbHelper = DatabaseHelper.getInstance(context, username);
		
		this.context = context;
	}

	/**
	 * 升级db，重写表nsdevice里的数据(重新加密记录)。
	 * 
	 * @param isEncrypted 数据库加密：true加密，false不加密
	 * 
	 * @return 返回处理的记录数
	 */
	public int setEncryption(boolean isEncrypted)
	{
		SQLiteDatabase db = null;
		ArrayList<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		try
		{
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			
			// Every row is read into the list first and the cursor is closed before any update
			// runs, so the loop never writes while it is still iterating.
			Cursor cursor = db.query(tableName, null, null, null, null, null, null);
			while (cursor.moveToNext())
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("_id", cursor.getString(cursor.getColumnIndex("id")));
				// isEncrypted sets which way DesCrypto.transform converts each of the four text
				// columns; wire, device_type and defence are not touched.
				map.put("did", DesCrypto.transform(cursor.getString(cursor.getColumnIndex("did")), isEncrypted));
				map.put("sub_did", DesCrypto.transform(cursor.getString(cursor.getColumnIndex("sub_did")), isEncrypted));
				map.put("name", DesCrypto.transform(cursor.getString(cursor.getColumnIndex("name")), isEncrypted));
				map.put("value", DesCrypto.transform(cursor.getString(cursor.getColumnIndex("value")), isEncrypted));
				
				list.add(map);
			}
			cursor.close();
			
			ContentValues values = new ContentValues();
			for (Map<String, String> map : list) {
				values.clear();
				values.put("did", map.get("did"));
				values.put("sub_did", map.get("sub_did"));
				values.put("name", map.get("name"));
				values.put("value", map.get("value"));
				
				// Rows are matched by their id column, so each row is rewritten in place and no
				// row is added or removed.
				db.update(tableName, values, "id=?", new String[] { map.get("_id") });
			}
			
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			list.clear();
		}
		finally
		{
			// If an exception skipped setTransactionSuccessful, ending the transaction rolls back
			// every update, so the table is left either fully converted or unchanged.
			if (db != null) db.endTransaction();
		}
		
		// This counts the rows read, not the rows written; after a rollback it is zero.
		int len = list.size();
		list.clear();
		
		return len;
	}
	
	/**
	 * 保存一个设备
	 * 
	 * @param device 要保存的设备
	 * 
	 * @return 返回执行保存数据影响的行号
	 */
	public long saveDevice(DeviceInfo device) {
		// did and sub_did are required because they are the match key; a null device or a null id
		// returns -1 without opening the database.
		if (device == null || device.getDid() == null || device.getSubDid() == null) {
			return -1;
		}
		
		ContentValues values = new ContentValues();
		// The stored id keeps the caller's exact case; only the lookup below tries both upper and
		// lower case.
		String did = DesCrypto.encryptForStorage(context, device.getDid());
		String sub_did = DesCrypto.encryptForStorage(context, device.getSubDid());
		
		values.put("did", did);
		values.put("sub_did", sub_did);

		// A null optional field is left out of values, so an update keeps that column's current
		// value and an insert leaves it to the table default.
		if (device.getName() != null) {
			values.put("name", DesCrypto.encryptForStorage(context, device.getName()));
		}
		if (device.getWire() != null) {
			values.put("wire", device.getWire().getValue());
		}
		if (device.getDeviceType() != null) {
			values.put("device_type", device.getDeviceType().getValue());
		}
		if (device.getValue() != null) {
			values.put("value", DesCrypto.encryptForStorage(context, device.getValue()));
		}
		if (device.getDefence() != null) {
			values.put("defence", device.getDefence().getValue());
		}

		SQLiteDatabase db = null;
		Cursor cursor = null;
		long row = -1;

		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			String selection = "(did=? or did=?) and (sub_did=? or sub_did=?)";
			String[] selectionArgs = new String[] { 
						DesCrypto.encryptForStorage(context, device.getDid().toUpperCase(Locale.getDefault())),
						DesCrypto.encryptForStorage(context, device.getDid().toLowerCase(Locale.getDefault())), 
						
						DesCrypto.encryptForStorage(context, device.getSubDid().toUpperCase(Locale.getDefault())),
						DesCrypto.encryptForStorage(context, device.getSubDid().toLowerCase(Locale.getDefault())) };

			cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
			// An existing match is updated and the method returns the number of rows changed, for
			// example 1; otherwise a new row is inserted and the method returns its row id, for
			// example 57, or -1 if the insert fails.
			if (cursor != null && cursor.moveToNext()) {
				row = db.update(tableName, values, selection, selectionArgs);
			} else {
				// "did" is the null-column hack for insert, though values always holds did here.
				row = db.insert(tableName, "did", values);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {cursor.close();}
			if (db != null) {db.endTransaction();}
		}

		return row;
	}

	/**
	 * 批量保存设备
	 * 
	 * @param list 设备列表
	 * 
	 * @return 返回执行保存数据影响的行号
	 */
	public long saveAll(List list) {

		if (list == null || list.size() == 0) {
			return -1;
		}

		long rows = 0;

		for (int i = 0; i < list.size(); i++) {
			// Every element must be a DeviceInfo for this cast to succeed.
			DeviceInfo device = (DeviceInfo) list.get(i);
			long count = saveDevice(device);

			// Results of -1 are skipped and the rest are added up, so update counts and insert row
			// ids are summed together: results 1, -1 and 57 give 58. An empty or null list returns
			// -1, but a list whose saves all fail returns 0.
			rows = count == -1 ? rows : count + rows;
		}

		return rows;
	}

	/**
	 * 查询设备
	 * 
	 * @param did, 设备id
	 * @param sub_did, 子设备id
	 * 
	 * @return, 返回找到的设备，否则返回null
	 */
	public DeviceInfo findDevice(String did, String sub_did) {
		// Blank ids are rejected after trimming, but the query below uses the untrimmed strings.
		if (did == null || did.trim().length() <= 0) {
			return null;
		}
		
		if (sub_did == null || sub_did.trim().length() <= 0) {
			return null;
		}

		DeviceInfo device = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();

			String selection = "(did=? or did=?) and (sub_did=? or sub_did=?)";
			String[] selectionArgs = new String[] { 
						DesCrypto.encryptForStorage(context, did.toUpperCase(Locale.getDefault())), 
						DesCrypto.encryptForStorage(context, did.toLowerCase(Locale.getDefault())),
						
						DesCrypto.encryptForStorage(context, sub_did.toUpperCase(Locale.getDefault())),
						DesCrypto.encryptForStorage(context, sub_did.toLowerCase(Locale.getDefault())) };

			cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
			// Only the first matching row is used even if several rows differ only by the case of
			// their ids.
			if (cursor.moveToNext()) {
				device = new DeviceInfo();

				device.setDid(DesCrypto.decryptForUse(context, cursor.getString(cursor.getColumnIndex("did"))));
				device.setSubDid(DesCrypto.decryptForUse(context, cursor.getString(cursor.getColumnIndex("sub_did"))));
				device.setName(DesCrypto.decryptForUse(context, cursor.getString(cursor.getColumnIndex("name"))));
				// wire, device_type and defence are stored as plain codes, so they skip decryption
				// and go to the setters as raw strings.
				device.setWire(cursor.getString(cursor.getColumnIndex("wire")));
				device.setValue(DesCrypto.decryptForUse(context, cursor.getString(cursor.getColumnIndex("value"))));
				device.setDeviceType(cursor.getString(cursor.getColumnIndex("device_type")));
				device.setDefence(cursor.getString(cursor.getColumnIndex("defence")));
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

			if (db != null) {db.endTransaction();}
		}

		// A device is returned only after toSpecific converts it; no match or any exception
		// returns null.
		return device != null ? device.toSpecific() : null;
	}

	/**
	 * 通过设备id查询子设备列表(查询时忽略大小写敏感)
	 * 
	 * @param did, 设备id
	 * 
	 * @return, 返回子设备列表
	 */
	public List findByDid(String did) {
		// The list is created before the checks, so callers always get a non-null list, empty for
		// a blank did, no match or an early failure.
		List list = new ArrayList();

		if (did == null || did.trim().length() <= 0) {
			return list;
		}

		DeviceInfo device = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {

			db = dbHelper.getReadableDatabase();
			db.beginTransaction();

			String selection = "did=? or did=?";
			String[] selectionArgs = new String[] { 
						DesCrypto.encryptForStorage(context, did.toUpperCase(Locale.getDefault())), 
						DesCrypto.encryptForStorage(context, did.toLowerCase(Locale.getDefault())) };

			cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
			// Unlike findDevice, every matching row becomes an entry, one per sub-device; if an
			// exception stops the loop, the rows already added are still returned.
			while (cursor.moveToNext())
			{
				device = new DeviceInfo();

				device.setDid(DesCrypto.decryptForUse(context, cursor.getString(cursor.getColumnIndex("did"))));
				device.setSubDid(DesCrypto.decryptForUse(context, cursor.getString(cursor.getColumnIndex("sub_did"))));
				device.setName(DesCrypto.decryptForUse(context, cursor.getString(cursor.getColumnIndex("name"))));
				device.setWire(cursor.getString(cursor.getColumnIndex("wire")));
				device.setValue(DesCrypto.decryptForUse(context, cursor.getString(cursor.getColumnIndex("value"))));
				device.setDeviceType(cursor.getString(cursor.getColumnIndex("device_type")));
				device.setDefence(cursor.getString(cursor.getColumnIndex("defence")));
				
				list.add(device.toSpecific());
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

			if (db != null) {db.endTransaction();}
		}

		return list;
	}
	
	/**
	 * 删除数据(根据设备id)
	 * 
	 * @param did 设备id
	 * 
	 * @return row, 删除数据影响的行号。如果did为空，则返回-1。<br />
	 * 				返回值：>0表示成功，否则表示失败。
	 */
	public int deleteByDid(String did)
	{
		int row = -1;
		
		// Only null returns -1; an empty string still goes to the query.
		if (did == null) { return row;}
		
		SQLiteDatabase db = null;
		
		String selection = "did=? or did=?";
		String[] selectionArgs = new String[] { 
					DesCrypto.encryptForStorage(context, did.toUpperCase(Locale.getDefault())), 
		    		DesCrypto.encryptForStorage(context, did.toLowerCase(Locale.getDefault()))  };
		
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			
			// delete returns how many rows matched, so a did with no rows gives 0; row stays -1
			// only when an exception occurs before this call returns.
			row = db.delete(tableName, selection, selectionArgs);
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		
		return row;
	}
	
	/**
	 * 删除数据(根据设备id和子设备id)
	 * 
	 * @param did 设备id
	 * @param subDid 子设备id
	 * 
	 * @return row, 删除数据影响的行号。如果did，subDid中任一空，则返回-1。<br />
	 * 				返回值：>0表示成功，否则表示失败。
	 */
	public int deleteByDidAndSubDid(String did, String subDid) {
		int row = -1;

		// Each id is only checked for null; the case variants are built and encrypted outside the
		// try, before any database work.
		if (did == null || subDid == null) {return row;}

		SQLiteDatabase db = null;

		String selection = "(did=? or did=?) and (sub_did=? or sub_did=?)";
		String[] selectionArgs = new String[] { 
					DesCrypto.encryptForStorage(context, did.toUpperCase(Locale.getDefault())), 
					DesCrypto.encryptForStorage(context, did.toLowerCase(Locale.getDefault())),
					
		    		DesCrypto.encryptForStorage(context, subDid.toUpperCase(Locale.getDefault())), 
		    		DesCrypto.encryptForStorage(context, subDid.toLowerCase(Locale.getDefault())) };

		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			// Only the rows for this one sub-device are removed; other sub-devices of the same did
			// stay.
			row = db.delete(tableName, selection, selectionArgs);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {db.endTransaction();}
		}

		return row;
	}
		
	/**
	 * 代替(替换)一个设备[若存在则更新一个设备，若不存在则新增]
	 * 
	 * @param device 要保存的设备
	 * 
	 * @return 返回执行保存数据影响的行号
	 */
	public long replaceDevice(DeviceInfo device) {
		
		long row = -1;
		SQLiteDatabase db = null;
		
		if (device == null || device.getDid() == null || device.getSubDid() == null) {
			return row;
		}

		// The values are built exactly as in saveDevice, so null optional fields are likewise left
		// unchanged on update.
		ContentValues values = new ContentValues();
		String did = DesCrypto.encryptForStorage(context, device.getDid());
		String sub_did = DesCrypto.encryptForStorage(context, device.getSubDid());
		
		values.put("did", did);
		values.put("sub_did", sub_did);

		if (device.getName() != null) {
			values.put("name", DesCrypto.encryptForStorage(context, device.getName()));
		}
		if (device.getWire() != null) {
			values.put("wire", device.getWire().getValue());
		}
		if (device.getDeviceType() != null) {
			values.put("device_type", device.getDeviceType().getValue());
		}
		if (device.getValue() != null) {
			values.put("value", DesCrypto.encryptForStorage(context, device.getValue()));
		}
		if (device.getDefence() != null) {
			values.put("defence", device.getDefence().getValue());
		}
		
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			String selection = "(did=? or did=?) and (sub_did=? or sub_did=?)";
			String[] selectionArgs = new String[] { 
						DesCrypto.encryptForStorage(context, device.getDid().toUpperCase(Locale.getDefault())),
						DesCrypto.encryptForStorage(context, device.getDid().toLowerCase(Locale.getDefault())), 
						
						DesCrypto.encryptForStorage(context, device.getSubDid().toUpperCase(Locale.getDefault())),
						DesCrypto.encryptForStorage(context, device.getSubDid().toLowerCase(Locale.getDefault())) };

			// The update is tried first and insert runs only when no row changed, which avoids
			// saveDevice's separate lookup query. The result is therefore a changed-row count, a
			// new row id, or -1 when the insert fails or an exception occurs.
			row = db.update(tableName, values, selection, selectionArgs);
			if (row <= 0) {
				row = db.insert(tableName, null, values);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {db.endTransaction();}
		}

		return row;
	}

	/**
	 * Same as findByDid, including the non-null list it returns.
	 */
	public List findDevices(String did) {
		return findByDid(did);
	}
}

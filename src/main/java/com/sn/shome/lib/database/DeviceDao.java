/*
 * Stores Device2 records in the nidevice SQLite table of a per-user database and reads them back,
 * passing text columns through DesCrypto on the way in and out. saveDevice encrypts each field and
 * either updates the matching row or inserts a new one. loadDevices and loadDevice decrypt rows
 * into fresh Device2 objects. The delete methods find rows by did alone, and isNotify and
 * setNotify by did and sub_did; all of these compare against the stored form of the upper- and
 * lower-case id, so they rely on encryptForStorage giving the same text for the same input. Each
 * database method runs in its own transaction, prints any exception it catches and returns a
 * fallback value instead of throwing.
 */
package com.sn.shome.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.device.info.Device2.ShareState;
import com.sn.shome.lib.device.info.Device2.UpgradeState;
import com.sn.shome.lib.device.info.Device2.VersionState;
import com.sn.shome.lib.service.connection.DesCrypto;
import com.sn.shome.lib.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceDao {

     public static final String className = DeviceDao.class.getCanonicalName();
     /**
      * Table that every query, update, insert and delete in this class works on.
      */
     private String tableName = "nidevice";
     private DatabaseHelper helper;
     /**
      * Passed to every DesCrypto.encryptForStorage and decryptForUse call, so stored text is
      * encoded and decoded with the same context.
      */
     private Context context;

     public DeviceDao(Context c) {
          // The database is picked through DatabaseHelper.getInstance by the XMPP_USERNAME stored
          // in the nexuc_preferences file, with "vhome" used when no name is stored.
          helper = DatabaseHelper.getInstance(c, PrefsUtils.getPreferences("nexuc_preferences")
                    .getString("XMPP_USERNAME", "vhome"));
          context = c;
     }
     
     /**
      * 转换所有记录的加密存储方式
      * 
      * @param isEncrypted 转换方向
      * @return 处理的记录条数
      */
     public int setEncryption(boolean isEncrypted) {
          // Holds every row's new column values, plus the old did and sub_did under the keys _did
          // and _subDid. It is filled completely before any update runs.
          ArrayList<Map<String, String>> records = new ArrayList<Map<String, String>>();
          SQLiteDatabase db = null;
          try {
               db = helper.getReadableDatabase();
               db.beginTransaction();
               // dev_type is requested but never copied into a record, so the integer type column
               // keeps its value; only the other thirteen text columns are rewritten.
               String[] columns = {
                         "did", // 0
                         "sub_did",// 1
                         "sub_nid", // 2
                         "dev_type", // 3
                         "dev_type_name", // 4
                         "mac", // 5
                         "name", // 6
                         "share_key", // 7
                         "software_ver", // 8
                         "ip_addr", // 9
                         "hardware_ver",// 10
                         "new_ver", // 11
                         "new_description",// 12
                         "map"
               };
               // All rows are read and the cursor is closed before the first update, so no update
               // runs while this query's cursor is still open.
               Cursor cursor = db.query(tableName, columns, null, null, null, null, null);
               while (cursor.moveToNext()) {
                    Map<String, String> record = new HashMap<String, String>();
                    // original stored keys, used to locate the row for the update
                    record.put("_did", cursor.getString(cursor.getColumnIndex("did")));
                    record.put("_subDid", cursor.getString(cursor.getColumnIndex("sub_did")));
                    record.put("did", DesCrypto.transform(
                              cursor.getString(cursor.getColumnIndex("did")), isEncrypted));
                    record.put("sub_did", DesCrypto.transform(
                              cursor.getString(cursor.getColumnIndex("sub_did")), isEncrypted));
                    record.put("sub_nid", DesCrypto.transform(
                              cursor.getString(cursor.getColumnIndex("sub_nid")), isEncrypted));
                    record.put("dev_type_name", DesCrypto.transform(
                              cursor.getString(cursor.getColumnIndex("dev_type_name")), isEncrypted));
                    record.put("mac", DesCrypto.transform(
                              cursor.getString(cursor.getColumnIndex("mac")), isEncrypted));
                    record.put("name",
                              DesCrypto.transform(cursor.getString(cursor.getColumnIndex("name")), isEncrypted));
                    record.put("share_key", DesCrypto.transform(
                              cursor.getString(cursor.getColumnIndex("share_key")), isEncrypted));
                    record.put("software_ver", DesCrypto.transform(
                              cursor.getString(cursor.getColumnIndex("software_ver")), isEncrypted));
                    record.put("ip_addr", DesCrypto.transform(
                              cursor.getString(cursor.getColumnIndex("ip_addr")), isEncrypted));
                    record.put("hardware_ver", DesCrypto.transform(
                              cursor.getString(cursor.getColumnIndex("hardware_ver")), isEncrypted));
                    record.put("new_ver", DesCrypto.transform(
                              cursor.getString(cursor.getColumnIndex("new_ver")), isEncrypted));
                    record.put("new_description", DesCrypto.transform(
                              cursor.getString(cursor.getColumnIndex("new_description")), isEncrypted));
                    record.put("map",
                              DesCrypto.transform(cursor.getString(cursor.getColumnIndex("map")), isEncrypted));
                    records.add(record);
               }
               cursor.close();
               // One ContentValues object is reused for every row; all thirteen keys are put again
               // on each pass.
               ContentValues values = new ContentValues();
               for (Map<String, String> record : records) {
               
                    values.clear();
                    
                    values.put("did", record.get("did"));
                    values.put("sub_did", record.get("sub_did"));
                    values.put("sub_nid", record.get("sub_nid"));
                    values.put("dev_type_name", record.get("dev_type_name"));
                    values.put("mac", record.get("mac"));
                    values.put("name", record.get("name"));
                    values.put("software_ver", record.get("software_ver"));
                    values.put("share_key", record.get("share_key"));
                    values.put("ip_addr", record.get("ip_addr"));
                    values.put("hardware_ver", record.get("hardware_ver"));
                    values.put("new_ver", record.get("new_ver"));
                    values.put("new_description", record.get("new_description"));
                    values.put("map", record.get("map"));
          
                    // Rows are found by their stored did and sub_did as read, before
                    // transformation. Example: a row stored with plain ids is found by those plain
                    // ids and then gets the transformed ids written into it.
                    db.update(tableName, values, "did=? and sub_did=?", new String[] {
                              record.get("_did"), record.get("_subDid")
                    });
                    
               }
               // Only reached when every row was read and updated, so the whole conversion commits
               // at once. Any exception makes endTransaction roll back every update.
               db.setTransactionSuccessful();
          } catch (Exception e) {
               e.printStackTrace();
               // Clearing the list here makes the method report 0 when anything failed.
               records.clear();
          } finally {
               if (null != db)
                    db.endTransaction();
          }
          // The count is the number of rows read, and 0 when the transaction was rolled back.
          int count = records.size();
          records.clear();
          return count;
     }

     /**
      * Passes each element of the raw list to saveDevice under the same main did. A null or empty
      * list returns -1 without touching the database.
      */
     protected long saveDevices(String did, List list) {
          if (list == null || list.size() == 0)
               return -1;
          long count = -1L;
          // The unchecked cast means any element that is not a Device2 throws ClassCastException
          // out of this method, because the loop has no try block.
          for (Device2 d : (List<Device2>) list) {
               if (saveDevice(did, d) != -1)
                    count++;
          }
          return count;
     }

     /**
      * Upserts one device. Fields are encrypted into ContentValues, then one transaction checks
      * for an existing row with the same did and sub_did, in either letter case, and updates it or
      * inserts a new row.
      */
     protected long saveDevice(String did, Device2 d) {
          long saveResult = -1;
          // A null did or device returns -1 before the database is opened.
          if (did == null || d == null)
               return saveResult;
          ContentValues values = new ContentValues();
          values.put("did", DesCrypto.encryptForStorage(context, did));
          values.put("sub_did", DesCrypto.encryptForStorage(context, d.getSubDid()));
          values.put("sub_nid", DesCrypto.encryptForStorage(context, d.getSubNid()));
          int deviceType = d.getDeviceType();
          // dev_type is stored as a plain integer and is the only identifying column that is not
          // encrypted, so deleteDeviceByType can compare it directly.
          values.put("dev_type", deviceType);// 直接使用DeviceType的整型值
          // Optional text fields are only put when non-null. On an update the row keeps its
          // previous value for any field that is null in d; on an insert that column is left
          // unset.
          if (null != d.getDeviceTypeName())
               values.put("dev_type_name",
                         DesCrypto.encryptForStorage(context, d.getDeviceTypeName()));
          if (null != d.getMac())
               values.put("mac", DesCrypto.encryptForStorage(context, d.getMac()));
          if (null != d.getModel())
               values.put("name", DesCrypto.encryptForStorage(context, d.getModel()));
          // Booleans and enums are stored as 0 or 1. state is 0 only for UpgradeState.down, and
          // any other upgrade state is written as 1.
          values.put("state",
                    (d.getUpgradeState() == UpgradeState.down) ? 0 : 1);
          values.put("wifi_param_synced", (d.isEnabled()) ? 1 : 0);
          values.put("share_key", DesCrypto.encryptForStorage(context, d.getShareKey()));
          values.put("is_sub_dev", (d.isSubDevice()) ? 1 : 0);
          if (d.getSoftwareVersion() != null)
               values.put("software_ver",
                         DesCrypto.encryptForStorage(context, d.getSoftwareVersion()));
          if (d.getIpAddr() != null)
               values.put("ip_addr", DesCrypto.encryptForStorage(context, d.getIpAddr()));
          if (d.getHardwareVersion() != null)
               values.put("hardware_ver",
                         DesCrypto.encryptForStorage(context, d.getHardwareVersion()));
          values.put("has_new_ver",
                    (d.getHasNewVersion() == VersionState.has) ? 1 : 0);
          if (d.getNewVersion() != null)
               values.put("new_ver", DesCrypto.encryptForStorage(context, d.getNewVersion()));
          if (d.getNewDescription() != null)
               values.put("new_description",
                         DesCrypto.encryptForStorage(context, d.getNewDescription()));
          values.put("new_upgrade_result", (d.isNewUpgradeResult()) ? 1 : 0);
          values.put("share", (d.getShare() == ShareState.share) ? 1 : 0);
          // notify is always written as 0, so saving a device clears any flag set earlier by
          // setNotify.
          values.put("notify", 0);
          if (null != d.getMap())
               values.put("map", DesCrypto.encryptForStorage(context, d.getMap()));

          SQLiteDatabase db = null;
          try {
               db = helper.getWritableDatabase();
               db.beginTransaction();
               // 查询子设备
               String sql = "(did=? or did = ? )and (sub_did=? or sub_did=? ) ";
               // Each id is upper-cased and lower-cased with the default locale and then
               // encrypted. Example: did "ab12" is matched by the stored forms of "AB12" and
               // "ab12", and a row only matches if its stored did equals one of these two.
               String[] selectionArgs = {
                         DesCrypto.encryptForStorage(context, did.toUpperCase(Locale.getDefault())),
                         DesCrypto.encryptForStorage(context, did.toLowerCase(Locale.getDefault())),
                         DesCrypto.encryptForStorage(context, d.getSubDid().toUpperCase(Locale.getDefault())),
                         DesCrypto.encryptForStorage(context, d.getSubDid().toLowerCase(Locale.getDefault()))

               };
               Cursor c = db.query(tableName, null, sql, selectionArgs, null, null, null);
               // update returns the number of rows changed, while insert returns the new row id or
               // -1 on failure, so saveResult means different things on the two branches.
               if (c.moveToNext())
                    saveResult = db.update(tableName, values, sql, selectionArgs);
               else
                    saveResult = db.insert(tableName, "did", values);
               c.close();
               // Commits the check and the write together. If an exception is thrown first,
               // endTransaction rolls back and -1 is returned.
               db.setTransactionSuccessful();
          } catch (Exception e) {
               e.printStackTrace();
          } finally {
               if (null != db)
                    db.endTransaction();
          }
          return saveResult;
     }

     /**
      * 删除设备[用户删除主设备]
      * 
      * @param did 设备did
      * @return 成功返回删除的行数 失败返回-1
      */
     protected long deleteDevice(String did) {
          // Stays -1 if anything throws. Example: a null did makes toUpperCase throw inside the
          // try, so the transaction is rolled back and -1 returned.
          long deleteResult = -1;
          SQLiteDatabase db = null;
          try {
               db = helper.getReadableDatabase();
               db.beginTransaction();
               // Only did is compared, so every row stored under this main device is deleted,
               // whatever its sub_did.
               String sql = "did=? or did=?";
               String[] selectionArgs = {
                         DesCrypto.encryptForStorage(context, did.toUpperCase(Locale.getDefault())),
                         DesCrypto.encryptForStorage(context, did.toLowerCase(Locale.getDefault()))
               };
               deleteResult = db.delete(tableName, sql, selectionArgs);
               db.setTransactionSuccessful();
          } catch (SQLiteException e) {
               e.printStackTrace();
          } catch (Exception e) {
               e.printStackTrace();
          } finally {
               if (db != null)
                    db.endTransaction();
          }
          return deleteResult;
     }

     /**
      * With a null deviceType this deletes exactly like deleteDevice. Otherwise it narrows the
      * delete by dev_type, and it returns the deleted row count, or -1 on an exception.
      */
     protected long deleteDeviceByType(String did, Integer deviceType) {
          long deleteResult = -1;
          SQLiteDatabase db = null;
          try {
               db = helper.getReadableDatabase();
               db.beginTransaction();
               String sql = "did=? or did=?";
               String[] selectionArgs = {
                         DesCrypto.encryptForStorage(context, did.toUpperCase(Locale.getDefault())),
                         DesCrypto.encryptForStorage(context, did.toLowerCase(Locale.getDefault()))
               };
               // Example: deviceType 7 deletes only the rows with dev_type 7, while deviceType 3
               // deletes every row whose dev_type is not 7, including types other than 3.
               if (null != deviceType) {
                    // type 7 is removed on its own, every other type together
                    if (deviceType == 7) {
                         // The original did clause is wrapped in parentheses so that the added
                         // dev_type condition applies to both did alternatives.
                         sql = "(" + sql + ") and dev_type=?";
                         selectionArgs = new String[] {
                                   selectionArgs[0], selectionArgs[1], // did
                                   String.valueOf(deviceType)
                         };
                    }
                    else {
                         sql = "(" + sql + ") and dev_type<>?";
                         selectionArgs = new String[] {
                                   selectionArgs[0], selectionArgs[1], // did
                                   String.valueOf(7)
                         };
                    }

               }
               deleteResult = db.delete(tableName, sql, selectionArgs);
               db.setTransactionSuccessful();
          } catch (SQLiteException e) {
               e.printStackTrace();
          } catch (Exception e) {
               e.printStackTrace();
          } finally {
               if (db != null)
                    db.endTransaction();
          }
          return deleteResult;
     }

     /**
      * Returns one decrypted Device2 per row in the table. If an exception is thrown partway, the
      * devices already added are still returned, and on an early failure the list is empty.
      */
     protected List loadDevices() {
          SQLiteDatabase db = null;
          List list = new ArrayList();
          try {
               db = helper.getReadableDatabase();
               db.beginTransaction();
               String[] columns = {
                         "did",
                         "sub_did",
                         "sub_nid",
                         "dev_type",
                         "dev_type_name",
                         "mac",
                         "name",
                         "state",
                         "wifi_param_synced",
                         "share_key",
                         "is_sub_dev",
                         "software_ver",
                         "ip_addr",
                         "hardware_ver",
                         "has_new_ver",
                         "new_ver",
                         "new_description",
                         "new_upgrade_result",
                         "map",
                         "share",
               };
               // Rows are ordered by the did column as stored, which is the encrypted text, not
               // the decrypted id.
               Cursor c = db.query(tableName, columns, null, null, null, null, "did");
               while (c.moveToNext()) {
                    Device2 d = new Device2();
                    d.setDid(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("did"))));
                    d.setSubDid(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("sub_did"))));
                    d.setSubNid(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("sub_nid"))));
                    d.setDeviceTypeName(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("dev_type_name"))));
                    // Here dev_type is read as a string and passed to setDeviceType(String), while
                    // loadDevice reads the same column with getInt.
                    d.setDeviceType(c.getString(c.getColumnIndex("dev_type")));
                    d.setMac(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("mac"))));
                    d.setModel(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("name"))));
                    // Any nonzero stored integer counts as true, up, has or share. Example: state
                    // 2 loads as UpgradeState.up.
                    d.setUpgradeState((c.getInt(c.getColumnIndex("state")) == 0) ? UpgradeState.down
                              : UpgradeState.up);
                    d.setEnabled((c.getInt(c.getColumnIndex("wifi_param_synced")) == 0) ? false
                              : true);
                    d.setShareKey(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("share_key"))));
                    d.setSubDevice((c.getInt(c.getColumnIndex("is_sub_dev")) == 0) ? false : true);
                    String t = c.getString(c.getColumnIndex("software_ver"));
                    // A blank software_ver is not decrypted and leaves the Device2's own default in
                    // place. The other text columns are decrypted even when null.
                    if (t != null && !"".equals(t.trim()))
                         d.setSoftwareVersion(DesCrypto.decryptForUse(context, t));
                    d.setIpAddr(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("ip_addr"))));
                    d.setHardwareVersion(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("hardware_ver"))));
                    d.setHasNewVersion((c.getInt(c.getColumnIndex("has_new_ver")) == 0) ? VersionState.none
                              : VersionState.has);
                    d.setNewVersion(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("new_ver"))));
                    d.setNewDescription(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("new_description"))));
                    d.setNewUpgradeResult((c.getInt(c.getColumnIndex("new_upgrade_result")) == 0) ? false
                              : true);
                    d.setMap(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("map"))));
                    d.setShare((c.getInt(c.getColumnIndex("share")) == 0) ? ShareState.unShare
                              : ShareState.share);
                    list.add(d);
               }
               c.close();
               db.setTransactionSuccessful();
          } catch (SQLiteException e) {
               e.printStackTrace();
          } catch (Exception e) {
               e.printStackTrace();
          } finally {
               if (db != null)
                    db.endTransaction();
          }
          return list;
     }

     /**
      * Looks up one device by main and sub did, matching both the upper- and lower-case stored
      * forms of each id.
      */
     protected Device2 loadDevice(String mainDid, String subDid) {
          SQLiteDatabase db = null;
          // A new Device2 is returned, never null, when the arguments are rejected or no row
          // matches. Callers must check its fields rather than null.
          Device2 device = new Device2();
          // A null mainDid or a null or blank subDid returns the empty Device2 at once.
          if (mainDid == null || subDid == null || subDid.trim().length() <= 0)
               return device;
          try {
               db = helper.getReadableDatabase();
               db.beginTransaction();
               // Same four-argument clause as saveDevice and isNotify, so these methods all agree
               // on which row belongs to a main did and sub did pair.
               String sql = "(did=? or did=?) and (sub_did=? or sub_did=?)";
               String[] selectionArgs = {
                         DesCrypto.encryptForStorage(context, mainDid.toUpperCase(Locale.getDefault())),
                         DesCrypto.encryptForStorage(context, mainDid.toLowerCase(Locale.getDefault())),
                         DesCrypto.encryptForStorage(context, subDid.toUpperCase(Locale.getDefault())),
                         DesCrypto.encryptForStorage(context, subDid.toLowerCase(Locale.getDefault()))

               };
               String[] columns = {
                         "did",
                         "sub_did",
                         "sub_nid",
                         "dev_type",
                         "dev_type_name",
                         "mac",
                         "name",
                         "state",
                         "wifi_param_synced",
                         "share_key",
                         "is_sub_dev",
                         "software_ver",
                         "ip_addr",
                         "hardware_ver",
                         "has_new_ver",
                         "new_ver",
                         "new_description",
                         "new_upgrade_result",
                         "map",
                         "share",

               };
               Cursor c = db.query(tableName, columns, sql, selectionArgs, null, null, null);

               // Only the first matching row is read; if several rows match, the rest are ignored.
               if (c.moveToFirst()) {
                    // subDid is taken from the argument as passed, not decrypted from the row, so
                    // its letter case is the caller's.
                    device.setSubDid(subDid);
                    device.setDid(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("did"))));
                    device.setSubNid(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("sub_nid"))));
                    device.setDeviceTypeName(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("dev_type_name"))));
                    // Unlike loadDevices, dev_type is read with getInt and passed to
                    // setDeviceType(int).
                    device.setDeviceType(c.getInt(c.getColumnIndex("dev_type")));
                    device.setMac(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("mac"))));
                    device.setModel(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("name"))));
                    device.setUpgradeState((c.getInt(c.getColumnIndex("state")) == 0) ? UpgradeState.down
                              : UpgradeState.up);
                    device.setEnabled((c.getInt(c.getColumnIndex("wifi_param_synced")) == 0) ? false
                              : true);
                    device.setShareKey(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("share_key"))));
                    device.setSubDevice((c.getInt(c.getColumnIndex("is_sub_dev")) == 0) ? false : true);
                    String t = c.getString(c.getColumnIndex("software_ver"));
                    // Same rule as in loadDevices: a null or blank software_ver is not decrypted
                    // and the default on the new Device2 stays.
                    if (t != null && !"".equals(t.trim()))
                         device.setSoftwareVersion(DesCrypto.decryptForUse(context, t));
                    device.setIpAddr(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("ip_addr"))));
                    device.setHardwareVersion(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("hardware_ver"))));
                    device.setHasNewVersion((c.getInt(c.getColumnIndex("has_new_ver")) == 0) ? VersionState.none
                              : VersionState.has);
                    device.setNewVersion(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("new_ver"))));
                    device.setNewDescription(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("new_description"))));
                    device.setNewUpgradeResult((c.getInt(c.getColumnIndex("new_upgrade_result")) == 0) ? false
                              : true);
                    device.setMap(DesCrypto.decryptForUse(context,
                              c.getString(c.getColumnIndex("map"))));
                    device.setShare((c.getInt(c.getColumnIndex("share")) == 0) ? ShareState.unShare
                              : ShareState.share);
               }
               c.close();
               db.setTransactionSuccessful();
          } catch (SQLiteException e) {
               e.printStackTrace();
          } catch (Exception e) {
               e.printStackTrace();
          } finally {
               if (db != null)
                    db.endTransaction();
          }
          // Returned even after an exception, so it may hold only the fields set before the
          // failure.
          return device;
     }

     /**
      * Returns the notify flag for one device. A null mainDid or a null or blank subDid, no
      * matching row, or an exception all give false.
      */
     public boolean isNotify(String mainDid, String subDid) {
          SQLiteDatabase db = null;
          boolean isNotify = false;
          if (mainDid == null || subDid == null || subDid.trim().length() <= 0)
               return isNotify;
          try {
               db = helper.getReadableDatabase();
               db.beginTransaction();
               String sql = "(did=? or did=?) and (sub_did=? or sub_did=?)";
               String[] selectionArgs = {
                         DesCrypto.encryptForStorage(context, mainDid.toUpperCase(Locale.getDefault())),
                         DesCrypto.encryptForStorage(context, mainDid.toLowerCase(Locale.getDefault())),
                         DesCrypto.encryptForStorage(context, subDid.toUpperCase(Locale.getDefault())),
                         DesCrypto.encryptForStorage(context, subDid.toLowerCase(Locale.getDefault()))

               };
               // All columns are requested because only notify is read, and it is looked up by
               // name.
               Cursor c = db.query(tableName, null, sql, selectionArgs, null, null, null);
               if (c.moveToFirst()) {
                    // Only the value 1 counts as notified. Example: 0 or 2 gives false, unlike the
                    // flag columns read by the load methods, where any nonzero value is true.
                    isNotify = (c.getInt(c.getColumnIndex("notify")) == 1) ? true : false;
               }
               c.close();
               db.setTransactionSuccessful();
          } catch (SQLiteException e) {
               e.printStackTrace();
          } catch (Exception e) {
               e.printStackTrace();
          } finally {
               if (db != null)
                    db.endTransaction();
          }
          return isNotify;
     }

     /**
      * Updates the notify flag on existing rows and never inserts one. The result is the number of
      * rows updated, which is 0 when no row matches and -1 when an id is null or an exception
      * occurs.
      */
     public long setNotify(String mainDid, String subDid, boolean isNotify) {
          long isNotifyResult = -1;
          // Unlike isNotify, a blank subDid is not rejected here and goes on to the query.
          if (subDid == null || mainDid == null)
               return isNotifyResult;
          ContentValues values = new ContentValues();
          // did and sub_did are rewritten as the stored form of the arguments exactly as given.
          // Example: a row found through "AB12" gets the stored form of "aB12" if that was the
          // argument.
          values.put("did", DesCrypto.encryptForStorage(context, mainDid));
          values.put("sub_did", DesCrypto.encryptForStorage(context, subDid));
          values.put("notify", (isNotify) ? 1 : 0);
          SQLiteDatabase db = null;
          try {
               db = helper.getWritableDatabase();
               db.beginTransaction();
               String sql = "(did=? or did=?) and (sub_did=? or sub_did=?) ";
               String[] selectionArgs = {
                         DesCrypto.encryptForStorage(context, mainDid.toUpperCase(Locale.getDefault())),
                         DesCrypto.encryptForStorage(context, mainDid.toLowerCase(Locale.getDefault())),
                         DesCrypto.encryptForStorage(context, subDid.toUpperCase(Locale.getDefault())),
                         DesCrypto.encryptForStorage(context, subDid.toLowerCase(Locale.getDefault()))

               };

               // All rows matching the upper- or lower-case ids are updated together, and the
               // count is committed only if no exception occurred.
               isNotifyResult = db.update(tableName, values, sql, selectionArgs);
               db.setTransactionSuccessful();
          } catch (Exception e) {
               e.printStackTrace();
          } finally {
               if (null != db)
                    db.endTransaction();
          }
          return isNotifyResult;
     }

}

/*
 * Stores device and contact records in the "roster" SQLite table and reads them back as
 * DeviceRecord objects. Every text column is written through DesCrypto.encryptForStorage and read
 * back through DesCrypto.decryptForUse. WHERE arguments therefore get the same transform before
 * binding, and equality lookups compare transformed text. A device id is matched by probing both
 * its all-upper-case and all-lower-case forms. Inserts and merges go through saveOrUpdate, which
 * asks findContact whether a row exists and then updates by did, updates by uid, or inserts. Each
 * public operation runs in its own transaction and catches its exceptions, reporting failure as
 * -1, null, an empty list or an unfilled record.
 */
package com.sn.shome.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.service.connection.DesCrypto;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An instance caches no rows, so every method queries the database again. It keeps the Context
 * used for all DesCrypto calls and the helper chosen at construction.
 */
public class ContactStore {

    /**
     * Used as the log tag when saveOrUpdate falls back to inserting because the incoming and
     * stored ids do not line up.
     */
    private static final String TAG = ContactStore.class
            .getCanonicalName();

    /**
     * Passed to every encryptForStorage and decryptForUse call, so stored text and lookup
     * arguments are transformed with the same context.
     */
    private Context context;
    /**
     * Every query, update, insert and delete in this class names this table; no method takes a
     * table argument.
     */
    private String tableName = "roster";
    private DatabaseHelper dbHelper;

    /**
     * Three positional placeholders joined by OR. The argument array bound to it must supply one
     * value per placeholder, which is why listByTypeFilter and listAll both pair it with
     * DeviceTypeUtils.specialTypeCodes.
     */
    private String typeFilter = "type =? or type =? or type=? ";

    /**
     * Reads the account name from the "nexuc_preferences" file and falls back to "vhome" when the
     * key is unset. The helper is picked by that name once, here, so later changes to the stored
     * name do not affect an existing ContactStore.
     */
    public ContactStore(final Context context) {
        SharedPreferences prefs = PrefsUtils.getPreferences("nexuc_preferences");
        String myName = prefs.getString("XMPP_USERNAME", "vhome");

        dbHelper = DatabaseHelper.getInstance(context, myName);
        this.context = context;
    }

    /**
     * Writes a prepared column set either into an existing row or as a new row. The caller passes
     * raw ids and an open database with a transaction already begun; this method does not commit.
     * It returns the number of rows updated, the row id of an insert, or 0 when both ids are
     * blank. For example, did "Ab1" plus a stored row with a did gives an update; uid "u7" with no
     * stored row gives an insert.
     */
    private long saveOrUpdate(final String userId, final String deviceId,
                              final ContentValues values, final SQLiteDatabase db) {
        long id = 0;
        // The lookup runs before the blank check. findContact always returns a record and leaves
        // it unfilled when both ids are blank, so p is never null here.
        DeviceRecord p = findContact(deviceId, userId);
        boolean isDidValid = deviceId != null && deviceId.trim().length() > 0;
        boolean isUidValid = userId != null && userId.trim().length() > 0;
        if (!isDidValid && !isUidValid) {
            return id;
        }
        // A stored row counts as found only if the record findContact filled has a non-blank did
        // or uid, not by any row count.
        boolean isOldDidValid = p.did != null && p.did.trim().length() > 0;
        boolean isOldUidValid = p.nid != null && p.nid.trim().length() > 0;
        if (isOldDidValid || isOldUidValid) {
            // Matching by did is preferred, but only when both the incoming id and the stored row
            // have a did. Otherwise the uid branch is tried.
            if (isDidValid && isOldDidValid) {
                // Both case forms are transformed and probed because case folding cannot be done
                // in SQL on transformed text. For "Ab1" the probes are the transforms of "AB1" and
                // "ab1", so a row stored as mixed-case "Ab1" matches neither.
                String upperDid = deviceId.toUpperCase();
                String lowerDid = deviceId.toLowerCase();
                upperDid = DesCrypto.encryptForStorage(context, upperDid);
                lowerDid = DesCrypto.encryptForStorage(context, lowerDid);
                String whereClause = "did =? or did=?";
                String[] probeArr = {upperDid, lowerDid};
                id = db.update(tableName, values, whereClause, probeArr);
            } else if (isUidValid && isOldUidValid) {
                String encryptedUid = DesCrypto.encryptForStorage(context, userId);
                String whereClause = "uid =?";
                String[] probeArr = {encryptedUid};
                id = db.update(tableName, values, whereClause, probeArr);
            } else {
                LogUtils.error(TAG, "did=" + deviceId + ",uid=" + userId + ",oldDid=" + p.did + ",oldUid=" + p.nid);
                id = db.insert(tableName, null, values);
            }
        } else {
            // No stored row has either id, so the values become a new row. Columns absent from
            // values take the table's defaults.
            id = db.insert(tableName, null, values);
        }
        return id;
    }

    /**
     * 根据设备id删除联系人
     */
    protected int deleteByDid(final String deviceId) {
        // Deletes every row whose did equals the transformed lower-case or upper-case form of the
        // id. It returns the number of rows deleted, or -1 when the delete throws.
        int count = 0;
        SQLiteDatabase db = null;
        // A null id is replaced by an empty string instead of being transformed, so no null
        // reaches the bind arguments.
        String d1wheres = deviceId == null ? "" : DesCrypto.encryptForStorage(
                context, deviceId.toLowerCase(Locale.getDefault()));
        String d2wheres = deviceId == null ? "" : DesCrypto.encryptForStorage(
                context, deviceId.toUpperCase(Locale.getDefault()));
        String whereClause = "did=? or did=?";
        String[] probeArr = {d1wheres, d2wheres};
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            count = db.delete(tableName, whereClause, probeArr);
            // Reached only if the delete returned normally. endTransaction in finally then
            // commits; after an exception it rolls back instead.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            count = -1;
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return count;
    }

    /**
     * 根据密钥更新所有联系人
     *
     * @param encode 是否加密
     */
    public int setEncryption(boolean encode) {
        // Rewrites every row, converting each text column with DesCrypto.transform in the
        // direction chosen by encode. It returns the number of rows read, or -1 on any exception.
        int count = 0;
        SQLiteDatabase db = null;
        ArrayList<Map<String, String>> list = new ArrayList<>();
        // The whole pass runs in one transaction, so a failure partway leaves every row in its
        // previous form instead of a mix of converted and unconverted rows.
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            // Every row and column is read with no filter. All rows are copied into memory and the
            // cursor is closed before any update runs.
            Cursor cursor = db.query(tableName, null, null, null, null, null,
                    null);

            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                // The unconverted uid and did are kept under separate keys, _uid and _did, to
                // serve as match keys for the later update. The plain uid and did keys are
                // overwritten with converted values.
                map.put("_uid",
                        cursor.getString(cursor
                                .getColumnIndex("uid")));
                map.put("_did",
                        cursor.getString(cursor
                                .getColumnIndex("did")));

                // Converted columns are uid, did, nick, sign, binduid, device_type, tag, config,
                // imgType, version and phone. Numeric columns and the img and imgHash columns are
                // never read here and stay as stored.
                map.put("uid", DesCrypto
                        .transform(
                                cursor.getString(cursor
                                        .getColumnIndex("uid")),
                                encode));
                map.put("did", DesCrypto.transform(
                        cursor.getString(cursor
                                .getColumnIndex("did")),
                        encode));
                map.put("nick",
                        DesCrypto
                                .transform(
                                        cursor.getString(cursor
                                                .getColumnIndex("nick")),
                                        encode));
                map.put("sign",
                        DesCrypto
                                .transform(
                                        cursor.getString(cursor
                                                .getColumnIndex("sign")),
                                        encode));
                map.put("binduid",
                        DesCrypto
                                .transform(
                                        cursor.getString(cursor
                                                .getColumnIndex("binduid")),
                                        encode));

                map.put("device_type",
                        DesCrypto
                                .transform(
                                        cursor.getString(cursor
                                                .getColumnIndex("device_type")),
                                        encode));
                map.put("tag",
                        DesCrypto
                                .transform(
                                        cursor.getString(cursor
                                                .getColumnIndex("tag")),
                                        encode));
                map.put("config",
                        DesCrypto
                                .transform(
                                        cursor.getString(cursor
                                                .getColumnIndex("config")),
                                        encode));
                map.put("imgType",
                        DesCrypto
                                .transform(
                                        cursor.getString(cursor
                                                .getColumnIndex("imgType")),
                                        encode));
                map.put("version",
                        DesCrypto
                                .transform(
                                        cursor.getString(cursor
                                                .getColumnIndex("version")),
                                        encode));
                map.put("did",
                        DesCrypto.transform(cursor.getString(cursor
                                        .getColumnIndex("did")),
                                encode));
                map.put("did",
                        DesCrypto.transform(cursor.getString(cursor
                                        .getColumnIndex("did")),
                                encode));
                map.put("phone",
                        DesCrypto
                                .transform(
                                        cursor.getString(cursor
                                                .getColumnIndex("phone")),
                                        encode));
                list.add(map);
            }
            cursor.close();
            ContentValues values = new ContentValues();
            // One ContentValues object is reused and cleared for each row, so no column from a
            // previous row carries into the next update.
            for (Map<String, String> map : list) {
                values.clear();
                values.put("uid", map.get("uid"));
                values.put("did", map.get("did"));
                values.put("nick", map.get("nick"));
                values.put("sign", map.get("sign"));
                values.put("binduid", map.get("binduid"));
                values.put("imgType", map.get("imgType"));
                values.put("tag", map.get("tag"));
                values.put("config", map.get("config"));
                values.put("device_type",
                        map.get("device_type"));
                values.put("version", map.get("version"));
                values.put("did", map.get("did"));
                values.put("phone", map.get("phone"));

                String wheres = null;
                // Each row is located by its original did when it has one, otherwise by its
                // original uid. For example, a row stored with a null did and uid X is updated
                // where uid equals X as it was before conversion.
                if (map.get("_did") == null) {
                    wheres = "uid=?";
                    String[] probeArr = {map.get("_uid")};
                    db.update(tableName, values, wheres, probeArr);
                } else {
                    wheres = "did=?";
                    String[] probeArr = {map.get("_did")};
                    db.update(tableName, values, wheres, probeArr);
                }

            }

            // The count is the number of rows read into memory, not the number of rows each update
            // changed.
            count = list.size();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            count = -1;
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        list.clear();
        return count;
    }


    /**
     * 保存联系人
     */
    protected long insertContact(final DeviceRecord data) {
        // Builds the full column set from one DeviceRecord and hands it to saveOrUpdate. It
        // returns the insert row id, the update count, 0 when both ids are blank, or -1 when an
        // exception is thrown.
        SQLiteDatabase db = null;
        long id = 0;
        ContentValues values = new ContentValues();
        String uid = data.nid;
        uid = DesCrypto.encryptForStorage(context, uid);
        String did = data.did;
        did = DesCrypto.encryptForStorage(context, did);

        // The blank check runs on the transformed ids. When an id is left out, the values lack
        // that column and an update keeps the stored one.
        if (uid != null && uid.trim().length() > 0) {
            values.put("uid", uid);
        }
        if (did != null && did.trim().length() > 0) {
            values.put("did", did);
        }
        // Field-to-column mapping used throughout the class: timestamp to hasChanged, name to
        // nick, subDid to sign, ip to binduid, isOwned to isOwner, flag to subscription, mac to
        // tag, ownerId to version, mode to device_type.
        values.put("type", data.type);
        values.put("hasChanged", data.timestamp);
        values.put("nick",
                DesCrypto.encryptForStorage(context, data.name));
        values.put("sign",
                DesCrypto.encryptForStorage(context, data.subDid));
        values.put("binduid",
                DesCrypto.encryptForStorage(context, data.ip));
        // The image is stored only when both the bitmap and its format are set. The hash is
        // computed over the same bytes that are stored. Without both, no image columns are in
        // values, so an update leaves the stored image unchanged.
        if (data.icon != null && data.format != null) {
            byte[] bytes = BitmapUtils.bitmapToBytes(data.icon,
                    data.format);
            values.put("img", bytes);
            values.put("imgHash",
                    StringUtils.sha1Hex(bytes));
            values.put("imgType",
                    DesCrypto.encryptForStorage(context, data.format.toString()));
        }
        values.put("isOwner", data.isOwned);
        values.put("subscription", data.flag);
        values.put("tag",
                DesCrypto.encryptForStorage(context, data.mac));
        values.put("version",
                DesCrypto.encryptForStorage(context, data.ownerId));
        values.put("device_type",
                DesCrypto.encryptForStorage(context, data.mode));

        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // The raw ids are passed, not the transformed ones, because saveOrUpdate and
            // findContact apply the transform themselves.
            id = saveOrUpdate(data.nid, data.did, values, db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            id = -1;
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return id;
    }

    /**
     * 更新版本
     *
     * @param version 版本号
     */
    protected long updateVersion(String did, String version) {
        // Sets the version for rows matching the device id in either case form. It returns the
        // number of rows updated, 0 without touching the database when either argument is null or
        // empty, or -1 on an exception.
        SQLiteDatabase db = null;
        long id = 0;

        if (did == null || "".equals(did) || version == null
                || "".equals(version)) {
            return id;
        }

        ContentValues values = new ContentValues();
        // The did column is also rewritten in the caller's exact spelling. A row stored as "ab1"
        // and updated with "AB1" therefore ends up holding the transform of "AB1".
        values.put("did",
                DesCrypto.encryptForStorage(context, did));
        values.put("version",
                DesCrypto.encryptForStorage(context, version));

        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            String d1wheres = did == null ? "" : DesCrypto.encryptForStorage(
                    context, did.toUpperCase(Locale.getDefault()));
            String d2wheres = did == null ? "" : DesCrypto.encryptForStorage(
                    context, did.toLowerCase(Locale.getDefault()));
            String whereClause = "did=? or did=?";
            String[] probeArr = {d1wheres, d2wheres};
            id = db.update(tableName, values, whereClause, probeArr);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            id = -1;
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return id;
    }

    /**
     * 获取可显示的设备列表
     */
    protected ArrayList<DeviceRecord> listVisible() {
        // Returns visible rows in ascending type order, each as a new DeviceRecord with its text
        // columns passed back through decryptForUse.
        SQLiteDatabase db = null;
        ArrayList<DeviceRecord> list = new ArrayList<DeviceRecord>();
        String[] columns = {"uid",
                "type", "isOwner",
                "hasChanged", "nick",
                "sign", "binduid",
                "img", "subscription",
                "tag", "imghash",
                "imgType", "did",
                "version", "device_type",};

        // Keeps types 1 through 254 and drops subscription 9. For example, rows with type 0 or 255
        // are skipped, and so is a type 3 row with subscription 9.
        String wheres = "type > 0 and type<255 and subscription!=9";
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.query(tableName, columns, wheres, null, null,
                    null, "type");
            DeviceRecord p = null;
            while (cursor.moveToNext()) // 游标从下标为0的位置开始移动
            {
                p = new DeviceRecord();

                String uId = cursor.getString(cursor
                        .getColumnIndex("uid"));
                // The uid is decoded only when the column holds a value, so a row without a uid
                // keeps a null nid. The other text columns are handed to decryptForUse as read.
                if (uId != null) {
                    uId = DesCrypto.decryptForUse(context, uId);
                    p.nid = uId;
                }

                // Numeric columns are copied without any transform.
                p.type = cursor.getInt(cursor
                        .getColumnIndex("type"));
                p.isOwned = cursor.getInt(cursor
                        .getColumnIndex("isOwner"));
                p.timestamp = cursor.getLong(cursor
                        .getColumnIndex("hasChanged"));
                p.did = cursor.getString(cursor
                        .getColumnIndex("did"));

                p.did = DesCrypto.decryptForUse(context, p.did);

                p.name = cursor.getString(cursor
                        .getColumnIndex("nick"));
                p.name = DesCrypto.decryptForUse(context, p.name);
                p.subDid = cursor.getString(cursor
                        .getColumnIndex("sign"));
                p.subDid = DesCrypto.decryptForUse(context, p.subDid);
                p.ip = cursor.getString(cursor
                        .getColumnIndex("binduid"));
                p.ip = DesCrypto.decryptForUse(context, p.ip);
                p.ownerId = cursor.getString(cursor
                        .getColumnIndex("version"));
                p.ownerId = DesCrypto.decryptForUse(context, p.ownerId);
                p.mode = cursor.getString(cursor
                        .getColumnIndex("device_type"));
                p.mode = DesCrypto.decryptForUse(context, p.mode);
                p.flag = cursor.getInt(cursor
                        .getColumnIndex("subscription"));
                p.mac = cursor.getString(cursor
                        .getColumnIndex("tag"));
                p.mac = DesCrypto.decryptForUse(context, p.mac);
                list.add(p);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return list;
    }

    /**
     * 更新设备信息(设备类型、版本号)
     *
     * @param did 设备id
     * @param dt  设备类型
     * @param ver 版本号
     */
    protected void updateDeviceInfo(final String did, final String dt,
                                    final String ver, int m) {
        // Updates device_type and version for rows matching the device id in either case form; a
        // null dt or ver leaves that column untouched. If both are null the values are empty,
        // SQLiteDatabase.update rejects the call, and the catch below only prints it, so nothing
        // is written and the caller is not told.
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            if (dt != null) {
                values.put("device_type",
                        DesCrypto.encryptForStorage(context, dt));
            }
            if (ver != null) {
                values.put("version",
                        DesCrypto.encryptForStorage(context, ver));
            }

            // A null id is replaced by an empty string before the transform, as in the other did
            // lookups.
            String whereClause = "did=? or did=?";
            String d1wheres = did == null ? "" : DesCrypto.encryptForStorage(
                    context, did.toLowerCase(Locale.getDefault()));
            String d2wheres = did == null ? "" : DesCrypto.encryptForStorage(
                    context, did.toUpperCase(Locale.getDefault()));

            String[] probeArr = {d1wheres, d2wheres};
            db.update(tableName, values, whereClause, probeArr);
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
     * 更新或插入联系人
     */
    public void saveAll(final List<DeviceRecord> buddies) {
        // Merges a batch of records in one transaction. For each record it loads the stored row,
        // builds values holding only what should change, and lets saveOrUpdate choose between
        // update and insert. Any exception rolls back the whole batch, because
        // setTransactionSuccessful is reached only after the loop.
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            // update
            for (DeviceRecord contact : buddies) {
                ContentValues values = new ContentValues();
                DeviceRecord op;
                // The stored row is looked up by did when one is given, otherwise by uid. getByDid
                // has no uid fallback, so op can be unfilled even when saveOrUpdate later finds a
                // row by uid; that row then receives the full column set added below.
                if (contact.did != null) {
                    op = getByDid(contact.did);
                } else {
                    op = getByUid(contact.nid);
                }
                // Text columns are added only when non-null, so a missing field in the incoming
                // record keeps the stored value instead of clearing it.
                if (contact.nid != null) {
                    values.put("uid",
                            DesCrypto.encryptForStorage(context, contact.nid));
                }
                // Numeric columns are written only when they differ from the stored row. For
                // example, stored type 3 with incoming 3 is omitted, while incoming 5 is written.
                if (contact.type != op.type) {
                    values.put("type", contact.type);
                }
                if (contact.timestamp != op.timestamp) {
                    values.put("hasChanged",
                            contact.timestamp);
                }

                if (contact.did != null) {
                    values.put("did",
                            DesCrypto.encryptForStorage(context, contact.did));
                }
                if (contact.name != null) {
                    values.put("nick",
                            DesCrypto.encryptForStorage(context, contact.name));
                }
                if (contact.subDid != null) {
                    values.put(
                            "sign",
                            DesCrypto.encryptForStorage(context, contact.subDid));
                }
                if (contact.ip != null) {
                    values.put("binduid",
                            DesCrypto.encryptForStorage(context, contact.ip));
                }
                if (contact.isOwned != op.isOwned) {
                    values.put("isOwner", contact.isOwned);
                }
                if (contact.flag != op.flag) {
                    values.put("subscription", contact.flag);
                }
                if (contact.mac != null) {
                    values.put("tag",
                            DesCrypto.encryptForStorage(context, contact.mac));
                }
                if (contact.mode != null) {
                    values.put(
                            "device_type",
                            DesCrypto.encryptForStorage(context, contact.mode));
                }

                if (contact.pid != null) {
                    values.put("phone",
                            DesCrypto.encryptForStorage(context, contact.pid));
                }

                // insert
                if (op.nid == null && op.did == null) {
                    values.put("type", contact.type);
                    values.put("hasChanged",
                            contact.timestamp);
                    values.put("subscription", contact.flag);
                    values.put("isOwner", contact.isOwned);
                    // Image columns are added only for rows that did not exist. An update of an
                    // existing row never changes its picture.
                    if (contact.icon != null && contact.format != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        contact.icon.compress(contact.format,
                                100, stream);
                        values.put("img",
                                stream.toByteArray());
                        byte[] bytes = BitmapUtils.bitmapToBytes(contact.icon,
                                contact.format);
                        values.put("imgHash",
                                StringUtils.sha1Hex(bytes));
                        values.put("imgType",
                                DesCrypto.encryptForStorage(context,
                                        contact.format.toString()));
                    }
                }
                // The per-record result is not checked. A failed insert or update does not stop
                // the batch unless it throws.
                saveOrUpdate(contact.nid, contact.did, values, db);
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
     * update sign
     */
    public int updateSign(final String userId, final String sign) {
        // Sets sign for rows whose uid equals the transformed id exactly; unlike did lookups, no
        // case variants are tried. It returns the number of rows updated, or -1 on an exception.
        SQLiteDatabase db = null;
        int count = 0;

        ContentValues values = new ContentValues();
        values.put("sign",
                DesCrypto.encryptForStorage(context, sign));
        String whereClause = "uid=?";
        String userIdTem = DesCrypto.encryptForStorage(context, userId);
        String[] probeArr = {userIdTem};
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            count = db.update(tableName, values, whereClause, probeArr);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            count = -1;
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return count;
    }

    public DeviceRecord getByUid(final String userId) {

        // Fills one record from rows matching the uid exactly. With several matches the last row
        // read overwrites the earlier ones. With none, the fresh record comes back unfilled, which
        // saveAll treats as not found when its nid and did are both null.
        SQLiteDatabase db = null;
        DeviceRecord p = new DeviceRecord();
        String[] columns = {"uid",
                "type", "isOwner",
                "hasChanged", "nick",
                "sign", "binduid",
                "img", "subscription",
                "tag", "imgHash",
                "imgType", "did",
                "phone", "version",
                "device_type",};
        String selection = "uid = ?";
        String temUId = DesCrypto.encryptForStorage(context, userId);
        String[] selectionArgs = {temUId};
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.query(tableName, columns, selection,
                    selectionArgs, null, null, null);
            while (cursor.moveToNext()) // 游标从下标为0的位置开始移动
            {
                // Every text column goes through decryptForUse. Numeric columns are copied as
                // stored.
                p.nid = cursor.getString(cursor
                        .getColumnIndex("uid"));
                p.nid = DesCrypto.decryptForUse(context, p.nid);
                p.type = cursor.getInt(cursor
                        .getColumnIndex("type"));
                p.isOwned = cursor.getInt(cursor
                        .getColumnIndex("isOwner"));
                p.timestamp = cursor.getLong(cursor
                        .getColumnIndex("hasChanged"));
                p.did = cursor.getString(cursor
                        .getColumnIndex("did"));
                p.did = DesCrypto.decryptForUse(context, p.did);
                p.name = cursor.getString(cursor
                        .getColumnIndex("nick"));
                p.name = DesCrypto.decryptForUse(context, p.name);
                p.subDid = cursor.getString(cursor
                        .getColumnIndex("sign"));
                p.subDid = DesCrypto.decryptForUse(context, p.subDid);
                p.ip = cursor.getString(cursor
                        .getColumnIndex("binduid"));
                p.ip = DesCrypto.decryptForUse(context, p.ip);
                p.pid = cursor.getString(cursor
                        .getColumnIndex("phone"));
                p.pid = DesCrypto.decryptForUse(context, p.pid);
                p.ownerId = cursor.getString(cursor
                        .getColumnIndex("version"));
                p.ownerId = DesCrypto.decryptForUse(context, p.ownerId);
                p.flag = cursor.getInt(cursor
                        .getColumnIndex("subscription"));
                p.mode = cursor.getString(cursor
                        .getColumnIndex("device_type"));
                p.mode = DesCrypto.decryptForUse(context, p.mode);
                p.mac = cursor.getString(cursor
                        .getColumnIndex("tag"));
                p.mac = DesCrypto.decryptForUse(context, p.mac);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return p;
    }

    /**
     * List all types in typeCodes.
     */
    public List<DeviceRecord> listByTypeFilter() {
        // Loads only uid, did and subscription for rows matching typeFilter, decoding both ids.
        // Every other DeviceRecord field stays as constructed.
        SQLiteDatabase db = null;
        List<DeviceRecord> buddies = new ArrayList<DeviceRecord>();
        String[] columns = {"uid",
                "did",
                "subscription"};

        String selection = typeFilter;
        // The array supplies the three values bound, in order, to typeFilter's placeholders.
        String[] selectionArgs = DeviceTypeUtils.specialTypeCodes;

        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.query(tableName, columns, selection,
                    selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                DeviceRecord buddy = new DeviceRecord();
                buddy.nid = cursor.getString(cursor
                        .getColumnIndex("uid"));
                buddy.nid = DesCrypto.decryptForUse(context, buddy.nid);
                buddy.did = cursor.getString(cursor
                        .getColumnIndex("did"));
                buddy.did = DesCrypto.decryptForUse(context, buddy.did);
                buddy.flag = cursor.getInt(cursor
                        .getColumnIndex("subscription"));
                buddies.add(buddy);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return buddies;
    }

    /**
     * Works like getByUid but matches the device id in both case forms and reads every column. The
     * last matching row wins, and the record is returned unfilled when nothing matches.
     */
    protected DeviceRecord getByDid(final String did) {
        SQLiteDatabase db = null;
        DeviceRecord p = new DeviceRecord();

        String d1wheres = did == null ? "" : DesCrypto.encryptForStorage(
                context, did.toUpperCase(Locale.getDefault()));
        String d2wheres = did == null ? "" : DesCrypto.encryptForStorage(
                context, did.toLowerCase(Locale.getDefault()));
        String whereClause = "did = ? or did = ?";
        String[] probeArr = {d1wheres, d2wheres};
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.query(tableName, null, whereClause, probeArr,
                    null, null, null);

            while (cursor.moveToNext()) // 游标从下标为0的位置开始移动
            {
                p.nid = cursor.getString(cursor
                        .getColumnIndex("uid"));
                p.nid = DesCrypto.decryptForUse(context, p.nid);
                p.type = cursor.getInt(cursor
                        .getColumnIndex("type"));
                p.isOwned = cursor.getInt(cursor
                        .getColumnIndex("isOwner"));
                p.timestamp = cursor.getLong(cursor
                        .getColumnIndex("hasChanged"));

                p.did = cursor.getString(cursor
                        .getColumnIndex("did"));
                p.did = DesCrypto.decryptForUse(context, p.did);
                p.name = cursor.getString(cursor
                        .getColumnIndex("nick"));
                p.name = DesCrypto.decryptForUse(context, p.name);
                p.subDid = cursor.getString(cursor
                        .getColumnIndex("sign"));
                p.subDid = DesCrypto.decryptForUse(context, p.subDid);
                p.ip = cursor.getString(cursor
                        .getColumnIndex("binduid"));
                p.ip = DesCrypto.decryptForUse(context, p.ip);
                p.pid = cursor.getString(cursor
                        .getColumnIndex("phone"));
                p.pid = DesCrypto.decryptForUse(context, p.pid);
                p.ownerId = cursor.getString(cursor
                        .getColumnIndex("version"));
                p.ownerId = DesCrypto.decryptForUse(context, p.ownerId);
                p.flag = cursor.getInt(cursor
                        .getColumnIndex("subscription"));
                p.mode = cursor.getString(cursor
                        .getColumnIndex("device_type"));
                p.mode = DesCrypto.decryptForUse(context, p.mode);
                p.mac = cursor.getString(cursor
                        .getColumnIndex("tag"));
                p.mac = DesCrypto.decryptForUse(context, p.mac);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return p;
    }

    /**
     * Get a particular contact, looked up by device id first and by user id
     * if no device matches.
     *
     * @param deviceId the device id
     * @param userId   the user id
     * @return DeviceRecord
     */
    protected DeviceRecord findContact(final String deviceId, final String userId) {
        SQLiteDatabase db = null;
        DeviceRecord contact = new DeviceRecord();
        String[] columns = {"uid",
                "type", "isOwner",
                "hasChanged", "nick",
                "sign", "binduid",
                "img", "subscription",
                "tag", "imgHash",
                "imgType", "did",
                "phone", "version",
                "device_type",};

        // Both case forms and the uid are transformed up front, even when a branch below does not
        // use them.
        String temD1 = deviceId == null ? "" : deviceId
                .toUpperCase(Locale.getDefault());
        String temD2 = deviceId == null ? "" : deviceId
                .toLowerCase(Locale.getDefault());
        temD1 = DesCrypto.encryptForStorage(context, temD1);
        temD2 = DesCrypto.encryptForStorage(context, temD2);
        String temUId = DesCrypto.encryptForStorage(context, userId);
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            // The did is tried first, and a did of only spaces counts as absent. The uid query
            // runs only when the did query returns zero rows and the uid is non-blank; the first
            // cursor is closed before it. For example, did "ab1" with no rows and uid "u7" leads
            // to a second query by uid.
            if (deviceId != null && deviceId.trim().length() > 0) {
                String selection = "(did = ?  or did = ?)";
                String[] selectionArgs = {temD1, temD2};
                cursor = db.query(tableName, columns, selection, selectionArgs,
                        null, null, "did");
                if (cursor.getCount() <= 0 && userId != null
                        && userId.trim().length() > 0) {
                    cursor.close();
                    selection = " (uid = ?)";
                    String[] selectionArgs2 = {temUId};
                    cursor = db.query(tableName, columns, selection,
                            selectionArgs2, null, null,
                            "uid");
                }
            } else if (userId != null && userId.trim().length() > 0) {
                String selection = " (uid = ?)";
                String[] selectionArgs = {temUId};
                cursor = db.query(tableName, columns, selection, selectionArgs,
                        null, null, "uid");
            }
            // The cursor stays null when both ids are blank. No query runs and the record is
            // returned unfilled.
            if (cursor != null) {
                // Column indexes are resolved once before the loop instead of on every row.
                final int userIdColumn = cursor
                        .getColumnIndex("uid");
                final int typeColumn = cursor
                        .getColumnIndex("type");
                final int isOwnerColumn = cursor
                        .getColumnIndex("isOwner");
                final int isChangedColumn = cursor
                        .getColumnIndex("hasChanged");
                final int deviceIdColumn = cursor
                        .getColumnIndex("did");
                final int userNameColumn = cursor
                        .getColumnIndex("nick");
                final int userMoodColumn = cursor
                        .getColumnIndex("sign");
                final int userIpColumn = cursor
                        .getColumnIndex("binduid");
                final int phoneColumn = cursor
                        .getColumnIndex("phone");
                final int subscriptionColumn = cursor
                        .getColumnIndex("subscription");
                final int deviceTypeColumn = cursor
                        .getColumnIndex("device_type");
                final int tagColumn = cursor
                        .getColumnIndex("tag");
                final int versionColumn = cursor
                        .getColumnIndex("version");

                // Each row overwrites the same record. With rows ordered by did or uid, the one
                // sorting last is what the caller receives.
                while (cursor.moveToNext()) {
                    contact.nid = cursor.getString(userIdColumn);
                    contact.nid = DesCrypto.decryptForUse(context,
                            contact.nid);
                    contact.type = cursor.getInt(typeColumn);
                    contact.isOwned = cursor.getInt(isOwnerColumn);
                    contact.timestamp = cursor.getLong(isChangedColumn);
                    contact.did = cursor.getString(deviceIdColumn);
                    contact.did = DesCrypto.decryptForUse(context,
                            contact.did);
                    contact.name = cursor.getString(userNameColumn);
                    contact.name = DesCrypto.decryptForUse(context,
                            contact.name);
                    contact.subDid = cursor.getString(userMoodColumn);
                    contact.subDid = DesCrypto.decryptForUse(context,
                            contact.subDid);
                    contact.ip = cursor.getString(userIpColumn);
                    contact.ip = DesCrypto.decryptForUse(context,
                            contact.ip);
                    contact.pid = cursor.getString(phoneColumn);
                    contact.pid = DesCrypto.decryptForUse(context,
                            contact.pid);

                    contact.flag = cursor.getInt(subscriptionColumn);
                    contact.mode = cursor.getString(deviceTypeColumn);
                    contact.mode = DesCrypto.decryptForUse(context,
                            contact.mode);
                    contact.mac = cursor.getString(tagColumn);
                    contact.mac = DesCrypto
                            .decryptForUse(context, contact.mac);
                    contact.ownerId = cursor.getString(versionColumn);
                    contact.ownerId = DesCrypto.decryptForUse(context,
                            contact.ownerId);

                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return contact;
    }

    /**
     * List all contacts whose type matches the type filter.
     */
    public List<DeviceRecord> listAll() {
        // Same filter and bound values as listByTypeFilter, but every column is read and every
        // text field decoded, giving one full record per matching row. The image is not loaded.
        SQLiteDatabase db = null;
        List<DeviceRecord> buddies = new ArrayList<DeviceRecord>();

        String selection = this.typeFilter;
        String[] selectionArgs = DeviceTypeUtils.specialTypeCodes;
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.query(tableName, null, selection,
                    selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                DeviceRecord buddy = new DeviceRecord();

                buddy.nid = cursor.getString(cursor
                        .getColumnIndex("uid"));
                buddy.nid = DesCrypto.decryptForUse(context, buddy.nid);
                buddy.type = cursor.getInt(cursor
                        .getColumnIndex("type"));
                buddy.isOwned = cursor.getInt(cursor
                        .getColumnIndex("isOwner"));
                buddy.timestamp = cursor.getLong(cursor
                        .getColumnIndex("hasChanged"));

                buddy.did = cursor.getString(cursor
                        .getColumnIndex("did"));
                buddy.did = DesCrypto.decryptForUse(context, buddy.did);

                buddy.name = cursor.getString(cursor
                        .getColumnIndex("nick"));
                buddy.name = DesCrypto.decryptForUse(context, buddy.name);
                buddy.subDid = cursor
                        .getString(cursor
                                .getColumnIndex("sign"));
                buddy.subDid = DesCrypto.decryptForUse(context, buddy.subDid);
                buddy.ip = cursor
                        .getString(cursor
                                .getColumnIndex("binduid"));
                buddy.ip = DesCrypto.decryptForUse(context, buddy.ip);
                buddy.pid = cursor
                        .getString(cursor
                                .getColumnIndex("phone"));
                buddy.pid = DesCrypto.decryptForUse(context, buddy.pid);
                buddy.ownerId = cursor.getString(cursor
                        .getColumnIndex("version"));
                buddy.ownerId = DesCrypto.decryptForUse(context,
                        buddy.ownerId);

                buddy.flag = cursor
                        .getInt(cursor
                                .getColumnIndex("subscription"));
                buddy.mode = cursor.getString(cursor
                        .getColumnIndex("device_type"));
                buddy.mode = DesCrypto.decryptForUse(context, buddy.mode);
                buddy.mac = cursor
                        .getString(cursor
                                .getColumnIndex("tag"));
                buddy.mac = DesCrypto.decryptForUse(context, buddy.mac);
                buddies.add(buddy);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return buddies;
    }

    /**
     * Returns the decoded nick of the row whose uid matches exactly; if several rows match, the
     * last one read wins. It returns null when nothing matches or the query throws.
     */
    public String getNick(final String userId) {
        SQLiteDatabase db = null;
        String[] columns = {"nick"};
        String selection = "uid = ? ";
        String temUId = DesCrypto.encryptForStorage(context, userId);
        String[] selectionArgs = {temUId};
        String name = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.query(tableName, columns, selection,
                    selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor
                        .getColumnIndex("nick"));
                name = DesCrypto.decryptForUse(context, name);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return name;
    }

    /**
     * 获取版本
     */
    protected String getVersion(final String deviceId) {
        // Returns the decoded version for the device id, trying both case forms. The last matching
        // row wins, and the result is null when none matches or on an exception.
        SQLiteDatabase db = null;
        String[] columns = {"version"};
        String selection = "did = ? or did = ?";
        String temD11 = deviceId == null ? "" : DesCrypto.encryptForStorage(
                context, deviceId.toUpperCase(Locale.getDefault()));
        String temD22 = deviceId == null ? "" : DesCrypto.encryptForStorage(
                context, deviceId.toLowerCase(Locale.getDefault()));
        String[] selectionArgs = {temD11, temD22};
        String version = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.query(tableName, columns, selection,
                    selectionArgs, null, null, null);
            while (cursor.moveToNext()) // 游标从下标为0的位置开始移动
            {
                version = cursor.getString(cursor
                        .getColumnIndex("version"));
                version = DesCrypto.decryptForUse(context, version);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return version;
    }

    /**
     * 获取设置项目
     */
    protected String getConfig(final String deviceId) {
        // Returns the decoded config of the first row matching the device id in either case form.
        // It takes the first row through moveToFirst, whereas getVersion keeps the last, and
        // returns null when no row matches.
        SQLiteDatabase db = null;
        String[] columns = {"did",
                "config"};
        String selection = "did = ? or did = ?";
        String temD11 = deviceId == null ? "" : DesCrypto.encryptForStorage(
                context, deviceId.toUpperCase(Locale.getDefault()));
        String temD22 = deviceId == null ? "" : DesCrypto.encryptForStorage(
                context, deviceId.toLowerCase(Locale.getDefault()));
        String[] selectionArgs = {temD11, temD22};
        String config = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.query(tableName, columns, selection,
                    selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                config = cursor.getString(cursor
                        .getColumnIndex("config"));
                config = DesCrypto.decryptForUse(context, config);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return config;
    }
}

/*
 * Creates and opens the per-user SQLite database: the username is the database file name and the
 * schema version is 30. A single static instance is shared and replaced whenever a different
 * username is requested, and DAOs such as ConversationDao obtain it through getInstance. onCreate
 * builds either a lone download-log table for the "vhome" name or the full chat, roster, device,
 * media and configuration schema plus one default condition row. onUpgrade adds the conf table to
 * databases below version 30 and hands the rest of the migration to a DbUpgradeThread.
 */
package com.sn.shome.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sn.shome.lib.service.connection.DbUpgradeThread;
import com.sn.shome.lib.utils.LogUtils;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The CREATE statements use IF NOT EXISTS, so running one again, as onUpgrade does with
     * SQL_CREATE_CONF, leaves an existing table and its rows in place.
     */
    public static String SQL_CREATE_CONDITION = "CREATE TABLE IF NOT EXISTS condition"
            + "("
            + "id INTEGER primary key autoincrement,"
            + "data1 INTEGER,"
            + "data2 TEXT,"
            + "data3 INTEGER,"
            + "data4 TEXT,"
            + "data5 INTEGER,"
            + "data6 TEXT,"
            + "data7 TEXT"
            + ")";
    private static String SQL_CREATE_NIMEDIA = "CREATE TABLE IF NOT EXISTS nimedia"
            + "("
            + "did text,"
            + "sub_did text,"
            + "type INTEGER,"
            + "mid text,"
            + "size INTEGER,"
            + "create_time INTEGER,"
            + "create_date text"
            + ")";
    private static String SQL_CREATE_NIPICURL = "CREATE TABLE IF NOT EXISTS nipicurl"
            + "("
            + "id INTEGER primary key autoincrement,"
            + "did text,"
            + "name text,"
            + "url text"
            + ")";
    private static String SQL_CREATE_NIDEVICE = "CREATE TABLE IF NOT EXISTS nidevice"
            + "("
            + "id INTEGER primary key autoincrement,"
            + "did text,"
            + "sub_nid text,"
            + "sub_did text,"
            + "dev_type INTEGER,"
            + "dev_type_name text,"
            + "mac text,"
            + "name text,"
            + "state INTEGER,"
            + "wifi_param_synced INTEGER,"
            + "share_key text,"
            + "is_sub_dev INTEGER,"
            + "software_ver text,"
            + "ip_addr text,"
            + "hardware_ver text,"
            + "has_new_ver INTEGER,"
            + "new_ver text,"
            + "new_description text,"
            + "map text,"
            + "new_upgrade_result INTEGER,"
            + "share INTEGER,"
            + "notify INTEGER"
            + ")";

    private static String SQL_CREATE_NSDEVICE = "CREATE TABLE IF NOT EXISTS nsdevice"
            + "("
            + "id INTEGER primary key autoincrement,"
            + "did text,"
            + "sub_did text,"
            + "name text,"
            + "wire INTEGER,"
            + "device_type INTEGER,"
            + "value text,"
            + "defence INTEGER"
            + ")";

    private static String SQL_CREATE_NSLINKAGE = "CREATE TABLE IF NOT EXISTS nslinkage"
            + "("
            + "id INTEGER primary key autoincrement,"
            + "lid text,"
            + "did text,"
            + "sub_did text,"
            + "name text,"
            + "type text,"
            + "alarm text,"
            + "link_options text,"
            + "link_actions text"
            + ")";
    private static String SQL_CREATE_IMAGE = "CREATE TABLE IF NOT EXISTS image"
            + "("
            + "id INTEGER primary key autoincrement,"
            + "nid text,"
            + "did text,"
            + "sub_did text,"
            + "type INTEGER,"
            + "path text,"
            + "hash text,"
            + "data blod"
            + ")";
    private static String SQL_CREATE_NMA = "CREATE TABLE IF NOT EXISTS nma"
            + "("
            + "id INTEGER primary key autoincrement,"
            + "did TEXT,"
            + "idl TEXT,"
            + "iml TEXT,"
            + "msl TEXT,"
            + "map TEXT,"
            + "behind_net INTEGER,"
            + "preferred_path INTEGER,"
            + "last_path INTEGER,"
            + "last_path_error_code INTEGER,"
            + "last_paly_timestamp LONG,"
            + "total_play_cnt INTEGER,"
            + "total_play_success_cnt INTEGER,"
            + "total_nms_play_cnt INTEGER,"
            + "total_nms_play_success_cnt INTEGER,"
            + "gw_ext_ip TEXT"
            + ")";
    private static String SQL_CREATE_NIMEDIA_INDEX = "CREATE TABLE IF NOT EXISTS nimediaindex"
            + "("
            + "did text,"
            + "sub_did text,"
            + "video text,"
            + "alarm text,"
            + "day text"
            + ")";
    private static String SQL_CREATE_CONF = "CREATE TABLE IF NOT EXISTS conf"
            + "("
            + "nid text, "
            + "xml text, "
            + "hash text, "
            + "type int, "
            + "data1 text, "
            + "data2 text"
            + ")";

    private static final String TAG = DatabaseHelper.class.getCanonicalName();
    /**
     * Only one helper is held: getInstance replaces it instead of keeping one per user, so
     * alternating between two usernames builds a new helper on each switch.
     */
    private static DatabaseHelper instance = null;
    private Context context;
    /**
     * Also the database file name given to SQLiteOpenHelper; onCreate checks it to choose which
     * schema to build.
     */
    private String username;
    /**
     * No primary key is declared; ConversationDao finds rows by the encoded id text it writes into
     * id.
     */
    private String SQL_CREATE_CONVERSATION = "CREATE TABLE IF NOT EXISTS conversation"
            + "("
            + "id integer varchar(32),"
            + "uid varchar(32),"
            + "conversateType int,"
            + "lastChat_body varchar(255),"
            + "lastdate long,"
            + "stickdate long,"
            + "stick int,"
            + "notify int,"
            + "draft varchar(255)" + ")";
    /**
     * conversation_id holds the same encoded value as conversation.id; ConversationDao counts
     * unread rows through isRead, type and memtion and deletes rows by conversation_id.
     */
    private String SQL_CREATE_CHAT = "CREATE TABLE IF NOT EXISTS chat"
            + "("
            + "id integer primary key autoincrement,"
            + "conversation_id  varchar(32),"
            + "address varchar(32),"
            + "uid varchar(32),"
            + "date long,"
            + "isRead int,"
            + "status int,"
            + "type int,"
            + "body text,"
            + "className varchar(32),"
            + "memtion int,"
            + "chat_type int,"
            + "data1 varchar(32),"
            + "data2 int" + ")";
    private String SQL_CREATE_ROSTER = "CREATE TABLE IF NOT EXISTS roster"
            + "(" + "uid  Varchar(32)," + "type integer,"
            + "hasChanged long," + "did text," + "nick varchar(32)," + "sign varchar(256)," + "binduid varchar(32)," + "img blod,"
            + "isOwner int," + "subscription int," + "device_type varchar(32)," + "tag varchar(32)," + "imgHash varchar(20), "
            + "imgType varchar(20)," + "config text," + "version text, " + "phone text)";
    /**
     * Unique on the (uid, did) pair, so several roster rows can share one uid; the view joins on
     * uid alone, so such a uid yields one view row per roster row.
     */
    private String SQL_CREATE_ROSTER_INDEX = "CREATE UNIQUE INDEX  IF NOT EXISTS roster_index ON roster (uid,did)";
    private String SQL_CREATE_HOST = "CREATE TABLE IF NOT EXISTS host"
            + "("
            + "id integer primary key autoincrement,"
            + "mac TEXT,"
            + "type TEXT,"
            + "did TEXT,"
            + "name TEXT,"
            + "nick TEXT,"
            + "subscription int,"
            + "host_type int,"
            + "host_blk int,"
            + "mode int,"
            + "notification int,"
            + "img blob"
            + ")";
    private String SQL_CREATE_HOST_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS host_index ON host(mac, did)";
    private String SQL_CREATE_AFFILIATION = "CREATE TABLE IF NOT EXISTS affiliation"
            + "(jid TEXT,affiliation TEXT,conversation_id TEXT,role TEXT)";
    private String SQL_CREATE_AFFILIATION_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS  affiliation_index ON affiliation(jid, conversation_id)";
    /**
     * The left outer join keeps conversations without a roster row, and uid is taken from
     * conversation so it is never the NULL roster side.
     */
    private String SQL_CREATE_CONVERSATION_VIEW = "CREATE VIEW IF NOT EXISTS conversation_view "
            + "AS select id,conversation.uid AS uid,conversateType,type,nick,sign,img,"
            + "lastChat_body,lastdate,stick,stickdate,notify,draft from conversation left outer join roster on conversation.uid = roster.uid ";

    private DatabaseHelper(Context context, String username) {
        // Version 30: opening a file created at a lower version runs onUpgrade, while a new file
        // runs onCreate.
        super(context, username, null, 30);
        this.context = context;
        this.username = username;
    }

    // The database file is named after the user; a new helper is created when the user changes.
    public static DatabaseHelper getInstance(Context context, String username) {
        // A repeated username returns the existing helper, and the context passed in that call is
        // ignored.
        if (instance == null || !instance.username.equals(username)) {
            instance = new DatabaseHelper(context, username);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The default "vhome" name, used by ConversationDao when no XMPP user is stored, gets only
        // the filedownlog table.
        if (username.equals("vhome")) {
            db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath text, savepath text, threadid INTEGER, downlength INTEGER)");
        } else {
            db.execSQL(SQL_CREATE_CONVERSATION);
            db.execSQL(SQL_CREATE_CHAT);
            db.execSQL(SQL_CREATE_ROSTER);
            db.execSQL(SQL_CREATE_HOST);
            db.execSQL(SQL_CREATE_AFFILIATION);
            db.execSQL(SQL_CREATE_CONVERSATION_VIEW);
            db.execSQL(SQL_CREATE_ROSTER_INDEX);
            db.execSQL(SQL_CREATE_HOST_INDEX);
            db.execSQL(SQL_CREATE_AFFILIATION_INDEX);
            db.execSQL(SQL_CREATE_CONDITION);
            db.execSQL(SQL_CREATE_NIMEDIA);
            db.execSQL(SQL_CREATE_NIPICURL);
            db.execSQL(SQL_CREATE_NIDEVICE);
            db.execSQL(SQL_CREATE_NSDEVICE);
            db.execSQL(SQL_CREATE_NSLINKAGE);
            db.execSQL(SQL_CREATE_IMAGE);

            db.execSQL(SQL_CREATE_NMA);
            db.execSQL(SQL_CREATE_NIMEDIA_INDEX);
            db.execSQL(SQL_CREATE_CONF);


            // Seeds the single default condition row on a newly created user database.
            addDefaultCondition(db);
        }
    }

    /**
     * Inserts data1=1 and data3=1, leaving the other data columns NULL and taking id from
     * autoincrement.
     */
    private void addDefaultCondition(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        int value = 1;

        values.put("data1", value);
        values.put("data3", value);
        db.insert("condition", "data1", values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.info(TAG, "onUpgrade: old: " + oldVersion + ", new: " + newVersion);
        LogUtils.error("===", "333" + oldVersion + "--" + newVersion);
        // Every database below version 30 gets conf here, including a "vhome" one, since the
        // username is not checked; IF NOT EXISTS makes it a no-op where conf already exists.
        if (oldVersion < 30){
            LogUtils.error("===", "444");
            db.execSQL(SQL_CREATE_CONF);
        }
        // The rest of the migration runs on a separate thread that keeps going after onUpgrade
        // returns, so it is outside the transaction SQLiteOpenHelper wraps around onUpgrade, and
        // the database can be in use while it runs.
        DbUpgradeThread thread = new DbUpgradeThread(context, oldVersion, newVersion);
        thread.start();
    }
}

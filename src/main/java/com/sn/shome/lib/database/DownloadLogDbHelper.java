/*
 * Opens a SQLite database whose file name is the given XMPP user name, with one table that logs
 * download progress: source path, save path, thread id and bytes downloaded so far. getInstance
 * shares one helper and replaces it when asked for a different user name.
 */
package com.sn.shome.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadLogDbHelper extends SQLiteOpenHelper {

    private String dbName;

    public static final String TAG = DownloadLogDbHelper.class
            .getCanonicalName();

    private static DownloadLogDbHelper instance = null;


    public static DownloadLogDbHelper getInstance(Context context, String xmppUserName) {
        // Switching users drops the old helper reference and opens the other user's file.
        if (null == instance || !instance.dbName.equals(xmppUserName)) {
            instance = new DownloadLogDbHelper(context, xmppUserName);
        }
        return instance;
    }


    private DownloadLogDbHelper(Context context, String xmppUserName) {
        super(context, xmppUserName, null, 30);
        this.dbName = xmppUserName;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath text, savepath text, threadid INTEGER, downlength INTEGER)");
    }
}

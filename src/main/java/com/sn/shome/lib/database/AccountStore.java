/*
 * Reads and writes the last account in a private preferences file; every write goes through
 * commit, so it is on disk when saveAccount returns.
 */
package com.sn.shome.lib.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last account that logged in, kept in the app's preferences beside what XmppManager saves
 * at login (LAST_ACCOUNT, LOGIN_STATUS).
 */
public class AccountStore {

    private final SharedPreferences preferences;

    public AccountStore(Context context) {
        preferences = context.getSharedPreferences("nexuc_preferences", Context.MODE_PRIVATE);
    }

    public void saveAccount(String account) {
        preferences.edit().putString("LAST_ACCOUNT", account).commit();
    }

    public String getAccount() {
        return preferences.getString("LAST_ACCOUNT", "");
    }

    /**
     * An account made only of spaces counts as none, and with nothing stored the default "" also
     * gives false.
     */
    public boolean hasAccount() {
        return getAccount().trim().length() > 0;
    }

    /** The last account is still logged in, so the app logs in again by itself. */
    public boolean isAutoLogin() {
        return hasAccount() && preferences.getBoolean("LOGIN_STATUS", false);
    }
}

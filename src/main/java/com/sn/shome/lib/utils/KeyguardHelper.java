/*
 * Wraps KeyguardManager and one KeyguardLock so callers can check for the lock screen, turn it off
 * and turn it back on. getInstance builds one shared instance from the first context passed and
 * reuses it afterwards. release only re-enables the keyguard.
 */
package com.sn.shome.lib.utils;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardHelper {
    private static KeyguardHelper instance = null;

    private KeyguardManager keyguardManager = null;
    private KeyguardManager.KeyguardLock keyguardLock = null;

    public KeyguardHelper(Context context) {
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("SmartHome");
    }

    public static KeyguardHelper getInstance(Context context) {
        if (instance == null) {
            instance = new KeyguardHelper(context);
        }
        return instance;
    }

    public boolean isKeyguardLocked() {
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    public void suppressKeyguard() {
        keyguardLock.disableKeyguard();
    }

    public void restoreKeyguard() {
        keyguardLock.reenableKeyguard();
    }

    public void release() {
        restoreKeyguard();
    }
}

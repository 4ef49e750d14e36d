/*
 * Alerts the user to a new notification by playing a ringtone, vibrating, or both, as allowed by
 * flags in the "nexuc_preferences" store. notifyByMode is the entry point: it applies the
 * do-not-disturb mode, then notifyIfEnabled checks the master, sound and vibrate flags. When
 * asked, the constructor also builds a list of the device's notification ringtones, each with a
 * name and URI, with the system default entry first.
 */
package com.sn.shome.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.sn.shome.lib.Resources2;

import java.util.ArrayList;
import java.util.List;

public class NotificationAlerter {
	/**
	 * Android vibrate pattern of alternating off and on durations in milliseconds: wait 100,
	 * vibrate 200, pause 200, vibrate 200.
	 */
	private static final long [] vibratePattern = {100, 200, 200, 200};
	
	private Context context;
	private RingtoneManager ringtoneManager;
	private int ringtoneType;
	private List ringtoneList = new ArrayList<RingtoneEntry>();
	private SharedPreferences prefs;
	
	public NotificationAlerter(Context context, boolean loadRingtones) {
		this.context = context;
		ringtoneManager = new RingtoneManager(this.context);
		ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
		ringtoneManager.setType(ringtoneType);
		prefs = PrefsUtils.getPreferences("nexuc_preferences");
		if (loadRingtones) {
			loadRingtones();
		}
	}
	
	private void notifyIfEnabled() { 
		boolean isEnableAlert, enableRingtone, enableVibrate; 
		isEnableAlert = prefs.getBoolean("com.sn.shome.lib.settings.receive_notification", true); 
		enableRingtone = prefs.getBoolean("com.sn.shome.lib.settings.sound", true); 
		// Missing keys default to alerts and sound on, vibration off.
		enableVibrate = prefs.getBoolean("com.sn.shome.lib.settings.virate", false); 
		 
		if (isEnableAlert) { 
			if (enableRingtone) playRingtone(); 
			if (enableVibrate) 
				startVibration(); 
		} 
	}
	
	private void loadRingtones() {
		readRingtoneCursor();
		// readRingtoneCursor must run first, since URIs are assigned by index into the entries it
		// appended in cursor order. The default entry is inserted at index 0 afterwards, which
		// shifts the cursor entries up by one.
		int ringtoneCount = ringtoneManager.getCursor().getCount();
		for (int i = 0; i < ringtoneCount; i ++) { 
			RingtoneEntry entry = (RingtoneEntry) ringtoneList.get(i); 
			entry.uri = ringtoneManager.getRingtoneUri(i).toString(); 
		} 
		ringtoneList.add(0, getDefaultRingtone());
	}
	
	private void readRingtoneCursor() {
		Cursor cursor = ringtoneManager.getCursor();
		if (cursor.moveToFirst()) { 
			do { 
				RingtoneEntry ringtoneEntry = new RingtoneEntry(); 
				// Column 1 is the ringtone title; a null title becomes the string "null".
				ringtoneEntry.name = "" + cursor.getString(1); 
				ringtoneList.add(ringtoneEntry); 
			} while (cursor.moveToNext()); 
		} 
	}
	
	public Ringtone getRingtone(String uri) { 
		Ringtone ringtone = null; 
		if (uri != null && !uri.equals("")) { 
			Uri ringtoneUri = Uri.parse(uri); 
			ringtone = RingtoneManager.getRingtone(context, ringtoneUri); 
		} 
		return ringtone; 
	}
	
	public void notifyByMode() {
		// 0: always alert, 1: no alert during night time
		switch (prefs.getInt("com.sn.shome.lib.settings.nodistrub.type", 0)) {
			case 0: {
				notifyIfEnabled();
				break;
			}
			// Any mode other than 0 or 1 leaves the switch without any alert.
			case 1: {
				if (!DateUtils.isNightTime()) {
					notifyIfEnabled();
				}
				break;
			}
		}
	}
	
	public void vibrate2 (int vibrateTime) {
		Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(vibrateTime);
	}
	
	public void playRingtone() { 
		String ringtoneUri = prefs.getString("com.sn.shome.lib.settings.ringtone_uri", null); 
		// With no stored choice, the system default notification sound plays; if no default is
		// set, nothing plays.
		if (ringtoneUri == null) {
			RingtoneEntry entry = getDefaultRingtone();
			if (entry.uri != null) {
				Ringtone ringtone = getRingtone(entry.uri);
				if (ringtone != null) {
					ringtone.play();
				}
			}
		} else {
			Ringtone ringtone = getRingtone(ringtoneUri);	 
			if (ringtone != null) ringtone.play();
		}
	}
	
	public void startVibration() { 
		Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE); 
		// Repeat index -1 plays the pattern once.
		vibrator.vibrate(vibratePattern, -1); 
	}
	
	public RingtoneEntry getDefaultRingtone() { 
		RingtoneEntry ringtoneEntry = new RingtoneEntry(); 
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, ringtoneType);
		if (uri == null) 
			ringtoneEntry.uri = null; 
		else 
			ringtoneEntry.uri = uri.toString();
		ringtoneEntry.name = context.getString(Resources2.Strings.follow_system); 
		return ringtoneEntry;
	}
	
	public class RingtoneEntry {
		public String name;
		public String uri;
	}
	
}

/*
 * Parses JSON replies that describe devices and discovered access-point entries, and starts the
 * background tasks that request them. One shared instance, built by the first getInstance call,
 * holds the context, listener registry and preferences that tasks reach through their owner
 * reference. Each public fetch method starts a new thread running one task and returns at once.
 * Tasks such as DiscoveryTask use the package-private parse helpers and report results or failures
 * through listener hubs instead of return values.
 */
package com.sn.shome.lib.discovery;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sn.shome.lib.call.ManagedComponent;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.CameraSettings.VideoQuality;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.device.info.Device2.ToggleState;
import com.sn.shome.lib.device.info.DeviceRecord;
import com.sn.shome.lib.entity.RosterOperation;
import com.sn.shome.lib.entity.RosterOperation.OperationType;
import com.sn.shome.lib.service.callback.ConnectionListenerHub;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;
import com.sn.shome.lib.utils.Version;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryManager implements ManagedComponent {
    static final String TAG = DiscoveryManager.class.getCanonicalName();
    /**
     * Built lazily by getInstance and kept for the life of the process, so the Context given on
     * the first call is the one every later call and task uses.
     */
    private static DiscoveryManager instance;
    /**
     * Tasks use this to load localized failure strings and to build their HttpClient;
     * getAppVersionName uses it to reach the package manager.
     */
    Context context;
    /**
     * Registry that tasks call to report failures, for example notifyGroupChange and
     * notifyRoomChange in DiscoveryTask.
     */
    ListenerRegistry listenerRegistry;
    SharedPreferences preferences;

    private DiscoveryManager(Context context) {
        this.context = context;
        // Registers this manager with the connection hub when it is built, so the single instance
        // is the only one ever registered.
        ConnectionListenerHub.getInstance().addListener(this);
        this.listenerRegistry = ListenerRegistry.getInstance();
        this.preferences = PrefsUtils.getPreferences("nexuc_preferences");
    }

    /**
     * Returns the existing instance if there is one; the context argument is ignored after the
     * first call.
     */
    public static DiscoveryManager getInstance(Context context) {
        if (instance == null) {
            instance = new DiscoveryManager(context);
        }
        return instance;
    }

    /**
     * Copies each key that is present in the object into a new Device2 and leaves setters for
     * absent keys uncalled. A key whose value has the wrong type makes getString or getInt throw
     * JSONException, and the partly filled device is discarded.
     */
    Device2 parseDeviceInfo(JSONObject jobject) throws JSONException {
        Device2 device = new Device2();
        if (jobject.has(JsonKeys.DeviceKey.niDid.getValue())) {
            device.setSubDid(jobject.getString(JsonKeys.DeviceKey.niDid.getValue()));
        }
        if (jobject.has(JsonKeys.DeviceKey.niMac.getValue())) {
            device.setMac(jobject.getString(JsonKeys.DeviceKey.niMac.getValue()));
        }
        if (jobject.has(JsonKeys.DeviceKey.niName.getValue())) {
            device.setModel(jobject.getString(JsonKeys.DeviceKey.niName.getValue()));
        }
        if (jobject.has(JsonKeys.DeviceKey.niDeviceType.getValue())) {
            device.setDeviceType(jobject.getInt(JsonKeys.DeviceKey.niDeviceType.getValue()));
        }
        // "DType" is checked after "Dtype" because JSON keys are case-sensitive, so both can be
        // present; when they are, the later "DType" value is the one kept.
        if (jobject.has("DType")) {
            device.setDeviceType(jobject.getInt("DType"));
        }
        if (jobject.has(JsonKeys.DeviceKey.niDeviceTypeName.getValue())) {
            device.setDeviceTypeName(jobject.getString(JsonKeys.DeviceKey.niDeviceTypeName.getValue()));
        }
        if (jobject.has(JsonKeys.DeviceKey.niSoftwareVersion.getValue())) {
            // The raw version string goes through Version.extractVersion before it is stored; the
            // hardware version below gets the same treatment.
            device.setSoftwareVersion(Version.extractVersion(jobject.getString(JsonKeys.DeviceKey.niSoftwareVersion.getValue())));
        }
        if (jobject.has(JsonKeys.DeviceKey.niIPAddress.getValue())) {
            device.setIpAddr(jobject.getString(JsonKeys.DeviceKey.niIPAddress.getValue()));
        }
        if (jobject.has(JsonKeys.DeviceKey.niIsSubDevice.getValue())) {
            // Only an integer exactly 1 counts as true; 0, 2 or any other integer sets false.
            device.setSubDevice(jobject.getInt(JsonKeys.DeviceKey.niIsSubDevice.getValue()) == 1);
        }
        if (jobject.has(JsonKeys.DeviceKey.niSharedKey.getValue())) {
            device.setShareKey(jobject.getString(JsonKeys.DeviceKey.niSharedKey.getValue()));
        }
        if (jobject.has(JsonKeys.DeviceKey.niWifiParamSynced.getValue())) {
            // The "Synced" flag feeds setEnabled, and the same rule applies: only 1 means true.
            device.setEnabled(jobject.getInt(JsonKeys.DeviceKey.niWifiParamSynced.getValue()) == 1);
        }
        if (jobject.has(JsonKeys.DeviceKey.niState.getValue())) {
            device.setUpgradeState(String.valueOf(jobject.getString(JsonKeys.DeviceKey.niState.getValue())));
        }
        if (jobject.has(JsonKeys.DeviceKey.niHardwareVersion.getValue())) {
            device.setHardwareVersion(Version.extractVersion(jobject.getString(JsonKeys.DeviceKey.niHardwareVersion.getValue())));
        }
        if (jobject.has(JsonKeys.DeviceKey.niShared.getValue())) {
            device.setShare(jobject.getString(JsonKeys.DeviceKey.niShared.getValue()));
        }
        if (jobject.has(JsonKeys.DeviceKey.niAuto.getValue())) {
            device.setAutoMode(jobject.getString(JsonKeys.DeviceKey.niAuto.getValue()));
        }
        if (jobject.has(JsonKeys.DeviceKey.niDefence.getValue())) {
            device.setAutoRecord(jobject.getString(JsonKeys.DeviceKey.niDefence.getValue()));
        }
        if (jobject.has(JsonKeys.DeviceKey.niRecord.getValue())) {
            device.setRecordState(jobject.getString(JsonKeys.DeviceKey.niRecord.getValue()));
        }
        if (jobject.has(JsonKeys.DeviceKey.niConnUserNum.getValue())) {
            // The user-count key "UNum" is stored through setProgress as a string.
            device.setProgress(jobject.getString(JsonKeys.DeviceKey.niConnUserNum.getValue()));
        }
        if (jobject.has(JsonKeys.DeviceKey.niHasNewVersion.getValue())) {
            device.setHasNewVersion(jobject.getString(JsonKeys.DeviceKey.niHasNewVersion.getValue()));
        }
        if (jobject.has(JsonKeys.DeviceKey.niNewVersion.getValue())) {
            device.setNewVersion(jobject.getString(JsonKeys.DeviceKey.niNewVersion.getValue()));
        }
        if (jobject.has(JsonKeys.DeviceKey.niNewdescription.getValue())) {
            device.setNewDescription(jobject.getString(JsonKeys.DeviceKey.niNewdescription.getValue()));
        }

        return device;
    }

    /**
     * Reads the JSON array stored under the op key of the response map and turns each element into
     * one RosterOperation. An empty map gives an empty list. An element that fails to parse, for
     * example a flat entry without "Ssid", is caught in the loop, printed and left out, so the
     * list can be shorter than the array.
     */
    ArrayList parseDiscoveredList(String op, Map result) throws JSONException {

        ArrayList list = new ArrayList();
        if (result.size() != 0) {
            // The map value is cast to String, so the response must carry the array as text under
            // the same op name the request used.
            JSONArray jarray = new JSONArray((String) result.get(op));
            LogUtils.debug(TAG, "Http DiscoveredList result:" + (String) result.get(op));
            if (jarray.length() != 0) {
                for (int i = 0; i < jarray.length(); i++) {
                    try {
                        RosterOperation rosterOperation = new RosterOperation();
                        JSONObject sober = jarray.getJSONObject(i);
                        // Each key of an element is tried as a nested object. Values from every
                        // nested object are written into the same RosterOperation, so an element
                        // yields one result however many keys it has.
                        Iterator<String> iter = sober.keys();
                        // Entries are either keyed by SSID with a nested object, or a flat object carrying its own SSID
                        boolean isOldFormat = false;
                        while (iter.hasNext()) {
                        	String key = iter.next();
                        	// Reset for every key, so after the loop the flag reflects only the
                        	// last key visited. For {"cam1":{"Dtype":3}} the flag ends true with
                        	// key "cam1" and count 3; for {"Ssid":"cam1","Dtype":3} both lookups
                        	// throw and the flat branch runs.
                        	isOldFormat = false;
                        	try {
                        		// Set before the nested lookup, so a key whose value is not an
                        		// object still lands here; the flat branch then overwrites it with
                        		// the "Ssid" value.
                        		rosterOperation.key = key;
                        		JSONObject jobject = sober.getJSONObject(key);
                        		if (jobject.has(JsonKeys.ApDeviceKey.niDeviceType.getValue())) {
                        			rosterOperation.count = jobject.getInt(JsonKeys.ApDeviceKey.niDeviceType.getValue());
                        		}
                        		// As in parseDeviceInfo, "DType" is read after "Dtype" and wins
                        		// when both are present.
                        		if (jobject.has("DType")) {
                        			rosterOperation.count = jobject.getInt("DType");
                        		}
                        		if (jobject.has(JsonKeys.ApDeviceKey.niThirdDevice.getValue())) {
                        			rosterOperation.synced = jobject.getInt(JsonKeys.ApDeviceKey.niThirdDevice.getValue()) == 1;
                        		}
                        		if (jobject.has(JsonKeys.ApDeviceKey.niAuthenticate.getValue())) {
                        			rosterOperation.enabled = (jobject.getInt(JsonKeys.ApDeviceKey.niAuthenticate.getValue()) == 1);
                        		}
                        		if (jobject.has(JsonKeys.ApDeviceKey.niUsername.getValue())) {
                        			rosterOperation.remark = jobject.getString(JsonKeys.ApDeviceKey.niUsername.getValue());
                        		}
                        		if (jobject.has(JsonKeys.ApDeviceKey.niPassword.getValue())) {
                        			rosterOperation.owner = jobject.getString(JsonKeys.ApDeviceKey.niPassword.getValue());
                        		}
                        		
                        		if (jobject.has(JsonKeys.ApDeviceKey.niDeviceState.getValue())) {
                        			String devState = jobject.getString(JsonKeys.ApDeviceKey.niDeviceState.getValue());
                        			if (null != devState) {
                        				// The state label is compared case-insensitively; the
                        				// BeReset label gives BeReset, and any other value,
                        				// including an unknown one, gives BeAdd. If the state key
                        				// is absent, operation keeps whatever RosterOperation
                        				// starts with.
                        				if (devState.equalsIgnoreCase(OperationType.BeAdd.getLabel())) {
                        					rosterOperation.operation = OperationType.BeAdd;
                        				} else if (devState.equalsIgnoreCase(OperationType.BeReset.getLabel())) {
                        					rosterOperation.operation = OperationType.BeReset;
                        				} else {
                        					rosterOperation.operation = OperationType.BeAdd;
                        				}
                        			} else {
                        				rosterOperation.operation = OperationType.BeAdd;
                        			}
                        		}
                        		isOldFormat = true;
                        	} catch (JSONException e) {
                        		// not a nested entry; the flat format is read below
                        	}
                        	
                        }
                        LogUtils.debug(TAG, "http result isOldFormat : " + isOldFormat);
                        if (!isOldFormat) {
                        	// getString throws when "Ssid" is missing; the exception goes to the
                        	// outer catch, which skips the whole element.
                        	rosterOperation.key = (sober.getString(JsonKeys.ApDeviceKey.niSSID.getValue()));
                        	if (sober.has(JsonKeys.ApDeviceKey.niDeviceType.getValue())) {
                        		rosterOperation.count = sober.getInt(JsonKeys.ApDeviceKey.niDeviceType.getValue());
                        	}
                        	if (sober.has("DType")) {
                        		rosterOperation.count = sober.getInt("DType");
                        	}
                        	if (sober.has(JsonKeys.ApDeviceKey.niThirdDevice.getValue())) {
                        		rosterOperation.synced = sober.getInt(JsonKeys.ApDeviceKey.niThirdDevice.getValue()) == 1;
                        	}
                        	if (sober.has(JsonKeys.ApDeviceKey.niAuthenticate.getValue())) {
                        		rosterOperation.enabled = (sober.getInt(JsonKeys.ApDeviceKey.niAuthenticate.getValue()) == 1);
                        	}
                        	if (sober.has(JsonKeys.ApDeviceKey.niUsername.getValue())) {
                        		rosterOperation.remark = sober.getString(JsonKeys.ApDeviceKey.niUsername.getValue());
                        	}
                        	if (sober.has(JsonKeys.ApDeviceKey.niPassword.getValue())) {
                        		rosterOperation.owner = sober.getString(JsonKeys.ApDeviceKey.niPassword.getValue());
                        	}
                            
                            if (sober.has(JsonKeys.ApDeviceKey.niDeviceState.getValue())) {
                            	String devState = sober.getString(JsonKeys.ApDeviceKey.niDeviceState.getValue());
                            	if (null != devState) {
                            		if (devState.equalsIgnoreCase(OperationType.BeAdd.getLabel())) {
                            			rosterOperation.operation = OperationType.BeAdd;
                            		} else if (devState.equalsIgnoreCase(OperationType.BeReset.getLabel())) {
                            			rosterOperation.operation = OperationType.BeReset;
                            		} else {
                            			rosterOperation.operation = OperationType.BeAdd;
                            		}
                            	} else {
                            		rosterOperation.operation = OperationType.BeAdd;
                            	}
                            }
                        }
                        list.add(rosterOperation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }

    /**
     * Closes the reader before disconnecting; either argument may be null. An IOException from
     * close is printed and not passed to the caller.
     */
    void closeQuietly( HttpURLConnection connection,
    		BufferedReader inputStream )
	{
		try
		{
			if ( inputStream != null )
			{
				inputStream.close();
			}
			if ( connection != null )
			{
				connection.disconnect();
			}
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies the optional URL fields into a new DeviceRecord; any absent key leaves its field
	 * untouched.
	 */
	final DeviceRecord parseDeviceUrls(JSONObject jobject) throws JSONException {
        DeviceRecord deviceRecord = new DeviceRecord();
        if (jobject.has(JsonKeys.UrlKey.niIdlUrl.getValue())) {
            deviceRecord.idlUrl = jobject.getString(JsonKeys.UrlKey.niIdlUrl.getValue());
        }
        if (jobject.has(JsonKeys.UrlKey.niMap.getValue())) {
            deviceRecord.map = jobject.getString(JsonKeys.UrlKey.niMap.getValue());
        }
        if (jobject.has(JsonKeys.UrlKey.niImlUrl.getValue())) {
            deviceRecord.imlUrl = jobject.getString(JsonKeys.UrlKey.niImlUrl.getValue());
        }
        if (jobject.has(JsonKeys.UrlKey.niMslUrl.getValue())) {
            deviceRecord.mslUrl = jobject.getString(JsonKeys.UrlKey.niMslUrl.getValue());
        }
        if (jobject.has(JsonKeys.UrlKey.niIsBehindNat.getValue())) {
            // The "Nat" value is stored as the record's state string through setState.
            deviceRecord.setState(jobject.getString(JsonKeys.UrlKey.niIsBehindNat.getValue()));
        }
        return deviceRecord;
    }

    /**
     * Looks up this app's own package with no extra flags; throws NameNotFoundException if the
     * package manager cannot find it.
     */
    final String getAppVersionName() throws PackageManager.NameNotFoundException {
        PackageInfo pi = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
        return pi.versionName;
    }

    final String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Each fetch method below passes its arguments to a task constructor whose parameter order can
     * differ from its own, so check the task's constructor before renaming or reordering
     * parameters here.
     */
    public void fetchDeviceList(String operation, CameraSettings settings, String addr) {
        new Thread(new DefenceSetTask(this, operation, settings, addr)).start();
    }

    public void fetchDeviceStatus(String operation, String did, int enable, String address) {
        new Thread(new VolumeSetTask(this, operation, did, enable, address)).start();
    }

	public void fetchDeviceConfig(String operation, String address, VideoQuality videoQuality, String result) {
        new Thread(new SetVideoQualityTask(this, operation, address, videoQuality, result)).start();
    }

    public void fetchDeviceType(String operation, String address, ToggleState idlUrl, String timerMode, String period) {
        new Thread(new SetTimerTask(this, operation, address, idlUrl, timerMode, period)).start();
    }

    public void fetchDeviceInfo(String operation, String didngs, Integer deviceType) {
        new Thread(new SearchDeviceTask(this, operation, didngs, deviceType)).start();
    }

    public void fetchDeviceUsers(String operation, String location, Integer targetDid_get_unbind_ipc, String did) {
    	new Thread(new GetLocalIpcListTask(this, location, did, targetDid_get_unbind_ipc, operation)).start();
    }
    
    public void fetchSharedDevice(String operation, String location, String did) {
    	new Thread(new GetNmaInfoTask(this, location, did, operation)).start();
    }

    public void fetchDeviceAlarm(String operation, String did, String location, Integer deviceType) {
    	// The DiscoveryTask constructor takes did, location, deviceType and operation in that
    	// order; operation becomes the task's requestId for listener callbacks.
    	new Thread(new DiscoveryTask(this, did, location, deviceType, operation)).start();
    }

    public void fetchDeviceRecord(String result , String did, String check, String params1, String maps, String check1) {
        new Thread(new AddIpcDeviceTask(this, did, check, result, params1, maps, check1)).start();
    }

    public void fetchDeviceSetting(String result , String did, int join, String did_data) {
        new Thread(new SetSensitivityTask(this, result, did, join, did_data)).start();
    }

    public void fetchDeviceAuth(String did,String check, String type) {
        new Thread(new GetIpcStatusTask(this, did, type, check)).start();
    }
    
    public void fetchDeviceName(String result , String get, String did) {
		new Thread(new DefenceFetchTask(this, result, did, get)).start();
	}
}

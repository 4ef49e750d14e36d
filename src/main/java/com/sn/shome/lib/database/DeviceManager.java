/*
 * Keeps in-memory caches of device data and backs each one with a store: Device2 entries from
 * DeviceDao, entity DeviceRecord messages from ContactStore, and info DeviceRecord network entries
 * from NmaStore, plus a per-camera notify flag map. Each cache is loaded lazily by the first
 * method that needs it. Changes are written to the cache and, for devices and messages, to the
 * store in the same call. Network entries are written back only by flushNmaInfo or deleted by
 * removeNmaInfo. The loggedIn flag gates most network-entry methods. onLogin reloads the caches
 * and clear empties them.
 */
package com.sn.shome.lib.database;

import static com.sn.shome.lib.device.info.DeviceRecord.UrlKind.IDL_URL;
import static com.sn.shome.lib.device.info.DeviceRecord.UrlKind.IML_URL;
import static com.sn.shome.lib.device.info.DeviceRecord.UrlKind.MSL_URL;

import android.content.Context;

import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.call.ManagedComponent;
import com.sn.shome.lib.service.callback.ConnectionListenerHub;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 设备管理器
 */
public class DeviceManager implements ManagedComponent {

	private static final String TAG = DeviceManager.class.getCanonicalName();

	/**
	 * Created by the first getInstance call that has a non-null context; later calls return it and
	 * ignore their context.
	 */
	private static DeviceManager instance = null;

	/**
	 * Device2 entries from DeviceDao.loadDevices. A null value means not loaded yet; an empty list
	 * is treated as loaded and is not reloaded.
	 */
	private List deviceList = null;
	/**
	 * Entity DeviceRecord keyed by did upper-cased with the default locale. loadMessages puts only
	 * records whose flag is 0 or 1 here, and a record with a null did goes under the null key.
	 */
	private Map messageCache = null;
	/**
	 * Boolean notify flags keyed by nid and sid joined as plain strings, e.g. nid "G1" and sid
	 * "C2" give key "G1C2".
	 */
	private Map ipcNotifyCache = null;
	/**
	 * Info DeviceRecord keyed by did exactly as given, without upper-casing, so lookups here are
	 * case-sensitive, unlike messageCache.
	 */
	private Map nmaCache = null;
	private Context context;
	/**
	 * Starts from the LOGIN_STATUS preference, becomes true in onLogin and false in clear.
	 */
	private boolean loggedIn = false;

	private DeviceManager(Context context) {
		this.context = context;
		this.loggedIn = PrefsUtils.getPreferences("nexuc_preferences").getBoolean(
				"LOGIN_STATUS", false);
		ConnectionListenerHub.getInstance().addListener(this);
	}

	/**
	 * Returns null for a null context even when the instance already exists.
	 */
	public static DeviceManager getInstance(Context context) {
		if (context == null) {
			return null;
		}

		if (instance == null) {
			instance = new DeviceManager(context);
		}

		return instance;
	}

	/**
	 * The newer record n wins. Only a blank password, ownerId or mode in n is taken from old, and
	 * n itself is changed and returned. Example: old.password "x" and n.password "  " give
	 * n.password "x". A null n yields null, which the caller stores.
	 */
	private DeviceRecord mergeMessage(DeviceRecord old, DeviceRecord n) {
		if (null == old) {
			return n;
		}

		if (null == n) {
			return null;
		}

		if (null == n.password || 0 >= n.password.trim().length()) {
			n.password = old.password;
		}

		if (null == n.ownerId || 0 >= n.ownerId.trim().length()) {
			n.ownerId = old.ownerId;
		}

		if (null == n.mode || 0 >= n.mode.trim().length()) {
			n.mode = old.mode;
		}
		return n;
	}

	/**
	 * Fills blank fields of n from o, covering ten fields. A null value in o never overwrites.
	 * Unlike mergeMessage, a null n returns o. n is changed in place, so any cache holding n sees
	 * the filled values.
	 */
	private DeviceRecord fillMissingFields(DeviceRecord n, DeviceRecord o) {
		if (n == null) {
			return o;
		}

		if (o == null) {
			return n;
		}

		if ((n.password == null || n.password.trim().length() <= 0) && o.password != null) {
			n.password = o.password;
		}

		if ((n.version == null || n.version.trim().length() <= 0) && o.version != null) {
			n.version = o.version;
		}

		if ((n.mode == null || n.mode.trim().length() <= 0) && o.mode != null) {
			n.mode = o.mode;
		}

		if ((n.did == null || n.did.trim().length() <= 0) && o.did != null) {
			n.did = o.did;
		}

		if ((n.ssid == null || n.ssid.trim().length() <= 0) && o.ssid != null) {
			n.ssid = o.ssid;
		}

		if ((n.name == null || n.name.trim().length() <= 0) && o.name != null) {
			n.name = o.name;
		}
		
		if ((n.pid == null || n.pid.trim().length() <= 0) && o.pid != null) {
			n.pid = o.pid;
		}
		
		if ((n.subDid == null || n.subDid.trim().length() <= 0) && o.subDid != null) {
			n.subDid = o.subDid;
		}

		if ((n.mac == null || n.mac.trim().length() <= 0) && o.mac != null) {
			n.mac = o.mac;
		}

		if ((n.ownerId == null || n.ownerId.trim().length() <= 0) && o.ownerId != null) {
			n.ownerId = o.ownerId;
		}

		return n;
	}

	/**
	 * The did is matched case-insensitively. A null type matches on did alone. Type 11 also
	 * accepts devices whose type is 11, a third-party camera, 32 or 42. Any other type needs an
	 * exact type match. Example: did "abc" with type 11 includes a device with did "ABC" and type
	 * 32.
	 */
	private List findDevices(String did, Integer deviceType) {
		if (null == did || "".equals(did.trim())) {
			return new ArrayList();
		}
		if (null == deviceList) {
			DeviceDao deviceDao = new DeviceDao(context);
			deviceList = deviceDao.loadDevices();
		}

		List list = new ArrayList();
		if (null == deviceType) {
			for (Device2 tempDevice : (List<Device2>) deviceList) {
				if (did.equalsIgnoreCase(tempDevice.getDid())) {
					list.add(tempDevice);
				}
			}
		} else if (deviceType == 11) {
			for (Device2 tempDevice : (List<Device2>) deviceList) {
				if (did.equalsIgnoreCase(tempDevice.getDid())) {
					if (11 == tempDevice.getDeviceType()
							|| DeviceTypeUtils.isThirdCamera(tempDevice.getDeviceType())
							|| tempDevice.getDeviceType() == 32
							|| tempDevice.getDeviceType() == 42) {
						list.add(tempDevice);
					}
				}
			}
		} else {
			for (Device2 tempDevice : (List<Device2>) deviceList) {
				if (deviceType == tempDevice.getDeviceType()) {
					if (did.equalsIgnoreCase(tempDevice.getDid())) {
						list.add(tempDevice);
					}
				}
			}
		}

		return list;
	}

	/**
	 * Replaces messageCache with a new map rather than clearing the old one. When two records
	 * upper-case to the same did, the later one in listVisible order wins.
	 */
	private void loadMessages() {
		messageCache = new HashMap();
		ContactStore contactStore = new ContactStore(context);
		ArrayList drs = contactStore.listVisible();
		LogUtils.debug(TAG, "request from db size: " + drs.size());
		for (DeviceRecord dr : (ArrayList<DeviceRecord>) drs) {
			if (dr.flag == 1 || dr.flag == 0) {
				if (dr.did != null) {
					messageCache.put(dr.did.toUpperCase(Locale.getDefault()), dr);
				} else {
					messageCache.put(dr.did, dr);
				}

			}
		}
	}

	/**
	 * 根据nid,查询设备
	 */
	public Device2 findDevice(String nid, String sid) {
		// Returns the first cached device whose did and subDid both match case-insensitively. It
		// asks DeviceDao.loadDevice only when no cached entry matches; a blank nid or sid returns
		// null.
		if (null == nid || "".equals(nid.trim())) {
			return null;
		}
		if (null == sid || "".equals(sid.trim())) {
			return null;
		}
		DeviceDao deviceDao = new DeviceDao(context);
		if (null == deviceList) {
			deviceList = deviceDao.loadDevices();
		}

		Device2 tempDevice = null;
		synchronized (deviceList) {
			for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
				tempDevice = (Device2) iterator.next();

				if (nid.equalsIgnoreCase(tempDevice.getDid())
						&& sid.equalsIgnoreCase(tempDevice.getSubDid())) {
					break;
				}

				// Reset on each miss so that a loop ending without a match leaves null rather than
				// the last element.
				tempDevice = null;
			}
		}

		if (null == tempDevice) {
			tempDevice = deviceDao.loadDevice(nid, sid);
		}
		return tempDevice;
	}

	/**
	 * A null type returns the full list sorted by RosterComparator. Otherwise the filtered result
	 * is in map order, and an empty cache is reloaded first.
	 */
	public List getMessagesByType(Integer type) {
		if (null == type) {
			return getAllMessages();
		}

		if (messageCache == null || messageCache.size() == 0) {
			loadMessages();
		}

		List results = new ArrayList();
		synchronized (messageCache) {
			for (Iterator iterator = messageCache.keySet().iterator(); iterator.hasNext();) {
				DeviceRecord dr = (DeviceRecord) messageCache.get(iterator.next());
				if (dr.type == type.intValue()) {
					results.add(dr);
				}
			}
		}

		return results;
	}

	/**
	 * Always queries the type-11 group, so the extra camera types accepted by findDevices are
	 * included.
	 */
	public List getDevicesByName(String nid) {
		if (null == deviceList) {
			DeviceDao deviceDao = new DeviceDao(context);
			deviceList = deviceDao.loadDevices();
		}
		return findDevices(nid, 11);
	}

	public List getDevicesByNameAndType(String nid, Integer deviceType) {
		if (null == deviceList) {
			DeviceDao deviceDao = new DeviceDao(context);
			deviceList = deviceDao.loadDevices();
		}

		return findDevices(nid, deviceType);
	}

	/**
	 * Caches and stores the changed records; returns the records that were not cached before.
	 */
	public List syncMessages(List list) {
		if (null == list) {
			return null;
		}

		if (messageCache == null) {
			loadMessages();
		}

		synchronized (messageCache) {
			List changeItems = new ArrayList();
			List addItems = new ArrayList();
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				DeviceRecord dr = (DeviceRecord) iterator.next();
				// A record without a did looks up the null key, which is where loadMessages puts
				// such records.
				String key = dr.did == null ? null : dr.did.toUpperCase(Locale.getDefault());
				DeviceRecord oldDr = (DeviceRecord) messageCache.get(key);
				// add
				if (oldDr == null) {
					// Only records new to the cache and passing the type, flag and did checks are
					// returned as added.
					if (dr.type > 0 && dr.flag != 9
							&& (dr.flag == 1 || dr.flag == 0)
							&& dr.did != null) {
						addItems.add(dr);
					}
				}

				// change
				if (oldDr == null || oldDr.compareRecord(dr) != 0) {
					changeItems.add(dr);
				}
			}

			if (changeItems.size() == 0) {
				return addItems;
			}

			// Only records passing the same checks enter the cache, merged with their cached
			// version to keep blank fields. Every changed record, filtered or not, is saved to
			// ContactStore below.
			for (Iterator iterator = changeItems.iterator(); iterator.hasNext();) {
				DeviceRecord dr = (DeviceRecord) iterator.next();
				if (dr.type > 0 && dr.flag != 9
						&& (dr.flag == 1 || dr.flag == 0)
						&& dr.did != null) {
					String key = dr.did.toUpperCase(Locale.getDefault());
					DeviceRecord old = (DeviceRecord) messageCache.get(key);
					messageCache.put(key, mergeMessage(old, dr));
				}
			}

			ContactStore contactStore = new ContactStore(context);
			contactStore.saveAll(changeItems);
			return addItems;
		}
	}

	/**
	 * An existing entry is updated in place. Its preferredUrl is reset to MSL_URL when
	 * compareFields reports a difference, then the three URLs, map and natState are copied and the
	 * rest kept. A new did stores the argument object itself. Nothing is persisted here.
	 */
	public void saveNmaInfo(com.sn.shome.lib.device.info.DeviceRecord dr) {
		if (!loggedIn || dr == null || dr.did == null) {
			return;
		}

		if (nmaCache == null || nmaCache.size() == 0) {
			NmaStore nmaStore = new NmaStore(context);
			nmaCache = nmaStore.loadAll();
		}

		synchronized (nmaCache) {
			if (nmaCache.containsKey(dr.did)) {
				com.sn.shome.lib.device.info.DeviceRecord Nma = (com.sn.shome.lib.device.info.DeviceRecord) nmaCache.get(dr.did);
				if (Nma.compareFields(dr) != 0) {
					Nma.preferredUrl = MSL_URL;
				}
				Nma.idlUrl = dr.idlUrl;
				Nma.imlUrl = dr.imlUrl;
				Nma.mslUrl = dr.mslUrl;
				Nma.map = dr.map;
				Nma.natState = dr.natState;
			} else {
				nmaCache.put(dr.did, dr);
			}
		}
	}

	public void saveMessage(DeviceRecord dr) {
		if (dr == null) {
			return;
		}

		// Fills only the missing one of nid and did: nid from getAlias(did), or did from
		// getDid(nid). When both are null neither is filled.
		if (dr.nid == null) {
			dr.nid = getAlias(dr.did);
		} else if (dr.did == null) {
			dr.did = getDid(dr.nid);
		}

		if (messageCache == null) {
			loadMessages();
		}

		// A record whose did cannot be resolved is dropped without caching or storing.
		if (dr.did == null) {
			return;
		}

		synchronized (messageCache) {
			String key = dr.did.toUpperCase(Locale.getDefault());
			DeviceRecord old = (DeviceRecord) messageCache.get(key);
			if (old != null) {
				// An equal record causes no cache or store write.
				if (old.compareRecord(dr) != 0) {
					messageCache.remove(key);
					messageCache.put(key, dr);
					ContactStore contactStore = new ContactStore(context);
					// fillMissingFields fills dr itself, so the newly cached object also gains the
					// old record's non-blank fields.
					contactStore.insertContact(fillMissingFields(dr, old));
				}
			} else {
				messageCache.put(key, dr);
				ContactStore contactStore = new ContactStore(context);
				contactStore.insertContact(dr);
			}
		}
	}

	/**
	 * Only changes an existing cached entry, in memory.
	 */
	public void setUrlState(String did, com.sn.shome.lib.device.info.DeviceRecord.UrlKind state) {
		if (did == null || state == null) {
			return;
		}

		if (!loggedIn) {
			return;
		}

		if (nmaCache == null || nmaCache.size() == 0) {
			NmaStore nmaStore = new NmaStore(context);
			nmaCache = nmaStore.loadAll();
		}

		synchronized (nmaCache) {
			if (nmaCache.containsKey(did)) {
				com.sn.shome.lib.device.info.DeviceRecord Nma = (com.sn.shome.lib.device.info.DeviceRecord) nmaCache.get(did);
				Nma.preferredUrl = state;
			}
		}
	}

	/**
	 * paras is stored in mode and configVerison in ownerId when non-null; deviceType reaches only
	 * the store. Blank nid or paras does nothing.
	 */
	public void updateDeviceInfo(String deviceNid, String paras, String configVerison, int deviceType) {
		if (deviceNid == null || "".equals(deviceNid.trim())) {
			return;
		}

		if (paras == null || "".equals(paras.trim())) {
			return;
		}

		ContactStore contactStore = new ContactStore(context);

		// When the cache is not loaded, the store is updated first so the following load already
		// holds the new values.
		if (messageCache == null) {
			contactStore.updateDeviceInfo(deviceNid, paras, configVerison, deviceType);
			loadMessages();
			return;
		}

		synchronized (messageCache) {
			// Scans for the first case-insensitive did match instead of a keyed lookup; the store
			// is updated whether or not a cached record matched.
			for (Iterator iterator = messageCache.keySet().iterator(); iterator.hasNext();) {
				DeviceRecord dr = (DeviceRecord) messageCache.get(iterator.next());
				if (!deviceNid.equalsIgnoreCase(dr.did)) {
					continue;
				}

				dr.mode = paras;
				if (configVerison != null) {
					dr.ownerId = configVerison;
				}

				break;
			}
		}

		contactStore.updateDeviceInfo(deviceNid, paras, configVerison, deviceType);
	}

	/**
	 * The cache and DeviceDao are both updated under the same lock, so fetchIpcNotify sees the new
	 * value without reading the store.
	 */
	public void setDeviceFlag(String nid, String sid, boolean enable) {
		if (null == nid || null == sid) {
			return;
		}

		if (ipcNotifyCache == null) {
			ipcNotifyCache = new HashMap();
		}

		LogUtils.debug(TAG, "updataIPCNotify : " + enable);

		synchronized (ipcNotifyCache) {
			ipcNotifyCache.put(nid + sid, enable);

			DeviceDao deviceDao = new DeviceDao(context);
			deviceDao.setNotify(nid, sid, enable);
		}
	}

	/**
	 * An empty or null list removes cached devices with this did; when deviceType is 7, only
	 * type-7 devices are removed. The store is then deleted by type only if something was removed.
	 * A non-empty list replaces the old set unless the two are equal.
	 */
	public void updateDevices(String userName, List arrayList, Integer deviceType) {
		if (null == userName || "".equals(userName)) {
			return;
		}

		DeviceDao deviceDao = new DeviceDao(context);
		if (null == deviceList) {
			deviceList = deviceDao.loadDevices();
		}

		Device2 tempDevice = null;
		int remove = 0;
		int same = 0;
		synchronized (deviceList) {
			if (arrayList == null || arrayList.size() == 0) {
				for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
					tempDevice = (Device2) iterator.next();
					if (tempDevice.getDid() == null) {
						continue;
					}

					if (deviceType == 7 && deviceType != tempDevice.getDeviceType()) {
						continue;
					}

					if (tempDevice.getDid().equalsIgnoreCase(userName)) {
						iterator.remove();
						remove++;
					}

				}

				if (remove != 0) {
					deviceDao.deleteDeviceByType(userName, deviceType);
				}
			} else {
				// With type 11 this old set includes the other camera types that findDevices
				// groups with it, and all of them are replaced.
				List oldList = findDevices(userName, deviceType);

				boolean equal = false;
				// Equal means same size and each new device has a compareFields match among the
				// old ones. Example: two old and two new, each matched, gives same 2 and nothing
				// is written.
				if (oldList.size() == ((List) arrayList).size()) {
					for (int i = 0; i < ((List) arrayList).size(); i++) {
						Device2 newDevice = (Device2) ((List) arrayList).get(i);
						for (int j = 0; j < oldList.size(); j++) {
							Device2 oldDevice = (Device2) oldList.get(j);
							if (oldDevice.compareFields(newDevice) == 0) {
								same++;
								break;
							}
						}
						// Stops scanning once every old device has been counted.
						if (same == oldList.size()) {
							break;
						}
					}
					if (same == ((List) arrayList).size()) {
						equal = true;
					}
				}

				if (!equal) {
					deviceList.removeAll(oldList);
					deviceList.addAll((List) arrayList);
					deviceDao.deleteDeviceByType(userName, deviceType);
					deviceDao.saveDevices(userName, arrayList);
				}
			}
		}
	}

	/**
	 * The address is compared case-insensitively with each entry's idlUrl and imlUrl, and every
	 * matching entry is updated. Changes stay in memory until flushNmaInfo.
	 */
	public void updateUrlStatus(String address, boolean isPing) {
		if (!loggedIn) {
			return;
		}

		if (address == null) {
			return;
		}

		if (nmaCache == null || nmaCache.size() == 0) {
			NmaStore nmaStore = new NmaStore(context);
			nmaCache = nmaStore.loadAll();

		}

		synchronized (nmaCache) {
			for (Iterator iterator = nmaCache.keySet().iterator(); iterator.hasNext();) {
				com.sn.shome.lib.device.info.DeviceRecord dr = (com.sn.shome.lib.device.info.DeviceRecord) nmaCache.get(iterator.next());

				if (dr == null) {
					continue;
				}

				// An idlUrl match is settled entirely in this branch and never falls through to
				// the imlUrl check below. A successful ping sets IDL_URL. A failed one sets
				// MSL_URL unless the entry is at IML_URL.
				if (dr.idlUrl != null && dr.idlUrl.equalsIgnoreCase(address)) {
					if (isPing) {
						dr.preferredUrl = IDL_URL;
						continue;
					}

					if (dr.preferredUrl != IML_URL) {
						dr.preferredUrl = MSL_URL;
					}

					continue;
				}

				// A imlUrl match is ignored once the entry is at IDL_URL, so an idlUrl
				// result always outranks a imlUrl one. A successful ping sets IML_URL and a
				// failed one sets MSL_URL.
				if (dr.imlUrl == null || !dr.imlUrl.equalsIgnoreCase(address)
						|| dr.preferredUrl == IDL_URL) {
					continue;
				}

				if (isPing) {
					dr.preferredUrl = IML_URL;
					continue;
				}

				if (dr.preferredUrl != IDL_URL) {
					dr.preferredUrl = MSL_URL;
				}
			}
		}

	}

	/**
	 * def selects NmaStore.loadAll, otherwise loadAllDetailed. Either load happens only while the
	 * cache is null or empty, so a loaded cache is never replaced here.
	 */
	public void initNmaInfo(boolean def) {
		if (!loggedIn) {
			return;
		}

		LogUtils.debug(TAG, "initNMAInfo isIpChange : " + def);

		if (def) {
			if (null == nmaCache || 0 == nmaCache.size()) {
				NmaStore nmaStore = new NmaStore(context);
				nmaCache = nmaStore.loadAll();

				LogUtils.debug(TAG, "initNMAInfo fetchDef");
			}
		} else if (null == nmaCache || 0 == nmaCache.size()) {
			NmaStore nmaStore = new NmaStore(context);
			nmaCache = nmaStore.loadAllDetailed();
			LogUtils.debug(TAG, "initNMAInfo fetch");
		}
	}

	public boolean isLoggedIn() {
		return this.loggedIn;
	}

	/**
	 * A non-blank did takes precedence and uses the cache. The nid path reads ContactStore
	 * directly.
	 */
	public DeviceRecord getMessage(String did, String nid) {
		DeviceRecord dr = null;
		if (did != null && did.trim().length() > 0) {
			dr = getMessageById(did);
		} else if (nid != null && nid.trim().length() > 0) {
			ContactStore contactStore = new ContactStore(context);
			dr = contactStore.getByUid(nid);
		}
		return dr;
	}

	/**
	 * The old message map is cleared before loadMessages swaps in a new one. deviceList is
	 * reloaded only if it was loaded before, otherwise it stays null for lazy loading. nmaCache is
	 * left as is.
	 */
	public void onLogin() {
		loggedIn = true;

		if (messageCache != null)
			synchronized (messageCache) {
				messageCache.clear();
			}

		loadMessages();

		if (deviceList != null) {
			synchronized (deviceList) {
				deviceList.clear();
			}

			deviceList = new DeviceDao(context).loadDevices();
		}

		if (ipcNotifyCache != null) {
			synchronized (ipcNotifyCache) {
				ipcNotifyCache.clear();
			}
		}
	}

	/**
	 * Unlike saveNmaInfo, the whole entry is replaced, so preferredUrl comes from the argument.
	 */
	public void updateNmaInfo(com.sn.shome.lib.device.info.DeviceRecord nmaInfo) {
		if (!loggedIn || nmaInfo == null || nmaInfo.did == null) {
			return;
		}

		if (nmaCache == null || nmaCache.size() == 0) {
			NmaStore nmaStore = new NmaStore(context);
			nmaCache = nmaStore.loadAll();
		}

		synchronized (nmaCache) {
			nmaCache.remove(nmaInfo.did);
			nmaCache.put(nmaInfo.did, nmaInfo);
		}

	}

	/**
	 * Removes every cached device with this did, case-insensitively, then deletes it from
	 * DeviceDao. An unloaded list is loaded after the delete.
	 */
	public void removeDevices(String nid) {
		if (null == nid || "".equals(nid.trim())) {
			return;
		}

		DeviceDao deviceDao = new DeviceDao(context);
		if (null == deviceList) {
			deviceDao.deleteDevice(nid);
			deviceList = deviceDao.loadDevices();
			return;
		}

		synchronized (deviceList) {
			for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
				Device2 tempDevice = (Device2) iterator.next();
				if (tempDevice.getDid() != null && tempDevice.getDid().equalsIgnoreCase(nid)) {
					iterator.remove();
				}
			}
		}

		deviceDao.deleteDevice(nid);

		return;
	}

	/**
	 * Sorts a copy, so the cached list keeps its order.
	 */
	public List getSortedDevices() {
		if (null == deviceList) {
			DeviceDao deviceDao = new DeviceDao(context);
			deviceList = deviceDao.loadDevices();
		}

		List temp = new ArrayList();
		temp.addAll(deviceList);

		Collections.sort(temp, new ConversationComparator(this));

		return temp;
	}

	/**
	 * Looks first for a cached message whose nid matches case-insensitively. Otherwise it returns
	 * the subDid of the first device whose subNid equals nid exactly, including case.
	 */
	public String getDid(String nid) {
		if (messageCache == null) {
			loadMessages();
		}

		String did = null;

		if (nid == null || "".equals(nid.trim())) {
			return did;
		}
		synchronized (messageCache) {
			for (Iterator iterator = messageCache.keySet().iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				if (nid.equalsIgnoreCase(((DeviceRecord) messageCache.get(key)).nid)) {
					did = ((DeviceRecord) messageCache.get(key)).did;
					break;
				}
			}
		}

		if (did == null) {
			if (deviceList == null) {
				DeviceDao dbAdapter = new DeviceDao(context);
				deviceList = dbAdapter.loadDevices();
			}

			for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
				Device2 dev = (Device2) iterator.next();
				if (nid.equals(dev.getSubNid())) {
					did = dev.getSubDid();
					break;
				}
			}
		}
		return did;
	}

	/**
	 * The cached ownerId changes only if the did is cached, but ContactStore.updateSign is called
	 * either way.
	 */
	public void setMessageIp(String did, String nid) {
		if (did == null || "".equals(did.trim()) || nid == null || "".equals(nid.trim())) {
			return;
		}

		if (messageCache == null) {
			loadMessages();
		}

		synchronized (messageCache) {
			DeviceRecord dr = (DeviceRecord) messageCache.get(did.toUpperCase(Locale.getDefault()));
			if (dr != null) {
				dr.ownerId = nid;
			}

			ContactStore contactStore = new ContactStore(context);
			contactStore.updateSign(did, nid);
		}

	}

	/**
	 * Scans cached messages by nid case-insensitively, then falls back to ContactStore.getByUid.
	 */
	public DeviceRecord findMessage(String nid) {
		if (messageCache == null) {
			loadMessages();
		}

		DeviceRecord dr = null;
		if (nid == null || "".equals(nid.trim())) {
			return dr;
		}

		synchronized (messageCache) {
			for (Iterator iterator = messageCache.keySet().iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				if (nid.equalsIgnoreCase(((DeviceRecord) messageCache.get(key)).nid)) {
					dr = (DeviceRecord) messageCache.get(key);
					break;
				}
			}
		}

		if (dr == null) {
			ContactStore contactStore = new ContactStore(context);
			dr = contactStore.getByUid(nid);
		}
		return dr;
	}

	/**
	 * An empty cache is reloaded on each call. The returned list is a sorted copy of the cached
	 * records.
	 */
	public List getAllMessages() {
		if (messageCache == null || messageCache.size() == 0) {
			loadMessages();
		}

		List temp = new ArrayList();
		synchronized (messageCache) {
			for (Iterator iterator = messageCache.keySet().iterator(); iterator.hasNext();) {
				temp.add(messageCache.get(iterator.next()));
			}
		}

		Collections.sort(temp, new RosterComparator(this));

		return temp;
	}

	/**
	 * A miss reads DeviceDao.isNotify once and caches the answer; a cached null reads as false.
	 */
	public boolean fetchIpcNotify(String userName, String subUsername) {
		if (null == userName || null == subUsername) {
			return false;
		}

		boolean masterIPCAlarm = false;
		if (ipcNotifyCache == null) {
			ipcNotifyCache = new HashMap();
		}

		synchronized (ipcNotifyCache) {
			if (ipcNotifyCache.containsKey(userName + subUsername)) {
				Boolean temp = (Boolean) ipcNotifyCache.get(userName + subUsername);
				masterIPCAlarm = temp == null ? false : temp.booleanValue();
			} else {
				DeviceDao deviceDao = new DeviceDao(context);
				masterIPCAlarm = deviceDao.isNotify(userName, subUsername);
				ipcNotifyCache.put(userName + subUsername, masterIPCAlarm);
			}
		}

		LogUtils.debug(TAG, "fetchIPCNotify : " + masterIPCAlarm);

		return masterIPCAlarm;
	}

	/**
	 * Returns -1 for a blank nid or when neither the cache nor ContactStore knows it.
	 */
	public int getMessageType(String nid) {
		if (messageCache == null) {
			loadMessages();
		}

		int type = -1;

		if (nid == null || "".equals(nid.trim())) {
			return type;
		}

		synchronized (messageCache) {
			for (Iterator iterator = messageCache.keySet().iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				if (nid.equalsIgnoreCase(((DeviceRecord) messageCache.get(key)).nid)) {
					type = ((DeviceRecord) messageCache.get(key)).type;
					break;
				}
			}
		}

		if (type == -1) {
			DeviceRecord dr = getMessage(null, nid);
			if (dr != null) {
				type = dr.type;
			}
		}

		return type;
	}

	/**
	 * Changes only cached records and writes nothing to the store; an unloaded cache is left
	 * alone.
	 */
	public void resetMessageStatus() {
		if (messageCache == null) {
			return;
		}

		synchronized (messageCache) {
			DeviceRecord dr = null;
			for (Iterator iterator = messageCache.keySet().iterator(); iterator.hasNext();) {
				dr = (DeviceRecord) messageCache.get(iterator.next());
				dr.isLocal = 0;
			}
		}

	}

	/**
	 * description holds the last reported external address. preferredUrl drops to MSL_URL when the
	 * old or new value is blank or they differ ignoring case, e.g. "A" then "a" counts as
	 * unchanged. The new ip, even null, is always stored.
	 */
	public void setExtIp(String did, String ip) {
		if (!loggedIn) {
			return;
		}

		if (did == null) {
			return;
		}

		LogUtils.debug(TAG, "did : " + did + "   ExtIP : " + (ip == null ? "NULL" : ip));

		if (nmaCache == null || nmaCache.size() == 0) {
			NmaStore nmaStore = new NmaStore(context);
			nmaCache = nmaStore.loadAll();
		}

		synchronized (nmaCache) {
			if (nmaCache.containsKey(did)) {
				com.sn.shome.lib.device.info.DeviceRecord Nma = (com.sn.shome.lib.device.info.DeviceRecord) nmaCache.get(did);
				if (Nma.description == null || "".equals(Nma.description.trim()) || ip == null
						|| "".equals(ip.trim())) {
					Nma.preferredUrl = MSL_URL;
				} else if (!ip.equalsIgnoreCase(Nma.description)) {
					Nma.preferredUrl = MSL_URL;
				} else {
					LogUtils.debug(TAG, "ExtIp no change. did : " + did);
				}

				Nma.description = ip;

			}
		}
	}

	/**
	 * Maps a did to its nid, though the local did holds the nid being returned. The cache lookup
	 * uses the upper-cased key. The fallback needs an exact, case-sensitive subDid match and
	 * returns its subNid.
	 */
	public String getAlias(String nid) {
		String did = null;

		if (nid == null || "".equals(nid.trim())) {
			return did;
		}

		if (messageCache == null) {
			loadMessages();
		}
		synchronized (messageCache) {
			DeviceRecord dr = (DeviceRecord) messageCache.get(nid.toUpperCase(Locale.getDefault()));
			if (dr != null) {
				did = dr.nid;
			}
		}

		if (did == null) {
			if (deviceList == null) {
				DeviceDao dbAdapter = new DeviceDao(context);
				deviceList = dbAdapter.loadDevices();
			}

			for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
				Device2 dev = (Device2) iterator.next();
				if (nid.equals(dev.getSubDid())) {
					did = dev.getSubNid();
					break;
				}
			}
		}

		return did;
	}

	/**
	 * The maps and list are emptied but stay non-null, and ipcNotifyCache is kept. Methods that
	 * reload only on null then find nothing in memory, while those also checking size() reload.
	 */
	public void clear() {
		this.loggedIn = false;
		if (messageCache != null) {
			synchronized (messageCache) {
				messageCache.clear();
			}
		}

		if (deviceList != null) {
			synchronized (deviceList) {
				deviceList.clear();
			}
		}

		if (nmaCache != null) {
			synchronized (nmaCache) {
				nmaCache.clear();
			}
		}

	}

	/**
	 * A cache miss falls back to ContactStore.getByDid without adding the result to the cache.
	 */
	public DeviceRecord getMessageById(String did) {
		DeviceRecord dr = null;

		if (did == null || "".equals(did.trim())) {
			return dr;
		}

		if (messageCache == null) {
			loadMessages();
		}

		synchronized (messageCache) {
			dr = (DeviceRecord) messageCache.get(did.toUpperCase(Locale.getDefault()));
		}

		if (dr == null) {
			ContactStore contactStore = new ContactStore(context);
			dr = contactStore.getByDid(did);
		}
		return dr;
	}

	/**
	 * When the cache is empty it is loaded from the store without resetting; otherwise every
	 * entry's preferredUrl becomes MSL_URL.
	 */
	public void clearMslCache() {
		if (!loggedIn) {
			return;
		}

		if (nmaCache == null || nmaCache.size() == 0) {
			NmaStore nmaStore = new NmaStore(context);
			nmaCache = nmaStore.loadAll();
		} else {
			synchronized (nmaCache) {
				LogUtils.debug(TAG, "reset NMA Def PrePath.");
				for (Iterator iterator = nmaCache.keySet().iterator(); iterator.hasNext();) {
					com.sn.shome.lib.device.info.DeviceRecord dr = (com.sn.shome.lib.device.info.DeviceRecord) nmaCache.get(iterator.next());
					dr.preferredUrl = MSL_URL;
				}
			}
		}

	}

	/**
	 * Returns the removed record, or null when the did was not cached. When the cache is not
	 * loaded, the record is read from the store before it is deleted.
	 */
	public DeviceRecord removeMessage(String did) {
		DeviceRecord removedDr = null;

		if (did == null || "".equals(did.trim())) {
			return removedDr;
		}

		ContactStore contactStore = new ContactStore(context);

		if (messageCache == null) {
			removedDr = contactStore.getByDid(did);
			contactStore.deleteByDid(did);
			loadMessages();
			return removedDr;
		}

		synchronized (messageCache) {
			removedDr = (DeviceRecord) messageCache.remove(did.toUpperCase(Locale.getDefault()));
		}

		contactStore.deleteByDid(did);
		return removedDr;

	}

	/**
	 * In this class, cached com.sn.shome.lib.device.info.DeviceRecord changes reach NmaStore only here. This does nothing while
	 * logged out or before the cache is loaded.
	 */
	public void flushNmaInfo() {
		if (!loggedIn) {
			return;
		}

		if (nmaCache != null) {
			synchronized (nmaCache) {
				Iterator iterator = nmaCache.keySet().iterator();
				NmaStore nmaStore = new NmaStore(context);
				// Saves every cached entry, changed or not, through one NmaStore.
				while (iterator.hasNext()) {
					com.sn.shome.lib.device.info.DeviceRecord dr = (com.sn.shome.lib.device.info.DeviceRecord) nmaCache.get(iterator.next());
					nmaStore.saveEntry(dr);
				}
			}
		}

	}

	/**
	 * Returns the ownerId of the first cached message whose did matches case-insensitively.
	 * Otherwise it falls back to ContactStore.getVersion.
	 */
	public String getMessageIp(String did) {
		if (did == null || "".equals(did.trim())) {
			return null;
		}

		if (messageCache == null) {
			loadMessages();
		}

		String nid = null;

		synchronized (messageCache) {
			for (Iterator iterator = messageCache.keySet().iterator(); iterator.hasNext();) {
				DeviceRecord dr = (DeviceRecord) messageCache.get(iterator.next());
				if (dr != null && did.equalsIgnoreCase(dr.did)) {
					nid = dr.ownerId;
					break;
				}
			}
		}

		if (nid == null) {
			ContactStore contactStore = new ContactStore(context);
			nid = contactStore.getVersion(did);
		}

		return nid;

	}

	/**
	 * The value returned is the cached record's password field, with ContactStore.getConfig as the
	 * fallback.
	 */
	public String getDeviceName(String did) {
		if (did == null || "".equals(did.trim())) {
			return null;
		}

		if (messageCache == null) {
			loadMessages();
		}

		String name = null;

		synchronized (messageCache) {
			DeviceRecord dr = (DeviceRecord) messageCache.get(did.toUpperCase(Locale.getDefault()));
			if (dr != null) {
				name = dr.password;
			}
		}

		if (name == null) {
			ContactStore contactStore = new ContactStore(context);
			name = contactStore.getConfig(did);
		}

		return name;
	}

	/**
	 * Matches subNid case-insensitively and returns -1 for a blank or unknown nid.
	 */
	public int getDeviceType(String nid) {
		if (null == nid || "".equals(nid.trim())) {
			return -1;
		}

		if (null == deviceList) {
			DeviceDao deviceDao = new DeviceDao(context);
			deviceList = deviceDao.loadDevices();
		}

		synchronized (deviceList) {
			for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
				Device2 dev = (Device2) iterator.next();
				if (nid.equalsIgnoreCase(dev.getSubNid())) {
					return dev.getDeviceType();
				}
			}
		}

		return -1;
	}

	/**
	 * Returns the cached object itself, so a caller's changes alter the cache. The cache is loaded
	 * only when null, not when empty.
	 */
	public com.sn.shome.lib.device.info.DeviceRecord getNmaInfo(String did) {
		if (!loggedIn) {
			return null;
		}

		if (did == null) {
			return null;
		}

		if (nmaCache == null) {
			NmaStore nmaStore = new NmaStore(context);
			nmaCache = nmaStore.loadAll();
		}

		com.sn.shome.lib.device.info.DeviceRecord nmaInfo = null;
		synchronized (nmaCache) {
			if (nmaCache.containsKey(did)) {
				nmaInfo = (com.sn.shome.lib.device.info.DeviceRecord) nmaCache.get(did);
			}
		}

		return nmaInfo;
	}

	/**
	 * Deletes from NmaStore whether or not the did was cached. With an empty cache it deletes
	 * first and then loads.
	 */
	public void removeNmaInfo(String displayName) {
		if (!loggedIn) {
			return;
		}

		if (displayName == null) {
			return;
		}

		if (nmaCache == null || nmaCache.size() == 0) {
			NmaStore nmaStore = new NmaStore(context);
			nmaStore.deleteByDid(displayName);
			nmaCache = nmaStore.loadAll();
			return;
		}

		synchronized (nmaCache) {
			nmaCache.remove(displayName);
			NmaStore nmaStore = new NmaStore(context);
			nmaStore.deleteByDid(displayName);
		}
	}

	/**
	 * Unlike most network-entry methods, this has no loggedIn check, so it can load the cache
	 * while logged out.
	 */
	public String getIdlUrl(String did) {
		if (did == null) {
			return null;
		}

		if (nmaCache == null || nmaCache.size() == 0) {
			NmaStore nmaStore = new NmaStore(context);
			nmaCache = nmaStore.loadAll();
		}

		synchronized (nmaCache) {
			if (nmaCache.containsKey(did)) {
				com.sn.shome.lib.device.info.DeviceRecord Nma = (com.sn.shome.lib.device.info.DeviceRecord) nmaCache.get(did);
				return Nma.idlUrl;
			}
		}

		return null;
	}

	/**
	 * Same lookup as getIdlUrl, returning mslUrl instead.
	 */
	public String getMslUrl(String did) {
		if (did == null) {
			return null;
		}

		if (nmaCache == null || nmaCache.size() == 0) {
			NmaStore nmaStore = new NmaStore(context);
			nmaCache = nmaStore.loadAll();
		}

		synchronized (nmaCache) {
			if (nmaCache.containsKey(did)) {
				com.sn.shome.lib.device.info.DeviceRecord Nma = (com.sn.shome.lib.device.info.DeviceRecord) nmaCache.get(did);
				return Nma.mslUrl;
			}
		}

		return null;

	}

	// Names the managers and the service use.
	public boolean isLoaded() {
		return isLoggedIn();
	}

	public List getRecords() {
		return getAllMessages();
	}

	/** The cameras stored under a gateway. */
	public List getRecords(String nid) {
		return getDevicesByName(nid);
	}

	public String getDidByNid(String nid) {
		return getDid(nid);
	}

	public DeviceRecord getDevice(String nid) {
		return findMessage(nid);
	}

	/**
	 * False for a blank nid or sid, since findDevice then returns null without querying the store.
	 */
	public boolean hasDevice(String nid, String sid) {
		return findDevice(nid, sid) != null;
	}

	/** The device information (JSON) the gateway reported; updateDeviceInfo keeps it in mode. */
	public String getNetworkInfo(String did) {
		DeviceRecord dr = getMessage(did, null);
		return dr == null ? null : dr.mode;
	}

	/**
	 * Delegates to getAlias, which maps a did to its nid.
	 */
	public String getNidByDid(String did) {
		return getAlias(did);
	}
}

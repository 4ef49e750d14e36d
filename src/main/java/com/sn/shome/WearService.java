/*
 * Runs as a wearable listener service that keeps a list of areas, each with its elements, and
 * relays data-layer updates to WearObserver. onDataChanged sorts incoming data items by path, and
 * posts area lists and parsed state maps as messages to a handler on a private HandlerThread.
 * There, mWearCallback rebuilds areaList or forwards the state. areaList starts with the defaults
 * from initAreaList and is replaced only when a received list's digest differs from areasMd5.
 * Bound clients reach the service through WearBinder and read the same live areaList object that
 * the worker thread mutates.
 */
package com.sn.shome;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.torsazo.android.common.api.TorsazoApiClient;
import com.torsazo.android.common.data.FreezableUtils;
import com.torsazo.android.wearable.DataEvent;
import com.torsazo.android.wearable.DataEventBuffer;
import com.torsazo.android.wearable.DataMapItem;
import com.torsazo.android.wearable.MessageEvent;
import com.torsazo.android.wearable.Node;
import com.torsazo.android.wearable.Wearable;
import com.torsazo.android.wearable.WearableListenerService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WearService extends WearableListenerService {
	private static String LOGTAG = WearService.class.getCanonicalName();
	private static final String SERVICE_NAME = "com.sn.shome.WearService";
	public static final String URI_TEST = "/test";
	public static final String URI_REQUEST_LIST = "/area_request";
	public static final String URI_AREA_LIST = "/area_list";
	public static final String URI_STATE_LIST = "/state_list";
	public static final String URI_COMMAND = "/command";

	public static final String DATA_MAP_AREAS = "areas";
	public static final String DATA_MAP_COMMAND = "commands";
	public static final String DATA_STATE = "state";

	private static final String FIELD_AREA_ELEMS = "elems";
	public static final String FIELD_AREA_ID = "areaId";
	private static final String FIELD_AREA_TYPE = "Atype";
	public static final String FIELD_AREA_NICKNAME = "Nickname";

	public static final String FIELD_ELEM_VAL = "elemVal";
	public static final String FIELD_ELEM_ID = "elemId";
	public static final String FIELD_ELEM_ETYPE = "elemEtype";
	public static final String FIELD_ELEM_CTYPE = "elemCtype";
	public static final String FIELD_ELEM_AREAID = "elemAreaId";
	public static final String FIELD_ELEM_NICK_NAME = "elemNickname";
	public static final String FIELD_ELEM_EPID = "elemEpid";
	public static final String FIELD_VOICE_COMMAND = "voiceCommand";

	public static final String FILE_ELEM_JSONSTR = "elemJsonStr";

	public static final String ACTION_WEAR_SERVICE_START = "com.sn.shome.ACTION_WEAR_SERVICE_START";

	private static final int WHAT_CATCH_AREAS = 0x1201;
	/**
	 * Evaluates to 0x1202, so the two message codes stay distinct.
	 */
	private static final int WHAT_CATCH_STATE = WHAT_CATCH_AREAS + 1;

	private Handler mHandler;
	private TorsazoApiClient torsazoApiClient;
	/**
	 * Only the handler thread replaces this list's contents; getAreaList and getElemRecords hand
	 * out this object itself, not a copy.
	 */
	private ArrayList<AreaRecord> areaList = new ArrayList<AreaRecord>();
	/**
	 * Starts as null, so the first area list with a computable digest never matches and is always
	 * parsed.
	 */
	private String areasMd5 = null;

	public static Intent getIntent() {
		return new Intent(SERVICE_NAME);
	}

	@Override
	public void onCreate() {
		Log.d(LOGTAG, "onCreate()");
		super.onCreate();
		// The handler must exist before any data event arrives, because onDataChanged posts to
		// mHandler without a null check.
		HandlerThread thread = new HandlerThread("HandlerThread WearService task");
		thread.start();
		mHandler = new Handler(thread.getLooper(), mWearCallback);
		initAreaList();
		// Initialize the client for wearable data api
		torsazoApiClient = new TorsazoApiClient.Builder(this).addApi(Wearable.API).build();
		torsazoApiClient.connect();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(LOGTAG, "onStartCommand()");
		super.onStartCommand(intent, flags, startId);
		Intent newIntent = new Intent(ACTION_WEAR_SERVICE_START);
		sendBroadcast(newIntent);
		// START_STICKY asks the system to restart the service after it is killed; each start also
		// sends the ACTION_WEAR_SERVICE_START broadcast.
		return START_STICKY;
	}
	
	/**
	 * Hashes the string's bytes in the platform default charset and joins the decimal value of
	 * each signed digest byte, without separators. For example, bytes -1 and 16 give "-116".
	 * Returns null when MD5 is unavailable, which makes the handler drop the update.
	 */
	private String checkMd5(String areasStr){
		String newMd5 = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(areasStr.getBytes());
			byte[] digest = md5.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				sb.append(digest[i]);
			}
			newMd5 = sb.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return newMd5;
	}

	@Override
	public void onDestroy() {
		Log.e(LOGTAG, "onDestroy()");
		// Pending messages are discarded before the looper quits, so queued area or state updates
		// are never applied after destruction.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.getLooper().quit();
		super.onDestroy();
	}

	@Override
	public void onPeerConnected(Node peer) {
		super.onPeerConnected(peer);
	}

	@Override
	public void onPeerDisconnected(Node peer) {
		super.onPeerDisconnected(peer);
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEventBuffer) {
		Log.d("===", "onDataChanged()");
		super.onDataChanged(dataEventBuffer);
		// The events are frozen into a list, so the loop reads them from that list rather than
		// from the buffer.
		final ArrayList<DataEvent> dataEvents = FreezableUtils.freezeIterable(dataEventBuffer);
		for (DataEvent event : dataEvents) {
			Log.d("===", "URI: " + event.getDataItem().getUri());
			// Only changed items are handled; deletions fall through untouched.
			if (DataEvent.TYPE_CHANGED == event.getType()) {
				// The test path is only logged, with no effect on the area list or state.
				if (event.getDataItem().getUri() != null && URI_TEST.equals(event.getDataItem().getUri().getPath())) {
					DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
					String aa = dataMapItem.getDataMap().getString(DATA_MAP_AREAS);
					Log.e(LOGTAG, "String = " + aa);
				} else if (event.getDataItem().getUri() != null && URI_AREA_LIST.equals(event.getDataItem().getUri().getPath())) {
					DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
					// The list is not parsed here; parsing happens on the worker thread so this
					// callback returns quickly.
					ArrayList<String> areas = dataMapItem.getDataMap().getStringArrayList(DATA_MAP_AREAS);
					Message message = new Message();
					message.what = WHAT_CATCH_AREAS;
					message.obj = areas;
					mHandler.sendMessage(message);
				} else if(event.getDataItem().getUri() != null && event.getDataItem().getUri().toString().contains(URI_STATE_LIST)){
					DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
					String jsonString = dataMapItem.getDataMap().getString(DATA_STATE);
					Log.d("===","State Json: "+jsonString);
					Map<String,String> map = new HashMap<String, String>();
					try {
						JSONArray array = new JSONArray(jsonString);
						for(int i = 0; i < array.length();i++){
							JSONObject obj = array.getJSONObject(i);
							// Entries missing "key" or "val" are skipped, and a repeated key keeps
							// the last value.
							if(obj.has("key") && obj.has("val")){
								map.put(obj.getString("key"), obj.getString("val"));
							}
						}
						Log.d("===","State Map: "+map.toString());
						Message message = new Message();
						message.what = WHAT_CATCH_STATE;
						message.obj = map;
						mHandler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		super.onMessageReceived(messageEvent);
	}

	public TorsazoApiClient getTorsazoApiClient() {
		return torsazoApiClient;
	}

	/**
	 * Scans every area without stopping, so if two areas share an id the last one's list is
	 * returned. A null areaId or no match yields a new empty list, and a matching area whose
	 * element list is null also yields an empty list.
	 */
	public ArrayList<ElemRecord> getElemRecords(String areaId) {
		ArrayList<ElemRecord> elemRecords = new ArrayList<ElemRecord>();
		for (AreaRecord areaRecord : areaList) {
			if (areaId != null && areaId.equals(areaRecord.getId())) {
				elemRecords = areaRecord.getElemList();
			}

		}
		if (elemRecords == null) {
			elemRecords = new ArrayList<ElemRecord>();
		}
		return elemRecords;
	}

	public ArrayList<AreaRecord> getAreaList() {
		return areaList;
	}

	/**
	 * Fills the area list with the default areas and their elements.
	 */
	public void initAreaList() {
		Log.d(LOGTAG, "service:initAreaList()  ");
		AreaRecord areaRecord0 = new AreaRecord();
		areaRecord0.setId("1");
		areaRecord0.setNickname("\u5ba2\u5385");
		areaRecord0.setAtype("1");
		ArrayList<ElemRecord> elemRecords = new ArrayList<ElemRecord>();
		ElemRecord record = new ElemRecord();
		record.setId("4");
		record.setNickname("\u4f1a\u5ba2");
		record.setEtype("01");
		record.setCtype("14");
		record.setAreaId("1");
		elemRecords.add(record);
		ElemRecord record2 = new ElemRecord();
		record2.setId("3");
		record2.setNickname("\u54c1\u8336");
		record2.setEtype("01");
		record2.setCtype("14");
		record2.setAreaId("1");
		elemRecords.add(record2);
		ElemRecord record3 = new ElemRecord();
		record3.setId("2");
		record3.setNickname("\u5168\u5173");
		record3.setEtype("01");
		record3.setCtype("14");
		record3.setAreaId("1");
		elemRecords.add(record3);
		ElemRecord record4 = new ElemRecord();
		record4.setId("1");
		record4.setNickname("\u5168\u5f00");
		record4.setEtype("01");
		record4.setCtype("14");
		record4.setAreaId("1");
		elemRecords.add(record4);
		areaRecord0.setElemList(elemRecords);
		areaList.add(areaRecord0);
		AreaRecord areaRecord1 = new AreaRecord();
		areaRecord1.setId("6");
		areaRecord1.setNickname("\u9601\u697c");
		areaRecord1.setAtype("11");
		areaList.add(areaRecord1);
		AreaRecord areaRecord2 = new AreaRecord();
		areaRecord2.setId("7");
		areaRecord2.setNickname("\u5f71\u97f3\u5ba4");
		areaRecord2.setAtype("19");
		areaList.add(areaRecord2);
		AreaRecord areaRecord3 = new AreaRecord();
		areaRecord3.setId("4");
		areaRecord3.setNickname("\u9910\u5385");
		areaRecord3.setAtype("10");
		areaList.add(areaRecord3);
		AreaRecord areaRecord4 = new AreaRecord();
		areaRecord4.setId("5");
		areaRecord4.setNickname("\u5367\u5ba4");
		areaRecord4.setAtype("3");
		areaList.add(areaRecord4);
		AreaRecord areaRecord5 = new AreaRecord();
		areaRecord5.setId("20");
		areaRecord5.setNickname("\u8336\u6c34\u5ba4");
		areaRecord5.setAtype("20");
		areaList.add(areaRecord5);

	}

	/**
	 * Returned from binding so that clients in the same process can call the service's methods
	 * directly.
	 */
	public class WearBinder extends Binder {
		public WearService getWearService() {
			return WearService.this;
		}
	}

	/** Handles the area and state messages on the worker thread. */
	Handler.Callback mWearCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_CATCH_AREAS:
				@SuppressWarnings("unchecked")
				ArrayList<String> areas = (ArrayList<String>) msg.obj;
				// The digest covers the list's toString form, so the same strings in the same
				// order count as unchanged, while a reordering counts as new.
				String areasStr = areas.toString();
				String newMd5 = checkMd5(areasStr);
				if(newMd5 != null){
					if(newMd5.equals(areasMd5)){
						break;
					} else {
						areasMd5 = newMd5;
						// The list is cleared before parsing, so if every entry fails, areaList
						// stays empty and, because isParseOK stays false, no observer is told.
						areaList.clear();
					}
				} else {
					break;
				}

				boolean isParseOK = false;
				for (String areaStr : areas) {
					AreaRecord area = new AreaRecord();
					try {
						// Each entry is parsed on its own; a failure skips only that area, and the
						// add at the end keeps a half-built area out of the list.
						JSONObject jo = new JSONObject(new JSONTokener(areaStr));
						area.setId(jo.getString(FIELD_AREA_ID));
						area.setAtype(jo.getString(FIELD_AREA_TYPE));
						area.setNickname(jo.getString(FIELD_AREA_NICKNAME));
						
						ArrayList<ElemRecord> elemList = new ArrayList<ElemRecord>();
						JSONArray arrayElems = jo.getJSONArray(FIELD_AREA_ELEMS);
						int lenElems = arrayElems.length();
						for (int i = 0; i < lenElems; i++) {
							JSONObject o = (JSONObject) arrayElems.get(i);
							ElemRecord elem = new ElemRecord();
							elem.setId(o.getString(FIELD_ELEM_ID));
							// Only elemVal is optional; a missing id, etype, areaId, nickname,
							// ctype or epid makes the whole area fail.
							if(o.has(FIELD_ELEM_VAL)){
								elem.setVal(o.getString(FIELD_ELEM_VAL));
							}
							elem.setEtype(o.getString(FIELD_ELEM_ETYPE));
							elem.setAreaId(o.getString(FIELD_ELEM_AREAID));
							elem.setNickname(o.getString(FIELD_ELEM_NICK_NAME));
							elem.setCtype(o.getString(FIELD_ELEM_CTYPE));
							elem.setEpid(o.getString(FIELD_ELEM_EPID));
							elemList.add(elem);
						}
						area.setElemList(elemList);
						areaList.add(area);
						isParseOK = true;
					} catch (JSONException e) {
					} catch (Exception e) {
					}
				}

				if (isParseOK) {
					// Observers receive areaList itself, the same object later messages clear and
					// refill.
					WearObserver.getInstance().notifyAreaDataChanged(areaList);
				}
				break;
			case WHAT_CATCH_STATE:
				@SuppressWarnings("unchecked")
				Map<String,String> map = (Map<String, String>) msg.obj;
				WearObserver.getInstance().notifyElemState(map);
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	};
}

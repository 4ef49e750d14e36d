/*
 * Watch-side home screen that shows a grid of areas and exchanges data items with a paired handset
 * through the Wearable DataApi. On resume it connects the API client and writes an "/area_request"
 * item. Items arriving at "/area_list" in onDataChanged are posted to the main-thread handler,
 * parsed from JSON strings into AreaRecord and ElemRecord objects and pushed into the grid
 * adapter. Tapping an area opens ElemActivity with that area's elements as JSON strings. A
 * recognized phrase is matched against the element nicknames of the selected area, and the
 * matching element is sent back to the handset.
 */
package com.sn.shome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.torsazo.android.common.ConnectionResult;
import com.torsazo.android.common.api.TorsazoApiClient;
import com.torsazo.android.common.api.ResultCallback;
import com.torsazo.android.common.data.FreezableUtils;
import com.torsazo.android.speech.SpeechRecognitionApi;
import com.torsazo.android.wearable.DataApi;
import com.torsazo.android.wearable.DataEvent;
import com.torsazo.android.wearable.DataEventBuffer;
import com.torsazo.android.wearable.DataMapItem;
import com.torsazo.android.wearable.MessageApi;
import com.torsazo.android.wearable.MessageEvent;
import com.torsazo.android.wearable.Node;
import com.torsazo.android.wearable.NodeApi;
import com.torsazo.android.wearable.PutDataMapRequest;
import com.torsazo.android.wearable.PutDataRequest;
import com.torsazo.android.wearable.Wearable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends SpeechRecognitionApi.SpeechRecogActivity
		implements TorsazoApiClient.ConnectionCallbacks,
		TorsazoApiClient.OnConnectionFailedListener, NodeApi.NodeListener, MessageApi.MessageListener,
		DataApi.DataListener ,View.OnClickListener  {
	private String LOGTAG = MainActivity.class.getCanonicalName();
	public final static String URI_COMMAND = "/command";
	public final static String URI_TEST = "/test";
	public final static String URI_AREA_LIST = "/area_list";

	//手机反馈的消息数据MAP KEY
	public final static String DATA_MAP_AREAS = "areas";
	public final static  String DATA_MAP_COMMAND="commands";
	private final static String DATA_MAP_STATE = "state";
	private final static String DATA_MAP_MD5 = "md5";



	/**
	 * Keys of the map handed to SendDatatoApp for the voice-result path, reused as keys in the
	 * data map it writes.
	 */
	private final static String FIELD_VOICE_RESULT = "voice_result";
	private final static String FIELD_ELEMS = "field_elems";
	public final static String FIELD_VOICE_COMMAND="voiceCommand";


	/**
	 * JSON keys of each area object in the handset's list; FIELD_AREA_NICKNAME, FIELD_AREA_ID and
	 * FIELD_AREA_ELEMS also name the extras passed to ElemActivity.
	 */
	public final static String FIELD_AREA_TYPE = "Atype";
	public final static String FIELD_AREA_ID = "areaId";
	public final static String FIELD_AREA_NICKNAME = "Nickname";
	public final static String FIELD_AREA_ELEMS = "elems";
	/**
	 * Same string as FIELD_VOICE_RESULT, so it is both the data-item path of the voice branch in
	 * SendDatatoApp and the key its text is stored under.
	 */
	private final static String URI_VOICE_RESULT = FIELD_VOICE_RESULT;

	/**
	 * JSON keys of each element object inside an area's elems array, read by
	 * fillAreasfromAppAreaStrList.
	 */
	public final static String FIELD_ELEM_ID="elemId";
	public final static String FIELD_ELEM_VAL="elemVal";
	public final static String FIELD_ELEM_NICK_NAME="elemNickname";
	public final static String FIELD_ELEM_ETYPE="elemEtype";
	public final static String FIELD_ELEM_AREAID="elemAreaId";
	public final static String FIELD_ELEM_CTYPE="elemCtype";
	public final static String FIELD_ELEM_EPID="elemEpid";
	public final static String FILED_ELEM_JSONSTR="elemJsonStr";
	/**
	 * List shared with mAdapter; fillAreasfromAppAreaStrList clears and refills this same instance
	 * rather than replacing it.
	 */
	private  ArrayList<AreaRecord> mArealist ;
	private Intent mServiceIntent ;
	private GridView mGridView;
	private AreaGridAdapter mAdapter ;
	private ImageButton btnVoice;



	private TorsazoApiClient torsazoApiClient;
	/**
	 * Handler message codes: WHAT_SEND_SPEECH carries a recognized phrase, WHAT_CATCH_AREAS an
	 * ArrayList of area JSON strings.
	 */
	private static final int WHAT_SEND_SPEECH = 0x0102;
	private static final int WHAT_CATCH_AREAS = 0x1201 ;
	private WearService mWearService ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The stub inflates its layout later, so the grid, adapter and list exist only after
		// onLayoutInflated has run.
		final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
		stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
			@Override
			public void onLayoutInflated(WatchViewStub stub) {
				initView();
				mArealist = new ArrayList<AreaRecord>();
				mAdapter = new AreaGridAdapter(MainActivity.this, mArealist);
				mGridView = (GridView) stub.findViewById(R.id.gridview);
				mGridView.setAdapter(mAdapter);

				mAdapter.setOnItemListener(new OnItemListener<AreaRecord>() {
					@Override
					public void onItemClick(View v, int position, final AreaRecord obj) {
						obj.copy();
						// Records the selected area id, which the speech handler later uses to
						// pick whose elements to match.
						mAdapter.setSelectedId(obj.getId());
						Intent intent = new Intent(MainActivity.this, ElemActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra(FIELD_AREA_NICKNAME, obj.getNickname());
						intent.putExtra(FIELD_AREA_ID, obj.getId());
						// Elements travel to ElemActivity as their JSON strings, one per element
						// in list order.
						ArrayList<String>elemJsonStr=new ArrayList<>();
						for(int i= 0 ;i<obj.getElemList().size();i++)
						{
							elemJsonStr.add(obj.getElemList().get(i).getJsonStr());
						}
						intent.putStringArrayListExtra(FIELD_AREA_ELEMS, elemJsonStr);
						startActivity(intent);

					}
				});

			}
		});
		// Built here but connected only in onResume; onConnected then registers the listeners.
		torsazoApiClient = new TorsazoApiClient.Builder(this)
				.addConnectionCallbacks(this).addApi(Wearable.API)
				.addOnConnectionFailedListener(this).build();

		startService() ;


		// Written before the client has connected; onResume and onConnected write the same request
		// again.
		SendDatatoApp("/area_request",null);

	}

	/**
	 * Starts WearService with an explicit intent; a repeated call reaches the running service
	 * instead of creating a second one.
	 */
	private void startService() {
		Log.d(LOGTAG,"aaaa:startService");
		Intent i= new Intent(this, WearService.class);
		startService(i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Rebuilds mArealist from the handset's area JSON strings; a null list leaves the current
	 * areas untouched. An area missing its id, type, nickname or elems array is dropped whole,
	 * while a bad element drops only that element, and elemVal is optional. Example: two areas
	 * where the second has one element lacking elemCtype yield two areas, the second without that
	 * element.
	 */
	private void fillAreasfromAppAreaStrList(ArrayList<String> areas) {
		if (areas != null) {
			mArealist.clear();
			for (String areaStr : areas) {
				AreaRecord area = new AreaRecord();
				try {
					JSONObject jo = new JSONObject(new JSONTokener(areaStr));
					area.setId(jo.getString(FIELD_AREA_ID));
					area.setAtype(jo.getString(FIELD_AREA_TYPE));
					area.setNickname(jo.getString(FIELD_AREA_NICKNAME));

					ArrayList<ElemRecord> elemList = new ArrayList<ElemRecord>();
					JSONArray arrayElems = jo.getJSONArray(FIELD_AREA_ELEMS);
					Log.d("===",arrayElems.toString());
					int lenElems = arrayElems.length();
					for (int i = 0; i < lenElems; i++) {

						try {
							JSONObject o = (JSONObject) arrayElems.get(i);
							ElemRecord elem = new ElemRecord();
							elem.setId(o.getString(FIELD_ELEM_ID));
							if(o.has(FIELD_ELEM_VAL))
							{
								elem.setVal(o.getString(FIELD_ELEM_VAL));
							}
							elem.setEtype(o.getString(FIELD_ELEM_ETYPE));
							elem.setAreaId(o.getString(FIELD_ELEM_AREAID));
							elem.setNickname(o.getString(FIELD_ELEM_NICK_NAME));
							elem.setCtype(o.getString(FIELD_ELEM_CTYPE));
							elem.setEpid(o.getString(FIELD_ELEM_EPID));

							elemList.add(elem);
						} catch (Exception e) {
							Log.e(LOGTAG,"Unknow Elem :"+area.getNickname());
							e.printStackTrace();
						}

					}
					area.setElemList(elemList);
					mArealist.add(area);
				} catch (JSONException e) {
					Log.e(LOGTAG, "fillAreasfromAppAreaStrList() JSONException: " + e.toString());
				}catch (Exception e){
					Log.e(LOGTAG, "fillAreasfromAppAreaStrList() Exception: " + e.toString());
				}

			}

		}
	}

	/**
	 * Fills the grid with six fixed areas, only the first holding elements, appending to mArealist
	 * without clearing it and then refreshing the adapter; it needs the layout callback to have
	 * created both.
	 */
	private void initAreaList() {
		AreaRecord areaRecord0 = new AreaRecord();
		areaRecord0.setId("1");
		areaRecord0.setNickname("客厅");
		areaRecord0.setAtype("1");
		ArrayList<ElemRecord> elemRecords = new ArrayList<>();
		ElemRecord elemRecord00 = new ElemRecord();
		elemRecord00.setId("4");
		elemRecord00.setNickname("会客");
		elemRecord00.setEtype("01");
		elemRecord00.setCtype("14");
		elemRecord00.setAreaId("1");
		elemRecords.add(elemRecord00);
		ElemRecord elemRecord01 = new ElemRecord();
		elemRecord01.setId("3");
		elemRecord01.setNickname("品茶");
		elemRecord01.setEtype("01");
		elemRecord01.setCtype("14");
		elemRecord01.setAreaId("1");
		elemRecords.add(elemRecord01);
		ElemRecord elemRecord02 = new ElemRecord();
		elemRecord02.setId("2");
		elemRecord02.setNickname("全关");
		elemRecord02.setEtype("01");
		elemRecord02.setCtype("14");
		elemRecord02.setAreaId("1");
		elemRecords.add(elemRecord02);
		ElemRecord elemRecord03 = new ElemRecord();
		elemRecord03.setId("1");
		elemRecord03.setNickname("全开");
		elemRecord03.setEtype("01");
		elemRecord03.setCtype("14");
		elemRecord03.setAreaId("1");
		elemRecords.add(elemRecord03);
		areaRecord0.setElemList(elemRecords);
		mArealist.add(areaRecord0);
		AreaRecord areaRecord1 = new AreaRecord();
		areaRecord1.setId("6");
		areaRecord1.setNickname("阁楼");
		areaRecord1.setAtype("11");
		mArealist.add(areaRecord1);
		AreaRecord areaRecord2 = new AreaRecord();
		areaRecord2.setId("7");
		areaRecord2.setNickname("影音室");
		areaRecord2.setAtype("19");
		mArealist.add(areaRecord2);
		AreaRecord areaRecord3 = new AreaRecord();
		areaRecord3.setId("4");
		areaRecord3.setNickname("餐厅");
		areaRecord3.setAtype("10");
		mArealist.add(areaRecord3);
		AreaRecord areaRecord4 = new AreaRecord();
		areaRecord4.setId("5");
		areaRecord4.setNickname("卧室");
		areaRecord4.setAtype("3");
		mArealist.add(areaRecord4);
		AreaRecord areaRecord5 = new AreaRecord();
		areaRecord5.setId("20");
		areaRecord5.setNickname("茶水室");
		areaRecord5.setAtype("20");
		mArealist.add(areaRecord5);
		mAdapter.refreshData(mArealist);
	}

	private void initView() {
		btnVoice = (ImageButton) findViewById(R.id.btnVoice);
		btnVoice.setOnClickListener(this);
	}



	/**
	 * Writes a data item at the given path; only URI_TEST, "/area_request" and URI_VOICE_RESULT
	 * are handled, and any other path writes nothing. The item is written even when the client is
	 * disconnected, which only produces a log line, and the outcome arrives asynchronously in the
	 * result callback.
	 */
	private void SendDatatoApp(final String uri, final Object o) {

		if (URI_TEST.equals(uri)) {

			// Precondition: o is non-null; its string form is stored under the voice-result key.
			String s = o.toString();
			Log.d(LOGTAG, "send elemRecord to app:" + s);
			PutDataMapRequest putDataMapRequest = PutDataMapRequest
					.create(uri);
			putDataMapRequest.getDataMap().putString(URI_VOICE_RESULT, s);
			PutDataRequest request = putDataMapRequest.asPutDataRequest();

			if (!torsazoApiClient.isConnected()) {
				Log.e(LOGTAG, "torsazoApiClient disconnected");
			}

			Wearable.DataApi.putDataItem(torsazoApiClient, request).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
				@Override
				public void onResult(DataApi.DataItemResult dataItemResult) {
					if (!dataItemResult.getStatus().isSuccess()) {
						Log.e(LOGTAG, "ERROR: failed to send voice result to APP, status code:" + dataItemResult.getStatus().getStatusCode());
					} else {
						Log.d(LOGTAG, "OK: successed to senMessage to APP, status code:" + dataItemResult.getStatus().getStatusCode());
					}
				}
			});
		} else if ("/area_request".equals(uri)) {

			// An item with an empty data map is written at this path.
			PutDataMapRequest putDataMapRequest = PutDataMapRequest
					.create(uri);

			PutDataRequest request = putDataMapRequest.asPutDataRequest();

			if (!torsazoApiClient.isConnected()) {
				Log.e(LOGTAG, "torsazoApiClient disconnected");
			}

			Wearable.DataApi.putDataItem(torsazoApiClient, request).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
				@Override
				public void onResult(DataApi.DataItemResult dataItemResult) {
					if (!dataItemResult.getStatus().isSuccess()) {
						Log.e(LOGTAG, "ERROR: failed to send voice result to APP, status code:" + dataItemResult.getStatus().getStatusCode());
					} else {
						Log.d(LOGTAG, "OK: successed to senMessage to APP, status code:" + dataItemResult.getStatus().getStatusCode());
					}
				}
			});
		} else if (URI_VOICE_RESULT.equals(uri)) {
			// o must be a map holding the element JSON under FIELD_ELEMS and the recognized text
			// under FIELD_VOICE_RESULT, as built by the speech handler.
			String elemJsonStr = (String) (((HashMap<String, String>) o).get(FIELD_ELEMS));
			String strResult = (String) (((HashMap<String, String>) o).get(FIELD_VOICE_RESULT));

			Log.d(LOGTAG, "send elemRecord to app:" + elemJsonStr);
			PutDataMapRequest putDataMapRequest = PutDataMapRequest
					.create(uri);
			putDataMapRequest.getDataMap().putString(FIELD_ELEMS, elemJsonStr);
			putDataMapRequest.getDataMap().putString(URI_VOICE_RESULT, strResult);
			PutDataRequest request = putDataMapRequest.asPutDataRequest();

			if (!torsazoApiClient.isConnected()) {
				Log.e(LOGTAG, "torsazoApiClient disconnected");
			}

			Wearable.DataApi.putDataItem(torsazoApiClient, request).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
				@Override
				public void onResult(DataApi.DataItemResult dataItemResult) {
					if (!dataItemResult.getStatus().isSuccess()) {
						Log.e(LOGTAG, "ERROR: failed to send voice result to APP, status code:" + dataItemResult.getStatus().getStatusCode());
					} else {
						Log.d(LOGTAG, "OK: successed to senMessage to APP, status code:" + dataItemResult.getStatus().getStatusCode());
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Only the voice button is handled; it sends a fixed test string through the URI_TEST
		// branch.
		if(R.id.btnVoice==v.getId())
		{
			SendDatatoApp(URI_TEST, "你好恍恍惚惚辉煌");
		}
	}



	/**
	 * Created during construction on the main thread, so data and speech results posted here
	 * update the list and adapter on that thread.
	 */
	private Handler mHanadler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_CATCH_AREAS:
					// A null payload is ignored and leaves the grid as it is.
					if (msg.obj != null) {
						ArrayList<String> list = (ArrayList<String>) msg.obj;
						fillAreasfromAppAreaStrList(list);
						mAdapter.refreshData(mArealist);
					}
					break;
				case WHAT_SEND_SPEECH:
					String voiceResult = msg.obj.toString();
					String areaId = mAdapter.getSelectedId();

					for (AreaRecord aa : mArealist) {
						if (aa.getId().equals(areaId)) {
							for (ElemRecord e : aa.getElemList()) {
								// Prefix match: nickname "X" matches the phrase "X please". The
								// break stops at the first matching element of an area, so each
								// area whose id equals the selection sends at most one element.
								if (voiceResult.startsWith(e.getNickname())) {
									Map<String, String> HmElem = new HashMap<>();
									HmElem.put(FIELD_ELEMS, e.getJsonStr());
									HmElem.put(FIELD_VOICE_RESULT, voiceResult);
									SendDatatoApp(URI_VOICE_RESULT, HmElem);
									break;
								}
							}
						}
					}
					break;
				default:
					break;
			}

		}
	};

	/**
	 * This and the fling, double-tap and single-tap side-panel gestures are consumed without any
	 * action.
	 */
	public boolean onLongPressSidePanel(MotionEvent event) {
		return true;
	}

	public boolean onScrollSidePanel(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// The casts truncate fractions; for example, a distanceX of 3.7 scrolls 3 pixels.
		mGridView.scrollBy((int) distanceX, (int) distanceY);
		return true;
	}

	public boolean onFlingSidePanel(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	public boolean onDoubleTapSidePanel(MotionEvent event) {
		return true;
	}

	public boolean onSingleTapSidePanel(MotionEvent event) {
		return true;
	}

	@Override
	public void onRecognitionSuccess(String s) {
		// The phrase is handed to the handler rather than matched here.
		Log.e(LOGTAG,"onRecognitionSuccess():s="+s);

		Message msg = new Message();
		msg.what = WHAT_SEND_SPEECH;
		msg.obj =s;
		mHanadler.sendMessage(msg);

	}

	@Override
	public void onRecognitionFailed() {

	}

	@Override
	public void onConnected(Bundle bundle) {
		// Requests areas again now that the client is connected, then registers for message, data
		// and node events; onPause removes the same three.
		SendDatatoApp("/area_request", null);
		Wearable.MessageApi.addListener(torsazoApiClient, this);
		Wearable.DataApi.addListener(torsazoApiClient, this);
		Wearable.NodeApi.addListener(torsazoApiClient, this);
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	/**
	 * Checksum of the last area list applied; starts as null.
	 */
	private String areasMd5 = null ;
	@Override
	public void onDataChanged(DataEventBuffer dataEventBuffer) {
		Log.e(LOGTAG,"onDataChanged：改变改变数据了!!!!");
		// Frozen copies let the events be used independently of the buffer.
		final ArrayList<DataEvent> events = FreezableUtils
				.freezeIterable(dataEventBuffer);
		for (DataEvent event : events) {
			if (DataEvent.TYPE_CHANGED == event.getType()) {
				String path = event.getDataItem().getUri().getPath();
				if (URI_AREA_LIST.equals(path)) {
					DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
					String md5=dataMapItem.getDataMap().getString(DATA_MAP_MD5) ;
					// only refresh when the area list checksum changed
					if (md5!=null&&!md5.equals(areasMd5) ||	md5==null&&areasMd5 !=null) {
						ArrayList<String> areas = dataMapItem.getDataMap().getStringArrayList(DATA_MAP_AREAS);
						areasMd5 = md5 ;
						Message msg = new Message();
						msg.what = WHAT_CATCH_AREAS;
						msg.obj = areas;
						mHanadler.sendMessage(msg);
					}
				}
			}
		}
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {

	}

	@Override
	public void onPeerConnected(Node node) {
	}

	@Override
	public void onPeerDisconnected(Node node) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Connection completes asynchronously, so the next request may be written before
		// onConnected, which sends it again.
		torsazoApiClient.connect();
		SendDatatoApp("/area_request",null);
	}

	@Override
	protected void onPause() {
		// Listeners are removed while the client is still connected, then it disconnects; onResume
		// reconnects it.
		Wearable.NodeApi.removeListener(torsazoApiClient, this);
		Wearable.DataApi.removeListener(torsazoApiClient, this);
		Wearable.MessageApi.removeListener(torsazoApiClient, this);
		torsazoApiClient.disconnect();
		super.onPause();
	}



}

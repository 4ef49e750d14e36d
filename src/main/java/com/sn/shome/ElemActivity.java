/*
 * Watch screen that lists the switchable devices of one area and sends on/off commands for them
 * over the wearable data layer. onCreate parses the device JSON strings passed in the Intent,
 * filters them into mElemlist, and wires an ElemListAdapter once the layout stub has inflated.
 * Commands come from two places, the switch on each row and speech recognition, and both end in
 * SendDatatoApp, which puts a data item. Device state updates come in through the WearObserver
 * listener and, like recognised speech, are posted to mHanadler so the list changes on the
 * handler's thread. The API client connects in onResume and disconnects in onPause.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.android.common.ConnectionResult;
import com.torsazo.android.common.api.TorsazoApiClient;
import com.torsazo.android.common.api.ResultCallback;
import com.torsazo.android.speech.SpeechRecognitionApi;
import com.torsazo.android.wearable.DataApi;
import com.torsazo.android.wearable.PutDataMapRequest;
import com.torsazo.android.wearable.PutDataRequest;
import com.torsazo.android.wearable.Wearable;

import java.util.ArrayList;
import java.util.Map;

public class ElemActivity extends SpeechRecognitionApi.SpeechRecogActivity implements TorsazoApiClient.ConnectionCallbacks, TorsazoApiClient.OnConnectionFailedListener, View.OnClickListener, WearObservable.IStateListener {

    private String LOGTAG = ElemActivity.class.getCanonicalName();
    /**
     * Devices of this area that can be switched. It is rebuilt in onCreate and searched by the
     * speech handler for every recognised phrase.
     */
    private ArrayList<ElemRecord> mElemlist = new ArrayList<ElemRecord>();
    private ElemListAdapter mAdapter;
    private String mAreaid;
    private String mAreaNickname;
    private ImageButton btnVoice;
    private TextView txtMomo;
    private ListView mListView;

    /* uri for sending click result */
    private static final String URI_CLICK_RESULT = "/click_result";
    /**
     * Data-map key for the command string: "1" means on and "0" means off.
     */
    private static final String FIELD_COMMAND = "click_command";

    private TorsazoApiClient torsazoApiClient;

    /**
     * Message codes for mHanadler; they only need to be different from each other.
     */
    private static final int WHAT_SEND_SPEECH = 0x0102;
    private static final int WHAT_SEND_STATE  = 0x0103;

    private Intent mServiceIntent;
    /**
     * The handler is created along with the activity, so both message kinds are handled on that
     * thread. Speech text and state maps are passed in msg.obj.
     */
    private Handler mHanadler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            String speechText;

            switch (msg.what) {

                case WHAT_SEND_SPEECH:
                    speechText = msg.obj.toString();
                    // With no devices, no phrase could match anything, so the phrase is refused
                    // before it is parsed.
                    if (mElemlist == null || mElemlist.size() == 0) {
                        //如果AreaReocd的mElemList属性为空，表示该房间没有任何设备
                        Toast.makeText(getApplicationContext(), "您还没有设备,不能玩儿~", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (speechText == null || speechText.trim().length() == 0) {
                            return;
                        } else {
                            // The last character is the command and everything before it is the
                            // device name fragment. For example, "会客开" gives comVoice "开" and
                            // elemNick "会客". A phrase of one character gives an empty elemNick.
                            speechText = speechText.trim();
                            String comVoice = speechText.substring(speechText.length() - 1);
                            String elemNick = speechText.substring(0, speechText.length() - 1);
                            //判断语音是否为"开","关"指令
                            String command = null;
                            // Only these two trailing words are accepted. They map to "1" and "0",
                            // the same values the row switch sends.
                            if (comVoice.equals("开")) command = "1";
                            else if (comVoice.equals("关")) command = "0";
                            else {
                                Toast.makeText(getApplicationContext(), "指令不对哦~" + speechText, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The first device whose nickname contains the fragment wins, so list
                            // order decides between overlapping names. An empty fragment matches
                            // the first device. After a match the handler sends and returns at
                            // once.
                            for (ElemRecord elem : mElemlist) {

                                if (elem.getNickname().contains(elemNick)) {
                                    SendDatatoApp(URI_CLICK_RESULT, elem, command);
                                    return;
                                }
                            }
                        }

                    }
                    // Reached only when no nickname contains the fragment; every other outcome has
                    // already returned above.
                    Toast.makeText(getApplicationContext(), "设备名称不对,再来一次~" + speechText, Toast.LENGTH_SHORT).show();

                    break;

                case WHAT_SEND_STATE:
                    // onElemStateSuccess is the only sender of this code, and it always puts a Map
                    // in obj.
                    Map<String, String> states = (Map<String, String>) msg.obj;
                    Log.d("===", "Elem Activity :" + states.toString());
                    // The new states are merged into the adapter's map rather than replacing it,
                    // so keys missing from this update keep their last value. notifyDataSetChanged
                    // then redraws every switch from the merged map.
                    mAdapter.addStates(states);
                    mAdapter.notifyDataSetChanged();
                    break;

            }
        }


    };


    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_elem);
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);

        //获取上一级Activity传过来的值
        Intent fromArea = getIntent();
        // Extras set by the screen that opened this one. elems holds one JSON string per device,
        // in the form ElemRecord.setJsonStr parses.
        mAreaid = fromArea.getStringExtra("areaId");
        mAreaNickname = fromArea.getStringExtra("Nickname");
        ArrayList<String> elemList = fromArea.getStringArrayListExtra("elems");

        // mElemlist is replaced before parsing. If the elems extra is missing, buildElemList
        // leaves the list empty and every speech command is refused.
        mElemlist = new ArrayList<ElemRecord>();
        buildElemList(elemList);

        // The adapter is created before the layout exists and is attached to the ListView only
        // after the stub inflates.
        mAdapter = new ElemListAdapter(ElemActivity.this, mElemlist);
        mAdapter.refreshData(mElemlist);

        // The views live inside the stub's inflated layout, so every view lookup and all adapter
        // wiring wait for this callback.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(final WatchViewStub stub) {
                initView();
                mListView = (ListView) stub.findViewById(R.id.listView);
                mListView.setAdapter(mAdapter);
                mAdapter.setOnItemListener(new OnItemListener<ElemRecord>() {
                    @Override
                    public void onItemClick(View view, final int position, ElemRecord obj) {

                    }
                });

                mAdapter.setOnCheckListener(new ElemListAdapter.OnCheckListener() {
                    @Override
                    public void onCheckClick(View view, int position, ElemRecord record, boolean isCheck) {
                        // A switch tap sends "1" when the switch has just become selected and "0"
                        // when it has not.
                        SendDatatoApp(URI_CLICK_RESULT, record, String.valueOf(isCheck ? 1 : 0));
                    }

                });
            }
        });

        // The client is built here but connects only in onResume.
        torsazoApiClient = new TorsazoApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(Wearable.API)
                .addOnConnectionFailedListener(this)
                .build();

        // Registers for device state updates. onDestroy removes this listener again so the
        // observer stops calling a finished activity.
        WearObserver.getInstance().addListener(this);
    }

    /**
     * 获取设备列表
     *
     * @param strElem
     */
    private void buildElemList(ArrayList<String> strElem) {
        // Parses each JSON string into an ElemRecord and keeps only types "01", "02" and "03".
        // setJsonStr sets etype last, so a string that fails to parse leaves etype null and the
        // record is dropped. A null list leaves mElemlist unchanged.
        if (strElem != null) {

            if (mElemlist == null) mElemlist = new ArrayList<>();
            else mElemlist.clear();

            for (String elemStr : strElem) {
                ElemRecord elemRecord = new ElemRecord();
                elemRecord.setJsonStr(elemStr);
                if ("01".equals(elemRecord.getEtype()) || "02".equals(elemRecord.getEtype()) || "03".equals(elemRecord.getEtype())) {
                    Log.d("===", elemRecord.getId() + ";" + elemRecord.getEpid() + ";" + elemRecord.getVal());

                    mElemlist.add(elemRecord);
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        WearObserver.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Builds four fixed type "01" records in area "1" and puts them in place of mElemlist.
     */
    private void initElemList(String fromarea) {
        ArrayList<ElemRecord> elemlist = new ArrayList<ElemRecord>();

        ElemRecord temp1 = new ElemRecord();
        temp1.setId("4");
        temp1.setNickname("会客");
        temp1.setEtype("01");
        temp1.setCtype("14");
        temp1.setAreaId("1");
        elemlist.add(temp1);

        ElemRecord temp2 = new ElemRecord();
        temp2.setId("3");
        temp2.setNickname("品茶");
        temp2.setEtype("01");
        temp2.setCtype("14");
        temp2.setAreaId("1");
        elemlist.add(temp2);

        ElemRecord temp3 = new ElemRecord();
        temp3.setId("2");
        temp3.setNickname("全关");
        temp3.setEtype("01");
        temp3.setCtype("14");
        temp3.setAreaId("1");
        elemlist.add(temp3);

        ElemRecord temp4 = new ElemRecord();
        temp4.setId("1");
        temp4.setNickname("全开");
        temp4.setEtype("01");
        temp4.setCtype("14");
        temp4.setAreaId("1");
        elemlist.add(temp4);

        mElemlist = elemlist;
    }

    /**
     * Runs only after the stub inflates, because both views are in the inflated layout. The header
     * shows the area nickname from the Intent.
     */
    private void initView() {
        btnVoice = (ImageButton) findViewById(R.id.btnVoice);
        btnVoice.setOnClickListener(this);

        txtMomo = (TextView) findViewById(R.id.momo);
        txtMomo.setText(mAreaNickname);
    }


    /**
     * Builds a data item for the given path and puts it through the data API. URI_CLICK_RESULT is
     * the only path it knows; any other path shows an error toast and is logged. The item holds
     * the device's full JSON under elemJsonStr, and the first extra value (or null when none is
     * given) as the command.
     */
    private void SendDatatoApp(String uri, ElemRecord elemRecord, String... values) {

        PutDataRequest request = null;
        if (URI_CLICK_RESULT.equals(uri)) {
            String command = null;
            if (0 < values.length) {
                command = values[0];
            }


            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(uri);
            putDataMapRequest.getDataMap().putString("elemJsonStr", elemRecord.getJsonStr());
            putDataMapRequest.getDataMap().putString(FIELD_COMMAND, command);
            request = putDataMapRequest.asPutDataRequest();
        }

        if (request == null) {
            Toast.makeText(getApplicationContext(), "表小妹也不知道怎么啦?", Toast.LENGTH_SHORT).show();
            Log.e(LOGTAG, "Not supported uri:" + uri);
        } else {
            // A disconnected client is only reported; the put is still attempted.
            if (!torsazoApiClient.isConnected()) {
                Toast.makeText(getApplicationContext(), "表小妹出错啦!", Toast.LENGTH_SHORT).show();
                Log.e(LOGTAG, "mWearService.torsazoApiClient disconnected");
            }

            // The result arrives asynchronously; the callback reports success or failure with a
            // toast and a log line.
            Wearable.DataApi.putDataItem(torsazoApiClient, request).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {

                @Override
                public void onResult(DataApi.DataItemResult dataItemResult) {
                    if (!dataItemResult.getStatus().isSuccess()) {
                        Toast.makeText(getApplicationContext(), "连不上手机,检查下再来哈", Toast.LENGTH_SHORT).show();
                        Log.e(LOGTAG, "ERROR: failed to send voice result to APP, status code:" + dataItemResult.getStatus().getStatusCode());
                    } else {
                        Toast.makeText(getApplicationContext(), "指令已发送,等待效果哦^-^", Toast.LENGTH_SHORT).show();
                        Log.d(LOGTAG, "OK: successed to senMessage to APP, status code:" + dataItemResult.getStatus().getStatusCode());
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View arg0) {
        // Only the voice button starts recognition; the result comes back in onRecognitionSuccess.
        if (R.id.btnVoice == arg0.getId()) {
            this.startRecognition();
        }
    }

    /**
     * Long press, fling, double tap and single tap on the side panel do nothing, but each one
     * reports the event as handled.
     */
    public boolean onLongPressSidePanel(MotionEvent arg0) {
        return true;
    }

    public boolean onScrollSidePanel(MotionEvent arg0, MotionEvent arg1, float rawX, float rawY) {
        // A scroll on the side panel moves the list by the raw deltas, cut down to whole pixels.
        mListView.scrollBy((int) rawX, (int) rawY);
        return true;
    }

    public boolean onFlingSidePanel(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return true;
    }

    public boolean onDoubleTapSidePanel(MotionEvent arg0) {
        return true;
    }

    public boolean onSingleTapSidePanel(MotionEvent arg0) {
        return true;
    }

    @Override
    public void onRecognitionSuccess(String s) {
        final String speechText = s;
        Log.e(LOGTAG, "onRecognitionSuccess():s=" + s);

        // The text goes to mHanadler, which parses it and sends the command on the handler's
        // thread.
        Message msg = new Message();
        msg.what = WHAT_SEND_SPEECH;
        msg.obj = speechText;
        mHanadler.sendMessage(msg);
    }

    @Override
    public void onRecognitionFailed() {
    }


    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connects here and disconnects in onPause, so the client is connected only while the
        // screen is in front.
        torsazoApiClient.connect();
    }


    @Override
    protected void onPause() {
        torsazoApiClient.disconnect();
        super.onPause();
    }

    @Override
    public void onElemStateSuccess(Map<String, String> states) {
        // State maps are posted to mHanadler so the adapter is touched only on the handler's
        // thread.
        Message msg = mHanadler.obtainMessage(WHAT_SEND_STATE);
        msg.obj = states;
        msg.sendToTarget();
    }
}

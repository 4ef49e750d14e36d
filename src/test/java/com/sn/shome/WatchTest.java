/*
 * Runs the watch-side ElemActivity under Robolectric against a phone-side data client built on the
 * same application. setUp connects that client and registers phoneListener, which gathers every
 * /click_result item into atPhone; tests then read the click command and element JSON from it.
 * openArea, row and speak open an area screen from element JSON, build list rows and feed a voice
 * result, and tearDown winds down every opened screen before detaching and disconnecting the
 * client.
 */
package com.sn.shome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ListView;


import com.torsazo.android.common.api.TorsazoApiClient;
import com.torsazo.android.common.data.FreezableUtils;
import com.torsazo.android.wearable.DataApi;
import com.torsazo.android.wearable.DataEvent;
import com.torsazo.android.wearable.DataEventBuffer;
import com.torsazo.android.wearable.DataMapItem;
import com.torsazo.android.wearable.PutDataMapRequest;
import com.torsazo.android.wearable.Wearable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The watch app against the phone side, over the in-process data layer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WatchTest {
    /**
     * Element JSON as passed in the "elems" extra: LIGHT has elemId 4 and elemEpid 7, SCENE has
     * elemId 2, elemEpid 5 and an elemVal; the state key "7-1" in stateListFromPhoneTurnsSwitchOn
     * begins with LIGHT's elemEpid.
     */
    private static final String LIGHT = "{\"elemId\":\"4\",\"elemNickname\":\"会客\",\"elemAreaId\":\"1\","
            + "\"elemCtype\":\"14\",\"elemEpid\":\"7\",\"elemEtype\":\"02\"}";
    private static final String SCENE = "{\"elemId\":\"2\",\"elemNickname\":\"全关\",\"elemAreaId\":\"1\","
            + "\"elemCtype\":\"14\",\"elemEpid\":\"5\",\"elemEtype\":\"01\",\"elemVal\":\"1\"}";

    private TorsazoApiClient phone;
    private final List<DataMapItem> atPhone = new ArrayList<>();
    /**
     * Items on any other path are skipped, so atPhone holds only /click_result items.
     */
    private final DataApi.DataListener phoneListener = new DataApi.DataListener() {
        @Override
        public void onDataChanged(DataEventBuffer events) {
            for (DataEvent event : FreezableUtils.freezeIterable(events)) {
                if ("/click_result".equals(event.getDataItem().getUri().getPath())) {
                    atPhone.add(DataMapItem.fromDataItem(event.getDataItem()));
                }
            }
        }
    };
    /**
     * Every controller openArea builds is kept here so tearDown can pause, stop and destroy it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        phone = new TorsazoApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        phone.connect();
        // The listener is added only after connect, and tearDown removes it before disconnect.
        Wearable.DataApi.addListener(phone, phoneListener);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        Wearable.DataApi.removeListener(phone, phoneListener);
        phone.disconnect();
    }

    private void idle() {
        // Runs what is queued on the main looper, so posted work such as sending data or showing a
        // toast has happened before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ElemActivity openArea(String... elems) {
        // Extras Nickname, areaId and elems, the last a list of element JSON strings; setup()
        // takes the activity through create, start and resume before idle() runs its posted work.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElemActivity.class)
                .putExtra("Nickname", "客厅").putExtra("areaId", "1")
                .putStringArrayListExtra("elems", new ArrayList<>(Arrays.asList(elems)));
        ActivityController<ElemActivity> screen = Robolectric.buildActivity(ElemActivity.class, intent).setup();
        screens.add(screen);
        idle();
        return screen.get();
    }

    private View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listView);
        // A null convertView makes the adapter build a new row from its current data, so the row
        // reflects adapter state without the list being laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private void speak(ElemActivity activity, String text) {
        activity.findViewById(R.id.btnVoice).performClick();
        // The recognizer request is taken from the shadow's record of activities started for
        // result and answered with that same intent, so the result matches the request the screen
        // made; EXTRA_RESULTS carries the one text as the only candidate.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(text))));
        idle();
    }

    @Test
    public void voiceCommandSendsNamedElem() throws Exception {
        ElemActivity activity = openArea(SCENE, LIGHT);
        // The spoken text is LIGHT's nickname followed by one more character while SCENE is also
        // listed, so the single click sent must carry LIGHT's elemId 4 and click_command "0", with
        // exactly one toast.
        speak(activity, "会客关");

        assertEquals(1, atPhone.size());
        assertEquals("0", atPhone.get(0).getDataMap().getString("click_command"));
        assertEquals("4", new JSONObject(atPhone.get(0).getDataMap().getString("elemJsonStr")).getString("elemId"));
        assertEquals("指令已发送,等待效果哦^-^", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void voiceResultNamingNoElemOrNoCommandSendsNothing() {
        ElemActivity activity = openArea(SCENE, LIGHT);
        // The first text matches neither nickname, the second is LIGHT's nickname with nothing
        // after it; each gets its own toast ending in the spoken text.
        speak(activity, "空调开");
        assertEquals("设备名称不对,再来一次~空调开", ShadowToast.getTextOfLatestToast());
        speak(activity, "会客");
        assertEquals("指令不对哦~会客", ShadowToast.getTextOfLatestToast());

        assertTrue(atPhone.isEmpty());
    }

    @Test
    public void stateListFromPhoneTurnsSwitchOn() {
        ElemActivity activity = openArea(LIGHT);
        // WearService is created after the screen and destroyed by the test at the end, since
        // screens only holds activities.
        ServiceController<WearService> service = Robolectric.buildService(WearService.class).create();
        idle();

        PutDataMapRequest request = PutDataMapRequest.create("/state_list");
        request.getDataMap().putString("state", "[{\"key\":\"7-1\",\"val\":\"1\"}]");
        Wearable.DataApi.putDataItem(phone, request.asPutDataRequest());
        idle();
        // The service's worker looper is found by its thread name; idling the main looper before
        // and after it lets the item reach the service and the resulting update reach the list.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("HandlerThread WearService task".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        idle();

        assertTrue(row(activity, 0).findViewById(R.id.item_switch).isSelected());
        service.destroy();
    }
}

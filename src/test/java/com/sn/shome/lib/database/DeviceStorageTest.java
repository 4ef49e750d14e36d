/*
 * Robolectric tests that store rows through one storage class and read them back through another
 * over the same application context. A Device2 saved by DeviceDao is looked up through
 * DeviceManager, a conversation is inserted and listed, a DeviceInfo saved by DeviceStore is found
 * again, and a saved ManagedSensor is updated. Each test depends on setUp having cleared the
 * DeviceManager singleton and stored user u1 before any storage object is built.
 */
package com.sn.shome.lib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sn.shome.lib.alarm.model.DeviceInfo;
import com.sn.shome.lib.alarm.model.DoorSensor;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.entity.Conversation;
import com.sn.shome.lib.sensor.SensorConstants;
import com.sn.shome.lib.utils.PrefsUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceStorageTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // a fresh DeviceManager: an earlier test's login leaves its device list cached in the
        // process-wide one
        java.lang.reflect.Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        // PrefsUtils gets the context before the preference write below, which goes through it.
        PrefsUtils.setContext(context);
        // a logged-in user has a database of their own (the default one holds only the download log)
        PrefsUtils.getPreferences("nexuc_preferences").edit().putString("XMPP_USERNAME", "u1").commit();
    }

    @Test
    public void deviceSavedThroughDaoIsFoundByDeviceManager() {
        Device2 camera = new Device2();
        camera.setDid("GW01");
        camera.setSubDid("CAM7");
        camera.setDeviceType(11);
        camera.setMac("00:11:22:33:44:55");
        camera.setHasNewVersion(Device2.VersionState.has);
        camera.setShare(Device2.ShareState.share);
        // The save counts as done when the returned value is not -1; the ids are given in upper
        // case here.
        assertTrue(new DeviceDao(context).saveDevice("GW01", camera) != -1);

        // The lookup uses lower-case ids, so it passes only if GW01 and CAM7 are matched without
        // regard to case; the asserts then check that the type, MAC and both enum states survive
        // the round trip.
        Device2 read = DeviceManager.getInstance(context).findDevice("gw01", "cam7");

        assertNotNull(read);
        assertEquals("CAM7", read.getSubDid());
        assertEquals(11, read.getDeviceType());
        assertEquals("00:11:22:33:44:55", read.getMac());
        assertEquals(Device2.VersionState.has, read.getHasNewVersion());
        assertEquals(Device2.ShareState.share, read.getShare());
    }

    @Test
    public void conversationStoredIsListed() {
        ConversationDao dao = new ConversationDao(context);
        dao.insertConversation("alarm@hub", "alarm@hub", 0, "door opened", 1000L, 1);

        List<Conversation> all = dao.getAllConversations();

        // Exactly one row is expected, so this user's conversation store must start empty in each
        // test.
        assertEquals(1, all.size());
        assertEquals("alarm@hub", all.get(0).id);
        assertEquals("door opened", all.get(0).lastChatBody);
        assertEquals(1000L, all.get(0).lastDate);
    }

    @Test
    public void sensorSavedIsFoundAsItsKind() {
        DeviceInfo sensor = new DeviceInfo();
        sensor.setDid("GW01");
        sensor.setSubDid("S3");
        sensor.setName("Front door");
        sensor.setDeviceType(SensorConstants.SensorType.doorSensor.getValue());
        sensor.setWire(SensorConstants.WireType.wiredLeft.getValue());
        sensor.setDefence(SensorConstants.SwitchState.ON.getValue());
        sensor.setValue("1");
        DeviceStore store = new DeviceStore(context);
        assertTrue(store.saveDevice(sensor) != -1);

        // As with the Device2 lookup, lower-case ids must find the row saved as GW01/S3, and the
        // DoorSensor subclass must be chosen from the door sensor type that was saved.
        DeviceInfo read = store.findDevice("gw01", "s3");

        assertTrue(read instanceof DoorSensor);
        assertEquals("S3", read.getSubDid());
        assertEquals("Front door", read.getName());
        // Wire and defence were saved as ints from getValue() but are expected back as enum
        // constants.
        assertEquals(SensorConstants.WireType.wiredLeft, read.getWire());
        assertEquals(SensorConstants.SwitchState.ON, read.getDefence());
        assertEquals("1", read.getValue());
    }

    @Test
    public void linkWithoutSubDeviceIsUpdated() {
        LinkStore store = new LinkStore(context);
        // No sub-device id is set on this link, only the constructor argument, its lid and a name;
        // updateLink must still find the saved row and report one row changed.
        ManagedSensor link = new ManagedSensor("1");
        link.setLid("L1");
        link.setName("Hall");
        assertTrue(store.saveLink(link) != -1);

        link.setName("Porch");

        assertEquals(1, store.updateLink(link));
    }
}

/*
 * Drives AirConditionerController.getInstance() through updateFrame, the RemoteCodesImpl key
 * encoders, FanLevelCommand and setGroupId, then checks the encoded frames byte by byte and the
 * state the controller reports. Frames are built by state and verified by assertChecksum, which
 * recomputes the checksum independently of Checksum.calculate.
 */
package app.aircontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.remote.commands.FanLevelCommand;
import app.remote.commands.impl.RemoteCodesImpl;

// the library needs no app: a plain Application
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AirConditionerControllerTest {
    /**
     * mode, temp, fanLevel and flags go into indices 5, 6, 7 and 15 of a 21-byte frame; index 19
     * starts at 0 and is overwritten with Checksum.calculate over indices 0 to 18.
     */
    private static byte[] state(int mode, int temp, int fanLevel, int flags) {
        byte[] f = {0x16, 0x02, 0x10, 0x00, 0x1A, (byte) mode, (byte) temp, (byte) fanLevel, 0, 0, 0,
                8, 0, 0, 0, (byte) flags, 0, 0, 30, 0, 0x08};
        f[19] = Checksum.calculate(java.util.Arrays.copyOf(f, 19));
        return f;
    }

    private static void assertChecksum(byte[] f) {
        int sum = 0;
        // Masking with 0xff adds each byte as 0..255, and the cast keeps only the low eight bits,
        // e.g. a sum of 0x1F3 must match a checksum byte of (byte) 0xF3.
        for (int i = 0; i < 19; i++) sum += f[i] & 0xff;
        assertEquals((byte) sum, f[19]);
        assertEquals(0x08, f[20]);
    }

    @Test
    public void keyPressGivesFrameAndSecondKeyChangesOnlyItsByte() {
        AirConditionerController ac = AirConditionerController.getInstance();
        // power on, mode cool, 25 degrees
        ac.updateFrame(state(1, 9, 0, 0x01));
        RemoteCodesImpl remote = new RemoteCodesImpl();

        byte[] up = remote.encodeTempUp();
        // header, group 00 1A, mode 01, temp 0A, fan 00 00 00 00, clock 08, timers 00 00, key TUP 01,
        // flags 01, timer states 00 00, minute 1E
        assertEquals("160210001A010A00000000080000010100001E", HexUtil.bytesToHex(up).substring(0, 38));
        assertChecksum(up);
        assertEquals(AirConditionerController.Temperature.TEMPERTURE_10, ac.getTemperature());
        assertEquals(AirConditionerController.PowerState.POWER_ON, ac.getPower());

        byte[] mode = remote.encodeMode().clone();
        assertChecksum(mode);
        assertEquals(AirConditionerController.Mode.MODE_DHMD, ac.getMode());
        assertEquals(AirConditionerController.Temperature.TEMPERTURE_10, ac.getTemperature());
        // only mode (5), last key (14) and checksum (19) differ
        byte[] expected = up.clone();
        expected[5] = 2;
        expected[14] = 3;
        expected[19] = mode[19];
        assertArrayEquals(expected, mode);
    }

    @Test
    public void fanLevelTargetWrapsByFanLevelCount() {
        AirConditionerController ac = AirConditionerController.getInstance();
        // The loaded frame has fan byte 3, and only the fan level finally reached is asserted.
        ac.updateFrame(state(1, 9, 3, 0x01));
        new FanLevelCommand().sendFanLevel(AirConditionerController.FanLevel.FANLEV_1);
        assertEquals(AirConditionerController.FanLevel.FANLEV_1, ac.getFanLevel());
    }

    @Test
    public void invalidHexGroupIdLeavesFrameUnchanged() {
        AirConditionerController ac = AirConditionerController.getInstance();
        ac.setGroupId("1A");
        // A two-character id comes back padded to four characters.
        assertEquals("001A", ac.getGroupId());
        byte[] before = ac.getFrame().clone();
        assertChecksum(before);

        // The copy taken before is compared whole, so even a changed checksum byte would fail.
        ac.setGroupId("G1");
        assertEquals("001A", ac.getGroupId());
        assertArrayEquals(before, ac.getFrame());
    }
}

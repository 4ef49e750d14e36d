/*
 * Encodes the fan-level key (FANLEV) by pressing it forward from the controller's current FanLevel
 * to a target, or once when the target is null. It builds the 21-byte packet from the previous
 * frame and stores it back on the controller. After saving, it logs the key value and the packet
 * in hex.
 */
package app.remote.commands;

import android.util.Log;

import app.aircontrol.AirConditionerController;
import app.aircontrol.HexUtil;
import app.remote.codes.FanLevelCode;
import app.remote.keys.RemoteKeys.KeyButton;
import com.ds.remote.Device;

public class FanLevelCommand extends CommandBase implements FanLevelCode {
    /**
     * Returns the packet for mFanLevel; if the target equals the current level, no key is pressed
     * but a packet is still built.
     */
    public byte[] sendFanLevel(AirConditionerController.FanLevel mFanLevel) {
        AirConditionerController mRemote = getRemote ();
        AirConditionerController.FanLevel oldLevel = mRemote.getFanLevel ();
        byte[] frame = mRemote.getFrame ();
        int i;
        if (mFanLevel == null) {
            i = 1;
        } else {
            i = mFanLevel.getCode () - oldLevel.getCode ();
            // Example: COUNT 4, old code 3, target 1 gives i = -2 + 4 = 2 presses.
            if (i < 0) {
                i += AirConditionerController.FanLevel.COUNT;
            }
        }
        Device.m_keyval = (byte) KeyButton.FANLEV.ordinal ();
        pressRepeatedly(i);
        byte[] packet = buildPacket(frame);

        mRemote.updateFrame(packet);
        // The log tag is setMode, and the key value is printed directly before the hex with no
        // separator.
        Log.d("setMode","当前按下键的类型:" +  Device.m_keyval+HexUtil.bytesToHex (packet));

        return packet;
    }

    @Override
    public byte[] encodeFanLevel() {
        return sendFanLevel(null);
    }
}

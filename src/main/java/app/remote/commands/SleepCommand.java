/*
 * Encodes the SLEEP key. It counts forward presses from the controller's current SleepState to the
 * target, or uses one when the target is null. It presses through the driver, then builds the
 * 21-byte packet from the previous frame. The packet is stored as the new frame.
 */
package app.remote.commands;

import app.aircontrol.AirConditionerController;
import app.remote.codes.SleepCode;
import app.remote.keys.RemoteKeys.KeyButton;
import com.ds.remote.Device;

public class SleepCommand extends CommandBase implements SleepCode {
    public byte[] sendSleep(AirConditionerController.SleepState mSleep) {
        AirConditionerController mRemote = getRemote ();
        AirConditionerController.SleepState oldSleep =
                mRemote.getSleep ();
        byte[] frame = mRemote.getFrame ();
        int i;
        if (mSleep == null) {
            i = 1;
        } else {
            i = mSleep.getCode () - oldSleep.getCode ();
            if (i < 0) {
                // e.g. COUNT 3, old 2, target 0: i = -2 + 3 = 1.
                i += AirConditionerController.SleepState.COUNT;
            }
        }
        Device.m_keyval = (byte) KeyButton.SLEEP.ordinal ();
        pressRepeatedly(i);
        byte[] packet = buildPacket(frame);

        // The saved packet becomes the base frame for the next command.
        mRemote.updateFrame(packet);
        return packet;

    }

    @Override
    public byte[] encodeSleep() {
        return sendSleep(null);
    }
}

/*
 * Encodes the POWER key for a PowerState target, named mMode here. It presses forward from the
 * current power state, or once for null. It then builds and saves the 21-byte packet from the
 * previous frame. encodePower passes null.
 */
package app.remote.commands;

import app.aircontrol.AirConditionerController;
import app.remote.codes.PowerCode;
import app.remote.keys.RemoteKeys.KeyButton;
import com.ds.remote.Device;

public class PowerCommand extends CommandBase implements PowerCode {
    public byte[] sendPower(AirConditionerController.PowerState mMode) {
        AirConditionerController mRemote = getRemote ();
        AirConditionerController.PowerState oldPower = mRemote.getPower ();
        byte[] frame = mRemote.getFrame ();
        int i;
        if (mMode == null) {
            i = 1;
        } else {
            // A target equal to the current state gives zero presses.
            i = mMode.getCode() - oldPower.getCode();
            if (i < 0) {
                // e.g. COUNT 2, old 1, target 0: i = -1 + 2 = 1.
                i += AirConditionerController.PowerState.COUNT;
            }
        }
        Device.m_keyval = (byte) KeyButton.POWER.ordinal();
        pressRepeatedly(i);
        byte[] packet = buildPacket(frame);

        mRemote.updateFrame(packet);
        return packet;
    }

    @Override
    public byte[] encodePower() {
        return sendPower(null);
    }
}

/*
 * Encodes the HEAT key. It computes the forward presses from the current HeatState to the target,
 * or uses one when the target is null. It presses through the driver, then builds and saves a new
 * 21-byte frame. encodeHeat always uses the single-press path.
 */
package app.remote.commands;

import app.aircontrol.AirConditionerController;
import app.remote.codes.HeatCode;
import app.remote.keys.RemoteKeys.KeyButton;
import com.ds.remote.Device;

public class HeatCommand extends CommandBase implements HeatCode {
    public byte[] sendHeat(AirConditionerController.HeatState mHeat) {
        AirConditionerController mRemote = getRemote();
        AirConditionerController.HeatState oldHeat = mRemote.getHeat();
        byte[] frame = mRemote.getFrame();
        int i;
        if (mHeat == null) {
            i = 1;
        } else {
            i = mHeat.getCode() - oldHeat.getCode();
            // e.g. COUNT 2, old 1, target 0: i = -1 + 2 = 1.
            if (i < 0) {
                i += AirConditionerController.HeatState.COUNT;
            }
        }
        //设置当前按下的按键类型为 HEAT
        Device.m_keyval = (byte) KeyButton.HEAT.ordinal();
        pressRepeatedly(i);
        byte[] packet = buildPacket(frame);

        // The next command copies bytes 3 and 4 from this saved packet.
        mRemote.updateFrame(packet);
        return packet;
    }

    @Override
    public byte[] encodeHeat() {
        return sendHeat(null);
    }
}

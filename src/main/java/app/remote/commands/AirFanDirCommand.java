/*
 * Encodes the auto fan-direction key (AFANDIR). It reads the controller's current AutoFanDir and
 * frame, then counts the forward presses needed. It presses through the driver, then builds and
 * saves a new 21-byte packet. encodeAirFanDir passes null, which means one press.
 */
package app.remote.commands;

import app.aircontrol.AirConditionerController;
import app.remote.codes.AirFanDirCode;
import app.remote.keys.RemoteKeys.KeyButton;
import com.ds.remote.Device;

public class AirFanDirCommand extends CommandBase implements AirFanDirCode {
    /**
     * mAirFanDir is the target state, or null for a single press; a target equal to the current
     * state yields zero presses.
     */
    public byte[] sendAirFanDir(AirConditionerController.AutoFanDir mAirFanDir) {
        AirConditionerController mRemote = getRemote();
        AirConditionerController.AutoFanDir oldAirFanDir = mRemote.getAutoFanDir();
        byte[] frame = mRemote.getFrame();
        int i;
        if (mAirFanDir == null) {
            i = 1;
        } else {
            i = mAirFanDir.getCode() - oldAirFanDir.getCode();
            // If both codes lie in 0..COUNT-1, wrapping keeps i in that range too, e.g. 0 - 3 + 4
            // = 1 with COUNT 4.
            if (i < 0) {
                i += AirConditionerController.AutoFanDir.COUNT;
            }
        }
        //设置当前按下的按键类型为 自动风向
        Device.m_keyval = (byte) KeyButton.AFANDIR.ordinal();
        // pressRepeatedly sends the key value assigned just above.
        pressRepeatedly(i);
        byte[] packet = buildPacket(frame);

        // The frame read earlier is replaced only after the packet is built from it.
        mRemote.updateFrame(packet);
        return packet;

    }

    @Override
    public byte[] encodeAirFanDir() {
        return sendAirFanDir(null);
    }
}

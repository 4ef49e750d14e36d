/*
 * Encodes the manual fan-direction key (MFANDIR) for a ManualFanDir target. It counts the forward
 * presses from the current direction and presses through the driver. It then builds the 21-byte
 * packet from the previous frame and saves it as the controller's frame. encodeFanSwing passes
 * null for a single press.
 */
package app.remote.commands;

import app.aircontrol.AirConditionerController;
import app.remote.codes.FanSwingCode;
import app.remote.keys.RemoteKeys.KeyButton;
import com.ds.remote.Device;

public class FanSwingCommand extends CommandBase implements FanSwingCode {
    /**
     * mFanSwing is the target direction; null means one press, and an equal target means zero
     * presses.
     */
    public byte[] sendFanSwing(AirConditionerController.ManualFanDir mFanSwing) {
        AirConditionerController mRemote = getRemote();

        AirConditionerController.ManualFanDir old = mRemote.getManualFanDir();

        byte[] frame = mRemote.getFrame();

        int i;
        if (mFanSwing == null) {
            i = 1;
        } else {
            i = mFanSwing.getCode() - old.getCode();
            if (i < 0) {
                // Keeps the count non-negative; e.g. COUNT 5, old 4, target 1 gives -3 + 5 = 2.
                i += AirConditionerController.ManualFanDir.COUNT;
            }
        }
        //设置当前按下的按键类型为 手动风向
        Device.m_keyval = (byte) KeyButton.MFANDIR.ordinal();
        pressRepeatedly(i);
        byte[] packet = buildPacket(frame);

        mRemote.updateFrame(packet);
        return packet;

    }

    @Override
    public byte[] encodeFanSwing() {
        return sendFanSwing(null);
    }
}

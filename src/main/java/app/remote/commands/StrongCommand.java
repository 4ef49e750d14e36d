/*
 * Encodes the STRONG key. It counts forward presses from the current StrongState to the target, or
 * uses one for null. It presses through the driver and builds the 21-byte packet from the previous
 * frame. It saves the packet on the controller.
 */
package app.remote.commands;

import app.aircontrol.AirConditionerController;
import app.remote.codes.StrongCode;
import app.remote.keys.RemoteKeys.KeyButton;
import com.ds.remote.Device;

public class StrongCommand extends CommandBase implements StrongCode {
    public byte[] sendStrong(AirConditionerController.StrongState mStrong) {
        // Uses getInstance() directly, the same call CommandBase uses to fill its field.
        AirConditionerController mRemote = AirConditionerController.getInstance();
        AirConditionerController.StrongState oldStrong =
                mRemote.getStrong();
        byte[] frame = mRemote.getFrame();
        int i;
        if (mStrong == null) {
            i = 1;
        } else {
            i = mStrong.getCode() - oldStrong.getCode();
            if (i < 0) {
                // e.g. COUNT 2, old 1, target 0: i = -1 + 2 = 1.
                i += AirConditionerController.StrongState.COUNT;
            }
        }
        //设置当前按下的按键类型
        Device.m_keyval = (byte) KeyButton.STRONG.ordinal();
        pressRepeatedly(i);
        byte[] packet = buildPacket(frame);
        // Saving the packet lets the next command reuse bytes 3 and 4.
        mRemote.updateFrame(packet);
        return packet;

    }

    @Override
    public byte[] encodeStrong() {
        return sendStrong(null);
    }
}

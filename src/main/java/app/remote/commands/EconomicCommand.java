/*
 * Encodes the economic key. It compares the requested EconomicState code with the controller's
 * current one and presses ECONOMIC that many times through the driver. It then builds a 21-byte
 * packet from the previous frame and stores it as the new frame. encodeEconomic passes null,
 * giving one press.
 */
package app.remote.commands;

import app.aircontrol.AirConditionerController;
import app.remote.codes.EconomicCode;
import app.remote.keys.RemoteKeys.KeyButton;
import com.ds.remote.Device;

public class EconomicCommand extends CommandBase implements EconomicCode {
    public byte[] sendEconomic(AirConditionerController.EconomicState mEconomic) {
        AirConditionerController mRemote = getRemote();
        AirConditionerController.EconomicState oldEconomic = mRemote.getEconomic();
        byte[] frame = mRemote.getFrame();
        int i;
        if (mEconomic == null) {
            i = 1;
        } else {
            i = mEconomic.getCode() - oldEconomic.getCode();
            // Wraps a backward distance; e.g. COUNT 2, old 1, target 0 gives 1 press.
            if (i < 0) {
                i += AirConditionerController.EconomicState.COUNT;
            }
        }
        //设置当前按下的按键类型为 经济
        Device.m_keyval = (byte) KeyButton.ECONOMIC.ordinal();
        pressRepeatedly(i);
        byte[] packet = buildPacket(frame);

        // Storing the packet makes it the base frame for the next key command.
        mRemote.updateFrame(packet);
        return packet;

    }

    @Override
    public byte[] encodeEconomic() {
        return sendEconomic(null);
    }
}

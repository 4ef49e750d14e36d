/*
 * Encodes the LIGHT key for a LightState target. It takes the forward press count from the current
 * state, with null meaning one press. It presses through the driver and then builds the 21-byte
 * packet from the previous frame. The packet is stored as the controller's new frame.
 */
package app.remote.commands;

import app.aircontrol.AirConditionerController;
import app.remote.codes.LightCode;
import app.remote.keys.RemoteKeys.KeyButton;
import com.ds.remote.Device;

public class LightCommand extends CommandBase implements LightCode {
    /**
     * Returns the new packet; a target equal to the current state produces zero presses but still
     * a packet.
     */
    public byte[] sendLight(AirConditionerController.LightState mLight) {
        AirConditionerController mRemote = getRemote();
        AirConditionerController.LightState oldLight = mRemote.getLight();
        byte[] frame = mRemote.getFrame();
        int i;
        if (mLight == null) {
            i = 1;
        } else {
            i = mLight.getCode() - oldLight.getCode();
            if (i < 0) {
                // e.g. COUNT 2, old 1, target 0: i = -1 + 2 = 1.
                i += AirConditionerController.LightState.COUNT;
            }
        }
        //设置当前按下的按键类型为 light
        Device.m_keyval = (byte) KeyButton.LIGHT.ordinal();
        pressRepeatedly(i);
        byte[] packet = buildPacket(frame);

        mRemote.updateFrame(packet);
        return packet;

    }

    @Override
    public byte[] encodeLight() {
        return sendLight(null);
    }
}

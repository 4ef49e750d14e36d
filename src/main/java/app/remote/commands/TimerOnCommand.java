/*
 * Encodes the timer-on key. It always presses TIMEON exactly once and builds the packet from the
 * previous frame. It then stores that packet as the controller's frame.
 */
package app.remote.commands;

import app.aircontrol.AirConditionerController;
import app.remote.codes.TimerOnCode;
import app.remote.keys.RemoteKeys.KeyButton;
import com.ds.remote.Device;

public class TimerOnCommand extends CommandBase implements TimerOnCode {
    @Override
    public byte[] encodeTimerOn() {
        AirConditionerController mRemote = getRemote();
        byte[] frame = mRemote.getFrame();
        // Set before pressRepeatedly, which reads this global.
        Device.m_keyval = (byte) KeyButton.TIMEON.ordinal();
        pressRepeatedly(1);
        byte[] packet = buildPacket(frame);

        mRemote.updateFrame(packet);
        return packet;
    }
}

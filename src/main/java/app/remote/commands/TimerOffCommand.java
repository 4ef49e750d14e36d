/*
 * Encodes the timer-off key. It always presses TIMEOFF exactly once and builds the packet from the
 * previous frame. It then stores that packet as the controller's frame.
 */
package app.remote.commands;

import app.aircontrol.AirConditionerController;
import app.remote.codes.TimerOffCode;
import app.remote.keys.RemoteKeys.KeyButton;
import com.ds.remote.Device;

public class TimerOffCommand extends CommandBase implements TimerOffCode {
    @Override
    public byte[] encodeTimerOff() {
        AirConditionerController mRemote = getRemote();
        byte[] frame = mRemote.getFrame();
        // Set before pressRepeatedly, which reads this global.
        Device.m_keyval = (byte) KeyButton.TIMEOFF.ordinal();
        pressRepeatedly(1);
        byte[] packet = buildPacket(frame);

        mRemote.updateFrame(packet);
        return packet;
    }
}

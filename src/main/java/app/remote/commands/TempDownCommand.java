/*
 * Encodes the temperature-down key. It always presses TDOWN exactly once, with no target-state
 * comparison. It then builds and saves a new 21-byte frame.
 */
package app.remote.commands;

import app.aircontrol.AirConditionerController;
import app.remote.codes.TempDownCode;
import app.remote.keys.RemoteKeys.KeyButton;
import com.ds.remote.Device;

public class TempDownCommand extends CommandBase implements TempDownCode {
    @Override
    public byte[] encodeTempDown() {
        AirConditionerController mRemote = getRemote ();
        // Read before the press so buildPacket copies bytes 3 and 4 from the previous frame.
        byte[] frame = mRemote.getFrame ();
        Device.m_keyval = (byte) KeyButton.TDOWN.ordinal();
        pressRepeatedly(1);
        byte[] packet = buildPacket(frame);

        mRemote.updateFrame(packet);
        return packet;
    }
}

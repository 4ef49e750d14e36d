/*
 * Encodes the temperature-up key. It always presses TUP exactly once, with no target-state
 * comparison. It then builds and saves a new 21-byte frame.
 */
package app.remote.commands;

import app.aircontrol.AirConditionerController;
import app.remote.codes.TempUpCode;
import app.remote.keys.RemoteKeys.KeyButton;
import com.ds.remote.Device;

public class TempUpCommand extends CommandBase implements TempUpCode {
    @Override
    public byte[] encodeTempUp() {
        AirConditionerController mRemote = getRemote ();
        byte[] frame = mRemote.getFrame ();
        // Set before pressRepeatedly, which reads this global.
        Device.m_keyval = (byte) KeyButton.TUP.ordinal();
        pressRepeatedly(1);
        byte[] packet = buildPacket(frame);

        mRemote.updateFrame(packet);
        return packet;
    }
}

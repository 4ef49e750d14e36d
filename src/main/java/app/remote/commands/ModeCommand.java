/*
 * Encodes the MODE key by pressing it forward from the controller's current Mode to a target, or
 * once when the target is null. It builds the 21-byte packet from the previous frame and saves it
 * as the new frame. It logs the raw and wrapped press counts and the final packet in hex.
 */
package app.remote.commands;

import android.util.Log;

import app.aircontrol.AirConditionerController;
import app.aircontrol.HexUtil;
import app.remote.codes.ModeCode;
import app.remote.keys.RemoteKeys.KeyButton;
import com.ds.remote.Device;

public class ModeCommand extends CommandBase implements ModeCode {
    /**
     * mMode is the target mode; equal current and target modes mean zero presses.
     */
    public byte[] sendMode(AirConditionerController.Mode mMode) {
        AirConditionerController mRemote = getRemote();
        AirConditionerController.Mode oldMode = mRemote.getMode();
        byte[] frame = mRemote.getFrame();
        int i;
        if (mMode == null) {
            i = 1;
        } else {
            i = mMode.getCode() - oldMode.getCode();
            // Logs the raw distance, which may be negative, before wrapping.
            Log.d("setMode", "i=" + i);
            if (i < 0) {
                // e.g. COUNT 5, old 3, target 1: i = -2 + 5 = 3 presses.
                i += AirConditionerController.Mode.COUNT;
            }
        }

        // Logs the final press count on either path.
        Log.d("setMode", "i=" + i);
        Device.m_keyval = (byte) KeyButton.MODE.ordinal();
        // 按mode键i次
        pressRepeatedly(i);
        byte[] packet = buildPacket(frame);
        //将生成的packet保存为遥控器当前的帧，packet数组占21个字节
        mRemote.updateFrame(packet);
        Log.d("newTest", "设置模式" + HexUtil.bytesToHex(packet));
        return packet;
    }

    @Override
    public byte[] encodeMode() {
        return sendMode(null);
    }
}

/*
 * Turns an air-clear request into a 21-byte packet by simulating presses of the AIRCLEAR key on
 * the shared controller. The press count is the forward distance from the current state code to
 * the target code. The key value goes into the global Device.m_keyval before the presses. The
 * finished packet is stored back as the controller's frame.
 */
package app.remote.commands;

import app.aircontrol.AirConditionerController;
import app.remote.codes.AirClearCode;
import app.remote.keys.RemoteKeys.KeyButton;
import com.ds.remote.Device;

public class AirClearCommand extends CommandBase implements AirClearCode {
    @Override
    public byte[] encodeAirClear() {
        // A null target always means exactly one press of the key.
        return sendAirClear(null);
    }

    /**
     * Returns the new packet after pressing enough times to move from the controller's current
     * AirClearState to mAirClear.
     */
    public byte[] sendAirClear(AirConditionerController.AirClearState mAirClear) {
        //获取连接的遥控器
        AirConditionerController mRemote = getRemote();
        //查询遥控器的当前抑菌状态
        AirConditionerController.AirClearState oldAirClear = mRemote.getAirClear();
        //获取当前的帧
        byte[] frame = mRemote.getFrame();
        int i;
        if (mAirClear == null) {
            i = 1;
        } else {
            //需要按多少次才能修改为目标值
            i = mAirClear.getCode() - oldAirClear.getCode();
            // Presses only step forward, so a negative distance wraps by COUNT; e.g. with COUNT 2,
            // old code 1 and target 0, i = -1 + 2 = 1; equal codes give 0 presses.
            if (i < 0) {
                i += AirConditionerController.AirClearState.COUNT;
            }
        }
        //设置当前按下的按键类型为AIRCLEAR
        Device.m_keyval = (byte) KeyButton.AIRCLEAR.ordinal();
        // Must come after the m_keyval assignment, because pressRepeatedly reads that global.
        pressRepeatedly(i);
        byte[] packet = buildPacket(frame);

        // Saving the packet as the frame lets the next command copy its bytes 3 and 4.
        mRemote.updateFrame(packet);
        return packet;

    }
}

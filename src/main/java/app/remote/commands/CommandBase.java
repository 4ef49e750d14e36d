/*
 * Holds the machinery every key command shares. It keeps the controller and drives the native
 * Device layer with simulated key-down events. It also assembles a 21-byte packet from the
 * previous frame and the driver's variable bytes. Subclasses must set Device.m_keyval, then call
 * pressRepeatedly, then buildPacket, because each step reads globals that the one before writes.
 */
package app.remote.commands;

import app.aircontrol.AirConditionerController;
import app.aircontrol.Checksum;
import com.ds.remote.Device;
import com.ds.remote.type_remote_ctl;

public class CommandBase {
    /**
     * Looked up once per command object in the instance initializer; subclasses reach it through
     * getRemote.
     */
    private AirConditionerController remote;

    {
        remote = AirConditionerController.getInstance();
    }

    /**
     * Sends nCount key-down ioctls for the key now in Device.m_keyval; zero or a negative count
     * sends none.
     */
    protected void pressRepeatedly(int nCount){         //nCount是按的次数
        // 遥控器型号
        Device.m_device_type = Device.DEVICE_TYPE.C_ARC_DEVICE;
        // 记录遥控器类型
        Device.m_device = Device.m_device_type.ordinal();
        int request = Device.OPERATION.HB_IOCTL_KeyDn.ordinal();
        type_remote_ctl data = new type_remote_ctl();
        data.device = (byte) Device.m_device;
        data.group = (short) Device.m_arc_group;
        data.keyval = (byte) Device.m_keyval;
        // The same request and data object are reused for every press.
        for (int n = 0; n < nCount; n++){
            Device.HBioctl(request, data);
        }
    }


    /**
     * frame must hold at least 5 bytes, and the driver array at most 16, or the copies throw
     * ArrayIndexOutOfBoundsException.
     */
    protected byte[] buildPacket(byte[] frame) {

        /**
         * 按遥控器要求生成21字节的packet数组
         */
        byte[] packet = new byte[21];

        byte[] driver_var = new byte[19];

        byte[] remote_var = Device.HBioctlGetAdrVar();

        packet[0] = (byte) 0x16;
        packet[1] = 0x02;
        packet[2] = 0x10;
        // Bytes 3 and 4 carry over unchanged from the previous frame.
        packet[3] = frame[3];
        packet[4] = frame[4];

        //对数组remote_var遍历，对驱动中的remote_var的数组成员值依次拷贝赋值packet数组
        for (int i = 0; i < remote_var.length; i++) {
            packet[i + 5] = remote_var[i];
        }

        //把packet数组前19个元素拷贝到新的数组driver_var中
        for (int i = 0; i < driver_var.length; i++) {
            driver_var[i] = packet[i];
        }


        //通过校验和算法，计算新的数组driver_var的校验和，
        // 并把计算的结果赋值给packet的第20个元素，因为packet的第20和21个元素是没有进入校验和计算的
        packet[19] = Checksum.calculate(driver_var);
        packet[20] = 0x08;

        return packet;
    }

    /**
     * Returns the controller cached at construction, not a fresh lookup.
     */
    public AirConditionerController getRemote() {
        return remote;
    }
}

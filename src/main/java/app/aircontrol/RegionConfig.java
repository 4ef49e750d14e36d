package app.aircontrol;

import com.ds.remote.Device;

import java.util.Calendar;

/**
 * Region of the code database and the local clock handed to the engine.
 */
public class RegionConfig {
    public enum Region {
        china,
        america
    }

    public static Region region = Region.china;
    public static Device.DEVICE_TYPE americaDeviceType = Device.DEVICE_TYPE.C_ARC_DEVICE;
    public static Device.DEVICE_TYPE otherDeviceType = Device.DEVICE_TYPE.C_ARC_DEVICE;

    public static int currentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int currentMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }
}

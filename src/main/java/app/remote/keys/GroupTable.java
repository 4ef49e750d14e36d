package app.remote.keys;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand to code-group table, one list a device type. The app ships no brand data: the lists are
 * empty.
 */
public class GroupTable {
    /**
     * americaGroupIds[i] is the group number searched at index i in the america region.
     */
    public static int[] americaGroupIds = new int[0];

    public List<DeviceGroup> arcGroups = new ArrayList<>();
    public List<DeviceGroup> atvGroups = new ArrayList<>();
    public List<DeviceGroup> auxGroups = new ArrayList<>();
    public List<DeviceGroup> dvbGroups = new ArrayList<>();
    public List<DeviceGroup> ctvGroups = new ArrayList<>();
    public List<DeviceGroup> stbGroups = new ArrayList<>();
    public List<DeviceGroup> dvdGroups = new ArrayList<>();
}

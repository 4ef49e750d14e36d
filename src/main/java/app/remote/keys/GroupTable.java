package app.remote.keys;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand to code-group table, one list a device type. Only air conditioners have brands: a few, each
 * with a few group numbers below Device.C_ARC_GROUP_MAX; the other lists are empty.
 */
public class GroupTable {
    /**
     * americaGroupIds[i] is the group number searched at index i in the america region.
     */
    public static int[] americaGroupIds = new int[0];

    public List<DeviceGroup> arcGroups = new ArrayList<>();
    {
        arcGroups.add(group("格力", "0,1,2,3,"));
        arcGroups.add(group("海尔", "10,11,12,"));
        arcGroups.add(group("美的", "20,21,22,23,"));
    }
    public List<DeviceGroup> atvGroups = new ArrayList<>();
    public List<DeviceGroup> auxGroups = new ArrayList<>();
    public List<DeviceGroup> dvbGroups = new ArrayList<>();
    public List<DeviceGroup> ctvGroups = new ArrayList<>();
    public List<DeviceGroup> stbGroups = new ArrayList<>();
    public List<DeviceGroup> dvdGroups = new ArrayList<>();

    private static DeviceGroup group(String name, String groupIds) {
        DeviceGroup group = new DeviceGroup();
        group.name = name;
        group.groupIds = groupIds;
        return group;
    }
}

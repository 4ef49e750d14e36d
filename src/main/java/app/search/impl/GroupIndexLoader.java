/*
 * Searcher variant that, when no named group matches, falls back to searching every group index
 * below Device.C_ARC_GROUP_MAX.
 */
package app.search.impl;

import app.remote.keys.DeviceGroup;

import com.ds.remote.Device;

public class GroupIndexLoader extends RemoteSearcher {

    @Override
    public void onNoGroupList() {
        DeviceGroup currentGroup = new DeviceGroup();
        currentGroup.name = "全部品牌";
        StringBuilder groupIds = new StringBuilder();
        for (int i = 0; i < Device.C_ARC_GROUP_MAX; i++) {
            groupIds.append(String.format("%d,", i));
        }
        currentGroup.groupIds = groupIds.toString();

        Device.tmp_group_list = currentGroup.groupIds;
        Device.tmp_device_type = Device.m_device_type;
        // With a maximum of 3 the text is "0,1,2,", and split drops the trailing empty piece,
        // leaving three ids.
        this.groupIds = Device.tmp_group_list.split(",");
    }
}

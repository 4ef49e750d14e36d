package app.remote.keys;

/**
 * A brand and its code groups, as comma-separated decimal numbers ("0,1,2,").
 */
public class DeviceGroup {
    public String name;
    public String groupIds;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(String groupIds) {
        this.groupIds = groupIds;
    }
}

/*
 * Steps through a list of remote-control group ids on a background thread, sending one search
 * command per group at a fixed interval. loadGroupList picks the id list for the current
 * Device.m_device_type by group name and resets the index range, so it must run before a search
 * starts. On each tick sendSearchCommand maps the current id and issues a search ioctl to Device.
 * It then builds a command frame, hands it to the sink and passes it to the controller through
 * updateFrame. The thread and its callers share currentIndex, currentGroup, commandBytes and the
 * searching flag, and stopping resends the last frame built.
 */
package app.search.impl;

import app.aircontrol.AirConditionerController;
import app.aircontrol.Checksum;
import app.aircontrol.HexUtil;
import app.aircontrol.RegionConfig;
import app.remote.keys.DeviceGroup;
import app.remote.keys.GroupTable;
import app.search.SearchSink;

import android.util.Log;

import com.ds.remote.Device;
import com.ds.remote.type_remote_ctl;

import java.util.List;

public class RemoteSearcher implements SearchSink {
    private static final String TAG = RemoteSearcher.class.getName();
    public String[] groupIds;//存放组码id的数组
    public int currentGroup;//当前的组码
    public int currentIndex;//当前的组码下标
    public int lastIndex;//最后一个数据的下标
    public boolean searching;//是否处于搜索中的标志位
    public byte[] commandBytes;//发送的命令数据
    // 用以标记要学习的组码Bytes []
    public byte[] groupBytes;
    //定时器间隔
    private int learnIntervalMs = 1800;
    //定时器线程
    private SearchThread searchThread;
    /**
     * Receives every frame built by sendSearchCommand; while it is null, getSink substitutes a
     * logging sink.
     */
    private SearchSink.DataSink sink;
    /**
     * Controller that each built frame is passed to through updateFrame, both during a search and
     * when stopping.
     */
    private AirConditionerController sender = AirConditionerController.getInstance();

    public RemoteSearcher() {
    }

    public void setLearnIntervalMs(int learnIntervalMs) {
        this.learnIntervalMs = learnIntervalMs;
    }

    public void setSink(SearchSink.DataSink sink) {
        this.sink = sink;
    }

    /**
     * Hook called by loadGroupList when no group in the table has the requested name; it does
     * nothing here, so subclasses supply a fallback id list.
     */
    public void onNoGroupList() {

    }

    /**
     * Finds the group whose name equals groupName in the table for the current device type, then
     * stores its comma-separated ids in Device and in groupIds and resets the search range. Only
     * the first matching name is used.
     */
    public void loadGroupList(String groupName) {
        GroupTable groupTable = new GroupTable();
        DeviceGroup deviceGroup = new DeviceGroup();
        deviceGroup.setName(groupName);
        List<DeviceGroup> groups = null;
        // Only these seven device types select a table.
        if (Device.m_device_type == Device.DEVICE_TYPE.C_ARC_DEVICE) {
            groups = groupTable.arcGroups;
        } else if (Device.m_device_type == Device.DEVICE_TYPE.C_ATV_DEVICE) {
            groups = groupTable.atvGroups;
        } else if (Device.m_device_type == Device.DEVICE_TYPE.C_AUX_DEVICE) {
            groups = groupTable.auxGroups;
        } else if (Device.m_device_type == Device.DEVICE_TYPE.C_DVB_DEVICE) {
            groups = groupTable.dvbGroups;
        } else if (Device.m_device_type == Device.DEVICE_TYPE.C_CTV_DEVICE) {
            groups = groupTable.ctvGroups;
        } else if (Device.m_device_type == Device.DEVICE_TYPE.C_STB_DEVICE) {
            groups = groupTable.stbGroups;
        } else if (Device.m_device_type == Device.DEVICE_TYPE.C_DVD_DEVICE) {
            groups = groupTable.dvdGroups;
        }
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getName().equals(deviceGroup.getName())) {
                deviceGroup.setGroupIds(groups.get(i).getGroupIds());
                break;
            }
        }

        // No name matched, so the subclass hook decides the id list.
        if (deviceGroup.getGroupIds() == null) {
            this.onNoGroupList();
        } else {
            Device.tmp_group_list = deviceGroup.getGroupIds();
            Device.tmp_device_type = Device.m_device_type;
            groupIds = Device.tmp_group_list.split(",");
        }


        // The range always restarts at the first id, and currentGroup stays -1 until the first
        // command is sent; with ids "5,9,12" lastIndex becomes 2.
        currentIndex = 0;
        lastIndex = groupIds.length - 1;
        currentGroup = -1;
    }

    /**
     * Applies the interval and reloads the ids before acting as a toggle: a running search is
     * stopped, otherwise a thread starts from currentIndex, which loadGroupList has just reset to
     * zero.
     */
    public void startSearch(String group, int intervalMs) {
        setLearnIntervalMs(intervalMs);
        loadGroupList(group);
        if (searching) {
            stopThread();
        } else {
            searching = true;

            if (searchThread != null) {
                searchThread.requestStop();
            }
            if (searchThread == null) {
                searchThread = new SearchThread();
            }
            searchThread.start();
        }
    }

    /**
     * Builds the frame for currentGroup and also records that group in Device.m_group. The group
     * is split low byte first, so 300 (0x012C) gives 0x2C then 0x01, and groupBytes keeps those
     * two bytes.
     */
    public byte[] buildCommand(Device.DEVICE_TYPE type) {
        Device.m_group = currentGroup;
        // Air-conditioner frame: 21 bytes with a fixed three-byte header, the group, address bytes
        // from Device starting at offset 5, a checksum at 19 and a closing 0x08.
        if (type == Device.DEVICE_TYPE.C_ARC_DEVICE) {
            commandBytes = new byte[21];
            commandBytes[0] = 0x16;
            commandBytes[1] = 0x02;
            commandBytes[2] = 0x10;
            byte[] src = new byte[19];
            groupBytes = new byte[2];

            commandBytes[3] = (byte) (currentGroup & 0xff);
            commandBytes[4] = (byte) (currentGroup >> 8);
            groupBytes[0] = commandBytes[3];
            groupBytes[1] = commandBytes[4];
            byte[] bytes = Device.HBioctlGetAdrVar();
            for (int i = 0; i < bytes.length; i++) {
                commandBytes[5 + i] = bytes[i];
            }
            // The checksum covers bytes 0 to 18, so it is computed only after the header, group
            // and address bytes are in place.
            for (int i = 0; i < src.length; i++) {
                src[i] = commandBytes[i];
            }
            commandBytes[19] = Checksum.calculate(src);
            commandBytes[20] = 0x08;
        } else {
            // Other devices use a 4-byte frame: the device-type ordinal from Device.m_device_type,
            // the two group bytes, then 0x02.
            commandBytes = new byte[4];
            commandBytes[0] = (byte) Device.m_device_type.ordinal();
            Log.d("test", "当前类型：" + Device.m_device_type);
            groupBytes = new byte[2];
            commandBytes[1] = (byte) (currentGroup & 0xff);
            commandBytes[2] = (byte) (currentGroup >> 8);
            groupBytes[0] = commandBytes[1];
            groupBytes[1] = commandBytes[2];
            commandBytes[3] = 0x02;
        }
        Log.d("test", Device.m_device_type + "的命令长度：" + commandBytes.length + "    开机命令为：" + HexUtil.bytesToHex(commandBytes));
        return commandBytes;
    }

    /**
     * Flags the thread and clears searching at once, though the thread may still finish its
     * current sleep. The last frame built is then sent again. If no frame exists yet, one is built
     * from currentGroup, which is -1 right after loadGroupList and encodes as 0xFF 0xFF.
     */
    public void stopSearch() {
        Log.d(TAG, "stopSearch: ");
        if (searchThread != null) {
            searchThread.requestStop();
        }
        searching = false;
        if (commandBytes == null) {
            this.commandBytes = this.buildCommand(Device.m_device_type);
        }
        if (commandBytes != null) {
            this.sender.updateFrame(this.commandBytes);
        }

    }

    //发送当前组码的搜索命令
    private void sendSearchCommand() {
        Log.d(TAG, "searchProgress: ");
        // Ids are parsed from the text list, so a non-numeric entry throws NumberFormatException
        // here.
        currentGroup = Integer.parseInt(groupIds[currentIndex]);
        // In the America region, for non-air-conditioner devices and ids below 0x8000, an id found
        // in GroupTable.americaGroupIds is replaced by its position there. If americaGroupIds[3]
        // equals the id, the group sent becomes 3; ids not found stay unchanged.
        if (RegionConfig.region == RegionConfig.Region.america && Device.tmp_device_type != Device.DEVICE_TYPE.C_ARC_DEVICE && currentGroup < 0x8000) {
            for (int i = 0; i < GroupTable.americaGroupIds.length; i++) {
                if (currentGroup == GroupTable.americaGroupIds[i]) {
                    currentGroup = i;
                    break;
                }
            }
        }
        Log.d("test", "currentIndex:" + currentIndex + "   currentGroup:" + currentGroup);
        // The search ioctl carries the device type saved by loadGroupList, while the frame below
        // is built from Device.m_device_type.
        Device.OPERATION state = Device.OPERATION.HB_IOCTL_SEND_Search;
        int cmd = state.ordinal();
        type_remote_ctl ctl = new type_remote_ctl();
        ctl.device = (byte) Device.tmp_device_type.ordinal();
        ctl.group = (short) currentGroup;
        ctl.keyval = 0;
        Device.HBioctl(cmd, ctl);
        // buildCommand also stores the frame in commandBytes, which updateFrame then receives, so
        // the sink and the controller get the same bytes.
        this.getSink().write(this.buildCommand(Device.m_device_type));
        this.sender.updateFrame(commandBytes);
    }

    /**
     * Values above lastIndex wrap to 0; any other value, including a negative one, is stored as
     * given.
     */
    public void setCurrentIndex(int searchIndex) {
        Log.d(TAG, "setSearchIndex: " + searchIndex);
        if (searchIndex > getLastIndex()) {
            Log.d(TAG, "setSearchIndex: 超过最大值 ");
            searchIndex = 0;
        }
        currentIndex = searchIndex;
    }

    //判断是否在识别，未在识别则从当前下标开始多线程识别
    public void toggleSearch() {
        Log.d(TAG, "search: ");
        if (searching) {
            Log.d("arctest", searching + "");
            stopThread();
            return;
        }
        searching = true;
        if (searchThread != null) {
            searchThread.requestStop();
        }
        //开启线程，按定时间隔发送搜索命令
        searchThread = new SearchThread();
        searchThread.start();
        Log.d("arctest", "线程开始");

    }

    /**
     * Only flags the thread, which exits after its current sleep and index advance rather than at
     * once.
     */
    private void stopThread() {
        if (searchThread != null) {
            searchThread.requestStop();
        }
        searching = false;
    }

    public int getCurrentIndex() {
        Log.d(TAG, "getSearchIndex: " + currentIndex);
        return this.currentIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    /**
     * Creates a logging sink on first use when none was set, so sendSearchCommand always has a
     * sink to write to.
     */
    public SearchSink.DataSink getSink() {
        if (sink == null) {
            sink = new LogDataSink(this);
        }
        return sink;
    }

    //定时器封装类
    class SearchThread extends Thread {
        /**
         * Checked once per loop, after the sleep and the index advance, so a stop request still
         * lets the pending step finish.
         */
        private Boolean stopRequested = false;

        public void requestStop() {
            this.stopRequested = true;
        }

        @Override
        public void run() {
            Log.d(TAG, "run: ");
            // Local counter seeded from currentIndex. Each pass sends the current id, waits
            // learnIntervalMs, then advances with wrap-around, so with lastIndex 4 index 4 is
            // followed by 0.
            int i = currentIndex;
            while (true) {
                sendSearchCommand();
                try {
                    Thread.sleep(learnIntervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i++;
                if (i == lastIndex + 1) {
                    i = 0;
                }
                // currentIndex advances before the stop check, so after a stop it points at the
                // next id not yet sent, which is where toggleSearch resumes.
                currentIndex = i;
                Log.d(TAG, "set currentIndex=" + currentIndex);
                Log.d(TAG, "stop before，i=" + i);
                if (stopRequested)
                    break;
                Log.d(TAG, "stop after，i=" + i);
            }
        }

    }
}

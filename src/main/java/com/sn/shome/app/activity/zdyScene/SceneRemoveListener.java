/*
 * Handles the command button on a VirtualSceneActivity row. An item that is a key in recordMap is
 * only marked as selected, and the list is refreshed. Any other item is dropped from the list.
 * Before it is dropped, an update is pushed to the service when the setting for that item is
 * enabled.
 */
package com.sn.shome.app.activity.zdyScene;

import com.sn.shome.app.adapter.SceneCmdAdapter;
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.data.model.ElementView;
import com.sn.shome.lib.service.connection.CommandUtils;

class SceneRemoveListener implements SceneCmdAdapter.OnCmdClickListener {
    final VirtualSceneActivity activity;

    SceneRemoveListener(VirtualSceneActivity virtualscenactivity) {
        activity = virtualscenactivity;
    }

    @Override
    public void onCmdClick(DeviceItem deviceitem) {
        if (activity.recordMap.keySet().contains(deviceitem)) {
            activity.selectedItem = deviceitem;
            activity.refreshList();
            return;
        } else {
            // The enable check is keyed on the item's epid, id and oid joined together.
            String s = CommandUtils.joinThreeKeys(deviceitem.getEpid(), deviceitem.getId(), deviceitem.getOid());
            if (activity.smartService.isSettingEnabled(s)) {
                ElementView elementview = new ElementView();
                elementview.setEpid(deviceitem.getEpid());
                elementview.setOrder(deviceitem.getId());
                elementview.setCommand(deviceitem);
                activity.smartService.updateElem(activity.userName, activity.userKey, null, elementview);
            }
            // List.remove uses equals, so only the first equal item is removed.
            activity.items.remove(deviceitem);
            activity.adapter.notifyDataSetChanged();
            return;
        }
    }
}

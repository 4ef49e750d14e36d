/*
 * Marks a contact's sub-devices as down after it goes offline, run on its own thread. It needs the
 * owning RosterManager to hold a service; it then looks the jid up in the device-manager registry.
 * Only when no record is found there does it resolve the did from the database and report each
 * sub-device as down through StateListenerHub.
 */
package com.sn.shome.lib.call;

import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.device.manager.DeviceManager;
import com.sn.shome.lib.service.callback.StateListenerHub;

import java.util.List;

class OfflineTask implements Runnable
{

    final RosterManager manager;
    final String jid;

    OfflineTask(RosterManager manager, String jid)
    {
        this.manager = manager;
        this.jid = jid;
    }

    @Override
    public void run()
    {
    	if (manager.service != null)
    	{
    	    DeviceManager manager1 = DeviceManager.getInstance(manager.context);
    	    if (manager1 != null)
    	    {
                com.sn.shome.lib.entity.DeviceRecord dev = manager1.getDeviceByDid(jid);
                // Only a jid unknown to the device-manager registry gets here. A null or empty
                // list from the database means nothing is reported.
                if (dev == null)
                {
                    String did = com.sn.shome.lib.database.DeviceManager.getInstance(manager.context).getDid(jid);
                    List<Device2> list = com.sn.shome.lib.database.DeviceManager.getInstance(manager.context).getDevicesByName(did);
                    if (null != list && list.size() > 0)
                    {
                        for (Device2 subdev : list)
                        {
                            StateListenerHub.getInstance().
                                    notifyEntryChanged(did, subdev.getSubDid(),
                                    Device2.UpgradeState.down);
                        }
                    }
                }
            }
        }
    }

}

/*
 * Runnable that looks up the current play target through DeviceManager and passes the device and
 * record file to the owner's notifier. When the device is missing or lacks a did or subDid, it
 * sends an error status through ListenerRegistry instead.
 */
package com.sn.shome.lib.call;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.service.callback.ListenerRegistry;

class RecordQueryTask implements Runnable {
	final VsipManager owner;
	
	RecordQueryTask(VsipManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// owner.playParams is read without a null check, so this task must only run while
		// playParams is set.
		Device2 deviceInfo = DeviceManager.getInstance(owner.context).findDevice(
				owner.playParams.did, 
				owner.playParams.subDid);
		// The device counts as found only when the record and both of its ids are non-null.
		if(deviceInfo != null 
				&& deviceInfo.getDid() != null 
						&& deviceInfo.getSubDid() != null){
			owner.notifier.notifyStreamInfo(
					owner.playParams.nid,
					owner.playParams.did,
					owner.playParams.subDid,
					owner.playParams.recordFile,
					deviceInfo);
		}else{
			ListenerRegistry.getInstance().notifySceneStatus(owner.playParams.nid, owner.playParams.did, owner.playParams.subDid, owner.playParams.recordFile, owner.context.getString(Resources2.Strings.vsip_error_file_record_ing));
		}
	}
}

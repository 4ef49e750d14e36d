package com.sn.shome.lib.call;

import com.sn.shome.lib.R;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.device.info.Device;
import com.sn.shome.lib.service.callback.ListenerRegistry;

/**
 * Looks up the device for the current play target and shows its info. If it is not found or lacks
 * either id, it reports vsip_error_file_record_ing as a scene status instead.
 */
class RecordQueryTask implements Runnable {
	final VsipManager.VsipEventCallback owner;
	
	RecordQueryTask(VsipManager.VsipEventCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Device deviceInfo = DeviceManager.getInstance(owner.manager.context).findDevice(
				owner.manager.playParams.deviceId, 
				owner.manager.playParams.subDeviceId);
		if(deviceInfo != null 
				&& deviceInfo.getDid() != null 
						&& deviceInfo.getSubDid() != null){
			owner.manager.notifier.showDeviceInfo(
					owner.manager.playParams.gatewayId,
					owner.manager.playParams.deviceId,
					owner.manager.playParams.subDeviceId,
					owner.manager.playParams.channelId,
					deviceInfo);
		}else{
			ListenerRegistry.getInstance().notifySceneStatus(owner.manager.playParams.gatewayId, owner.manager.playParams.deviceId, owner.manager.playParams.subDeviceId, owner.manager.playParams.channelId, owner.manager.context.getString(R.string.vsip_error_file_record_ing));
		}
	}
}

/*
 * Runnable that asks the owner's handler to ping a device record's addresses by posting message
 * 24600, which CallMessageHandler passes to pingHost. The imlUrl is always posted first. When
 * Wi-Fi is on and the record has a description, imlUrl is posted again if the description matches
 * the external IP, and idlUrl is posted if it lies outside the owner's subnet.
 */
package com.sn.shome.lib.call;

import android.os.Message;

import com.sn.shome.lib.device.info.DeviceRecord;
import com.sn.shome.lib.service.connection.WifiUtils;

class AccountNotifyTask implements Runnable {
	final VsipManager owner;
	final DeviceRecord account;

	AccountNotifyTask(VsipManager owner, final DeviceRecord account) {
		this.owner = owner;
		this.account = account;
	}

	@Override
	public void run() {
		Message msgProbeRes = owner.handler.obtainMessage(24600);
		msgProbeRes.obj = account.imlUrl;
		owner.handler.sendMessage(msgProbeRes);
		if (!WifiUtils.getInstance(owner.context).isWifiEnabled() 
				|| account.description == null) {
			if (account.natState == DeviceRecord.ProbeState.none) {
				return;
			}
		} else {
			String extIp = MediaManager.getInstance(owner.context).getExtIp();
			// A description that is empty after trimming never counts as a match, even when the
			// external IP is blank too.
			if (account.description != null && !"".equals(account.description.trim()) && account.description.equalsIgnoreCase(extIp)) {
				msgProbeRes = owner.handler.obtainMessage(24600);
				msgProbeRes.obj = account.imlUrl;
				owner.handler.sendMessage(msgProbeRes);
			}
			if (!owner.isSameSubnet(account.idlUrl)) {
				msgProbeRes = owner.handler.obtainMessage(24600);
				msgProbeRes.obj = account.idlUrl;
				owner.handler.sendMessage(msgProbeRes);
			}
		}
	}
}

/*
 * Handler that carries out VsipManager's call work by message code. Each case reads or changes
 * state shared with the owner (playParams, accounts, pendingStatuses and the playing, callEnded
 * and videoReady flags) and drives the media engine, the speaker and the SIP account service.
 * Several cases post more messages to owner.handler: 24596 queues 24578 to add a missing account,
 * and 24611 reposts itself every 500 ms. Where a result is reported, the listener call usually
 * depends on whether playParams.recordFile is null. Codes without a case are ignored.
 */
package com.sn.shome.lib.call;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import org.media.engine.av;
import org.telnevio.vsip.model.Account;
import org.telnevio.vsip.service.impl.VsipAccountService;
import org.telnevio.vsip.sip.VsipAVSession;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.device.info.DeviceRecord;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;

class CallMessageHandler extends Handler {
	final VsipManager owner;

	CallMessageHandler(VsipManager owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Turns owner.getSignalList() into a level with calculateSignalLevel and reports it for
		// the current play target; nothing is sent when the list is null or empty, or when
		// playParams is null.
		case 24583: {
			List index = owner.getSignalList();
			if (index != null && index.size() > 0) {
				int signalQ = owner.calculateSignalLevel(index);
				if (owner.playParams != null) {
					if(owner.playParams.recordFile == null){
						owner.notifier.notifyDeviceValue(
								owner.playParams.did,
								owner.playParams.subDid, 
								signalQ);
					}else{
						owner.notifier.notifySceneIndexChanged(
								owner.playParams.nid,
								owner.playParams.did,
								owner.playParams.subDid,
								owner.playParams.recordFile,
								signalQ);
					}
				}
			}
			break;
		}
		case 24584: {
			owner.stopEngine();
			break;
		}
		case 24578: {
			// registers the SIP account for the given id, only while logged in
			if(PrefsUtils.getPreferences("nexuc_preferences").getBoolean("LOGIN_STATUS", false)){
				// Locking owner.accounts keeps the flag check, the account lookup and the put or
				// add as one step against other code that locks the same object.
				synchronized (owner.accounts) {
					if (msg.obj == null) {
						break;
					}
					String id = (String) msg.obj;
					if(id == null){
						break;
					}
					LogUtils.debug(VsipManager.TAG, "IPC add account isReg : " + owner.accounts.getFlag(owner.getIdentity(), id) + "   " + id);
					// When the flag for this identity and id is already set, an existing client
					// account (client id not -1) is refreshed into the map from
					// VsipAccountService, and -1 falls back to addAccount. When the flag is not
					// set, it is set first and then the account is added.
					if(owner.accounts.getFlag(owner.getIdentity(), id)){
						int client_accid = owner.accounts
								.getClientId(id);
						if (client_accid != -1) {
							Account acc = VsipAccountService
									.getAccountByClientID(client_accid);
							if (acc == null) {
								break;
							}
							LogUtils.debug(
									VsipManager.TAG,
									"IPC callbackNetwork putAccount : "+ acc.reg_server);
							owner.accounts.putAccount(
									acc.client_accid, acc);
						} else {
							owner.addAccount(id);
						}
					}else{
						owner.accounts.putFlag(
								owner.getIdentity(),
								id, true);
						owner.addAccount(id);
					}
				}
			}
			break;
		}
		case 24579: {
			if (msg.obj == null) {
				return;
			}
			Account acc = (Account) msg.obj;
			if (null != acc) {
				// Only a return value of 0 is logged as a successful delete; any other result
				// passes silently.
				if (0 == owner.engine.getAccountService()
						.deleteAccount(acc)) {
					LogUtils.debug(VsipManager.TAG, "IPC SIP Account Delete Success.");
				}
			}
			break;
		}
		case 24580: {
	    	owner.setSpeakerOn(true);
	    	owner.setPlayoutEnabled(true);
			break;
		}
		case 24577: {
			// Every pending record goes to detectIml once, and the list is then cleared, so a
			// record is probed once per 24577 message.
			synchronized (owner.pendingStatuses) {
				if (owner.pendingStatuses == null || owner.pendingStatuses.size() == 0) {
					// do nothing.
				} else {
					for (DeviceRecord rcd : owner.pendingStatuses) {
						owner.detectIml(rcd);
					}
				}
				owner.pendingStatuses.clear();
			}
			break;
		}
		case 24582: {
			// The flags and start time are reset in every case. Calls are ended and termination is
			// notified only while a session is active, but the speaker is turned off and the media
			// engine is reset either way.
			owner.playing = false;
			owner.callEnded = true;
			owner.videoReady = false;
			owner.setCallStartTime(0);
			if (owner.getActiveSessionCount() > 0) {
				owner.setPlayoutEnabled(false);
				LogUtils.debug(VsipManager.TAG, "IPC endAllCalls");
				VsipAVSession.endAllCalls();
				owner.notifier.notifyCallTerminated();
			}
			owner.setSpeakerOn(false);
			owner.resetMediaEngine();
			break;
		}
		case 24608: {
			// Playback is stopped first. If a target is set, a connection-timeout string formatted
			// with 10048 goes to the device listener, or to the scene listener when a record file
			// is set.
			owner.stopPlayback();
			if (owner.playParams != null) {
				String codeLabe = String.format(owner.context.getString(Resources2.Strings.vsip_error_net_connect_timeout), 10048);
				if(owner.playParams.recordFile == null){
					ListenerRegistry.getInstance().notifyDeviceInfo(
							owner.playParams.nid, owner.playParams.did, owner.playParams.subDid, codeLabe);
				}else{
					ListenerRegistry.getInstance().notifySceneStatus(
							owner.playParams.nid,
							owner.playParams.did,
							owner.playParams.subDid,
							owner.playParams.recordFile,
							codeLabe);
				}
			}
			break;
		}
		case 24609: {
			owner.stopPlayback();
			owner.notifier.notifyCallTerminated();
			owner.callerOffline = true;
			break;
		}
		case 24610: {
			if (owner.playParams != null) {
				// Repeats the play request for the current target with false and no map.
				owner.requestIpcPlay(
						owner.playParams.nid, owner.playParams.did, owner.playParams.subDid, false, null);
			}
			break;
		}
		case 24611: {
			// keep-alive packet on the video channel, repeated every 500 ms while the session exists
			VsipAVSession session = VsipAVSession.getSession(msg.arg1);
			// The loop ends by itself once the session is gone or its video channel is below zero,
			// because no further message is posted then.
			if (session != null && session.videochannel >= 0) {
				av.ave_ViE_SendUdpPacket(session.videochannel, "hello", "hello".length(), 0);
				Message retryMsg = owner.handler.obtainMessage(24611);
				retryMsg.arg1 = msg.arg1;
				owner.handler.sendMessageDelayed(retryMsg, 500);
			}
			break;
		}
		case 24612: {
			if (msg.obj != null && msg.obj instanceof Boolean) {
				boolean plugged = ((Boolean)msg.obj).booleanValue();
				owner.setSpeakerOn(plugged);
			}
			break;
		}
		case 24585: {
			if (msg.obj != null && msg.obj instanceof Boolean) {
				Boolean on = (Boolean) msg.obj;
				if (on != null) {
					owner.setSpeakerOn(on.booleanValue());
				}
			}
			break;
		}
		case 24598: {
			if (msg.obj != null && msg.obj instanceof Boolean) {
				// The Boolean goes straight to setPlayoutEnabled, so TRUE enables playout.
				boolean muted = ((Boolean)msg.obj).booleanValue();
				owner.setPlayoutEnabled(muted);
			}
			break;
		}
		case 24601: {
			if (msg.obj != null && msg.obj instanceof Integer) {
				int bitRate = ((Integer)msg.obj).intValue();
				if (owner.playParams != null) {
					// A bitrate with no record file goes to notifySceneIndex; with a record file
					// it goes to notifyDeviceAlertCode along with the file.
					if (owner.playParams.recordFile == null) {
						LogUtils.debug(VsipManager.TAG, "IPC callbackShowVideoArgs()... bitRoteI = " + bitRate);
						owner.notifier.notifySceneIndex(
								owner.playParams.nid,
								owner.playParams.did, 
								owner.playParams.subDid, bitRate);
					} else {
						owner.notifier.notifyDeviceAlertCode(
								owner.playParams.nid,
								owner.playParams.did,
								owner.playParams.subDid,
								owner.playParams.recordFile, 
								bitRate);
					}
				}
			}
			break;
		}
		case 24600: {
			if (msg.obj != null && msg.obj instanceof String) {
				String info = (String)msg.obj;
				// The strings arrive from AccountNotifyTask as imlUrl or idlUrl values.
				owner.pingHost(info);
			}
			break;
		}
		case 24597: {
			owner.engine.stop();
			break;
		}
		case 24596: {
			if (owner.playParams != null) {
				Bundle b = msg.getData();
				// An "msl" entry replaces playParams.mslServer before the account lookup, so the
				// lookup and any 24578 request use the new server.
				if (b.get("msl") != null) {
					owner.playParams.mslServer = b.getString("msl");
				}
				// The queued 24578 is handled only after this case returns, so requestPlay below
				// runs before that account is added.
				if (owner.accounts.getAccount(owner.playParams.mslServer) == null) {
					Message msgAddAccount = owner.handler.obtainMessage(24578);
					msgAddAccount.obj = owner.playParams.mslServer;
					owner.handler.sendMessage(msgAddAccount);
				}
				// With a "map" entry, play is requested with true and that map; without one, an
				// authentication-failure string formatted with 20043 is sent to the device
				// listener.
				if (b.getString("map") != null && owner.playParams != null) {
					owner.requestPlay(
							owner.playParams.nid,
							owner.playParams.did,
							owner.playParams.subDid, 
							true, 
							b.getString("map"));
				} else {
					String errorcode = String.format(owner.context.getString(Resources2.Strings.vsip_error_authenticate_failure), 20043);
					ListenerRegistry.getInstance().notifyDeviceInfo(
							owner.playParams.nid, owner.playParams.did, owner.playParams.subDid, errorcode);
				}
			}
			break;
		}
		case 24595: {
			if (owner.smartService != null && owner.playParams != null) {
				owner.smartService.refreshNmaInfo(owner.playParams.nid, owner.playParams.did, null);
			}
			break;
		}
		case 24599: {
			// Same teardown as 24582, but without notifyCallTerminated. Then, if a target is set,
			// a bad-signal string formatted with 40006 goes to both the device-info and the
			// scene-status listeners.
			owner.playing = false;
			owner.callEnded = true;
			owner.videoReady = false;
			owner.setCallStartTime(0);
			if (owner.getActiveSessionCount() > 0) {
				owner.setPlayoutEnabled(false);
				LogUtils.debug(VsipManager.TAG, "IPC endAllCalls");
				VsipAVSession.endAllCalls();
			}
			owner.setSpeakerOn(false);
			owner.resetMediaEngine();
			if (owner.playParams == null) {
				break;
			}
			String errorMsg = String.format(owner.context.getString(Resources2.Strings.vsip_error_signal_bad), 40006);
			owner.notifier.notifyDeviceInfo(
					owner.playParams.nid,
					owner.playParams.did,
					owner.playParams.subDid,
					errorMsg);
			owner.notifier.notifySceneStatus(
					owner.playParams.nid,
					owner.playParams.did,
					owner.playParams.subDid,
					owner.playParams.recordFile,
					errorMsg);
			break;
		}
		case 24592: {
			VsipAccountService accountService = owner.engine.getAccountService();
			if (accountService != null) {
				accountService.reregistrationAllAcc();
			}
			break;
		}
		case 24593: {
			// Replays the owner's current callState and playParams through dispatchPlay.
			owner.dispatchPlay(owner.callState, owner.playParams);
			break;
		}
		case 24594: {
			if (msg.obj != null) {
				String regServer = (String)msg.obj;
				// A blank or whitespace-only server string is replaced by a fixed default host and
				// port before resetAccount; a null obj skips the reset entirely.
				if (regServer == null || regServer.trim().length() <= 0) {
					regServer = "ms.intercom.example:5656";
				}
				owner.accounts.resetAccount(regServer);
			}
			break;
		}
		}
	}
}

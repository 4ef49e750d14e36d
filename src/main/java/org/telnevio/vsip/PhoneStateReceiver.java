/*
 * Watches the device phone state so the SIP side knows when the local phone is in use. onReceive
 * handles each phone-state broadcast: it stores the state text in VsipSipService, keeps the
 * broadcast's "vsip_send" flag, and sets or clears service.lock. On the first broadcast it
 * registers MyPhoneListener with TelephonyManager. The listener turns call states into small codes
 * in service.currentState and compares them with service.oldState to spot a local call starting or
 * ending. Depending on mVsipSend, service.lock and VsipNativeService.xoaSend, it then sets
 * VsipSipService.LocalPhone_CallState.
 */
package org.telnevio.vsip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.telnevio.vsip.service.impl.VsipSipService;
import org.telnevio.vsip.util.Log;

/**
 * Receive phone state event brocasts e.g. incomming call, outgoing call over
 * local phone.
 */
class PhoneStateReceiver extends BroadcastReceiver {
	/**
	 * Shared state holder; the listener and onReceive both read and write its currentState,
	 * oldState, lock and tpManager fields.
	 */
	final VsipNativeService service;
	PhoneStateReceiver(VsipNativeService service) {
		this.service = service;
	}

	/**
	 * Phone state listener
	 */
	class MyPhoneListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			service.LOG("onCallStateChanged " + state);
			// The stored codes are 0 for idle, 1 for off-hook and 2 for ringing, and the
			// transition tests below compare these codes.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				service.currentState = 0;
				service.LOG("CALL_STATE 0");
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				service.currentState = 2;
				service.LOG("CALL_STATE 1");

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				service.currentState = 1;
				service.LOG("CALL_STATE 2");
				break;
			default:
				break;
			}

			service.LOG("oldstate " + service.oldState + " currenState "
					+ service.currentState);
			// Ringing then off-hook means a call was answered, so it is only logged. Any change to
			// idle counts as a hangup and is checked before the start-of-call cases.
			if (service.oldState == 2 && service.currentState == 1)
				service.LOG("in call");
			else if (service.currentState == 0) {
				service.LOG("hangup,vsipsend:" + mVsipSend + " lock:"+service.lock);
				// The local phone is marked free only when this idle was not caused by an
				// engine-side send and no lock is held. The two send flags are then cleared, so
				// they apply to one call only.
				if (!mVsipSend && !service.lock  && !VsipNativeService.xoaSend) {
					VsipSipService.LocalPhone_CallState = true;
					Log.e(VsipNativeService.TAG, "set  LocalPhone_CallState true");
				}
				mVsipSend = false;
				VsipNativeService.xoaSend = false;
			}

			else if (service.oldState == 0 && service.currentState == 1) {// make
																// call,go
																// up
				service.LOG("make call");
				// This returns before oldState is updated at the end, so oldState keeps its
				// previous value until a later callback gets through.
				if (VsipNativeService.xoaSend)
					return;
				service.LOG("make call vsipsend:" + mVsipSend
						+ " ,lock:"+service.lock);
				
				// Idle to off-hook is an outgoing local call. It marks the local phone busy only
				// when the call was not engine-sent, no lock is held and third-party mode is on.
				if (!mVsipSend &&  !service.lock && VsipNativeService.useThirdParty()) {
					VsipSipService.LocalPhone_CallState = false;
					service.LOG("set  LocalPhone_CallState false");
				}
				
			} else if (service.oldState == 0 && service.currentState == 2){// incomming
																// call go up
				if (VsipNativeService.xoaSend)
					return;
				service.LOG("incomming call vsipsend:" + mVsipSend
						+ " ,lock:"+service.lock);
				
				if (!mVsipSend &&  !service.lock && VsipNativeService.useThirdParty()) {
					VsipSipService.LocalPhone_CallState = false;
					service.LOG("set  LocalPhone_CallState false");
				}				
			}

			// Saves the code so the next callback can detect its transition, for example 0 then 2
			// for a new incoming call.
			service.oldState = service.currentState;

		}

	}
	
	/**
	 * Created once, on the first phone-state broadcast, and registered a single time with
	 * TelephonyManager.
	 */
	private MyPhoneListener listener;
	/**
	 * Holds the "vsip_send" extra of the latest broadcast; the listener reads it to tell
	 * engine-started calls from local ones.
	 */
	private boolean mVsipSend;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		service.LOG("VsipNativeService receive:" + action);
		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
			String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
			mVsipSend = intent.getExtras().getBoolean("vsip_send");
			VsipSipService.Phone_CallState = state;
			service.LOG("by intent:CALL_STATE "+intent.getExtras().getString(
					TelephonyManager.EXTRA_STATE)+","+mVsipSend);
			// The TelephonyManager is fetched lazily from the receiving context, and the listener
			// registration below uses it.
			if(service.tpManager == null)
				service.tpManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// A non-idle state on an engine-sent call sets the lock. For other calls, only an idle
			// state clears it, so the lock lasts until a later idle from a call that is not
			// engine-sent.
			if(mVsipSend || VsipNativeService.xoaSend){
				if (!state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
					service.lock = true;
				}
			}
			else{
				if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
					service.lock = false;
				}
			}
			if(listener == null){
				listener = new MyPhoneListener();
				service.tpManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		} 
	}
}

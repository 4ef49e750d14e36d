/*
 * Stand-in for the native plug-and-play provisioning object (SWIG director CpnpCallBack of
 * libvsip) that the engine hands to vapi.setPnpObject. It keeps the PnP switch and parameters and
 * reports the device's identity from the platform.
 */
package org.telnevio.vsip.util;

import android.content.Context;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;

public class CpnpCallBack {
	private final Context mContext;
	private int mEnabled;
	private String[] mParams;

	public CpnpCallBack(Context context) {
		mContext = context;
	}

	public void set_pnp_enbale(int enable) {
		mEnabled = enable;
	}

	public void set_pnp_param(String mac, String type, String oemName, String oemModel, String oemSoftver) {
		mParams = new String[] { mac, type, oemName, oemModel, oemSoftver };
	}

	/** @return the hardware address of the first interface that has one, as "aabbccddeeff". */
	public String getMac() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = nif.getHardwareAddress();
				if (mac != null && mac.length == 6) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						sb.append(String.format("%02x", b));
					}
					return sb.toString();
				}
			}
		} catch (Exception e) {
			Log.e("CpnpCallBack", "getMac: " + e);
		}
		return "";
	}

	public String getOemName() {
		return Build.MANUFACTURER;
	}

	public String getOemModel() {
		return Build.MODEL;
	}

	public String getOemSoftver() {
		return Build.VERSION.RELEASE;
	}
}

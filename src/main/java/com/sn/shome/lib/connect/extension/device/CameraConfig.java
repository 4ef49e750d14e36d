/*
 * Holds camera configuration values for a device channel as a Smack packet extension with element
 * "e" and namespace "ne:m-p". Plain setters store strings as given, while the record-mode and
 * timer setters turn a numeric string into an enum value; nothing in this class reads the fields
 * back.
 */
package com.sn.shome.lib.connect.extension.device;

import org.jivesoftware.smack.packet.PacketExtension;

import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.utils.LogUtils;

public class CameraConfig implements PacketExtension {
	String deviceName = null; // 设备名称
	String address = null; // 设备地址
	String channel = null; // 设备索引
	/**
	 * Starts as Unknown and stays so until setRecordMode parses a number.
	 */
	CameraSettings.NiMode recordMode = CameraSettings.NiMode.Unknown; // 录像模式
	Device2.ToggleState timerState = null; // 定时录像
	String remark = null; // 备注

	@Override
	public String getElementName() {
		return "e";
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	@Override
	public String getNamespace() {
		return "ne:m-p";
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	@Override
	public String toXML() {
		return null;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Set record mode.
	 * 
	 * @param value mode index
	 */
	public void setRecordMode(String value) {
		// A null value is skipped. Integer.valueOf throws NumberFormatException for text such as
		// "abc"; the catch prints it and keeps the previous recordMode. Example: "3" gives
		// Arecord, and "9" falls to the default and gives Unknown.
		if (value != null) {
			try {
				switch (Integer.valueOf(value)) {
				case 0:
					this.recordMode = CameraSettings.NiMode.None;
					break;
				case 1:
					this.recordMode = CameraSettings.NiMode.Alarm;
					break;
				case 2:
					this.recordMode = CameraSettings.NiMode.Record;
					break;
				case 3:
					this.recordMode = CameraSettings.NiMode.Arecord;
					break;
				case 4:
					this.recordMode = CameraSettings.NiMode.Arecordalarm;
					break;
				case 5:
					this.recordMode = CameraSettings.NiMode.Shoot;
					break;
				default:
					this.recordMode = CameraSettings.NiMode.Unknown;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * timerState stays null until "0" (off) or "1" (on) arrives. Another number, e.g. "2", only
	 * logs a warning and keeps the prior state, and non-numeric text is caught and printed.
	 */
	public void setTimerState(String value) {
		if (value != null) {
			try {
				switch (Integer.valueOf(value)) {
				case 0:
					this.timerState = Device2.ToggleState.off;
					break;
				case 1:
					this.timerState = Device2.ToggleState.on;
					break;
				default:
					LogUtils.warning("NSPIPCTimer", "Timer is unknow! timer = " + value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

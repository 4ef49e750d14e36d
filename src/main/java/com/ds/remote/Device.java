/*
 * Holds the app-wide remote selection as static fields, along with the command codes, block
 * offsets, flag masks and file names used with the native IR engine reached through the native
 * methods at the end. set_default_device resets the selection, taking its device from
 * get_default_device_type, which reads the region from RegionConfig. The constants are plain
 * mutable statics, so a change by any caller is seen by all.
 */
package com.ds.remote;

import android.content.res.AssetManager;

import app.aircontrol.RegionConfig;

public class Device {
	/**
	 * set_default_device stores the ordinal of a constant in m_device, so reordering or inserting
	 * constants changes the number stored for a type; C_DVD_DEVICE is 5.
	 */
	public enum DEVICE_TYPE {
		C_AUX_DEVICE,
		C_DVB_DEVICE,
		C_STB_DEVICE,
		C_ATV_DEVICE,
		C_CTV_DEVICE,
		C_DVD_DEVICE,
		C_ARC_DEVICE,
	};
	/**
	 * Returns RegionConfig.americaDeviceType only for the america region, and otherDeviceType for
	 * any other region value, null included.
	 */
	public static DEVICE_TYPE get_default_device_type() {
		if(RegionConfig.region == RegionConfig.Region.america) {
			return RegionConfig.americaDeviceType;
		}
		else {
			return RegionConfig.otherDeviceType;
		}
	}
	/**
	 * Resets group, arc group and favorite id to 0; m_keyval and the tmp_ fields keep their
	 * values.
	 */
	public static void set_default_device() {
		m_device = get_default_device_type().ordinal();
		m_group = 0;
		m_arc_group = 0;
		m_favorite_id = 0;
	}
	/**
	 * With no initializer this starts at 0, the ordinal of C_AUX_DEVICE, until set_default_device
	 * runs.
	 */
	public static int         m_device;
	public static int         m_group = 0;
	public static int         m_arc_group = 0;
	public static int         m_favorite_id = 0;
	public static int         m_keyval = 0;
	public static String tmp_group_list;
	public static String tmp_brand;
	public static DEVICE_TYPE tmp_device_type;
	public static boolean tmp_force_exit;
	public static DEVICE_TYPE m_device_type;
	
	public static int C_ARC_GROUP_MAX = 1000;
	public static int C_AUX_GROUP_MAX = 501;
	/**
	 * The sum gives 372.
	 */
	public static int C_DVB_GROUP_MAX = 72+300;
	public static int C_STB_GROUP_MAX = 213;
	public static int C_ATV_GROUP_MAX = 550;
	public static int C_CTV_GROUP_MAX = 360;
	public static int C_DVD_GROUP_MAX = 315;
	public static int CMD_URC_INDEX = 1;
	public static int CMD_ARC_INDEX = 2;
	public static int CMD_URC_FID = 3;
	public static int CMD_ARC_FID = 4;
	public static int CMD_FILE_DATA = 5;
	public static int CMD_LEN_START = 6;
	public static int CMD_LEN_DATA = 7;
	public static int CMD_ARC_VAR = 10;
	public static int CMD_IRIC_VER = 8;
	public static int CMD_ARC_LEN_START = 12;
	public static int CMD_ARC_LEN_DATA = 13;
	
	/**
	 * Block length; the ADR_ offsets below run from 0 to 13, so each fits inside it.
	 */
	public static int ADR_VAR_LEN = 14;
	public static int NO_LEARN_DATA = 0;
	public static int LEN_DOING = 1;
	public static int LEN_OK = 2;
	public static int LEN_ERROR = 3;
	public static int ADR_VAR_START = 0;
	/**
	 * Offsets are computed from ADR_VAR_START once, at class initialization, so changing it later
	 * does not move them.
	 */
	public static int ADR_MODE = ADR_VAR_START + 0;
	public static int ADR_TMP = ADR_VAR_START + 1;
	public static int ADR_FANLEV = ADR_VAR_START + 2;
	public static int ADR_FANDIR = ADR_VAR_START + 3;
	public static int ADR_AFANDIR = ADR_VAR_START + 4;
	public static int ADR_MFANDIR = ADR_VAR_START + 5;
	public static int ADR_CKHOUR = ADR_VAR_START + 6;
	public static int ADR_TIMEON = ADR_VAR_START + 7;
	public static int ADR_TIMEOFF = ADR_VAR_START + 8;
	public static int ADR_KEYVAL = ADR_VAR_START + 9;
	
	public static int ADR_SYSFLAG = ADR_VAR_START + 10;
	public static int ADR_TMSTATE7 = ADR_VAR_START + 11;
	public static int ADR_TMSTATE3 = ADR_VAR_START + 12;
	public static int ADR_CKMIN = ADR_VAR_START + 13;
	
	//ADR_SYSFLAG
	public static int SYSFLAG_POWER = 0x01;
	/**
	 * Each SYSFLAG_ mask is 1 shifted left by its ADSF_ value, for example SYSFLAG_HEAT 0x04 is 1
	 * << ADSF_HEAT 2, so a mask and its index must change together.
	 */
	public static int ADSF_POWER = 0x00;
	
	public static int SYSFLAG_SLEEP = 0x02;
	public static int ADSF_SLEEP = 0x01;
	
	public static int SYSFLAG_HEAT = 0x04;
	public static int ADSF_HEAT = 0x02;
	
	public static int SYSFLAG_TIME = 0x08;
	public static int ADSF_TIME = 0x03;
	
	public static int SYSFLAG_STRONG = 0x10;
	public static int ADSF_STRONG = 0x04;
	
	public static int SYSFLAG_LIGHT = 0x20;
	public static int ADSF_LIGHT = 0x05;
	
	public static int SYSFLAG_AIRCLEAR = 0x40;
	public static int ADSF_AIRCLEAR = 0x06;
	
	public static int SYSFLAG_ECONOMIC = 0x80;
	public static int ADSF_ECONOMIC = 0x07;
	
	
	public static int SEND_CODE = 1;
	public static int SEND_END = 17;
	
	public static int LENTIMEOUT = 128;
	public static int UPDATE_ARC_DISP = 240;
	public static String urc_excode_file = "urc_excode.Bin";
	public static String arc_excode_file = "arc_excode.bin";
	public static boolean  b_learn_mode;
	/**
	 * Ordinals follow declaration order, so inserting a constant shifts every later one.
	 */
	public static enum OPERATION {
		HB_IOCTL_INIT,
		HB_IOCTL_TIMER100,
		HB_IOCTL_TIMER500,
		HB_IOCTL_CREATE_IRDevice,
		HB_IOCTL_Delete_Device,
		HB_IOCTL_KeyDn,
		HB_IOCTL_KeyUp,
		HB_IOCTL_Change_Device,
		HB_IOCTL_IRRX_BEGIN,
		HB_IOCTL_ARC_IRRX,
		HB_IOCTL_IRRX_END,
		HB_IOCTL_Send_LenCode,
		HB_IOCTL_Send_ArcLenCode,
		HB_IOCTL_RX_ICVER,
		HB_IOCTL_RX_PRO,
		HB_IOCTL_SEND_Search,
	};
	// Native IR engine interface
	public static native int HBFILEOpen(AssetManager am, String filename, int mode);
	public static native int HBFILEClose();
	public static native int HBioctl(int operation, Object arg);
	public static native short[] HBioctlGetRemoteRxData();
	public static native byte[] HBioctlGetAdrVar();
	public static native int HBioctlSetAdrVar(Object arg);
	public static native int HBioctlSetAdrVar2(Object arg);
	public static native byte[] HBioctlGetArDispData();
	public static native int HBioctlGetArcGroupNum(int result[]);
	public static native int HBioctlGetArcGroupNum2(
			byte[] filename, int result[]);
	
	
}

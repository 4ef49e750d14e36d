/*
 * Mutable record of a locally known device, with public fields for identity, network, ownership
 * and display state. Records are compared through compareRecord. It joins fifteen fields into one
 * string per record and compares the two strings case-insensitively. isLocal, ownerId, icon,
 * selected and ssid play no part in the comparison.
 */
package com.sn.shome.lib.entity;

import android.graphics.Bitmap;

import com.sn.shome.lib.utils.LogUtils;

/**
 * 本地设备的记录信息。
 */
public class DeviceRecord implements Comparable{
	private static final String TAG = DeviceRecord.class.getCanonicalName();
	
	/**
	 * 设备的id。
	 */
	public String did;
	
	/**
	 * 设备的nid。
	 */
    public String nid;
    
    /**
	 * 设备的名称。
	 */
	public String name;
	
	/**
	 * 设备类型。
	 */
	public int type = 0;
	
	/**
	 * 时间戳。
	 */
	public long timestamp = 0L;
	
	/**
	 * 拥有者标识。
	 */
	public int isOwned = 0;
	
	/**
	 * 标识。
	 */
	public int flag = 0;
	
	/**
	 * 设备IP。
	 */
	public String ip;
	
	/**
	 * 是否为本地设备。
	 */
	public int isLocal = 0;
	
	/**
	 * 设备MAC地址。
	 */
	public String mac;
	
	/**
	 * 设备的模式。
	 */
    public String mode;
	
	/**
     * 设备的密码。
	 */
    public String password;
	
	/**
     * 拥有者的id。
	 */
	public String ownerId;
	
	/**
	 * 图标。
	 */
	public Bitmap icon;
	
	/**
	 * 是否被选择的状态。
	 */
	public boolean selected = false;
	
	/**
	 * 图片格式。
	 */
	public Bitmap.CompressFormat format;
	
	/**
	 * 设备的平台ID。
	 */
	public String pid;
	
	/**
	 * 子设备的ID。
	 */
	public String subDid;
	
	/**
	 * 设备的版本。
	 */
	public String version;
	
	/**
	 * 设备的SSID。
	 */
	public String ssid;
	
	/**
	 * 比较两个记录。
	 * @param another 比较的对象
	 * @return 忽略大小写的字符串比较结果，对象为空时返回-1
	 */
	public int compareRecord(DeviceRecord another){
		if(another==null)
			return -1;
		
		// Fields are joined with no separator, and null fields appear as "null". A result of 0
		// means the joined strings match ignoring case, e.g. names "Hall" and "hall" with all else
		// equal give 0.
		String oldRoster = nid + type + timestamp + name + subDid + ip + isOwned + flag
				+ mac + mode + password + format + did + version + pid;
		String newRoster	= another.nid + another.type + another.timestamp + another.name + another.subDid + another.ip + another.isOwned
				+ another.flag + another.mac + another.mode + another.password + another.format + another.did + another.version + another.pid;
		
		LogUtils.debug(TAG, "old roster : " + oldRoster);
		LogUtils.debug(TAG, "new roster : " + newRoster);
		
		return oldRoster.compareToIgnoreCase(newRoster);
	}
	
	@Override
	public int compareTo(Object o) {	   
		// A non-DeviceRecord argument throws ClassCastException; null passes the cast and gives
		// -1.
		return compareRecord((DeviceRecord)o);
	}
	
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("did=").append(did)
		.append("&nid=").append(nid)
		.append("&type=").append(type)
		.append("&mode=").append(mode)
		.append("&version=").append(ownerId)
		.append("&isOwned=").append(isOwned)
		.append("&isLocal=").append(isLocal);
		
		return buffer.toString();
	}
}

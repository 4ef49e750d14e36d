/*
 * Plain data holder filled by SsdpParser.parse; fields for absent headers stay null, 0 or false.
 */
package com.sn.shome.lib.ssdp;

public class SsdpResponse {
	
	public static class ModelInfo { 
		public String name; 
		/**
		 * Stays 1 when MODEL has no usable dt pair.
		 */
		public int deviceType = 1; 
		public String hardwareVersion; 
		public String softwareVersion; 
		public boolean owned; 
		public String networkId;
		public int deviceNumber;
		public boolean resolved = false; 
		public String deviceId;
		public String wire;
	}
 
	public String host;
	public String nts;
	public String man;
	public String protocol;
	public int statusCode;
	/**
	 * Null when no MODEL header arrived or its value was blank.
	 */
	public ModelInfo model; 
	public String serialNumber;
	public String usn;
	public String location; 
	public String searchTarget;
	public String mx;
	public String eps;
	public String alarm;
	
}

/*
 * Records one device's connection data: three URLs, a probe state, try and success counters, and
 * the URL kinds that are preferred and were last used. The string setters turn numeric codes into
 * the enums and fall back to MSL_URL or unknown on null, unparsable or unlisted input. compareTo
 * only reports whether the URLs and probe state are equal.
 */
package com.sn.shome.lib.device.info;

public class DeviceRecord implements Comparable{

	/**
	 * The codes are behind 1, none 0 and unknown -1; setState maps strings onto them.
	 */
	public enum ProbeState{
		behind(1),
		none(0),
		unknown(-1);
		private final int code;
		ProbeState(int code){
			this.code = code;
		}
		public int getCode(){
			return this.code;
		}
	}
	public String idlUrl;
	public String imlUrl;
	public String mslUrl;
	public ProbeState natState;
	public int mslSuccessCount;
	public int mslTryCount;
	public int successCount;
	public long lastPlayTime;
	public int lastErrorCode;
	public String did;
	public String description;
	public String map;
	public int tryCount;
	public UrlKind preferredUrl;
	public UrlKind lastUrl;
	
	public enum UrlKind{
		IDL_URL(1),
		IML_URL(2),
		MSL_URL(3),
		NONE(-1);
		
		private final int code;
		UrlKind(int code) {
	        this.code = code;
	    }

	    public int getCode() {
	        return this.code;
	    }
	}
	
	public DeviceRecord(){
		// A new record starts with an unknown probe state and MSL_URL as both its preferred and
		// last URL kind.
		natState = ProbeState.unknown;
		preferredUrl = UrlKind.MSL_URL;
		lastUrl = UrlKind.MSL_URL;
	}
	
	/**
	 * 0代表相等，-1代表不相等
	 */
	public int compareFields(DeviceRecord record){
		// Returns 0 only when all three URLs on this record are non-null, match ignoring case, and
		// the probe codes match. It never returns a positive value, so it shows equality, not
		// order. natState must be non-null on both records.
		if (record != null && idlUrl != null && idlUrl.equalsIgnoreCase(record.idlUrl) 
				&& imlUrl != null && imlUrl.equalsIgnoreCase(record.imlUrl)
						&& mslUrl != null && mslUrl.equalsIgnoreCase(record.mslUrl))
		{
			if(natState.getCode() == record.natState.getCode()){
				return 0;
			}
		}
		 
		return -1;
	}
	
	public void setPrimaryUrlType(String type){
		if(type == null){
			preferredUrl = UrlKind.MSL_URL;
			return ;
		}
		try{
			// For example, "2" selects IML_URL, while "7", "abc" or an untrimmed " 2" all end at
			// MSL_URL.
			int code = Integer.valueOf(type);
			switch (code) {
			case 1://IDL_URL
				preferredUrl = UrlKind.IDL_URL;
				break;
			case 2://IML_URL
				preferredUrl = UrlKind.IML_URL;
				break;	
			case 3://MSL_URL
				preferredUrl = UrlKind.MSL_URL;
				break;
			default://MSL_URL
				preferredUrl = UrlKind.MSL_URL;
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
			preferredUrl = UrlKind.MSL_URL;
		}
	}
	
	public void setSecondaryUrlType(String type){
		if(type == null){
			lastUrl = UrlKind.MSL_URL;
			return ;
		}
		try{
			// Uses the same mapping as setPrimaryUrlType, written to lastUrl.
			int code = Integer.valueOf(type);
			switch (code) {
			case 1://IDL_URL
				lastUrl = UrlKind.IDL_URL;
				break;
			case 2://IML_URL
				lastUrl = UrlKind.IML_URL;
				break;	
			case 3://MSL_URL
				lastUrl = UrlKind.MSL_URL;
				break;
			default://MSL_URL
				lastUrl = UrlKind.MSL_URL;
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
			lastUrl = UrlKind.MSL_URL;
		}
	}
	
	public void setState(String state){
		if(state == null){
			this.natState = ProbeState.unknown;
			return ;
		}
		try{
			// Only 1 and 0 give behind and none; any other number or unparsable text gives
			// unknown.
			int code = Integer.valueOf(state);
			switch (code) {
			case 1:
				this.natState = ProbeState.behind;
				break;
			case 0:
				this.natState = ProbeState.none;
				break;
			default:
				this.natState = ProbeState.unknown;
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
			this.natState = ProbeState.unknown;
		}
	}

	@Override
	public int compareTo(Object arg0) {
		// A null argument gives -1, and any argument that is not a DeviceRecord throws
		// ClassCastException.
		return compareFields((DeviceRecord)arg0);
	}
	
}

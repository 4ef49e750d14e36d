package com.sn.shome.lib.device.info;

/**
 * Equality here is by field match only: compareTo returns 0 or -1 and never a positive value.
 */
public class DeviceRecord implements Comparable{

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
	public String ipAddress;
	public String macAddress;
	public String serialNumber;
	public ProbeState state;
	public int firmwareVersion;
	public int batteryLevel;
	public int signalStrength;
	public long lastSeenTime;
	public int retryCount;
	public String displayName;
	public String description;
	public String groupName;
	public int pollInterval;
	public UrlKind primaryUrlType;
	public UrlKind secondaryUrlType;
	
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
	
	/**
	 * Defaults match what the string setters fall back to on null or bad input.
	 */
	public DeviceRecord(){
		state = ProbeState.unknown;
		primaryUrlType = UrlKind.MSL_URL;
		secondaryUrlType = UrlKind.MSL_URL;
	}
	
	/**
	 * 0代表相等，-1代表不相等
	 */
	public int compareFields(DeviceRecord record){
		// All three ids must be non-null on this side and match the other record's ids ignoring
		// case. A null on either side gives -1.
		if (record != null && ipAddress != null && ipAddress.equalsIgnoreCase(record.ipAddress) 
				&& macAddress != null && macAddress.equalsIgnoreCase(record.macAddress)
						&& serialNumber != null && serialNumber.equalsIgnoreCase(record.serialNumber))
		{
			// States are compared by code, so the same enum constant on both sides is required.
			if(state.getCode() == record.state.getCode()){
				return 0;
			}
		}
		 
		return -1;
	}
	
	public void setPrimaryUrlType(String type){
		if(type == null){
			primaryUrlType = UrlKind.MSL_URL;
			return ;
		}
		try{
			int code = Integer.valueOf(type);
			switch (code) {
			case 1://IDL_URL
				primaryUrlType = UrlKind.IDL_URL;
				break;
			case 2://IML_URL
				primaryUrlType = UrlKind.IML_URL;
				break;	
			case 3://MSL_URL
				primaryUrlType = UrlKind.MSL_URL;
				break;
			default://MSL_URL
				primaryUrlType = UrlKind.MSL_URL;
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
			primaryUrlType = UrlKind.MSL_URL;
		}
	}
	
	/**
	 * Parses like setPrimaryUrlType: null, non-numeric text or a code other than 1 or 2 all give
	 * MSL_URL.
	 */
	public void setSecondaryUrlType(String type){
		if(type == null){
			secondaryUrlType = UrlKind.MSL_URL;
			return ;
		}
		try{
			int code = Integer.valueOf(type);
			switch (code) {
			case 1://IDL_URL
				secondaryUrlType = UrlKind.IDL_URL;
				break;
			case 2://IML_URL
				secondaryUrlType = UrlKind.IML_URL;
				break;	
			case 3://MSL_URL
				secondaryUrlType = UrlKind.MSL_URL;
				break;
			default://MSL_URL
				secondaryUrlType = UrlKind.MSL_URL;
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
			secondaryUrlType = UrlKind.MSL_URL;
		}
	}
	
	/**
	 * Only "1" and "0" map to known states. Null, other numbers and non-numeric text all give
	 * unknown, for example "7" gives unknown.
	 */
	public void setState(String state){
		if(state == null){
			this.state = ProbeState.unknown;
			return ;
		}
		try{
			int code = Integer.valueOf(state);
			switch (code) {
			case 1:
				this.state = ProbeState.behind;
				break;
			case 0:
				this.state = ProbeState.none;
				break;
			default:
				this.state = ProbeState.unknown;
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
			this.state = ProbeState.unknown;
		}
	}

	/**
	 * A non-DeviceRecord argument throws ClassCastException from the cast.
	 */
	@Override
	public int compareTo(Object arg0) {
		return compareFields((DeviceRecord)arg0);
	}
	
}

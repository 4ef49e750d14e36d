/*
 * Groups the string keys used in JSON bodies and request parameters, plus a few small enums for
 * camera control and playback. Each key enum pairs a constant with a short wire string that
 * getValue returns. DiscoveryManager reads DeviceKey, ApDeviceKey and UrlKey when parsing, and
 * DiscoveryTask writes ApDeviceKey values as request parameters. Several enums share the same wire
 * strings, such as "Did", so the enum type chosen decides only which set of names is available,
 * not a different key.
 */
package com.sn.shome.lib.discovery;

public class JsonKeys
{
	/**
	 * Each control has a one-letter code that getCode returns.
	 */
	public static enum ControlType{
		PTZ("d"),Flash("f"),CameraSwitch("s"),Zoom("z");
		private String code;
		private ControlType(String code){
			this.code=code;
		}
		public String getCode(){
			return code;
		}
	}
	/**
	 * Carries no wire value, so only its constant names and ordinals exist.
	 */
	public static enum ZoomMode{
		Narrow,Enlarge
	}
	public static enum Direction{
		UP,DOWN,LEFT,RIGHT,STOP
	}
	public static enum LineKey
	{
		niDid("Did"),

		niLine("Ln"),
		niDay("Day");
		private String value;

		private LineKey(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}
	public static enum RecordKey
	{
		niDid("Did"),
		niBefore("Bf"),
		niDay("Day"),
		niDaysAgo("Ago");
		private String value;

		private RecordKey(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}
	
	/**
	 * The integer is stored but nothing here exposes it, so outside code can use only the constant
	 * itself.
	 */
	public static enum PlayState
	{
		NORMAL(1),PAUSE(2);
		private Integer value;

		private PlayState(Integer value)
		{
			this.value = value;
		}
	}

	public static enum UrlType
	{
		/**
		 * Integer codes 1 to 4 are read through getValue.
		 */
		IDLUrl(1),IMLUrl(2),MSLUrl(3),NullUrl(4);
		private Integer value;

		private UrlType(Integer value)
		{
			this.value = value;
		}
		
		public Integer getValue()
		{
			return value;
		}
	}

	public static enum DidKey
	{
		niDid("Did");

		private String value;

		private DidKey(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}
	public static enum CameraKey
	{
		niDid("Did"), niAlarm("Ala"), niIsReport("Isr"), niMode("Mode"), niInputVolume(
				"IVol"), niOutputVolume("OVol"), niVideoQuality("VQty"), niSensitivity(
				"Sens"), niTimer("Timer"), niPeriod("Period"), niOpticalZoom(
				"Zoom"), niFlashLED("LED"), niHorizontalAngle("HAng"), niVerticalAngle(
				"VAng"), niCamera("Cam"), niRatio("Ratio"), niCapability("Cap");

		private String value;

		private CameraKey(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}

	public static enum FileKey
	{
		niName("Name"), niSize("Size"), niType("FType");

		private String value;

		private FileKey(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}
	
	public static enum StorageKey
	{
		niRange("Range"), niFolderPath("Path"), niCount("Count");

		private String value;

		private StorageKey(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}

	public static enum MediaFileKey
	{
		niDid("Did"), niMid("Mid"), niFileSize("Size"), niCreationTime("CTime");

		private String value;

		private MediaFileKey(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}

	public static enum SpaceKey
	{
		niTotal("Total"), niUsed("Used"), niThreshold("Thold"), niMediaUsed(
				"Mused"), niOtherUsed("Oused"), niFree("Free");

		private String value;

		private SpaceKey(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}

	public static enum MediaSpaceKey
	{
		niDid("Did"), niMediaType("MType"), niCount("Count"), niRange("Range"), niDays(
				"Days"), niUsedSpace("Used");

		private String value;

		private MediaSpaceKey(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}

	public static enum RecordFileKey
	{
		/**
		 * The constant niMid maps to "Did", not "Mid"; code that builds or reads a key from niMid
		 * uses "Did".
		 */
		niMid("Did"), Nid("Nid"), niAddress("Addr"), niDuration("Dur");

		private String value;

		private RecordFileKey(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}

	public static enum DeviceStatusKey
	{
		/**
		 * Shares "UNum", "Def", "Rec" and "Auto" with DeviceKey, so status replies and device
		 * replies use the same key text for these fields.
		 */
		niDid("Did"), niConnUserNum("UNum"), niDefence("Def"), niRecord("Rec"), niAuto(
				"Auto"), niAlarm("Ala");

		private String value;

		private DeviceStatusKey(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}

	public static enum UrlKey
	{
		/**
		 * Read by DiscoveryManager.parseDeviceUrls; the "Nat" value ends up in
		 * DeviceRecord.setState.
		 */
		niMap("Map"), niIdlUrl("Idl"), niImlUrl("Iml"), niMslUrl("Msl"), niIsBehindNat(
				"Nat");

		private String value;

		private UrlKey(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}

	public static enum DeviceKey
	{
		/**
		 * Read by DiscoveryManager.parseDeviceInfo. "Dtype" here differs in case from the literal
		 * "DType" that the parser also checks, so the two count as separate JSON keys.
		 */
		niDid("Did"), niMac("Mac"), niName("Name"), niDeviceType("Dtype"), niDeviceTypeName(
				"Tname"), niSoftwareVersion("Sver"), niHardwareVersion("Hver"), niIPAddress(
				"Ip"), niIsSubDevice("IsSub"), niSharedKey("SKey"), niWifiParamSynced(
				"Synced"), niState("State"), niHasNewVersion("Hasnv"), niNewVersion(
				"Nver"), niNewdescription("Ndesc"), niNewupgraderesult("Upres"), niShared(
				"Share"), niConnUserNum("UNum"), niDefence("Def"), niRecord(
				"Rec"), niAuto("Auto"), nexhomeID("Nid"), niNotify("Nfy");
		private final String value;

		private DeviceKey(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}

	public static enum ApDeviceKey
	{
		/**
		 * DiscoveryTask sends "TDev" and "Dtype" as parameters; parseDiscoveredList reads every
		 * key here, and "Ssid" is required only for flat entries.
		 */
		niSSID("Ssid"), niDeviceType("Dtype"), niDeviceState("DState"), niThirdDevice(
				"TDev"), niAuthenticate("Auth"), niUsername("Usr"), niPassword(
				"Pwd");

		private final String value;

		private ApDeviceKey(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}
}
